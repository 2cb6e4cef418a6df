/*
 * Exit-confirmation screen that inflates exit_screen, adds a title label built in code, and sizes
 * and places a grey popup box and four buttons as percentages of the CommonTools screen size.
 * Clicks are dispatched in onClick. Yes and Feedback reach the home page through
 * GlobalVariables.fromContext. Rate Us and Feedback open other screens and leave this one running.
 */
package com.galvovia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonTools;
import com.common.GlobalVariables;

public class ExitScreenActivity extends Activity implements View.OnClickListener {
	private CommonTools commonToolsObj;
	private RelativeLayout.LayoutParams[] params;
	private RelativeLayout mainLayout;
	private RelativeLayout rlPopBg;
	private TextView lblExitTitle;
	private Button btnYes;
	private Button btnNo;
	private Button btnRateUs;
	private Button btnFeedback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set first, since initializeComponents looks the views up by id
		// and alignComponents then uses them.
		setContentView(R.layout.exit_screen);
		initializeComponents();
		alignComponents();
	}
	
	/**
	 * used to initialize the components
	 */
	public void initializeComponents() {
		commonToolsObj = new CommonTools(this);
		mainLayout = (RelativeLayout) findViewById(R.id.ExitScreen_layout);
		lblExitTitle = new TextView(this);
		rlPopBg = (RelativeLayout) findViewById(R.id.ExitScreen_layoutBg);
		btnYes = (Button)rlPopBg.findViewById(R.id.ExitScreen_btnYes);
		btnNo = (Button)rlPopBg.findViewById(R.id.ExitScreen_btnNo);
		btnRateUs = (Button)rlPopBg.findViewById(R.id.ExitScreen_btnReview);
		// The buttons are looked up inside rlPopBg, so their margins below are relative to the
		// popup box, not the screen.
		btnFeedback = (Button)rlPopBg.findViewById(R.id.ExitScreen_btnFeedback);
	}
	
	/**
	 * used to align the components
	 */
	public void alignComponents() {
		int index =-1;
		params = new RelativeLayout.LayoutParams[10];
		
		// Popup box is 90% x 35% of the screen, 30% from the top and 5% from the left; on 480x800
		// that is 432x280 at (24, 240).
		params[++index] = new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH*90)/100, (commonToolsObj.SCREEN_HEIGHT*35)/100);
		params[index].topMargin = (commonToolsObj.SCREEN_HEIGHT*30)/100;
		params[index].leftMargin = (commonToolsObj.SCREEN_WIDTH*5)/100;
		rlPopBg.setLayoutParams(params[index]);
		rlPopBg.setBackgroundColor(Color.parseColor("#707070"));
		
		// The title has no top margin, so it sits at the top of the box, 64px tall on an 800px
		// screen, ending before the first button row at 80px.
		params[++index] = new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH*80)/100, (commonToolsObj.SCREEN_HEIGHT*8)/100);
		params[index].leftMargin = (commonToolsObj.SCREEN_WIDTH*5)/100;
		lblExitTitle.setLayoutParams(params[index]);
		lblExitTitle.setTextColor(Color.parseColor("#ffffff"));
		lblExitTitle.setText("Do you want to exit?");
		lblExitTitle.setTypeface(Typeface.DEFAULT_BOLD);
		lblExitTitle.setGravity(Gravity.CENTER_VERTICAL);
		// Every text element here uses 1.3 times the CommonTools base text size.
		lblExitTitle.setTextSize(commonToolsObj.TEXT_SIZE*1.3f);
		rlPopBg.addView(lblExitTitle);
		
		
		// Yes and No form the first row, 10% of screen height down the box; on 480x800 each is
		// 168x64, with Yes at left 24 and No at left 240.
		params[++index] = new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH*35)/100, (commonToolsObj.SCREEN_HEIGHT*8)/100);
		params[index].topMargin = (commonToolsObj.SCREEN_HEIGHT*10)/100;
		params[index].leftMargin = (commonToolsObj.SCREEN_WIDTH*5)/100;
		btnYes.setLayoutParams(params[index]);
		btnYes.setTypeface(Typeface.DEFAULT_BOLD);
		btnYes.setTextSize(commonToolsObj.TEXT_SIZE*1.3f);
		btnYes.setOnClickListener(this);
		
		params[++index] = new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH*35)/100, (commonToolsObj.SCREEN_HEIGHT*8)/100);
		params[index].topMargin = (commonToolsObj.SCREEN_HEIGHT*10)/100;
		params[index].leftMargin = (commonToolsObj.SCREEN_WIDTH*50)/100;
		btnNo.setLayoutParams(params[index]);
		btnNo.setTypeface(Typeface.DEFAULT_BOLD);
		btnNo.setTextSize(commonToolsObj.TEXT_SIZE*1.3f);
		btnNo.setOnClickListener(this);
		
		
		// The second row sits 23% down the box; on 800px that is 184 + 64 = 248, which is still
		// inside the 280px box.
		params[++index] = new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH*35)/100, (commonToolsObj.SCREEN_HEIGHT*8)/100);
		params[index].topMargin = (commonToolsObj.SCREEN_HEIGHT*23)/100;
		params[index].leftMargin = (commonToolsObj.SCREEN_WIDTH*5)/100;
		btnRateUs.setLayoutParams(params[index]);
		btnRateUs.setTextSize(commonToolsObj.TEXT_SIZE*1.3f);
		btnRateUs.setOnClickListener(this);
		btnRateUs.setTypeface(Typeface.DEFAULT_BOLD);
		
		params[++index] = new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH*35)/100, (commonToolsObj.SCREEN_HEIGHT*8)/100);
		params[index].topMargin = (commonToolsObj.SCREEN_HEIGHT*23)/100;
		params[index].leftMargin = (commonToolsObj.SCREEN_WIDTH*50)/100;
		btnFeedback.setLayoutParams(params[index]);
		btnFeedback.setTextSize(commonToolsObj.TEXT_SIZE*1.3f);
		btnFeedback.setOnClickListener(this);
		btnFeedback.setTypeface(Typeface.DEFAULT_BOLD);
	}

	@Override
	public void onClick(View view) {
		// Yes finishes both this activity and the home page in GlobalVariables.fromContext, which
		// must be a GalvoviaHomePage or the cast throws. The disconnect runs on a worker thread and
		// may still be running after both activities finish.
		if (view.equals(btnYes)) {
			new DisconnectUser().execute();
			((GalvoviaHomePage)GlobalVariables.fromContext).finish();
			finish();
		} else if (view.equals(btnRateUs)) {
		    Intent myIntent = new Intent(Intent.ACTION_VIEW, 
				              Uri.parse(GlobalVariables.RATE_US_URL));
 
		   startActivity(myIntent);
		} else if (view.equals(btnFeedback)) {
			((GalvoviaHomePage)GlobalVariables.fromContext).shutDownTwitter();
			Intent myIntent = new Intent(this,FeedbackActivity.class);
			startActivity(myIntent);
		} else if (view.equals(btnNo)) {
			// No closes only this screen; the home page underneath stays as it was.
			finish();
		}
		
	}
	
	/*
	 * Async Task to shut down the twitter connection in the background
	 */
	class DisconnectUser extends AsyncTask<String, String, String> {

		/**
		 * DisconnectUser is run with no arguments and ignores its generic types; only
		 * doInBackground does work, on a worker thread, while both hooks just call super.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * shuts down the twitter connection of the home page
		 * */
		protected String doInBackground(String... args) {
			((GalvoviaHomePage)GlobalVariables.fromContext).shutDownTwitter();
			// The null result goes to onPostExecute, which does nothing with it.
			return null;
		}

		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
		}
	}

}
