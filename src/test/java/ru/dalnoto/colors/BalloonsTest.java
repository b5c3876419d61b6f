/*
 * Drives the balloon game from the menu and checks what it plays and shows after each tap, reading
 * the screen's private fields with `field`. The first test cancels the screen's own timer once
 * balloons rise, so from then on it launches each balloon itself and controls both the colour and
 * the count in flight. Screen calls run on the GL thread through `onGl`, and `phone.run` lets
 * frames pass so that a launched balloon rises into a place where it can be tapped.
 */
package ru.dalnoto.colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import org.junit.Test;

public class BalloonsTest extends GameTest {
	private static final String PATH = "data/mp3/en/balloons/";

	private BalloonsScreen balloons;

	@Test
	public void targetIsAnnouncedItsBalloonsFillTheStarsAndAWrongOneShakes() throws Exception {
		open();
		// `l_num` is the colour the current task asks for, read before its prompt has finished.
		int target = field(balloons, "l_num");
		// This checks that the colour's name sound has been loaded into the manager's cache within
		// four seconds, not that it is the sound playing now.
		assertTrue("the target's name follows the prompt", phone.until(() -> game.mm.sounds.containsKey(PATH + "c" + target + ".mp3"), 4));
		assertTrue("balloons rise", phone.until(() -> count() > 0, 3));
		// from here on the test launches the balloons itself
		balloons.timer.cancel();

		// `total_stars` is how many correct pops end a task.
		int total = field(balloons, "total_stars");
		for (int popped = 1; popped <= total; popped++) {
			Actor balloon = launch(target);
			tap(balloon);
			// the last one brings the next task's prompt
			assertEquals(popped < total ? "data/mp3/balloons/pop.mp3" : PATH + "find.mp3", lastSound());
			assertNull(balloon.getStage());
			// `stars` wraps to zero when the task ends, so with a total of 3 the loop expects 1, 2
			// and then 0.
			assertEquals(popped % total, (int) field(balloons, "stars"));
		}
		int next = field(balloons, "l_num");
		assertNotEquals("a new target", target, next);

		// `next % 10 + 1` differs from `next` for any `next` from 1 to 10: 10 gives 1 and 4 gives
		// 5.
		Actor wrong = launch(next % 10 + 1);
		tap(wrong);
		assertTrue(lastSound().matches(PATH + "bad[12]\\.mp3"));
		// A wrong balloon stays on the stage, while a correct one leaves it.
		assertNotNull(wrong.getStage());
		tap("home");
		showing(MenuScreen.class);
	}

	@Test
	public void theThirdFinishedTaskShowsTheGiftAndATapOnItStartsANewRound() throws Exception {
		open();
		// Calling `updateTaskInfo` directly ends a task without popping balloons; it runs on the
		// GL thread, like the screen's own calls.
		onGl(() -> {
			balloons.updateTaskInfo();
			balloons.updateTaskInfo();
			return null;
		});
		assertFalse("tasks two and three are announced", field(balloons, "paused"));
		onGl(() -> {
			balloons.updateTaskInfo();
			return null;
		});
		// The third finished task pauses play and plays one of the two praise sounds.
		assertTrue(field(balloons, "paused"));
		assertTrue(lastSound().matches(PATH + "ok[12]\\.mp3"));
		Button gift = field(balloons, "podarok");
		// The gift button only takes the name `ready` once it may be tapped, so the test waits up
		// to two seconds for that.
		assertTrue(phone.until(() -> "ready".equals(gift.getName()), 2));
		tap(gift);
		assertFalse(field(balloons, "paused"));
		// After the tap on the gift, play resumes and the task counter stands at 1 for the new
		// round.
		assertEquals(1, (int) field(balloons, "counter"));
	}

	@Test
	public void balloonsStopWhileTheAppIsPaused() throws Exception {
		open();
		assertTrue(phone.until(() -> count() > 0, 3));
		phone.controller.pause();
		// the GL thread pauses the game just after onPause returns
		assertTrue(phone.until(() -> state("paused"), 1));
		// While the app is paused, 2.5 seconds of frames neither add nor remove a balloon, so the
		// count holds.
		int flying = count();
		phone.run(2.5);
		assertEquals(flying, count());
		phone.controller.resume();
		// Once resumed, the count changes again within eight seconds.
		assertTrue(phone.until(() -> count() != flying, 8));
	}

	private void open() throws Exception {
		start(null);
		tap("balls");
		balloons = showing(BalloonsScreen.class);
	}

	/** Balloons in flight. */
	private int count() {
		return state("bcnt");
	}

	/** A field of the balloon screen, read where a condition can't throw. */
	private <T> T state(String name) {
		try {
			return field(balloons, name);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Launches a balloon of the colour as the timer does and lets it rise into view. */
	private Actor launch(int colour) {
		Actor balloon = onGl(() -> {
			balloons.startNewBalloon(colour);
			// `peek` takes the stage's last actor, which is the group that `startNewBalloon` just
			// added; its first child is the balloon to tap. Both steps share one GL call, so no
			// frame can add another actor between them.
			return ((Group) balloons.stage.getActors().peek()).getChildren().first();
		});
		phone.run(1.2);
		return balloon;
	}
}
