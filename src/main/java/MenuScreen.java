/*
 * Drives the front end: 40 frames of splash and background art, then a five-item menu and two
 * scrolling text pages, one for story and help and one for about. render and onKeyPressed both
 * increment frameCount, so frames and key presses together use up the 40 before keys take effect.
 * menuIndex marks the highlighted item and, while a page is open, which page is shown; storyLine
 * and aboutLine are the first visible lines. Start and Continue both pass to the loading scene
 * with the game scene, and Exit calls requestExit on the canvas.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends BaseScene {
	private Image spImage = null;
	private Image menuImage = null;

	public static int menuIndex;
	private static int storyLine;
	private static int aboutLine;

	public boolean onMainMenu = true;

	private static String[] storyText = { "Story Plot", "In ancient time ",
			"of our country,", "with the development",
			"of private ownership", "and the differentiation", "of class,",
			"wars among tribes", "happened a lot.", "In order to",
			"collapse other", "tribes and enlarge", "our power, ",
			"each tribe would", "send one Ninja to",
			"assassinate the", "captain of other ", "tribe\u2019s.", "Introduction",
			"Use weapons", "skillfully to", "defeat enemy,",
			"use cords to", "climb wall,", "enter into enemy\u2019s", "base secretly,",
			"and do the", "top-secret", "assassination.", "Operation",
			"Left/Right Key or Key ", "4/6:turn left/right", "Key 1/2/3:",
			"Throw the chain", "Up Key or Key 2:", "Take back the chain",
			"Center Key or Key 5:", "Throw Ninja\u2019s darts", ",Key 7:",
			"Deadly attack ", "for full screen" };
	public static final String[] aboutText = { "About",
		"Pixelfield is ", "a professional ", "company which deals  ",
		"in mobile games  ", "and other mobile ", "products, you can find ",
		"the best and cheapest", "games here which ",
		"can make your game ", "experience much more ", "wonderful, each game is ",
		"selected carefully by ", "our professional staffs ", "in order to make ",
		"you satisfied. If you ", "have any questions or ",
		"suggestions, please login", " our website", "www.pixelfield.example",
		"to find the answers", "or email us at", "support@pixelfield.example,",
		"we will be always there", "and waiting for you!" };

	public int frameCount = 0;
	public String[] menuItems = { "Start", "Continue", "Help", "About", "Exit" };

	public MenuScreen() {
		imagePaths = new Vector<String>();
		try {
			spImage = Image.createImage("/res/sp.png");
			menuImage = Image.createImage("/res/menu.png");
		} catch (IOException ex) {
		}
	}

	public void onEnter(MainCanvas game) {
		super.game = game;
		
		menuIndex = 0;
		onMainMenu = true;
		
		// Copies the canvas's graphics field, which is null outside paint.
		graphics = super.game.graphics;
		
	}

	/**
	 * Releases every pooled sprite on the canvas, if the menu has been entered.
	 */
	public void onPause() {
		if (super.game != null) {
			super.game.resetSprites();
		}
	}

	public void onKeyPressed(int keyCode) {
		// Each key press also increments frameCount, so presses during the intro are swallowed and
		// shorten it.
		if (++frameCount <= 40)
			return;
		// Codes 1 and 2 move to the previous item and 5 and 6 to the next. On the menu the
		// selection wraps between 0 and 4; on a page these keys scroll the text instead.
		switch (keyCode) {
		case 2: {
			if (onMainMenu) {
				--menuIndex;
				if (menuIndex < 0) {
					menuIndex = 4;
				}
			} else {
				if (menuIndex == 2) {
					--storyLine;
					if (storyLine <= 0) {
						storyLine = 0;
					}
				}
				if (menuIndex == 3) {
					--aboutLine;
					if (aboutLine <= 0) {
						aboutLine = 0;
					}
				}

			}
			break;
		}
		case 6: {
			if (onMainMenu) {
				menuIndex += 1;
				if (menuIndex > 4) {
					menuIndex = 0;
				}
			} else {
				if (menuIndex == 2) {
					++storyLine;
					if (storyLine > MenuScreen.storyText.length - 1) {
						storyLine = 0;
					}
				}

				if (menuIndex == 3) {
					++aboutLine;
					if (aboutLine > MenuScreen.aboutText.length - 1) {
						aboutLine = 0;
					}
				}

			}
			break;
		}
		case 5: {

			if (onMainMenu) {
				menuIndex += 1;
				if (menuIndex > 4) {
					menuIndex = 0;
				}
				break;
			} else {
				if (menuIndex == 2) {
					++storyLine;
					if (storyLine > MenuScreen.storyText.length - 1) {
						storyLine = 0;
					}
				}
				if (menuIndex == 3) {
					++aboutLine;
					if (aboutLine > MenuScreen.aboutText.length - 1) {
						aboutLine = 0;
					}
				}

			}
			break;
		}
		case 1: {
			if (onMainMenu) {
				--menuIndex;
				if (menuIndex < 0) {
					menuIndex = 4;
				}
			} else {
				if (menuIndex == 2) {
					--storyLine;
					if (storyLine <= 0) {
						storyLine = 0;
					}
				}
				if (menuIndex == 3) {
					--aboutLine;
					if (aboutLine <= 0) {
						aboutLine = 0;
						break;
					}
				}

			}
			break;
		}
			// selecting a menu item
		case 20:

		case 22: {
			// Codes 20 and 22 confirm. On a text page they return to the menu at item 0.
			if (!onMainMenu) {
				menuIndex = 0;
				onMainMenu = true;

			} else {

				switch (menuIndex) {
				case 0:
					// Start and Continue take the same path: they flag a level start, reset
					// chainState and pass from this scene to gameScreen through the loading scene.
					MainCanvas.startLevel = true;
					MainCanvas.chainState = 0;
					super.game.loadingScene.begin(this, super.game.gameScreen,
							true);

					break;

				case 1: {

					MainCanvas.startLevel = true;
					MainCanvas.chainState = 0;
					super.game.loadingScene.begin(this, super.game.gameScreen,
							true);

				}
					break;
				case 2: {
					// Leaving the menu keeps menuIndex at 2 or 3, which render and the scroll keys
					// use to pick the page. storyLine and aboutLine are static and never reset
					// here, so a page reopens where it was left.
					onMainMenu = false;

				}
					break;
				case 3: {

					onMainMenu = false;
				}
					break;
				case 4:
					// Exit the game
					super.game.requestExit();

					break;
				}

			}
			break;
		}

		}

	
	}

	public void onKeyReleased(int keyCode) {
	}

	public void render() {
		if (++frameCount <= 40) {
			if (frameCount < 20) {
				drawSplash();
				
			} else {
				drawMenuBackground();
				
			}
			return;
		}
		// Past the intro, both images are dropped; drawSplash and drawMenuBackground run only
		// while frameCount is 40 or less.
		spImage = null;
		menuImage = null;
		if (onMainMenu) {
			drawMainMenu();
		} else {
			if (menuIndex == 2) {
				drawTextPage(true);
			} else if (menuIndex == 3) {
				drawTextPage(false);
			}
		}
	}

	private void drawSplash() {
		super.game.graphics.drawImage(spImage, 0, -30, 0);
	}

	private void drawMenuBackground() {
		super.game.graphics.drawImage(menuImage, 0, 0, 0);
	}

	public void drawTextPage(boolean isStory) {
		if (isStory) {
			super.game.drawTextLines(MenuScreen.storyText, storyLine);
		} else {
			super.game.drawTextLines(MenuScreen.aboutText, aboutLine);
		}
	}

	/**
	 * Draws every item in white, 20 pixels apart from y = 10, then redraws the selected item in
	 * red over it; menuIndex 3, for example, sits at y 70.
	 */
	public void drawMainMenu() {
		super.game.graphics.setColor(0x0);
		super.game.graphics.fillRect(0, 0, super.screenWidth,
				super.screenHeight);
		int pos = 10;
		super.game.graphics.setColor(255, 255, 255);
		for (int i = 0; i < menuItems.length; i++) {
			super.game.graphics.drawString(menuItems[i], super.screenWidth / 2,
					pos + 20 * i, Graphics.HCENTER | Graphics.TOP);
		}

		super.game.graphics.setColor(255, 0, 0);

		super.game.graphics.drawString(menuItems[menuIndex],
				super.screenWidth / 2, pos + 20 * menuIndex, Graphics.HCENTER
						| Graphics.TOP);
	}

}
