/*
 * Builds and runs a search form whose search keywords and single location keyword are stored in
 * two SQLite tables and redrawn from them. onCreateView creates the tables, then alignComponents
 * reads both tables into "kid:keyword" strings and positions every view by hand as a share of the
 * screen size. Adding or deleting a keyword writes to the database and calls updateDisplay, which
 * clears the scroll layout and runs alignComponents again on the UI thread. Adding a location
 * first resolves it through an HTTP geocoding request in CheckLatLong and saves the
 * "lat,lon,radius+unit" result under the "lat_long" preference. The search button turns the stored
 * keywords and that preference into twitter4j Query objects and passes them to the host activity.
 */
package com.galvovia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.common.CommonTools;
import com.common.GlobalVariables;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.GeoLocation;
import twitter4j.Query;

/**
 * Search form fragment: search keywords, one location keyword with a distance filter, and a search
 * button. Its host activity must be a GalvoviaHomePage, since several handlers cast getActivity()
 * to it.
 */
public class GalvoviaSearchPage extends Fragment implements OnClickListener{

	/**
	 * Host activity, set in initializeComponents; later used for building views, dialogs and
	 * runOnUiThread even after the fragment detaches.
	 */
	private Context context;
	private View layoutView;
	private RelativeLayout scrollLayoutObj;
	private TextView btnAddSearchText,btnAddLocation,btnSearch;
	private EditText txtSearchText,txtLocationText;
	/**
	 * Size of params, recomputed on every layout pass from the current keyword counts.
	 */
	private int TOTAL_COMPONENTS=0;
	private ArrayList<String> searchKeyordsList;
	private ArrayList<String> locationKeyordsList;
	private CheckBox chkBoxEnableFilter;
	private RadioButton radioBtnKM,radioBtnMI;
	private RadioGroup radioGrpDistance;
	private Spinner cmbDistances;
	private ArrayList<String> distancesList;
	private CommonTools commonToolsObj;
	private ProgressDialog progressDialog;
	/**
	 * One layout slot per positioned view, filled in order through params[++index]; any new
	 * positioned view must be counted in TOTAL_COMPONENTS or the array overflows.
	 */
	private RelativeLayout.LayoutParams []params;
	private int [] buttonsTexts=new int []
			{
				R.string.search_btn_movies,
				R.string.search_btn_politics,
				R.string.search_btn_sports
			};
	/**
	 * Preferences that hold the "lat_long" geocode string written by CheckLatLong and read by
	 * searchTweetsForKeyword.
	 */
	SharedPreferences prefObj;
	private boolean isSearchButtonClicked;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		
		// With no container the fragment has nowhere to attach a view, so it returns no view.
		if(container==null)
		{
			return null;
		}
		else
		{
			layoutView=inflater.inflate(R.layout.galvovia_search,container,false);
			// The tables must exist before alignComponents runs, because it selects from both of
			// them.
			initializeComponents();
			createOrInsertIntoDatabase();
			alignComponents();
			return  layoutView;				
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		System.out.println("Search Page On Pause");
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();					
		System.out.println("Search Page On Resume");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A location lookup still running finishes after this, but its progress dialog goes with
		// the screen, so onPostExecute finds it already closed.
		if(progressDialog!=null)
			progressDialog.dismiss();
	}

	/**
	 * Creates each reused widget once; alignComponents only positions and re-adds these same
	 * instances, so it depends on this having run first.
	 */
	public void initializeComponents()
	{
		context = getActivity();
		prefObj=context.getSharedPreferences(GlobalVariables.PREFERENCE_NAME, Context.MODE_PRIVATE);
		commonToolsObj=new CommonTools(context);
		searchKeyordsList=new ArrayList<String>();
		locationKeyordsList=new ArrayList<String>();
		scrollLayoutObj=(RelativeLayout)layoutView.findViewById(R.id.TGLSearch_scrollLayout);
		txtSearchText=new EditText(context);
		txtLocationText=new EditText(context);
		btnAddSearchText=new  TextView(context);
		btnAddLocation=new  TextView(context);
		chkBoxEnableFilter=new CheckBox(context);
		radioBtnKM=new  RadioButton(context);
		radioBtnMI=new  RadioButton(context);
		radioGrpDistance=new RadioGroup(context);
		cmbDistances=new Spinner(context);
		btnSearch=new TextView(context);

		// Fills eleven entries: ten from 10 to 100 in steps of 10, then 200.
		distancesList=new ArrayList<String>();
		for(int i=1;i<=10;i++)
			distancesList.add("   "+String.valueOf(i*10)+" kilometers");
		distancesList.add("   "+String.valueOf(200)+" kilometers");
	}

