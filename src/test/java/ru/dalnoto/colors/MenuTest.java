/*
 * Checks the main menu and how screens pick their config files. The first test covers the looping
 * music and the pulsing icons, then has each of the four buttons open its screen and back return
 * to the menu; the logo and an app icon start browser intents, and the buy button writes a log
 * line. The other tests show that a Russian locale reads the plain configs, that a config sized
 * for the screen comes before the plain one on a large display, that a small display gets plain
 * configs and a small banner, and that a menu whose config names no music still runs.
 */
package ru.dalnoto.colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class MenuTest extends GameTest {
	@Test
	public void menuPlaysMusicPulsesIconsInTurnAndEachButtonReachesItsTarget() throws Exception {
		MenuScreen menu = start(null);
		Music music = field(menu, "music");
		assertTrue(music.isPlaying() && music.isLooping());
		for (int i = 1; i <= 3; i++) {
			// icon n starts pulsing after n - 1 seconds
			SequenceAction pulse = (SequenceAction) actor("i" + i).getActions().first();
			assertEquals(i - 1, ((DelayAction) pulse.getActions().first()).getDuration(), 1e-6);
		}
		// Icon `i1` has no delay, so it grows past scale 1 within a second.
		assertTrue(phone.until(() -> actor("i1").getScaleX() > 1, 1));

		// `targets` and `buttons` pair up by index.
		Class<?>[] targets = { BoardScreen.class, ColoringScreen.class, BalloonsScreen.class, DotsConnectedScreen.class };
		String[] buttons = { "colors", "stars", "balls", "dots" };
		for (int i = 0; i < buttons.length; i++) {
			tap(buttons[i]);
			showing(targets[i]);
			key(KeyEvent.KEYCODE_BACK);
			showing(MenuScreen.class);
		}
		tap("logo");
		// `getNextStartedActivity` takes the intent off the list, so each check sees only the
		// intent from its own tap.
		assertEquals(activity.getString(R.string.home_url), shadowOf(activity).getNextStartedActivity().getDataString());
		tap("i2");
		assertEquals("https://example.org/app2", shadowOf(activity).getNextStartedActivity().getDataString());
		tap("stop2");
		// `logged` scans the messages that Robolectric captured.
		assertTrue(StartTest.logged("Buy button clicked."));
	}

	@Test
	public void appUrlIsTheUrlOfTheIconNamedINOrEmpty() throws Exception {
		MenuScreen menu = start(null);
		// `getAppUrl(n)` gives the link of the icon named `i` plus `n`, and an empty string when
		// there is no such icon, as with 7.
		assertEquals("https://example.org/app3", menu.getAppUrl(3));
		assertEquals("", menu.getAppUrl(7));
	}

	@Test
	@Config(qualifiers = "+ru")
	public void russianPlaysThePlainConfigs() throws Exception {
		start(null);
		tap("colors");
		assertEquals("data/mp3/board.mp3", showing(BoardScreen.class).settings.getString("snd"));
		assertEquals("data/mp3/board.mp3", lastSound());
	}

	@Test
	public void aScreenSizedConfigComesBeforeThePlainOne() throws Exception {
		MenuScreen menu = start(null);
		// At 1280x800 the splash config resolves to its `_hd` background.
		assertEquals("splash_hd", background(menu, "data/splash.json"));
		assertEquals("bg", background(menu, "data/mainmenu.json"));
		tap("dots");
		// At full size the dots screen has a `scale` of 1, against 0.8 on the small display below.
		assertEquals(1, showing(DotsConnectedScreen.class).settings.getDouble("scale"), 0);
	}

	@Test
	public void aSmallScreenGetsThePlainConfigsDots2AndASmallBanner() throws Exception {
		MenuScreen menu = start("800x480");
		assertEquals("splash", background(menu, "data/splash.json"));
		// With size 0 the banner size depends on the screen width, and at 800x480 that gives
		// `BANNER`.
		activity.showAdMobWithSize(0, null, -1, null);
		RelativeLayout ads = field(activity, "adLayout");
		assertSame(AdSize.BANNER, ((AdView) ads.getChildAt(0)).getAdSize());
		tap("dots");
		assertEquals(0.8, showing(DotsConnectedScreen.class).settings.getDouble("scale"), 0);
	}

	@Test
	public void aConfigWithoutBackgroundMusicStillMakesAMenu() throws Exception {
		start(null);
		MenuScreen menu = onGl(() -> {
			// the splash config names no music
			game.loc = new CLocalization("en") {
				@Override
				public void init() {
				}

				@Override
				public String getString(String key) {
					return "data/splash.json";
				}
			};
			// The screen is swapped inside the GL call, on the thread that runs the game.
			game.setScreen(new MenuScreen(game));
			return (MenuScreen) game.getScreen();
		});
		assertNull(field(menu, "music"));
		assertEquals("splash_hd", menu.settings.getString("background"));
		// Letting frames run without music must leave no crash recorded.
		phone.run(0.1);
		assertNull(phone.crash);
	}

	/** The background that the config at path gives, as the screen's size picks it. */
	private String background(MenuScreen menu, String path) {
		return onGl(() -> {
			// `loadSettings` replaces `settings` with the config at `path`, picked for the
			// screen's size.
			menu.loadSettings(path);
			return menu.settings.getString("background");
		});
	}
}
