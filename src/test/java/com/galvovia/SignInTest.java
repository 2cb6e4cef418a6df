/*
 * Tests signing in with Twitter from the first screen. The first child of the FirstScreen layout
 * is the sign-in button. Clicking it adds a web view to the same layout, which webView finds, and
 * that view loads the authorize page. authorizeInBrowser and sendToBridge from the base class then
 * feed it an approval or a callback page. The tests then check the started activity, the saved
 * preferences and the button's state.
 */
package com.galvovia;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.common.GlobalVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 sign in with Twitter from the first screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestSupport
{
	@Test
	public void continueSignsInAndOpensHomePage() throws Exception
	{
		FirstScreenActivity first = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
		RelativeLayout layout = first.findViewById(R.id.FirstScreen_layout);
		layout.getChildAt(0).performClick();
		waitFor("the authorize page", () -> webView(layout) != null && shadowOf(webView(layout)).getLastLoadedUrl() != null);
		assertEquals(View.VISIBLE, webView(layout).getVisibility());
		assertOtherLinksOpenInBrowser(webView(layout));
		authorizeInBrowser(webView(layout));
		assertEquals(GalvoviaHomePage.class.getName(), waitForStartedActivity().getComponent().getClassName());
		assertTrue(prefs().getBoolean("isTwitterLogedIn", false));
		// A token starting with 1- and a tw_user_id of 1 tie the stored sign-in to user 1.
		assertTrue(prefs().getString("oauth_token", "").startsWith("1-"));
		assertEquals(1, prefs().getLong("tw_user_id", 0));
	}

	@Test
	public void requestTokenFailureShowsAlertAndBringsButtonBack() throws Exception
	{
		// The system property is saved here and restored in finally, so other tests keep the
		// normal request token URL; localhost port 1 makes the request fail.
		String url = System.getProperty("twitter4j.oauth.requestTokenURL");
		System.setProperty("twitter4j.oauth.requestTokenURL", "http://127.0.0.1:1/oauth/request_token");
		try
		{
			FirstScreenActivity first = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
			RelativeLayout layout = first.findViewById(R.id.FirstScreen_layout);
			Button button = (Button) layout.getChildAt(0);
			button.performClick();
			waitFor("the alert", () -> GlobalVariables.languageDataMap.get("INTERNET_CONN_FAILED").equals(dialogText()));
			assertEquals(View.VISIBLE, button.getVisibility());
			// After the INTERNET_CONN_FAILED alert the button shows again, with its tag back at
			// Login.
			assertEquals("Login", button.getTag());
		}
		finally
		{
			System.setProperty("twitter4j.oauth.requestTokenURL", url);
		}
	}

	@Test
	public void callbackWithoutVerifierShowsAlertAndBringsButtonBack() throws Exception
	{
		FirstScreenActivity first = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
		RelativeLayout layout = first.findViewById(R.id.FirstScreen_layout);
		Button button = (Button) layout.getChildAt(0);
		button.performClick();
		waitFor("the authorize page", () -> webView(layout) != null && shadowOf(webView(layout)).getLastLoadedUrl() != null);
		// The page body carries the success marker with empty fields, so no verifier arrives; this
		// must end in ERROR_OCCURED with the user still signed out.
		sendToBridge(webView(layout), "<head><body>SS_SUCCESS:#::#</body></head>");
		waitFor("the alert", () -> GlobalVariables.languageDataMap.get("ERROR_OCCURED").equals(dialogText()));
		assertEquals(View.VISIBLE, button.getVisibility());
		assertFalse(prefs().getBoolean("isTwitterLogedIn", false));
	}

	/**
	 * Returns the first WebView among the layout's direct children, or null before sign-in adds
	 * one; TimelineTest also uses it.
	 */
	static WebView webView(RelativeLayout layout)
	{
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i) instanceof WebView)
				return (WebView) layout.getChildAt(i);
		return null;
	}
}
