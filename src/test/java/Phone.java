import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real MIDlet in MicroEmulator's headless host and drives its frames and keys. */
public class Phone {
	public static final int UP = -1, LEFT = -2, RIGHT = -5, DOWN = -6, SELECT = -20, LEFT_SOFT = -21,
			RIGHT_SOFT = -22, KEY_1 = 49, KEY_2 = 50, KEY_3 = 51, KEY_5 = 53, KEY_7 = 55;

	public static GameAppBase app;
	public static MainCanvas canvas;

	/** Starts the MIDlet as the phone does, then stops its loop so frames run only on request. */
	public static void start() throws Exception {
		Headless.main(new String[] { "--device", "org/microemu/device/default/motorola-keys.xml", "--rms", "memory",
				"--appclassloader", "system", "GameAppBase" });
		app = (GameAppBase) MIDletBridge.getCurrentMIDlet();
		canvas = app.canvas;
		canvas.stopGameLoop();
		waitForLoop();
		for (int i = 0; i < 500 && !canvas.isShown(); i++) {
			Thread.sleep(10);
		}
	}

	/** Waits until no frame-loop thread is left running. */
	public static void waitForLoop() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().equals("MainCanvas") && e.getMethodName().equals("run")) {
					t.join();
				}
			}
		}
	}

	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			canvas.updateFrame();
		}
	}

	/** Presses and releases a key, with one frame between. */
	public static void press(int key) {
		canvas.keyPressed(key);
		frames(1);
		canvas.keyReleased(key);
	}

	/** Keeps a key down for n frames. */
	public static void hold(int key, int n) {
		canvas.keyPressed(key);
		frames(n);
		canvas.keyReleased(key);
	}

	/** From the splash: Start, through loading and the intro, into play. */
	public static void newGame() {
		play(0);
	}

	/** From the splash: Continue, through loading and the intro, into play. */
	public static void continueGame() {
		play(1);
	}

	static void play(int menuItem) {
		frames(41);
		while (MenuScreen.menuIndex != menuItem) {
			press(DOWN);
		}
		press(SELECT);
		while (canvas.currentScreen != canvas.gameScreen || GameScene.introActive) {
			frames(1);
		}
		frames(5);
	}

	/** Walks into the stage 0 master and plays the tutorial through: rope up, climb, onto the ledge. */
	public static void tutorial() {
		GameScene scene = canvas.gameScreen;
		for (int i = 0; i < 40 && !GameScene.dialogueActive; i++) {
			hold(RIGHT, 1);
		}
		for (int i = 0; i < 10 && scene.dialogueStep < 3; i++) {
			press(SELECT);
		}
		for (int i = 0; i < 10 && scene.dialogueStep < 6; i++) {
			press(KEY_2);
			frames(2);
		}
		press(KEY_5);
		frames(10);
	}

	/** Leaves a game for the menu the player's way: left soft, then right soft. */
	public static void toMenu() {
		if (canvas.currentScreen == canvas.gameScreen) {
			if (MainCanvas.isPaused) {
				press(RIGHT_SOFT);
			}
			press(LEFT_SOFT);
			press(RIGHT_SOFT);
		}
	}

	/** Walks right until the player's map x reaches x. */
	public static void walkTo(int x) {
		for (int i = 0; i < 400 && GameConfig.worldX < x; i++) {
			hold(RIGHT, 1);
		}
		frames(1);
	}

	/** Rope up from where the player stands: throw, climb to the hook, climb onto the ledge. */
	public static void climb() {
		press(KEY_2);
		frames(4);
		press(KEY_2);
		frames(8);
		press(KEY_2);
		frames(6);
	}

	/** Turns to face the screen x if needed, then throws a dart. */
	public static void fireAt(int x) {
		boolean left = x < GameConfig.playerX;
		if (left != (GameConfig.facing == 1)) {
			hold(left ? LEFT : RIGHT, 1);
			frames(1);
		}
		press(SELECT);
		frames(1);
	}

	public static Object read(Class c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(null);
	}
}
