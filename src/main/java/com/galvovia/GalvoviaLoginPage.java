/*
 * Shows the signed-in user's Twitter home timeline inside a fragment and, when no session exists,
 * runs the OAuth sign-in in an embedded WebView. onCreateView picks a starting state from the host
 * GalvoviaHomePage. Sign-in runs LoadGalvoviaLogin to get a request token, loads the authorization
 * page, and WebViewJavaScriptInterface reads the verifier from the callback page, stores the
 * access token and starts getMyAccountTweets. LoadMyAccount pages the timeline using pageNo and
 * maxId, fills displayTwiteList and asks the host to draw it into scrollLayoutObj. Every path
 * switches the visible views only through updateGui, and synProcess holds the running task so
 * login, fetch and onDestroy can cancel it.
 */
package com.galvovia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonTools;
import com.common.GlobalVariables;
import com.common.UserProfile;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.URLEntity;
import twitter4j.UserMentionEntity;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class GalvoviaLoginPage extends Fragment {

	private LinearLayout scrollLayoutObj;
	private CommonTools commonToolsObj;
	private Context context;
	private View layoutView;

	/**
	 * Before sign-in, twitter is a client that has only the consumer key and secret and is used to
	 * get a request token; getMyAccountTweets replaces it with the host's authorized instance.
	 */
	private ConfigurationBuilder builder;
	private Twitter twitter;
	/**
	 * Set by LoadGalvoviaLogin and read later by shouldOverrideUrlLoading and processLoginHTML, so
	 * those two work only after a token request has succeeded.
	 */
	private RequestToken requestToken;

	/**
	 * Holds whichever task ran last, either LoadMyAccount or LoadGalvoviaLogin, so starting one of
	 * them can cancel the other.
	 */
	private AsyncTask<String, String, String> synProcess;

	private RelativeLayout.LayoutParams[] params;
	private WebView loginWebView;
	private Button btnRetry;
	private TextView lblMore, lblInfo;
	private ScrollView scrollView;

	/**
	 * Timeline page number, 1-based; the More handler raises it before fetching, and the failure
	 * paths lower it again.
	 */
	private int pageNo = 1;
	/**
	 * Once false, updateGui(3) stops showing the More label.
	 */
	private boolean IS_MORE_TWEETS_EXISTS = true;
	public int clickLayoutId;
	/**
	 * Zero means no upper bound; after each non-empty page it becomes one less than the oldest
	 * loaded tweet id.
	 */
	private long maxId;
	/**
	 * Text shown by updateGui(4), so it must be assigned before that state is chosen.
	 */
	private String alertMessage;

	private ArrayList<RelativeLayout> layoutList;
	/**
	 * Kept oldest first at index 0 and passed with layoutList to the host, which draws the rows.
	 */
	private ArrayList<UserProfile> displayTwiteList;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("On Create");

		// Every later cast of context to GalvoviaHomePage needs this fragment to be attached to
		// that activity.
		context = getActivity();

		builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(GlobalVariables.TWITTER_CONSUMER_KEY);
		builder.setOAuthConsumerSecret(GlobalVariables.TWITTER_CONSUMER_SECRET);
		builder.setUseSSL(true);

		Configuration conf = builder.build();

		TwitterFactory tFactory = new TwitterFactory(conf);
		twitter = tFactory.getInstance();

		layoutList = new ArrayList<RelativeLayout>();
		displayTwiteList = new ArrayList<UserProfile>();

		commonToolsObj = new CommonTools(context);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("Login :: On Create View ");
		if (container == null) {
			return null;
		}
		layoutView = inflater.inflate(R.layout.galvovia_login, container, false);
		initializeComponents();
		// Three start states: logged in with tweets already held, logged in with nothing loaded,
		// or not logged in, which shows the Login button.
		if (((GalvoviaHomePage) context).isUserAlreadyLogin()) {
			if (displayTwiteList.size() != 0) {
				updateGui(-1);
				// Held tweets are drawn after a one-second delay, and the please-wait label shows
				// until then.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						alignComponentIfLoggedIn();
						((GalvoviaHomePage) context).displayTwiteList(layoutList,
								displayTwiteList, scrollLayoutObj, false);
						updateGui(3);
					}
				}, 1000);
			} else {
				displayTwiteList.clear();
				updateGui(-1);
				// getMyAccountTweets sets the action to get_tweets only when it really starts a
				// fetch, so the check below tells a running fetch from a refused one.
				getMyAccountTweets();

				if (((GalvoviaHomePage) context).getMyAccountCurAction() != null) {
					if (((GalvoviaHomePage) context).getMyAccountCurAction()
							.equals("get_tweets")) {
						IS_MORE_TWEETS_EXISTS = true;
						pageNo = 1;
						alignComponentIfLoggedIn();
					} else {
						((GalvoviaHomePage) context)
								.setMyAccountCurAction("login");
						updateGui(0);
					}
				} else {
					// A null action shows whatever alertMessage holds, which the rate-limit branch
					// of getMyAccountTweets fills in.
					updateGui(4);
				}
			}
		} else {
			((GalvoviaHomePage) context)
					.setMyAccountCurAction("login");
			updateGui(0);
		}
		return layoutView;
	}

	public void onDestroy() {
		super.onDestroy();
		// cancel(true) also interrupts the worker thread, so a fetch or token request in flight is
		// stopped when the fragment goes away.
		if (synProcess != null)
			synProcess.cancel(true);
	}

	public void initializeComponents() {

		// A placeholder WebView, so updateGui can hide it before sign-in builds the real one.
		loginWebView = new WebView(context);

		scrollView = (ScrollView) layoutView
				.findViewById(R.id.TGLMyAC_scrollView);
		scrollLayoutObj = (LinearLayout) layoutView
				.findViewById(R.id.TGLMyAC_scrollLayout);
		lblMore = (TextView) layoutView.findViewById(R.id.TGLMyAC_lblMore);
		lblInfo = (TextView) layoutView.findViewById(R.id.TGLMyAC_lblInfo);
		btnRetry = (Button) layoutView.findViewById(R.id.TGLMyAC_btnRetry);

		// An 80% wide label with a 10% left margin sits centred; on a 720-pixel-wide screen that
		// is 576 pixels wide starting at 72.
		RelativeLayout.LayoutParams lblInfoParam = new RelativeLayout.LayoutParams(
				commonToolsObj.SCREEN_WIDTH * 80 / 100,
				commonToolsObj.SCREEN_HEIGHT * 15 / 100);
		lblInfoParam.topMargin = commonToolsObj.SCREEN_HEIGHT * 15 / 100;
		lblInfoParam.leftMargin = commonToolsObj.SCREEN_WIDTH * 10 / 100;
		lblInfo.setLayoutParams(lblInfoParam);
		lblInfo.setTextColor(Color.BLACK);
		lblInfo.setGravity(Gravity.CENTER);
		lblInfo.setTextSize(commonToolsObj.TEXT_SIZE);

		// 50% width with a 25% left margin also centres the button; at 720 pixels wide it is 360
		// pixels starting at 180.
		RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams(
				commonToolsObj.SCREEN_WIDTH * 50 / 100,
				commonToolsObj.SCREEN_HEIGHT * 10 / 100);
		btnParam.topMargin = commonToolsObj.SCREEN_HEIGHT * 15 / 100;
		btnParam.leftMargin = commonToolsObj.SCREEN_WIDTH * 25 / 100;
		btnRetry.setLayoutParams(btnParam);
		btnRetry.setBackgroundResource(R.drawable.large_button_bg);
		btnRetry.setTextColor(Color.WHITE);
		btnRetry.setTextSize(commonToolsObj.TEXT_SIZE * 1.1f);

		btnRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same button serves as "Login" and "Retry"
				if (btnRetry
						.getText()
						.toString()
						.equals(GlobalVariables.languageDataMap
								.get("LOGIN_BUTTON") != null ? GlobalVariables.languageDataMap
								.get("LOGIN_BUTTON")
								: getString(R.string.login_btn_text))) {
					alignComponentsIfNotLoggedIn();
				} else {
					displayTwiteList.clear();
					updateGui(-1);
					getMyAccountTweets();

					// The login layout is applied only if getMyAccountTweets actually started a
					// fetch.
					if (((GalvoviaHomePage) context).getMyAccountCurAction()
							.equals("get_tweets")) {
						alignComponentIfLoggedIn();
					}
				}
			}
		});

	}

	/**
	 * Relabels the shared button after a language change, using the tag updateGui stores; it does
	 * nothing until one of states 0 or 2 has set a tag.
	 */
	public void changeDataAccordingToLanguage() {
		if (btnRetry != null && btnRetry.getTag() != null) {
			if (btnRetry.getTag().equals("Login")) {
				btnRetry.setText(GlobalVariables.languageDataMap
						.get("LOGIN_BUTTON") != null ? GlobalVariables.languageDataMap
						.get("LOGIN_BUTTON")
						: getString(R.string.login_btn_text));
			} else if (btnRetry.getTag().equals("Retry")) {
				btnRetry.setText(GlobalVariables.languageDataMap
						.get("RETRY_TEXT") != null ? GlobalVariables.languageDataMap
						.get("RETRY_TEXT")
						: getString(R.string.retry_text));
			}
		}
	}

	public void alignComponentIfLoggedIn() {
		params = new RelativeLayout.LayoutParams[3];
		int count = -1;
		// The scroll view gets 93% and More gets the remaining 7% of this height, with More placed
		// directly below. For example, a screen height of 1000 and an ad height of 50 give 730, a
		// 678-pixel list, and a 51-pixel label at top margin 678.
		int height = (commonToolsObj.SCREEN_HEIGHT * 78 / 100)
				- commonToolsObj.ADMOB_HEIGHT;

		params[++count] = new RelativeLayout.LayoutParams(
				commonToolsObj.SCREEN_WIDTH, height * 93 / 100);
		scrollView.setLayoutParams(params[count]);

		GradientDrawable lblMoreGD = new GradientDrawable();
		lblMoreGD.setStroke(1, Color.parseColor("#000000"));
		lblMoreGD.setColor(Color.parseColor("#99595657"));

		params[++count] = new RelativeLayout.LayoutParams(
				commonToolsObj.SCREEN_WIDTH, height * 7 / 100);
		params[count].topMargin = height * 93 / 100;
		lblMore.setLayoutParams(params[count]);
		lblMore.setTextColor(Color.BLACK);
		lblMore.setBackgroundColor(Color.WHITE);

		lblMore.setTextSize(commonToolsObj.TEXT_SIZE * 1.2f);
		lblMore.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		lblMore.setText("More...");
		lblMore.setPadding(0, 0, commonToolsObj.SCREEN_WIDTH * 2 / 100, 0);
		lblMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page is raised before the task reads it, and the task's failure paths lower
				// it again.
				pageNo++;
				new Thread(new Runnable() {

					@Override
					public void run() {
						synProcess = new LoadMyAccount();
						synProcess.execute();
					}
				}).start();

				lblMore.setText(GlobalVariables.languageDataMap
						.get("PLEASE_WAIT") != null ? GlobalVariables.languageDataMap
						.get("PLEASE_WAIT")
						: getString(R.string.please_wait));
				// Stays unclickable while a page loads, so a second tap cannot request the next
				// page; updateGui(3) and the failure paths turn it back on.
				lblMore.setClickable(false);
			}
		});
	}

	public void alignComponentsIfNotLoggedIn() {

		// Cancels a timeline fetch that may still be running before sign-in starts.
		if (synProcess != null)
			synProcess.cancel(true);

		// A fresh client with no access token is built, so the request token is issued for the
		// consumer credentials alone.
		builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(GlobalVariables.TWITTER_CONSUMER_KEY);
		builder.setOAuthConsumerSecret(GlobalVariables.TWITTER_CONSUMER_SECRET);
		builder.setUseSSL(true);

		Configuration conf = builder.build();

		TwitterFactory tFactory = new TwitterFactory(conf);
		twitter = tFactory.getInstance();

		// The earlier WebView is removed so that only one login view is ever attached; the root
		// view must be a RelativeLayout for these casts.
		if (loginWebView != null) {
			((RelativeLayout) layoutView).removeView(loginWebView);
		}

		loginWebView = new WebView(context);

		params = new RelativeLayout.LayoutParams[3];
		int count = -1;

		params[++count] = new RelativeLayout.LayoutParams(
				commonToolsObj.SCREEN_WIDTH, RelativeLayout.LayoutParams.WRAP_CONTENT);
		loginWebView.setLayoutParams(params[count]);
		loginWebView.getSettings().setJavaScriptEnabled(true);
		loginWebView.addJavascriptInterface(
				new WebViewJavaScriptInterface(), "HTMLOUT");
		loginWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap bitmap) {
				super.onPageStarted(view, url, bitmap);

				// Once the page moves to the callback URL, please-wait is shown while the result
				// page is read.
				if (url.contains(GlobalVariables.TWITTER_CALLBACK_URL)) {
					updateGui(-1);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the authorization host and the callback page load here, where page
				// script can reach HTMLOUT. Any other link opens in the browser.
				if (url.startsWith(GlobalVariables.TWITTER_CALLBACK_URL)
						|| Uri.parse(requestToken.getAuthorizationURL()).getHost().equals(Uri.parse(url).getHost()))
					return false;
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Hand the loaded page's HTML to the JavaScript interface
				loginWebView
						.loadUrl("javascript:window.HTMLOUT.processLoginHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			}
		});

		((RelativeLayout) layoutView).addView(loginWebView);

		updateGui(-1);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The token task is started through the UI thread, so its result callbacks run
				// there.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						synProcess = new LoadGalvoviaLogin();
						synProcess.execute("oauth");
					}
				});
			}
		}).start();
	}

	/**
	 * Refuses to fetch when the host reports a rate limit of zero; otherwise it takes the
	 * authorized client, cancels any running task and starts LoadMyAccount on page state.
	 */
	public void getMyAccountTweets() {
		if (((GalvoviaHomePage) context).getRateLimit() != 0) {
			twitter = ((GalvoviaHomePage) context).getAuthorization();
			if (synProcess != null) {
				synProcess.cancel(true);
			}

			((GalvoviaHomePage) context)
					.setMyAccountCurAction("get_tweets");

			synProcess = new LoadMyAccount();
			synProcess.execute();
		} else {

			SharedPreferences.Editor mEditor = GlobalVariables.mSharedPreferences
					.edit();
			// Writes -1 under rate_limit, the same key LoadMyAccount fills with the remaining call
			// count.
			mEditor.putInt("rate_limit", -1);
			mEditor.commit();

			alertMessage = GlobalVariables.languageDataMap
					.get("RATE_LIMIT") != null ? GlobalVariables.languageDataMap
					.get("RATE_LIMIT")
					: getString(R.string.cross_rate_limit);

			updateGui(4);
		}
	}

	/**
	 * -1: please wait, 0: login button, 1: login page, 2: retry button,
	 * 3: tweet list, 4: alert message.
	 */
	public void updateGui(int action) {
		// Each call hides all five views first, so only the views for the chosen code stay
		// visible; a code outside -1 to 4 leaves everything hidden.
		scrollView.setVisibility(View.GONE);
		lblMore.setVisibility(View.GONE);
		lblInfo.setVisibility(View.GONE);
		btnRetry.setVisibility(View.GONE);
		loginWebView.setVisibility(View.GONE);

		if (action == -1) {
			lblInfo.setVisibility(View.VISIBLE);
			lblInfo.setText(GlobalVariables.languageDataMap
					.get("PLEASE_WAIT") != null ? GlobalVariables.languageDataMap
					.get("PLEASE_WAIT")
					: getString(R.string.please_wait));
		} else if (action == 0) {
			btnRetry.setVisibility(View.VISIBLE);
			btnRetry.setText(GlobalVariables.languageDataMap
					.get("LOGIN_BUTTON") != null ? GlobalVariables.languageDataMap
					.get("LOGIN_BUTTON")
					: getString(R.string.login_btn_text));

			// The tag, not the text, is what changeDataAccordingToLanguage uses to tell Login from
			// Retry.
			btnRetry.setTag("Login");
		} else if (action == 1) {
			loginWebView.setVisibility(View.VISIBLE);
			loginWebView.requestFocus(View.FOCUS_DOWN);
		} else if (action == 2) {
			btnRetry.setVisibility(View.VISIBLE);
			btnRetry.setText(GlobalVariables.languageDataMap
					.get("RETRY_TEXT") != null ? GlobalVariables.languageDataMap
					.get("RETRY_TEXT")
					: getString(R.string.retry_text));

			btnRetry.setTag("Retry");
		} else if (action == 3) {
			scrollView.setVisibility(View.VISIBLE);
			if (IS_MORE_TWEETS_EXISTS) {
				lblMore.setVisibility(View.VISIBLE);
				lblMore.setText("More...");
				lblMore.setClickable(true);
			}
		} else if (action == 4) {
			lblInfo.setVisibility(View.VISIBLE);
			lblInfo.setText(alertMessage);
		}
	}

	/**
	 * Builds one UserProfile from a status, appends it at the end of displayTwiteList, and redraws
	 * the list on the UI thread. The avatar download blocks the calling thread, and maxId is left
	 * unchanged.
	 */
	public void updateTweets(twitter4j.Status stItm) {

		try {
			UserProfile userObj = new UserProfile();

			userObj.setUserEmaildId(stItm.getUser().getScreenName());
			userObj.setUserImgUrl(stItm.getUser().getProfileImageURL());
			userObj.setUserId(String.valueOf(stItm.getUser().getId()));

			Bitmap bitmap = null;
			try {
				InputStream in = (InputStream) new URL(
						userObj.getUserImgUrl()).getContent();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			userObj.setUserImgBitmap(bitmap);

			userObj.setUserName(stItm.getUser().getName());
			userObj.setUserTweetText(stItm.getText());
			userObj.setUserTwiteId(String.valueOf(stItm.getId()));

			// Date.toString gives "day month date time zone year" fields split on spaces, so index
			// 1 is the month, 2 the day of the month, 3 the time, and 5 the year.
			String[] espStr = stItm.getCreatedAt().toString().trim().split(" ");

			String[] timeStr = espStr[3].split(":");

			String time = ((GalvoviaHomePage) getActivity()).calculateTime(
					timeStr[0], timeStr[1], timeStr[2], espStr[2], espStr[1],
					espStr[5]);

			userObj.setCreatedAt(time);

			URLEntity[] urlEntities = stItm.getURLEntities();
			UserMentionEntity[] useMentionEntities = stItm
					.getUserMentionEntities();

			ArrayList<String> entitiesList = new ArrayList<String>();

			for (int index = 0; index < useMentionEntities.length; index++) {
				// A repeated mention is added only once, but expanded URLs are added as they come,
				// so a repeated link appears twice.
				if (!entitiesList.contains("@"
						+ useMentionEntities[index].getScreenName()))
					entitiesList.add("@"
							+ useMentionEntities[index].getScreenName());
			}

			for (int index = 0; index < urlEntities.length; index++) {
				entitiesList.add(urlEntities[index].getExpandedURL());
			}

			userObj.setUrlEntitiesList(entitiesList);

			commonToolsObj.printMessageOnScreen(userObj.getCreatedAt() + "\n=="
					+ userObj.getUserEmaildId() + "\n==" + userObj.getUserId()
					+ "\n===" + userObj.getUserImgUrl() + "\n=="
					+ userObj.getUserName() + "\n===" + userObj.getUserTweetText()
					+ "\n==" + userObj.getUserTwiteId() + "\n==="
					+ userObj.getUrlEntitiesList() + "\n===" + userObj.getUserImgBitmap());

			displayTwiteList.add(userObj);

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					scrollLayoutObj.removeAllViews();
					((GalvoviaHomePage) context).displayTwiteList(layoutList,
							displayTwiteList, scrollLayoutObj, false);
					updateGui(3);
				}
			});
		} catch (Exception e) {
		}
	}

	class LoadMyAccount extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... args) {
			try {
				// Page 1 asks for 60 tweets and later pages use GET_MY_AC_TWEETS, and maxId is
				// added once an earlier page has set it.
				Paging paging = new Paging(pageNo);
				if (pageNo != 1) {
					commonToolsObj.printMessageOnScreen("200 Tweets");
					paging.setCount(GlobalVariables.GET_MY_AC_TWEETS);
				} else {
					paging.setCount(60);
				}
				if (maxId != 0L) {
					paging.setMaxId(maxId);
				}

				ResponseList<twitter4j.Status> homeTweetsList = twitter
						.getHomeTimeline(paging);

				SharedPreferences.Editor mEditor = GlobalVariables.mSharedPreferences
						.edit();
				// The remaining call count from this response is saved so the next fetch can be
				// gated on it.
				mEditor.putInt("rate_limit", homeTweetsList
						.getRateLimitStatus().getRemaining());
				mEditor.commit();

				System.out.println("Home List Size : " + homeTweetsList.size());

				// A non-empty page is drawn and returns early, and an empty page falls through to
				// tell a new account apart from the end of the timeline.
				if (homeTweetsList.size() != 0) {
					for (int i = 0; i < homeTweetsList.size(); i++) {
						twitter4j.Status stItm = homeTweetsList.get(i);
						UserProfile userObj = new UserProfile();

						userObj.setUserEmaildId(stItm.getUser().getScreenName());
						userObj.setUserImgUrl(stItm.getUser().getProfileImageURL());
						userObj.setUserId(String.valueOf(stItm.getUser().getId()));

						// Avatars are downloaded one by one on this worker thread, and a failed
						// download leaves the bitmap null instead of dropping the tweet.
						Bitmap bitmap = null;
						try {
							InputStream in = (InputStream) new URL(
									userObj.getUserImgUrl()).getContent();
							bitmap = BitmapFactory.decodeStream(in);
							in.close();
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						userObj.setUserImgBitmap(bitmap);

						userObj.setUserName(stItm.getUser().getName());
						userObj.setUserTweetText(stItm.getText());
						userObj.setUserTwiteId(String.valueOf(stItm.getId()));

						String[] espStr = stItm.getCreatedAt().toString().trim()
								.split(" ");

						String[] timeStr = espStr[3].split(":");

						String time = ((GalvoviaHomePage) getActivity())
								.calculateTime(timeStr[0], timeStr[1], timeStr[2],
										espStr[2], espStr[1], espStr[5]);

						userObj.setCreatedAt(time);

						URLEntity[] urlEntities = stItm.getURLEntities();
						UserMentionEntity[] useMentionEntities = stItm
								.getUserMentionEntities();

						ArrayList<String> entitiesList = new ArrayList<String>();

						for (int index = 0; index < useMentionEntities.length; index++) {
							if (!entitiesList.contains("@"
									+ useMentionEntities[index].getScreenName()))
								entitiesList.add("@"
										+ useMentionEntities[index].getScreenName());
						}

						for (int index = 0; index < urlEntities.length; index++) {
							entitiesList.add(urlEntities[index].getExpandedURL());
						}

						userObj.setUrlEntitiesList(entitiesList);

						// Each status goes in at index 0, which reverses the newest-first page.
						// For example, ids 30, 20 and 10 make the list [10, 20, 30] and maxId
						// becomes 9, and a next page of 9 and 5 gives [5, 9, 10, 20, 30] and maxId
						// 4.
						displayTwiteList.add(0, userObj);
					}

					// The list runs oldest first, so the next page ends just below its first tweet.
					maxId = Long.parseLong(displayTwiteList.get(0).getUserTwiteId()) - 1;

					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							scrollLayoutObj.removeAllViews();
							((GalvoviaHomePage) context).displayTwiteList(
									layoutList, displayTwiteList,
									scrollLayoutObj, false);
							updateGui(3);
							((GalvoviaHomePage) context).updateLabel();
						}
					});
					return null;
				}

				// An empty page with nothing loaded means the account has no tweets, and an empty
				// page after earlier ones means the timeline is exhausted.
				if (displayTwiteList.size() == 0) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							alertMessage = getResources().getString(
									R.string.empty_account);
							updateGui(4);
						}
					});
				} else {
					// No further tweets: hide "More..."
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Resets paging and clears the flag, so later updateGui(3) calls keep
							// More hidden.
							pageNo = 1;
							IS_MORE_TWEETS_EXISTS = false;
							lblMore.setText("More...");
							lblMore.setClickable(true);
							lblMore.setVisibility(View.GONE);
							Toast.makeText(
									context,
									GlobalVariables.languageDataMap
											.get("NO_MORE_TWEETS") != null ? GlobalVariables.languageDataMap
											.get("NO_MORE_TWEETS")
											: getString(R.string.no_more_tweets),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (TwitterException e) {
				e.printStackTrace();
				// The error code is copied to a final local so the UI-thread Runnable can read it.
				final int code = e.getErrorCode();
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A failure on the first load leaves nothing to show, so Retry is offered;
						// a failure on a later page keeps the list and undoes the page increment.
						if (displayTwiteList.size() == 0) {
							pageNo = 1;
							updateGui(2);
							// 88: rate limit exceeded
							if (code == 88) {
								commonToolsObj.displayAlertDialog(GlobalVariables.languageDataMap
										.get("RATE_LIMIT") != null ? GlobalVariables.languageDataMap
										.get("RATE_LIMIT")
										: getString(R.string.cross_rate_limit));
							} else {
								commonToolsObj.displayAlertDialog(GlobalVariables.languageDataMap
										.get("INTERNET_CONN_FAILED") != null ? GlobalVariables.languageDataMap
										.get("INTERNET_CONN_FAILED")
										: getString(R.string.internet_not_found));
							}
						} else {
							pageNo--;
							lblMore.setText("More...");
							lblMore.setClickable(true);
						}
					}
				});
			} catch (Exception e) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Same split as for Twitter errors, with the generic error text instead.
						if (displayTwiteList.size() == 0) {
							pageNo = 1;
							updateGui(2);
							commonToolsObj.displayAlertDialog(GlobalVariables.languageDataMap
									.get("ERROR_OCCURED") != null ? GlobalVariables.languageDataMap
									.get("ERROR_OCCURED")
									: getString(R.string.some_error_occured));
						} else {
							pageNo--;
							lblMore.setText("More...");
							lblMore.setClickable(true);
						}
					}
				});
				e.printStackTrace();
			}
			return null;
		}
	}

	class LoadGalvoviaLogin extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				// A network call on the worker thread, so the request token exists before the
				// authorization page is loaded, as shouldOverrideUrlLoading needs.
				requestToken = twitter
						.getOAuthRequestToken(GlobalVariables.TWITTER_CALLBACK_URL);

				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loginWebView.loadUrl(requestToken.getAuthorizationURL());
						loginWebView.requestFocus(View.FOCUS_DOWN);
						// State 1 shows the WebView only after the authorization URL has been
						// handed to it.
						updateGui(1);
					}
				});
			} catch (TwitterException e) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Any failure puts back the Login button, so the user can start sign-in
						// again.
						updateGui(0);
						commonToolsObj.displayAlertDialog(GlobalVariables.languageDataMap
								.get("INTERNET_CONN_FAILED") != null ? GlobalVariables.languageDataMap
								.get("INTERNET_CONN_FAILED")
								: getString(R.string.internet_not_found));
					}
				});
				e.printStackTrace();
			} catch (Exception e) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						updateGui(0);
						commonToolsObj.displayAlertDialog(GlobalVariables.languageDataMap
								.get("ERROR_OCCURED") != null ? GlobalVariables.languageDataMap
								.get("ERROR_OCCURED")
								: getString(R.string.some_error_occured));
					}
				});
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Methods here are reached from page script through the HTMLOUT name and run on the WebView's
	 * JavaScript bridge thread, which is why UI changes are posted to the activity.
	 */
	class WebViewJavaScriptInterface {
		@JavascriptInterface
		public void processLoginHTML(String html) {
			// The non-greedy pattern removes each tag on its own and keeps only the text between
			// tags, so the callback page's marker can be matched as plain text.
			String noHTMLString = html.replaceAll("\\<.*?\\>", "").trim();
			if (noHTMLString.startsWith("SS_SUCCESS:")) {

				try {

					// The substring keeps the first colon, so for "SS_SUCCESS:abc#::#xyz" the
					// parts are ":abc" and "xyz", and values[1], here "xyz", is used as the
					// verifier.
					String extractedString = noHTMLString.substring(noHTMLString
							.indexOf(":"));
					String values[] = extractedString.split("#::#");

					// The exchange needs the same client that issued requestToken; a missing
					// second part throws and ends in the error path below.
					AccessToken accessToken = twitter.getOAuthAccessToken(
							requestToken, values[1]);

					SharedPreferences.Editor mEditor = GlobalVariables.mSharedPreferences
							.edit();
					mEditor.putString("oauth_token",
							accessToken.getToken());
					mEditor.putString(
							"oauth_token_secret",
							accessToken.getTokenSecret());
					mEditor.putBoolean("isTwitterLogedIn",
							true);
					long userID = accessToken.getUserId();
					mEditor.putLong("tw_user_id", userID);
					// commit writes synchronously, so the token and login flag are stored before
					// the fetch below starts.
					mEditor.commit();

					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Uses the same steps as the Retry button: clear, show please-wait,
							// fetch, and apply the login layout only if the fetch started.
							displayTwiteList.clear();
							updateGui(-1);
							getMyAccountTweets();

							if (((GalvoviaHomePage) context)
									.getMyAccountCurAction()
									.equals("get_tweets")) {
								alignComponentIfLoggedIn();
							}
						}
					});

				} catch (Exception e) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// A failed exchange returns to the Login button so sign-in can start
							// again with a new request token.
							updateGui(0);
							commonToolsObj.displayAlertDialog(GlobalVariables.languageDataMap
									.get("ERROR_OCCURED") != null ? GlobalVariables.languageDataMap
									.get("ERROR_OCCURED")
									: getString(R.string.some_error_occured));
						}
					});
					e.printStackTrace();
				}
			}
		}
	}
}
