import org.junit.Before;
import org.junit.BeforeClass;

/** Starts the MIDlet once for the class and goes back to the menu before each test. */
public abstract class FromMenu {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Before
	public void backToMenu() {
		Phone.toMenu();
	}
}
