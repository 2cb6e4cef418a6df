/*
 * Tests the Timeline tab, its live stream, signing out and the exit screen, mostly after
 * savedLogin(1). The timeline scroll layout holds two children per status, the row and its option
 * strip, so every count below is twice the number of statuses. StandIns.twitter supplies the
 * statuses, the request window limit and the stream state. Posting to it before or after the page
 * opens drives paging and live updates.
 */
package com.galvovia;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.GlobalVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 Timeline tab, J9 live stream, J15 sign out, J16 exit screen. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest extends AppTestSupport
{
	/** Tweet text of the given row, counted from the top. */
	static String rowText(LinearLayout list, int row)
	{
		// Row r is child 2r, and its text is the row's fourth child, unlike the Tweets tab rows in
		// SearchTest, which use the third.
		return ((TextView) ((RelativeLayout) list.getChildAt(row * 2)).getChildAt(3)).getText().toString();
	}

	@Test
	public void timelineListsNewestFirstAndPagesWithMore() throws Exception
	{
		// 62 extra statuses plus alice's three base ones make 65. The first page shows 60 of them
		// (120 children), and More loads the other five, 130 children in all.
		for (int i = 1; i <= 62; i++)
			StandIns.twitter.postStatus(1, "Older note " + i, -1);
		savedLogin(1);
		GalvoviaHomePage home = openHome();
		LinearLayout list = home.findViewById(R.id.TGLMyAC_scrollLayout);
		waitFor("the first page", () -> list.getChildCount() == 120);
		// The last note posted is the newest, so it sits on top.
		assertEquals("Older note 62", rowText(list, 0));
		TextView more = home.findViewById(R.id.TGLMyAC_lblMore);
		more.performClick();
		waitFor("the second page", () -> list.getChildCount() == 130);
		assertEquals("Older note 62", rowText(list, 0));
		// Row 64, the last of 65, is the oldest base status, which shows the second page is
		// appended below the first.
		assertEquals("Good morning everyone, reading #world news with coffee", rowText(list, 64));
		more.performClick();
		// A third More finds nothing, so it toasts No more tweets and hides the label.
		waitFor("the end of the timeline", () -> "No more tweets".equals(toast()));
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void usedUpRateLimitShowsTextThenError88ShowsRetry() throws Exception
	{
		// A window limit of 1 lets the first timeline load through and leaves 0 requests, saved as
		// rate_limit.
		StandIns.twitter.windowLimit = 1;
		savedLogin(1);
		LinearLayout list = openHome().findViewById(R.id.TGLMyAC_scrollLayout);
		waitFor("the timeline", () -> list.getChildCount() == 6);
		assertEquals(0, prefs().getInt("rate_limit", -1));
		// Each openHome call opens the page again. The second shows the RATE_LIMIT text, and the
		// third ends in the RATE_LIMIT alert with a Retry button.
		TextView info = openHome().findViewById(R.id.TGLMyAC_lblInfo);
		assertEquals(GlobalVariables.languageDataMap.get("RATE_LIMIT"), info.getText().toString());
		Button retry = openHome().findViewById(R.id.TGLMyAC_btnRetry);
		waitFor("the rate limit alert", () -> GlobalVariables.languageDataMap.get("RATE_LIMIT").equals(dialogText()));
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals("Retry", retry.getText().toString());
	}

	@Test
	public void loginButtonInTheTabSignsInAndLoadsTimeline() throws Exception
	{
		GalvoviaHomePage home = openHome();
		// Signed out, the retry button serves as Login, and its parent layout is where the
		// authorize web view is added.
		Button login = home.findViewById(R.id.TGLMyAC_btnRetry);
		assertEquals("Login", login.getText().toString());
		login.performClick();
		RelativeLayout page = (RelativeLayout) login.getParent();
		waitFor("the authorize page", () -> SignInTest.webView(page) != null && shadowOf(SignInTest.webView(page)).getLastLoadedUrl() != null);
		assertOtherLinksOpenInBrowser(SignInTest.webView(page));
		authorizeInBrowser(SignInTest.webView(page));
		LinearLayout list = home.findViewById(R.id.TGLMyAC_scrollLayout);
		waitFor("the timeline", () -> list.getChildCount() == 6);
		// After signing in through the tab, the timeline loads without the page being reopened,
		// with the newest status, the mention of alice, on top.
		assertEquals("@alice have you seen the #sports scores?", rowText(list, 0));
	}

	@Test
	public void callbackWithoutVerifierInTheTabShowsAlertAndLogin() throws Exception
	{
		GalvoviaHomePage home = openHome();
		Button login = home.findViewById(R.id.TGLMyAC_btnRetry);
		login.performClick();
		RelativeLayout page = (RelativeLayout) login.getParent();
		waitFor("the authorize page", () -> SignInTest.webView(page) != null && shadowOf(SignInTest.webView(page)).getLastLoadedUrl() != null);
		// A callback page without a verifier must bring the Login button back after the
		// ERROR_OCCURED alert.
		sendToBridge(SignInTest.webView(page), "<head><body>SS_SUCCESS:#::#</body></head>");
		waitFor("the alert", () -> GlobalVariables.languageDataMap.get("ERROR_OCCURED").equals(dialogText()));
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals("Login", login.getText().toString());
	}

	@Test
	public void statusOnTheStreamComesOnTop() throws Exception
	{
		savedLogin(1);
		LinearLayout list = openHome().findViewById(R.id.TGLMyAC_scrollLayout);
		// Waiting for hasStream(1) too makes sure the stream is open before the status is posted.
		waitFor("the timeline and its stream", () -> list.getChildCount() == 6 && StandIns.twitter.hasStream(1));
		StandIns.twitter.postStatus(2, "Fresh from the stream", -1);
		waitFor("the streamed status", () -> list.getChildCount() == 8);
		assertEquals("Fresh from the stream", rowText(list, 0));
		// Leaving the home page must close user 1's stream.
		leaveHome();
		waitFor("the stream to close", () -> !StandIns.twitter.hasStream(1));
	}

	@Test
	public void signOutClearsLoginAndOpensFirstScreen() throws Exception
	{
		savedLogin(1);
		GalvoviaHomePage home = openHome();
		TextView signOut = home.findViewById(R.id.TGLHome_lblSignIn);
		LinearLayout list = home.findViewById(R.id.TGLMyAC_scrollLayout);
		waitFor("the timeline", () -> list.getChildCount() == 6);
		assertEquals(View.VISIBLE, signOut.getVisibility());
		// Sign Out must not overlap the Hint, New Tweet or Language labels horizontally: one
		// label's left margin plus its width must end before the other starts.
		RelativeLayout.LayoutParams own = (RelativeLayout.LayoutParams) signOut.getLayoutParams();
		for (String label : new String[] { "Hint", "New Tweet", "Language" })
		{
			RelativeLayout.LayoutParams other = (RelativeLayout.LayoutParams) findText(home.findViewById(R.id.TGLHome_mainLayout), label).getLayoutParams();
			assertTrue(label + " covers Sign Out", own.leftMargin + own.width <= other.leftMargin || other.leftMargin + other.width <= own.leftMargin);
		}
		signOut.performClick();
		assertEquals(FirstScreenActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
		// Signing out removes oauth_token entirely, not just the flag, and hides the label before
		// the home page finishes.
		assertFalse(prefs().contains("oauth_token"));
		assertFalse(prefs().getBoolean("isTwitterLogedIn", false));
		assertEquals(View.INVISIBLE, signOut.getVisibility());
		waitFor("the home page to close", home::isFinishing);
	}

	@Test
	public void backOpensExitScreenWhoseYesClosesTheApp() throws Exception
	{
		GalvoviaHomePage home = openHome();
		home.onBackPressed();
		assertEquals(ExitScreenActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
		// The exit screen is built apart from the started intent. No only closes the exit screen,
		// while Yes also finishes the home page.
		ExitScreenActivity exit = Robolectric.buildActivity(ExitScreenActivity.class).setup().get();
		exit.findViewById(R.id.ExitScreen_btnNo).performClick();
		assertTrue(exit.isFinishing());
		exit = Robolectric.buildActivity(ExitScreenActivity.class).setup().get();
		exit.findViewById(R.id.ExitScreen_btnYes).performClick();
		assertTrue(exit.isFinishing());
		assertTrue(home.isFinishing());
	}
}
