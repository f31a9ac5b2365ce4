/*
 * Supplies list rows for ListInfo entries, choosing by each entry's type between a title row with
 * a star icon and a native ad row. getView reads the type through getItemViewType. Type 11 gets
 * the native ad layout, filled from the ad given to setNativeAd. Every other type gets the
 * bookmark layout, whose star shows whether the shared query word is in a list held by
 * WordListManager. Each layout stores its holder in the view tag, and a recycled view is reused
 * only when that holder's class matches the row kind.
 */
package adapters;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.model.ListInfo;
import com.dalvifen.dictboxar.R;

import java.util.List;

public class BookmarkAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	/**
	 * The same word is checked for every row when the star is chosen. It stays empty until a
	 * caller sets it.
	 */
	public String query = "";
	/**
	 * The ad shown in type 11 rows; while it is null those rows are inflated but not filled.
	 */
	private NativeAd nativeAd;
	
	/**
	 * Caches the title and icon views so recycled bookmark rows skip findViewById.
	 */
	private class BookmarkHolder {
		TextView titleView;
		ImageView iconView;
	}

	private class NativeAdHolder {
		TemplateView templateView;
		public void bindView(View v) {
			templateView = (TemplateView) v.findViewById(R.id.item_template);
		}
	}

	/**
	 * Every element must be a ListInfo, because getItemViewType and getView cast each one.
	 */
	protected List items;

	/**
	 * Inflates with the application context from DictBoxApp, so the adapter can be built without
	 * an activity.
	 */
	public BookmarkAdapter(List items) {

		this.items = items;

		this.inflater = LayoutInflater.from(DictBoxApp.getInstance()
				.getApplicationContext());
	}

	public void setNativeAd(NativeAd nativeAd) {
		this.nativeAd = nativeAd;
	}

	/**
	 * A null list counts as empty.
	 */
	public int getCount() {
		if (this.items == null)
			return 0;
		return this.items.size();
	}

	/**
	 * There is no bounds check, so an out-of-range position throws from the list.
	 */
	public Object getItem(int position) {
		return this.items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the entry's own type field, and getView uses that same number to pick the layout.
	 */
	@Override
	public int getItemViewType(int position) {
		return ((ListInfo) items.get(position)).type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = null;
		BookmarkHolder holder = null;
		int deviceType = getItemViewType(position);

		if (deviceType != 11) {
			// A fresh view is inflated when there is nothing to recycle or the recycled view
			// carries an ad holder; otherwise its BookmarkHolder is reused.
			if (convertView == null) {
				holder = new BookmarkHolder();

				v = this.inflater.inflate(R.layout.listview_item_bookmark, parent,
						false);

				holder.titleView = (TextView) v.findViewById(R.id.tv_word);
				holder.iconView = (ImageView) v.findViewById(R.id.imgView);

				v.setTag(holder);
			} else if (!(convertView.getTag() instanceof BookmarkHolder)) {

				holder = new BookmarkHolder();

				v = this.inflater.inflate(R.layout.listview_item_bookmark, parent,
						false);

				holder.titleView = (TextView) v.findViewById(R.id.tv_word);
				holder.iconView = (ImageView) v.findViewById(R.id.imgView);

				v.setTag(holder);
			} else {
				v = convertView;
				holder = (BookmarkHolder) v.getTag();
			}

			// Reset to visible first, because a recycled row that last showed type 3 or 6 left the
			// icon gone.
			holder.iconView.setVisibility(View.VISIBLE);

			// Types 1 and 8 check the bookmark and remembered lists, and type 2 checks the list
			// named by the entry's fileName. A filled star means the query is in that list. Any
			// other type leaves whatever image the recycled view already had.
			switch (((ListInfo) items.get(position)).type) {

			case 1:
				if (WordListManager.getInstance().bookmarkList
						.containsWord(query))
					holder.iconView
							.setImageResource(R.drawable.ic_action_star_10);
				else
					holder.iconView
							.setImageResource(R.drawable.ic_action_star_0);

				break;
			case 8:
				if (WordListManager.getInstance().rememberedList
						.containsWord(query))
					holder.iconView
							.setImageResource(R.drawable.ic_action_star_10);
				else
					holder.iconView
							.setImageResource(R.drawable.ic_action_star_0);

				break;
			case 3:
				holder.iconView.setVisibility(View.GONE);
				break;
			case 6:
				holder.iconView.setVisibility(View.GONE);
				break;
			case 2:
				if (WordListManager
						.getInstance()
						.getList(((ListInfo) items.get(position)).fileName)
						.containsWord(query))
					holder.iconView
							.setImageResource(R.drawable.ic_action_star_10);
				else
					holder.iconView
							.setImageResource(R.drawable.ic_action_star_0);

				break;
			default:

				break;
			}

			holder.titleView.setText(((ListInfo) items.get(position)).title);
		} else {
			// Mirrors the bookmark branch: reuse only a view whose tag is a NativeAdHolder.
			NativeAdHolder holder1 = null;

			if (convertView == null) {
				holder1 = new NativeAdHolder();

				v = this.inflater.inflate(R.layout.listview_item_native_ads_bookmark, parent,
						false);

				holder1.bindView(v);

				v.setTag(holder1);
			} else if (!(convertView.getTag() instanceof NativeAdHolder)) {

				holder1 = new NativeAdHolder();

				v = this.inflater.inflate(R.layout.listview_item_native_ads_bookmark,
						parent, false);

				holder1.bindView(v);

				v.setTag(holder1);
			} else {
				v = convertView;
				holder1 = (NativeAdHolder) v.getTag();
			}
			// Without an ad the row is left as inflated or recycled; when an ad is present, the
			// style is rebuilt on every bind.
			if(nativeAd != null) {
				// Zero alpha, so the template's main background is fully transparent.
				ColorDrawable colorDrawable = new ColorDrawable(0x00FFFFFF);
				NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(colorDrawable).build();
				holder1.templateView.setStyles(styles);
				holder1.templateView.setNativeAd(nativeAd);
			}
		}

		return v;
	}
}
