/*
 * Gates the rest of the app behind a Twitter OAuth sign-in done in an embedded WebView. On
 * creation it loads the language strings and shared preferences, and if the stored sign-in flag is
 * set it goes straight to the home screen. Otherwise a continue button starts the flow:
 * LoadGalvoviaLogin fetches a request token in the background and loads the authorization page.
 * Each page that finishes then hands its HTML to WebViewJavaScriptInterface, which exchanges the
 * verifier for an access token, saves it and moves on. The twitter, requestToken and loginWebView
 * fields are shared across these steps, so the request token must exist before the callback page
 * is read, and updateGui decides which view is visible.
 */
package com.galvovia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonTools;
import com.common.GlobalVariables;

import java.util.HashMap;

import twitter4j.DirectMessage;
import twitter4j.StallWarning;
import twitter4j.Status;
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
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The activity is its own click listener, and only btnLogin registers it.
 */
public class FirstScreenActivity extends Activity implements View.OnClickListener{
	
    private RelativeLayout mainLayout;
    private Button btnLogin;
    private TextView lblInfo;
    private Context context;
    private CommonTools commonToolsObj;
    private WebView loginWebView;
    /**
     * Holds the last started LoadGalvoviaLogin task, so it can be cancelled before a new attempt
     * or after sign-in succeeds.
     */
    private AsyncTask<String, String, String> synProcess;
    private ConfigurationBuilder builder;
	/**
	 * Set to an app-only client when sign-in starts. getAuthorization only builds a client from
	 * stored tokens while this is still null.
	 */
	private Twitter twitter;
	/**
	 * Written on the background thread by LoadGalvoviaLogin, then read by the WebView client and
	 * by processLoginHTML.
	 */
	private RequestToken requestToken;
	private TwitterStream twitterStream;
	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_screen);
		
	  // The stored language number is 1-based, hence the -1 when indexing languageNameList. The
	  // map is filled only once per process, while it is still null.
	  CommonTools.initialiseLanguageList();
  	  if(GlobalVariables.languageDataMap == null)
  	  {
   		GlobalVariables.languageDataMap = new HashMap<String, String>();
   		CommonTools.readLanguageFile(FirstScreenActivity.this, CommonTools.languageNameList.get(CommonTools.getCurrentSetLanguage(FirstScreenActivity.this)-1), GlobalVariables.languageDataMap);
  	  }
		// Preferences must be ready before isUserAlreadyLogin reads the sign-in flag just below.
		if(GlobalVariables.mSharedPreferences == null)
		{
			GlobalVariables.mSharedPreferences = getApplicationContext().getSharedPreferences(GlobalVariables.PREFERENCE_NAME, 0);
		}
	  
		// When this branch is taken, no views are created, so nothing here may call updateGui
		// afterwards.
		if(isUserAlreadyLogin()) 
		{
		 directToHomeScreen();	
		}
	    else
	    {
	    	initialiseComponents();
	    	alignComponents();
	    }	
	}
			
	
	/**
	 * Creates the views, but only the button and label are attached in alignComponents. This
	 * WebView is a placeholder that alignComponentsIfNotLoggedIn replaces.
	 */
	private void initialiseComponents() 
	{
		context = this;
		commonToolsObj = new CommonTools(context);
		mainLayout = (RelativeLayout) findViewById(R.id.FirstScreen_layout);
		mainLayout.setBackgroundResource(R.drawable.galvovia_login_bg);
		loginWebView = new WebView(context);
		btnLogin = new Button(context);
		lblInfo = new TextView(context);
	}

	private void alignComponents() 
	{
		RelativeLayout.LayoutParams [] params = new RelativeLayout.LayoutParams[2];
		int index = -1;
		
		index++;
		// The button is 10% of the screen height, with its width from getWidthFromBitMap for that
		// height. On a 720x1280 screen it is 128 px high, centred by (720 - width) / 2, with its
		// top at 1280*77/100 = 985.
		int buttonHeight = commonToolsObj.SCREEN_HEIGHT * 10 / 100;
		int butonWidth = CommonTools.getWidthFromBitMap(context, R.drawable.button_continue, commonToolsObj.SCREEN_HEIGHT * 10 / 100);
		params[index] = new RelativeLayout.LayoutParams(butonWidth, buttonHeight);
		params[index].leftMargin = (commonToolsObj.SCREEN_WIDTH - butonWidth)/2;
		params[index].topMargin = (commonToolsObj.SCREEN_HEIGHT * 77) / 100;
		btnLogin.setLayoutParams(params[index]);
		btnLogin.setBackgroundResource(R.drawable.button_continue);
		btnLogin.setOnClickListener(this);
		mainLayout.addView(btnLogin);
		
		// 80% wide with a 10% left margin, so it is centred at the same height as the button.
		// updateGui never shows both at once.
		RelativeLayout.LayoutParams lblInfoParam = new RelativeLayout.LayoutParams(commonToolsObj.SCREEN_WIDTH * 80 / 100, commonToolsObj.SCREEN_HEIGHT * 10 / 100);
		lblInfoParam.topMargin = commonToolsObj.SCREEN_HEIGHT * 77 / 100;
		lblInfoParam.leftMargin = commonToolsObj.SCREEN_WIDTH * 10 / 100;
		lblInfo.setLayoutParams(lblInfoParam);
		lblInfo.setTextColor(Color.BLACK);
		lblInfo.setGravity(Gravity.CENTER);
		lblInfo.setTextSize(commonToolsObj.TEXT_SIZE);
		mainLayout.addView(lblInfo);
		
	}
	
	 /**
	  * Starts or restarts sign-in: it builds a client that has only the consumer key, swaps in a
	  * fresh WebView, shows the wait text and launches the token request.
	  */
	 public void alignComponentsIfNotLoggedIn()
	    {
	      // Cancelling the earlier task keeps a retry from running two token requests at once.
	      if(synProcess != null)
	      {
	      	synProcess.cancel(true);
	      }
	      
	      builder = new ConfigurationBuilder();
	      builder.setOAuthConsumerKey(GlobalVariables.TWITTER_CONSUMER_KEY);
	      builder.setOAuthConsumerSecret(GlobalVariables.TWITTER_CONSUMER_SECRET);
	      builder.setUseSSL(true);
	      Configuration configuration = builder.build();
	      TwitterFactory factory = new TwitterFactory(configuration);
	      
	      twitter = factory.getInstance();
	      // Removing the old view means a retry starts without the previous page or script bridge.
	      if(loginWebView != null){
	      	mainLayout.removeView(loginWebView);
	      }
	      loginWebView = new WebView(context);
	      RelativeLayout.LayoutParams[] params = new RelativeLayout.LayoutParams[3];
	    	int index = -1;
	      index++;
			params[index] = new RelativeLayout.LayoutParams(commonToolsObj.SCREEN_WIDTH, RelativeLayout.LayoutParams.WRAP_CONTENT);
			loginWebView.setLayoutParams(params[index]);
	    	// Script is needed for the injection in onPageFinished, and the name HTMLOUT must
	    	// match the one used there.
	    	loginWebView.getSettings().setJavaScriptEnabled(true);
	    	loginWebView.addJavascriptInterface(new WebViewJavaScriptInterface(), "HTMLOUT");
	      loginWebView.setWebViewClient(new WebViewClient(){
	  		@Override
	  		public void onPageStarted(WebView view, String url, Bitmap favicon) {
	  		super.onPageStarted(view, url, favicon);
	  		// When the callback page starts loading, the wait text replaces the WebView while its
	  		// HTML is read.
	  		if(url.contains(GlobalVariables.TWITTER_CALLBACK_URL))
	  		{
	  		 updateGui(-1);
	  		}
		      }

		      @Override
		      public boolean shouldOverrideUrlLoading(WebView view, String url)
		      {
		          // Only the authorization host and the callback page load in this view, where page
		          // script can reach HTMLOUT. Any other link opens in the browser.
		          if(url.startsWith(GlobalVariables.TWITTER_CALLBACK_URL) || Uri.parse(requestToken.getAuthorizationURL()).getHost().equals(Uri.parse(url).getHost()))
		              return false;
		          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		          return true;
		      }

		      @Override
		      public void onPageFinished(WebView view, String url) 
		      {
		          // Runs after every page, including the authorization page itself.
		          // processLoginHTML strips the tags and acts only on text beginning with
		          // SS_SUCCESS:.
		          loginWebView.loadUrl("javascript:window.HTMLOUT.processLoginHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
		      }
		      
	      });
	      mainLayout.addView(loginWebView);
	      // Shows the wait text until the request token arrives and updateGui(1) shows the
	      // WebView.
	      updateGui(-1);
	  	  // The thread only posts back to the UI thread, so execute is still called there, as
	  	  // AsyncTask requires.
	  	  new Thread(new Runnable() 
				{
					@Override
					public void run() 
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run() 
							{
							   synProcess = new LoadGalvoviaLogin();
					   	   synProcess.execute("oauth");
							}
						});
						
						
					}
				}).start();
	    }
	 
	  /**
	   * Called once the access token is saved. Because twitter is already set by then,
	   * getAuthorization returns it unchanged.
	   */
	  public void getMyAccountTweets()
	    {
	      twitter = getAuthorization();
	      if(synProcess != null)
	      {
	      	synProcess.cancel(true);
	      }
	      
	     directToHomeScreen();
	    }
	 
	 /**
	  * Hides all three views first, then shows one: -1 the wait text, 0 the button tagged Login, 1
	  * the WebView, 2 the button tagged Retry. Any other value leaves all of them hidden.
	  */
	 public void updateGui(int status)
	    {
	      lblInfo.setVisibility(View.GONE);
	      btnLogin.setVisibility(View.GONE);
	      loginWebView.setVisibility(View.GONE);
	      
	      if(status == -1)
	      {
	      	lblInfo.setVisibility(View.VISIBLE);
	      	// Uses the localized text when the key exists, else the bundled string resource.
	      	lblInfo.setText(GlobalVariables.languageDataMap.get("PLEASE_WAIT") != null ? GlobalVariables.languageDataMap.get("PLEASE_WAIT") : getString(R.string.please_wait));
	      }
	      else if(status == 0)
	      {
	      	btnLogin.setVisibility(View.VISIBLE);
	      btnLogin.setTag("Login");
	      }
	      else if(status == 1)
	      {
	      	loginWebView.setVisibility(View.VISIBLE);
	      	loginWebView.requestFocus(View.FOCUS_DOWN);
	      }
	      else if(status == 2)
	      {
	      btnLogin.setVisibility(View.VISIBLE);
	      btnLogin.setTag("Retry");
	      }
	    }
	 
	/*Authorize the user from twitter*/
	 public Twitter getAuthorization()
	    {
	        // Builds a client and a user stream from the tokens that processLoginHTML saved,
	        // defaulting to empty strings when none are stored.
	        if (twitter == null) {
	            // create twitter object
	            String access_token = GlobalVariables.mSharedPreferences.getString(
	                    "oauth_token", "");
	            String access_token_secret = GlobalVariables.mSharedPreferences
	                    .getString("oauth_token_secret", "");

	            AccessToken accessToken = new AccessToken(access_token,
	                    access_token_secret);
	            ConfigurationBuilder builder = new ConfigurationBuilder();
	            builder.setOAuthConsumerKey(GlobalVariables.TWITTER_CONSUMER_KEY);
	            builder.setOAuthConsumerSecret(GlobalVariables.TWITTER_CONSUMER_SECRET);
	            builder.setIncludeEntitiesEnabled(true);
	            builder.setIncludeMyRetweetEnabled(true);
	            builder.setIncludeRTsEnabled(true);
	            builder.setUseSSL(true);
	            
	            Configuration configuration = builder.build();
	            TwitterFactory factory = new TwitterFactory(configuration);

	            twitter = factory.getInstance(accessToken);
	            
	            // The stream shares the configuration and access token with the REST client. Every
	            // callback of the listener below is empty.
	            TwitterStreamFactory factory2 = new TwitterStreamFactory(configuration);
		        twitterStream = factory2.getInstance(accessToken);
		        
		        
		        twitterStream.addListener(new UserStreamListener() {
					
					@Override
					public void onDeletionNotice(long arg0, long arg1) {
						
					}
					
					@Override
					public void onBlock(User arg0, User arg1) {
						
					}
					
					@Override
					public void onDirectMessage(DirectMessage message) {
					}
					
					@Override
					public void onFavorite(User source, User target, Status favoritedStatus) {
					}
					
					
		        	@Override
					public void onStatus(Status status) {
						
					}

					@Override
					public void onTrackLimitationNotice(int numberOfLimitedStatuses) {
						
					}

					@Override
					public void onScrubGeo(long userId, long upToStatusId) {
						
					}

					@Override
					public void onStallWarning(StallWarning warning) {
						
					}

					@Override
					public void onUnfavorite(User source, User target, Status unfavoritedStatus) {
					
					}

					@Override
					public void onUserListSubscription(User subscriber, User listOwner, UserList list) {
						
					}

					@Override
					public void onUserListMemberDeletion(User arg0, User arg1, UserList arg2) {
						
					}

					@Override
					public void onUserListCreation(User listOwner, UserList list) {
						
					}

					@Override
					public void onUserListDeletion(User listOwner, UserList list) {
						
					}

					@Override
					public void onException(Exception ex) {
						
					}

					@Override
					public void onFriendList(long[] friendIds) {
						
					}

					@Override
					public void onFollow(User source, User followedUser) {
						
						
					}

					@Override
					public void onUnblock(User source, User unblockedUser) {
						
					}

					@Override
					public void onDeletionNotice(StatusDeletionNotice statusDeletionNotice) {
						
					}

					@Override
					public void onUserListMemberAddition(User addedMember, User listOwner, UserList list) {
						
					}

					@Override
					public void onUserListUnsubscription(User subscriber, User listOwner, UserList list) {
						
					}

					@Override
					public void onUserListUpdate(User listOwner, UserList list) {
						
					}

					@Override
					public void onUserProfileUpdate(User updatedUser) {
						
					}
				});
		        // In twitter4j, user() starts consuming the user stream on the library's own
		        // thread.
		        twitterStream.user();
	        }
	        return twitter;
	      
	    }
	
	 /**
	  * Always returns null. Its results reach the screen only through runOnUiThread, and the pre-
	  * and post-execute hooks only call super.
	  */
	 class LoadGalvoviaLogin extends AsyncTask<String, String, String>
	    {

	      @Override
	      protected void onPreExecute() {
	        super.onPreExecute();
	      }

	      @Override
	      protected String doInBackground(String... args) {
	        try {
	          // This is a network call, so it runs here off the main thread. requestToken is set
	          // before the UI runnable reads it.
	          requestToken = twitter.getOAuthRequestToken(GlobalVariables.TWITTER_CALLBACK_URL);
	          System.out.println("Token :: "+requestToken.getToken());
	          runOnUiThread(new Runnable() {
	            
	            @Override
	            public void run() {
	            	loginWebView.loadUrl(requestToken.getAuthorizationURL());
	            	loginWebView.requestFocus(View.FOCUS_DOWN);
	              updateGui(1);
	            }
	          });
	        } catch (TwitterException e) {
	          // Twitter errors bring the button back with the connection-failed message.
	          runOnUiThread(new Runnable() 
	      	  {
				
				@Override
				public void run() 
				{
				 updateGui(0);
				commonToolsObj.displayAlertDialog(GlobalVariables.languageDataMap.get("INTERNET_CONN_FAILED") != null ? GlobalVariables.languageDataMap.get("INTERNET_CONN_FAILED") : getString(R.string.internet_not_found));
				}
			});
	        	e.printStackTrace();
	        }catch (Exception e) {
	        // Any other error, such as a null token, brings the button back with the generic error
	        // message.
	        runOnUiThread(new Runnable() 
	        {
	          	 @Override
		          public void run() 
		          {
		            updateGui(0);
		            commonToolsObj.displayAlertDialog(GlobalVariables.languageDataMap.get("ERROR_OCCURED") != null ? GlobalVariables.languageDataMap.get("ERROR_OCCURED") : getString(R.string.some_error_occured));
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
	  * WebView calls methods exposed to script on a background thread, so every UI change below
	  * goes through runOnUiThread.
	  */
	 class WebViewJavaScriptInterface
	    {
	      @JavascriptInterface
	      public void processLoginHTML(String twitterResponse) 
	      {
	         
	            // The non-greedy pattern drops each tag on its own. For example,
	            // "<head><body>SS_SUCCESS:abc#::#v9</body></head>" becomes "SS_SUCCESS:abc#::#v9".
	            String noHTMLString = twitterResponse.replaceAll("\\<.*?\\>", "")
	                    .trim();
	            if (noHTMLString.startsWith("SS_SUCCESS:")) { 
	            try{
	              // Taking the text from the first colon and splitting on "#::#" gives [":abc",
	              // "v9"], so index 1 is the verifier. Text without the separator throws here and
	              // lands in the catch.
	              String[] splitData = (noHTMLString.substring(noHTMLString
	                    .indexOf(":"))).split("#::#");
	                 // The request token from LoadGalvoviaLogin is exchanged with the verifier. If
	                 // this throws, nothing is saved and the login button comes back with an alert.
	                 AccessToken accessToken = twitter.getOAuthAccessToken(
	                    requestToken, splitData[1]); 
	              // These keys are the ones getAuthorization and isUserAlreadyLogin read. commit
	              // writes synchronously, before the home screen opens.
	              SharedPreferences.Editor e = GlobalVariables.mSharedPreferences.edit();
	              e.putString("oauth_token", accessToken.getToken());
	              e.putString("oauth_token_secret",
	                    accessToken.getTokenSecret());
	              e.putBoolean("isTwitterLogedIn", true);
	              long userID = accessToken.getUserId();
	             e.putLong("tw_user_id", userID);
	              e.commit();
	          
	              System.out.println(" ************* WebViewJavaScriptInterface called ************* ");
	          
	               runOnUiThread(new Runnable() {
	              
	              @Override
	              public void run() {
	                  updateGui(-1);
	             getMyAccountTweets();
	              }
	            });

	            }catch (Exception e) {
	              runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                  updateGui(0);
	                  commonToolsObj.displayAlertDialog(GlobalVariables.languageDataMap.get("ERROR_OCCURED") != null ? GlobalVariables.languageDataMap.get("ERROR_OCCURED") : getString(R.string.some_error_occured));
	                }
	              });
	              e.printStackTrace();
	            }
	          }
	        
	      }
	    }
    /**
     * Any click restarts the whole sign-in flow, whether the button is tagged Login or Retry.
     */
    @Override
	public void onClick(View v) 
	{
        System.out.println("Not logged In ************");
        alignComponentsIfNotLoggedIn();
	}
    
    /**
     * Returns false when the flag has never been written.
     */
    public boolean isUserAlreadyLogin()
    {
       
        if (GlobalVariables.mSharedPreferences.getBoolean("isTwitterLogedIn", false)){
            return true;
        }
        else{
            return false;
        }
    }


	/**
	 * finish removes this screen, so Back from the home page does not return to it.
	 */
	private void directToHomeScreen() 
	{
		Intent homeIntent = new Intent(FirstScreenActivity.this, GalvoviaHomePage.class);
		startActivity(homeIntent);
		finish();
	  	
	}

}
