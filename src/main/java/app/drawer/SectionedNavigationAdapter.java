/*
 * Supplies a two-section drawer list from parallel arrays: positions below mainItems.length are
 * main rows and the rest are secondary rows, each section with its own layout, view type and
 * holder. getView inflates a row only when no view is recycled, applies the configured divider
 * height, color, drawable and background at that moment, and then binds the title,
 * bold-when-checked style, icon and divider visibility on every call. Icons come from optional int
 * arrays through mainIconAt and secondaryIconAt, which return -1 to hide the icon. Because the
 * setters affect only rows inflated after they are called, they must run before the list builds
 * rows to style all of them.
 */
package app.drawer;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvifen.dictboxar.R;
import org.dalteza.googlenavdrawermenu.views.CheckableRelativeLayout;
import org.dalteza.googlenavdrawermenu.views.CheckedTextView;

public class SectionedNavigationAdapter extends BaseAdapter {

    private Context context;
    private String[] mainItems;
    private String[] secondaryItems;
    private int[] mainIcons;
    private int[] secondaryIcons;

    /**
     * -1 means not set, so the divider height from the layout is left as is. A divider color
     * from the layout is left as is until its setter is called.
     */
    private int mainDividerHeight = -1;
    private int secondaryDividerHeight = -1;
    private int mainDividerColor = -1;
    private int secondaryDividerColor = -1;
    /**
     * Separate flags record that a color was set because every int is a valid ARGB color, so no
     * value of the color field itself can mean unset.
     */
    private boolean mainDividerColorSet = false;
    private boolean secondaryDividerColorSet = false;
    /**
     * A divider drawable, when set, is applied after the color, so it replaces any color set on
     * the same divider.
     */
    private Drawable mainDividerDrawable = null;
    private Drawable secondaryDividerDrawable = null;

    /**
     * Resource ids of the row backgrounds, applied when a row of that section is inflated.
     */
    private int mainBackground = R.drawable.main_section_background;
    private int secondaryBackground = R.drawable.secondary_section_background;

    /**
     * Leaves all item and icon arrays null, so getCount returns 0.
     */
    public SectionedNavigationAdapter(Context context) {
        this.context = context;
    }

