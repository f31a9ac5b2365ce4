/*
 * ArrayAdapter for LanguageInfo rows that shows each language's englishName in the given layout
 * and stores its id in the text view's tag.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvifen.dictbox.LanguageInfo;
import com.dalvifen.dictboxar.R;

public class RowArrayAdapter extends ArrayAdapter<LanguageInfo> {
	int layoutResId;
	LanguageInfo items[] = null;
	Context context;

	public RowArrayAdapter(Context context, int layoutResourceId,
			LanguageInfo[] items) {
		super(context, layoutResourceId, items);
		this.items = items;
		this.layoutResId = layoutResourceId;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		if (view == null) {
			// The context must be an Activity; any other context makes this cast throw on the
			// first new row.
			LayoutInflater layoutInflater = ((Activity) this.context)
					.getLayoutInflater();
			view = layoutInflater.inflate(layoutResId, parent, false);
		}

		LanguageInfo lang = items[position];

		TextView title = (TextView) view.findViewById(R.id.rowTextView);
		title.setText(lang.englishName);
		// Stores the id on the view, so code holding the view can read the language without the
		// position.
		title.setTag(lang.id);

		return view;
	}
}
