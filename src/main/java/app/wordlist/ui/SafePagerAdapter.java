/*
 * Wraps FragmentPagerAdapter so that a NullPointerException thrown from finishUpdate is caught and
 * printed instead of leaving the pager. Subclasses still supply the pages.
 */
package app.wordlist.ui;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

abstract public class SafePagerAdapter extends FragmentPagerAdapter {

    public SafePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }
}
