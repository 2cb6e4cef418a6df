/*
 * Measures the screen once per instance into pixel and sp sizes for layouts and ads, opens the
 * shared database helper, and shows alert and yes/no dialogs titled from the loaded language map.
 * The language list's order defines the numbers saved under "set_language". The static helpers
 * read that number and the first-launch flag from the app's preferences. They also load a
 * language's key/value text file into a map, such as GlobalVariables.languageDataMap, which the
 * dialogs read.
 */
package com.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.galvovia.GalvoviaHomePage;
import com.galvovia.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Screen sizes, dialogs, the database and the language files shared by every screen.
 */
public class CommonTools
{
	public int SCREEN_WIDTH, SCREEN_HEIGHT;
	public float TEXT_SIZE;
	public int ADMOB_HEIGHT, RECT_ADMOB_WIDTH, RECT_ADMOB_HEIGHT;
	public int LEFT_MARGIN;
	/**
	 * Answer of the last yes/no dialog. Only the button listener writes it, so it keeps its
	 * previous value when the dialog is cancelled without a button.
	 */
	public boolean confirmDialgoStatus;
	public DatabaseHelper dbObj;
	public static ArrayList<String> languageNameList;
	private Context context;

	public CommonTools(Context context)
	{
		this.context = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		SCREEN_WIDTH = metrics.widthPixels;
		SCREEN_HEIGHT = metrics.heightPixels;
		// Text is 4% of the screen width, in sp
		TEXT_SIZE = (SCREEN_WIDTH * 4f / 100) / metrics.scaledDensity;
		// Ad sizes are fixed dp converted to pixels: at density 3 a 50 dp banner is 150 px high
		// and the 300x250 rectangle is 900x750 px.
		ADMOB_HEIGHT = (int) (50 * metrics.density);
		RECT_ADMOB_WIDTH = (int) (300 * metrics.density);
		RECT_ADMOB_HEIGHT = (int) (250 * metrics.density);
		// Integer division truncates, so a 1080 px wide screen gives 21 px, not 21.6.
		LEFT_MARGIN = SCREEN_WIDTH * 2 / 100;
		dbObj = new DatabaseHelper(context);
	}

	public void displayAlertDialog(String message)
	{
		AlertDialog.Builder msgBox = new AlertDialog.Builder(context);
		// A key missing from the loaded language map falls back to the bundled string.
		// languageDataMap itself must already be set, since it is dereferenced without a null
		// check.
		msgBox.setTitle(GlobalVariables.languageDataMap.get("LBL_ALERT") != null ? GlobalVariables.languageDataMap.get("LBL_ALERT") : context.getString(R.string.alert_title));
		msgBox.setMessage(message);
		// A null listener means OK only dismisses the dialog.
		msgBox.setPositiveButton(GlobalVariables.languageDataMap.get("LBL_OK") != null ? GlobalVariables.languageDataMap.get("LBL_OK") : context.getString(R.string.alert_ok), null);
		msgBox.show();
	}

	/**
	 * Yes/No dialog on the home page: the answer is kept in confirmDialgoStatus and handed to
	 * GalvoviaHomePage.confirmDialofCallBack.
	 */
	public void displayConfirmDialog(String message)
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// One listener serves both buttons, so which tells them apart. The context must be
				// a GalvoviaHomePage, or the cast fails when a button is tapped.
				confirmDialgoStatus = (which == DialogInterface.BUTTON_POSITIVE);
				((GalvoviaHomePage) context).confirmDialofCallBack();
			}
		};
		AlertDialog.Builder msgBox = new AlertDialog.Builder(context);
		msgBox.setTitle(GlobalVariables.languageDataMap.get("LBL_ALERT") != null ? GlobalVariables.languageDataMap.get("LBL_ALERT") : context.getString(R.string.alert_title));
		msgBox.setMessage(message);
		// The Yes and No labels come from string resources, not from the language map.
		msgBox.setPositiveButton(R.string.ExitScreen_btnYes, listener);
		msgBox.setNegativeButton(R.string.ExitScreen_btnNo, listener);
		msgBox.show();
	}

	/**
	 * Debug output; callers use it from any thread.
	 */
	public void printMessageOnScreen(String message)
	{
		System.out.println(message);
	}

	/**
	 * The selector's order: a language's number is its 1-based position here.
	 */
	public static void initialiseLanguageList()
	{
		// Only the first call builds the list; later calls keep the same list.
		if (languageNameList == null)
		{
			// The list holds 40 names and English is the 11th, so its number is 11. Inserting or
			// reordering names changes the language that every saved number points to.
			languageNameList = new ArrayList<String>(Arrays.asList("Arabic", "Belarusian", "Bulgarian", "Catalan",
					"Chinese Simplified", "Chinese Traditional", "Croatian", "Czech", "Danish", "Dutch", "English",
					"Estonian", "Filipino", "Finnish", "French", "German", "Greek", "Hebrew", "Hindi", "Hungarian",
					"Indonesian", "Italian", "Japanese", "Korean", "Latvian", "Lithuanian", "Norwegian", "Persian",
					"Polish", "Portuguese", "Romanian", "Russian", "Slovak", "Slovenian", "Spanish", "Swedish", "Thai",
					"Turkish", "Ukranian", "Vietnamese"));
		}
	}

	public static int getCurrentSetLanguage(Context context)
	{
		SharedPreferences prefObj = context.getSharedPreferences(GlobalVariables.PREFERENCE_NAME, 0);
		// initialiseLanguageList must run first, since the default looks up English in
		// languageNameList. With no saved number this returns 11.
		return prefObj.getInt("set_language", languageNameList.indexOf("English") + 1);
	}

	public static boolean isAppLaunchFirstTime(Context context)
	{
		// Returns true until something saves app_launch as false; a missing key counts as a first
		// launch.
		return context.getSharedPreferences(GlobalVariables.PREFERENCE_NAME, 0).getBoolean("app_launch", true);
	}

	/**
	 * Reads res/raw/galvovia_<language> ("KEY=text" lines, UTF-8) into dataMap.
	 */
	public static void readLanguageFile(Context context, String languageName, HashMap<String, String> dataMap)
	{
		// The resource name is lowercased with spaces turned into underscores, so "Chinese
		// Simplified" looks up galvovia_chinese_simplified. An unknown name gives id 0, whose open
		// throws; the exception is caught and dataMap is left unchanged.
		int resID = context.getResources().getIdentifier("galvovia_" + languageName.toLowerCase().replace(' ', '_'), "raw", context.getPackageName());
		BufferedReader br = null;
		try
		{
			InputStream is = context.getResources().openRawResource(resID);
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String strLine;
			while ((strLine = br.readLine()) != null)
			{
				// Each line splits at its first '=', so values may contain '='. Lines without '='
				// or starting with it are skipped, and a repeated key keeps its last value. Keys
				// already in dataMap stay unless a line overwrites them.
				int pos = strLine.indexOf('=');
				if (pos > 0)
					dataMap.put(strLine.substring(0, pos).trim(), strLine.substring(pos + 1).trim());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// br is null if opening the resource failed, so only a reader that was opened gets
				// closed.
				if (br != null)
					br.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Width that keeps the drawable's proportions at the given height.
	 */
	public static int getWidthFromBitMap(Context context, int resId, int height)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the bounds are decoded, so no pixels are loaded; the sizes reported are those after
		// resource density scaling.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		// Multiplying before dividing keeps integer precision: a 200x100 drawable at height 50
		// gives 200*50/100 = 100.
		return options.outWidth * height / options.outHeight;
	}
}
