/*
 * Holds the data for one drawer row: a group number, a viewType that selects the row layout in
 * NavigationAdapter, a title, an icon resource and an optional icon URL, plus subtitle, detail and
 * email that default to empty.
 */
package app.drawer;

public class NavigationItem {

    public int group;
    public String title;
    public String subtitle = "";
    public String detail = "";
    public String iconUrl;
    public int iconResId;
    public int viewType;
    /**
     * Neither constructor sets email, so for header rows it must be assigned directly.
     */
    public String email = "";

    public NavigationItem(int group, int view_type, String title, String iconUrl, int iconResId) {
        this.group = group;
        this.viewType = view_type;
        this.title = title;
        this.iconResId = iconResId;
        this.iconUrl = iconUrl;
    }

    public NavigationItem(int group, int view_type, String title, String iconUrl, int icon_id, String subtitle, String detail){
        this.group = group;
        this.viewType = view_type;
        this.title = title;
        this.iconResId = icon_id;
        this.iconUrl = iconUrl;
        this.subtitle = subtitle;
        this.detail = detail;
    }
}
