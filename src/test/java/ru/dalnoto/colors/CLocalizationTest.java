/*
 * Checks the order in which `CLocalization` resolves a key: first the table of its own language,
 * then `def_data`, and failing both the key itself.
 */
package ru.dalnoto.colors;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFiles;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CLocalizationTest {
	@Test
	public void currentLanguageComesFirstThenTheDefaultThenTheKey() throws Exception {
		// No game runs in this test, so `Gdx.files` is set up from the app's assets by hand.
		Gdx.files = new AndroidFiles(RuntimeEnvironment.getApplication().getAssets());
		CLocalization en = new CLocalization("en");
		assertEquals("data/en/board.json", en.getString("data/board.json"));
		en.def_data = new JSONObject("{ 'data/board.json': 'default', 'only': 'default' }");
		// A key found in both tables still comes from the language's own table.
		assertEquals("data/en/board.json", en.getString("data/board.json"));
		assertEquals("default", en.getString("only"));
		// A key found in neither table comes back unchanged.
		assertEquals("data/mainmenu.json", en.getString("data/mainmenu.json"));
		assertEquals("data/board.json", new CLocalization("ru").getString("data/board.json"));
		// An unknown language code gives the key back unchanged.
		assertEquals("no such language", "data/board.json", new CLocalization("xx").getString("data/board.json"));
	}
}
