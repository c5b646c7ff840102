/**
 * A patrolling walker that a map event places, which walks along ledges, turns at edges and walls,
 * and plays a hit and then a fall animation that ends the stage. Position, state, direction,
 * health and animation counters are static, so spawn and takeSpecialHit work without an instance
 * and all instances share them. update calls advance, which shifts the position by GameConfig's
 * per-frame deltas and patrols in state 0, then draw, which renders the current frame and moves
 * between states 0 walk, 1 turn, 2 hit and 3 fall.
 */
public class Walker extends Collider {
    public static int defaultLevel = 1;
    public static int resetCount = 0;
    public static int fallTimer;
    public static int scrollTimer;
    public int spawnIndex;
    public static int startX;
    public MainCanvas renderer;
    public SpriteImage walkSprite;
    public SpriteImage turnSprite;
    public SpriteImage downSprite;
    public SpriteImage fallSprite;
    public int dropFrame;
    public int stepDistance = 8;
    public static int posX;
    public static int posY;
    /**
     * These four tables are indexed by state 0 to 3, giving frame width, frame height, frame count
     * and the current frame.
     */
    public static int[] frameWidths = new int[]{23, 24, 24, 32};
    public static int[] frameHeights = new int[]{31, 32, 32, 15};
    public static int[] frameCounts = new int[]{4, 2, 1, 1};
    public static int[] frameIndices = new int[]{0, 0, 0, 0};
    public static int healthTimer = 0;
    public static int startY;
    public int maxHeight = 11;
    public static boolean active = false;
    public boolean grounded = true;
    public int jumpCounter = 0;
    public int climbTicks = 0;
    public static int direction = 0;
    public static int state = 0;
    /**
     * Shared hold counter for states 2 and 3, set back to 4 after each hold.
     */
    public int pauseTicks = 4;
    public static int turnCooldown = 0;
    public static int health = 0;

    /**
     * Many fields written here are static, so building another walker resets health, scrollTimer
     * and resetCount for all of them.
     */
    public Walker(MainCanvas renderer, SpriteImage walk, SpriteImage turn, SpriteImage down, SpriteImage fall, int healthValue) {
        this.startX = 0;
        this.spawnIndex = MainCanvas.stage;
        this.renderer = renderer;
        this.walkSprite = walk;
        this.turnSprite = turn;
        this.downSprite = down;
        this.fallSprite = fall;
        this.health = healthValue;
        this.scrollTimer = 0;
        this.resetCount = 0;
        this.healthTimer = MainCanvas.screenWidth;
        this.startY = MainCanvas.screenHeight;
        this.setMode(MainCanvas.stage);
    }

    public void setMode(int mode) {
        // Modes 0 and 1 change nothing; mode 2 clears fallTimer, sets grounded and deactivates the
        // walker.
        if (mode == 0 || mode == 1) {
        } else if (mode == 2) {
            this.fallTimer = 0;
            this.grounded = true;
            this.active = false;
        }
    }

    public static void spawn(int x, int y) {
        posX = x;
        // posY is the top of the 31-pixel walk frame, so the feet land on y, which TileMap passes
        // as the bottom of the event cell.
        posY = y - frameHeights[0];
        state = 0;
        active = true;
    }

    public void update() {
        if (active) {
            this.advance(GameConfig.animationTicks, GameConfig.scrollSpeeds[0]);
            this.draw();
        }

    }

