/*
 * Shows a full-screen overlay with a translucent black backdrop, a medium-rectangle AdMob ad
 * centred on it, and a close button over the ad's top-right corner. All layout and the ad request
 * happen in the two-argument constructor. The one-argument constructor only stores the context and
 * leaves the ad view and button null. Tapping the close button hides the overlay, and
 * isAdMobLoaded reports whether an ad has arrived.
 */
package com.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.galvovia.R;

public class RectangleAdPopUp extends RelativeLayout implements
		View.OnClickListener {
	private AdView rectAdView;
	private CommonTools commonToolsObj;
	private Button btnClose;
	private Context context;
	private boolean isAdMobLoaded;

	public RectangleAdPopUp(Context context) {
		super(context);
		// Kept because alignComponents casts it to Activity for the AdView, so any other Context
		// type throws ClassCastException there.
		this.context = context;
	}

	public RectangleAdPopUp(Context context, CommonTools commonToolsObj) {
		this(context);
		this.commonToolsObj = commonToolsObj;
		alignComponents();
	}

	/**
	 * used to align the components in full popup
	 */
	private void alignComponents() {
		RelativeLayout.LayoutParams[] params = new RelativeLayout.LayoutParams[3];
		int index = -1;

		setBackgroundColor(Color.argb(180, 0, 0, 0));
		// Listening on the overlay itself makes it clickable, so it absorbs taps on the backdrop;
		// onClick ignores every view except btnClose.
		setOnClickListener(this);

		rectAdView = new AdView((Activity) context, AdSize.IAB_MRECT,
				GlobalVariables.AD_MOB_PUBLISHTER_ID);
		btnClose = new Button(context);

		params[++index] = new RelativeLayout.LayoutParams(
				commonToolsObj.SCREEN_WIDTH, commonToolsObj.SCREEN_HEIGHT);
		setLayoutParams(params[index]);

		// Centring margins, e.g. a 480x800 screen with a 300x250 ad gives top (800-250)/2 = 275
		// and left (480-300)/2 = 90.
		int adMobTopMargin = (commonToolsObj.SCREEN_HEIGHT - commonToolsObj.RECT_ADMOB_HEIGHT) / 2;
		int adMobLeftMargin = (commonToolsObj.SCREEN_WIDTH - commonToolsObj.RECT_ADMOB_WIDTH) / 2;

		params[++index] = new RelativeLayout.LayoutParams(
				commonToolsObj.RECT_ADMOB_WIDTH, commonToolsObj.RECT_ADMOB_HEIGHT);
		params[index].topMargin = adMobTopMargin;
		params[index].leftMargin = adMobLeftMargin;
		rectAdView.setLayoutParams(params[index]);

		// The ad view is added inside this call, before btnClose is added below, so the button is
		// drawn on top of the ad.
		sendRequestForAdmob();

		int buttonWidth = ((commonToolsObj.SCREEN_WIDTH *8)/100 );
		// The square button is 8% of screen width and overlaps the ad corner by two-thirds of its
		// side: width 38 gives left 300+90-25 = 365 and top 275-25 = 250.
		int buttonLeftMargin = (commonToolsObj.RECT_ADMOB_WIDTH + adMobLeftMargin) - ((buttonWidth*2)/3);
		int buttonTopMargin = adMobTopMargin - ((buttonWidth*2)/3);
		
		params[++index] = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
		params[index].topMargin = buttonTopMargin;
		params[index].leftMargin = buttonLeftMargin;
		btnClose.setLayoutParams(params[index]);
		btnClose.setBackgroundResource(R.drawable.cross);
		addView(btnClose);
		btnClose.setOnClickListener(this);
		
	}

	private void sendRequestForAdmob() {
		// create a request
		AdRequest request = new AdRequest();
		// set test mode to the request
		request.setTesting(true);
		// initiate add mob request
		rectAdView.loadAd(request);
		addView(rectAdView);
		rectAdView.setAdListener(new AdListener() {
			public void onReceiveAd(Ad ad) {
				// The flag is only ever set to true; a failed request leaves it false.
				isAdMobLoaded = true;
				
			}

			@Override
			public void onPresentScreen(Ad arg0) {
				
			}

			@Override
			public void onLeaveApplication(Ad arg0) {
				
			}

			@Override
			public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
				
			}

			@Override
			public void onDismissScreen(Ad arg0) {
				
			}
		});
	}

	/**
	 * @return true if add mob is loaded
	 */
	public boolean isAdMobLoaded() {
		return isAdMobLoaded;
	}
	
	@Override
	/**
	 * Invoked when view is clicked
	 */
	public void onClick(View v) {
		if (v == btnClose) {
			// INVISIBLE hides the overlay but keeps it in its parent and keeps its layout space;
			// it is not removed.
			setVisibility(INVISIBLE);
		}
	}
}
