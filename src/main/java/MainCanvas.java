/*
 * Runs the game as a full-screen canvas. A background thread calls updateFrame about every 100 ms;
 * it requests a repaint, and paint hands the Graphics to the current scene, which draws the frame.
 * Key events go to the same scene. The canvas owns the sprite pool that scenes fill with addSprite
 * and clear with resetSprites, and holds static game state (lives, health, stage, pause and dialog
 * flags) that other classes read and write. Drawing helpers such as drawSprite, drawTextLines and
 * the dialog screens work only during paint, because graphics is null at all other times.
 */
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class MainCanvas extends GameCanvas implements Runnable {

	public static int pendingEvent = 0;
	public static int lives = 3; // player life
	public static int ammo = 3;
	public int frameTimer = 0;
	public int scrollOffset = 10;
	public int tickCounter = 0;

	public static int stage = 0; // 关卡
	public static int health = 5;

	public static boolean startLevel = false;
	public static int mode = 0;

	/**
	 * Chain sets this back to 0 when a shot ends, and MenuScreen does the same before a level
	 * starts.
	 */
	public static int chainState = 0; // chain
	public static int levelIndex = 0;
	public static int screenId;
	public static boolean isPaused; // 暂停
	public static boolean stageClear;
	public static boolean gameOver;
	public static boolean exitPrompt;
	public static boolean dialogOpen;

	public int frameNumber = 0;
	public final boolean fullScreen = true;
	public GameAppBase app;

	public static boolean quitRequested = false;

	public Image bufferImage = null;

	public Graphics graphics = null;

	/**
	 * Next free slot in sprites. addSprite advances it and resetSprites returns it to 0.
	 */
	public short spriteIndex = 0;

	public short effectIndex = 0;

	public SpriteImage[] sprites;

	public BaseScene currentScreen = null;

	public volatile Thread gameThread = null;

	/**
	 * These carry elapsed time across a stopGameLoop/startGameLoop pair: stopping stores the start
	 * as now minus elapsed, and starting recomputes elapsed from it.
	 */
	private long startTime, elapsedTime;

	private long lastFrameTime = -1;

	private long fpsWindowTime = 0;

	private int fps = 0;

	private int frameCounter = 0;

	// usable screen height and width
	public static int screenHeight;

	public static int screenWidth;

	// the only game level
	public GameScene gameScreen = null;
	// the main menu
	public MenuScreen menuScreen = null;
	public LoadingScene loadingScene = null;

	private Random random = null;

	/**
	 * Inclusive at both ends: nextInt is made non-negative and reduced modulo (maximum - minimum +
	 * 1). For example, (0, 100) gives values from 0 to 100.
	 */
	public int randomInRange(int minimum, int maximum) {
		int num = this.random.nextInt();

		if (num < 0) {
			num *= -1;
		}
		return minimum + num % (maximum + 1 - minimum);
	}

	public Font font;

	public boolean showAdAtEnd = false;
	static Hashtable configHashTable;

	/**
	 * Constructs the game canvas, with direct access to the systems
	 * framebuffer.
	 */
	public MainCanvas(GameAppBase app) {
		// false keeps key events flowing to keyPressed and keyReleased instead of suppressing
		// them.
		super(false);
		random = new Random(System.currentTimeMillis());
		setFullScreenMode(fullScreen); // full-screen mode
		this.app = app;
		// Logical screen size used for clipping, repaints and layout.
		screenWidth = 128; // 设定可见应用程序窗口的宽度
		screenHeight = 118;
		screenId = 0;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// 35 empty holders are created once and reused across levels; the bound in getSprite
		// matches this size.
		sprites = new SpriteImage[35];
		for (int i = 34; i >= 0; --i) {
			sprites[i] = new SpriteImage();
		}

		gameScreen = new GameScene();
		menuScreen = new MenuScreen();
		loadingScene = new LoadingScene();
		// The loading scene is entered first and handed menuScreen, with no scene before it.
		loadingScene.onEnter(this);
		loadingScene.begin(null, menuScreen, false);
	}

	// remove sprites for the level
	public void resetSprites() {
		for (int i = sprites.length - 1; i >= 0; --i) {
			sprites[i].release();
		}
		spriteIndex = 0;
		effectIndex = 0;
	}

	/**
	 * Loads into the next pooled slot and returns it. A failed load still advances the index,
	 * leaving that slot without an image, and drawSprite then draws nothing for it.
	 */
	public SpriteImage addSprite(String path) {
		sprites[spriteIndex].loadImage(path);
		++spriteIndex;
		return sprites[spriteIndex - 1]; // index start from 0
	}

	public SpriteImage getSprite(int index) {
		if (index >= 0 && index < 35) {
			return sprites[index];
		}
		return null;
	}

	public void showNotify() {
	}

	// pause menu
	public void hideNotify() {
		// Pauses automatically only during live play on the game screen, so intros, dialogues,
		// clear, game-over and exit prompts keep their own state when the canvas is hidden.
		if (this.currentScreen.equals(gameScreen) && !GameScene.introActive
				&& !MainCanvas.isPaused && !GameScene.dialogueActive
				&& !MainCanvas.stageClear && !MainCanvas.gameOver
				&& !MainCanvas.exitPrompt) {
			MainCanvas.isPaused = true;
			GameFlags.resetAll();
		}
	}

	public void paint(Graphics g) {

		// graphics is set only while render runs, so drawing helpers called outside paint find
		// null.
		graphics = g;
		currentScreen.graphics = g;
		graphics.setFont(font);
		currentScreen.render();
		graphics = null;
		currentScreen.graphics = null;

	}

	public void startGameLoop() {
		// Creates a new thread on each call. An earlier thread stops because run loops only while
		// gameThread is still that thread.
		elapsedTime = System.currentTimeMillis() - startTime;
		gameThread = new Thread(this);
		gameThread.start();
	}

	// sys pause
	public void stopGameLoop() {
		startTime = System.currentTimeMillis() - elapsedTime;
		// Clearing gameThread makes the loop condition in run false, so the thread ends after its
		// current frame.
		gameThread = null;
	}

	public void requestExit() {
		showAdAtEnd = true;

	}

	public void updateFrame() {
		if (currentScreen == null)
			return;
		// serviceRepaints waits until paint has run, so the scene has drawn before the timing
		// below.
		repaint(0, 0, screenWidth, screenHeight);
		serviceRepaints();

		if (showAdAtEnd) {
			stopGameLoop();
			configHashTable = new Hashtable();
			configHashTable.put("appId", "YOUR_APP_ID");
			VservManager vservManager = new VservManager(app,
					configHashTable);
			vservManager.showAtEnd();
		} else {

			// update counter and FPS
			++frameCounter;
			// Sums the wall-clock gaps between frames. Once they reach 1000 ms, fps takes the
			// frame count of that window, e.g. about 10 at the 100 ms pacing.
			fpsWindowTime += System.currentTimeMillis() - lastFrameTime;

			if (fpsWindowTime >= 1000) {
				fps = frameCounter;
				frameCounter = 0;
				fpsWindowTime = 0;
			}
			lastFrameTime = System.currentTimeMillis();

		}
	}

	/**
	 * 
	 * @param destX
	 *            - Screen position (top-left of the drawn rectangle) X
	 * @param destY
	 *            - Screen position (top-left of the drawn rectangle) Y
	 * @param width
	 *            - The width of the drawn rectangle
	 * @param height
	 *            - The height of the drawn rectangle
	 * @param regionX
	 *            - position of the top-left of the rectangle of the image
	 * @param regionY
	 *            - position of the top-left of the rectangle of the image
	 * @param image
	 *            - image to be drawn
	 * @param unmirrored
	 *            - draws the image as it is when true, mirrored otherwise
	 */
	public void drawSprite(int destX, int destY, int width, int height,
			int regionX, int regionY, SpriteImage image, boolean unmirrored) {
		if (image.image == null || graphics == null) {
			return;
		}
		// With unmirrored true the whole image is shifted under a clip and drawn as it is; with
		// false the region is mirrored. The clip is reset to the logical screen afterwards.
		if (unmirrored) {
			graphics.setClip(destX, destY, width, height);
			// Offsetting the whole image by the region origin places that region at destX, destY;
			// the clip hides the rest of the image.
			graphics.drawImage(image.image, destX - regionX, destY - regionY,
					Graphics.TOP | Graphics.LEFT);
			graphics.setClip(0, 0, screenWidth, screenHeight);
		} else {

			graphics.setClip(destX, destY, width, height);
			// drawRegion mirrors only the width x height region, so here the clip only bounds the
			// output.
			graphics.drawRegion(image.image, regionX, regionY, width, height,
					Sprite.TRANS_MIRROR, destX, destY, Graphics.TOP
							| Graphics.LEFT);
			graphics.setClip(0, 0, screenWidth, screenHeight);
		}
	}

	public void keyPressed(int keyCode) {

		// Codes are made positive, so scenes match against values such as 1, 2, 5, 6, 20 and 22
		// whichever sign the device reports.
		keyCode = Math.abs(keyCode);
		currentScreen.onKeyPressed(keyCode);
	}

	public void keyReleased(int keyCode) {
		keyCode = Math.abs(keyCode);
		currentScreen.onKeyReleased(keyCode);
	}

	public void run() {

		Thread currentThread = Thread.currentThread();
		// Target frame length in ms. A faster frame waits out the remainder on this canvas's
		// monitor; a frame of 100 ms or more only yields.
		long nextFrame = 100;
		long currentTime = 0;

		try {

			while (currentThread == gameThread) {
				currentTime = System.currentTimeMillis();
				updateFrame();
				long delta = System.currentTimeMillis() - currentTime;
				if (delta < nextFrame) {
					synchronized (this) {
						this.wait(nextFrame - delta);
					}
				} else {
					Thread.yield();
				}
			}
		} catch (InterruptedException ex) {
		}
	}

	public void drawConfirmExit() {
		graphics.setFont(font);
		graphics.setColor(255, 255, 255);
		graphics.drawString("Confirm to back", screenWidth / 2,
				screenHeight / 2 - 20, Graphics.HCENTER | Graphics.TOP);
		graphics.drawString("to the main menu?", screenWidth / 2,
				screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
		graphics.setColor(255, 255, 0);
		graphics.drawString("NO", 0, screenHeight - 20, Graphics.LEFT
				| Graphics.TOP);
		graphics.drawString("YES", screenWidth - font.stringWidth("YES"),
				screenHeight - 20, Graphics.LEFT | Graphics.TOP);
	}

	public void drawPauseScreen() {

		graphics.setColor(255, 255, 255);
		graphics.drawString("Pause", screenWidth / 2, screenHeight / 2 - 20,
				Graphics.HCENTER | Graphics.TOP);
		graphics.drawString("Press Right", screenWidth / 2, screenHeight / 2,
				Graphics.HCENTER | Graphics.TOP);
		graphics.drawString("soft key to back", screenWidth / 2,
				screenHeight / 2 + 15, Graphics.HCENTER | Graphics.TOP);

	}

	public void drawTextLines(String[] items, int startAt) {

		final int ypos = 20;
		final int width = screenWidth;
		final int height = screenHeight;
		int cntPg = height / ypos;

		graphics.setColor(0);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(255, 255, 255);
		if (startAt < 0) {
			startAt = 0;
		}
		if (startAt > items.length) {
			startAt = 0;
		}

		for (int i = startAt; i < items.length; ++i) {
			if (i - startAt <= cntPg) {
				graphics.drawString(items[i], screenWidth / 2, 0 + (i - startAt)
						* ypos, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	/**
	 * Fills the whole box, then a black rectangle inset 2 pixels on each side, which leaves a
	 * 2-pixel coloured border.
	 */
	public void drawBorderBox(int x, int y, int w, int h) {
		graphics.setColor(0, 255, 200);
		graphics.fillRect(x, y, w, h);
		graphics.setColor(0, 0, 0);
		graphics.fillRect(x + 2, y + 2, w - 4, h - 4);

	}

	/**
	 * Draws size * size lines between two size-wide spans, choosing light or dark by whether i and
	 * j share parity. For example, size 2 draws four lines: (0,0) and (1,1) light, the other two
	 * dark.
	 */
	public void drawRope(int x1, int y1, int x2, int y2, int size, int cycles) {

		for (int i = 0; i < size; ++i) {
			for (int j = 0; j < size; ++j) {

				if (j % 2 == i % 2) {
					graphics.setColor(245, 208, 120);
					graphics.drawLine(x1 + i, y1, x2 + j, y2);
				} else {
					graphics.setColor(148, 56, 0);
					graphics.drawLine(x1 + i, y1, x2 + j, y2);
				}
			}
		}
	}

}
