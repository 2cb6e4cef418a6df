/*
 * Runs a Twitter search over a list of queries and shows the matching tweets one at a time in a
 * scrolling list, under a header with Pause, Stop, Clear and Flush controls and a shown/total
 * counter. callFromSearchPage starts an AsyncTask whose background search, through
 * searchAndParseTwitesResult, turns each Status into a UserProfile appended to twiteList. When
 * that first batch is non-empty, an AddTweetThread starts moving tweets from twiteList into the
 * visible window, and a one-shot TimerTask is scheduled. Each timer tick reaches the Handler,
 * which starts a worker thread for fetechMoreTweets; that method searches the next query in
 * round-robin order for tweets newer than the last max id seen for that query, then schedules the
 * next tick, so fetching runs as a chain. The flags isRunning, fetchingTweets, IS_PAUSE and
 * IS_SEARCHING_RUNNING are shared by the UI thread, the display thread and the fetch threads, and
 * decide whether each loop or chain goes on.
 */
package com.galvovia;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonTools;
import com.common.GlobalVariables;
import com.common.UserProfile;
import com.twoogleapi.JSONParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.URLEntity;
import twitter4j.UserMentionEntity;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class GalvoviaTweetsList extends Fragment
{
	private CommonTools commonToolsObj;
	public int clickLayoutId;

	private View layoutView;
	private ProgressDialog progressDialog;
	private TextView[] headerOptions;

	private JSONParser jsonParser;
	private JSONArray twites;
	private JSONObject jsonObj;
	private ArrayList<RelativeLayout> layoutList;

	/**
	 * twitesCnt is the index in twiteList of the next tweet to show; queryCnt is one past the
	 * index in queryList of the query searched last; totalTweets is the size of twiteList as read
	 * after the latest fetch.
	 */
	private int twitesCnt, queryCnt, totalTweets;
	private Twitter twitter;
	private List<UserProfile> twiteList;
	private ArrayList<UserProfile> displayTwiteList;
	private SearchTweetsAndParse synProcess;
	private Query searchQuery;
	private ArrayList<Query> queryList;

	private LinearLayout scrollLayoutObj;
	private RelativeLayout.LayoutParams params[];
	private ScrollView scrollView;
	private RelativeLayout headerPanelLaout;

	/**
	 * isRunning keeps the display thread looping, fetchingTweets keeps the fetch timer chain
	 * going, and IS_PAUSE is set while the fragment is paused by the lifecycle; pressing Pause
	 * clears only isRunning, so fetching continues while the display stops.
	 */
	private boolean isRunning, fetchingTweets, IS_PAUSE;
	private Timer timer;
	private AddTweetThread tweetDisplayThread;

	private String MAX_TWEET_ID;
	/**
	 * Maps each query's index in queryList to the max tweet id, as a string, of its last non-empty
	 * result; fetechMoreTweets uses it as the since id so a repeat search returns only newer
	 * tweets.
	 */
	private SparseArray<String> maxIdHashMap;

	private Context context;

	/**
	 * Set once an initial search has returned tweets, and cleared by Stop or onDestroy; onResume,
	 * Pause and Resume act only while it is true.
	 */
	public boolean IS_SEARCHING_RUNNING;

	/**
	 * The most recently scheduled one-shot timer task, kept so stopSearchTweet can cancel the
	 * pending fetch.
	 */
	private ScheduledTaskWithHandeler scheduleTask;

	/**
	 * Bound to the looper of the thread that constructs the fragment; the timer thread only posts
	 * an empty message here. A fetch gets its own thread because the Twitter search does network
	 * I/O, which Android does not allow on the main thread. The flags are checked again because a
	 * tick may have been queued before Stop or onPause.
	 */
	final Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (fetchingTweets && !IS_PAUSE)
			{
				Thread processThread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						commonToolsObj.printMessageOnScreen("Schedule===");
						fetechMoreTweets();
					}
				});
				processThread.start();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		System.out.println("Tweet List :: On Create View");

		// With no parent container there is nothing to attach to, so no view is created and
		// alignComponents is not run.
		if (container == null)
			return null;

		// onCreate must have run first, since alignComponents reads commonToolsObj and context,
		// which initializeComponents sets.
		layoutView = inflater.inflate(R.layout.galvovia_tweets_list, container, false);

		// /////////////// Initialize/Declare all the common Components ///////////////////

		alignComponents();

		return layoutView;
	}

	@Override
	public void onPause()
	{
		System.out.println("Tweet List on pause");
		super.onPause();
		// Stops both the display loop and the fetch chain while the fragment is not visible;
		// onResume restarts them only if a search was running.
		IS_PAUSE = true;
		stopSearchTweet();
	}

	public void onResume()
	{
		super.onResume();
		System.out.println("TweetList On resume");
		IS_PAUSE = false;

		// Restarts the display with a new AddTweetThread and the fetch chain with a fresh timer
		// task, since onPause cancelled the pending one.
		if (IS_SEARCHING_RUNNING)
		{
			resumeTweets();
			fetchingTweets = true;

			scheduleTask = new ScheduledTaskWithHandeler();
			timer.schedule(scheduleTask, GlobalVariables.MORE_TWEETS_REQUEST_TIME);

		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		System.out.println("Tweet List On Destroy");
		// Clearing this makes later onResume, Pause and Resume calls do nothing.
		IS_SEARCHING_RUNNING = false;

		// Cancels an initial search that is still in flight; its onPostExecute will not run, so
		// its progress dialog is closed here.
		if (synProcess != null)
			synProcess.cancel(true);
		if (progressDialog != null)
			progressDialog.dismiss();

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// /////////////// Initialize/Declare all the common Components ///////////////////

		initializeComponents();

		System.out.println("Tweet list :: On Create ");
	}

	// to initialize all the components

	public void initializeComponents()
	{

		// Must run before alignComponents, which onCreateView calls and which uses context and
		// commonToolsObj.
		context = getActivity();

		// Commontools class object to acess the common methods
		commonToolsObj = new CommonTools(context);
		// Reads the stored OAuth token pair; empty strings are returned when none is saved, and
		// searchAndParseTwitesResult reads the pair again before searching in that case.
		String access_token = GlobalVariables.mSharedPreferences.getString("oauth_token", "");
		String access_token_secret = GlobalVariables.mSharedPreferences.getString("oauth_token_secret", "");

		AccessToken accessToken = new AccessToken(access_token, access_token_secret);
		ConfigurationBuilder builder = new ConfigurationBuilder();

		builder.setOAuthConsumerKey(GlobalVariables.TWITTER_CONSUMER_KEY);
		builder.setOAuthConsumerSecret(GlobalVariables.TWITTER_CONSUMER_SECRET);

		// enabling SSL

		builder.setUseSSL(true);

		Configuration configuration = builder.build();
		// One Twitter client is reused for every search this fragment makes.
		twitter = new TwitterFactory(configuration).getInstance(accessToken);

		jsonParser = new JSONParser();

		/*
		 * Arraylist to store the all the twites fetched from the twitter with the help of query
		 */

		// Fetches add to it on worker threads while the display tick reads it on the UI thread.
		twiteList = Collections.synchronizedList(new ArrayList<UserProfile>());
		// The visible window, touched only on the UI thread; the display tick appends to its end
		// and drops index 0 once it grows past SHOW_TWITES_IN_LIST.
		displayTwiteList = new ArrayList<UserProfile>();
		maxIdHashMap = new SparseArray<String>();
		// A single Timer runs every scheduled fetch task on its one background thread.
		timer = new Timer();
		layoutList = new ArrayList<RelativeLayout>();

	}

	public void alignComponents()
	{
		int optionLayHeight;

		params = new RelativeLayout.LayoutParams[10];

		headerPanelLaout = (RelativeLayout) layoutView.findViewById(R.id.TGLTweets_optionPanel);
		scrollView = (ScrollView) layoutView.findViewById(R.id.TGLTweets_scrollView);
		scrollLayoutObj = (LinearLayout) layoutView.findViewById(R.id.TGLTweets_scrollLayout);

		int cnt = -1;

		// The header is 15% of the screen width high, e.g. 108 px on a 720 px wide screen; the
		// scroll view gets the same top margin so it starts below the header.
		optionLayHeight = commonToolsObj.SCREEN_WIDTH * 15 / 100;
		params[++cnt] = new RelativeLayout.LayoutParams(commonToolsObj.SCREEN_WIDTH, optionLayHeight);

		headerPanelLaout.setLayoutParams(params[cnt]);
		headerPanelLaout.setBackgroundColor(Color.parseColor("#756A6E"));

		addButtonsInOptionLayout(headerPanelLaout);

		// Relative Params for Sheet Holder
		params[++cnt] = new RelativeLayout.LayoutParams(commonToolsObj.SCREEN_WIDTH, RelativeLayout.LayoutParams.WRAP_CONTENT);

		params[cnt].topMargin = optionLayHeight;

		scrollView.setLayoutParams(params[cnt]);
	}

	public void addButtonsInOptionLayout(RelativeLayout optionLayout)
	{
		// Only the first nine slots are used: two per option in the loop and one for the counter.
		RelativeLayout.LayoutParams itemParams[] = new RelativeLayout.LayoutParams[22];

		// topMargin is 1% of the screen height; leftMargin advances by 20% of the screen width per
		// option, giving each of the four options and the counter one fifth of the header.
		int cnt = -1, topMargin = commonToolsObj.SCREEN_HEIGHT * 1 / 100, leftMargin = 0;

		String values[] = new String[5];

		// initialize the string
		values[0] = GlobalVariables.languageDataMap.get("LBL_PAUSE") != null ? GlobalVariables.languageDataMap.get("LBL_PAUSE")
				: getString(R.string.lbl_pause);
		values[1] = GlobalVariables.languageDataMap.get("LBL_STOP") != null ? GlobalVariables.languageDataMap.get("LBL_STOP")
				: getString(R.string.lbl_stop);
		values[2] = GlobalVariables.languageDataMap.get("LBL_CLEAR") != null ? GlobalVariables.languageDataMap.get("LBL_CLEAR")
				: getString(R.string.lbl_clear);
		values[3] = GlobalVariables.languageDataMap.get("LBL_FLUSH") != null ? GlobalVariables.languageDataMap.get("LBL_FLUSH")
				: getString(R.string.lbl_flush);

		// The counter text starts as 0/0 above its label; other methods rewrite it in the same
		// shown/total format.
		values[4] = "0/0\n "
				+ (GlobalVariables.languageDataMap.get("LBL_TWEET_CNT") != null ? GlobalVariables.languageDataMap.get("LBL_TWEET_CNT")
						: getString(R.string.lbl_tweet_cnt));

		headerOptions = new TextView[values.length];
		ImageView imgIcon;
		int pos;
		// Icons for the first four options, in the same order as values; the loop stops one short
		// of values.length, so the counter gets no icon.
		int img[ ] = { R.drawable.pause, R.drawable.stop, R.drawable.clear, R.drawable.empty };

		for (pos = 0; pos < values.length - 1; pos++)
		{
			final int selected = pos;
			imgIcon = new ImageView(context);

			headerOptions[pos] = new TextView(context);

			// imageIcon image
			itemParams[++cnt] = new RelativeLayout.LayoutParams(commonToolsObj.SCREEN_WIDTH * 8 / 100,
					commonToolsObj.SCREEN_WIDTH * 8 / 100);

			itemParams[cnt].topMargin = topMargin;
			// Each icon is a square 8% of the width wide, indented 6% into its slot; at 1000 px
			// wide the icons start at 60, 260, 460 and 660 px and the labels at 0, 200, 400 and
			// 600 px.
			itemParams[cnt].leftMargin = commonToolsObj.SCREEN_WIDTH * 6 / 100 + leftMargin;

			imgIcon.setImageResource(img[pos]);
			imgIcon.setLayoutParams(itemParams[cnt]);

			// The icon and its label call onClickOptions with the same index, which selected
			// captures for this option.
			imgIcon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					onClickOptions(selected);
				}
			});

			itemParams[++cnt] = new RelativeLayout.LayoutParams(commonToolsObj.SCREEN_WIDTH * 20 / 100,
					commonToolsObj.SCREEN_WIDTH * 10 / 100);
			itemParams[cnt].topMargin = topMargin + commonToolsObj.SCREEN_WIDTH * 62 / 1000;
			itemParams[cnt].leftMargin = leftMargin;

			headerOptions[pos].setText(values[pos]);
			headerOptions[pos].setTextSize(commonToolsObj.TEXT_SIZE * 0.9f);
			headerOptions[pos].setGravity(Gravity.CENTER);
			headerOptions[pos].setLayoutParams(itemParams[cnt]);
			headerOptions[pos].setTextColor(Color.BLACK);
			headerOptions[pos].setTypeface(Typeface.DEFAULT_BOLD);

			headerOptions[pos].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					onClickOptions(selected);
				}
			});

			optionLayout.addView(imgIcon);
			optionLayout.addView(headerOptions[pos]);

			leftMargin += commonToolsObj.SCREEN_WIDTH * 20 / 100;
		}

		// The tag records the Pause or Resume state apart from the language-dependent text, for
		// changeDataAccordingToLanguage.
		headerOptions[0].setTag("Pause");

		// After the loop pos is 4, the counter slot; leftMargin is then 80% of the width less 1%,
		// e.g. 790 px at 1000 px wide.
		headerOptions[pos] = new TextView(context);

		itemParams[++cnt] = new RelativeLayout.LayoutParams(commonToolsObj.SCREEN_WIDTH * 20 / 100,
				commonToolsObj.SCREEN_WIDTH * 20 / 100);
		itemParams[cnt].topMargin = topMargin;
		itemParams[cnt].leftMargin = leftMargin - commonToolsObj.SCREEN_WIDTH * 1 / 100;

		headerOptions[pos].setText(values[pos]);
		headerOptions[pos].setTextSize(commonToolsObj.TEXT_SIZE * 0.9f);
		headerOptions[pos].setGravity(Gravity.CENTER);
		headerOptions[pos].setLayoutParams(itemParams[cnt]);
		headerOptions[pos].setTextColor(Color.BLACK);
		headerOptions[pos].setTypeface(Typeface.DEFAULT_BOLD);

		optionLayout.addView(headerOptions[pos]);

	}

	/**
	 * pos is the option index from addButtonsInOptionLayout: 0 Pause/Resume, 1 Stop, 2 Clear, 3
	 * Flush.
	 */
	public void onClickOptions(int pos)
	{

		if (pos == 0)
		{
			// The button toggles by comparing its current text with the Pause label in the active
			// language; any other text means resume.
			if (headerOptions[0].getText().toString()
					.equals(GlobalVariables.languageDataMap.get("LBL_PAUSE") != null ? GlobalVariables.languageDataMap.get("LBL_PAUSE")
							: getString(R.string.lbl_pause)))
				pauseTweets();
			else
				resumeTweets();
		}
		else if (pos == 1)
		{
			// Stop ends the display loop and cancels the pending fetch but keeps twiteList, so the
			// counter and list stay as they are.
			if (IS_SEARCHING_RUNNING)
			{
				IS_SEARCHING_RUNNING = false;
				stopSearchTweet();
				Toast.makeText(
						context,
						GlobalVariables.languageDataMap.get("TWEET_SEARCH_STOP") != null ? GlobalVariables.languageDataMap
								.get("TWEET_SEARCH_STOP") : getString(R.string.stop_search_tweet), Toast.LENGTH_SHORT)
						.show();
			}
			else
				Toast.makeText(
						context,
						GlobalVariables.languageDataMap.get("NO_SEARCH_RESULT_FOUND") != null ? GlobalVariables.languageDataMap
								.get("NO_SEARCH_RESULT_FOUND") : getString(R.string.no_search_tweet_found),
						Toast.LENGTH_SHORT).show();

		}
		else if (pos == 2)
		{
			// Clear empties only the visible list; twiteList and twitesCnt are kept, so the
			// display loop carries on with the next unseen tweet.
			clearTwitesList();
		}
		else if (pos == 3)
		{

			displayTwiteList.clear();
			scrollLayoutObj.removeAllViews();

			// Flush shows the newest SHOW_TWITES_IN_LIST tweets at once, newest first. With 25
			// tweets and a limit of 10, indices 24 down to 15 are added, and the loop breaks at
			// 14, where 25 - 15 = 10 reaches the limit.
			for (int i = twiteList.size() - 1; i >= 0; i--)
			{
				if ((twiteList.size() - (i + 1)) >= GlobalVariables.SHOW_TWITES_IN_LIST)
					break;

				displayTwiteList.add(twiteList.get(i));
			}
			commonToolsObj.printMessageOnScreen("====" + displayTwiteList.size());
			// After this clear, totalTweets and twitesCnt are both 0, so the display loop adds
			// nothing until a later fetch appends new tweets.
			twiteList.clear();
			totalTweets = twiteList.size();

			twitesCnt = 0;
			headerOptions[4].setText(twitesCnt + "/" + totalTweets
					+ "\n "
					+ (GlobalVariables.languageDataMap.get("LBL_TWEET_CNT") != null ? GlobalVariables.languageDataMap
							.get("LBL_TWEET_CNT") : getString(R.string.lbl_tweet_cnt)));

			((GalvoviaHomePage) context).displayTwiteList(layoutList, displayTwiteList, scrollLayoutObj, true);
		}

	}

	// Change the Data on the according to the Selected Language

	public void changeDataAccordingToLanguage()
	{
		if (headerOptions != null)
		{
			// The tag, not the text, decides which label to show, since the old text is in the
			// previous language.
			if (headerOptions[0].getTag().equals("Pause"))
				headerOptions[0].setText(GlobalVariables.languageDataMap.get("LBL_PAUSE") != null ? GlobalVariables.languageDataMap
						.get("LBL_PAUSE") : getString(R.string.lbl_pause));
			else
				headerOptions[0].setText(GlobalVariables.languageDataMap.get("LBL_RESUME") != null ? GlobalVariables.languageDataMap
						.get("LBL_RESUME") : getString(R.string.lbl_resume));

			headerOptions[1].setText(GlobalVariables.languageDataMap.get("LBL_STOP") != null ? GlobalVariables.languageDataMap
					.get("LBL_STOP") : getString(R.string.lbl_stop));

			headerOptions[2].setText(GlobalVariables.languageDataMap.get("LBL_CLEAR") != null ? GlobalVariables.languageDataMap
					.get("LBL_CLEAR") : getString(R.string.lbl_clear));

			headerOptions[3].setText(GlobalVariables.languageDataMap.get("LBL_FLUSH") != null ? GlobalVariables.languageDataMap
					.get("LBL_FLUSH") : getString(R.string.lbl_flush));

			// Shows twitesCnt + 1 of totalTweets while tweets remain, e.g. 4/10 when twitesCnt is
			// 3, and twitesCnt/totalTweets once all have been shown.
			if (twitesCnt + 1 <= totalTweets)
				headerOptions[4].setText((twitesCnt + 1) + "/" + totalTweets
						+ "\n "
						+ (GlobalVariables.languageDataMap.get("LBL_TWEET_CNT") != null ? GlobalVariables.languageDataMap
								.get("LBL_TWEET_CNT") : getString(R.string.lbl_tweet_cnt)));
			else
				headerOptions[4].setText(twitesCnt + "/" + totalTweets
						+ "\n "
						+ (GlobalVariables.languageDataMap.get("LBL_TWEET_CNT") != null ? GlobalVariables.languageDataMap
								.get("LBL_TWEET_CNT") : getString(R.string.lbl_tweet_cnt)));
		}
	}

	// to fetch twites according to your selected search parameters

	public void callFromSearchPage(ArrayList<Query> queryListObj)
	{

		// clear the existing values

		isRunning = false;
		// Resets all search state before a new search; with isRunning and fetchingTweets false,
		// any display loop ends and any timer tick already queued from the previous search does
		// nothing.
		fetchingTweets = false;
		twiteList.clear();
		twitesCnt = 0;
		displayTwiteList.clear();
		maxIdHashMap.clear();
		queryCnt = 0;

		// The view changes go through runOnUiThread, so they run on the UI thread whichever thread
		// calls this method.
		getActivity().runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				headerOptions[4].setText("0/0\n "
						+ (GlobalVariables.languageDataMap.get("LBL_TWEET_CNT") != null ? GlobalVariables.languageDataMap
								.get("LBL_TWEET_CNT") : getString(R.string.lbl_tweet_cnt)));

				headerOptions[0].setText(GlobalVariables.languageDataMap.get("LBL_PAUSE") != null ? GlobalVariables.languageDataMap
						.get("LBL_PAUSE") : getString(R.string.lbl_pause));
				headerOptions[0].setTag("Pause");

				scrollLayoutObj.removeAllViews();
			}
		});

		// Every query starts with "0" in maxIdHashMap; an entry changes only when a search on that
		// query returns tweets.
		for (int i = 0; i < queryListObj.size(); i++)
			maxIdHashMap.put(i, "0");

		// Requires at least one query. The first query runs now and queryCnt becomes 1, so
		// fetechMoreTweets goes on with the second.
		Query newQuery = queryListObj.get(queryCnt);

		++queryCnt;

		queryList = queryListObj;
		searchQuery = newQuery;
		synProcess = new SearchTweetsAndParse();
		synProcess.execute();

	}

	/**
	 * Runs on a background thread, either the AsyncTask or a fetch thread, because twitter.search
	 * does network I/O; UI work inside goes through runOnUiThread. Returns the search result, or
	 * null if any exception was caught.
	 */
	public QueryResult searchAndParseTwitesResult(Query queryObj)
	{

		QueryResult result = null;
		try
		{
			// When the client holds an empty token, the saved pair is read again and set on it
			// before searching.
			if (twitter.getOAuthAccessToken().getToken().equals(""))
			{
				String access_token = GlobalVariables.mSharedPreferences.getString("oauth_token", "");
				String access_token_secret = GlobalVariables.mSharedPreferences.getString("oauth_token_secret", "");

				AccessToken accessToken = new AccessToken(access_token, access_token_secret);

				twitter.setOAuthAccessToken(accessToken);
			}

			System.out.println("Query : " + queryObj);
			result = twitter.search(queryObj);
			List<Status> tweetList = result.getTweets();

			System.out.println("Tweets Size : " + tweetList.size());

			if (tweetList.size() == 0)
			{
				// The not-found alert appears only for an initial search that finds nothing; once
				// fetchingTweets is set, an empty repeat search only means there are no newer
				// tweets.
				if (twiteList.size() == 0 && !fetchingTweets)
				{
					getActivity().runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							commonToolsObj
									.displayAlertDialog(GlobalVariables.languageDataMap.get("TWEET_NOT_FOUND") != null ? GlobalVariables.languageDataMap
											.get("TWEET_NOT_FOUND") : getString(R.string.twites_not_found));
						}
					});

				}
			}
			else
			{
				MAX_TWEET_ID = "" + result.getMaxId();

				System.out.println("Max Id :: " + MAX_TWEET_ID);
				System.out.println("HashSize :: " + maxIdHashMap.size());
				System.out.println("Query Count " + queryCnt);
				// The caller has already advanced queryCnt, so queryCnt - 1 is the index of the
				// query just searched; after the first search queryCnt is 1 and key 0 is updated.
				maxIdHashMap.put(queryCnt - 1, MAX_TWEET_ID);
				for (int i = 0; i < tweetList.size(); i++)
				{
					Status tweet = tweetList.get(i);
					// store all the user data in the UserProfile class object
					UserProfile userDataobj = new UserProfile();

					userDataobj.setUserId("" + tweet.getUser().getId());
					userDataobj.setUserName(tweet.getUser().getName());
					userDataobj.setUserEmaildId(tweet.getUser().getScreenName());
					userDataobj.setUserImgUrl(tweet.getUser().getProfileImageURL());

					// Date.toString() gives day of week, month, day, time, zone and year separated
					// by spaces, so index 1 is the month, 2 the day, 3 the hh:mm:ss time and 5 the
					// year; calculateTime turns these into the text shown.
					String createdAt[] = tweet.getCreatedAt().toString().trim().split(" ");

					String timeStr[] = createdAt[3].split(":");
					String timeOrDate = ((GalvoviaHomePage) getActivity()).calculateTime(timeStr[0], timeStr[1], timeStr[2],
							createdAt[2], createdAt[1], createdAt[5]);

					userDataobj.setCreatedAt(timeOrDate);

					// Profile images are downloaded here, on the background thread, only when
					// IS_RUN_ON_DEVICE is set; a bad URL or a read failure leaves the bitmap null.
					if (GlobalVariables.IS_RUN_ON_DEVICE)
					{
						Bitmap bitmap = null;
						try
						{
							URL url = new URL(userDataobj.getUserImgUrl());
							InputStream in = (InputStream) url.getContent();
							bitmap = BitmapFactory.decodeStream(in);
							in.close();
						}
						catch (MalformedURLException e)
						{
							e.printStackTrace();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}

						userDataobj.setUserImgBitmap(bitmap);
					}

					userDataobj.setUserTwiteId(String.valueOf(tweet.getId()));
					userDataobj.setUserTweetText(tweet.getText());

					URLEntity entity1[] = tweet.getURLEntities();
					UserMentionEntity entity2[] = tweet.getUserMentionEntities();
					ArrayList<String> makeList = new ArrayList<String>();

					// The link list holds each mentioned screen name once with an @ prefix,
					// followed by every expanded URL in order, with URLs not de-duplicated.
					for (int j = 0; j < entity2.length; j++)
						if (!makeList.contains("@" + entity2[j].getScreenName()))
							makeList.add("@" + entity2[j].getScreenName());

					for (int j = 0; j < entity1.length; j++)
						makeList.add(entity1[j].getExpandedURL());

					userDataobj.setUrlEntitiesList(makeList);

					// Tweets are appended in the order the search returned them, and the display
					// loop shows them by index in that order.
					twiteList.add(userDataobj);

				}

			}
		}
		catch (final Exception ex)
		{
			// Any failure, network errors included, shows the no-internet alert, calls changePage
			// on the home page when nothing has been collected yet, and leaves null as the result;
			// with no activity attached, nothing is shown.
			if (getActivity() != null)
			{
				getActivity().runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						commonToolsObj.displayAlertDialog(getResources().getString(R.string.internet_not_found));
						if (twiteList.size() == 0)
						{
							((GalvoviaHomePage) context).changePage();
						}
					}
				});
				ex.printStackTrace();
			}
		}

		return result;

	}

	public void clearTwitesList()
	{
		// twiteList, twitesCnt and totalTweets are left untouched.
		displayTwiteList.clear();
		scrollLayoutObj.removeAllViews();
	}

	public void pauseTweets()
	{
		if (IS_SEARCHING_RUNNING)
		{
			headerOptions[0].setText(GlobalVariables.languageDataMap.get("LBL_RESUME") != null ? GlobalVariables.languageDataMap
					.get("LBL_RESUME") : getString(R.string.lbl_resume));
			headerOptions[0].setTag("Resume");
			// Clearing isRunning ends the current AddTweetThread loop after its next sleep;
			// fetching is not touched, so tweets keep collecting while the display is paused.
			isRunning = false;
		}
	}

	public void stopSearchTweet()
	{
		isRunning = false;
		fetchingTweets = false;

		// Cancelling the pending task ends the fetch chain; a fetch already running still finishes
		// but schedules no other, as fetchingTweets is now false.
		if (scheduleTask != null)
		{
			scheduleTask.cancel();
		}

	}

	public void resumeTweets()
	{

		if (IS_SEARCHING_RUNNING)
		{
			System.out.println("*********** Resume Tweets *********");

			headerOptions[0].setText(GlobalVariables.languageDataMap.get("LBL_PAUSE") != null ? GlobalVariables.languageDataMap
					.get("LBL_PAUSE") : getString(R.string.lbl_pause));
			headerOptions[0].setTag("Pause");

			isRunning = true;

			// Each resume starts a fresh thread; an older thread that is still sleeping finds it
			// is no longer tweetDisplayThread and leaves its loop.
			tweetDisplayThread = new AddTweetThread();
			tweetDisplayThread.start();
		}

	}

	public void fetechMoreTweets()
	{
		// Round robin over queryList: with 3 queries and queryCnt 3, it wraps to index 0 and
		// queryCnt becomes 1, so the since id is read from key 0.
		if (queryList.size() > queryCnt)
			searchQuery = queryList.get(queryCnt);
		else
		{
			queryCnt = 0;
			searchQuery = queryList.get(queryCnt);
		}

		++queryCnt;

		// The since id is the max id stored for this query, so only newer tweets come back.
		if (maxIdHashMap.size() != 0)
			searchQuery.setSinceId(Long.parseLong(maxIdHashMap.get(queryCnt - 1)));
		else
			searchQuery.setSinceId(0);

		searchQuery.setCount(GlobalVariables.GET_TWEETS_AT_TIME);

		searchAndParseTwitesResult(searchQuery);

		System.out.println("Next Line excuted");

		// Reading the size after the fetch lets the display tick move on to the tweets just added.
		totalTweets = twiteList.size();

		// The next tick is scheduled only if the chain was not stopped or paused during the
		// search; it is scheduled on the UI thread together with the counter update.
		if (fetchingTweets && !IS_PAUSE)
		{

			getActivity().runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					headerOptions[4].setText(twitesCnt
							+ "/"
							+ totalTweets
							+ "\n "
							+ (GlobalVariables.languageDataMap.get("LBL_TWEET_CNT") != null ? GlobalVariables.languageDataMap
									.get("LBL_TWEET_CNT") : getString(R.string.lbl_tweet_cnt)));

					scheduleTask = new ScheduledTaskWithHandeler();
					timer.schedule(scheduleTask, GlobalVariables.MORE_TWEETS_REQUEST_TIME);
				}
			});

		}
	}

	// Thread to display the tweets at particular time

	class AddTweetThread extends Thread
	{
		@Override
		public void run()
		{
			// The loop ends when the display is paused or stopped, the fragment is paused, or
			// another AddTweetThread has replaced this one.
			while (isRunning && !IS_PAUSE && (currentThread() == tweetDisplayThread))
			{
				commonToolsObj.printMessageOnScreen("Thread Name==" + getName());
				getActivity().runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						System.out.println("Twites Count : " + twitesCnt + " Total Tweets : " + totalTweets);

						// Each tick shows at most one new tweet; once all collected tweets are
						// shown it does nothing until a fetch raises totalTweets.
						if (twitesCnt < totalTweets)
						{
							if (twitesCnt + 1 <= totalTweets)
								headerOptions[4].setText((twitesCnt + 1)
										+ "/"
										+ totalTweets
										+ "\n "
										+ (GlobalVariables.languageDataMap.get("LBL_TWEET_CNT") != null ? GlobalVariables.languageDataMap
												.get("LBL_TWEET_CNT") : getString(R.string.lbl_tweet_cnt)));
							else
								headerOptions[4].setText(twitesCnt
										+ "/"
										+ totalTweets
										+ "\n "
										+ (GlobalVariables.languageDataMap.get("LBL_TWEET_CNT") != null ? GlobalVariables.languageDataMap
												.get("LBL_TWEET_CNT") : getString(R.string.lbl_tweet_cnt)));

							// Appends the next tweet and drops the oldest once the window exceeds
							// SHOW_TWITES_IN_LIST; with a limit of 10, the 11th tweet pushes out
							// the first. The whole list is redrawn on each tick.
							if (twiteList.size() > twitesCnt)
								displayTwiteList.add(twiteList.get(twitesCnt));

							scrollLayoutObj.removeAllViews();

							if (displayTwiteList.size() > GlobalVariables.SHOW_TWITES_IN_LIST)
								displayTwiteList.remove(0);

							((GalvoviaHomePage) context).displayTwiteList(layoutList, displayTwiteList, scrollLayoutObj, true);

							// twitesCnt advances only when a tweet was actually taken from
							// twiteList.
							if (twiteList.size() > twitesCnt)
								++twitesCnt;

						}

					}
				});

				try
				{
					// TWEET_FALL_SPEED sets the delay between shown tweets.
					Thread.sleep(GlobalVariables.TWEET_FALL_SPEED);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	// class to fetech tweets and Parse the Response in Asyncronous Way.

	class SearchTweetsAndParse extends AsyncTask<String, Void, QueryResult>
	{

		/**
		 * Shows a wait dialog for the initial search that the user cannot cancel; onPostExecute or
		 * onDestroy closes it.
		 */
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(GlobalVariables.languageDataMap.get("PLEASE_WAIT") != null ? GlobalVariables.languageDataMap
					.get("PLEASE_WAIT") : getString(R.string.please_wait));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected QueryResult doInBackground(String... arg0)
		{

			QueryResult result = null;

			try
			{
				// The initial search has no since id and asks for 10 tweets; later fetches use
				// GET_TWEETS_AT_TIME.
				searchQuery.setSinceId(0);
				searchQuery.setCount(10);
				result = searchAndParseTwitesResult(searchQuery);
			}
			catch (Exception ex)
			{
			}

			return result;
		}

		/**
		 * Runs after the initial search whether or not it found anything; only a non-empty
		 * twiteList starts the display thread and the first fetch tick.
		 */
		@Override
		protected void onPostExecute(QueryResult result)
		{
			System.out.println("Result size Post Execute : " + result);
			super.onPostExecute(result);
			progressDialog.dismiss();
			((GalvoviaHomePage) context).showRectAdMobPopUp();

			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (twiteList.size() != 0)
					{
						totalTweets = twiteList.size();
						twitesCnt = 0;
						isRunning = true;
						fetchingTweets = true;
						IS_SEARCHING_RUNNING = true;

						System.out.println("********** Search Tweets And Parse ************");

						tweetDisplayThread = new AddTweetThread();
						tweetDisplayThread.start();

						scheduleTask = new ScheduledTaskWithHandeler();
						timer.schedule(scheduleTask, GlobalVariables.MORE_TWEETS_REQUEST_TIME);

					}
				}
			});
		}
	}

	/**
	 * A one-shot task that only posts to handler, so the fetch check and the thread start happen
	 * on the handler's thread, not on the timer thread.
	 */
	class ScheduledTaskWithHandeler extends TimerTask
	{
		public void run()
		{
			handler.sendEmptyMessage(0);
		}
	}

}
