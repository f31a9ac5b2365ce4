/*
 * The drawer library (not served): the main screen's drawer: a DrawerLayout whose first child is
 * the screen's content and whose menu is a list (layout navigation_list) added after it. A tap on
 * a menu row is handed to the listener, with the row's NavigationItem, and closes the menu.
 */
package org.dalteza.googlenavdrawermenu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dalvifen.dictboxar.R;

import app.drawer.NavigationItem;

public class GoogleNavigationDrawer extends DrawerLayout {

    /** Receives the rows tapped in the menu. */
    public interface OnNavigationSectionSelected {
        void onNavigationItemSelected(NavigationItem item);

        void onSectionSelected(View view, int position, long id);
    }

    private ListView menuList;
    private OnNavigationSectionSelected listener;

    public GoogleNavigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        menuList = (ListView) LayoutInflater.from(getContext()).inflate(R.layout.navigation_list, this, false);
        addView(menuList);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onSectionSelected(view, position, id);
                    Object item = parent.getItemAtPosition(position);
                    if (item instanceof NavigationItem)
                        listener.onNavigationItemSelected((NavigationItem) item);
                }
                closeDrawerMenu();
            }
        });
    }

    public void setOnNavigationSectionSelected(OnNavigationSectionSelected listener) {
        this.listener = listener;
    }

    /** Fills the menu. */
    public void setListAdapter(ListAdapter adapter) {
        menuList.setAdapter(adapter);
    }

    public boolean isDrawerMenuOpen() {
        return isDrawerOpen(menuList);
    }

    public void openDrawerMenu() {
        openDrawer(menuList);
    }

    public void closeDrawerMenu() {
        closeDrawer(menuList);
    }
}
