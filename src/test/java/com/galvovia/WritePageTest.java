/*
 * Tests the write page for replies, retweets, direct messages and new tweets. writePageFrom signs
 * in user 1 and waits for the three-row timeline. It then opens a row's strip, clicks an option
 * and builds TwitteWritePage from the intent that click started. send presses Send and waits for
 * the given toast and for the page to finish. Results are read back from StandIns.twitter's
 * statuses and directMessages lists.
 */
package com.galvovia;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.GlobalVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StandIns;
import stubs.TwitterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11 write page: reply, retweet, direct message and new tweet. */
@RunWith(RobolectricTestRunner.class)
public class WritePageTest extends AppTestSupport
{
	/** Opens Alice's timeline and picks an option on a row; returns the write page it starts. */
	static TwitteWritePage writePageFrom(int row, int option) throws Exception
	{
		savedLogin(1);
		LinearLayout list = openHome().findViewById(R.id.TGLMyAC_scrollLayout);
		waitFor("the timeline", () -> list.getChildCount() == 6);
		// Row r's strip is child 2r+1, and its options sit at odd indices, so option 3 (DM) is
		// child 7.
		list.getChildAt(row * 2).performClick();
		((ViewGroup) list.getChildAt(row * 2 + 1)).getChildAt(option * 2 + 1).performClick();
		// Robolectric records started intents without launching them, so the page is built from
		// that intent to get its extras.
		return Robolectric.buildActivity(TwitteWritePage.class, waitForStartedActivity()).setup().get();
	}

	static void send(TwitteWritePage page, String toast) throws Exception
	{
		page.findViewById(R.id.TGLWrite_btnSend).performClick();
		waitFor("the toast " + toast, () -> toast.equals(toast()));
		assertTrue(page.isFinishing());
	}

	static TwitterStandIn.Status lastStatus()
	{
		// The last entry of the list is taken as the status just sent.
		return StandIns.twitter.statuses.get(StandIns.twitter.statuses.size() - 1);
	}

	@Test
	public void replyIsSentInReplyToTheRow() throws Exception
	{
		TwitteWritePage page = writePageFrom(2, 0);
		EditText text = page.findViewById(R.id.TGLWrite_txtWrite);
		// A reply starts filled in with the author's handle. Row 2 is bob's status 101, which
		// becomes inReplyTo.
		assertEquals("@bob", text.getText().toString());
		text.append(" see you soon");
		send(page, "Reply sent");
		assertEquals("@bob see you soon", lastStatus().text);
		assertEquals(101, lastStatus().inReplyTo);
	}

	@Test
	public void retweetSendsTheQuotedText() throws Exception
	{
		send(writePageFrom(2, 1), "Retweeted");
		// A retweet of row 2 is sent as RT @bob : followed by the original text.
		assertEquals("RT @bob : Good morning everyone, reading #world news with coffee", lastStatus().text);
	}

	@Test
	public void directMessageReachesTheUserAndAFailureShowsTheServersMessage() throws Exception
	{
		TwitteWritePage page = writePageFrom(2, 3);
		((EditText) page.findViewById(R.id.TGLWrite_txtWrite)).setText("Lunch at noon?");
		send(page, "Message sent");
		TwitterStandIn.DirectMessage dm = StandIns.twitter.directMessages.get(0);
		// bob is user id 2.
		assertEquals(2, dm.recipientId);
		assertEquals("Lunch at noon?", dm.text);

		// These extras are built by hand: user_id 999 matches no user, so the server's error
		// message becomes the toast, and the page still finishes.
		Intent toNobody = new Intent(app(), TwitteWritePage.class).putExtra("msg", "").putExtra("user_id", "999").putExtra("option", 3);
		page = Robolectric.buildActivity(TwitteWritePage.class, toNobody).setup().get();
		((EditText) page.findViewById(R.id.TGLWrite_txtWrite)).setText("Anyone there?");
		send(page, "Sorry, that page does not exist");
	}

	@Test
	public void newTweetIsPostedAndOver140CharactersIsRefused() throws Exception
	{
		savedLogin(1);
		GalvoviaHomePage home = openHome();
		home.findViewById(R.id.TGLHome_lblNewTweet).performClick();
		TwitteWritePage page = Robolectric.buildActivity(TwitteWritePage.class, waitForStartedActivity()).setup().get();
		EditText text = page.findViewById(R.id.TGLWrite_txtWrite);
		int posted = StandIns.twitter.statuses.size();
		// 141 characters is one over the limit, so the counter, 140 minus the length, shows -1.
		text.setText(new String(new char[141]).replace('\0', 'a'));
		assertEquals("-1", ((TextView) page.findViewById(R.id.TGLWrite_lblCharCnt)).getText().toString());
		page.findViewById(R.id.TGLWrite_btnSend).performClick();
		assertEquals(GlobalVariables.languageDataMap.get("TWEETS_LENGTH"), dialogText());
		// Sending over the limit shows TWEETS_LENGTH and posts nothing.
		assertEquals(posted, StandIns.twitter.statuses.size());
		text.setText("Hello from the write page");
		send(page, "Tweet posted");
		assertEquals("Hello from the write page", lastStatus().text);
		assertEquals(1, lastStatus().userId);
	}
}
