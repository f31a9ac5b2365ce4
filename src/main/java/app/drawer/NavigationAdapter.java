/*
 * Builds the rows of a navigation drawer list from NavigationItem objects, choosing one of five
 * layouts from each item's viewType. getItemViewType reads that field, and getView switches on it.
 * Header, normal and related-app rows inflate their layout once, cache the found child views in a
 * holder stored as the view's tag, and then bind title and icon, plus email for headers. Spacer
 * rows are inflated anew on every call. Row ids are simply the positions.
 */
package app.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.List;

import com.dalvifen.dictboxar.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NavigationAdapter extends BaseAdapter {

    String logTag = "CustomGoogleNavigationAdapter";
    Context context;
    LayoutInflater inflater;
    /**
     * Every element must be a NavigationItem, since getItemViewType and each binding step in
     * getView cast to it; a different element type throws ClassCastException.
     */
    List items;
    boolean compact = false;

    /**
     * The inflater is taken from the context once here so getView can reuse it, and the context is
     * kept for reading the icon tint color.
     */
    public NavigationAdapter(Context context, List items, boolean compact){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.compact = compact;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so the id of an item changes when items before it are
        // inserted or removed.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, an item built with view_type 1 gets the normal row layout, and one built
        // with 0 gets the header.
        return ((NavigationItem) items.get(position)).viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Values 0 to 4 are handled; any other viewType matches no case and returns convertView
        // exactly as it was passed in.
        switch (getItemViewType(position)){
            case 0: // header
                HeaderViewHolder headerViewHolder;
                // With no view to recycle, the header layout is inflated and its three child views
                // are looked up once and cached in the tag.
                if (convertView == null){
                    headerViewHolder = new HeaderViewHolder();
                    convertView = inflater.inflate(R.layout.navigation_item_header, parent, false);
                    headerViewHolder.title = (TextView) convertView.findViewById(R.id.tvTitle);
                    headerViewHolder.icon = (ImageView) convertView.findViewById(R.id.imgIcon);
                    headerViewHolder.email = (TextView) convertView.findViewById(R.id.tv_user_email);
                    convertView.setTag(headerViewHolder);
                }
                else {
                    // getViewTypeCount is not overridden, so BaseAdapter reports a single type and
                    // the list may pass back a row built for any type; the holder class in the tag
                    // shows which layout the view holds, and a mismatch forces a fresh inflate.
                    Object tag = convertView.getTag();
                    if (tag instanceof HeaderViewHolder) {
                        headerViewHolder = (HeaderViewHolder) tag;
                    } else { // recycled view belongs to another view type
                        headerViewHolder = new HeaderViewHolder();
                        convertView = inflater.inflate(R.layout.navigation_item_header, parent, false);
                        headerViewHolder.title = (TextView) convertView.findViewById(R.id.tvTitle);
                        headerViewHolder.icon = (ImageView) convertView.findViewById(R.id.imgIcon);
                        headerViewHolder.email = (TextView) convertView.findViewById(R.id.tv_user_email);
                        convertView.setTag(headerViewHolder);

                    }
                }
                // Binding runs on every call, for fresh and recycled rows alike, so each shown
                // field must be set here or text from an earlier item would remain.
                headerViewHolder.title.setText(((NavigationItem) items.get(position)).title);
                headerViewHolder.icon.setImageResource(((NavigationItem) items.get(position)).iconResId);
                headerViewHolder.email.setText(((NavigationItem) items.get(position)).email);
                break;

            case 1: // normal item
                NormalViewHolder normalViewHolder;
                if (convertView == null){
                    normalViewHolder = new NormalViewHolder();
                    convertView = inflater.inflate(R.layout.navigation_item_normal, parent, false);
                    // The selection background is set only when a normal row is inflated, since a
                    // reused normal row already carries it.
                    convertView.setBackgroundResource(R.drawable.menu_item_drawer_selection_color);
                    normalViewHolder.title = (TextView) convertView.findViewById(R.id.tvTitle);
                    normalViewHolder.icon = (ImageView) convertView.findViewById(R.id.imageView);
                    convertView.setTag(normalViewHolder);
                }
                else {
                    Object tag = convertView.getTag();
                    if (tag instanceof NormalViewHolder) {
                        normalViewHolder = (NormalViewHolder) tag;
                    } else { // recycled view belongs to another view type
                        normalViewHolder = new NormalViewHolder();
                        convertView = inflater.inflate(R.layout.navigation_item_normal, parent, false);
                        convertView.setBackgroundResource(R.drawable.menu_item_drawer_selection_color);
                        normalViewHolder.title = (TextView) convertView.findViewById(R.id.tvTitle);
                        normalViewHolder.icon = (ImageView) convertView.findViewById(R.id.imageView);
                        convertView.setTag(normalViewHolder);
                    }
                }
                normalViewHolder.title.setText(((NavigationItem) items.get(position)).title);
                normalViewHolder.icon.setImageResource(((NavigationItem) items.get(position)).iconResId);
                // The tint is applied after the resource is set, so it colors the drawable now
                // shown, giving normal icons the drawer tint color rather than their own.
                DrawableCompat.setTint(normalViewHolder.icon.getDrawable(), ContextCompat.getColor(context, R.color.drawer_icon_tint_color));


                break;
            case 2: // related app
                RelatedAppViewHolder relatedAppViewHolder;
                if (convertView == null){
                    relatedAppViewHolder = new RelatedAppViewHolder();
                    convertView = inflater.inflate(R.layout.navigation_item_relatedapp, parent, false);
                    convertView.setBackgroundResource(R.drawable.menu_item_drawer_selection_color);
                    relatedAppViewHolder.title = (TextView) convertView.findViewById(R.id.tvTitle);
                    relatedAppViewHolder.icon = (ImageView) convertView.findViewById(R.id.imageView);
                    relatedAppViewHolder.adsIcon = (ImageView) convertView.findViewById(R.id.imageAds);
                    convertView.setTag(relatedAppViewHolder);
                }
                else {
                    Object tag = convertView.getTag();
                    if (tag instanceof RelatedAppViewHolder) {
                        relatedAppViewHolder = (RelatedAppViewHolder) tag;
                    } else { // recycled view belongs to another view type
                        relatedAppViewHolder = new RelatedAppViewHolder();
                        convertView = inflater.inflate(R.layout.navigation_item_relatedapp, parent, false);
                        convertView.setBackgroundResource(R.drawable.menu_item_drawer_selection_color);
                        relatedAppViewHolder.title = (TextView) convertView.findViewById(R.id.tvTitle);
                        relatedAppViewHolder.icon = (ImageView) convertView.findViewById(R.id.imageView);
                        relatedAppViewHolder.adsIcon = (ImageView) convertView.findViewById(R.id.imageAds);
                        convertView.setTag(relatedAppViewHolder);
                    }
                }
                relatedAppViewHolder.title.setText(((NavigationItem) items.get(position)).title);

                // An empty iconUrl selects the bundled icon resource; any other value is passed to
                // the Universal Image Loader singleton, which loads the image into the icon view.
                // Related-app icons are not tinted.
                if (((NavigationItem) items.get(position)).iconUrl.equals("")) {
                    relatedAppViewHolder.icon.setImageResource(((NavigationItem) items.get(position)).iconResId);
                }
                else {
                    // load the remote icon into the image view
                    ImageLoader.getInstance().displayImage(
                            ((NavigationItem) items.get(position)).iconUrl, relatedAppViewHolder.icon);
                }

                break;
            case 3: // space
                // Spacer rows have no data to bind, so no holder is kept and a new layout is
                // inflated on every call, replacing any recycled view.
                View spaceView = inflater.inflate(R.layout.navigation_item_space_header, parent, false);
                convertView = spaceView;
                break;
            case 4: // space with divider line
                // Works like the plain spacer, using the layout that adds a divider line.
                View spaceLineView = inflater.inflate(R.layout.navigation_item_space_header_divider, parent, false);
                convertView = spaceLineView;
                break;
        }

        return convertView;
    }

    /**
     * Caches the header row's child views so findViewById runs only when that row is inflated.
     */
    private class HeaderViewHolder {
        TextView title;
        TextView email;
        ImageView icon;
    }

    /**
     * Holder for related-app rows, filled once per inflation like the other holders.
     */
    private class RelatedAppViewHolder {
        TextView title;
        ImageView icon;
        ImageView adsIcon;
    }

    /**
     * Holder for normal rows, whose icon is tinted on each bind.
     */
    private class NormalViewHolder {
        TextView title;
        ImageView icon;
    }
}
