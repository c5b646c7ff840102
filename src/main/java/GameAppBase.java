/*
 * Hosts the game as a MIDlet whose start, pause and exit pass through VservManager. The first
 * startApp builds a config table with an appId and calls showAtStart, and isStartInstanceRunning
 * blocks repeat requests. Once VservManager.startMainApp is set, startApp resumes the canvas game
 * loop and pauseApp stops it. Exiting, and any command, call showAtEnd through a new VservManager.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameAppBase extends MIDlet implements CommandListener {

	/** 子画面 */
	public MainCanvas canvas;

	/** 画面の状態を示します。 */
	private short screenState;

	/** テキストを保持します。 */
	private String savedText;

	/** カウンタです。 */
	private short counter;
	/** 画面の表示を管理します。 */
	public Display display;

	public void pauseMainApp() {
		canvas.stopGameLoop();
	}

	/** アプリケーション開始時に呼ばれるメソッドです。 */
	public void startMainApp() throws MIDletStateChangeException {
		canvas.startGameLoop();
	}

	/**
	 * 画面のコマンド動作を司るメソッドです。
	 * 
	 * @param command
	 *            コマンドオブジェクト
	 * @param displayable
	 *            画面オブジェクト
	 */
	public void commandAction(Command command, Displayable displayable) {
		configHashTable = new Hashtable();
		configHashTable.put("appId", "YOUR_APP_ID");
		VservManager vservManager = new VservManager(this, configHashTable);
		vservManager.showAtEnd();
	}

	/**
	 * アプリケーション終了処理を行うメソッドです。
	 * 
	 * @param unconditional
	 *            無条件削除の指示
	 */
	public void destroyMainApp(boolean unconditional) {
		// ゲーム画面のインスタンスを破棄します。
		canvas = null;

		configHashTable = new Hashtable();
		configHashTable.put("appId", "YOUR_APP_ID");
		VservManager vservManager = new VservManager(this, configHashTable);
		vservManager.showAtEnd();
	}

	/** MIDlet一時停止時の処理です。 */
	public void pauseApp() {
		// Pausing does nothing until VservManager.startMainApp is set.
		if (!VservManager.startMainApp) {
			return;
		}
		pauseMainApp();
	}

	/**
	 * MIDletの終了処理を行うメソッドです。
	 * 
	 * @param unconditional
	 *            無条件削除の指示
	 */
	public void destroyApp(boolean unconditional) {
		destroyMainApp(unconditional);
	}

	/** コンストラクタ */
	public void constructorMainApp() {

		screenState = 0;

		savedText = null;

		counter = 0;

		display = Display.getDisplay(this);

		// 以下 ゲーム画面の生成処理です。
		// ゲーム画面のインスタンスを生成します。
		Displayable displayable = Display.getDisplay(this).getCurrent();
		// The canvas is created and its loop started only when nothing is shown yet; otherwise the
		// current screen is shown again and canvas is left as it was.
		if (displayable == null) {
			// 表示中の画面がない場合はゲーム画面を生成します。
			canvas = new MainCanvas(this);

			// このインスタンスのゲーム画面への関連づけを行います。
			Display.getDisplay(this).setCurrent(canvas);

			// ゲーム画面のスレッドを開始します。
			canvas.startGameLoop();

		} else {
			// 表示中の画面をそのまま表示します。
			Display.getDisplay(this).setCurrent(displayable);
		}
		// 以上 ゲーム画面の生成処理です。
	}

	/** MIDlet開始時の処理です。 */
	protected void startApp() {

		// After the flag is set, every startApp resumes the game loop instead of calling
		// showAtStart again.
		if (VservManager.startMainApp) {
			// MIDletを開始します。
			try {
				startMainApp();
			} catch (MIDletStateChangeException e) {

			}
			return;
		}
		// The static flag makes a later startApp, before startMainApp is set, return without a
		// second showAtStart.
		if (isStartInstanceRunning)
			return;

		isStartInstanceRunning = true;

		configHashTable = new Hashtable();
		configHashTable.put("appId", "YOUR_APP_ID");
		VservManager vservManager = new VservManager(this, configHashTable);
		vservManager.showAtStart();


	}

	static Hashtable configHashTable;

	static boolean isStartInstanceRunning = false;
}
