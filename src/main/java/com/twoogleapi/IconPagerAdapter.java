/*
 * Extra methods TabPageIndicator needs from its pager adapter: the tab text size and the width
 * shared among the tabs.
 */
package com.twoogleapi;

/**
 * What TabPageIndicator asks of a pager adapter besides its page titles.
 */
public interface IconPagerAdapter
{
	int getIconResId(int index);

	int getCount();

	float getTabTextSize();

	float getScreentWidth();
}
