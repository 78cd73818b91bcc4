package de.syretro.pinchpilotapp.utilities.view;

import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for the home tabs. Each page is a fragment with a title and an icon; on narrow
 * screens the title is hidden so that the tab shows only its icon.
 */
public class TabbedPageAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private final List<Drawable> mIcons = new ArrayList<>();
    private final boolean mHideText;

    public TabbedPageAdapter(FragmentManager fragmentManager, boolean hideText) {
        super(fragmentManager);
        mHideText = hideText;
    }

    public void addFragment(Fragment fragment, String title, Drawable icon) {
        mFragments.add(fragment);
        mTitles.add(title);
        mIcons.add(icon);
    }

    public Drawable getIconAt(int position) {
        return mIcons.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mHideText ? null : mTitles.get(position);
    }
}
