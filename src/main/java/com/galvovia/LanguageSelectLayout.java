/*
 * A full-screen language picker built in code, where subclasses supply onSaveBtnClicked. It lists
 * CommonTools.languageNameList as single-choice rows, with the stored language pre-checked. Save
 * turns the checked row into a 1-based number and reloads GlobalVariables.languageDataMap from
 * that language's file when the choice changed. It then stores the number, resets two other
 * preferences, hides itself and calls the hook. setDataAccordingToLanguage re-labels the save
 * button from the current map.
 */
package com.galvovia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.CommonTools;
import com.common.GlobalVariables;

import java.util.HashMap;

public abstract class LanguageSelectLayout extends RelativeLayout{

	private TextView titleTxtView;
	private ListView languageList;
	private CommonTools commonToolsObj;
	private Button btnSave;
	private Context context;
	public LanguageSelectLayout(final Context context, CommonTools commonToolsObj) 
	{
		super(context);
		this.context = context;
		this.commonToolsObj = commonToolsObj;
		this.titleTxtView = new TextView(context);
		this.languageList = new ListView(context);
		this.btnSave = new Button(context);
		alignPopUp();
	}
	
	private void alignPopUp() {
		this.setBackgroundResource(R.drawable.galvovia_home_bg);
		// The empty listener makes the overlay clickable, so taps on it do not reach the views
		// beneath.
		this.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
			}
		});
		
		// The title is 80% of the screen wide with a 10% margin, so it is centred near the top.
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(commonToolsObj.SCREEN_WIDTH*80/100, commonToolsObj.SCREEN_HEIGHT * 8/100);
		titleParams.leftMargin = commonToolsObj.SCREEN_WIDTH * 10/100;
		titleParams.topMargin = commonToolsObj.SCREEN_HEIGHT * 5/100;
		titleTxtView.setLayoutParams(titleParams);
		addView(titleTxtView);
		titleTxtView.setText("Please Select Language");
		titleTxtView.setTextSize(commonToolsObj.TEXT_SIZE * 1.20f);
		titleTxtView.setTextColor(Color.BLUE);
		titleTxtView.setGravity(Gravity.CENTER);

		RelativeLayout.LayoutParams listParam = new RelativeLayout.LayoutParams(commonToolsObj.SCREEN_WIDTH,commonToolsObj.SCREEN_HEIGHT * 70 / 100);
		listParam.topMargin = commonToolsObj.SCREEN_HEIGHT * 15/100;
		languageList.setLayoutParams(listParam);

		// Make the dividers of the ListView invisible.
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.TRANSPARENT);
		languageList.setDivider(gd);
		// The divider is 0.3% of the screen height, for example 1280 * 3 / 1000 = 3 px.
		languageList.setDividerHeight(commonToolsObj.SCREEN_HEIGHT * 3 / 1000);
		languageList.setCacheColorHint(Color.TRANSPARENT);
		languageList.setVerticalScrollBarEnabled(false);
		
		System.out.println("Language Name list Size : "+CommonTools.languageNameList.size());
		// Uses the platform's checked-row layout and restyles its text1 view on every getView,
		// including recycled rows.
		languageList.setAdapter(new ArrayAdapter<String>(context,android.R.layout.simple_list_item_checked, CommonTools.languageNameList){

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) 
	        {
	        View view =super.getView(position, convertView, parent);

	        TextView lblLanguageName = (TextView)view.findViewById(android.R.id.text1);
	        lblLanguageName.setTextSize(commonToolsObj.TEXT_SIZE * 1.20f);
	        lblLanguageName.setTextColor(Color.BLACK);
	        lblLanguageName.setGravity(Gravity.CENTER);
	        return view;
	        }
	        });
		
		languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		languageList.setItemsCanFocus(true);
		// The stored number is 1-based and list rows are 0-based, so language 2 checks row 1.
		languageList.setItemChecked(CommonTools.getCurrentSetLanguage(context)-1,true);
		languageList.setSelection(CommonTools.getCurrentSetLanguage(context)-1);
		// Selection is tracked by CHOICE_MODE_SINGLE and read only when Save is pressed, so clicks
		// need no handling here.
		languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

			}
		});

		addView(languageList);

		// The button is 28% wide at a 36% margin, and 36 + 28 + 36 = 100, so it is centred.
		RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(commonToolsObj.SCREEN_WIDTH*28/100, commonToolsObj.SCREEN_HEIGHT * 8/100);
        buttonParam.leftMargin = commonToolsObj.SCREEN_WIDTH*36/100;
		buttonParam.topMargin =  commonToolsObj.SCREEN_HEIGHT*87/100;

        btnSave.setLayoutParams(buttonParam);
		addView(btnSave);
		btnSave.setText(GlobalVariables.languageDataMap.get("BTN_SAVE") != null ? GlobalVariables.languageDataMap.get("BTN_SAVE") : context.getString(R.string.btn_save));
		btnSave.setBackgroundResource(R.drawable.large_button_bg);
		btnSave.setTextSize(commonToolsObj.TEXT_SIZE * 1.20f);
		btnSave.setTextColor(Color.WHITE);
		btnSave.setGravity(Gravity.CENTER);
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The +1 turns the 0-based row into the stored 1-based number, for example row 2
				// gives 3.
				int position = languageList.getCheckedItemPosition() + 1;
				System.out.println("Position :: " + position);

				SharedPreferences prefObj = context.getSharedPreferences(GlobalVariables.PREFERENCE_NAME,0); 
				SharedPreferences.Editor editor = prefObj.edit();
				// The strings are reloaded only when the choice changed. Clearing first keeps keys
				// from the old language out of the map.
				if(CommonTools.getCurrentSetLanguage(context) != position)
    	    	   {
				  if(GlobalVariables.languageDataMap == null)
				  {
				   GlobalVariables.languageDataMap = new HashMap<String, String>();
				  }
    	    	   GlobalVariables.languageDataMap.clear();
    	    	   CommonTools.readLanguageFile(context,CommonTools.languageNameList.get(position-1),GlobalVariables.languageDataMap);
    	    	   System.out.println("TOTAL LENGTH OF DATA READ FROM FILE=="+GlobalVariables.languageDataMap.size());
    	    	   }
				// The number is written even when it is unchanged, and app_launch and lat_long are
				// reset with it. commit finishes before the callback runs.
				editor.putInt("set_language", position);
				editor.putBoolean("app_launch", false);
				editor.putString("lat_long","");
				editor.commit();
				// The layout hides itself before calling the subclass, so the hook sees it already
				// dismissed.
				LanguageSelectLayout.this.setVisibility(View.INVISIBLE);
				onSaveBtnClicked();
				
			}
		});
	}
	
	/**
	 * For callers to run after languageDataMap changes, so the button label follows the new
	 * language.
	 */
	public void setDataAccordingToLanguage()
	{
		btnSave.setText(GlobalVariables.languageDataMap.get("BTN_SAVE") != null ? GlobalVariables.languageDataMap.get("BTN_SAVE") : context.getString(R.string.btn_save));
	}
	
	public abstract void onSaveBtnClicked();
		
}
