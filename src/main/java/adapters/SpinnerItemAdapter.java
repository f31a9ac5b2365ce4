/*
 * Backs a toolbar spinner with KeyValue entries, showing each entry's key both in the closed
 * spinner and in its drop-down. The two views use different layouts and tag themselves with a
 * string marker, so a recycled view of the other kind is reinflated. add and clear change the list
 * without notifying the spinner, so callers must do that.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.KeyValue;
import com.dalvifen.dictboxar.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerItemAdapter extends BaseAdapter {
    /**
     * Holds only KeyValue objects, which titleAt casts.
     */
    private List items = new ArrayList();
    LayoutInflater inflater = LayoutInflater.from(DictBoxApp.getInstance().getApplicationContext());

    public void add(KeyValue keyValue) {
        items.add(keyValue);
    }

    public void clear() {
        items.clear();
    }
    
    /**
     * An out-of-range position, such as 0 on an empty list, gives an empty title instead of
     * throwing.
     */
    private String titleAt(int position) {
    	return (position >= 0 && position < items.size()) ? ((KeyValue)items.get(position)).key : "";
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        
        // A recycled view tagged "NON_DROPDOWN" is replaced, because it has the toolbar layout.
        if (view == null || 
                !view.getTag().toString().equals("DROPDOWN")) {
            view = inflater.inflate(
                    R.layout.toolbar_spinner_item_dropdown, parent, false);
            view.setTag("DROPDOWN");
        }

        TextView textView = (TextView)view.findViewById(android.R.id.text1);
        textView.setText(titleAt(position));

        return view;
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end gives null.
        if (position < items.size())
            return items.get(position);
        else
            return null;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        
        // The reverse check: a recycled drop-down view is replaced with the toolbar layout.
        if (view == null || 
                !view.getTag().toString().equals("NON_DROPDOWN")) {
            view = inflater.inflate(
                    R.layout.toolbar_spinner_item_actionbar, parent, false);
            view.setTag("NON_DROPDOWN");
        }
        
        TextView textView = (TextView)view.findViewById(android.R.id.text1);
        textView.setText(titleAt(position));
        return view;
    }
}
