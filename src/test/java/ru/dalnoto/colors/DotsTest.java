/*
 * Plays the dots game from the menu. A task names a colour, `valids` holds its stars in joining
 * order, and `points` grows as stars are joined. A star outside `valids` only names its own
 * colour, and `belka` repeats the task. Tapping all valid stars shows the finished object with its
 * sound, and a tap elsewhere then hides it and starts another task. The second test refreshes
 * until a task has four stars, to show that only stars next to each other in `valids` join and
 * that the last one closes back to the first.
 */
package ru.dalnoto.colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import java.util.List;

import org.junit.Test;

public class DotsTest extends GameTest {
	private static final String PATH = "data/mp3/en/dots/";

	@Test
	public void tappedStarsJoinAndFindingAllShowsTheObjectThenANewTask() throws Exception {
		start(null);
		tap("dots");
		DotsConnectedScreen dots = showing(DotsConnectedScreen.class);
		int color = field(dots, "color");
		assertEquals("the task is announced", PATH + "d" + color + ".mp3", lastSound());

		List<Button> valids = field(dots, "valids");
		// The distractor is the first child of the container that is not in `valids`.
		Actor distractor = onGl(() -> {
			for (Actor a : ((Group) field(dots, "container")).getChildren())
				if (!valids.contains(a)) return a;
			return null;
		});
		tap(distractor);
		// The distractor's name forms its sound's path, so a star named 5 plays `d5.mp3`.
		assertEquals(String.format(PATH + "d%s.mp3", distractor.getName()), lastSound());
		tap("belka");
		assertEquals(PATH + "d" + color + ".mp3", lastSound());

		tap(valids.get(0));
		// The first valid tap only plays a chime; there is nothing to join to yet.
		assertEquals("data/mp3/crystal.mp3", lastSound());
		tap(valids.get(1));
		// Each join adds two entries to `points`, so joining 0 to 1 gives 2.
		assertEquals(2, ((List<?>) field(dots, "points")).size());
		// `task_n` is saved to prove that a different task follows.
		int task = field(dots, "task_n");
		for (int i = 2; i < valids.size(); i++)
			tap(valids.get(i));
		Button object = field(dots, "object");
		assertTrue(object.isVisible());
		assertTrue(lastSound(), lastSound().matches(PATH + "(apple|house|leaf)\\.mp3"));

		// A raw screen tap at 640,100 lands away from the object, and `settle` lets the game
		// handle it.
		phone.tap(640, 100);
		settle();
		assertFalse(((Button) field(dots, "object")).isVisible());
		assertNotEquals(task, (int) field(dots, "task_n"));
		task = field(dots, "task_n");
		tap("refresh");
		assertNotEquals(task, (int) field(dots, "task_n"));
		tap("home");
		showing(MenuScreen.class);
	}

	@Test
	public void onlyNeighboursAndTheClosingPairAreJoined() throws Exception {
		start(null);
		tap("dots");
		DotsConnectedScreen dots = showing(DotsConnectedScreen.class);
		// Refresh runs until a task has exactly four stars, however many tries that takes.
		while (((List<?>) field(dots, "valids")).size() != 4)
			tap("refresh");
		List<Button> valids = field(dots, "valids");
		List<?> points = field(dots, "points");
		tap(valids.get(0));
		tap(valids.get(2));
		assertEquals("0 and 2 are not neighbours", 0, points.size());
		tap(valids.get(3));
		assertEquals("2-3 and the closing 3-0", 4, points.size());
		assertFalse("1 is left", ((Button) field(dots, "object")).isVisible());
	}
}
