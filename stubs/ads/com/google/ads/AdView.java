/*
 * Stand-in for the AdMob SDK's AdView (see README, "Stand-ins"): a plain grey box of the ad's size
 * that loads nothing and never calls the app's listener.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad
{
	private AdListener adListener;

	public AdView(Activity activity, AdSize adSize, String publisherId)
	{
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (adSize.width * density));
		setMinimumHeight((int) (adSize.height * density));
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setGravity(Gravity.CENTER);
		setText("Ad");
	}

	public void loadAd(AdRequest request)
	{
	}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}
}
