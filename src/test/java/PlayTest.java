/*
 * Plays stage 0 through the real game, starting each test at the menu and driving keys frame by
 * frame. Each test then checks static game state such as position, state codes, health and enemy
 * flags. meetPatrol and meetGuard walk right until the first patrol or guard is alive, and
 * diesThenMenu waits out a death. Most tests begin with newGame or a helper that calls it, so each
 * plays from a fresh stage.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Play on stage 0, each test from a new game. */
public class PlayTest extends FromMenu {
	@Test
	public void startLoadsThenIntroThenPlayWithFiveHp() {
		// After 41 frames SELECT opens the loading scene, the game screen follows within 20
		// frames, and the intro ends within 61 more.
		Phone.frames(41);
		Phone.press(Phone.SELECT);
		assertSame(Phone.canvas.loadingScene, Phone.canvas.currentScreen);
		Phone.frames(20);
		assertSame(Phone.canvas.gameScreen, Phone.canvas.currentScreen);
		assertTrue(GameScene.introActive);
		Phone.frames(61);
		assertFalse(GameScene.introActive);
		assertEquals(0, MainCanvas.stage);
		assertEquals(5, MainCanvas.health);
	}

	@Test
	public void walkScrollsLandsCrouchesAndStands() {
		Phone.newGame();
		assertEquals(18 * 16, GameConfig.worldY);
		Phone.hold(Phone.RIGHT, 10);
		// From the start x of 10, seen in the pause test, ten frames of RIGHT reach 60, which is 5
		// per frame.
		assertEquals(60, GameConfig.worldX);
		// Either the view moving or its offset going negative counts as a scroll.
		assertTrue(GameScene.viewX > 0 || GameScene.viewOffsetX < 0);
		Phone.frames(1);
		Phone.hold(Phone.LEFT, 4);
		// facing 1 means facing left, as fireAt reads it.
		assertEquals(1, GameConfig.facing);
		assertEquals(45, GameConfig.worldX);
		Phone.frames(1);
		Phone.press(Phone.DOWN);
		// DOWN sets state 2 and UP sets it back to 0.
		assertEquals(2, GameConfig.state);
		Phone.press(Phone.UP);
		assertEquals(0, GameConfig.state);
		Phone.tutorial();
		Phone.hold(Phone.RIGHT, 14);
		Phone.frames(1);
		Phone.hold(Phone.LEFT, 1);
		Phone.frames(12);
		assertEquals(82, GameConfig.playerX);
		assertTrue(GameScene.viewOffsetX <= 0);
	}

	/** After the tutorial, walks right until the first patrol enemy is out. */
	static Enemy meetPatrol() {
		Phone.newGame();
		Phone.tutorial();
		Enemy patrol = Phone.canvas.gameScreen.enemyManager.patrolEnemies[0];
		// patrol is read from pool slot 0 before it spawns, and the loop waits up to 400 steps for
		// its alive flag.
		for (int i = 0; i < 400 && !patrol.alive; i++) {
			Phone.hold(Phone.RIGHT, 1);
		}
		Phone.frames(1);
		return patrol;
	}

	/** Walks right until the first guard is out. */
	static Enemy meetGuard() {
		Enemy guard = Phone.canvas.gameScreen.enemyManager.guardEnemies[0];
		for (int i = 0; i < 100 && !guard.alive; i++) {
			Phone.hold(Phone.RIGHT, 1);
		}
		return guard;
	}

	@Test
	public void dartsHitEnemiesStandingAndCrouching() {
		Enemy patrol = meetPatrol();
		// Fires until the patrol loses a life: from 2 lives, one hit leaves 1.
		for (int i = 0; i < 20 && patrol.lives == 2; i++) {
			Phone.press(Phone.SELECT);
			Phone.frames(1);
		}
		assertEquals(1, patrol.lives);
		Enemy guard = meetGuard();
		Phone.hold(Phone.RIGHT, 4);
		Phone.frames(1);
		// DOWN is pressed only while state is not 2, the state DOWN set in the walk test, so each
		// shot is fired from that stance; one hit takes the guard from 3 lives to 2.
		for (int i = 0; i < 20 && guard.lives == 3; i++) {
			if (GameConfig.state != 2) {
				Phone.press(Phone.DOWN);
			}
			Phone.press(Phone.SELECT);
			Phone.frames(1);
		}
		assertEquals(2, guard.lives);
	}

	@Test
	public void ropeHooksSwingsClimbsAndLetsGo() {
		Phone.newGame();
		Phone.walkTo(50);
		Phone.press(Phone.KEY_2);
		// KEY_2 sets state 5 at once, but the hook flag is only seen after one more frame.
		assertEquals(5, GameConfig.state);
		Phone.frames(1);
		assertTrue(Phone.canvas.gameScreen.playerControl.upRopeHooked);
		Phone.press(Phone.DOWN);
		assertEquals(0, GameConfig.state);
		Phone.press(Phone.KEY_3);
		assertEquals(6, GameConfig.state);
		Phone.frames(1);
		assertTrue(Phone.canvas.gameScreen.playerControl.tiltedRopeHooked);
		Phone.press(Phone.KEY_2);
		assertEquals(7, GameConfig.state);
		int x = GameConfig.worldX;
		Phone.frames(2);
		assertTrue(GameConfig.worldX > x);
		Phone.press(Phone.KEY_2);
		// State 15 is waited out for up to 20 frames before state 8 is checked.
		for (int i = 0; i < 20 && GameConfig.state == 15; i++) {
			Phone.frames(1);
		}
		assertEquals(8, GameConfig.state);
		Phone.press(Phone.KEY_2);
		assertEquals(10, GameConfig.state);
		Phone.frames(8);
		assertEquals(0, GameConfig.state);
		assertEquals(15 * 16, GameConfig.worldY);
		Phone.hold(Phone.LEFT, 1);
		Phone.frames(1);
		// After the turn, KEY_1 gives state 6, the same state KEY_3 gave before.
		Phone.press(Phone.KEY_1);
		assertEquals(6, GameConfig.state);
		Phone.press(Phone.DOWN);
		assertEquals(0, GameConfig.state);
	}

