/*
 * Lets the user write a tweet, reply or direct message, with a live count of characters left out
 * of 140. The launching intent's extras give the action code ("option"), the starting text ("msg")
 * and, per action, a tweet or user id. Send checks the length, then runs OptionPerformProcess,
 * which calls the shared GlobalVariables.twitterObj off the UI thread. The result text travels
 * through the toastMessage field, is shown as a toast, and the activity then closes.
 */
package com.galvovia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonTools;
import com.common.GlobalVariables;

import twitter4j.StatusUpdate;
import twitter4j.TwitterException;

public class TwitteWritePage extends Activity
{	
	//private variables.....................................................................................................................................................................................................................................................
	private RelativeLayout.LayoutParams params[];
	private CommonTools commonToolsObj;
	private ProgressDialog progressDialog;
	private Bundle bundle;
	private Button btnSend;
	private EditText txtMessage;
	private TextView lblCharCnt;
	private ImageView imgLogo;
	private String message="";
	private Context context;
	private String toastMessage="";
	private String tweetId;
	/**
	 * Action code: 0 reply, 1 post the text as a new status, 3 direct message, -1 new tweet; any
	 * other value sends nothing and only the error toast appears.
	 */
	private int performOption;
	
	private String userId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tweet_write);
		
		initializeComponents();
		alignComponents();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	};
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}
	
	public void initializeComponents()
	{
		context=TwitteWritePage.this;
		commonToolsObj=new CommonTools(context);
		
		// The intent must carry extras; getExtras() returns null otherwise and the next line
		// fails.
		bundle=getIntent().getExtras();
		// Bundle.getInt returns 0 when "option" is missing, so such a launch takes the reply path.
		performOption=bundle.getInt("option");
		message=bundle.getString("msg");
		
		imgLogo=(ImageView)findViewById(R.id.TGLWrite_imgToogle);
		txtMessage=(EditText)findViewById(R.id.TGLWrite_txtWrite);
		btnSend=(Button)findViewById(R.id.TGLWrite_btnSend);
		lblCharCnt=(TextView)findViewById(R.id.TGLWrite_lblCharCnt);
		
		params=new RelativeLayout.LayoutParams[6];
	}
	
	public void alignComponents()
	{
		/////////////////logo
		int index=-1;
		// Shared padding of 2% of screen width; with SCREEN_WIDTH 1000 the logo gets top 10, right
		// 500 and bottom 30, so the image sits in the left half.
		int paddding=(commonToolsObj.SCREEN_WIDTH*2)/100;
		
		GradientDrawable imgLogoGD=new GradientDrawable();
			
		params[++index]=new RelativeLayout.LayoutParams(commonToolsObj.SCREEN_WIDTH,(commonToolsObj.SCREEN_HEIGHT*12)/100);
		imgLogo.setLayoutParams(params[index]);
		imgLogo.setPadding(0, paddding/2,(commonToolsObj.SCREEN_WIDTH*50)/100, (paddding/2)+paddding);
		
		// A 1-pixel black outline with a transparent fill frames the logo area.
		imgLogoGD.setStroke(1, Color.parseColor("#000000"));
		imgLogoGD.setColor(Color.TRANSPARENT);
		imgLogo.setBackgroundDrawable(imgLogoGD);
		
		
		//////////////char count
		params[++index]=new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH*10)/100,(commonToolsObj.SCREEN_HEIGHT*8)/100);
		params[index].topMargin=(commonToolsObj.SCREEN_HEIGHT*15)/100;
		params[index].leftMargin=(commonToolsObj.SCREEN_WIDTH*2)/100;
		lblCharCnt.setLayoutParams(params[index]);
		// The counter shows characters left out of 140, so it goes negative once the text passes
		// 140 characters. The prefilled message is set first so the counter starts from it.
		txtMessage.setText(message);
		lblCharCnt.setText(String.valueOf(140-txtMessage.getText().length()));
		lblCharCnt.setGravity(Gravity.CENTER);
		
		
		////////////////text
		params[++index]=new RelativeLayout.LayoutParams(commonToolsObj.SCREEN_WIDTH,(commonToolsObj.SCREEN_HEIGHT*50)/100);
		params[index].topMargin=(commonToolsObj.SCREEN_HEIGHT*25)/100;
		txtMessage.setLayoutParams(params[index]);
		txtMessage.setGravity(Gravity.TOP);
		// Recomputes on every edit, typing or pasting, so the label can drop below zero.
		txtMessage.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				lblCharCnt.setText(String.valueOf(140-txtMessage.getText().length()));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) 
			{}
			@Override
			public void afterTextChanged(Editable s) 
			{}
		});
		
		////////////////send button
		params[++index]=new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH*20)/100,(commonToolsObj.SCREEN_HEIGHT*8)/100);
		params[index].topMargin=(commonToolsObj.SCREEN_HEIGHT*76)/100;
		params[index].leftMargin=(commonToolsObj.SCREEN_WIDTH*2)/100;
		btnSend.setLayoutParams(params[index]);
		btnSend.setText((GlobalVariables.languageDataMap.get("SEND_BTN")!=null)?GlobalVariables.languageDataMap.get("SEND_BTN"):getString(R.string.send_btn));
		btnSend.setTextColor(Color.WHITE);
		btnSend.setTextSize(commonToolsObj.TEXT_SIZE*1.1f);
		btnSend.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Both tests check the same 140 limit: 141 characters give a counter of -1 and the
				// alert. An empty message gives 140 and is still submitted.
				if(Integer.parseInt(lblCharCnt.getText().toString())>=0 && txtMessage.getText().length()<=140)
				{
					new OptionPerformProcess().execute();
				}
				else
				{
					commonToolsObj.displayAlertDialog((GlobalVariables.languageDataMap.get("TWEETS_LENGTH")!=null)?GlobalVariables.languageDataMap.get("TWEETS_LENGTH"):getString(R.string.message_lenght_check));
				}
			}
		});
	}
	
	class OptionPerformProcess extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			progressDialog=new ProgressDialog(TwitteWritePage.this);
			progressDialog.setMessage((GlobalVariables.languageDataMap.get("PLEASE_WAIT")!=null)?GlobalVariables.languageDataMap.get("PLEASE_WAIT"):getString(R.string.please_wait));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		@Override
		protected String doInBackground(String... args) 
		{
			// Preset to the generic error text so any caught failure leaves it in place; each
			// success path overwrites it.
			toastMessage=(GlobalVariables.languageDataMap.get("ERROR_OCCURED")!=null)?GlobalVariables.languageDataMap.get("ERROR_OCCURED"):getString(R.string.some_error_occured);
			
			//reply tweet
			if(performOption==0)
			{
				tweetId=bundle.getString("tweet_id");
				try 
				{
					StatusUpdate status=new StatusUpdate(txtMessage.getText().toString());
					
					// Links the new status to the original tweet through its numeric id from the
					// "tweet_id" extra.
					status.inReplyToStatusId(Long.parseLong(tweetId));
					
					GlobalVariables.twitterObj.updateStatus(status);
	
					toastMessage=(GlobalVariables.languageDataMap.get("REPLY_SENT")!=null)?GlobalVariables.languageDataMap.get("REPLY_SENT"):getString(R.string.reply_sent);
				} 
				catch (TwitterException e) 
				{
					e.printStackTrace();
				}
			}	
			//retweet
			else if(performOption==1)
			{
				// The id is read, but this branch posts the edited text as a plain status with no
				// reply link.
				tweetId=bundle.getString("tweet_id");
				
				try 
				{
					StatusUpdate status=new StatusUpdate(txtMessage.getText().toString());
					
					GlobalVariables.twitterObj.updateStatus(status);
					
					toastMessage=(GlobalVariables.languageDataMap.get("RETWEET_SENT")!=null)?GlobalVariables.languageDataMap.get("RETWEET_SENT"):getString(R.string.retweet_sent);
				} 
				catch (TwitterException e) 
				{
					e.printStackTrace();
				}
			}
			//direct message
			else if(performOption==3)
			{
				// The "user_id" extra must parse as a long; a NumberFormatException keeps the
				// generic error text.
				userId=bundle.getString("user_id");
				
				try
				{
					GlobalVariables.twitterObj.sendDirectMessage(Long.parseLong(userId), txtMessage.getText().toString());
					toastMessage=(GlobalVariables.languageDataMap.get("MSG_SENT")!=null)?GlobalVariables.languageDataMap.get("MSG_SENT"):getString(R.string.msg_sent);
				} 
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				} 
				catch (TwitterException e) 
				{
					// Here Twitter's own error text replaces the generic message.
					toastMessage=e.getErrorMessage();
					e.printStackTrace();
				}
			}
			//tweet
			else if(performOption==-1)
			{
				try 
				{
					StatusUpdate status=new StatusUpdate(txtMessage.getText().toString());
					
					GlobalVariables.twitterObj.updateStatus(status);
					
					toastMessage=(GlobalVariables.languageDataMap.get("TWEET_POST")!=null)?GlobalVariables.languageDataMap.get("TWEET_POST"):getString(R.string.tweet_post);
				} 
				catch (TwitterException e) 
				{
					e.printStackTrace();
				}
			}
			
			// The return value is not used; onPostExecute reads toastMessage instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			
			// The dialog is dismissed before the toast; the activity then finishes whether or not
			// the send worked.
			progressDialog.dismiss();
			
			runOnUiThread(new Runnable()
			{
				public void run() 
				{
					Toast.makeText(TwitteWritePage.this, toastMessage, Toast.LENGTH_LONG).show();
					finish();
				}
			});
		}
	}
}