    /**
     * The arrays are stored by reference. Icon arrays may be null or shorter than their item
     * arrays, and rows without an icon entry hide their icon.
     */
    public SectionedNavigationAdapter(Context context, String[] mainItems, String[] secondaryItems, int[] mainIcons, int[] secondaryIcons){
        this(context);
        this.mainItems = mainItems;
        this.secondaryItems = secondaryItems;
        this.mainIcons = mainIcons;
        this.secondaryIcons = secondaryIcons;
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows; 3 main and 2 secondary items give 5. Rows can only be
        // built when mainItems is non-null, since getItem, getItemViewType and secondaryIconAt
        // read its length.
        int count = 0;
        if (mainItems != null) {
            count += mainItems.length;
        }
        if (secondaryItems != null) {
            count += secondaryItems.length;
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        // Positions from mainItems.length onward map into secondaryItems: with 3 main items,
        // position 4 returns secondaryItems[1].
        if (i < mainItems.length) {
            return mainItems[i];
        } else if (secondaryItems != null) {
            return secondaryItems[i - mainItems.length];
        } else {
            return mainItems[i];
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Two types make the list keep separate recycled pools, so a convertView passed to getView
        // was built for the same section and its tag holds the matching holder class.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The split point is mainItems.length: with 3 main items, positions 0 to 2 are type 0 and
        // position 3 onward is type 1.
        return (position < mainItems.length) ? 0 : 1;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final int type = getItemViewType(i);

        switch (type) {
            case 0:
                MainItemHolder mainHolder;
                if (convertView == null) {

                    // The layout root must be a CheckableRelativeLayout for the checked-state cast
                    // below, and the divider's layout params must be RelativeLayout.LayoutParams
                    // for the height cast.
                    convertView = View.inflate(context, R.layout.main_navigation_item, null);
                    convertView.setBackgroundResource(mainBackground);

                    mainHolder = new MainItemHolder();
                    mainHolder.title = (CheckedTextView) convertView.findViewById(android.R.id.text1);
                    mainHolder.icon = (ImageView) convertView.findViewById(android.R.id.icon);
                    mainHolder.divider = convertView.findViewById(R.id.google_nav_drawer_divider_bottom);

                    // Styling from the setters is applied only here, at inflation; a recycled row
                    // keeps whatever settings were in effect when it was built.
                    if(mainDividerHeight != -1) {
                        ((RelativeLayout.LayoutParams) mainHolder.divider.getLayoutParams()).height =
                                mainDividerHeight;
                    }
                    if(mainDividerColorSet) {
                        mainHolder.divider.setBackgroundColor(mainDividerColor);
                    }
                    if(mainDividerDrawable != null) {
                        mainHolder.divider.setBackground(mainDividerDrawable);
                    }

                    convertView.setTag(mainHolder);

                } else {
                    mainHolder = (MainItemHolder) convertView.getTag();
                }

                // The last main row hides its bottom divider, and the line between the sections
                // comes from the first secondary row's top divider instead. Visibility is set in
                // both branches because a recycled row may have come from a different position.
                if(i == mainItems.length - 1) {
                    mainHolder.divider.setVisibility(View.GONE);
                } else {
                    mainHolder.divider.setVisibility(View.VISIBLE);
                }

                mainHolder.title.setText((CharSequence) getItem(i));

                // The row root's checked state is shown as bold title text, and it is rechecked on
                // every bind so a recycled row does not keep stale bold text.
                if(((CheckableRelativeLayout) convertView).isChecked()) {
                    mainHolder.title.setTypeface(null, Typeface.BOLD);
                } else {
                    mainHolder.title.setTypeface(null, Typeface.NORMAL);
                }

                // When there is no icon entry the icon view is set to GONE, so it takes no space
                // in the row.
                final int mainIcon = mainIconAt(i);
                if (mainIcon != -1) {
                    mainHolder.icon.setImageResource(mainIcon);
                    mainHolder.icon.setVisibility(View.VISIBLE);
                } else {
                    mainHolder.icon.setVisibility(View.GONE);
                }
                break;
            case 1:
                SecondaryItemHolder secondaryHolder;
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.secondary_navigation_item, null);

                    secondaryHolder = new SecondaryItemHolder();

                    convertView.setBackgroundResource(secondaryBackground);

                    secondaryHolder.title = (CheckedTextView) convertView.findViewById(android.R.id.text1);
                    secondaryHolder.icon = (ImageView) convertView.findViewById(android.R.id.icon);
                    secondaryHolder.topDivider = convertView.findViewById(R.id.google_nav_drawer_divider_top);
                    secondaryHolder.bottomDivider = convertView.findViewById(R.id.google_nav_drawer_divider_bottom);

                    // The configured height goes to both the top and the bottom divider of a
                    // secondary row.
                    if(secondaryDividerHeight != -1) {
                        ((RelativeLayout.LayoutParams) secondaryHolder.topDivider.getLayoutParams()).height =
                            secondaryDividerHeight;
                        ((RelativeLayout.LayoutParams) secondaryHolder.bottomDivider.getLayoutParams()).height =
                            secondaryDividerHeight;
                    }
                    if(secondaryDividerColorSet) {
                        secondaryHolder.topDivider.setBackgroundColor(secondaryDividerColor);
                        secondaryHolder.bottomDivider.setBackgroundColor(secondaryDividerColor);
                    }
                    if(secondaryDividerDrawable != null) {
                        secondaryHolder.topDivider.setBackground(secondaryDividerDrawable);
                        secondaryHolder.bottomDivider.setBackground(secondaryDividerDrawable);
                    }

                    convertView.setTag(secondaryHolder);

                } else {
                    secondaryHolder = (SecondaryItemHolder) convertView.getTag();
                }

                // Only the first secondary row, at position mainItems.length, shows its top
                // divider, which separates it from the main section; with 3 main items that is
                // position 3.
                if (i != mainItems.length) {
                    secondaryHolder.topDivider.setVisibility(View.GONE);
                } else {
                    secondaryHolder.topDivider.setVisibility(View.VISIBLE);
                }

                secondaryHolder.title.setText((CharSequence) getItem(i));

                if(((CheckableRelativeLayout) convertView).isChecked()) {
                    secondaryHolder.title.setTypeface(null, Typeface.BOLD);
                } else {
                    secondaryHolder.title.setTypeface(null, Typeface.NORMAL);
                }

                final int secondaryIcon = secondaryIconAt(i);
                if (secondaryIcon != -1) {
                    secondaryHolder.icon.setImageResource(secondaryIcon);
                    secondaryHolder.icon.setVisibility(View.VISIBLE);
                } else {
                    secondaryHolder.icon.setVisibility(View.GONE);
                }
                break;
        }

        return convertView;
    }

