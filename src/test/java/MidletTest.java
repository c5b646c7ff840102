/*
 * Checks that pauseApp stops the frame loop and clears its thread, and that startApp starts a new
 * live one. waitForLoop joins each old thread first.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MidletTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void pauseStopsTheLoopAndStartResumesIt() throws Exception {
		Phone.canvas.startGameLoop();
		Phone.app.pauseApp();
		assertNull(Phone.canvas.gameThread);
		Phone.waitForLoop();
		Phone.app.startApp();
		assertTrue(Phone.canvas.gameThread.isAlive());
		Phone.canvas.stopGameLoop();
		Phone.waitForLoop();
	}
}
