/*
 * Shows a version line for about two seconds and then opens FirstScreenActivity. onStart resets
 * the counter and starts a thread that sleeps and posts one message. The handler then navigates
 * once. isRunning is set in onStart, cleared in onStop and after navigating, and it stops both the
 * thread loop and the navigation once the screen has left the foreground.
 */
package com.galvovia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonTools;

public class FlashScreenActivity extends Activity 
{

  private RelativeLayout mainLayout;
  private CommonTools commonToolsObj;
  private boolean isRunning;
  /**
   * Grows by 100 with each message, so it equals 100 only on the first message after onStart.
   */
  private int total = 0;
  
  /**
   * Created on the main thread, so handleMessage runs there and may start the activity.
   */
  Handler handler = new Handler()
  {
    @Override
    public void handleMessage(Message msg) {
      
      total += 100;
      // The check passes only on the first message, and only while the splash is started, so at
      // most one navigation happens per start and none after the user has left.
      if (total == 100 && isRunning) {
        isRunning = false; 
        Intent moveNextActivity = new Intent(FlashScreenActivity.this, FirstScreenActivity.class);
        startActivity(moveNextActivity);
        finish();
      }
    }
  };
  
  
  @Override
  public void onCreate(Bundle saveInstanceState)
  {
    super.onCreate(saveInstanceState);
    setContentView(R.layout.flashscreenxml);
    commonToolsObj = new CommonTools(this);
    mainLayout = (RelativeLayout) findViewById(R.id.FlashScreen_layout);
    // Half the screen wide, with a 25% left margin, which centres the text.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(commonToolsObj.SCREEN_WIDTH*50/100, commonToolsObj.SCREEN_HEIGHT*8/100);
    params.leftMargin = commonToolsObj.SCREEN_WIDTH*25/100;
    params.topMargin =  commonToolsObj.SCREEN_HEIGHT*20/100;
    TextView txtVersion = new TextView(this);
    txtVersion.setText("Version : "+getString(R.string.version));
    txtVersion.setLayoutParams(params);
    txtVersion.setTextSize(commonToolsObj.TEXT_SIZE*1.20f);
    txtVersion.setTextColor(Color.BLACK);
    txtVersion.setGravity(Gravity.CENTER);
    mainLayout.addView(txtVersion);
    
  }
  
  @Override
  public void onStart() {
    super.onStart();
    // Reset so that a restart after onStop counts from zero again.
    total = 0;
    Thread background = new Thread(new Runnable() {
      public void run() {
       try {
         // The loop runs at most once, and only if isRunning is still true before the two-second
         // sleep.
         for (int i = 0; i < 1 && isRunning; i++) {
           Thread.sleep(2000);
           handler.sendMessage(handler.obtainMessage());
         }
       }
       catch (Throwable t) {
       }
      }
    });
    // Set before start so that the thread's first check sees true.
    isRunning = true;
    background.start();
  }
   
  @Override
  public void onStop() {
    super.onStop();
    isRunning = false;
  }
}