    private class MainItemHolder {
        public CheckedTextView title;
        public ImageView icon;
        public View divider;
    }

    private class SecondaryItemHolder {
        public CheckedTextView title;
        public ImageView icon;
        public View topDivider;
        public View bottomDivider;
    }

    /**
     * Returns -1 when mainIcons is null or too short for the position: with 2 icons, position 2
     * yields -1 and that row shows no icon.
     */
    private int mainIconAt(int position) {
        if (mainIcons == null) {
            return -1;
        } else if (mainIcons.length <= position) {
            return -1;
        } else {
            return mainIcons[position];
        }
    }

    /**
     * Turns the list position into an index into secondaryIcons by subtracting mainItems.length,
     * so with 3 main items position 4 reads secondaryIcons[1]. It returns -1 when that array is
     * null or too short.
     */
    private int secondaryIconAt(int position) {
        final int offset = position - mainItems.length;
        if (secondaryIcons == null) {
            return -1;
        } else if (secondaryIcons.length <= offset) {
            return -1;
        } else {
            return secondaryIcons[offset];
        }
    }

    /**
     * Applies only to main rows inflated after this call; -1 leaves the layout's own height for
     * those rows.
     */
    public void setMainDividerHeight(int mainDividerHeight) {
        this.mainDividerHeight = mainDividerHeight;
    }

    public void setSecondaryDividerHeight(int secondaryDividerHeight) {
        this.secondaryDividerHeight = secondaryDividerHeight;
    }

    /**
     * Also marks the color as set, so any value, -1 included, is applied to secondary rows
     * inflated afterwards, while rows already built keep their old color.
     */
    public void setSecondaryDividerColor(int secondaryDividerColor) {
        this.secondaryDividerColor = secondaryDividerColor;
        this.secondaryDividerColorSet = true;
    }

    public void setMainDividerColor(int mainDividerColor) {
        this.mainDividerColor = mainDividerColor;
        this.mainDividerColorSet = true;
    }

    /**
     * Passing null stops a drawable from being applied to main rows inflated later, though a color
     * already set still applies to them.
     */
    public void setMainDividerDrawable(Drawable mainDividerDrawable) {
        this.mainDividerDrawable = mainDividerDrawable;
    }

    public void setSecondaryDividerDrawable(Drawable secondaryDividerDrawable) {
        this.secondaryDividerDrawable = secondaryDividerDrawable;
    }

    /**
     * Takes a drawable resource id used for main rows inflated after this call; rows already built
     * keep their background.
     */
    public void setMainBackground(int mainResourceId) {
        this.mainBackground = mainResourceId;
    }

    /**
     * Takes a drawable resource id used for secondary rows inflated after this call.
     */
    public void setSecondaryBackground(int secondaryResourceId) {
        this.secondaryBackground = secondaryResourceId;
    }
}
