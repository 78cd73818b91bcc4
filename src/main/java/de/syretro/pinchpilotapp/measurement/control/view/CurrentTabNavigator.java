/*
 * Tracks which ViewPager page is selected and converts its index into a TabType. The constructor
 * registers this instance as the pager's page-change listener. After that, onPageSelected stores
 * the new index and then notifies every registered TabListener of the resulting type. getType
 * gives TabTypeProvider callers the same value as getCurrentTabType. Scroll callbacks are ignored.
 */
package de.syretro.pinchpilotapp.measurement.control.view;

import androidx.viewpager.widget.ViewPager;

import de.syretro.pinchpilotapp.measurement.control.TabTypeProvider;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.ArrayList;
import java.util.List;

public class CurrentTabNavigator implements ViewPager.OnPageChangeListener, TabTypeProvider {

	public enum TabType {
		Measurement, Result, Report, Combined, Unknown;
	}

	private List<TabListener> mListener;
	private int mCurrentTab;

	/**
	 * currentTab is reported unchanged until the pager selects a page for the first time.
	 */
	public CurrentTabNavigator(ViewPager viewPager, int currentTab) {
		mCurrentTab = currentTab;
		mListener = new ArrayList<>();
		viewPager.addOnPageChangeListener(this);
	}

	public int getCurrentTabIndex() {
		return mCurrentTab;
	}

	/**
	 * Adds a listener rather than replacing one, so several can be registered. Adding the same
	 * listener twice makes it notified twice per page change.
	 */
	public void setListener(TabListener listener) {
		mListener.add(listener);
	}

	public void removeListener(TabListener listener) {
		mListener.remove(listener);
	}

	@Override
	public TabType getType() {
		return getCurrentTabType();
	}

	/**
	 * Maps by position: 0 gives Measurement, 1 gives Result and 2 gives Report. Any other index,
	 * for example 3 or -1, gives Unknown, and Combined is never produced by this mapping.
	 */
	public TabType getCurrentTabType() {
		switch (mCurrentTab) {
			case 0:
				return TabType.Measurement;
			case 1:
				return TabType.Result;
			case 2:
				return TabType.Report;
		}
		return TabType.Unknown;
	}

	@Override
	public void onPageSelected(int position) {
		// The index is stored before listeners are called, so a listener that queries
		// getCurrentTabType already sees the new tab.
		mCurrentTab = position;

		CLog.d("OnPageSelected", "Position: " + position + " TabType: " + getCurrentTabType());

		for (TabListener tabListener : mListener) {
			tabListener.tabChanged(getCurrentTabType());
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	public interface TabListener {
		void tabChanged(TabType newTabType);
	}
}