    public void draw() {
        if (!active) {
            return;
        }

        int baseOffset = 0;
        int offsetX = 0;
        if (direction == 1) {
            // Facing direction 1, wider frames shift left so the right edges line up: the fall
            // frame draws 32 - 23 = 9 pixels left.
            offsetX = frameWidths[state] - frameWidths[0];
        }

        // Keeps the bottoms aligned: the fall frame has offsetY 15 - 31 = -16, so it draws 16
        // pixels lower and ends at posY + 31 like the walk frame.
        int offsetY = frameHeights[state] - frameHeights[0];
        boolean facingDefault = true;
        if (direction == 1) {
            facingDefault = false;
        }

        switch (state) {
            case 0:
                // Walk source x cycles through 0, 23, 46 and 69 as frameIndices[0] runs 0 to 3.
                this.renderer.drawSprite(posX, posY, frameWidths[state], frameHeights[state], frameIndices[0] * frameWidths[state], 0,
                        this.walkSprite, facingDefault);
                ++frameIndices[state];
                if (frameIndices[state] >= frameCounts[state]) {
                    frameIndices[state] = 0;
                }
                break;
            case 1:
                this.renderer.drawSprite(posX - offsetX, posY - offsetY, frameWidths[state], frameHeights[state], frameWidths[state] * frameIndices[state], 0,
                        this.turnSprite, facingDefault);
                // After both turn frames the direction flips and walking resumes.
                ++frameIndices[state];
                if (frameIndices[state] >= frameCounts[state]) {
                    frameIndices[state] = 0;
                    if (direction == 1) {
                        direction = 0;
                    } else {
                        direction = 1;
                    }

                    state = 0;
                }
                break;
            case 2:
                // The hit frame's column comes from dropFrame rather than frameIndices.
                this.renderer.drawSprite(posX - offsetX, posY - offsetY, frameWidths[state], frameHeights[state], this.dropFrame * frameWidths[state], 0,
                        this.downSprite, facingDefault);
                ++frameIndices[state];
                if (frameIndices[state] >= frameCounts[state]) {
                    // After its frame, state 2 holds while pauseTicks runs from 4 down to -1,
                    // which is five more draws. Then it falls if health is negative; otherwise
                    // it walks with a 20-tick turn cooldown.
                    --this.pauseTicks;
                    if (this.pauseTicks < 0) {
                        frameIndices[state] = 0;
                        if (health < 0) {
                            state = 3;
                        } else {
                            state = 0;
                            turnCooldown = 20;
                        }

                        this.pauseTicks = 4;
                    }
                }
                break;
            case 3:
                this.renderer.drawSprite(posX - offsetX, posY - offsetY, frameWidths[state], frameHeights[state], this.dropFrame * frameWidths[state], 0,
                        this.fallSprite, facingDefault);
                ++frameIndices[state];
                if (frameIndices[state] >= frameCounts[state]) {
                    --this.pauseTicks;
                    // When the fall ends, the walker deactivates and sets MainCanvas.stageClear.
                    if (this.pauseTicks < 0) {
                        frameIndices[state] = 0;
                        state = 0;
                        active = false;
                        MainCanvas.stageClear = true;
                        this.pauseTicks = 4;
                    }
                }
        }

    }

    public void patrol() {
        // turn around when there is no ground ahead or the way ahead is blocked
        if (direction == 1) {
            // World x is viewX * cellSize - viewOffsetX + posX; the first probe sits 3 pixels
            // below the feet, and if that spot is free there is no ground, while the second sits 3
            // pixels above the feet and turns the walker if blocked, both stepDistance left of the
            // left edge.
            if (this.isTileFree(GameScene.viewX * TileMap.cellSize - GameScene.viewOffsetX + posX - this.stepDistance, GameScene.viewY * TileMap.cellSize - GameScene.viewOffsetY + posY + frameHeights[0] + 3) ||
                    !this.isTileFree(GameScene.viewX * TileMap.cellSize - GameScene.viewOffsetX + posX - this.stepDistance, GameScene.viewY * TileMap.cellSize - GameScene.viewOffsetY + posY + frameHeights[0] - 3)) {
                state = 1;
            } else {
                // Moves a whole stepDistance, 8 pixels, per call.
                posX -= this.stepDistance;
            }
        } else if (direction == 0) {
            // Moving right, the probes sit stepDistance past the right edge, posX + 8 + 23, and
            // the wall probe is 5 pixels above the feet.
            if (this.isTileFree(GameScene.viewX * TileMap.cellSize - GameScene.viewOffsetX + posX + this.stepDistance + frameWidths[0], GameScene.viewY * TileMap.cellSize - GameScene.viewOffsetY + posY + frameHeights[0] + 3) ||
                    !this.isTileFree(GameScene.viewX * TileMap.cellSize - GameScene.viewOffsetX + posX + this.stepDistance + frameWidths[0], GameScene.viewY * TileMap.cellSize - GameScene.viewOffsetY + posY + frameHeights[0] - 5)) {
                state = 1;
            } else {
                posX += this.stepDistance;
            }
        }

    }

    /**
     * Each call lowers health by 3: from 5, the second call reaches -1, and that hit ends
     * in a fall.
     */
    public static void takeSpecialHit() {
        if (!active) {
            return;
        }

        // Any state, even a fall already under way, restarts at the hit animation.
        health -= 3;
        state = 2;
    }

    public void advance(int animationTicks, int scrollSpeed) {
        // The shift applies in every state, before patrolling, so a walker that is turning, hit or
        // falling still moves with it.
        posX += GameConfig.frameDx;
        posY += GameConfig.frameDy;
        if (turnCooldown > 0) {
            --turnCooldown;
        }

        // Only state 0 moves the walker on its own.
        switch (state) {
            case 0:
                this.patrol();
        }

    }
}
