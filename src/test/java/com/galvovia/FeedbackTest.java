/*
 * Drives the exit screen, the feedback form and the more-games list, using the mail server in
 * StandIns and the endpoints set in GlobalVariables. The form's checks are tested one field at a
 * time. A valid submit must deliver exactly one mail whose body and Reply-To carry the user's
 * entries, and OK on the success alert must close the form. The failure paths point WEB_URL or the
 * SMTP port at a closed local port, then check which alert is shown and that no mail arrives.
 */
package com.galvovia;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.common.CommonTools;
import com.common.GlobalVariables;

import java.util.HashMap;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 exit screen's Rate Us and Feedback, J17 feedback form, J18 more games. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends AppTestSupport
{
	FeedbackActivity form;

	/** The feedback form opens from the exit screen, after the home page has read the language file. */
	@Before
	public void readLanguage()
	{
		// JUnit runs the superclass @Before first, so the map that resetState cleared is refilled
		// here with the English texts used by the form and its alerts.
		CommonTools.initialiseLanguageList();
		GlobalVariables.languageDataMap = new HashMap<String, String>();
		CommonTools.readLanguageFile(app(), "English", GlobalVariables.languageDataMap);
	}

	void fillAndSubmit(String name, String email, String description)
	{
		// Each call builds a new form; form always holds the latest one, which error reads.
		form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// opened above the exit screen, so Back finishes it
		shadowOf(form).setIsTaskRoot(false);
		((EditText) form.findViewById(R.id.getHelptxtName)).setText(name);
		((EditText) form.findViewById(R.id.getHelptxtEmail)).setText(email);
		((EditText) form.findViewById(R.id.getHelptxtDescription)).setText(description);
		// Submitting validates the fields first; the result of a send appears later, so callers
		// wait for the alert.
		form.findViewById(R.id.getHelpbtnSubmit).performClick();
	}

	String error(int field)
	{
		CharSequence error = ((EditText) form.findViewById(field)).getError();
		// Null when the field shows no error.
		return error == null ? null : error.toString();
	}

	@Test
	public void exitScreenRatesAndOpensFeedback() throws Exception
	{
		// Back on the home page starts the exit screen. Robolectric records started activities
		// without launching them, so the intent is taken from the queue and the screen is built
		// here.
		openHome().onBackPressed();
		waitForStartedActivity();
		ExitScreenActivity exit = Robolectric.buildActivity(ExitScreenActivity.class).setup().get();
		exit.findViewById(R.id.ExitScreen_btnReview).performClick();
		Intent rate = waitForStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// Rate Us opens the store page through a VIEW intent carrying RATE_US_URL.
		assertEquals(GlobalVariables.RATE_US_URL, rate.getDataString());
		exit.findViewById(R.id.ExitScreen_btnFeedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
	}

	@Test
	public void validFeedbackIsMailedAndOkLeaves() throws Exception
	{
		fillAndSubmit("Ann Reader", "ann@example.org", "The falling tweets are great");
		// The submit button's background is the large button drawable.
		assertEquals(R.drawable.large_button_bg, shadowOf(form.findViewById(R.id.getHelpbtnSubmit).getBackground()).getCreatedFromResId());
		waitFor("the sent alert", () -> "Mail sent successfully".equals(dialogText()));
		Message[] mails = StandIns.mail.getReceivedMessages();
		assertEquals(1, mails.length);
		String body = mails[0].getContent().toString();
		assertTrue(body.contains("Ann Reader") && body.contains("ann@example.org") && body.contains("The falling tweets are great"));
		// Reply-To holds the user's address, so a reply goes to them rather than to the sending
		// account.
		assertEquals("ann@example.org", ((InternetAddress) mails[0].getReplyTo()[0]).getAddress());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// OK on the sent alert finishes the form.
		assertTrue(form.isFinishing());
	}

	@Test
	public void eachMissingOrBadFieldIsMarkedAndNothingIsSent() throws Exception
	{
		// A name made only of a space counts as missing.
		fillAndSubmit(" ", "ann@example.org", "text");
		assertEquals("Please enter your name", error(R.id.getHelptxtName));
		fillAndSubmit("Ann", "", "text");
		assertEquals("Please enter your email id", error(R.id.getHelptxtEmail));
		fillAndSubmit("Ann", "ann@example", "text");
		assertEquals("Please enter valid email id", error(R.id.getHelptxtEmail));
		fillAndSubmit("Ann", "ann@example.org", "");
		assertEquals("Please enter description", error(R.id.getHelptxtDescription));
		// Gives any send that had started time to reach the mail server before the mails are
		// counted.
		Thread.sleep(300);
		idle();
		assertEquals(0, StandIns.mail.getReceivedMessages().length);
	}

	@Test
	public void unreachableWebUrlAndRefusedSendShowTheirAlerts() throws Exception
	{
		String webUrl = GlobalVariables.WEB_URL, smtpPort = GlobalVariables.SMTP_PORT;
		try
		{
			// Port 1 on the loopback address refuses the connection, so the internet probe fails
			// before any mail is tried.
			GlobalVariables.WEB_URL = "http://127.0.0.1:1/";
			fillAndSubmit("Ann", "ann@example.org", "Hello");
			waitFor("the connectivity alert", () -> "Internet connectivity failed. Please Check your internet connection".equals(dialogText()));
			// WEB_URL is restored so the probe passes, and the send then fails on the refused SMTP
			// port instead.
			GlobalVariables.WEB_URL = webUrl;
			GlobalVariables.SMTP_PORT = "1";
			fillAndSubmit("Ann", "ann@example.org", "Hello");
			waitFor("the error alert", () -> "Some error occurred. Please try again".equals(dialogText()));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			// OK on the error alert leaves the form open for another try, and neither attempt
			// delivered mail.
			assertFalse(form.isFinishing());
			assertEquals(0, StandIns.mail.getReceivedMessages().length);
		}
		finally
		{
			// Statics outlive the test, so the original values are put back even when a wait times
			// out.
			GlobalVariables.WEB_URL = webUrl;
			GlobalVariables.SMTP_PORT = smtpPort;
		}
	}

	@Test
	public void moreGamesListsFiveBannersThatOpenTheirStorePages() throws Exception
	{
		MoreGamesActivity games = Robolectric.buildActivity(MoreGamesActivity.class).setup().get();
		ListView list = games.findViewById(R.id.MoreGamesScreen_ListView);
		assertEquals(5, list.getAdapter().getCount());
		String[] urls = { GlobalVariables.SLIDER_MONUMENTS_URL, GlobalVariables.TURTLE_AND_BRICKS_URL, GlobalVariables.SLIDER_PRESIDENT_URL,
				GlobalVariables.PLOT_4_URL, GlobalVariables.SLIDER_ACTORS_URL };
		for (int i = 0; i < 5; i++)
		{
			// getView supplies the row view the click would come from; position and id are both
			// the index.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			// Each click's intent is taken from the queue, so the next pass sees only its own
			// intent.
			Intent open = shadowOf(app()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals(urls[i], open.getDataString());
		}
	}
}
