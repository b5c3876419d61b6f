/*
 * Checks two ways of playing sounds. `CMusicManager` caches each `Music` by path on first play and
 * stops either the last sound or all of them. `ColorsGame`'s own `playSound` keeps only one track
 * playing. `start` runs first so that the audio backend exists.
 */
package ru.dalnoto.colors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.audio.Music;

import org.junit.Test;

public class SoundTest extends GameTest {
	private static final String A = "data/mp3/crystal.mp3", B = "data/mp3/music.mp3", C = "data/mp3/en/board.mp3";

	@Test
	public void musicManagerLoadsOnFirstPlayReusesStopsTheLastOrAllAndClears() throws Exception {
		start(null);
		CMusicManager mm = new CMusicManager();
		Music a = mm.playSound(A);
		assertSame(a, mm.sounds.get(A));
		// A second play of the same path returns the cached object.
		assertSame(a, mm.playSound(A));
		Music b = mm.playSound(B, 0.5f, false, true);
		assertTrue(a.isPlaying() && b.isPlaying() && b.isLooping());
		Music c = mm.playSound(C);
		// Playing C with the plain call stops only `b`, the sound played just before; `a` was
		// played earlier and keeps playing.
		assertFalse("the last one stops", b.isPlaying());
		assertTrue("the others play on", a.isPlaying() && c.isPlaying());
		// With no argument, `stopSound` stops the last sound played, here `c`.
		mm.stopSound();
		assertFalse(c.isPlaying());
		mm.stopSound(A);
		assertFalse(a.isPlaying());
		mm.playSound(A, false);
		mm.playSound(B, false);
		mm.stopAllSound();
		assertFalse(a.isPlaying() || b.isPlaying());
		// A file that doesn't exist gives null rather than an exception.
		assertNull(mm.playSound("data/mp3/none.mp3"));
		mm.clearSounds();
		assertTrue(mm.sounds.isEmpty());
	}

	@Test
	public void gamePlaysOneTrackAtATimeAndClearsThem() throws Exception {
		start(null);
		Music a = game.playSound(A);
		assertSame(a, game.playSound(A));
		Music b = game.playSound(B);
		// Unlike the manager, the game stops `a` as soon as `b` starts.
		assertFalse(a.isPlaying());
		assertTrue(b.isPlaying());
		game.clearSounds();
		assertTrue(game.sounds.isEmpty());
	}
}
