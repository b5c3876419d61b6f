/*
 * Checks how `CalcCoord` turns an "x,y" string into a point against the `Size` parameter of
 * 1280x800.
 */
package ru.dalnoto.colors;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CStringTest {
	private static String at(String pos) {
		CString c = new CString();
		c.setParam("Size", new CPoint(1280, 800));
		CPoint p = c.CalcCoord(pos);
		return p.x + "," + p.y;
	}

	@Test
	public void keywordsMeasureAgainstTheSize() {
		assertEquals("640,400", at("center,center"));
		// `top` is the full height, so y grows upward from the bottom.
		assertEquals("0,800", at("left,top"));
		assertEquals("1280,0", at("right,bottom"));
	}

	@Test
	public void offsetsAddOrSubtract() {
		// `center-100` gives 640 - 100 = 540, and `top-50` gives 800 - 50 = 750; spaces around the
		// parts are allowed.
		assertEquals("540,750", at("center-100, top-50"));
		assertEquals("20,30", at("left+20,bottom+30"));
	}

	@Test
	public void plainNumbersAreTakenAsTheyAreAndAPartThatIsNotANumberGivesZero() {
		assertEquals("15,-25", at(" 15 , -25 "));
		// `10` is read as 10, while `5x` is not a number and gives 0.
		assertEquals("10,0", at("10,5x"));
	}
}
