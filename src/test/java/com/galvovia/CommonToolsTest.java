/*
 * Checks the CommonTools rules that the screens rely on. A language's saved number is its 1-based
 * list position, with English as the default. The first-launch flag stays true until saved as
 * false. DatabaseHelper runs typed selects, inserts and deletes against a table that the caller
 * creates.
 */
package com.galvovia;

import com.common.CommonTools;
import com.common.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules in CommonTools that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CommonToolsTest extends AppTestSupport
{
	@Test
	public void languageNumberIsOneBasedAndDefaultsToEnglish()
	{
		CommonTools.initialiseLanguageList();
		// Without a saved number the default path runs: English is number 11, entry 10 of the
		// list.
		prefs().edit().remove("set_language").commit();
		int english = CommonTools.getCurrentSetLanguage(app());
		assertEquals("English", CommonTools.languageNameList.get(english - 1));
		HashMap<String, String> map = new HashMap<String, String>();
		// Reads the file named by that list entry, which shows that the English file exists and is
		// keyed as the screens expect.
		CommonTools.readLanguageFile(app(), CommonTools.languageNameList.get(english - 1), map);
		assertEquals("Language", map.get("HOME_LBL_LANGUAGE"));
		// 1 is the first entry, Arabic, and comes back as saved.
		prefs().edit().putInt("set_language", 1).commit();
		assertEquals(1, CommonTools.getCurrentSetLanguage(app()));
	}

	@Test
	public void firstLaunchLastsUntilALanguageIsSaved()
	{
		// With the key gone, the default value true is returned.
		prefs().edit().remove("app_launch").commit();
		assertTrue(CommonTools.isAppLaunchFirstTime(app()));
		prefs().edit().putBoolean("app_launch", false).commit();
		assertFalse(CommonTools.isAppLaunchFirstTime(app()));
	}

	@Test
	public void databaseInsertsSelectsTypedRowsAndDeletes()
	{
		DatabaseHelper db = new CommonTools(app()).dbObj;
		// The helper creates no tables itself, so the test creates the one it uses.
		db.createInsertUpdateDeleteData("CREATE TABLE IF NOT EXISTS tbl_search_keyword(kid INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT);");
		assertFalse(db.selectToRecordExists("SELECT kid FROM tbl_search_keyword"));
		db.createInsertUpdateDeleteData("INSERT INTO tbl_search_keyword(keyword) VALUES('news')");
		// The doubled quote stores it's, and the text column reads it back that way.
		db.createInsertUpdateDeleteData("INSERT INTO tbl_search_keyword(keyword) VALUES('it''s')");
		ArrayList<ArrayList<Object>> rows = db.selectData("SELECT kid,keyword FROM tbl_search_keyword", new String[] { "integer", "text" });
		assertEquals(2, rows.size());
		// AUTOINCREMENT gives the first row key 1, and the "integer" type returns it as an
		// Integer.
		assertEquals(1, rows.get(0).get(0));
		assertEquals("it's", rows.get(1).get(1));
		// Deleting kid 1 leaves the it's row, so a row still exists afterwards.
		db.createInsertUpdateDeleteData("DELETE FROM tbl_search_keyword WHERE kid=1");
		assertEquals(1, db.selectData("SELECT kid,keyword FROM tbl_search_keyword", new String[] { "integer", "text" }).size());
		assertTrue(db.selectToRecordExists("SELECT kid FROM tbl_search_keyword"));
	}
}
