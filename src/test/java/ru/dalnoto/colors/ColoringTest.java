/*
 * Opens the colouring screen from the menu and works its palette and its container of eleven
 * stars. Choosing a palette entry makes it `active` and says the colour's name. Tapping a star
 * gives it that colour, and the container then holds the same eleven stars with the tapped one
 * moved to the end. Refresh fills the container with new stars.
 */
package ru.dalnoto.colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ColoringTest extends GameTest {
	@Test
	public void paletteSelectsAColourATappedStarTakesItAndRefreshMakesNewStars() throws Exception {
		start(null);
		tap("stars");
		ColoringScreen coloring = showing(ColoringScreen.class);
		// On entry `l1` is the active entry, and colour 1's name sound has been loaded.
		assertEquals("l1", ((Button) field(coloring, "active")).getName());
		assertTrue(game.mm.sounds.containsKey("data/mp3/en/colors/1.mp3"));
		assertEquals("data/mp3/en/coloring.mp3", lastSound());

		tap("l3");
		assertEquals("l3", ((Button) field(coloring, "active")).getName());
		assertEquals("data/mp3/en/colors/3.mp3", lastSound());

		Group container = field(coloring, "container");
		List<String> before = stars(container);
		assertEquals(11, before.size());
		// The star is read on the GL thread, where the stage's children change.
		tap(onGl(() -> container.getChildren().get(0)));
		assertEquals("data/mp3/en/stars/3.mp3", lastSound());
		List<String> after = stars(container);
		assertEquals(11, after.size());
		// The first star comes back last with its `x4` ending replaced by `x3`, the number of the
		// chosen colour: `z2x4` would become `z2x3`.
		assertEquals(before.get(0).replaceAll("x4$", "x3"), after.get(10));
		// the new star takes the screen's one skin, as the palette does
		assertSame(((Button) actor("l1")).getStyle(), onGl(() -> ((Button) container.getChildren().get(10)).getStyle()));

		tap("refresh");
		for (String star : stars(container))
			assertTrue(star, star.matches("z[1-6]x4"));
		tap("home");
		showing(MenuScreen.class);
	}

	/**
	 * The names are read on the GL thread, so a frame can't change the children while the loop
	 * runs.
	 */
	private List<String> stars(Group container) {
		return onGl(() -> {
			List<String> names = new ArrayList<String>();
			for (Actor a : container.getChildren())
				names.add(a.getName());
			return names;
		});
	}
}
