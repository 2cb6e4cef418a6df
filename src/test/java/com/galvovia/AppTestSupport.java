/*
 * Base class for the app's Robolectric tests. Before each test it starts the StandIns services,
 * reloads their Twitter data and empties the mailboxes. It also clears the shared statics in
 * GlobalVariables, shortens the tweet timings and saves preferences that skip the first-launch
 * selector and the hints. After each test it tears down every home page opened through openHome.
 * The static helpers drive the main looper, poll for conditions, inspect dialogs, toasts and
 * views, and play the browser and page-script side of the Twitter sign-in.
 */
package com.galvovia;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.common.GlobalVariables;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-ins, resets their data and the app's shared state before each test. */
public abstract class AppTestSupport
{
	@Before
	public void resetState() throws Exception
	{
		StandIns.start();
		StandIns.twitter.load(StandIns.SEED);
		// Reset every time, so a test that changes this limit leaves the next test unaffected.
		StandIns.twitter.windowLimit = 15;
		StandIns.mail.purgeEmailFromAllMailboxes();
		// Statics outlive a single test, so otherwise a language map, preferences handle or client
		// left by one test would reach the next.
		GlobalVariables.mSharedPreferences = null;
		GlobalVariables.languageDataMap = null;
		GlobalVariables.twitterObj = null;
		// Shortened from 30000 and 2000 ms so that timed searches and falling tweets finish within
		// the waits below.
		GlobalVariables.MORE_TWEETS_REQUEST_TIME = 500;
		GlobalVariables.TWEET_FALL_SPEED = 100;
		// app_launch false keeps the first-launch language selector hidden; tests that need the
		// selector remove the key.
		prefs().edit().putBoolean("app_launch", false).putBoolean("is_hint_enabled", false).putInt("hint_number", 1).commit();
	}

	/** Pauses and destroys the home pages a test opened, which ends their searches' timers and threads. */
	@After
	public void closeHomePages()
	{
		for (ActivityController<GalvoviaHomePage> home : homePages)
			home.pause().stop().destroy();
		// homePages is static, so it is emptied for the next test.
		homePages.clear();
	}

	static final List<ActivityController<GalvoviaHomePage>> homePages = new ArrayList<ActivityController<GalvoviaHomePage>>();

	static GalvoviaHomePage openHome()
	{
		// setup() drives the activity through create, start and resume; the controller is kept so
		// closeHomePages can tear it down.
		ActivityController<GalvoviaHomePage> home = Robolectric.buildActivity(GalvoviaHomePage.class).setup();
		homePages.add(home);
		return home.get();
	}

	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs()
	{
		return app().getSharedPreferences(GlobalVariables.PREFERENCE_NAME, 0);
	}

	/** A login as the sign-in saves it. */
	static void savedLogin(long userId)
	{
		String token = StandIns.twitter.accessTokenFor(userId);
		// The secret is the token with "s" in front, so token abc gives secret sabc.
		prefs().edit().putString("oauth_token", token).putString("oauth_token_secret", "s" + token)
				.putBoolean("isTwitterLogedIn", true).putLong("tw_user_id", userId).commit();
	}

	static void idle()
	{
		// Runs the tasks queued on the main looper, such as results posted back from other
		// threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for 10 s at most. */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			idle();
			if (condition.getAsBoolean())
				return;
			// The deadline is checked only after the condition, so a condition met on the last
			// pass still passes. The 20 ms sleep lets other threads progress between passes.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static Intent waitForStartedActivity() throws InterruptedException
	{
		Intent[] started = new Intent[1];
		// A one-element array lets the lambda hand the intent out. getNextStartedActivity removes
		// the intent from the queue, so each call waits for the next start.
		waitFor("an activity start", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The first visible TextView under root whose text starts with the given text, or null. */
	static TextView findText(View root, String text)
	{
		// Matches by prefix and only on views shown along with their ancestors. Children are
		// searched depth-first in order, so the first match wins.
		if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text) && root.isShown())
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Plays the browser on the authorize page: the callback page's HTML goes to the HTMLOUT interface. */
	static void authorizeInBrowser(WebView webView) throws Exception
	{
		HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the Location header with the callback address can be read
		// and fetched here.
		authorize.setInstanceFollowRedirects(false);
		URLConnection callback = new URL(authorize.getHeaderField("Location")).openConnection();
		String html = new String(callback.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		sendToBridge(webView, "<head>" + html + "</head>");
	}

	/** Hands a page's HTML to the HTMLOUT interface, as the page script does once it has loaded. */
	static void sendToBridge(WebView webView, String html) throws Exception
	{
		// The method is called by reflection, using only its name. setAccessible lets the call
		// through even when the bridge's class is not public. Exceptions thrown by
		// processLoginHTML arrive wrapped in InvocationTargetException.
		Object bridge = shadowOf(webView).getJavascriptInterface("HTMLOUT");
		Method process = bridge.getClass().getMethod("processLoginHTML", String.class);
		process.setAccessible(true);
		process.invoke(bridge, html);
	}

	/** The sign-in view keeps the authorize page and opens any other link in the browser. */
	static void assertOtherLinksOpenInBrowser(WebView webView)
	{
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// false means the WebView loads the authorize page itself; true means the link was handled
		// by starting an activity for it, which the next line checks.
		assertFalse(client.shouldOverrideUrlLoading(webView, shadowOf(webView).getLastLoadedUrl()));
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/help"));
		assertEquals("https://example.com/help", shadowOf(app()).getNextStartedActivity().getDataString());
	}

	/** Destroys the home page a test opened last, as leaving it does. */
	static void leaveHome()
	{
		// Removing it from the list keeps closeHomePages from destroying it a second time.
		homePages.remove(homePages.size() - 1).pause().stop().destroy();
	}

	/** The message of the alert on top, or the text of its custom view. */
	static String dialogText()
	{
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when no dialog was shown or the latest one has been dismissed.
		if (dialog == null || !dialog.isShowing())
			return null;
		CharSequence message = shadowOf((android.app.AlertDialog) dialog).getMessage();
		// Falls back to the custom view when the message is empty; that view must be a TextView.
		return message != null && message.length() > 0 ? message.toString() : ((TextView) shadowOf((android.app.AlertDialog) dialog).getView()).getText().toString();
	}

	static String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}
}
