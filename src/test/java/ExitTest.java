/*
 * Checks that one UP from the top highlights item 4, and selecting it ends the MIDlet, so its
 * context goes null.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitEndsTheMidlet() throws Exception {
		Phone.start();
		Phone.frames(41);
		Phone.press(Phone.UP);
		assertEquals(4, MenuScreen.menuIndex);
		assertNotNull(MIDletBridge.getMIDletContext(Phone.app));
		Phone.press(Phone.SELECT);
		assertNull(MIDletBridge.getMIDletContext(Phone.app));
	}
}
