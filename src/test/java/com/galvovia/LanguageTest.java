/*
 * Checks the first-launch language selector and the language files. Choosing French on first
 * launch must hide the selector, save French's 1-based number, and relabel the tab, the language
 * label and the sign-in button. A later home page must not show the selector again. Every listed
 * language must have a file with exactly the English keys and no empty text.
 */
package com.galvovia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.common.CommonTools;
import com.twoogleapi.TabPageIndicator;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J5 language selection. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest extends AppTestSupport
{
	static LanguageSelectLayout selector(GalvoviaHomePage home)
	{
		// Only the direct children of the main layout are searched; returns null when the selector
		// is not among them.
		ViewGroup main = home.findViewById(R.id.TGLHome_mainLayout);
		for (int i = 0; i < main.getChildCount(); i++)
			if (main.getChildAt(i) instanceof LanguageSelectLayout)
				return (LanguageSelectLayout) main.getChildAt(i);
		return null;
	}

	@Test
	public void firstLaunchSelectorSavesAndRelabelsThePage() throws Exception
	{
		// Removing app_launch makes this a first launch, so the selector is shown.
		prefs().edit().remove("app_launch").commit();
		GalvoviaHomePage home = openHome();
		LanguageSelectLayout selector = selector(home);
		assertEquals(View.VISIBLE, selector.getVisibility());
		// Child 1 is the language list and child 2 the confirm button.
		ListView languages = (ListView) selector.getChildAt(1);
		// French is entry 14, so 15 is the number expected to be saved.
		int french = CommonTools.languageNameList.indexOf("French");
		languages.performItemClick(languages.getAdapter().getView(french, null, languages), french, french);
		((Button) selector.getChildAt(2)).performClick();
		idle();
		assertEquals(View.INVISIBLE, selector.getVisibility());
		assertEquals(french + 1, prefs().getInt("set_language", 0));
		TabPageIndicator indicator = home.findViewById(R.id.indicator);
		// The indicator's only child is its tab row; tab 2 carries the search title.
		assertEquals("Rechercher", ((TextView) ((ViewGroup) indicator.getChildAt(0)).getChildAt(2)).getText().toString());
		assertEquals("Langue", ((TextView) home.findViewById(R.id.TGLHome_lblLanguage)).getText().toString());
		assertEquals("Connexion", ((TextView) home.findViewById(R.id.TGLMyAC_btnRetry)).getText().toString());
		// Choosing a language saved app_launch as false, so a new home page keeps the selector
		// hidden.
		assertEquals(View.INVISIBLE, selector(openHome()).getVisibility());
	}

	@Test
	public void everyListedLanguageHasAFileWithEveryKey()
	{
		CommonTools.initialiseLanguageList();
		HashMap<String, String> english = new HashMap<String, String>();
		CommonTools.readLanguageFile(app(), "English", english);
		// English defines the 50 keys that every other file must match.
		assertEquals(50, english.size());
		for (String language : CommonTools.languageNameList)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			CommonTools.readLanguageFile(app(), language, map);
			// A missing file leaves its map empty, so it fails here, as does any missing or extra
			// key.
			assertEquals(language, english.keySet(), map.keySet());
			assertFalse(language, map.containsValue(""));
		}
	}
}