	@Test
	public void specialCostsOneHpAndFellsEveryEnemy() {
		Enemy patrol = meetPatrol();
		Enemy guard = meetGuard();
		Phone.frames(1);
		// KEY_7 costs exactly 1 health. After 25 frames, both enemies are down, item slot 0 is
		// empty and state is back to 0.
		int hp = MainCanvas.health;
		assertTrue(patrol.alive);
		Phone.press(Phone.KEY_7);
		assertEquals(17, GameConfig.state);
		assertEquals(hp - 1, MainCanvas.health);
		Phone.frames(25);
		assertFalse(patrol.alive);
		assertFalse(guard.alive);
		assertFalse(GameScene.itemPool.bullets[0].active);
		assertEquals(0, GameConfig.state);
		// At 1 health, KEY_7 does nothing: state stays 0 and health stays 1.
		MainCanvas.health = 1;
		Phone.press(Phone.KEY_7);
		assertEquals(0, GameConfig.state);
		assertEquals(1, MainCanvas.health);
	}

	@Test
	public void enemyAttacksAndAFelledOneDropsAHealingItem() {
		Enemy patrol = meetPatrol();
		// Standing still lets the patrol strike; health should fall from 5 to 4 within 100 frames.
		for (int i = 0; i < 100 && MainCanvas.health == 5; i++) {
			Phone.frames(1);
		}
		assertEquals(4, MainCanvas.health);
		for (int i = 0; i < 60 && patrol.alive; i++) {
			Phone.fireAt(patrol.x);
		}
		// The felled patrol's drop is item slot 0. Walking onto it within 30 steps adds 1 health.
		Bullet item = GameScene.itemPool.bullets[0];
		assertTrue(item.active);
		int hp = MainCanvas.health;
		for (int i = 0; i < 30 && item.active; i++) {
			// Each step heads toward the item by comparing its x with playerX.
			Phone.hold(item.x > GameConfig.playerX ? Phone.RIGHT : Phone.LEFT, 1);
			Phone.frames(1);
		}
		assertEquals(hp + 1, MainCanvas.health);
	}

	@Test
	public void rightSoftPausesAndHidingTheScreenPauses() {
		Phone.newGame();
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(MainCanvas.isPaused);
		// While paused, RIGHT does not move the player: worldX stays at its start of 10.
		Phone.hold(Phone.RIGHT, 3);
		assertEquals(10, GameConfig.worldX);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(MainCanvas.isPaused);
		// Hiding the canvas pauses it, and RIGHT_SOFT resumes it just as after a manual pause.
		Phone.canvas.hideNotify();
		assertTrue(MainCanvas.isPaused);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(MainCanvas.isPaused);
	}

	@Test
	public void leftSoftAsksThenRightSoftLeavesForTheMenu() {
		Phone.newGame();
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(MainCanvas.exitPrompt);
		// A second LEFT_SOFT closes the prompt and play goes on. LEFT_SOFT and then RIGHT_SOFT
		// leaves for the menu.
		Phone.press(Phone.LEFT_SOFT);
		assertFalse(MainCanvas.exitPrompt);
		assertSame(Phone.canvas.gameScreen, Phone.canvas.currentScreen);
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.RIGHT_SOFT);
		assertSame(Phone.canvas.menuScreen, Phone.canvas.currentScreen);
		assertTrue(Phone.canvas.menuScreen.onMainMenu);
	}

	@Test
	public void deathShowsTheDeadPlayerThenTheMenu() {
		meetPatrol();
		diesThenMenu();
	}

	@Test
	public void aGuardsDartThatTakesTheLastHpEndsTheGame() {
		Enemy patrol = meetPatrol();
		// KEY_7 fells the patrols, and the assert checks that both patrol slots are down, so the
		// last hit can only come from the guard.
		Phone.press(Phone.KEY_7);
		Phone.frames(25);
		meetGuard();
		assertFalse(patrol.alive || Phone.canvas.gameScreen.enemyManager.patrolEnemies[1].alive);
		diesThenMenu();
	}

	/** Waits for the dead pose and the regret text, then for the menu. */
	static void diesThenMenu() {
		boolean dead = false;
		for (int i = 0; i < 600 && !MainCanvas.gameOver; i++) {
			Phone.frames(1);
			// dead records whether state 14 showed at any frame, since the state can change again
			// before gameOver is set.
			dead |= GameConfig.state == 14;
		}
		assertTrue(dead);
		assertTrue(MainCanvas.health <= 0);
		// Once gameOver is set, 41 frames bring back the menu.
		Phone.frames(41);
		assertSame(Phone.canvas.menuScreen, Phone.canvas.currentScreen);
	}
}
