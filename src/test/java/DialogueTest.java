/*
 * Checks the master's talk on stages 0, 1 and 2. Each test reaches the stage, walks into the
 * master with talk(), and checks how many key 5 presses the talk takes. Each then checks that one
 * cell of the event layer reads 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The master's talks on each stage. */
public class DialogueTest extends FromMenu {
	/** Walks right until the player walks into a master, then presses key 5 until the talk closes. */
	static int talk() {
		// Capped at 400 one-frame steps, so a stage with no master fails the assert below instead
		// of looping forever.
		for (int i = 0; i < 400 && !GameScene.dialogueActive; i++) {
			Phone.hold(Phone.RIGHT, 1);
		}
		assertTrue(GameScene.dialogueActive);
		int presses = 0;
		// Capped at 10, so a talk still open after 10 presses returns 10.
		while (presses < 10 && GameScene.dialogueActive) {
			Phone.press(Phone.KEY_5);
			presses++;
		}
		return presses;
	}

	@Test
	public void tutorialThenExitTalkOnStageZero() {
		Phone.newGame();
		Phone.tutorial();
		assertFalse(GameScene.dialogueActive);
		assertEquals(0, TileMap.eventLayer[17][8]);
		assertEquals(15 * 16, GameConfig.worldY);
		Phone.walkTo(770);
		Phone.climb();
		assertEquals(15 * 16, GameConfig.worldY);
		Phone.walkTo(860);
		Phone.climb();
		assertEquals(10 * 16, GameConfig.worldY);
		assertEquals(2, talk());
		assertEquals(0, TileMap.eventLayer[9][67]);
	}

	@Test
	public void stageOneTalk() {
		// The save is stage, '#', health; Continue then opens stage 1 with 5 health.
		RecordStoreUtil.saveString("gametop", "1#5");
		Phone.continueGame();
		assertEquals(5, talk());
		assertEquals(0, TileMap.eventLayer[16][74]);
	}

	@Test
	public void stageTwoTalk() {
		RecordStoreUtil.saveString("gametop", "2#5");
		Phone.continueGame();
		assertEquals(2, talk());
		assertEquals(0, TileMap.eventLayer[10][4]);
	}
}
