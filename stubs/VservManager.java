/*
 * Stand-in for the ad SDK's VservManager, which cannot be had here. It shows no ad: it only hands
 * control to the MIDlet where the SDK would after its start and end ads.
 */
import java.util.Hashtable;

public class VservManager {

	/** Set once the start ad has handed over to the MIDlet; startApp then goes to startMainApp. */
	public static boolean startMainApp = false;

	private GameAppBase midlet;

	public VservManager(GameAppBase midlet, Hashtable config) {
		this.midlet = midlet;
	}

	/** Hands over to the MIDlet: builds its screen and loop, then starts it. */
	public void showAtStart() {
		startMainApp = true;
		midlet.constructorMainApp();
		try {
			midlet.startMainApp();
		} catch (javax.microedition.midlet.MIDletStateChangeException e) {
		}
	}

	/** Ends the MIDlet. */
	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
