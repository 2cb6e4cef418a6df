/*
 * Builds a home screen of nine category image buttons laid out three per row inside a scrolling
 * area under a title, with every size taken as a percentage of the screen size reported by
 * CommonTools. Tapping a button lays a grey panel over the whole tab that lists numbered keywords
 * for that category. Tapping a keyword checks the host activity's login state, then either shows a
 * localized alert or hands a one-item list holding a hashtag Query to the host's changePage. The
 * subTabsLayout field tracks the open panel, so the host can ask whether it is shown and close it.
 */
package com.galvovia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.CommonTools;
import com.common.GlobalVariables;

import java.util.ArrayList;

import twitter4j.Query;

public class GalvoviaHomeTab extends Fragment
{
	/////////arrays
	private int buttonsImages[]=new int[]{
			R.drawable.latest_news,R.drawable.lifestyle,R.drawable.jobs,R.drawable.shopping,R.drawable.celebrity,
			R.drawable.fashion,R.drawable.appsandgame,R.drawable.devices,R.drawable.sports};
	/**
	 * Row i holds the keywords for the ith image in buttonsImages, and both have nine entries, so
	 * the clicked button's index picks its row directly.
	 */
	private String subTabsTexts[][]=new String[][]{
			{"BREAKING NEWS","WORLD NEWS","CNN NEWS","BBC NEWS","REUTERS NEWS"},
			{"LIFESTYLE","HEALTH","FITNESS","FOOD","BEAUTY","OUTDOOR LIVING"},
			{"ENGINEERING JOBS","MARKETING & ADVERTISING JOBS","NGO JOBS","BANKING & FINANCE JOBS","OIL & GAS JOBS","LEGAL JOBS","IT & TELECOMMUNICATIONS JOBS","CONSULTANCY JOBS"},
			{"BEST DEALS","WOMEN SHOPPING","MEN SHOPPING","KID SHOPPING","SHOPS"},
			{"CELEBRITY NEWS","ENTERTAINMENT NEWS","NEW MUSIC","NEW MOVIES","HOLLYWOOD","NOLLYWOOD","BOLLYWOOD","GOSSIP","OSCAR AWARDS","GRAMMY AWARDS","ACADEMY AWARDS"},
			{"FASHION","WOMEN FASHION","MEN FASHION","KIDS FASHION","CLOTHES","SHOES","BAGS","ACCESSORIES","PERFUMES",},
			{"TOP APPS","TOP GAMES","ANDROID APPS","ANDROID GAMES","IOS APPS","IOS GAMES"},
			{"APPLE DEVICES","ANDROID DEVICES","NOKIA DEVICES","BLACKBERRY DEVICES","LG PHONES"},
			{"EPL","SPANISH LA LIGA","BUNDESLIGA","SERIE A","FRENCH LIGUE 1","CRICKET","TENNIS","FORMULA 1","NBA","FIFA WORLD CUP","UEAFA CHAMPIONS LEAGUE"}};
	private String buttonKeys[]=new String[]{"latest news","local places","jobs","shopping","celebrity news","fashion","apps and games","devices","sport"};
	
	/////////////components
	private View layoutView;
	private Context context;
	private CommonTools commonToolsObj;
	private RelativeLayout subTabsLayout;
	private RelativeLayout rlMainLayout;
	/**
	 * Holds the title's params, the scroll view's and one per grid button: 2 + 9 = 11 of the 15
	 * slots, so more than 13 images would run past the array.
	 */
	private RelativeLayout.LayoutParams params[];
	private TextView lblTitle;
	private RelativeLayout scrollLayoutObj;
	SharedPreferences prefObj;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// With no container nothing is inflated and initializeComponents never runs, so
		// rlMainLayout and the other views stay null.
		if (container == null) 
		{
            return null;
        }
		layoutView=inflater.inflate(R.layout.galvovia_home_tab,container,false);

