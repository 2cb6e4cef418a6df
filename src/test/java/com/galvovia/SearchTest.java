/*
 * Covers the Home tab's category topics, the tweet search shown on the Tweets tab, the Search
 * tab's keyword and location lists, and the rectangle ad popup. Helpers find views by child
 * position: pickTopic clicks a category button and then a topic label, tweets and tweetTexts read
 * the results at two children per tweet, and header maps the option panel's controls. Searches run
 * against StandIns.twitter, and tests post new statuses there to drive later fetches. Results are
 * inserted newest on top, so reversed gives them in arrival order.
 */
package com.galvovia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.GlobalVariables;
import com.common.RectangleAdPopUp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J7 Home tab categories, J12 Search tab, J13 Tweets tab, J14 ad popup, J10 Follow from the Tweets tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestSupport
{
	GalvoviaHomePage home;

	void openHome(boolean signedIn)
	{
		// Without savedLogin the home page opens signed out, which the NOT_LOGGED_IN cases need.
		if (signedIn)
			savedLogin(1);
		home = openHome();
	}

	/** Taps a category on the Home tab, then its numbered topic. */
	void pickTopic(int category, String topic)
	{
		ViewGroup tab = home.findViewById(R.id.GalvoviaHomeTab_layout);
		// The category buttons are the first child of the tab's second child. Picking one adds a
		// topic list to the tab (two children become three), and its topic labels are then found
		// by text.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) tab.getChildAt(1)).getChildAt(0);
		buttons.getChildAt(category).performClick();
		findText(tab, topic).performClick();
	}

	LinearLayout tweets()
	{
		return home.findViewById(R.id.TGLTweets_scrollLayout);
	}

	List<String> tweetTexts()
	{
		List<String> texts = new ArrayList<String>();
		// Each tweet is a RelativeLayout at an even index whose third child holds the text, and
		// the odd index after it is that tweet's option strip.
		for (int i = 0; i < tweets().getChildCount(); i += 2)
			texts.add(((TextView) ((RelativeLayout) tweets().getChildAt(i)).getChildAt(2)).getText().toString());
		return texts;
	}

	TextView header(int option)
	{
		ViewGroup panel = home.findViewById(R.id.TGLTweets_optionPanel);
		// Options 0 to 3 are the Pause, Stop, Clear and Flush controls at children 1, 3, 5 and 7.
		// Option 4 is the counter label at child 8, whose text starts with two counts such as 3/4.
		return (TextView) panel.getChildAt(option == 4 ? 8 : option * 2 + 1);
	}

	@Test
	public void topicSearchesItsHashtagOnTheTweetsTab() throws Exception
	{
		openHome(true);
		pickTopic(0, "2. WORLD NEWS");
		// Picking a topic switches the pager to the Tweets tab, index 3.
		assertEquals(3, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		// Waiting on both six children and a 3/3 counter means all three results are drawn and
		// counted before they are read.
		waitFor("three tweets", () -> tweets().getChildCount() == 6 && header(4).getText().toString().startsWith("3/3"));
		// Both #world news and #WORLD NEWS are expected, so the match ignores case. reversed turns
		// the newest-first list into oldest first.
		assertEquals(Arrays.asList("#world news from Delhi this evening" , "#WORLD NEWS from Jaipur today",
				"Good morning everyone, reading #world news with coffee").toString(), reversed(tweetTexts()).toString());
	}

	static List<String> reversed(List<String> list)
	{
		List<String> copy = new ArrayList<String>(list);
		java.util.Collections.reverse(copy);
		return copy;
	}

	@Test
	public void topicSignedOutAlertsAndBackClosesTheList() throws Exception
	{
		openHome(false);
		// Signed out, a topic must not search: the NOT_LOGGED_IN dialog shows and the topic list
		// stays open.
		pickTopic(8, "6. CRICKET");
		assertEquals(GlobalVariables.languageDataMap.get("NOT_LOGGED_IN"), dialogText());
		ViewGroup tab = home.findViewById(R.id.GalvoviaHomeTab_layout);
		assertEquals(3, tab.getChildCount());
		// Back closes the topic list (three children back to two) instead of leaving, so no
		// activity is started.
		home.onBackPressed();
		assertEquals(2, tab.getChildCount());
		assertNull(org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void newStatusArrivesOnceOnTheNextFetch() throws Exception
	{
		openHome(true);
		pickTopic(0, "2. WORLD NEWS");
		waitFor("three tweets", () -> tweets().getChildCount() == 6);
		// A new matching status from user 4 must be found by the next periodic fetch and drawn on
		// top.
		StandIns.twitter.postStatus(4, "#world news late edition", -1);
		waitFor("the new tweet", () -> header(4).getText().toString().startsWith("4/4"));
		assertEquals("#world news late edition", tweetTexts().get(0));
		// Two more seconds of idling let further fetches run; eight children and a 4/4 counter
		// show the same status is not added twice.
		long until = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < until)
			idle();
		assertEquals(8, tweets().getChildCount());
		assertTrue(header(4).getText().toString().startsWith("4/4"));
	}

	@Test
	public void pauseResumeStopClearAndFlush() throws Exception
	{
		openHome(true);
		pickTopic(0, "2. WORLD NEWS");
		waitFor("three tweets", () -> tweets().getChildCount() == 6);
		// While paused, fetches keep counting (3/4) but add no rows, and resuming draws the held
		// tweet.
		header(0).performClick();
		assertEquals("Resume", header(0).getText().toString());
		StandIns.twitter.postStatus(4, "#world news while paused", -1);
		waitFor("the fetch while paused", () -> header(4).getText().toString().startsWith("3/4"));
		assertEquals(6, tweets().getChildCount());
		header(0).performClick();
		assertEquals("Pause", header(0).getText().toString());
		waitFor("the paused tweet", () -> tweets().getChildCount() == 8);
		// Clear empties the list, and Flush brings all eight children back but resets the counter
		// to 0/0.
		header(2).performClick();
		assertEquals(0, tweets().getChildCount());
		header(3).performClick();
		assertEquals(8, tweets().getChildCount());
		assertTrue(header(4).getText().toString().startsWith("0/0"));
		// Stopping gives one toast, and a second Stop finds no search running.
		header(1).performClick();
		assertEquals("Tweet search stopped", toast());
		header(1).performClick();
		assertEquals("No search is running", toast());
	}

	@Test
	public void searchWithNothingFoundAlertsAndTheAdPopupCloses() throws Exception
	{
		openHome(true);
		// Topic 9 of category 8 finds nothing, which brings both the TWEET_NOT_FOUND alert and the
		// rectangle ad popup in the main layout.
		pickTopic(8, "9. NBA");
		waitFor("the not found alert", () -> GlobalVariables.languageDataMap.get("TWEET_NOT_FOUND").equals(dialogText()));
		RectangleAdPopUp popUp = null;
		ViewGroup main = home.findViewById(R.id.TGLHome_mainLayout);
		for (int i = 0; i < main.getChildCount(); i++)
			if (main.getChildAt(i) instanceof RectangleAdPopUp)
				popUp = (RectangleAdPopUp) main.getChildAt(i);
		assertEquals(View.VISIBLE, popUp.getVisibility());
		// The popup's second child closes it, leaving it INVISIBLE rather than GONE.
		popUp.getChildAt(1).performClick();
		assertEquals(View.INVISIBLE, popUp.getVisibility());
	}

	@Test
	public void followFromTheTweetsTabAddsToTheTimeline() throws Exception
	{
		openHome(true);
		pickTopic(0, "2. WORLD NEWS");
		waitFor("three tweets", () -> header(4).getText().toString().startsWith("3/3") && tweets().getChildCount() == 6);
		// The row is found by its text because its position depends on arrival order. In a strip,
		// child 5 is option 2, follow.
		int carol = tweetTexts().indexOf("#WORLD NEWS from Jaipur today");
		tweets().getChildAt(carol * 2).performClick();
		((ViewGroup) tweets().getChildAt(carol * 2 + 1)).getChildAt(5).performClick();
		waitFor("the follow toast", () -> "Follow request sent".equals(toast()));
		// The follow of user 3 must reach StandIns.twitter before the home page is opened again.
		assertTrue(StandIns.twitter.isFollowing(1, 3));
		LinearLayout timeline = openHome().findViewById(R.id.TGLMyAC_scrollLayout);
		// Ten children means five rows, two more than before following, and the top row is carol's
		// weather status.
		waitFor("carol in the timeline", () -> timeline.getChildCount() == 10);
		assertEquals("Jaipur weather is sunny #weather", TimelineTest.rowText(timeline, 0));
	}

	@Test
	public void leavingDuringTheFirstSearchClosesItsProgressDialog() throws Exception
	{
		openHome(true);
		// Holding the lock on StandIns.twitter keeps the first search from finishing while its
		// progress dialog shows, so leaving the home page must dismiss that dialog itself.
		synchronized (StandIns.twitter)
		{
			pickTopic(0, "2. WORLD NEWS");
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress instanceof ProgressDialog && progress.isShowing());
			leaveHome();
			assertFalse(progress.isShowing());
		}
	}

	// Search tab

	ViewGroup searchPage()
	{
		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
		// Every call selects tab 2 first, so the Search page is showing before its views are used.
		return home.findViewById(R.id.TGLSearch_scrollLayout);
	}

	<T extends View> List<T> all(ViewGroup group, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (int i = 0; i < group.getChildCount(); i++)
			if (type.isInstance(group.getChildAt(i)))
				found.add(type.cast(group.getChildAt(i)));
		return found;
	}

	void addKeyword(String keyword)
	{
		ViewGroup page = searchPage();
		all(page, EditText.class).get(0).setText(keyword);
		// Child 1 of the page is the add button for the first text field.
		page.getChildAt(1).performClick();
	}

	void addLocation(String place) throws Exception
	{
		ViewGroup page = searchPage();
		List<EditText> fields = all(page, EditText.class);
		fields.get(1).setText(place);
		// The location's add button is the view right after the second text field.
		page.getChildAt(page.indexOfChild(fields.get(1)) + 1).performClick();
	}

	@Test
	public void keywordsAreAddedDeletedAndKept() throws Exception
	{
		openHome(true);
		addKeyword("world news");
		addKeyword("weather");
		// A blank keyword is refused with an error on the keyword field and is not added.
		addKeyword("   ");
		assertEquals(GlobalVariables.languageDataMap.get("SEARCH_KEYWORD_BLANK"), all(searchPage(), EditText.class).get(0).getError().toString());
		assertTrue(findText(searchPage(), "world news") != null && findText(searchPage(), "weather") != null);
		ViewGroup page = searchPage();
		// Each keyword label is followed by its delete button. Opening the home page again shows
		// that the deletion and the remaining keyword were both stored.
		page.getChildAt(page.indexOfChild(findText(page, "world news")) + 1).performClick();
		openHome(true);
		assertNull(findText(searchPage(), "world news"));
		assertTrue(findText(searchPage(), "weather") != null);
	}

	@Test
	public void locationIsGeocodedOnceAndFiltersTheSearch() throws Exception
	{
		openHome(true);
		// Checking the location box with no stored location shows LOCATION_NOT_ADDED and unchecks
		// the box again.
		all(searchPage(), CheckBox.class).get(0).performClick();
		assertEquals(GlobalVariables.languageDataMap.get("LOCATION_NOT_ADDED"), dialogText());
		assertFalse(all(searchPage(), CheckBox.class).get(0).isChecked());
		int views = searchPage().getChildCount();
		addLocation("Atlantis");
		waitFor("the not found toast", () -> "Location not found".equals(toast()));
		// A place that cannot be found adds no views to the page.
		assertEquals(views, searchPage().getChildCount());
		// The second radio option is chosen before Jaipur is added. The stored lat_long then holds
		// latitude, longitude and a 10mi radius.
		all(searchPage(), RadioGroup.class).get(0).getChildAt(1).performClick();
		addLocation("Jaipur");
		waitFor("the stored location", () -> all(searchPage(), EditText.class).get(1).length() == 0);
		assertTrue(findText(searchPage(), "Jaipur") != null);
		assertEquals("26.9124165,75.7872879,10mi", prefs().getString("lat_long", ""));
		// Only one location is kept, so adding a second one brings LOCATION_ALREADY_ADDED.
		addLocation("Delhi");
		assertEquals(GlobalVariables.languageDataMap.get("LOCATION_ALREADY_ADDED"), dialogText());
		all(searchPage(), CheckBox.class).get(0).performClick();
		addKeyword("world news");
		findText(searchPage(), "Search").performClick();
		// With the location filter on, only the Jaipur status matches, giving one row and a 1/1
		// counter.
		waitFor("the nearby tweet", () -> tweets().getChildCount() == 2 && header(4).getText().toString().startsWith("1/1"));
		assertEquals("#WORLD NEWS from Jaipur today", tweetTexts().get(0));
	}

	@Test
	public void locationGeocodedAfterLeavingIsStillStored() throws Exception
	{
		openHome(true);
		List<Runnable> tasks = new ArrayList<Runnable>();
		// AsyncTask work is collected instead of run, so the geocoding finishes only after the
		// home page has been left.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		addLocation("Jaipur");
		leaveHome();
		for (Runnable task : tasks)
			task.run();
		openHome(true);
		// The late result must still be stored and shown when the page is opened again.
		assertTrue(findText(searchPage(), "Jaipur") != null);
	}

	@Test
	public void searchWithNothingToSearchToasts() throws Exception
	{
		openHome(true);
		findText(searchPage(), "Search").performClick();
		// With neither a keyword nor a location, Search only gives the KEYWORD_NOT_FOUND toast.
		assertEquals(GlobalVariables.languageDataMap.get("KEYWORD_NOT_FOUND"), toast());
	}
}
