/*
 * Shows local image files in a grid, one path per cell. Each file is decoded synchronously from
 * disk on every bind. Cells keep an ImageHolder in their tag. The progress bar is hidden once the
 * decode returns, and a missing or undecodable file shows the error icon.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dalvifen.dictboxar.R;

import java.io.File;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * File path strings; a null list counts as empty.
     */
    private List paths;
    private LayoutInflater inflater;
    private DisplayImageOptions imageOptions;


    private static class ImageHolder {
        ImageView imageView;
        ProgressBar progressBar;
    }

    public ImageGridAdapter(Context context, List paths) {
        super();
        this.context = context;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_image)
                .showImageOnFail(R.drawable.ic_icon_error).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        this.paths = paths;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Decodes the whole file at full size on the calling thread. Returns null when the file does
     * not exist, when BitmapFactory cannot decode it, or when any exception is thrown.
     */
    public Bitmap decodeLocalBitmap(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public int getCount() {
        if (paths != null) {
            return paths.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (paths != null) {
            return paths.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        View v = null;
        ImageHolder holder = null;
        // Only one layout is used here, so any recycled view is assumed to carry an ImageHolder.
        if (convertView == null) {

            v = inflater.inflate(R.layout.item_grid_image, parent, false);

            holder = new ImageHolder();
            holder.imageView = (ImageView) v.findViewById(R.id.image);
            holder.progressBar = (ProgressBar) v.findViewById(R.id.progress);

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ImageHolder) v.getTag();
        }

        // getView runs on the UI thread, so every visible cell re-reads its file each time it is
        // bound.
        Bitmap image = decodeLocalBitmap((String)paths.get(position));
        // On a failed decode, the view shows the error image instead of the previous bitmap.
        if (image != null) {
            holder.imageView.setImageBitmap(image);
        } else {
            holder.imageView.setImageResource(R.drawable.ic_icon_error);
        }
        // Hidden on every bind, whether or not the decode succeeded.
        holder.progressBar.setVisibility(View.GONE);
        return v;
    }
}
