package app.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public abstract class AndroidUtils {
	public static boolean assetExists(Context context, String name) {
		// A null context reports no asset.
		if (context == null) {
			return false;
		}

		AssetManager assetManager = context.getResources().getAssets();
		boolean result = true;

		try {
			// A missing asset shows up as IOException from open; the stream is closed right away.
			InputStream stream = assetManager.open(name);
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			result = false;
		}

		return result;
	}

	public static boolean isWithinTolerance(int touchSlopTolerance, float x1, float x2, float y1, float y2) {
		float xDelta = Math.abs(x1 - x2);
		float yDelta = Math.abs(y1 - y2);
		float thresholdPixels = touchSlopTolerance;

		// The bound is inclusive: with tolerance 8, a delta of exactly 8 still counts as within.
		boolean xWithin = !(xDelta > thresholdPixels);
		boolean yWithin = !(yDelta > thresholdPixels);

		return !xWithin ? false : !yWithin ? false : true;
	}

	// Rounds half up to the given number of decimals (at least one).
	public static float roundToDecimals(float input, int decimals) {

		int factorSteps = 1;

		int powerFactor = 10;

		// powerFactor ends as 10^decimals but never below 10, so decimals of 0 or less act as 1.
		while (factorSteps < decimals) {
			powerFactor *= 10;
			factorSteps++;
		}

		input *= powerFactor;

		// Example: 1.25 with 1 decimal gives 12.5, rounded to 13, returning 1.3. Negative
		// input rounds the same way, so -1.26 gives -1.3.
		int buff = (int)Math.floor(input + 0.5f);

		return (float)buff / powerFactor;
	}
}
