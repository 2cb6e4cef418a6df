/*
 * Shows a list of five game banners and opens a matching web address with an ACTION_VIEW intent
 * when a row is tapped. onCreate sets the layout, then initialiseComponents looks up the views and
 * builds the CommonTools helper. alignComponents then sizes the views from that helper's screen
 * dimensions, so the helper must exist first. The inner adapter reads the activity's imagesGamesId
 * and commonToolsObj for each row, and the click listener maps the row position to a URL constant
 * in GlobalVariables.
 */
package com.galvovia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.common.CommonTools;
import com.common.GlobalVariables;

import java.util.HashMap;

public class MoreGamesActivity extends Activity {

	ImageView imgHeader;
	ListView listMoreGames;
	CommonTools commonToolsObj;
	/**
	 * Banner drawables in list order; getView indexes this array directly by position, so it needs
	 * at least no_of_games entries.
	 */
	int[] imagesGamesId = { R.drawable.more_games_1,
			R.drawable.more_games_2, R.drawable.more_games_3,
			R.drawable.moregames_4,R.drawable.more_games_5 };
	RelativeLayout.LayoutParams[] params;
	HashMap<String, String> eventMoreGamesMap;
	/**
	 * Row count handed to the adapter; the click switch covers positions 0 to 4.
	 */
	int no_of_games = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_games);
		initialiseComponents();
		alignComponents();
	}

	public void initialiseComponents() {
		commonToolsObj = new CommonTools(MoreGamesActivity.this);
		imgHeader = (ImageView) findViewById(R.id.MoreGamesScreen_imgHeader);
		listMoreGames = (ListView) findViewById(R.id.MoreGamesScreen_ListView);
	}

	public void alignComponents() {

		int i = -1;

		params = new RelativeLayout.LayoutParams[5];

		// The header is 90% of screen width and 20% of screen height, and its 5% left margin
		// centres it horizontally (5 + 90 + 5 = 100).
		params[++i] = new RelativeLayout.LayoutParams(
				commonToolsObj.SCREEN_WIDTH * 90 / 100,
				commonToolsObj.SCREEN_HEIGHT * 20 / 100);
		params[i].leftMargin = commonToolsObj.SCREEN_WIDTH * 5 / 100;
		params[i].topMargin = commonToolsObj.SCREEN_HEIGHT * 1 / 100;
		imgHeader.setLayoutParams(params[i]);

		params[++i] = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// A 23% top margin places the list below the header, which ends at 1% + 20% = 21% of
		// screen height, leaving a 2% gap.
		params[i].topMargin = commonToolsObj.SCREEN_HEIGHT * 23 / 100;
		listMoreGames.setLayoutParams(params[i]);

		ItemsAdapter itemsAdapter = new ItemsAdapter(MoreGamesActivity.this,
				no_of_games);

		listMoreGames.setAdapter(itemsAdapter);
		listMoreGames.setDividerHeight(0);
		listMoreGames
				.setScrollBarStyle(android.R.style.Theme_Translucent);
		listMoreGames.setVerticalScrollBarEnabled(false);

		listMoreGames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				// The tapped row's position picks the URL; a position outside 0 to 4 reaches
				// default and starts nothing.
				switch (position) {
				case 0:
					myIntent.setData(Uri
							.parse(GlobalVariables.SLIDER_MONUMENTS_URL));
					startActivity(myIntent);
					break;

				case 1:
					myIntent.setData(Uri
							.parse(GlobalVariables.TURTLE_AND_BRICKS_URL));
					startActivity(myIntent);
					break;

				case 2:
					myIntent.setData(Uri
							.parse(GlobalVariables.SLIDER_PRESIDENT_URL));
					startActivity(myIntent);
					break;

				case 3:
					myIntent.setData(Uri
							.parse(GlobalVariables.PLOT_4_URL));
					startActivity(myIntent);
					break;
				case 4:
					myIntent.setData(Uri
							.parse(GlobalVariables.SLIDER_ACTORS_URL));
					startActivity(myIntent);
					break;

				default:
					break;
				}

			}
		});
	}

	private class ItemsAdapter extends BaseAdapter {
		int no_of_games;

		public ItemsAdapter(Context context, int no_of_games) {

			this.no_of_games = no_of_games;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Reuses a recycled row when the list supplies one and inflates the item layout only
			// when there is none.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.more_games_list_item, null);

			}

			ImageView imgGame = (ImageView) v
					.findViewById(R.id.MoreGamesScreen_imgGame);
			RelativeLayout.LayoutParams[] paramListItem = new RelativeLayout.LayoutParams[5];
			int itemId = -1;
			// Each banner row is full width and 13% of screen height tall.
			paramListItem[++itemId] = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, commonToolsObj.SCREEN_HEIGHT
							* 13 / 100);
			imgGame.setLayoutParams(paramListItem[itemId]);
			// Sets the banner as a background, so it stretches to fill the row's size.
			imgGame.setBackgroundResource(imagesGamesId[position]);

			return v;
		}

		@Override
		public int getCount() {

			return no_of_games;
		}

		@Override
		public Object getItem(int position) {

			// Rows carry no data object, so getItem and getItemId both return the position.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

	}

}
