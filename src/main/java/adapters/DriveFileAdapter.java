package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.widget.DataBufferAdapter;

import java.text.SimpleDateFormat;

/**
 * Adapter for Drive resources.
 */
public class DriveFileAdapter extends DataBufferAdapter<Metadata> {

    /**
     * The resource ID for the views managed by this adapter.
     * <p/>
     * By default, this adapter uses the {@link android.R.layout#simple_list_item_activated_2} layout.
     */
    int layoutResId =
            android.R.layout.simple_list_item_activated_2;

    LayoutInflater inflater;

    SimpleDateFormat dateFormat;

    /**
     * Creates a new adapter using the simple_list_item_1 layout resource.
     */
    public DriveFileAdapter(Context context) {
        // The layout passed to the superclass is not used for rows; getView always inflates
        // layoutResId.
        super(context, android.R.layout.simple_list_item_1);

        inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Pattern example: "Tue, 05 Mar 2024 14:03:09 +0000"; it follows the default locale and
        // time zone.
        dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
        }

        Metadata item = getItem(position);


        TextView titleView = (TextView) convertView.findViewById(android.R.id.text1);
        titleView.setText(item.getTitle());

        TextView dateView = (TextView) convertView.findViewById(android.R.id.text2);
        // The value passed to format must be a Date or a Number, otherwise format throws.
        dateView.setText(dateFormat.format(item.getModifiedDate()));


        // Re-enabling both text views keeps a recycled activated-row layout from showing a
        // disabled look.
        titleView.setEnabled(true);
        dateView.setEnabled(true);

        return convertView;
    }
}