		// Must run before alignComponents, which uses the CommonTools instance, the title, the
		// scroll content layout and rlMainLayout that this step creates.
		initializeComponents();
		alignComponents();	
		return layoutView;
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}

	public void initializeComponents()
	{
		//intializing components
		context=getActivity();
		// context comes from getActivity(), so these calls need the fragment to be attached; the
		// private preferences file is named by GlobalVariables.PREFERENCE_NAME.
		prefObj=context.getSharedPreferences(GlobalVariables.PREFERENCE_NAME, Context.MODE_PRIVATE);
		commonToolsObj=new CommonTools(context);
		rlMainLayout=(RelativeLayout)layoutView.findViewById(R.id.GalvoviaHomeTab_layout);
		lblTitle=new TextView(context);
		scrollLayoutObj=new RelativeLayout(context);
	}
	
	public void alignComponents()
	{
		// aligning components
		int count=-1;
		int buttonLeft,buttonTop;
		
		params=new RelativeLayout.LayoutParams[15];
		
		///////////////title
		params[++count]=new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH*90)/100,(commonToolsObj.SCREEN_HEIGHT*8)/100);
		params[count].leftMargin=(commonToolsObj.SCREEN_WIDTH*5)/100;
		params[count].topMargin=0;
		lblTitle.setLayoutParams(params[count]);
		lblTitle.setText(R.string.search_home_title);
		lblTitle.setTextSize(commonToolsObj.TEXT_SIZE*0.9f);
		lblTitle.setTypeface(Typeface.DEFAULT_BOLD);
		lblTitle.setGravity(Gravity.CENTER_VERTICAL);
		lblTitle.setTextColor(Color.parseColor("#FF7F27"));
		rlMainLayout.addView(lblTitle);
		
		///////////////home tabs scrollview
		ScrollView scroll=new ScrollView(context);
		params[++count]=new RelativeLayout.LayoutParams(commonToolsObj.SCREEN_WIDTH,LayoutParams.WRAP_CONTENT);
		// The 8% top margin equals the title's height, so the grid starts right below the title.
		params[count].topMargin=(commonToolsObj.SCREEN_HEIGHT*8)/100;
		scroll.setLayoutParams(params[count]);
		scroll.setBackgroundColor(Color.WHITE);
		scroll.setVerticalScrollBarEnabled(false);
		scroll.addView(scrollLayoutObj);
		scroll.setPadding(0, (commonToolsObj.SCREEN_HEIGHT*1)/100, 0, (commonToolsObj.SCREEN_HEIGHT*1)/100);
		
		// Each button is 30% of screen width wide and 25% of it tall (height also uses width, so
		// tiles keep their shape). Steps are 33% across and 27% down; with SCREEN_WIDTH 1000 the
		// lefts are 20, 350 and 680, and rows start at tops 0, 270 and 540.
		buttonLeft=(commonToolsObj.SCREEN_WIDTH*2)/100;
		buttonTop=0;
		for(int iterator=0;iterator<buttonsImages.length;iterator++)
		{
			Button btnKeyword=new Button(context);
			
			params[++count]=new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH*30)/100,(commonToolsObj.SCREEN_WIDTH*25)/100);
			params[count].topMargin=buttonTop;
			params[count].leftMargin=buttonLeft;
			btnKeyword.setLayoutParams(params[count]);
			btnKeyword.setBackgroundResource(buttonsImages[iterator]);
			scrollLayoutObj.addView(btnKeyword);
			buttonLeft=buttonLeft+(commonToolsObj.SCREEN_WIDTH*33)/100;
			
			// Copies the loop index into a final local so each listener keeps its own button
			// number.
			final int buttonNumber=iterator;
			
			btnKeyword.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0) 
				{
					showSubCategories(buttonNumber);
				}
			});
			
			// After every third button (indexes 2, 5 and 8) left resets to 2% and top moves down
			// one row, giving three rows of three.
			if((iterator+1)%3==0)
			{
				buttonLeft=(commonToolsObj.SCREEN_WIDTH*2)/100;
				buttonTop=buttonTop+(commonToolsObj.SCREEN_WIDTH*27)/100;
			}
		}
		rlMainLayout.addView(scroll);
	}
	
	
	private void showSubCategories(int tabNumber) 
	{
		// Each call builds a new panel and stores it in the field that isSubLayoutExists and
		// removeSubTabsLayout read.
		subTabsLayout=new RelativeLayout(context);
		int freshIndex=-1;
		// Labels stack by top margin inside a RelativeLayout: they start at 1% of screen height
		// and each adds 7%, the label height, so with SCREEN_HEIGHT 1000 the tops are 10, 80, 150
		// and so on.
		int incrementBy=(commonToolsObj.SCREEN_HEIGHT*1)/100;
		int marginTop=incrementBy;
		
		//layout params
		RelativeLayout.LayoutParams param[]=new RelativeLayout.LayoutParams[3];
		param[++freshIndex]=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		subTabsLayout.setLayoutParams(param[freshIndex]);
		subTabsLayout.setBackgroundColor(Color.parseColor("#e6e6e6"));
		
		//disabling background
        subTabsLayout.setOnClickListener(new View.OnClickListener() 
		{
			// An empty handler still makes the panel clickable, so taps on its empty areas stop
			// here instead of reaching grid buttons beneath it.
			@Override
			public void onClick(View v) {}
		});
		
		// adding layout to main tab
		rlMainLayout.addView(subTabsLayout);
		
		//////////title
		TextView txtTitle=new TextView(context);
		param[++freshIndex]=new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH*90)/100,(commonToolsObj.SCREEN_HEIGHT*7)/100);
		param[freshIndex].topMargin=marginTop;
		param[freshIndex].leftMargin=(commonToolsObj.SCREEN_WIDTH*5)/100;
		txtTitle.setLayoutParams(param[freshIndex]);
		txtTitle.setText(R.string.search_subtabs_title);
		txtTitle.setTextColor(Color.parseColor("#FF7F27"));
		txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
		txtTitle.setTextSize(commonToolsObj.TEXT_SIZE*0.9f);
		subTabsLayout.addView(txtTitle);
		
		///////////////////scrollview
		ScrollView scroll=new ScrollView(context);
		param[++freshIndex]=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		// An 8% top margin places the list below the title, which starts at 1% and is 7% tall.
		param[freshIndex].topMargin=(commonToolsObj.SCREEN_HEIGHT*8)/100;
		scroll.setLayoutParams(param[freshIndex]);
		scroll.setVerticalScrollBarEnabled(false);
		scroll.setPadding(0, (commonToolsObj.SCREEN_HEIGHT*1)/100, 0, (commonToolsObj.SCREEN_HEIGHT*1)/100);
		
		//////layout
		RelativeLayout subTabsScrollLayout=new RelativeLayout(context);
		scroll.addView(subTabsScrollLayout);
		
		int buttonLeft=(commonToolsObj.SCREEN_WIDTH*4)/100;
		
		//looping into number of keys
		for(int iterator=0;iterator<subTabsTexts[tabNumber].length;iterator++)
		{
			TextView lblKeyword=new TextView(context);
			
			RelativeLayout.LayoutParams btnParam=new RelativeLayout.LayoutParams((commonToolsObj.SCREEN_WIDTH*80)/100,(commonToolsObj.SCREEN_HEIGHT*7)/100);
			btnParam.topMargin=marginTop;
			btnParam.leftMargin=buttonLeft;
			lblKeyword.setLayoutParams(btnParam);
			// Labels are numbered from 1, e.g. "1. BREAKING NEWS" for the first keyword of tab 0.
			lblKeyword.setText((iterator+1)+". "+subTabsTexts[tabNumber][iterator]);
			lblKeyword.setTextColor(Color.parseColor("#FF7F27"));
			lblKeyword.setTextSize(commonToolsObj.TEXT_SIZE);
			subTabsScrollLayout.addView(lblKeyword);
			
			final int buttonNumber=iterator;
			
			lblKeyword.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0)
				{
					// The keyword text itself becomes the search term, not the numbered label.
					searchTweetsForKeyword(subTabsTexts[tabNumber][buttonNumber]);
				}
			});
			
			marginTop+=(commonToolsObj.SCREEN_HEIGHT*7)/100;
		}
		
		subTabsLayout.addView(scroll);
	}
	
	
	public void removeSubTabsLayout() 
	{
		// When no panel is open this does nothing; nulling the field afterward makes
		// isSubLayoutExists return false.
		if(subTabsLayout!=null)
		{
			rlMainLayout.removeView(subTabsLayout);
			subTabsLayout=null;
		}
	}

	public boolean isSubLayoutExists() 
	{
		// True from a showSubCategories call until removeSubTabsLayout clears the field.
		return (subTabsLayout!=null)?true:false;
	}
	
	private void searchTweetsForKeyword(String query)
	{	
		//if user is not logged in
		if(!((GalvoviaHomePage)context).isUserAlreadyLogin())
		{
			// A translated text from languageDataMap is preferred, and the string resource is used
			// when the key has no entry.
			this.showAlertDialog(((GlobalVariables.languageDataMap.get("NOT_LOGGED_IN")!=null)?GlobalVariables.languageDataMap.get("NOT_LOGGED_IN"):getString(R.string.not_logged_in)));
		}
		else
		{
			ArrayList<Query> queryList=new ArrayList<Query>();
			// The keyword is prefixed with "#" and kept as is, spaces included: "EPL" becomes
			// "#EPL", "SPANISH LA LIGA" becomes "#SPANISH LA LIGA".
			Query queryObj=new Query("#"+query);
			queryList.add(queryObj);
			((GalvoviaHomePage)getActivity()).changePage(queryList);
		}
	}
	
	public void showAlertDialog(String alertMessage)
	{
		AlertDialog.Builder msgBox=new AlertDialog.Builder(context);
		
		// Title and OK button each use the languageDataMap entry if present, otherwise the bundled
		// string resource.
		msgBox.setTitle((GlobalVariables.languageDataMap.get("LBL_ALERT")!=null)?GlobalVariables.languageDataMap.get("LBL_ALERT"):getString(R.string.alert_title));
		TextView message=new TextView(context);
		message.setText(alertMessage);
		message.setTextColor(Color.WHITE);
		message.setTextSize(commonToolsObj.TEXT_SIZE * 1.2f);
		message.setGravity(Gravity.CENTER_HORIZONTAL);
		msgBox.setView(message);
		
		msgBox.setPositiveButton((GlobalVariables.languageDataMap.get("LBL_OK")!=null)?GlobalVariables.languageDataMap.get("LBL_OK"):getString(R.string.alert_ok),new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// The only button simply closes the dialog; nothing else happens on OK.
				dialog.cancel();
			}
		});
		msgBox.show();
	}
}
