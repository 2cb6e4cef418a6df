/*
 * An activity that hosts a four-page ViewPager with a header of buttons (language, hint, sign out,
 * new tweet), an ad banner, a language chooser overlay and a hint popup. It also builds tweet rows
 * for its fragments: displayTwiteList adds each row together with a hidden options strip,
 * openTweetOptionDialog shows and hides those strips, and option clicks go to onClickOptions.
 * onClickOptions either opens the write page or runs PerformTwitterOption off the UI thread.
 * getAuthorization builds one Twitter client and user stream from tokens in
 * GlobalVariables.mSharedPreferences, and shutDownTwitter releases both. onCreate loads the
 * language map first, then calls initializeComponents and then alignComponents, because the latter
 * uses the views, params array and commonToolsObj that the former creates.
 */
package com.galvovia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.text.util.Linkify.TransformFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonTools;
import com.common.GlobalVariables;
import com.common.RectangleAdPopUp;
import com.common.UserProfile;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.twoogleapi.IconPagerAdapter;
import com.twoogleapi.TabPageIndicator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.DirectMessage;
import twitter4j.Query;
import twitter4j.StallWarning;
import twitter4j.StatusDeletionNotice;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.TwitterStream;
import twitter4j.TwitterStreamFactory;
import twitter4j.User;
import twitter4j.UserList;
import twitter4j.UserStreamListener;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Besides drawing its own screen, the activity exposes public helpers such as changePage,
 * displayTwiteList, calculateTime and callBackFromWritePage, which act on its pager, fragments and
 * Twitter client.
 */
public class GalvoviaHomePage extends FragmentActivity
{
	// Local variables
	private Context context;
	private ImageView imgLogo;
	private TabPageIndicator indicator;
	private RelativeLayout mainLayoutObj;
	/**
	 * Holds the nine layouts that alignComponents assigns in order: logo, language, hint, sign
	 * out, new tweet, indicator, pager, ad banner and language overlay. Adding another positioned
	 * view there needs a larger array.
	 */
	private RelativeLayout.LayoutParams params[];
	private ViewPager pager;
	private FragmentPagerAdapter adapter;
	private CommonTools commonToolsObj;
	private TextView lblLanguage, lblSignOut, lblNewTweet, lblHint;
	private RelativeLayout hintLayout;
	/**
	 * A single dialog shared by every PerformTwitterOption run; onPreExecute replaces it and
	 * onPostExecute dismisses it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Written in doInBackground and then read by the toast runnable posted to the UI thread.
	 */
	private String toastMessage = "";
	/**
	 * Created in getAuthorization together with twitterStream, and set back to null together with
	 * it in shutDownTwitter. A non-null value means the stream is already open.
	 */
	private Twitter twitter;
	private TwitterStream twitterStream;
	/**
	 * The row most recently acted on; PerformTwitterOption and showLinkUrlDialog read it, so it
	 * must be assigned before either one runs.
	 */
	private UserProfile currentUserObj;
	private PerformTwitterOption twitterOptionProgress;
	/**
	 * Set to "login" when the user signs out; other classes can read it through
	 * getMyAccountCurAction.
	 */
	private String myAccountCurAction;
	private GalvoviaSearchPage galvoviaSearchPage;
	private GalvoviaTweetsList galvoviaTweetList;
	private GalvoviaLoginPage galvoviaLoginPage;
	private boolean IS_SHUT_DOWN_RUNNING = false;
	private AdView adMobView;
	private LanguageSelectLayout languageSelectLayout;
	private RectangleAdPopUp rectAdPopUp;
	
	/**
	 * Holds hint_number, the one-based line of the next hint, and is_hint_enabled; it is opened
	 * under the same preference name as GlobalVariables.mSharedPreferences.
	 */
	private SharedPreferences sharedPref;
	private GalvoviaHomeTab galvoviaHomeTab;
	private TextView txtHintMessage;
	
