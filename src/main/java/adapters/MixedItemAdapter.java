/*
 * Feeds a ListView from a list of Tag objects, where each Tag's type picks one of three row kinds:
 * a section header, a plain text row, or a row that shows a native ad. getItemViewType hands that
 * type to getView, and getView inflates or reuses a layout for it and fills it from the Tag's
 * text. The ad row shows whatever NativeAd was last passed to setNativeAd. Each row kind keeps its
 * own holder object in the view's tag, so a reused view is only trusted when its holder class
 * matches the kind being drawn.
 */
package adapters;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.Tag;
import com.dalvifen.dictboxar.R;

import java.util.List;


/**
 * List adapter mixing headers, normal rows and one native ad row; the row kind comes from each
 * Tag's type.
 */
public class MixedItemAdapter extends BaseAdapter {
    /**
     * Built from the application context, not an Activity, so inflated rows take the app's theme.
     */
    LayoutInflater inflater;
    /**
     * Read only when an ad row (type 7) is bound; it stays null until setNativeAd is called.
     */
    private NativeAd nativeAd;

    /**
     * Only stores the ad and does not call notifyDataSetChanged, so the ad appears the next time
     * an ad row is bound.
     */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * Raw list whose entries must all be Tag, since getItemViewType and getView cast every entry
     * to Tag.
     */
    List items;

    public MixedItemAdapter(List items) {
        this.items = items;
        this.inflater = LayoutInflater.from(DictBoxApp.getInstance().getApplicationContext());
    }


    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView still call items.get without a null
        // check.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * The type value is returned unchanged as the view type, so it is the value that picks the
     * layout in getView.
     */
    @Override
    public int getItemViewType(int position) {
        return ((Tag) items.get(position)).type;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        // Only the holder for the current type gets assigned; the others stay unset in each
        // branch.
        ItemHolder holder;
        HeaderHolder header;
        int type = getItemViewType(position);
        switch (type) {
            // header
            case 1:

                // No view to reuse: inflate the header layout and keep a holder for its title in
                // the view's tag.
                if (convertView == null) {
                    header = new HeaderHolder();
                    convertView = inflater.inflate(
                            R.layout.listview_item_quicknav_header,
                            parent, false);

                    header.title = (TextView) convertView.findViewById(R.id.tvTitle);
                    convertView.setTag(header);
                } else {
                    // A reused view may have been built for another row kind, so it is only reused
                    // when its tag is a HeaderHolder; otherwise a new header view is inflated.
                    if (convertView.getTag() instanceof HeaderHolder) {
                        header = (HeaderHolder) convertView.getTag();
                    } else {
                        header = new HeaderHolder();
                        convertView = inflater.inflate(
                                R.layout.listview_item_quicknav_header,
                                parent, false);

                        header.title = (TextView) convertView.findViewById(R.id.tvTitle);
                        convertView.setTag(header);
                    }
                }

                header.title.setText(((Tag) items.get(position)).text);
                break;
            // normal items; type 6 is highlighted
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // Types 2 to 6 share one layout, so a view made for any of them can be reused for
                // any other.
                if (convertView == null) {
                    convertView = inflater.inflate(
                            R.layout.listview_item_quicknav_normal,
                            parent, false);

                    holder = new ItemHolder();
                    holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
                    convertView.setTag(holder);
                } else {
                    if (convertView.getTag() instanceof ItemHolder) {
                        holder = (ItemHolder) convertView.getTag();
                    } else {
                        convertView = inflater.inflate(
                                R.layout.listview_item_quicknav_normal,
                                parent, false);

                        holder = new ItemHolder();
                        holder.title = (TextView) convertView
                                .findViewById(R.id.tvTitle);
                        convertView.setTag(holder);
                    }
                }

                // Color and typeface are set on both branches because a reused view may still be
                // orange and bold from an earlier type 6 row.
                if (type == 6) {
                    holder.title.setTextColor(ResourcesCompat.getColor(DictBoxApp
                            .getInstance().getResources(), R
                            .color.orange, null));
                    holder.title.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    holder.title.setTextColor(ResourcesCompat.getColor(DictBoxApp
                            .getInstance().getResources(), R
                            .color.primary_text_color, null));
                    holder.title.setTypeface(Typeface.DEFAULT);
                }

                holder.title.setText(((Tag) items.get(position)).text);
                break;
            // native ad
            case 7:
                AdHolder adHolder;

                // Same reuse rule as the other kinds: keep the view only if its tag is an
                // AdHolder.
                if (convertView == null) {
                    adHolder = new AdHolder();
                    convertView = inflater.inflate(
                            R.layout.listview_item_native_ads_bookmark,
                            parent, false);
                    adHolder.bindViews(convertView);
                    convertView.setTag(adHolder);

                } else {
                    if (convertView.getTag() instanceof AdHolder) {
                        adHolder = (AdHolder) convertView.getTag();
                    } else {
                        adHolder = new AdHolder();
                        convertView = inflater.inflate(
                                R.layout.listview_item_native_ads_bookmark,
                                parent, false);
                        adHolder.bindViews(convertView);
                        convertView.setTag(adHolder);
                    }
                }
                // With no ad set, the row view is returned without binding any ad.
                if (nativeAd != null) {
                    // The styles are built again and applied before the ad on every bind.
                    ColorDrawable background = new ColorDrawable(16777215);
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(background).build();
                    adHolder.templateView.setStyles(styles);
                    adHolder.templateView.setNativeAd(nativeAd);
                }

                break;
            // Any other type value returns convertView as it was passed in.
            default:
                break;
        }


        return convertView;
    }

    private class HeaderHolder {
        TextView title;
    }


    private class ItemHolder {
        TextView title;
    }

    /**
     * Holds the template view that setNativeAd is called on for each ad row.
     */
    private class AdHolder {
        TemplateView templateView;

        public void bindViews(View view) {
            this.templateView = (TemplateView) view.findViewById(R.id.item_template);

        }
    }
}
