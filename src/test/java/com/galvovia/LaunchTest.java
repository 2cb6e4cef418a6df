/*
 * Drives the launch flow through Robolectric: the splash activity, the first screen, and the home
 * page opened with openHome from the shared base class. Each test builds an activity, lets the
 * main looper run, and then reads the next started intent, the view tree or the shared
 * preferences. The splash tests need the splash delay to run only while the activity is resumed.
 * The hint test removes the two hint keys first so that the hint sequence starts from its
 * beginning.
 */
package com.galvovia;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.twoogleapi.TabPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J1 splash, J3 remembered sign-in, J4 home page, J6 hints. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestSupport
{
	@Test
	public void splashShowsVersionThenOpensFirstScreen() throws Exception
	{
		ActivityController<FlashScreenActivity> splash = Robolectric.buildActivity(FlashScreenActivity.class).setup();
		RelativeLayout layout = splash.get().findViewById(R.id.FlashScreen_layout);
		// The version label is expected to be the first child of the splash layout, so reordering
		// that layout's children breaks this cast or this value.
		assertEquals("Version : 1.0", ((TextView) layout.getChildAt(0)).getText().toString());
		Intent next = waitForStartedActivity();
		assertEquals(FirstScreenActivity.class.getName(), next.getComponent().getClassName());
		// isFinishing confirms that the splash removes itself from the back stack once it starts
		// the next screen.
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void splashLeftDuringTheWaitOpensNothingUntilStartedAgain() throws Exception
	{
		ActivityController<FlashScreenActivity> splash = Robolectric.buildActivity(FlashScreenActivity.class).setup();
		// Pausing and stopping right after setup acts as a user leaving before the splash delay
		// has passed.
		splash.pause().stop();
		// About 2.5 seconds of real time with the looper idled over and over should outlast the
		// splash delay, so a null next intent shows the start was dropped and is not just late.
		long until = System.currentTimeMillis() + 2500;
		while (System.currentTimeMillis() < until)
			idle();
		assertNull(org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity());
		// Restarting and resuming must schedule the start again, otherwise no FirstScreenActivity
		// intent ever appears.
		splash.restart().resume();
		assertEquals(FirstScreenActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedLoginGoesStraightToHomePage() throws Exception
	{
		// savedLogin(1) sets up a remembered sign-in for user 1, so the first screen goes on
		// without its sign-in button.
		savedLogin(1);
		FirstScreenActivity first = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
		assertEquals(GalvoviaHomePage.class.getName(), waitForStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());
	}

	@Test
	public void homePageHasFourTabsAndAnAdBanner() throws Exception
	{
		GalvoviaHomePage home = openHome();
		TabPageIndicator indicator = home.findViewById(R.id.indicator);
		ViewPager pager = home.findViewById(R.id.pager);
		// The indicator's first child holds one view per tab in order, so child i is tab i.
		ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
		assertEquals(4, indicator.getChildsCount());
		String[] titles = { "Home", "Timeline", "Search", "Tweets" };
		for (int i = 0; i < 4; i++)
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		// Clicking the third tab view must move the pager to index 2, which shows that tab clicks
		// are wired to the pager.
		tabs.getChildAt(2).performClick();
		idle();
		assertEquals(2, pager.getCurrentItem());
		ViewGroup main = home.findViewById(R.id.TGLHome_mainLayout);
		boolean hasBanner = false;
		for (int i = 0; i < main.getChildCount(); i++)
			hasBanner |= main.getChildAt(i) instanceof AdView;
		assertTrue(hasBanner);
	}

	@Test
	public void hintsShowInTurnUntilDontShowAgain() throws Exception
	{
		// Without these two keys the home page starts at the first hint, with hints switched on.
		prefs().edit().remove("hint_number").remove("is_hint_enabled").commit();
		GalvoviaHomePage home = openHome();
		ViewGroup main = home.findViewById(R.id.TGLHome_mainLayout);
		assertNotNull(findText(main, "Tap a category on the Home tab"));
		// The Hint label moves the shown text on to the next hint.
		findText(main, "Hint").performClick();
		assertNotNull(findText(main, "Sign in on the Timeline tab"));
		findText(main, "Don't show again").performClick();
		findText(main, "Ok,Got it").performClick();
		idle();
		assertEquals(false, prefs().getBoolean("is_hint_enabled", true));
		// hint_number is read after opting out; switching to tab 1 and back to 0 must leave it
		// unchanged, which shows disabled hints stay off across tab changes.
		int hintNumber = prefs().getInt("hint_number", 0);
		ViewPager pager = home.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		idle();
		assertEquals(hintNumber, prefs().getInt("hint_number", 0));
	}
}
