/*
 * Drives the main menu: the MIDlet starts once and runs 41 frames past the splash, and before each
 * test DOWN is pressed until item 0 is highlighted. Tests cover the highlight wrapping and the
 * help and about pages, whose private scroll lines are read by reflection.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.frames(41);
	}

	@Before
	public void onStart() {
		// Ends because the highlight wraps, so DOWN from any item comes back to 0.
		while (MenuScreen.menuIndex != 0) {
			Phone.press(Phone.DOWN);
		}
	}

	@Test
	public void splashThenMenu() {
		assertSame(Phone.canvas.menuScreen, Phone.canvas.currentScreen);
		assertTrue(Phone.canvas.menuScreen.frameCount > 40);
		assertTrue(Phone.canvas.menuScreen.onMainMenu);
	}

	@Test
	public void highlightWrapsAround() {
		Phone.press(Phone.UP);
		assertEquals(4, MenuScreen.menuIndex);
		Phone.press(Phone.DOWN);
		assertEquals(0, MenuScreen.menuIndex);
		Phone.press(Phone.LEFT);
		assertEquals(4, MenuScreen.menuIndex);
		Phone.press(Phone.RIGHT);
		assertEquals(0, MenuScreen.menuIndex);
	}

	@Test
	public void helpScrollsAndReturns() throws Exception {
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertFalse(Phone.canvas.menuScreen.onMainMenu);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertEquals(2, Phone.read(MenuScreen.class, "storyLine"));
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		assertEquals(0, Phone.read(MenuScreen.class, "storyLine"));
		Phone.press(Phone.SELECT);
		assertTrue(Phone.canvas.menuScreen.onMainMenu);
		assertEquals(0, MenuScreen.menuIndex);
	}

	@Test
	public void aboutScrollsAndReturns() throws Exception {
		// From item 0, two UP wrap to 4, then 3.
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.SELECT);
		assertFalse(Phone.canvas.menuScreen.onMainMenu);
		assertEquals(3, MenuScreen.menuIndex);
		Phone.press(Phone.DOWN);
		assertEquals(1, Phone.read(MenuScreen.class, "aboutLine"));
		Phone.press(Phone.SELECT);
		assertTrue(Phone.canvas.menuScreen.onMainMenu);
	}
}
