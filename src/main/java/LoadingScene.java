/*
 * Loads the image paths listed by an incoming scene, either one per frame behind a progress bar or
 * all in one frame, then hands control to that scene. begin pauses the outgoing scene, stores both
 * scenes and makes this one current; render, called while it is current, drives loadNextImage and
 * drawProgress, with frameTicks as the shared index into imagePaths; goToNextScene runs the next
 * scene's onEnter and makes it current. onEnter must run before begin, since begin uses game.
 */
import javax.microedition.lcdui.Font;

public class LoadingScene extends BaseScene {
    public int screenWidth;
    public int screenHeight;
    public BaseScene previousScene;
    public BaseScene nextScene;
    public int pathCount;
    public boolean incremental = true;

    public void onEnter(MainCanvas game) {
        this.game = game;
        this.screenWidth = MainCanvas.screenWidth;
        this.screenHeight = MainCanvas.screenHeight;
    }

    /**
     * Returns false and changes nothing when to is null; with an empty path list it switches
     * straight to the next scene and never becomes current itself.
     */
    public boolean begin(BaseScene from, BaseScene to, boolean incremental) {
        if (to == null) {
            return false;
        } else {
            this.previousScene = from;
            this.nextScene = to;
            this.incremental = incremental;
            if (this.previousScene != null) {
                this.previousScene.onPause();
            }

            this.pathCount = to.imagePaths.size();
            if (this.pathCount <= 0) {
                this.goToNextScene();
            } else {
                this.game.currentScreen = this;
                this.frameTicks = 0;
            }

            return true;
        }
    }

    public void onPause() {
    }

    public void render() {
        if (!this.incremental) {
            // Runs pathCount times, but loadNextImage stops at the end of the list, so every
            // remaining path is loaded in this one call.
            for(int i = 0; i < this.pathCount; ++i) {
                this.loadNextImage();
            }

            this.goToNextScene();
        } else {
            // The bar is drawn before this frame's load, so it shows images already loaded; total
            // is above zero here because begin only makes this scene current when pathCount > 0.
            this.drawProgress(this.frameTicks, this.pathCount);
            if (!this.loadNextImage()) {
                this.goToNextScene();
            }

        }
    }

    public void onKeyPressed(int key) {
    }

    public void onKeyReleased(int key) {
    }

    private boolean loadNextImage() {
        if (this.frameTicks < this.pathCount) {
            // frameTicks is the list index: with 3 paths, calls load elements 0, 1 and 2, and the
            // fourth call returns false.
            this.game.addSprite((String)this.nextScene.imagePaths.elementAt(this.frameTicks));
            ++this.frameTicks;
            return true;
        } else {
            return false;
        }
    }

    private void drawProgress(int current, int total) {
        this.game.graphics.setColor(0);
        this.game.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        this.game.graphics.setColor(16777215);
        this.game.graphics.setFont(Font.getDefaultFont());
        this.game.graphics.drawString("Loading...", this.screenWidth / 5, this.screenHeight / 2 - 20, 0);
        this.game.graphics.drawRect(this.screenWidth / 5, this.screenHeight / 2, this.screenWidth * 3 / 5, 10);
        // The fill scales the inner span by current/total: on a 240-wide screen with 4 paths and 2
        // loaded, (144 - 3) * 2 / 4 = 70 pixels.
        this.game.graphics.fillRect(this.screenWidth / 5 + 2, this.screenHeight / 2 + 2, (this.screenWidth * 3 / 5 - 3) * current / total, 7);
    }

    private void goToNextScene() {
        if (this.nextScene != null) {
            this.nextScene.onEnter(this.game);
            this.game.currentScreen = this.nextScene;
        }

    }
}
