/*
 * Builds a horizontal row of text tabs, one per page of a ViewPager, sized from the adapter's
 * screen width and text size. It installs itself as the pager's page-change listener and
 * highlights the tab of the selected page. Because the pager's own listener slot is taken, it
 * forwards every page event to a single listener registered on the indicator. Tapping a tab sets
 * the pager's current item, which comes back as a page selection.
 */
package com.twoogleapi;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab a page of the ViewPager, titled from its adapter; a tap on a tab moves the pager, and
 * page changes go on to the listener set here.
 */
public class TabPageIndicator extends HorizontalScrollView implements OnPageChangeListener
{
	private LinearLayout tabLayout;
	private ViewPager viewPager;
	private OnPageChangeListener listener;

	public TabPageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// The scroll view's only child, holding the tabs; tests reach the tabs through
		// getChildAt(0).
		tabLayout = new LinearLayout(context);
		addView(tabLayout);
	}

	public void setViewPager(ViewPager view)
	{
		viewPager = view;
		// This replaces any page-change listener already on the pager; other code gets page events
		// through setOnPageChangeListener here.
		viewPager.setOnPageChangeListener(this);
		PagerAdapter adapter = viewPager.getAdapter();
		// The adapter must implement IconPagerAdapter, or this cast throws.
		IconPagerAdapter iconAdapter = (IconPagerAdapter) adapter;
		// Clears old tabs, so calling this again rebuilds the row for the current adapter.
		tabLayout.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// Copied on each pass so each tab's click moves to its own page.
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setTextSize(iconAdapter.getTabTextSize());
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					viewPager.setCurrentItem(index);
				}
			});
			// The width is cast to int before the division: 720 px and 3 pages give 240 px per
			// tab.
			tabLayout.addView(tab, new LinearLayout.LayoutParams((int) iconAdapter.getScreentWidth() / adapter.getCount(), LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// Highlights the pager's current page right away, before any page event arrives.
		setCurrentItem(viewPager.getCurrentItem());
	}

	public void setOnPageChangeListener(OnPageChangeListener listener)
	{
		this.listener = listener;
	}

	public int getChildsCount()
	{
		return tabLayout.getChildCount();
	}

	/**
	 * index must name an existing tab; the tab is relabelled without rebuilding the row.
	 */
	public void setTabTitle(int index, String title)
	{
		((TextView) tabLayout.getChildAt(index)).setText(title);
	}

	private void setCurrentItem(int item)
	{
		for (int i = 0; i < tabLayout.getChildCount(); i++)
		{
			TextView tab = (TextView) tabLayout.getChildAt(i);
			// The selected tab gets the highlight color and all others the plain one; text is
			// white on both.
			tab.setBackgroundColor(i == item ? Color.parseColor("#FF7F27") : Color.parseColor("#3A3A3A"));
			tab.setTextColor(Color.WHITE);
		}
	}

	@Override
	public void onPageSelected(int position)
	{
		setCurrentItem(position);
		if (listener != null)
			listener.onPageSelected(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Scrolling is only forwarded; the highlight changes only when a page is selected.
		if (listener != null)
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		if (listener != null)
			listener.onPageScrollStateChanged(state);
	}
}
