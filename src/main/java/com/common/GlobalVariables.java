/*
 * Holds app-wide constants and the mutable static state the screens share: the loaded language
 * map, the preferences handle, tab titles, a context and the Twitter client. Each
 * System.getProperty value is read once, when the class loads. The final ones are fixed from then
 * on. The non-final ones can still be reassigned at runtime, and every later reader sees the new
 * value.
 */
package com.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import twitter4j.Twitter;

/**
 * Constants and state shared by every screen. The endpoints keep their production values unless
 * a JVM system property of the same purpose names another one (see README, "Settings").
 */
public class GlobalVariables
{
	public static final String AD_MOB_PUBLISHTER_ID = "a1galvovia0admob";
	public static final String PREFERENCE_NAME = "galvovia_pref";
	public static final boolean IS_RUN_ON_DEVICE = true;

	// Store pages
	public static final String RATE_US_URL = "market://details?id=com.galvovia";
	public static final String SLIDER_MONUMENTS_URL = "market://search?q=Slider%20Monuments";
	public static final String TURTLE_AND_BRICKS_URL = "market://search?q=Turtle%20and%20Bricks";
	public static final String SLIDER_PRESIDENT_URL = "market://search?q=Slider%20President";
	public static final String PLOT_4_URL = "market://search?q=Plot%204";
	public static final String SLIDER_ACTORS_URL = "market://search?q=Slider%20Actors";

	// Twitter application registration and the page the authorization returns to
	public static final String TWITTER_CONSUMER_KEY = System.getProperty("galvovia.twitter.consumerKey", "");
	/**
	 * Both consumer values default to an empty string when no property is given.
	 */
	public static final String TWITTER_CONSUMER_SECRET = System.getProperty("galvovia.twitter.consumerSecret", "");
	public static String TWITTER_CALLBACK_URL = System.getProperty("galvovia.callbackUrl", "http://www.galvovia.com/twitter_callback");

	// Endpoints probed and called by the feedback and search pages
	public static String WEB_URL = System.getProperty("galvovia.webUrl", "http://www.google.com");
	public static String GEOCODE_URL = System.getProperty("galvovia.geocodeUrl", "http://maps.google.com/maps/api/geocode/json?address=");
	public static String SMTP_HOST = System.getProperty("galvovia.smtp.host", "smtp.gmail.com");
	public static String SMTP_PORT = System.getProperty("galvovia.smtp.port", "587");
	/**
	 * An empty user turns off SMTP login in GMailSender and makes the contact address the sender.
	 */
	public static String SMTP_USER = System.getProperty("galvovia.smtp.user", "");
	public static String SMTP_PASSWORD = System.getProperty("galvovia.smtp.password", "");
	public static String CONTACT_US_EMAIL = System.getProperty("galvovia.contactEmail", "feedback@galvovia.com");

	// Tweet counts and timings (ms)
	public static int GET_MY_AC_TWEETS = 60;
	public static int GET_TWEETS_AT_TIME = 20;
	public static int SHOW_TWITES_IN_LIST = 50;
	/**
	 * These are non-final so they can be shortened at runtime; the tests set this one to 500 and
	 * TWEET_FALL_SPEED to 100.
	 */
	public static int MORE_TWEETS_REQUEST_TIME = 30000;
	public static int TWEET_FALL_SPEED = 2000;

	/**
	 * Null until a language file has been read into it; the dialogs in CommonTools read it.
	 */
	public static HashMap<String, String> languageDataMap;
	public static SharedPreferences mSharedPreferences;
	public static String[] TABS;
	public static Context fromContext;
	public static Twitter twitterObj;
}
