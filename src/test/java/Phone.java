import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real MIDlet in MicroEmulator's headless host and drives its frames and keys. */
public class Phone {
	public static final int UP = -1, LEFT = -2, RIGHT = -5, DOWN = -6, SELECT = -20, LEFT_SOFT = -21,
			RIGHT_SOFT = -22;

	public static GameAppBase app;
	public static MainCanvas canvas;

	/** Starts the MIDlet as the phone does, then stops its loop so frames run only on request. */
	public static void start() throws Exception {
		Headless.main(new String[] { "--device", "org/microemu/device/default/motorola-keys.xml", "--rms", "memory",
				"--appclassloader", "system", "GameAppBase" });
		app = (GameAppBase) MIDletBridge.getCurrentMIDlet();
		canvas = app.gameScreen;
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

	public static Object read(Class c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(null);
	}
}
