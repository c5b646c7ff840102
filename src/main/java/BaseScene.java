/*
 * Abstract base for screens: MainCanvas passes itself to onEnter, then forwards key presses and
 * releases and calls render, which draws each frame into graphics.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScene {
    public MainCanvas game;
    public Graphics graphics;
    public int frameTicks;
    public Vector imagePaths;
    /**
     * Copied from MainCanvas once, when the class is initialized; centerX and centerY are half of
     * each.
     */
    public static int screenWidth = MainCanvas.screenWidth;
    public static int screenHeight = MainCanvas.screenHeight;
    public static int centerX = screenWidth / 2;
    public static int centerY = screenHeight / 2;
    public int idleCounter = 0;

    public abstract void onEnter(MainCanvas canvas);

    public abstract void onPause();

    public abstract void onKeyPressed(int keyCode);

    public abstract void onKeyReleased(int keyCode);

    public abstract void render();
}
