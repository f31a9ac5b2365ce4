/*
 * Dialog listing quick-dictionary entries supplied by the caller, with a configurable title.
 * Tapping an entry hands that `QuickNavItem` to the listener and closes the dialog. `setItems`,
 * `setTitle` and `setListener` must be called before the view is created, because `onCreateView`
 * reads them once. The title is shown in the layout's own heading while the system title view is
 * hidden. The window width is set in `onResume` from the screen type.
 */
package app.wordlist.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.model.QuickNavItem;
import com.dalvifen.dictboxar.R;

import adapters.QuickNavAdapter;

import java.util.ArrayList;
import java.util.List;

public class QuickDictOrderDialog extends DialogFragment implements AdapterView.OnItemClickListener {

	/**
	 * Must contain only `QuickNavItem` objects, since `onItemClick` casts each selected element to
	 * that type.
	 */
	List items;
	OrderListener listener;
	String title;
	
	public QuickDictOrderDialog() {
		super();
		title = "Quick Dict Manager";
	}
	
	public void setItems(List items){
		this.items = items;
	}
	public void setTitle(String title){
		this.title = title;
	}
	
	public void setListener(OrderListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().setTitle(title);
		int padding = (int) AppUtils.dpToPx(16);
		TextView tv = (TextView) getDialog().findViewById(android.R.id.title);
		if (tv != null) {
			tv.setPadding(padding, padding, padding, padding);
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			tv.setTextColor(getResources().getColor(R.color.navigation_bar_color));
			// The system title is styled and then hidden, so the visible heading is the layout's
			// `tvDictTitle`, which gets the same text below.
			tv.setVisibility(View.GONE);
		}

		View rootView = inflater.inflate(R.layout.quick_dict_order_dialog, container, false);
		TextView tvDictTitle = (TextView) rootView.findViewById(R.id.tvDictTitle);
		tvDictTitle.setText(title);
		ListView listView = (ListView) rootView.findViewById(R.id.listWords);
		listView.setOnItemClickListener(this);

		// A null list becomes an empty one, so the adapter and click handling work on an empty
		// dialog.
		if (items == null) {
			items = new ArrayList();
		}
		QuickNavAdapter adapter = new QuickNavAdapter(items);
		listView.setAdapter(adapter);

		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		QuickNavItem item = (QuickNavItem) items.get(position);
		if (listener != null) {
			listener.onOrderSelected(item);
		}
		dismiss();
	}

	public interface OrderListener {
		void onOrderSelected(QuickNavItem item);
	}

	@Override
	public void onResume() {
		Window window = getDialog().getWindow();
		float width =  AppUtils.dpToPx(400);
		if(AppUtils.screenType==0){
			width = AppUtils.dpToPx(300);
		}
		// Width is 300dp on screen type 0 and 400dp otherwise.
		window.setLayout((int) width, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		super.onResume();
	}

}