	/**
	 * Lowercase three-letter month names in calendar order, so an entry's index equals the
	 * matching Calendar.MONTH value (jan is 0, dec is 11).
	 */
	private ArrayList<String> monthList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galvovia_home);
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Read Language file
		CommonTools.initialiseLanguageList();
		// The language map is loaded once per process. The stored language number is used
		// one-based here, so a setting of 1 selects the first entry of languageNameList.
		if(GlobalVariables.languageDataMap == null)
		{
			GlobalVariables.languageDataMap = new HashMap<String, String>();
			CommonTools.readLanguageFile(GalvoviaHomePage.this, 
					CommonTools.languageNameList.get(CommonTools.getCurrentSetLanguage(GalvoviaHomePage.this) - 1),
					GlobalVariables.languageDataMap);
		}
		// This order is required: alignComponents dereferences params, commonToolsObj and the
		// views that initializeComponents assigns.
		initializeComponents();
		alignComponents();
	}
	
	@Override
	public void onBackPressed() 
	{
		// While the language overlay is visible, Back does nothing. Otherwise, on the Home page
		// with a sub-layout open, Back closes that sub-layout; in every other case it opens the
		// exit screen instead of finishing, after recording this activity in
		// GlobalVariables.fromContext.
		if(languageSelectLayout.getVisibility() == View.INVISIBLE)
		{
			if(pager.getCurrentItem() == 0 && galvoviaHomeTab.isSubLayoutExists())
				galvoviaHomeTab.removeSubTabsLayout();
			else
			{
				GlobalVariables.fromContext = context;
				Intent extitIntent = new Intent(context,ExitScreenActivity.class);
				startActivity(extitIntent);
			}
		}
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// The user stream opened by getAuthorization is released off the UI thread, since closing
		// it waits for the stream's next line.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				shutDownTwitter();
			}
		}).start();
	}
	/**
	 * This method is to declare the variables.
	 */
	public void initializeComponents()
	{
		// Every view and dialog created later uses this context.
		context = this;
		
		// Only the Search and Tweets titles are localised, and each falls back to a fixed English
		// label when its key is missing. The array length (4) is also the adapter's page count, so
		// it must be set before pager.setAdapter below.
		GlobalVariables.TABS = new String[] {"Home","Timeline",GlobalVariables.languageDataMap.get("BTN_SEARCH_LBL") != null ? 
						GlobalVariables.languageDataMap.get("BTN_SEARCH_LBL") : " Search",GlobalVariables.languageDataMap.get("TWEETS_TEXT") != null ? 
								GlobalVariables.languageDataMap.get("TWEETS_TEXT") : " Tweets" };
		
		sharedPref = getSharedPreferences(GlobalVariables.PREFERENCE_NAME, Activity.MODE_PRIVATE);
		if(!sharedPref.contains("hint_number"))
		{
			SharedPreferences.Editor edit = sharedPref.edit();
			edit.putInt("hint_number", 1);
			edit.putBoolean("is_hint_enabled", true);
			edit.commit();
		}
		commonToolsObj = new CommonTools(context);
		monthList  = new ArrayList<String>();
		monthList.add("jan");
		monthList.add("feb");
		monthList.add("mar");
		monthList.add("apr");
		monthList.add("may");
		monthList.add("jun");
		monthList.add("jul");
		monthList.add("aug");
		monthList.add("sep");
		monthList.add("oct");
		monthList.add("nov");
		monthList.add("dec");
		
		// The global preferences are created once per process from the application context, so the
		// object can outlive this activity.
		if(GlobalVariables.mSharedPreferences==null)
		{
			GlobalVariables.mSharedPreferences = getApplicationContext().getSharedPreferences(
					GlobalVariables.PREFERENCE_NAME, Context.MODE_PRIVATE);
		}
		// Positions 0, 2 and 3 use the fragments created a few lines below. Those must exist
		// before the pager first asks for a page.
		adapter = new GoogleMusicAdapter(getSupportFragmentManager());
		
		mainLayoutObj = (RelativeLayout)findViewById(R.id.TGLHome_mainLayout);
		imgLogo = (ImageView)findViewById(R.id.TGLHome_imgToogle);
		lblLanguage = (TextView)findViewById(R.id.TGLHome_lblLanguage);
		// The hint label is not part of the XML layout; alignComponents adds it to mainLayoutObj.
		lblHint = new TextView(context);
		lblSignOut = (TextView)findViewById(R.id.TGLHome_lblSignIn);
		lblNewTweet = (TextView) findViewById(R.id.TGLHome_lblNewTweet);
		pager = (ViewPager)findViewById(R.id.pager);
		indicator = (TabPageIndicator)findViewById(R.id.indicator);
		galvoviaHomeTab = new GalvoviaHomeTab();
		galvoviaSearchPage = new GalvoviaSearchPage();
		galvoviaTweetList = new GalvoviaTweetsList();
		
		// Filled by alignComponents; see the field.
		params = new RelativeLayout.LayoutParams[9];
		
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
	
		// When the language choice is saved, the tab titles are rebuilt from the refreshed
		// languageDataMap, the indicator tabs are renamed, and the three fragments relabel
		// themselves. galvoviaLoginPage is set only after the pager has built page 1.
		languageSelectLayout = new LanguageSelectLayout(context, commonToolsObj)
		{
			@Override
			public void onSaveBtnClicked()
			{
				GlobalVariables.TABS = new String[] {"Home","Timeline",GlobalVariables.languageDataMap.get("BTN_SEARCH_LBL") != null ? 
						GlobalVariables.languageDataMap.get("BTN_SEARCH_LBL") : " Search",GlobalVariables.languageDataMap.get("TWEETS_TEXT") != null ? 
								GlobalVariables.languageDataMap.get("TWEETS_TEXT") : " Tweets" };
				
				lblLanguage.setText(GlobalVariables.languageDataMap.get("HOME_LBL_LANGUAGE") != null ? 
						GlobalVariables.languageDataMap.get("HOME_LBL_LANGUAGE") : getString(R.string.home_lbl_language));
				
				// Uses the indicator's child count, so no more tabs are renamed than the indicator
				// holds.
				for(int cnt=0;cnt<indicator.getChildsCount();cnt++)
				{
					indicator.setTabTitle(cnt,GlobalVariables.TABS[cnt]);
				}
				
				galvoviaLoginPage.changeDataAccordingToLanguage();
				galvoviaSearchPage.updateDisplay();
				galvoviaTweetList.changeDataAccordingToLanguage();
			}
		};
		
		// The listener is attached to the indicator, which receives the pager's page changes. The
		// hint shows again, if enabled, each time the Home page becomes current; the check reads
		// pager.getCurrentItem() rather than position.
		indicator.setOnPageChangeListener(new OnPageChangeListener() 
		{
			@Override
			public void onPageSelected(int position) 
			{
				if(pager.getCurrentItem() == 0)
				{
					boolean isHintEnabled = sharedPref.getBoolean("is_hint_enabled", true);
					if(isHintEnabled)
						showHint();
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{	}
			
			@Override
			public void onPageScrollStateChanged(int arg0) 
			{	}
		});
	}
	/**
	 * This method is to set the bounds for the layout 
	 * and other components.
	 */
	public void alignComponents()
	{
		// Starts at -1 so that each ++index yields the next free slot, beginning at 0.
		int index = -1;
		// Two percent of the screen width; for example, 720 px gives 14 px.
		int sizePadding = (commonToolsObj.SCREEN_WIDTH * 2) / 100;
		GradientDrawable border = new GradientDrawable();
		
		// Full width and 12% of the height, for example 153 px on a 1280 px screen. The right
		// padding of half the width keeps the logo image in the left half of the band.
		params[++index] = new RelativeLayout.LayoutParams(commonToolsObj.SCREEN_WIDTH,(commonToolsObj.SCREEN_HEIGHT * 12)/100);
		imgLogo.setLayoutParams(params[index]);
		imgLogo.setPadding(0, sizePadding/2, (commonToolsObj.SCREEN_WIDTH * 50)/100, (sizePadding/2) + sizePadding);
		imgLogo.setBackgroundColor(Color.parseColor("#7f7f7f"));
		
		// One drawable instance serves as the rounded dark background of the language, hint and
		// new-tweet labels.
		GradientDrawable imgBirdLogoutGD = new GradientDrawable();
		imgBirdLogoutGD.setStroke(1, Color.parseColor("#55000000"));
		imgBirdLogoutGD.setColor(Color.parseColor("#292827"));
		imgBirdLogoutGD.setCornerRadius(4f);
		
		// Each of the four header buttons is 21.5% wide and 7% tall, at 3% from the top. With left
		// margins of 11%, 33%, 55% and 77%, they span 11–32.5, 33–54.5, 55–76.5 and 77–98.5
		// percent of the width, leaving a small gap between buttons.
		params[++index] = new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH * 215)/1000,(commonToolsObj.SCREEN_HEIGHT * 7)/100);
		params[index].topMargin = (commonToolsObj.SCREEN_HEIGHT * 3)/100;
		params[index].leftMargin = (commonToolsObj.SCREEN_WIDTH * 55)/100;
		// Shows the sign-out label only when the login flag in preferences is set.
		updateLabel();
		lblLanguage.setTextSize(commonToolsObj.TEXT_SIZE);
		lblLanguage.setGravity(Gravity.CENTER);
		lblLanguage.setTextColor(Color.WHITE);
		lblLanguage.setText(GlobalVariables.languageDataMap.get("HOME_LBL_LANGUAGE") != null ? 
				GlobalVariables.languageDataMap.get("HOME_LBL_LANGUAGE") : getString(R.string.home_lbl_language));
		
		lblLanguage.setLayoutParams(params[index]);
		lblLanguage.setBackgroundDrawable(imgBirdLogoutGD);
		lblLanguage.setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View arg0)
			{
				// The overlay is made visible first and then refreshed to the current language.
				languageSelectLayout.setVisibility(View.VISIBLE);
				languageSelectLayout.setDataAccordingToLanguage();
			}
		});
		
		params[++index] = new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH * 215)/1000,(commonToolsObj.SCREEN_HEIGHT * 7)/100);
		params[index].topMargin = (commonToolsObj.SCREEN_HEIGHT * 3)/100;
		params[index].leftMargin = (commonToolsObj.SCREEN_WIDTH * 77)/100;
		lblHint.setLayoutParams(params[index]);
		lblHint.setText("Hint");
		lblHint.setTextColor(Color.WHITE);
		lblHint.setTextSize(commonToolsObj.TEXT_SIZE);
		lblHint.setGravity(Gravity.CENTER);
		lblHint.setBackgroundDrawable(imgBirdLogoutGD);
		// Added here because the hint label is created in code, not found in the layout.
		mainLayoutObj.addView(lblHint);
		lblHint.setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View arg0)
			{
				showHint();
			}
		});
		
		params[++index] = new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH * 215)/1000,(commonToolsObj.SCREEN_HEIGHT * 7)/100);
		params[index].topMargin = (commonToolsObj.SCREEN_HEIGHT * 3)/100;
		// The sign-out label sits in the top band left of New Tweet, and starts invisible.
		params[index].leftMargin = (commonToolsObj.SCREEN_WIDTH * 11)/100;
		updateLabel();
		lblSignOut.setTextSize(commonToolsObj.TEXT_SIZE);
		lblSignOut.setVisibility(View.INVISIBLE);
		lblSignOut.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		lblSignOut.setPadding(0, 0, (commonToolsObj.SCREEN_WIDTH * 2)/100, 0);
		lblSignOut.setTextColor(Color.WHITE);
		lblSignOut.setText(GlobalVariables.languageDataMap.get("LBL_SIGN_OUT") != null ? 
				GlobalVariables.languageDataMap.get("LBL_SIGN_OUT") : getString(R.string.lbl_sign_out));
		lblSignOut.setLayoutParams(params[index]);
		lblSignOut.setBackgroundColor(Color.GRAY);
		lblSignOut.setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View arg0) 
			{
				// Sign-out first clears the stored tokens and flag, resets the login page to its
				// signed-out layout and hides this label. Only then does it tear down the Twitter
				// objects.
				if(isUserAlreadyLogin())
				{
					clearLoginDetails();
					setMyAccountCurAction("login");
					galvoviaLoginPage.alignComponentsIfNotLoggedIn();
					updateLabel();
					// shutDownTwitter runs in doInBackground, and the first-screen launch and
					// finish follow it, so the next screen opens only after the client and stream
					// have been released.
					Thread thread = new Thread(new Runnable() 
					{	
						@Override
						public void run() 
						{
							AsyncTask<String, String, String> logoutProcess = new AsyncTask<String, String, String>()
							{
								@Override
								protected String doInBackground(String... arg0)
								{
									shutDownTwitter();
									
									Intent loginIntent = new Intent(context,FirstScreenActivity.class);
									startActivity(loginIntent);
									finish();
									return null;
								}
							};
							logoutProcess.execute();
						}
					});
					thread.start();
				}
			}
		});
		
		
		params[++index] = new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH * 215)/1000,(commonToolsObj.SCREEN_HEIGHT * 7)/100);
		params[index].topMargin = (commonToolsObj.SCREEN_HEIGHT * 3)/100;
		params[index].leftMargin = (commonToolsObj.SCREEN_WIDTH * 33)/100;
		lblNewTweet.setLayoutParams(params[index]);
		lblNewTweet.setText("New Tweet");
		lblNewTweet.setTextSize(commonToolsObj.TEXT_SIZE);
		lblNewTweet.setBackgroundDrawable(imgBirdLogoutGD);
		lblNewTweet.setTextColor(Color.WHITE);
		lblNewTweet.setGravity(Gravity.CENTER);
		lblNewTweet.setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View arg0) 
			{
				// Makes sure a client exists, shares it through GlobalVariables.twitterObj and
				// opens the write page with an empty message. Option -1 sets this apart from the
				// reply (0), retweet (1) and direct-message (3) launches in onClickOptions.
				if(isUserAlreadyLogin())
				{
					twitter = getAuthorization();
					GlobalVariables.twitterObj = twitter;
					String text="";
					
					Intent replyIntent = new Intent(GalvoviaHomePage.this, TwitteWritePage.class);
					replyIntent.putExtra("msg", text);
					replyIntent.putExtra("option", -1);
					startActivity(replyIntent);	
				}
				else
					commonToolsObj.displayConfirmDialog(GlobalVariables.languageDataMap.get("NEED_LOGIN_NEW_TWEET") != null ? 
							GlobalVariables.languageDataMap.get("NEED_LOGIN_NEW_TWEET") : getString(R.string.need_login_new_tweet));
			}
		});
		
		
		// The tab strip fills 12% to 22% of the height. The pager starts at 22% and ends where the
		// ad banner begins. For example, on a 1280 px screen with a 75 px banner, the pager starts
		// at 281 px, is 998 − 75 = 923 px tall, and the banner's top is at 1205 px.
		params[++index] = new RelativeLayout.LayoutParams(commonToolsObj.SCREEN_WIDTH,(commonToolsObj.SCREEN_HEIGHT * 10)/100);
		params[index].topMargin = (commonToolsObj.SCREEN_HEIGHT * 12)/100;
		indicator.setLayoutParams(params[index]);
		
		params[++index] = new RelativeLayout.LayoutParams(commonToolsObj.SCREEN_WIDTH,((commonToolsObj.SCREEN_HEIGHT * 78)/100) - commonToolsObj.ADMOB_HEIGHT);
		params[index].topMargin = (commonToolsObj.SCREEN_HEIGHT * 22)/100;
		pager.setLayoutParams(params[index]);
		
		params[++index] = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params[index].topMargin = commonToolsObj.SCREEN_HEIGHT - commonToolsObj.ADMOB_HEIGHT;
		
		adMobView = new AdView(this, AdSize.BANNER,GlobalVariables.AD_MOB_PUBLISHTER_ID);
		AdRequest request = new AdRequest();
		adMobView.setLayoutParams(params[index]);
		// Ads are requested in testing mode.
		request.setTesting(true);
		adMobView.loadAd(request);
		mainLayoutObj.addView(adMobView);
		
		// The hint layout is added to mainLayoutObj here, before the language overlay, so on a
		// first launch the overlay draws above the hint.
		boolean isHintEnabled = sharedPref.getBoolean("is_hint_enabled", true);
		if(isHintEnabled)
			showHint();
		
		params[++index] = new RelativeLayout.LayoutParams(commonToolsObj.SCREEN_WIDTH, commonToolsObj.SCREEN_HEIGHT);
		languageSelectLayout.setLayoutParams(params[index]);
		mainLayoutObj.addView(languageSelectLayout);
		
		// The language chooser opens by itself only on the first launch.
		if(CommonTools.isAppLaunchFirstTime(this))
			languageSelectLayout.setVisibility(View.VISIBLE);
		else
			languageSelectLayout.setVisibility(View.INVISIBLE);
	}
	/**
	 * This method is to provide interface between the fragments.
	 */
	public void changePage()
	{
		// Returns to the Home page.
		pager.setCurrentItem(0);
	}
	/**
	 * This method is to provide interface between the fragments.
	 */
	public void changePage(ArrayList<Query> queryList)
	{
		// Moves to the fourth page (the tweet list) and passes the search queries to it.
		pager.setCurrentItem(3);
		galvoviaTweetList.callFromSearchPage(queryList);
	}
	
	/**
	 * This method is to check whether enabled or not.
	 */
	public boolean isLocationFilterEnable()
	{
		// Returns false until a value has been stored.
		return GlobalVariables.mSharedPreferences.getBoolean("location_filter", false);
	}
	
	/**
	 * This method is get the rate limit value.
	 */
	public int getRateLimit()
	{
		// Returns -1 when no rate limit has been stored.
		return GlobalVariables.mSharedPreferences.getInt("rate_limit", -1);
	}
	
	/**
	 * This method is to set the location filter.
	 */
	public void setLocationFilter(boolean value)
	{
		SharedPreferences.Editor editor = GlobalVariables.mSharedPreferences.edit();
		editor.putBoolean("location_filter", value);
		editor.commit();
	}
	/**
	 * This method is to show the ad mob rect pop up.
	 */
	public void showRectAdMobPopUp()
	{
		// The popup is created and added to the layout once; later calls just make it visible
		// again.
		if(rectAdPopUp == null)
		{
			rectAdPopUp = new RectangleAdPopUp(context, commonToolsObj);
			mainLayoutObj.addView(rectAdPopUp);
		}
		else
			rectAdPopUp.setVisibility(View.VISIBLE);
	}
	/**
	 * This method is to check whether the user is already
	 * login or not.
	 */
	public boolean isUserAlreadyLogin() 
	{
		// Returns false when the key is missing, which is also the state clearLoginDetails leaves
		// behind.
		return GlobalVariables.mSharedPreferences.getBoolean("isTwitterLogedIn", false);
	}
	/**
	 * This method is to clear all the login details from the 
	 * Shared Preference.
	 */
	public void clearLoginDetails() 
	{
		// Removes the tokens, the user id and the login flag in one commit, so isUserAlreadyLogin
		// returns false afterwards.
		SharedPreferences.Editor e = GlobalVariables.mSharedPreferences.edit();
		e.remove("oauth_token");
		e.remove("oauth_token_secret");
		e.remove("isTwitterLogedIn");
		e.remove("tw_user_id");
		e.commit();
	}
	/**
	 * This method is to display the tweets.
	 */
	public void displayTwiteList(final ArrayList<RelativeLayout> layoutList,
			ArrayList<UserProfile> displayTwiteList,final LinearLayout scrollLayoutObj,final boolean isAnimate)
	{
		// Each profile becomes a content row plus a hidden options strip. Both are inserted at
		// indexes 0 and 1 of scrollLayoutObj, so later profiles end up above earlier ones and
		// existing children shift down. After two profiles the order is row1, strip1, row0,
		// strip0. This puts every content row at an even index with its strip right after it,
		// which openTweetOptionDialog relies on.
		layoutList.clear();
		
		for(int cnt=0;cnt<displayTwiteList.size();cnt++)
		{
			final ImageView imgUser = new ImageView(context);
			final TextView lblUserName = new TextView(context);
			final TextView lblDate = new TextView(context);
			final TextView lblTweetText = new TextView(context);
			
			// Four slots: name, date (only when isAnimate is false), avatar and tweet text.
			final RelativeLayout.LayoutParams params[] = new RelativeLayout.LayoutParams[4];
			int index=-1;
			
			final RelativeLayout twiteContentLayout = new RelativeLayout(context);
			RelativeLayout twiteOptionLayout = new RelativeLayout(context);
			
			params[++index] = new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH * 70)/100, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params[index].topMargin = (commonToolsObj.SCREEN_HEIGHT * 1)/100;
			params[index].leftMargin = (commonToolsObj.SCREEN_WIDTH * 2)/100;
			lblUserName.setLayoutParams(params[index]);
			// The name is a bold link to the profile page built from getUserEmaildId, and the same
			// value is shown after "@".
			lblUserName.setText(Html.fromHtml("<b><a href=\"https://twitter.com/"+displayTwiteList.get(cnt).getUserEmaildId()+"\">"+
							displayTwiteList.get(cnt).getUserName()+"</a></b>"+"  @"+displayTwiteList.get(cnt).getUserEmaildId()));
			lblUserName.setTextColor(Color.BLACK);
			lblUserName.setTextSize(commonToolsObj.TEXT_SIZE);
			lblUserName.setMovementMethod(LinkMovementMethod.getInstance());
			// The "blue" tag means the row's options strip is closed; openTweetOptionDialog
			// switches it to "yellow" while the strip is open.
			lblUserName.setTag("blue");
			// A per-row id that the avatar and text can be placed BELOW; row 2, for example, gets
			// 21. The row layouts themselves use the plain index.
			lblUserName.setId(((cnt*10)+1));
			lblUserName.setOnClickListener(new OnClickListener() 
			{	
				@Override
				public void onClick(View arg0) 
				{
					openTweetOptionDialog(twiteContentLayout, isAnimate,layoutList);
				}
			});
			
			// Rows built with isAnimate set have no date column; the same flag later picks which
			// fragment's clickLayoutId openTweetOptionDialog updates.
			if(!isAnimate)
			{
				params[++index] = new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH * 26)/100, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params[index].topMargin = (commonToolsObj.SCREEN_HEIGHT * 1)/100;
				params[index].leftMargin = (commonToolsObj.SCREEN_WIDTH * 72)/100;
				lblDate.setLayoutParams(params[index]);
				lblDate.setText(displayTwiteList.get(cnt).getCreatedAt());
				lblDate.setTextColor(Color.BLACK);
				lblDate.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				lblDate.setTextSize(commonToolsObj.TEXT_SIZE);
			}
			
			// A square avatar 15% of the screen width, for example 108 px on a 720 px screen.
			params[++index] = new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH * 15)/100, (commonToolsObj.SCREEN_WIDTH * 15)/100);
			params[index].topMargin = (commonToolsObj.SCREEN_WIDTH * 1)/100;
			params[index].leftMargin = (commonToolsObj.SCREEN_WIDTH * 2)/100;
			params[index].addRule(RelativeLayout.BELOW,lblUserName.getId());
			imgUser.setLayoutParams(params[index]);
			// Profiles without a bitmap show the placeholder at alpha 80 of 255.
			if(displayTwiteList.get(cnt).getUserImgBitmap() == null)
			{
				imgUser.setImageResource(R.drawable.no_image);
				imgUser.getDrawable().setAlpha(80);
			}
			else
				imgUser.setImageBitmap(displayTwiteList.get(cnt).getUserImgBitmap());
			
			final String userScreenName = displayTwiteList.get(cnt).getUserEmaildId();
			imgUser.setOnClickListener(new OnClickListener() 
			{	
				@Override
				public void onClick(View arg0) 
				{
					Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/"+userScreenName));
					startActivity(openLinkIntent);
				}
			});
			
			
			params[++index] = new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH * 79)/100, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params[index].topMargin = (commonToolsObj.SCREEN_WIDTH * 1)/100;
			params[index].leftMargin = (commonToolsObj.SCREEN_WIDTH * 21)/100;
			params[index].addRule(RelativeLayout.BELOW,lblUserName.getId());
			lblTweetText.setLayoutParams(params[index]);
			lblTweetText.setTextColor(Color.BLACK);
			lblTweetText.setTextSize(commonToolsObj.TEXT_SIZE);
			lblTweetText.setText(displayTwiteList.get(cnt).getUserTweetText());
			// Links are added only when the profile lists URL entities. Web URLs are linked first,
			// then @mentions.
			if(displayTwiteList.get(cnt).getUrlEntitiesList().size() != 0)
			{
				Linkify.addLinks(lblTweetText, Linkify.WEB_URLS);
				TransformFilter mentionFilter = new TransformFilter() 
				{
					// Returns the captured handle without "@", so "@abc" links to the scheme
					// followed by "abc".
					public final String transformUrl(final Matcher match, String url) 
					{
							return match.group(1);
					}
				};
				Pattern mentions = Pattern.compile("@([A-Za-z0-9_-]+)");
				String scheme = "http://twitter.com/";
				Linkify.addLinks(lblTweetText, mentions, scheme, null, mentionFilter);
				lblTweetText.setMovementMethod(ArrowKeyMovementMethod.getInstance());
				lblTweetText.setLinkTextColor(Color.BLUE);
			}
			lblTweetText.setOnClickListener(new OnClickListener() 
			{	
				@Override
				public void onClick(View arg0) 
				{
					openTweetOptionDialog(twiteContentLayout, isAnimate, layoutList);
				}
			});
			layoutList.add(twiteContentLayout);
			
			// Both layouts of a row share the id cnt, which is how openTweetOptionDialog finds a
			// row's children in the parent.
			twiteContentLayout.setId((cnt));
			twiteOptionLayout.setId((cnt));
			
			twiteContentLayout.addView(lblUserName);
			if(!isAnimate)
				twiteContentLayout.addView(lblDate);
			twiteContentLayout.addView(imgUser);
			twiteContentLayout.addView(lblTweetText);
			
			twiteOptionLayout.setVisibility(View.GONE);
			
			// Even and odd rows get two slightly different translucent greys.
			if(cnt%2 == 0)
				twiteContentLayout.setBackgroundColor(Color.parseColor("#55D1D1D1"));
			else
				twiteContentLayout.setBackgroundColor(Color.parseColor("#55C2C2C2"));
			twiteOptionLayout.setBackgroundColor(Color.parseColor("#7A7879"));
			
			TableLayout.LayoutParams contentLayoutParam = new TableLayout.LayoutParams(commonToolsObj.SCREEN_WIDTH,TableLayout.LayoutParams.WRAP_CONTENT);
			contentLayoutParam.topMargin = (commonToolsObj.SCREEN_HEIGHT * 1)/100;
			// The minimum row height, 24% of the width, is also the distance the animated list
			// slides in from below.
			twiteContentLayout.setMinimumHeight((commonToolsObj.SCREEN_WIDTH * 24)/100);
			
			// The strip is filled before both layouts are added, so it is complete when first
			// shown.
			addButtonsInOptionLayout(twiteOptionLayout,displayTwiteList.get(cnt));
			scrollLayoutObj.addView(twiteContentLayout, 0, contentLayoutParam);
			scrollLayoutObj.addView(twiteOptionLayout, 1, new TableLayout.LayoutParams(commonToolsObj.SCREEN_WIDTH,
					(commonToolsObj.SCREEN_HEIGHT * 15)/100));
			
			twiteContentLayout.setOnClickListener(new OnClickListener()
			{	
				@Override
				public void onClick(View arg0) 
				{
					openTweetOptionDialog(arg0, isAnimate,layoutList);
				}
			});
		}
		
		if(isAnimate)
		{
			// The whole list slides down by one minimum row height over one second, so new rows
			// appear to enter from the top.
			TranslateAnimation layoutMoveAnim = new TranslateAnimation(0, 0, -(commonToolsObj.SCREEN_WIDTH * 24)/100, 0);
			layoutMoveAnim.setDuration(1000);
			
			scrollLayoutObj.setAnimation(layoutMoveAnim);
		}
	}
	/**
	 * This method is to add the image and text sections to the 
	 * option layout.
	 * @param optionLayout
	 */
	public void addButtonsInOptionLayout(RelativeLayout optionLayout,final UserProfile userObj)
	{
		// Twenty slots, of which the six options use twelve (an icon and a label each).
		final RelativeLayout.LayoutParams params[] = new RelativeLayout.LayoutParams[20];
		int index = -1;
		// Two percent of the height; every icon sits at this offset, and each label sits one icon
		// height (10% of the width) lower.
		int topMargin = ((commonToolsObj.SCREEN_HEIGHT * 20)/1000);
		int leftMargin = (commonToolsObj.SCREEN_WIDTH * 2)/100;
		
		// The order here fixes the option numbers onClickOptions receives: 0 reply, 1 retweet, 2
		// follow, 3 direct message, 4 favorite, 5 links.
		final String options[] = new String[]{
			GlobalVariables.languageDataMap.get("LBL_REPLY") != null ? GlobalVariables.languageDataMap.get("LBL_REPLY") : getString(R.string.lbl_reply),
			GlobalVariables.languageDataMap.get("LBL_RETWEET") != null ? GlobalVariables.languageDataMap.get("LBL_RETWEET") : getString(R.string.lbl_retweet),
			GlobalVariables.languageDataMap.get("LBL_FOLLOW") != null ? GlobalVariables.languageDataMap.get("LBL_FOLLOW") : getString(R.string.lbl_follow),
			GlobalVariables.languageDataMap.get("LBL_DM") != null ? GlobalVariables.languageDataMap.get("LBL_DM") : getString(R.string.lbl_dm), 
			GlobalVariables.languageDataMap.get("LBL_FAVORITE") != null ? GlobalVariables.languageDataMap.get("LBL_FAVORITE") : getString(R.string.lbl_favorite), 
			GlobalVariables.languageDataMap.get("LBL_LINKS") != null ? GlobalVariables.languageDataMap.get("LBL_LINKS") : getString(R.string.lbl_links)
			};
		
		// Drawables in the same order as the labels above.
		int optionImgId[] = new int[]{R.drawable.reply, R.drawable.retweet, R.drawable.follow_me,R.drawable.dm,R.drawable.favorite,R.drawable.link};
		
		for(int cnt=0;cnt<options.length;cnt++)
		{	
			// A per-iteration copy of the index, since the click listeners must capture an
			// effectively final value.
			final int pos = cnt;
			ImageView imgIcon = new ImageView(context);
			TextView lblReply = new TextView(context);
			
			params[++index] = new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH * 10)/100,(commonToolsObj.SCREEN_WIDTH * 10)/100);
			params[index].topMargin = topMargin;
			// Each column is 16% wide and starts at leftMargin; the 10% icon is pushed 3.6%
			// further in. On a 720 px screen, the first column starts at 14 px with its icon at 39
			// px, and each later column moves 115 px to the right.
			params[index].leftMargin = ((commonToolsObj.SCREEN_WIDTH * 36)/1000) + leftMargin;
			imgIcon.setImageResource(optionImgId[cnt]);
			imgIcon.setLayoutParams(params[index]);
			imgIcon.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					onClickOptions(userObj, pos);
				}
			});
			
			params[++index] = new RelativeLayout.LayoutParams(((commonToolsObj.SCREEN_WIDTH * 16)/100),((commonToolsObj.SCREEN_HEIGHT * 5)/100));
			params[index].topMargin = ((commonToolsObj.SCREEN_WIDTH * 10)/100) + topMargin;
			params[index].leftMargin = leftMargin;
			lblReply.setText(options[cnt]);
			lblReply.setTextSize(commonToolsObj.TEXT_SIZE);
			lblReply.setGravity(Gravity.CENTER);
			lblReply.setLayoutParams(params[index]);
			lblReply.setTextColor(Color.BLACK);
			lblReply.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					onClickOptions(userObj, pos);
				}
			});
			
			// Icon then label, so the labels end up at child indexes 1, 3, 5, 7, 9 and 11;
			// openTweetOptionDialog relabels them at i*2+1.
			optionLayout.addView(imgIcon);
			optionLayout.addView(lblReply);
			
			leftMargin = leftMargin + ((commonToolsObj.SCREEN_WIDTH * 16)/100);
		}
	}
	/**
	 * This method is to unregister the user from the Observing
	 * the User Stream.
	 */
	public synchronized void shutDownTwitter()
	{	
		// Calls are serialised, so a second one finds the fields already null and does nothing.
		// Both fields are set to null so getAuthorization will build fresh objects.
		if(IS_SHUT_DOWN_RUNNING == false)
		{	
			IS_SHUT_DOWN_RUNNING = true;
			
			if(twitter!=null)
			{	
				twitter.shutdown();
				twitter=null;
			}
			
			if(twitterStream != null)
			{
				commonToolsObj.printMessageOnScreen("Hel To Twiiter stream");
				// The stream is cleaned up before shutdown, and only then is the field set to
				// null.
				twitterStream.cleanUp();
				twitterStream.shutdown();
				twitterStream = null;
			}
				
			IS_SHUT_DOWN_RUNNING = false;
		}
	}
	/**
	 * This method is to open the options view related to 
	 * each row
	 */
	public void onClickOptions(final UserProfile userObj,int selectedOption)
	{
		// The links option works without a login; every other option needs the stored login flag,
		// otherwise a not-logged-in dialog appears.
		GlobalVariables.fromContext = this;
		if(selectedOption == 5)
		{	
			// Stored first because showLinkUrlDialog reads the entities from this field.
			currentUserObj = userObj;
			
			if(currentUserObj.getUrlEntitiesList().size() != 0)
				showLinkUrlDialog();
			else
			{
				Toast.makeText(context, getResources().getString(R.string.no_view_links), Toast.LENGTH_SHORT).show();
			}
		}
		else if(isUserAlreadyLogin())
		{
			if(selectedOption == 0)
			{
				// Reply opens the write page with "@" plus the handle, the tweet id, and option 0.
				twitter = getAuthorization();
				GlobalVariables.twitterObj = twitter;
				currentUserObj = userObj;
				String text="@"+userObj.getUserEmaildId();
				
				Intent replyIntent = new Intent(GalvoviaHomePage.this, TwitteWritePage.class);
				replyIntent.putExtra("msg", text);
				replyIntent.putExtra("tweet_id", userObj.getUserTwiteId());
				replyIntent.putExtra("option", 0);
				startActivity(replyIntent);	
			}
			else if(selectedOption == 1)
			{
				twitter = getAuthorization();
				GlobalVariables.twitterObj = twitter;
				currentUserObj = userObj;
				// Retweet pre-fills "RT @handle : text" and passes option 1 along with the tweet
				// id.
				String text="RT @"+userObj.getUserEmaildId()+" : "+ userObj.getUserTweetText();
				
				Intent replyIntent = new Intent(GalvoviaHomePage.this, TwitteWritePage.class);
				replyIntent.putExtra("msg", text);
				replyIntent.putExtra("tweet_id", userObj.getUserTwiteId());
				replyIntent.putExtra("option", 1);
				startActivity(replyIntent);	
			}
			else if(selectedOption == 2)
			{
				currentUserObj = userObj;
				twitterOptionProgress = new PerformTwitterOption();
				// Follow runs in the background with action "2"; doInBackground reads the user id
				// from currentUserObj.
				twitterOptionProgress.execute(""+2);
			}
			else if(selectedOption == 3)
			{
				twitter = getAuthorization();
				GlobalVariables.twitterObj = twitter;
				currentUserObj = userObj;
				
				Intent replyIntent = new Intent(GalvoviaHomePage.this, TwitteWritePage.class);
				replyIntent.putExtra("msg", "");
				// A direct message passes the recipient's user id and option 3, with an empty
				// message.
				replyIntent.putExtra("user_id", userObj.getUserId());
				replyIntent.putExtra("option", 3);
				startActivity(replyIntent);
			}
			else if(selectedOption == 4)
			{
				currentUserObj = userObj;
				twitterOptionProgress = new PerformTwitterOption();
				// Favorite runs in the background with action "4", using the tweet id in
				// currentUserObj.
				twitterOptionProgress.execute(""+4);
			}
			
		}
		else
		{
			commonToolsObj.displayConfirmDialog(GlobalVariables.languageDataMap.get("NOT_LOGGED_IN") != null ? 
					GlobalVariables.languageDataMap.get("NOT_LOGGED_IN") : getString(R.string.not_logged_in));
		}
	}
	/**
	 * This method is to show or hide the tweet options
	 * (reply, retweet, follow, ...) below the clicked row.
	 */
	public void openTweetOptionDialog(View view, boolean isAnimate,ArrayList<RelativeLayout> layoutList)
	{
		try
		{
			// view is a content row, and its parent is the LinearLayout that displayTwiteList
			// fills.
			RelativeLayout layoutObj = (RelativeLayout)view;
			LinearLayout parent = (LinearLayout)layoutObj.getParent();
			
			// The clicked row id is saved in the fragment that owns the list. The tweet list is
			// used for animated rows, the login page for the rest.
			if(isAnimate)
				galvoviaTweetList.clickLayoutId = layoutObj.getId();
			else
				galvoviaLoginPage.clickLayoutId = layoutObj.getId();
			
			// A "blue" row is closed. Its strip is opened and relabelled in the current language,
			// and an animated list is paused while it is open.
			if(((TextView)layoutObj.getChildAt(0)).getTag().toString().equals("blue"))
			{
				System.out.println("Child Count :: "+parent.getChildCount());
				for(int childPos=0;childPos<parent.getChildCount();childPos++)
				{
					// Both the content row and its strip carry the row id. The strip is the match
					// at an odd index, and only that match gets new labels.
					if(view.getId() == parent.getChildAt(childPos).getId())
					{
						System.out.println("Inside If ");
						((TextView)layoutObj.getChildAt(0)).setTag("yellow");
						
						String options[] = new String[]{
								GlobalVariables.languageDataMap.get("LBL_REPLY") != null ? GlobalVariables.languageDataMap.get("LBL_REPLY") : getString(R.string.lbl_reply),
								GlobalVariables.languageDataMap.get("LBL_RETWEET") != null ? GlobalVariables.languageDataMap.get("LBL_RETWEET") : getString(R.string.lbl_retweet),
								GlobalVariables.languageDataMap.get("LBL_FOLLOW") != null ? GlobalVariables.languageDataMap.get("LBL_FOLLOW") : getString(R.string.lbl_follow),
								GlobalVariables.languageDataMap.get("LBL_DM") != null ? GlobalVariables.languageDataMap.get("LBL_DM") : getString(R.string.lbl_dm), 
								GlobalVariables.languageDataMap.get("LBL_FAVORITE") != null ? GlobalVariables.languageDataMap.get("LBL_FAVORITE") : getString(R.string.lbl_favorite), 
								GlobalVariables.languageDataMap.get("LBL_LINKS") != null ? GlobalVariables.languageDataMap.get("LBL_LINKS") : getString(R.string.lbl_links)
								};
						parent.getChildAt(childPos).setVisibility(View.VISIBLE);
						if(childPos%2==1)
						{
							for(int i=0;i<options.length;i++)
							{
								System.out.println("Value of i : "+i);
								((TextView)((RelativeLayout)parent.getChildAt(childPos)).getChildAt(i*2+1)).setText(options[i]);
							}
						}
						if(isAnimate)
							galvoviaTweetList.pauseTweets();
					}
				}
				
			}
			else
			{
				// An open row: a visible child with the clicked id gets its following sibling
				// hidden, which for the content row is its options strip. An animated list then
				// resumes.
				for(int childPos=0;childPos<parent.getChildCount();childPos++)
				{
					if(view.getId() == parent.getChildAt(childPos).getId())
						if(parent.getChildAt(childPos).getVisibility() == View.VISIBLE)
						{
							((TextView)layoutObj.getChildAt(0)).setTag("blue");
							parent.getChildAt(childPos+1).setVisibility(View.GONE);
							
							if(isAnimate)
								galvoviaTweetList.resumeTweets();
						}
				}
			}
			
			// Afterwards, the strip of every other row in layoutList that is still open is closed
			// and its tag reset, so at most the clicked row stays open.
			for(RelativeLayout layout : layoutList)
			{
				if(isAnimate)
					clickLayoutId = galvoviaTweetList.clickLayoutId;
				else
					clickLayoutId = galvoviaLoginPage.clickLayoutId;
				
				if(clickLayoutId != layout.getId())
				{
					LinearLayout parentLayout = (LinearLayout) layout.getParent();

					for(int childPos=0;childPos<parentLayout.getChildCount();childPos++)
					{
						if(layout.getId() == parentLayout.getChildAt(childPos).getId())
						{
							if(parentLayout.getChildAt(childPos).getVisibility() == View.VISIBLE)
							{
								((TextView)layout.getChildAt(0)).setTag("blue");
								parentLayout.getChildAt(childPos+1).setVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure here, such as a failed cast or a fragment that is not yet built, is
			// printed, and the click has no further effect.
			e.printStackTrace();
		}
	}
	
	/**
	 * This method is to get the twitter object.
	 */
	public Twitter getAuthorization() 
	{
	    // Built on first use and then cached until shutDownTwitter sets the field back to null.
	    // Both the REST client and the stream use the same configuration and the access token
	    // stored at login.
	    if (twitter == null) 
	    {
	            String access_token = GlobalVariables.mSharedPreferences.getString("oauth_token", "");
	            String access_token_secret = GlobalVariables.mSharedPreferences.getString("oauth_token_secret", "");
	            AccessToken accessToken = new AccessToken(access_token, access_token_secret);

	            ConfigurationBuilder builder = new ConfigurationBuilder();

	            builder.setOAuthConsumerKey(GlobalVariables.TWITTER_CONSUMER_KEY);
	            builder.setOAuthConsumerSecret(GlobalVariables.TWITTER_CONSUMER_SECRET);
	            builder.setIncludeEntitiesEnabled(true);
	            builder.setIncludeMyRetweetEnabled(true);
	            builder.setIncludeRTsEnabled(true);
	            // Entities are included so tweets carry URL data, and retweets are requested as
	            // well; SSL is enabled.
	            builder.setUseSSL(true);
	            Configuration configuration = builder.build();
	            TwitterFactory factory = new TwitterFactory(configuration);
	            twitter = factory.getInstance(accessToken);
	            TwitterStreamFactory streamFactory = new TwitterStreamFactory(configuration);
	           
	            twitterStream = streamFactory.getInstance(accessToken);
	            
	            // Of all the callbacks, only onStatus does any work; the others are empty.
	            UserStreamListener userStreamListner = new UserStreamListener()
				{
					@Override
					public void onException(Exception arg0) 
					{
					}
					
					@Override
					public void onUserListMemberDeletion(User arg0, User arg1, UserList arg2)
					{
					}
					
					@Override
					public void onUserListMemberAddition(User arg0, User arg1, UserList arg2) 
					{
					}
					
					@Override
					public void onUserListSubscription(User arg0, User arg1, UserList arg2)
					{
					}
					
					@Override
					public void onUserListUnsubscription(User arg0, User arg1, UserList arg2) 
					{
					}
					
					@Override
					public void onUserListUpdate(User arg0, UserList arg1)
					{
					}
					
					@Override
					public void onUserListCreation(User arg0, UserList arg1)
					{
					}
					
					@Override
					public void onUserListDeletion(User arg0, UserList arg1)
					{
					}
					
					@Override
					public void onUnblock(User arg0, User arg1)
					{
					}
					
					@Override
					public void onUnfavorite(User arg0,User arg1, twitter4j.Status arg2) 
					{
					}
					
					@Override
					public void onUserProfileUpdate(User arg0)
					{
					}
					
					@Override
					public void onTrackLimitationNotice(int arg0)
					{
					}
					
					@Override
					public void onStatus(final twitter4j.Status statusObj) 
					{
						// Each incoming status is handed to the login page on a new thread, so the
						// stream's own thread does not wait on that work. This needs
						// galvoviaLoginPage to have been created by the adapter.
						Thread thread = new Thread(new Runnable() 
						{	
							@Override
							public void run() 
							{
								galvoviaLoginPage.updateTweets(statusObj);								
							}
						});
						thread.start();
					}
					
					@Override
					public void onStallWarning(StallWarning arg0)
					{
					}
					
					@Override
					public void onScrubGeo(long arg0, long arg1)
					{
					}
					
					@Override
					public void onFollow(User arg0, User arg1) 
					{
					}
					
					@Override
					public void onFriendList(long[] arg0) 
					{
					}
					
					@Override
					public void onFavorite(User arg0, User arg1, twitter4j.Status arg2)
					{
					}
					
					@Override
					public void onDirectMessage(DirectMessage arg0)
					{
					}
					
					@Override
					public void onDeletionNotice(long arg0, long arg1)
					{
					}
					
					@Override
					public void onDeletionNotice(StatusDeletionNotice arg0)
					{
					}
					
					@Override
					public void onBlock(User arg0, User arg1)
					{
					}
				};
				twitterStream.addListener(userStreamListner);
				// Starts the user stream; twitter4j reads it on its own thread, and the listener
				// above receives events from there.
				twitterStream.user();
	    }
	    return twitter;
	}
	/**
	 * This method is to set the my account current action
	 */
	public void setMyAccountCurAction(String myAccountCurAction) 
	{
		this.myAccountCurAction = myAccountCurAction;
	}
	
	/**
	 * This method is to get the current myaccount action.
	 */
	public String getMyAccountCurAction()
	{
		return myAccountCurAction;
	}
	/**
	 * This method is to call it from the reply page.
	 */
	public void confirmDialofCallBack()
	{
		// Returns to Home only when the confirm dialog ended with a positive status.
		if(commonToolsObj.confirmDialgoStatus)
			pager.setCurrentItem(0);
	}
	/**
	 * This method is to get the value from the write twite page.
	 */
	public void callBackFromWritePage(String optionNo,String message)
	{
		// The option number selects the action in doInBackground.
		twitterOptionProgress = new PerformTwitterOption();
		twitterOptionProgress.execute(optionNo,message);
	}
	/**
	 * This asnyc task for performing the twitte options
	 */
	class PerformTwitterOption extends AsyncTask<String, String, String>
	{
		/**
		 * Shows a non-cancelable wait dialog for as long as the task runs, and creates a new
		 * dialog for each run.
		 */
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(GlobalVariables.languageDataMap.get("PLEASE_WAIT") != null ? 
					GlobalVariables.languageDataMap.get("PLEASE_WAIT") : getString(R.string.please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
		}
		@Override
		protected String doInBackground(String... params) 
		{
			// Reset on each run so that an earlier message is not shown again.
			toastMessage = "";
			try 
			{
				// May build the client here, on the background thread, if it does not exist yet.
				twitter  = getAuthorization();
				
				if(params[0].equals(""+2))
				{
					// Follows by user id; an id that is not numeric raises NumberFormatException,
					// which is only printed, with no toast.
					twitter.createFriendship(Long.parseLong(currentUserObj.getUserId()));
					toastMessage = GlobalVariables.languageDataMap.get("FOLLOW_REQ_SENT") != null ? 
							GlobalVariables.languageDataMap.get("FOLLOW_REQ_SENT") : getString(R.string.follow_request_sent);
				}
				else if(params[0].equals(""+4))
				{
					// Favorites by tweet id, which is parsed the same way.
					twitter.createFavorite(Long.parseLong(currentUserObj.getUserTwiteId()));
					toastMessage = GlobalVariables.languageDataMap.get("FAVORITE_SENT") != null ? 
							GlobalVariables.languageDataMap.get("FAVORITE_SENT") : getString(R.string.favorite_sent);
				}
				else if(params[0].equals(""+5))
				{
					
				}
			}
			catch (NumberFormatException e) 
			{
				e.printStackTrace();
			} 
			catch (TwitterException e) 
			{
				// The toast shows Twitter's error text instead of the success message.
				toastMessage = e.getErrorMessage();
				e.printStackTrace();
			}
			catch (Exception e)
			{
			}
			// doInBackground runs off the main thread, so the toast is posted to the UI thread.
			// toastMessage can be null after a TwitterException, so both null and empty values
			// skip it.
			if(toastMessage != null && !toastMessage.equals(""))
			{
				runOnUiThread(new Runnable() 
				{	
					@Override
					public void run() 
					{
						Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			// The dialog closes whether the action succeeded or failed.
			progressDialog.dismiss();
		}
	}

	/**
	 * Supplies the pages and tab titles. The page count and titles come from GlobalVariables.TABS,
	 * and the text size and screen width are passed on to the indicator.
	 */
	class GoogleMusicAdapter extends FragmentPagerAdapter implements IconPagerAdapter
	{
		public GoogleMusicAdapter(FragmentManager fm) 
		{
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment;
			// Positions 0, 2 and 3 return the same instances created in initializeComponents, and
			// any position above 2 gets the tweet list.
			if(position == 0)
				fragment = galvoviaHomeTab;
			else if(position == 1)
			{
				// galvoviaLoginPage is assigned only here, so it points to the fragment most
				// recently created for position 1. Code that uses it expects the pager to have
				// built that page.
				galvoviaLoginPage = new GalvoviaLoginPage();
				fragment = galvoviaLoginPage;
			}
			else if(position == 2)
				fragment = galvoviaSearchPage;
			else
				fragment = galvoviaTweetList;
			return fragment;
		}
		@Override
		public CharSequence getPageTitle(int position) 
		{
			return GlobalVariables.TABS[position];
		}
		@Override
		public int getIconResId(int index) 
		{
			// Zero means no tab icon.
			return 0;
		}
		@Override
		public int getCount() 
		{
			return GlobalVariables.TABS.length;
		}
		@Override
		public float getTabTextSize()
		{
			return commonToolsObj.TEXT_SIZE;
		}
		@Override
		public float getScreentWidth()
		{
			return commonToolsObj.SCREEN_WIDTH;
		}
	}
	
	public void showLinkUrlDialog()
	{
		// Lists the URL entities of currentUserObj, which must be set before this is called.
		AlertDialog.Builder builer = new AlertDialog.Builder(context);
		builer.setTitle("View Links")
				.setAdapter(new ItemsAdapter(context, currentUserObj.getUrlEntitiesList()), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int position) 
					{
						String openUrlStr="";
						if(currentUserObj.getUrlEntitiesList().get(position).startsWith("@"))
							openUrlStr="https://twitter.com/"+currentUserObj.getUrlEntitiesList().get(position).substring(1);
						else
							openUrlStr=currentUserObj.getUrlEntitiesList().get(position);
						Intent openLinkIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(openUrlStr));
						startActivity(openLinkIntent);
					}
				})
		.setNegativeButton(GlobalVariables.languageDataMap.get("CANCEL_BTN") != null ? GlobalVariables.languageDataMap.get("CANCEL_BTN") : getString(R.string.cancel_btn), 
				new DialogInterface.OnClickListener()
				{
	               public void onClick(DialogInterface dialog, int which) 
	               {
	                    // Cancel just closes the dialog.
	                    dialog.cancel();
	               }
	           });
		builer.show();
	}
	
	/**
	 * Shows one link per row, using the url_name_list layout.
	 */
	private class ItemsAdapter extends BaseAdapter 
	{
		ArrayList<String> items;
		public ItemsAdapter(Context context, ArrayList<String> items) 
		{
			this.items = items;	}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			// Reuses a recycled row when one is passed in, and inflates a new one otherwise.
			if (v == null) 
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.url_name_list, null);
			}
			TextView post = (TextView) v.findViewById(R.id.urlList_linkName);
			ImageView iconImg = (ImageView) v.findViewById(R.id.urlList_iconImg);
			// Sizes are reapplied on every call, so recycled rows get the same layout. The icon is
			// a square 11% of the width; its left margin and the text's left margin are
			// percentages of the height.
			RelativeLayout.LayoutParams params[] = new RelativeLayout.LayoutParams[2];
			int index = -1;
			params[++index] = new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH * 11)/100,(commonToolsObj.SCREEN_WIDTH * 11)/100);
			params[index].topMargin = (commonToolsObj.SCREEN_HEIGHT * 1)/100;
			params[index].leftMargin = (commonToolsObj.SCREEN_HEIGHT * 4)/100;
			iconImg.setLayoutParams(params[index]);
			
			params[++index] = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params[index].leftMargin = (commonToolsObj.SCREEN_HEIGHT * 15)/100;
			post.setLayoutParams(params[index]);
			post.setPadding(0, (commonToolsObj.SCREEN_HEIGHT * 2)/100, 0, (commonToolsObj.SCREEN_HEIGHT * 2)/100);
			post.setTextColor(Color.BLACK);
			post.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			post.setText(items.get(position));
			post.setTextSize(commonToolsObj.TEXT_SIZE * 1.5f);
			
			return v;
		}
		@Override
		public int getCount() 
		{
			return items.size();
		}
		@Override
		public Object getItem(int position) 
		{
			// Returns the position rather than the link text.
			return position;
		}
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
	}
	
	public void updateLabel()
	{
		// Called after login state changes so the label matches the stored flag.
		lblSignOut.setVisibility(isUserAlreadyLogin() ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * This method is to calculate the Time.
	 */
	public String calculateTime(String hour,String minute,String seconds,String day,String month,String year)
	{
		// Turns a tweet's date parts into a short label. Earlier years show "day month,year",
		// earlier months of this year show "day month", and the current month gets a relative age.
		int preDay = Integer.parseInt(day.trim());
		// The month is matched in lowercase against monthList, giving 0–11 like Calendar.MONTH; a
		// name not in the list gives -1.
		int preMonth = monthList.indexOf(month.trim().toLowerCase());
		int preYear = Integer.parseInt(year);
		int prehour = Integer.parseInt(hour);
		int preMin = Integer.parseInt(minute);
		int preSec = Integer.parseInt(seconds);
		String output = "";
		// cal1 is the current time. cal2 is reset to the tweet's time in the device's default time
		// zone.
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		int curMonth = cal1.get(Calendar.MONTH);
		int curYear = cal1.get(Calendar.YEAR);
		
		if(preYear < curYear)
			output = day+" "+month+","+year;
		else if((preMonth < curMonth) && (preYear == curYear))
			output = day+" "+month;
		else if((preYear == curYear) && (preMonth == curMonth))
		{		
			// Reached only when the year and month match the current ones, so diff is the tweet's
			// age in milliseconds.
			cal2.set(Calendar.DATE,preDay);
			cal2.set(Calendar.MONTH,preMonth);
			cal2.set(Calendar.YEAR,preYear);
			cal2.set(Calendar.HOUR_OF_DAY,prehour);
			cal2.set(Calendar.MINUTE,preMin);
			cal2.set(Calendar.SECOND,preSec);
			cal2.set(Calendar.MILLISECOND,0);
			
			cal2.add(Calendar.MONTH,0);
			cal2.add(Calendar.YEAR,0);
			cal2.add(Calendar.DATE,0);
			
			cal2.add(Calendar.HOUR_OF_DAY,0);
			cal2.add(Calendar.MINUTE,0);
			cal2.add(Calendar.SECOND,0);
			
			long milliseconds1 = cal1.getTimeInMillis();
			long milliseconds2 = cal2.getTimeInMillis();
			long diff = milliseconds1 - milliseconds2;
			
			// All four units are truncated from the same difference; 90 000 ms, for example, gives
			// 90 s, 1 min, 0 h and 0 days.
			long diffSeconds = diff / 1000;
			long diffMinutes = diff / (60 * 1000);
			long diffHours = diff / (60 * 60 * 1000);
			long diffDays = diff / (60 * 60 * 1000* 24);
			
			// 90 seconds fails the first test, so the label is "1m"; a 3-hour-old tweet gives
			// "3h", and anything 24 hours or older shows "day month". A time after now makes diff
			// negative, which gives a negative seconds label.
			if(diffSeconds <= 60)
				output = diffSeconds+"s";
			else if(diffMinutes <= 60)
				output = diffMinutes+"m";
			else if(diffHours <= 23)
				output = diffHours+"h";
			else
				output = day+" "+month;
		}
		else
			output = day+" "+month+","+year;
		
		return output;  
	}
	
	/**
	 * Temporary holder in openTweetOptionDialog for the id saved in the owning fragment.
	 */
	private int clickLayoutId;
	
	/*
	 *  This method is show the hint on the screen.
	 */
	private void showHint()
	{
		int hintNumber = sharedPref.getInt("hint_number", 1);
		BufferedReader br = null;
		InputStream is = null;
		String hint = "";
		String firstHint = "";
		try
		{
			Resources res = this.getResources();
			// getIdentifier returns 0 when the resource does not exist, and opening it then
			// throws; the catch below prints the error, and no hint is shown.
			int resID = res.getIdentifier("hints", "raw", this.getPackageName());
			is = getResources().openRawResource(resID);
			br = new BufferedReader(new InputStreamReader(is));
			String strLine;
			int hintCounter = 1;
			boolean reachedEndOfFile = true;
			while((strLine = br.readLine()) != null)
			{	
				// The first line is kept as a fallback for when the stored number is past the end.
				if(hintCounter == 1)
				{
					firstHint = strLine;
					hint = strLine;
				}
				if(hintNumber == hintCounter)
				{
					hint = strLine;
					reachedEndOfFile = false;
					break;	
				}
				hintCounter++;
			}
			
			// Past the last hint, show the first one again and continue with the second
			if(reachedEndOfFile)
				hintNumber = 2;
			else
				hintNumber++;
			
			if(reachedEndOfFile)
				hint = firstHint;
			
			// The next number is committed before the popup is shown.
			SharedPreferences.Editor edit = sharedPref.edit();
			edit.putInt("hint_number", hintNumber);
			edit.commit();
			showHintBox(hint);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The reader and the stream are closed even after a failure; a close error is only
			// printed.
			try 
			{
				if(br != null)
					br.close();
				if(is != null)
					is.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void showHintBox(String message)
	{
		// Builds the popup on the first call only; later calls just replace the message, and the
		// popup slides in again either way.
		if(hintLayout == null)
		{
			RelativeLayout.LayoutParams hintParam[] = new RelativeLayout.LayoutParams[6];
			int index=-1;
			// A full-screen layer over the activity; the empty click handler below consumes taps
			// so the views underneath do not react while the hint is open.
			hintParam[++index] = new RelativeLayout.LayoutParams(commonToolsObj.SCREEN_WIDTH, commonToolsObj.SCREEN_HEIGHT);
			hintLayout = new RelativeLayout(context);
			hintLayout.setLayoutParams(hintParam[index]);
			mainLayoutObj.addView(hintLayout);
			
			hintLayout.setOnClickListener(new OnClickListener() 
			{	
				@Override
				public void onClick(View arg0) 
				{ }
			});
			
			// The box is 80% by 40% of the screen, with its left edge at 10% and top at 30%, so it
			// sits centred horizontally.
			hintParam[++index] = new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH * 80)/100, (commonToolsObj.SCREEN_HEIGHT * 40)/100);
			hintParam[index].leftMargin = (commonToolsObj.SCREEN_WIDTH * 10)/100;
			hintParam[index].topMargin = (commonToolsObj.SCREEN_HEIGHT * 30)/100;
			final RelativeLayout innerLayout = new RelativeLayout(context);
			innerLayout.setLayoutParams(hintParam[index]);
			innerLayout.setBackgroundResource(R.drawable.hintpopup_bg);
			hintLayout.addView(innerLayout);
			
			int imgHeight = (commonToolsObj.SCREEN_HEIGHT * 10)/100;
			// The tip image is 10% of the height, and its width is taken from the bitmap's
			// proportions.
			int imgWidth = CommonTools.getWidthFromBitMap(context, R.drawable.tip, imgHeight);
			
			hintParam[++index] = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
			hintParam[index].topMargin = (commonToolsObj.SCREEN_HEIGHT * 2)/100;
			hintParam[index].leftMargin = (commonToolsObj.SCREEN_WIDTH * 5)/100;
			TextView txtTitle = new TextView(context);
			txtTitle.setLayoutParams(hintParam[index]);
			txtTitle.setBackgroundResource(R.drawable.tip);
			innerLayout.addView(txtTitle);
			
			hintParam[++index] = new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH * 66)/100,(commonToolsObj.SCREEN_HEIGHT * 15)/100);
			hintParam[index].topMargin = (commonToolsObj.SCREEN_HEIGHT * 10)/100;
			hintParam[index].leftMargin = (commonToolsObj.SCREEN_WIDTH * 7)/100;
			txtHintMessage = new TextView(context);
			txtHintMessage.setLayoutParams(hintParam[index]);
			txtHintMessage.setText(message);
			txtHintMessage.setTextSize(commonToolsObj.TEXT_SIZE * 1.20f);
			txtHintMessage.setTextColor(Color.BLACK);
			txtHintMessage.setGravity(Gravity.CENTER_VERTICAL);
			innerLayout.addView(txtHintMessage);
			
			// The checkbox starts checked when hints are already turned off.
			boolean isHintDisabled = !sharedPref.getBoolean("is_hint_enabled", true);
			
			hintParam[++index] = new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH * 50)/100,(commonToolsObj.SCREEN_HEIGHT * 8)/100);
			hintParam[index].topMargin = (commonToolsObj.SCREEN_HEIGHT * 29)/100;
			hintParam[index].leftMargin = (commonToolsObj.SCREEN_WIDTH * 5)/100;
			final CheckBox chkDontShowAgain = new CheckBox(context);
			chkDontShowAgain.setLayoutParams(hintParam[index]);
			chkDontShowAgain.setText("Don't show again");
			chkDontShowAgain.setTextColor(Color.BLACK);
			chkDontShowAgain.setTextSize(commonToolsObj.TEXT_SIZE);
			chkDontShowAgain.setChecked(isHintDisabled);
			innerLayout.addView(chkDontShowAgain);
			
			hintParam[++index] = new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH * 26)/100,(commonToolsObj.SCREEN_HEIGHT * 8)/100);
			hintParam[index].topMargin = (commonToolsObj.SCREEN_HEIGHT * 29)/100;
			hintParam[index].leftMargin = (commonToolsObj.SCREEN_WIDTH * 50)/100;
			Button btnOk = new Button(context);
			btnOk.setLayoutParams(hintParam[index]);
			btnOk.setText("Ok,Got it");
			btnOk.setBackgroundResource(R.drawable.hint_popup_button);
			btnOk.setTextSize(commonToolsObj.TEXT_SIZE * 1.10f);
			innerLayout.addView(btnOk);
			
			btnOk.setOnClickListener(new OnClickListener() 
			{	
				@Override
				public void onClick(View arg0) 
				{
					SharedPreferences.Editor edit = sharedPref.edit();
					// Hints are turned off for later automatic showings when the box is checked.
					// The hint label still calls showHint directly.
					edit.putBoolean("is_hint_enabled", !chkDontShowAgain.isChecked());
					edit.commit();
					removeHintPopUp();						
				}
			});
		}
		else
			txtHintMessage.setText(message);
		moveHintPopIn();
	}
	
	private void moveHintPopIn()
	{
		// Slides the layer in from 90% of the width to the left, with a bounce, over 500 ms. The
		// layer becomes visible when the animation starts, since removeHintPopUp leaves it
		// invisible.
		AnimationSet animSet = new AnimationSet(false);
		int startOffset = 0;
		
		TranslateAnimation transAnim1 = new TranslateAnimation(-(commonToolsObj.SCREEN_WIDTH * 90)/100, 0, 0, 0);
		transAnim1.setInterpolator(context, android.R.anim.bounce_interpolator);
		transAnim1.setDuration(500);
		transAnim1.setStartOffset(startOffset);
		animSet.addAnimation(transAnim1);
				
		hintLayout.startAnimation(animSet);
		animSet.setAnimationListener(new AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation arg0) 
			{
				hintLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) 
			{ }
			
			@Override
			public void onAnimationEnd(Animation arg0)
			{ }
		});
	}
	
	private void removeHintPopUp()
	{
		AnimationSet animSet = new AnimationSet(true);
		
		// Grows the box to 120% around its own centre over 200 ms, then shrinks it to nothing
		// toward the hint label.
		ScaleAnimation scaleUpAnim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, 
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleUpAnim.setDuration(200);
		
		// The pivot is the hint label's centre as a fraction of the screen. On a 720 px screen the
		// label's left edge is at 554 px and it is 154 px wide, so the x pivot is (554 + 77) / 720
		// ≈ 0.876.
		float pivotXScaleDown = (float)(lblHint.getLeft() + (lblHint.getWidth()/2))/commonToolsObj.SCREEN_WIDTH;
		float pivotYScaleDown = (float)(lblHint.getTop() + (lblHint.getHeight()/2))/commonToolsObj.SCREEN_HEIGHT;
		
		ScaleAnimation scaleDownAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, 
				Animation.RELATIVE_TO_PARENT, pivotXScaleDown, Animation.RELATIVE_TO_PARENT, pivotYScaleDown);
		scaleDownAnim.setDuration(250);
		scaleDownAnim.setInterpolator(context, android.R.anim.accelerate_interpolator);
		// Waits for the 200 ms grow to finish before shrinking.
		scaleDownAnim.setStartOffset(200);
		
		animSet.addAnimation(scaleUpAnim);
		animSet.addAnimation(scaleDownAnim);
				
		hintLayout.startAnimation(animSet);
		animSet.setAnimationListener(new AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation arg0) 
			{ }
			
			@Override
			public void onAnimationRepeat(Animation arg0) 
			{ }
			
			@Override
			public void onAnimationEnd(Animation arg0)
			{
				// Hidden at the end so the layer no longer covers the screen once the animation is
				// done.
				hintLayout.setVisibility(View.INVISIBLE);
			}
		});
	}
}
