/*
 * Covers stage progress and the save under 'gametop', written as stage '#' health. Clearing stage
 * 0 writes the next stage with the current health, and Continue reads the save or starts fresh
 * without one. Beating the stage 2 boss leads through the ending to the menu and writes '0'.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Clearing stages, the save and Continue, and the ending. */
public class StageTest extends FromMenu {
	@Test
	public void rightEndOfStageZeroShowsGoodThenStageOneAndSaves() {
		Phone.newGame();
		Phone.tutorial();
		// Up to 600 steps right reach the stage end. stageClear is set while stage is still 0, and
		// 41 frames later stage is 1.
		for (int i = 0; i < 600 && !MainCanvas.stageClear; i++) {
			Phone.hold(Phone.RIGHT, 1);
		}
		assertTrue(MainCanvas.stageClear);
		assertEquals(0, MainCanvas.stage);
		int hp = MainCanvas.health;
		Phone.frames(41);
		assertEquals(1, MainCanvas.stage);
		Phone.frames(20);
		assertSame(Phone.canvas.gameScreen, Phone.canvas.currentScreen);
		assertEquals(hp, MainCanvas.health);
		assertEquals("1#" + hp, RecordStoreUtil.loadString("gametop"));
	}

	@Test
	public void continueStartsTheSavedStageOrAFreshGame() {
		RecordStoreUtil.saveString("gametop", "1#3");
		Phone.continueGame();
		assertEquals(1, MainCanvas.stage);
		assertEquals(3, MainCanvas.health);
		Phone.toMenu();
		// With no save, Continue starts like a new game, at stage 0 with 5 health.
		RecordStoreUtil.deleteStore("gametop");
		Phone.continueGame();
		assertEquals(0, MainCanvas.stage);
		assertEquals(5, MainCanvas.health);
		Phone.toMenu();
		assertFalse(new TileMap(Phone.canvas, null).loadMap(3, null));
	}


	@Test
	public void bossFallsThenTheEndingAndTheMenuAndTheSaveIsGone() {
		RecordStoreUtil.saveString("gametop", "2#5");
		Phone.continueGame();
		DialogueTest.talk();
		for (int i = 0; i < 40 && !Walker.active; i++) {
			Phone.hold(Phone.RIGHT, 1);
		}
		assertTrue(Walker.active);
		Phone.frames(1);
		Phone.press(Phone.KEY_7);
		// KEY_7 brings the boss to 17 health. fireAt then aims at its x, up to 3000 times, until
		// Walker is inactive.
		assertEquals(17, Walker.health);
		for (int i = 0; i < 3000 && Walker.active; i++) {
			Phone.fireAt(Walker.posX);
		}
		assertTrue(MainCanvas.stageClear);
		assertEquals(2, MainCanvas.stage);
		Phone.frames(41);
		assertSame(Phone.canvas.menuScreen, Phone.canvas.currentScreen);
		assertEquals("0", RecordStoreUtil.loadString("gametop"));
	}
}
