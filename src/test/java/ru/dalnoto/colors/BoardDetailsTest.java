/*
 * Walks from the menu to the colour board and into the details screen of a tapped colour, checking
 * the board's prompt and music and the back and home moves. The second test times the chain of
 * three detail sounds, shows that tapping a picture cuts the chain, and shows that next and prev
 * wrap between colour 10 and colour 1.
 */
package ru.dalnoto.colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.audio.Music;

import org.junit.Test;

public class BoardDetailsTest extends GameTest {
	@Test
	public void boardPromptsAndOpensTheTappedColoursDetails() throws Exception {
		start(null);
		tap("colors");
		BoardScreen board = showing(BoardScreen.class);
		assertEquals("data/mp3/en/board.mp3", lastSound());
		assertTrue(((Music) field(board, "music")).isPlaying());
		tap("c7");
		// Tapping `c7` opens the details screen with `num` 7.
		assertEquals(7, (int) field(showing(DetailsScreen.class), "num"));
		key(KeyEvent.KEYCODE_BACK);
		showing(BoardScreen.class);
		tap("home");
		showing(MenuScreen.class);
	}

	@Test
	public void detailsPlaysThreeSoundsInTurnATapStopsTheChainAndNextPrevWrap() throws Exception {
		start(null);
		tap("colors");
		showing(BoardScreen.class);
		tap("c10");
		DetailsScreen details = showing(DetailsScreen.class);
		assertEquals(3, details.buttons.size());
		assertEquals("at its scale", 1.2f, actor(sound(10, 3)).getScaleX(), 1e-6);
		long shown = System.nanoTime();
		assertTrue(phone.until(() -> game.mm.sounds.containsKey(sound(10, 2)), 3));
		// Just after `10_2` has loaded, `10_3` has not, so the sounds come one after another.
		assertFalse(game.mm.sounds.containsKey(sound(10, 3)));
		assertTrue(phone.until(() -> game.mm.sounds.containsKey(sound(10, 3)), 3));
		// 10_2 waits for 10_1 (444 ms), 10_3 for 10_2 (627 ms)
		assertTrue(System.nanoTime() - shown > 0.8e9);

		// Next from colour 10 wraps around to colour 1, whose picture is tapped below.
		tap("next");
		showing(DetailsScreen.class);
		tap(sound(1, 3));
		assertEquals(sound(1, 3), lastSound());
		phone.run(1.5);
		// Even after 1.5 seconds, `1_2` never loaded, so the tap ended the chain.
		assertFalse("the chain stopped", game.mm.sounds.containsKey(sound(1, 2)));

		// Prev from colour 1 wraps back to colour 10.
		tap("prev");
		assertEquals(10, (int) field(showing(DetailsScreen.class), "num"));
		tap("home");
		// Home on the details screen leads back to the board, not to the menu.
		showing(BoardScreen.class);
	}

	/**
	 * `sound(10, 3)` gives `data/mp3/en/details/10_3.mp3`.
	 */
	private static String sound(int colour, int picture) {
		return "data/mp3/en/details/" + colour + "_" + picture + ".mp3";
	}
}