	/**
	 * Lays out the whole form top to bottom, with topPosition as a running pixel offset. Example:
	 * with SCREEN_HEIGHT 800, the first row starts at 32 px and each keyword row adds 64 px.
	 */
	public void alignComponents()
	{
		int index=-1;
		// The radio buttons are re-added further down, and a view may have only one parent, so
		// they are detached from the group first.
		radioGrpDistance.removeAllViews();

		getSearchAndLocaionKeywords();
		// Worked example with 2 search and 1 location keywords: 2*2+9 + 1*3+1 = 17 slots. The pass
		// fills 9 fixed slots plus 2 per keyword of either kind, which is 15 here.
		TOTAL_COMPONENTS=
				(2*searchKeyordsList.size()+9)+
				(locationKeyordsList.size()*3+1);

		//Creating components positions
		params=new LayoutParams[TOTAL_COMPONENTS];		
		int topPosition=commonToolsObj.SCREEN_HEIGHT*4/100;

		params[++index]=new LayoutParams(
				commonToolsObj.SCREEN_WIDTH*50/100,
				commonToolsObj.SCREEN_HEIGHT*8/100);
		params[index].topMargin=topPosition;
		params[index].leftMargin=commonToolsObj.SCREEN_WIDTH*3/100;
		txtSearchText.setLayoutParams(params[index]);
		txtSearchText.setHint(GlobalVariables.languageDataMap.get("SEARCH_KEYWORD_HINT")!=null?GlobalVariables.languageDataMap.get("SEARCH_KEYWORD_HINT"):getString(R.string.search_keyword_hint));
		txtSearchText.setTextSize(commonToolsObj.TEXT_SIZE);
		txtSearchText.setBackgroundResource(R.drawable.textbox);

		params[++index]=new LayoutParams(
				commonToolsObj.SCREEN_WIDTH*20/100,
				commonToolsObj.SCREEN_HEIGHT*7/100);		
		// Nudges the add button down by 0.4% of screen height so it sits vertically against the
		// taller text box.
		params[index].topMargin=topPosition+commonToolsObj.SCREEN_HEIGHT*4/1000;
		params[index].leftMargin=commonToolsObj.SCREEN_WIDTH*55/100;
		btnAddSearchText.setLayoutParams(params[index]);
		btnAddSearchText.setText(GlobalVariables.languageDataMap.get("ADD_KEYWORD_LBL")!=null?GlobalVariables.languageDataMap.get("ADD_KEYWORD_LBL"):getString(R.string.add_keyword_lbl));
		btnAddSearchText.setTextColor(Color.BLACK);
		btnAddSearchText.setOnClickListener(this);
		btnAddSearchText.setTextSize(commonToolsObj.TEXT_SIZE*1.1f);
		btnAddSearchText.setGravity(Gravity.CENTER);
		btnAddSearchText.setBackgroundResource(R.drawable.small_button_bg);

		// scrollLayoutObj must have been emptied before this, as updateDisplay does, since these
		// reused views can't be added while still attached.
		scrollLayoutObj.addView(txtSearchText);
		scrollLayoutObj.addView(btnAddSearchText);
		topPosition+=commonToolsObj.SCREEN_HEIGHT*8/100;

		// This single drawable is shared as the background of every keyword button in this pass.
		GradientDrawable imgLogoGD = new GradientDrawable();  
		imgLogoGD.setStroke(1,Color.parseColor("#22ffffff"));
		imgLogoGD.setColor(Color.parseColor("#99595657"));
		imgLogoGD.setCornerRadius(1);

		for(int i=0;i<searchKeyordsList.size();i++)
		{
			Button btnKeyword=new Button(context);
			ImageView imgCrossIcon=new ImageView(context);

			params[++index]=new LayoutParams(
					commonToolsObj.SCREEN_WIDTH*74/100,
					commonToolsObj.SCREEN_HEIGHT*8/100);
			// Each row after the first moves up one pixel, so the one-pixel strokes of
			// neighbouring rows overlap.
			params[index].topMargin=topPosition-(i!=0?1:0);
			params[index].leftMargin=commonToolsObj.SCREEN_WIDTH*3/100;			
			btnKeyword.setLayoutParams(params[index]);
			// Shows only the text after the first colon. For "3:foo:bar" that is "foo:bar",
			// because the numeric kid before it holds no colon.
			btnKeyword.setText(searchKeyordsList.get(i).substring(searchKeyordsList.get(i).indexOf(":")+1));
			btnKeyword.setBackgroundDrawable(imgLogoGD);
			btnKeyword.setTextColor(Color.WHITE);
			btnKeyword.setTextSize(commonToolsObj.TEXT_SIZE);
			btnKeyword.setGravity(Gravity.LEFT|Gravity.CENTER);

			params[++index]=new LayoutParams(
					commonToolsObj.SCREEN_WIDTH*6/100,
					commonToolsObj.SCREEN_WIDTH*6/100);
			// Size and offset both come from SCREEN_WIDTH, so the icon is square and centred in
			// the row by width rather than height.
			params[index].topMargin=topPosition+commonToolsObj.SCREEN_WIDTH*27/1000;
			params[index].leftMargin=commonToolsObj.SCREEN_WIDTH*65/100;			
			imgCrossIcon.setLayoutParams(params[index]);
			imgCrossIcon.setImageResource(R.drawable.cross_icon);
			// The tag carries the row's kid, for example "3" from "3:foo", which the delete
			// handler parses back into an integer.
			imgCrossIcon.setTag(searchKeyordsList.get(i).substring(0,searchKeyordsList.get(i).indexOf(":")));
			imgCrossIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) 
				{
					System.out.println("Cross Image clicked");		
					// Deletes the row by its kid, then rebuilds the whole form so the lists and
					// views match the table again.
					commonToolsObj.dbObj.createInsertUpdateDeleteData("DELETE FROM tbl_search_keyword WHERE kid="+Integer.parseInt((String)view.getTag()));
					updateDisplay();				
				}
			});

			scrollLayoutObj.addView(btnKeyword);
			scrollLayoutObj.addView(imgCrossIcon);
			topPosition+=commonToolsObj.SCREEN_HEIGHT*8/100;				
		}
		// Adds a gap between the search section and the location section.
		topPosition+=commonToolsObj.SCREEN_HEIGHT*6/100;


		topPosition+=commonToolsObj.SCREEN_HEIGHT*3/100;
		params[++index]=new LayoutParams(
				commonToolsObj.SCREEN_WIDTH*50/100,
				commonToolsObj.SCREEN_HEIGHT*8/100);
		params[index].topMargin=topPosition;
		params[index].leftMargin=commonToolsObj.SCREEN_WIDTH*3/100;
		txtLocationText.setLayoutParams(params[index]);
		txtLocationText.setHint(GlobalVariables.languageDataMap.get("LOCATION_KEYWORD_HINT")!=null?GlobalVariables.languageDataMap.get("LOCATION_KEYWORD_HINT"):getString(R.string.location_keyword_hint));
		txtLocationText.setBackgroundResource(R.drawable.textbox);
		txtLocationText.setTextSize(commonToolsObj.TEXT_SIZE);

		params[++index]=new LayoutParams(
				commonToolsObj.SCREEN_WIDTH*20/100,
				commonToolsObj.SCREEN_HEIGHT*7/100);
		params[index].topMargin=topPosition+commonToolsObj.SCREEN_HEIGHT*5/1000;
		params[index].leftMargin=commonToolsObj.SCREEN_WIDTH*55/100;
		btnAddLocation.setLayoutParams(params[index]);
		btnAddLocation.setText(GlobalVariables.languageDataMap.get("ADD_KEYWORD_LBL")!=null?GlobalVariables.languageDataMap.get("ADD_KEYWORD_LBL"):getString(R.string.add_keyword_lbl));
		btnAddLocation.setOnClickListener(this);
		btnAddLocation.setTextColor(Color.BLACK);
		btnAddLocation.setTextSize(commonToolsObj.TEXT_SIZE*1.1f);
		btnAddLocation.setGravity(Gravity.CENTER);
		btnAddLocation.setBackgroundResource(R.drawable.small_button_bg);
		scrollLayoutObj.addView(txtLocationText);
		scrollLayoutObj.addView(btnAddLocation);
		topPosition+=commonToolsObj.SCREEN_HEIGHT*8/100;

		params[++index]=new LayoutParams(
				commonToolsObj.SCREEN_WIDTH*50/100,
				commonToolsObj.SCREEN_HEIGHT*8/100);
		params[index].topMargin=topPosition;
		params[index].leftMargin=commonToolsObj.SCREEN_WIDTH*3/100;
		chkBoxEnableFilter.setLayoutParams(params[index]);
		chkBoxEnableFilter.setText(GlobalVariables.languageDataMap.get("CHKBOX_ENABLE_FILTER_LBL")!=null?GlobalVariables.languageDataMap.get("CHKBOX_ENABLE_FILTER_LBL"):getString(R.string.chkbox_enable_filter_lbl));
		chkBoxEnableFilter.setTextSize(commonToolsObj.TEXT_SIZE);
		// The checkbox state comes from the host activity, so it survives each rebuild of the
		// form.
		chkBoxEnableFilter.setChecked(((GalvoviaHomePage)getActivity()).isLocationFilterEnable());
		chkBoxEnableFilter.setTextColor(Color.BLACK);
		chkBoxEnableFilter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) 
			{
				// The filter can't be turned on without a stored location, so the click is
				// reverted and an alert is shown instead.
				if(locationKeyordsList.size()==0)
				{
					chkBoxEnableFilter.setChecked(false);					
					commonToolsObj.displayAlertDialog(GlobalVariables.languageDataMap.get("LOCATION_NOT_ADDED")!=null?GlobalVariables.languageDataMap.get("LOCATION_NOT_ADDED"):getString(R.string.location_not_added));	
				}
				else					
				{
					if(chkBoxEnableFilter.isChecked())
						((GalvoviaHomePage)getActivity()).setLocationFilter(true);
					else
						((GalvoviaHomePage)getActivity()).setLocationFilter(false);					
				}					

			}
		});
		scrollLayoutObj.addView(chkBoxEnableFilter);
		// The checkbox row is taller than the keyword rows, so it advances 9% of screen height
		// instead of 8%.
		topPosition+=commonToolsObj.SCREEN_HEIGHT*9/100;

		for(int i=0;i<locationKeyordsList.size();i++)
		{
			Button btnKeyword=new Button(context);
			ImageView imgShowMap=new ImageView(context);
			ImageView imgCrossIcon=new ImageView(context);		

			params[++index]=new LayoutParams(
					commonToolsObj.SCREEN_WIDTH*74/100,
					commonToolsObj.SCREEN_HEIGHT*8/100);
			// Uses the same one-pixel overlap as the search keyword rows.
			params[index].topMargin=topPosition-(i!=0?1:0);
			params[index].leftMargin=commonToolsObj.SCREEN_WIDTH*3/100;			
			btnKeyword.setLayoutParams(params[index]);
			btnKeyword.setText(locationKeyordsList.get(i).substring(locationKeyordsList.get(i).indexOf(":")+1));
			btnKeyword.setBackgroundDrawable(imgLogoGD);
			btnKeyword.setTextColor(Color.WHITE);
			btnKeyword.setGravity(Gravity.LEFT|Gravity.CENTER);
			btnKeyword.setTextSize(commonToolsObj.TEXT_SIZE);

			params[++index]=new LayoutParams(
					commonToolsObj.SCREEN_WIDTH*6/100,
					commonToolsObj.SCREEN_WIDTH*6/100);
			params[index].topMargin=topPosition+commonToolsObj.SCREEN_WIDTH*27/1000;
			params[index].leftMargin=commonToolsObj.SCREEN_WIDTH*65/100;			
			imgCrossIcon.setLayoutParams(params[index]);
			imgCrossIcon.setImageResource(R.drawable.cross_icon);
			// Tags the icon with the location row's kid, taken from before the first colon.
			imgCrossIcon.setTag(locationKeyordsList.get(i).substring(0,locationKeyordsList.get(i).indexOf(":")));
			imgCrossIcon.setOnClickListener(new OnClickListener() {

				// Removing the only location also turns the host's location filter off, so a
				// search never filters by a deleted place.
				@Override
				public void onClick(View view) 
				{
					((GalvoviaHomePage)getActivity()).setLocationFilter(false);
					commonToolsObj.dbObj.createInsertUpdateDeleteData("DELETE FROM tbl_location_keyword WHERE kid="+Integer.parseInt((String)view.getTag()));
					updateDisplay();				
				}
			});

			scrollLayoutObj.addView(btnKeyword);
			scrollLayoutObj.addView(imgShowMap);
			scrollLayoutObj.addView(imgCrossIcon);
			topPosition+=commonToolsObj.SCREEN_HEIGHT*8/100;				
		}

		topPosition+=commonToolsObj.SCREEN_HEIGHT*2/100;
		params[++index]=new LayoutParams(
				commonToolsObj.SCREEN_WIDTH*36/100,
				commonToolsObj.SCREEN_HEIGHT*10/100);
		params[index].topMargin=topPosition;
		params[index].leftMargin=commonToolsObj.SCREEN_WIDTH*1/100;
		radioGrpDistance.setLayoutParams(params[index]);
		// The group was emptied at the top of this method, so the same two buttons can be added
		// again on every pass.
		radioGrpDistance.addView(radioBtnKM);
		radioGrpDistance.addView(radioBtnMI);
		radioGrpDistance.setOrientation(LinearLayout.HORIZONTAL);
		
		radioBtnKM.setText("KM");
		radioBtnKM.setTextSize(commonToolsObj.TEXT_SIZE);
		radioBtnKM.setTextColor(Color.BLACK);
		// Each rebuild resets the unit to KM; the spinner is given the km list below to match.
		radioBtnKM.setChecked(true);
		LinearLayout.LayoutParams param1=new LinearLayout.LayoutParams(
				commonToolsObj.SCREEN_WIDTH*18/100,
				commonToolsObj.SCREEN_HEIGHT*10/100);
		radioBtnKM.setLayoutParams(param1);

		radioBtnMI.setText("MI");
		radioBtnMI.setTextSize(commonToolsObj.TEXT_SIZE);
		radioBtnMI.setTextColor(Color.BLACK);		
		radioBtnMI.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		radioBtnMI.setLayoutParams(param1);

		// Switching units swaps the spinner's source between the km and mi resource arrays, which
		// resets the spinner's selection.
		radioGrpDistance.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{	
			@Override
			public void onCheckedChanged(RadioGroup arg0, int position) {
				distancesList.clear();
				ArrayAdapter<CharSequence> adapter=null;
				if(radioBtnKM.isChecked())
				{
					adapter = ArrayAdapter.createFromResource(context, R.array.distances_km, android.R.layout.simple_spinner_item);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);					
					cmbDistances.setAdapter(adapter);					
				}
				else
				{
					adapter = ArrayAdapter.createFromResource(context, R.array.distances_mi, android.R.layout.simple_spinner_item);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					cmbDistances.setAdapter(adapter);				
				}
			}
		});
		params[++index]=new LayoutParams(
				commonToolsObj.SCREEN_WIDTH*30/100,
				commonToolsObj.SCREEN_HEIGHT*8/100);
		params[index].topMargin=topPosition+commonToolsObj.SCREEN_HEIGHT*1/100;
		params[index].leftMargin=commonToolsObj.SCREEN_WIDTH*37/100;
		cmbDistances.setLayoutParams(params[index]);
		
		// The initial list is the km array, matching the KM button that was checked above.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.distances_km, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmbDistances.setAdapter(adapter);

		scrollLayoutObj.addView(radioGrpDistance);
		scrollLayoutObj.addView(cmbDistances);		

		params[++index]=new LayoutParams(
				commonToolsObj.SCREEN_WIDTH*28/100,				
				commonToolsObj.SCREEN_HEIGHT*8/100);
		params[index].topMargin=topPosition+commonToolsObj.SCREEN_HEIGHT*5/1000;
		params[index].leftMargin=commonToolsObj.SCREEN_WIDTH*69/100;
		btnSearch.setLayoutParams(params[index]);
		btnSearch.setText(GlobalVariables.languageDataMap.get("BTN_SEARCH_LBL")!=null?GlobalVariables.languageDataMap.get("BTN_SEARCH_LBL"):getString(R.string.btn_search_lbl));
		btnSearch.setTextColor(Color.WHITE);
		btnSearch.setTypeface(Typeface.DEFAULT_BOLD);
		btnSearch.setTextSize(commonToolsObj.TEXT_SIZE*1.2f);
		btnSearch.setGravity(Gravity.CENTER);
		btnSearch.setBackgroundResource(R.drawable.large_button_bg);
		btnSearch.setOnClickListener(this);
		topPosition+=commonToolsObj.SCREEN_HEIGHT*12/100;

		// An invisible spacer below the search button extends the scrollable area so the button
		// isn't flush with the bottom.
		TextView emptyLabel=new TextView(context);		
		params[++index]=new LayoutParams(
				commonToolsObj.SCREEN_WIDTH*94/100,
				commonToolsObj.SCREEN_HEIGHT*5/100);		
		params[index].topMargin=topPosition;
		params[index].leftMargin=commonToolsObj.SCREEN_WIDTH*3/100;
		emptyLabel.setVisibility(View.INVISIBLE);
		emptyLabel.setLayoutParams(params[index]);
		
		scrollLayoutObj.addView(btnSearch);
		scrollLayoutObj.addView(emptyLabel);
	}

	/**
	 * IF NOT EXISTS makes this safe to call on every view creation; kid autoincrements and becomes
	 * the delete key.
	 */
	public void createOrInsertIntoDatabase()
	{
		// Creating Table for Saving Search Keywords						
		commonToolsObj.dbObj.createInsertUpdateDeleteData("CREATE TABLE IF NOT EXISTS tbl_search_keyword"
				+"(kid INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"keyword TEXT);");

		// Creating Table for Saving Location Keyword		
		commonToolsObj.dbObj.createInsertUpdateDeleteData("CREATE TABLE IF NOT EXISTS tbl_location_keyword"
				+"(kid INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"keyword TEXT);");
	}

	/**
	 * Reloads both lists from the database as "kid:keyword" strings. Both are cleared first, so
	 * each call reflects only the current table contents.
	 */
	public void getSearchAndLocaionKeywords()
	{
		searchKeyordsList.clear();
		locationKeyordsList.clear();
		// The type array tells selectData how to read each column, so get(0) is cast to Integer
		// and get(1) to String.
		ArrayList<ArrayList<Object>> keywordInfo = commonToolsObj.dbObj.selectData("SELECT kid,keyword FROM tbl_search_keyword",new String []{"integer","text"});
		for(int i=0;i<keywordInfo.size();i++)
			searchKeyordsList.add((Integer)keywordInfo.get(i).get(0) +":"+ (String)keywordInfo.get(i).get(1)); 

		keywordInfo = commonToolsObj.dbObj.selectData("SELECT kid,keyword FROM tbl_location_keyword",new String []{"integer","text"});
		for(int i=0;i<keywordInfo.size();i++)
			locationKeyordsList.add((Integer)keywordInfo.get(i).get(0) +":"+ (String)keywordInfo.get(i).get(1)); 
	}

	/**
	 * One handler serves the two add buttons and the search button, telling them apart by
	 * identity.
	 */
	@Override
	public void onClick(View view) {

		if(view==btnAddSearchText)
		{
			String searchText=txtSearchText.getText().toString().trim();
			if(searchText.equals(""))
				txtSearchText.setError(GlobalVariables.languageDataMap.get("SEARCH_KEYWORD_BLANK")!=null?GlobalVariables.languageDataMap.get("SEARCH_KEYWORD_BLANK"):getString(R.string.blank_search_keyword));			
			else
			{
				// Quotes are doubled so the text stays a plain SQL literal
				commonToolsObj.dbObj.createInsertUpdateDeleteData("INSERT INTO tbl_search_keyword(keyword)"+" VALUES('"+searchText.replace("'","''")+"')");
				txtSearchText.setText("");
				updateDisplay();			
			}
		}
		else if(view==btnAddLocation)
		{
			// Only one location keyword is allowed; a second add is refused while any row exists
			// in the location table.
			if(commonToolsObj.dbObj.selectToRecordExists("SELECT kid FROM tbl_location_keyword"))
			{
				commonToolsObj.displayAlertDialog(GlobalVariables.languageDataMap.get("LOCATION_ALREADY_ADDED")!=null?GlobalVariables.languageDataMap.get("LOCATION_ALREADY_ADDED"):getString(R.string.location_already_added));
			}
			else
			{
				String locationText=txtLocationText.getText().toString().trim();
				if(locationText.equals(""))
					txtLocationText.setError(GlobalVariables.languageDataMap.get("LOCATION_KEYWORD_BLANK")!=null?GlobalVariables.languageDataMap.get("LOCATION_KEYWORD_BLANK"):getString(R.string.blank_location_filter));
				else
				{
					// The location is stored only after CheckLatLong resolves it to coordinates,
					// so a place that can't be found is never saved.
					new CheckLatLong().execute(locationText);					
				}
			}
		}
		else if(view==btnSearch)
			searchTweetsForKeyword();
	}

	/**
	 * Builds one Query per search keyword, adds a geocode when the location filter is on, and
	 * passes the list to the host. Login is checked first.
	 */
	private void searchTweetsForKeyword()
	{
		if(!((GalvoviaHomePage)context).isUserAlreadyLogin())
			showAlertDialog(GlobalVariables.languageDataMap.get("NOT_LOGGED_IN")!=null?GlobalVariables.languageDataMap.get("NOT_LOGGED_IN"):getString(R.string.not_logged_in));
		else		
		{
			isSearchButtonClicked=true;
			// Counts the groups that contributed: 0 for none, 1 for keywords only or location
			// only, 2 for both.
			int searchKeywordType=0;
			ArrayList<Query> queryList=new ArrayList<Query>();

			if(searchKeyordsList.size()!=0)
			{
				for(int cnt=0;cnt<searchKeyordsList.size();cnt++)
				{
					// Each stored keyword becomes a hashtag query, for example "3:music" becomes
					// "#music".
					Query queryObj=new Query("#" + searchKeyordsList.get(cnt)	.substring(searchKeyordsList.get(cnt).indexOf(":")+1));
					queryList.add(queryObj);
				}
				searchKeywordType++;
			}
			// The location is applied only when the filter is on and a location keyword still
			// exists.
			if(((GalvoviaHomePage)getActivity()).isLocationFilterEnable() && locationKeyordsList.size()!=0)
			{
				GeoLocation location=null;
				double radius=0;
				String unit="";
				String geoCode;

				// On a device the geocode comes from the lookup saved by CheckLatLong; otherwise a
				// fixed string is used.
				if(GlobalVariables.IS_RUN_ON_DEVICE)				
					geoCode=prefObj.getString("lat_long", "");
				else
					geoCode="26.9124165,75.7872879,10mi";

				System.out.println("GoeCode :: "+geoCode);
				if(!geoCode.equals(""))
				{
					// The string has the form "lat,lon,radius+unit", so the first two comma parts
					// are the coordinates.
					location = new GeoLocation(Double.parseDouble(geoCode.split(",")[0]),Double.parseDouble(geoCode.split(",")[1]));
					String distRadius=geoCode.split(",")[2];
					// The last two characters are the unit. For "10mi", radius becomes 10 and unit
					// becomes "mi".
					radius=Double.parseDouble(distRadius.substring(0,distRadius.length()-2));
					if(distRadius.substring(distRadius.length()-2).equals("mi"))	
						unit="mi";
					else
						unit="km";
				}
				// With no search keywords, a single query carrying only the geocode is sent;
				// otherwise the geocode is added to every keyword query.
				if (searchKeywordType == 0) 
				{
					Query queryObj = new Query();
					if(!geoCode.equals(""))
						queryObj.geoCode(location, radius, unit);
					queryList.add(queryObj);
				} 
				else 
				{
					// When geoCode is empty, the keyword queries stay as they are and no geocode
					// is added.
					for (int cnt = 0; cnt < queryList.size(); cnt++)
					{
						Query queryObj = queryList.get(cnt);	
						if(!geoCode.equals(""))
							queryObj.geoCode(location, radius, unit);
						queryList.set(cnt, queryObj);
					}
				}
				searchKeywordType++;
			}

			isSearchButtonClicked=false;
			// When neither keywords nor an active location filter gave anything to search, a toast
			// is shown instead of changing the page.
			if(searchKeywordType!=0)
				((GalvoviaHomePage)getActivity()).changePage(queryList);
			else
				Toast.makeText(getActivity(), GlobalVariables.languageDataMap.get("KEYWORD_NOT_FOUND")!=null?GlobalVariables.languageDataMap.get("KEYWORD_NOT_FOUND"):getString(R.string.keyword_not_found), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Rebuilds the form from the database. It can be called from any thread because the work is
	 * posted to the UI thread.
	 */
	public void updateDisplay()
	{
		if(getActivity()!=null)
		{
			// When the fragment is detached, getActivity() is null and the refresh is skipped.
			getActivity().runOnUiThread(new  Runnable() {

				@Override
				public void run() {
					// Every view is removed first, because alignComponents re-adds the same widget
					// instances.
					scrollLayoutObj.removeAllViews();		
					alignComponents();
				}
			});
		}
	}

	/**
	 * Resolves an address with the platform Geocoder, asking for up to five matches, into the same
	 * "lat,lon,distance+unit" string that getLocationInfo builds.
	 */
	public String getLatLongFromAddress(String strAddress)
	{        
		System.out.println("Provided Address  : "+strAddress);		
		String geoCode="";
		Geocoder coder = new Geocoder(context);
		try 
		{
			// Any failure, including an empty result list where get(0) throws, is caught and
			// leaves the return value "".
			List<Address> address = coder.getFromLocationName(strAddress,5);
			System.out.println("Address  :: "+address);
			if (address != null)
			{
				// Only the first match is used.
				Address location=address.get(0);
				double latitude=location.getLatitude();
				double longitude=location.getLongitude();
				String distanceUnit="";
				if(radioBtnKM.isChecked())
					distanceUnit="km";
				else
					distanceUnit="mi";

				// Strips the "KM" or "MI" label from the chosen spinner item and keeps the number.
				// Example: "10 KM" gives "10", and then "10km".
				String distance=(String)cmbDistances.getSelectedItem();
				if(distanceUnit.equals("km"))
					distance=distance.replaceAll("KM","").trim();
				else
					distance=distance.replaceAll("MI","").trim();

				// For example, 12.5,45.25 with 10 km gives "12.5,45.25,10km", which
				// searchTweetsForKeyword splits on commas.
				geoCode=latitude+","+longitude+","+distance+distanceUnit;
				return geoCode;
			}		

		} 
		catch (Exception e)
		{         
			System.out.println("Exception  : "+e.getMessage());		
		}
		System.out.println("returned Address  : "+geoCode);
		return geoCode;
	}

	/**
	 * Calls the configured geocoding URL over HTTP and returns "lat,lon,distance+unit" from the
	 * first result. It returns "" on a non-200 status, a JSON error or any other exception.
	 */
	private String getLocationInfo(String address) {
		
		String baseUrl=GlobalVariables.GEOCODE_URL;
        String endOfUrl = "&sensor=false";
		
		// The address is percent-encoded as UTF-8 before it goes into the query string.
		String query=baseUrl+Uri.encode(address)+endOfUrl;
			
		String location = "";

		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(query);

		StringBuilder stringBuilder = new StringBuilder();

		try {
			HttpResponse response = client.execute(httpGet);
			// Responses other than 200 are not read, so location stays "".
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				InputStream stream = entity.getContent();
				int byteValue;
				// Reads the body one byte at a time, turning each byte into one char.
				while ((byteValue = stream.read()) != -1) {
					stringBuilder.append((char) byteValue);
				}
				stream.close();

				try {
					JSONObject jsonObject = new JSONObject(stringBuilder.toString());			
					Double lon = Double.valueOf(0);
					Double lat = Double.valueOf(0);

					// Takes results[0].geometry.location; an empty results array throws a
					// JSONException and leaves location "".
					lat = ((JSONArray) jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");

					lon = ((JSONArray) jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
					
					String distanceUnit = "";
					if (radioBtnKM.isChecked())
						distanceUnit = "km";
					else
						distanceUnit = "mi";

					// The unit and distance come from the current form widgets at the moment this
					// runs, not from when the add button was clicked.
					String distance = (String) cmbDistances.getSelectedItem();

					if (distanceUnit.equals("km"))
						distance = distance.replaceAll("KM", "").trim();
					else
						distance = distance.replaceAll("MI", "").trim();			
					
					System.out.println("Location : "+location);
					// For example, lat 12.5, lon 45.25 and a "10 KM" selection give
					// "12.5,45.25,10km".
					location = lat + "," + lon + "," + distance + distanceUnit;


				} catch (JSONException e) {
					System.out.println("Exception In : "+e.getMessage());
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			System.out.println("Exception Out : "+e.getMessage());
		}
		// Runs on both success and failure, because the exceptions above are caught before this
		// point.
		client.getConnectionManager().shutdown();

		return location;
	}

	/**
	 * Shows a modal alert with the given message in a centred white TextView; OK just cancels it.
	 */
	public void showAlertDialog(String alertMessage)
	{
		AlertDialog.Builder msgBox = new AlertDialog.Builder(context);

		msgBox.setTitle(GlobalVariables.languageDataMap.get("LBL_ALERT")!=null?GlobalVariables.languageDataMap.get("LBL_ALERT"):getString(R.string.alert_title));

		TextView message=new TextView(context);
		message.setText(alertMessage);
		message.setTextColor(Color.WHITE);		
		message.setTextSize(commonToolsObj.TEXT_SIZE*1.2f);
		message.setGravity(Gravity.CENTER_HORIZONTAL);

		msgBox.setView(message);

		msgBox.setPositiveButton(GlobalVariables.languageDataMap.get("LBL_OK")!=null?GlobalVariables.languageDataMap.get("LBL_OK"):getString(R.string.alert_ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
			}
		});
		msgBox.show();
	}

	/**
	 * Resolves a typed location in the background and stores it, with a blocking progress dialog
	 * shown from onPreExecute to onPostExecute.
	 */
	class CheckLatLong extends AsyncTask<String,String,String>
	{

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// The dialog is kept in the field so onDestroy can dismiss it. It is not cancelable,
			// so the user can't reach the form while the lookup runs.
			progressDialog=new ProgressDialog(context);
			progressDialog.setMessage(GlobalVariables.languageDataMap.get("PLEASE_WAIT")!=null?GlobalVariables.languageDataMap.get("PLEASE_WAIT"):getString(R.string.please_wait));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(final String... params)
		{
			// params[0] is the trimmed location text from the add button's click.
			final String latLong=getLocationInfo(params[0]);

			// The result is saved even when it is "", so a failed lookup clears any earlier
			// geocode and searchTweetsForKeyword then adds no geocode.
			SharedPreferences.Editor editObj=prefObj.edit();
			editObj.putString("lat_long",latLong);
			editObj.commit();						
			
				
			// Database inserts and view changes are posted to the UI thread because doInBackground
			// runs on a worker thread. The activity kept in context is used, since the fragment may
			// have been detached by then.
			((Activity) context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(latLong.equals(""))
						Toast.makeText(context, GlobalVariables.languageDataMap.get("GEO_LOCATION_NOT_FOUND")!=null?GlobalVariables.languageDataMap.get("GEO_LOCATION_NOT_FOUND"):getString(R.string.geo_location_not_found), Toast.LENGTH_LONG).show();
					else				
					{
						commonToolsObj.dbObj.createInsertUpdateDeleteData("INSERT INTO tbl_location_keyword(keyword)"+" VALUES('"+params[0].replace("'","''")+"')");
						txtLocationText.setText("");
						updateDisplay();
					}					
				}
			});			
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground returns and closes the dialog opened in
		 * onPreExecute.
		 */
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);		
			progressDialog.dismiss();			
		}

	}
}
