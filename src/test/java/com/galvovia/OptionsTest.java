/*
 * Exercises the option strip that each row of the home page's Timeline tab opens. openTimeline
 * signs in user 1, opens the home page and waits for six children in the timeline scroll layout:
 * three rows, each followed by its hidden option strip. strip and choose turn a row number into
 * those child indices. Each test then taps options and checks strip visibility, toasts, dialogs,
 * started intents or the state held by StandIns.twitter.
 */
package com.galvovia;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.GlobalVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 tweet row options on the Timeline tab. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest extends AppTestSupport
{
	GalvoviaHomePage home;
	LinearLayout list;

	/** Alice's timeline, newest first: 105 by bob, 102 by alice, 101 by bob. */
	void openTimeline() throws Exception
	{
		savedLogin(1);
		home = openHome();
		list = home.findViewById(R.id.TGLMyAC_scrollLayout);
		// Six children means three statuses, since every status adds a row view and its strip.
		waitFor("the timeline", () -> list.getChildCount() == 6);
	}

	View strip(int row)
	{
		// Row r is child 2r and its strip is child 2r+1; for row 2 the strip is child 5.
		return list.getChildAt(row * 2 + 1);
	}

	/** Taps the row, then the option (0 reply, 1 retweet, 2 follow, 3 DM, 4 favorite, 5 links). */
	void choose(int row, int option)
	{
		// The row is tapped first to open its strip. Within a strip the option buttons sit at odd
		// indices, so option 4 (favorite) is child 9.
		list.getChildAt(row * 2).performClick();
		((ViewGroup) strip(row)).getChildAt(option * 2 + 1).performClick();
	}

	@Test
	public void rowTapOpensItsStripAndClosesTheOther() throws Exception
	{
		openTimeline();
		// Tapping a second row closes the first row's strip, and tapping an open row again closes
		// its own strip.
		list.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, strip(0).getVisibility());
		list.getChildAt(2).performClick();
		assertEquals(View.VISIBLE, strip(1).getVisibility());
		assertEquals(View.GONE, strip(0).getVisibility());
		list.getChildAt(2).performClick();
		assertEquals(View.GONE, strip(1).getVisibility());
	}

	@Test
	public void favoriteMarksTheStatus() throws Exception
	{
		openTimeline();
		choose(2, 4);
		waitFor("the favorite toast", () -> "Added to favorites".equals(toast()));
		// Row 2 is the oldest status, id 101, so the favorite must be recorded for user 1 on that
		// id.
		assertTrue(StandIns.twitter.isFavorite(1, 101));
	}

	@Test
	public void linksListMentionsAndUrlsAndOpenOne() throws Exception
	{
		openTimeline();
		// Row 1 is status 102 with a single URL. The links dialog lists it once, and clicking it
		// starts an ACTION_VIEW intent carrying that URL.
		choose(1, 5);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView links = dialog.getListView();
		assertEquals(1, links.getAdapter().getCount());
		TextView link = links.getAdapter().getView(0, null, links).findViewById(R.id.urlList_linkName);
		assertEquals("https://example.org/hello", link.getText().toString());
		shadowOf(dialog).clickOnItem(0);
		Intent view = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/hello", view.getDataString());
		// For row 0, bob's status 105, the first link is alice's mention, which opens as her
		// profile URL.
		choose(0, 5);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("https://twitter.com/alice", shadowOf(app()).getNextStartedActivity().getDataString());
	}

	@Test
	public void signedOutOptionAsksToSignInAndYesGoesHome() throws Exception
	{
		openTimeline();
		// Clearing the login after the timeline has loaded leaves the rows in place, so the option
		// is chosen while signed out.
		home.clearLoginDetails();
		ViewPager pager = home.findViewById(R.id.pager);
		// Moving to tab 1 first lets the last assertion show that the dialog's positive button
		// returns the pager to tab 0.
		pager.setCurrentItem(1);
		choose(0, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(GlobalVariables.languageDataMap.get("NOT_LOGGED_IN"), dialogText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, pager.getCurrentItem());
	}
}
