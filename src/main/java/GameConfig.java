// Handles keyboard-controlled behavior for the player.

public class GameConfig extends Collider {

    // Swing steps per animation frame, in tenths of the rope length.
    //CHECKSTYLE:OFF
    public int[] swingStepX = {2, 3, 7, 7, 3, 2, 0};
    /**
     * States 7 and 15 read both tables with the same frame index, so they must be the same length
     * and at least frameCounts[7] long. The y entries cancel in pairs, so a full swing ends level.
     * The caller mirrors x for left-facing swings.
     */
    public int[] swingStepY = {3, 2, 2, -2, -2, -3, 0};
    //CHECKSTYLE:ON
    public int hookX = 0, hookY = 0;
    public int[] hookArcX = {0, 6, -6, 14, 6, 14, 16, 14, 14};
    public int[] hookArcY = {16, 14, 14, 12, 14, 6, 0, 6, -6};
    public MainCanvas canvas;
    public EnemyGroup enemies;

    // Per-frame movement deltas and current world position.
    public static int frameDx, frameDy;

    /**
     * playerX/playerY is the sprite's top-left on screen. worldX/worldY is in map pixels, with
     * worldY on the bottom edge. Every move updates both pairs together.
     */
    public static int playerX, playerY;
    public static int worldX, worldY;
    public static int savedPlayerX, savedPlayerY;
    public static int savedWorldX, savedWorldY;
    public static int groundedFrames;
    public static boolean paused;
    public static int dartDamage = 1;
    private static int moveStep = 5;
    private int bottomLimit;
    private int rightLimit;
    public static int facing; // 0 = right, 1 = left.
    // Player dimensions for each animation state.
    //CHECKSTYLE:OFF
    public static final int[] playerWidths = {
            16, 20, 19, 24,
            26, 18, 20, 17,
            20, 18, 20, 0, 0,
            18, 28, 17, 20,
            16, 0, 0, 0, 0};
    /**
     * Both tables are indexed by state. Index 0 is the standing size, and every collision probe
     * uses it whatever the state.
     */
    public static final int[] playerHeights = {
            25, 25, 20, 22,
            20, 23, 23, 24,
            33, 30, 17, 0, 0,
            24, 14, 24, 33,
            22, 0, 0, 0, 0};
    //CHECKSTYLE:ON
    public int[] frames =
            {0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0};
    // Frame counts for the sliced animation sheets.
    public int[] frameCounts =
            {2, 4, 1, 2, 1, 1, 1, 7, 1, 1,
                    0, 0, 0, 2, 1, 7, 1, 4, 0, 0, 0, 0, 0};
    /**
     * homeX is the screen x the view scrolls to keep the player at, and targetY the screen y.
     */
    public int homeX = 30;
    public int repeatCount = 0;
    public int targetY = 60;
    public static boolean landed;
    public static boolean moveRequested;
    /**
     * State codes: 0 stand, 1 walk, 2 crouch, 3 and 4 standing and crouching fire, 5 rope straight
     * up, 6 tilted rope, 7 swing, 8 at the hook, 9 falling, 10 climbing onto a ledge, 13 fall, 14
     * dead, 15 swing while climbing, 16 climbing the rope, 17 dazhao. Codes 11 and 12 have no case
     * in drawCurrentState.
     */
    public static int state;
    public Chain[] darts;
    public static int cooldown = 0;
    /**
     * The state this frame's key press started: 5 rope up, 6 tilted rope, 10 climbing onto a
     * ledge. The stage 0 tutorial reads it.
     */
    public static int action;
    public static int animationTicks;
    public static int[] scrollSpeeds = new int[1];
    public static boolean flashFlag = false;
    public boolean leftHeld = false;
    public boolean rightHeld = false;
    public boolean downHeld = false;
    public boolean rotatePending = false;
    public boolean hardDropPending = false;
    public boolean wasHeld = false;
    public int slideCount = 0;
    /**
     * Indexed by frames[7], 0..6, in states 7 and 15.
     */
    public int[] hookOffsetX = {5, 2, 3, 4, 8, 7, 6, 6};
    public int[] hookOffsetY = {6, 8, 7, 7, 6, 7, 6, 6};
    /**
     * Pixels climbed so far in state 15. Subtracting it shrinks the swing radius: ropeSegments 3
     * after two climbs gives 60 - 16 = 44.
     */
    public int climbOffset = 0;
    public int hitOffset = 0;
    /**
     * Indexed by frames[7] in state 7.
     */
    public int[] handOffsetX = {23, 19, 22, 22, 10, 10, 1};
    public int[] handOffsetY = {9, 1, 7, 7, 7, 7, 12};
    /**
     * Set once the tilted rope tip hits a blocked tile. pressUp requires it before starting the
     * swing.
     */
    public boolean tiltedRopeHooked = false;
    /**
     * Set once the straight-up rope tip hits a blocked tile. pressUp requires it before entering
     * state 16.
     */
    public boolean upRopeHooked = false;
    /**
     * Counts dazhao passes. State 17 ends only when a pass finishes with specialPasses above 3:
     * five passes of 4 frames, 20 frames in all. It is reset to 0 on exit.
     */
    public static int specialPasses = 0;
    //CHECKSTYLE:OFF
    public int[] specialToolOffsetX = {-43, -24, -1, -2};
    /**
     * Indexed by frames[17], which runs 0..3, so both tables need at least frameCounts[17]
     * entries.
     */
    public int[] specialToolOffsetY = {-8, 1, -3, -5};
    //CHECKSTYLE:ON
    public int ropeSegments = 1;

    /**
     * The statics outlive any instance, so the constructor resets state, facing and counters left
     * by an earlier one.
     */
    public GameConfig(MainCanvas canvas, EnemyGroup enemies) {
        this.canvas = canvas;
        this.enemies = enemies;
        state = 0;
        groundedFrames = 0;
        paused = false;
        facing = 0;

        bottomLimit = MainCanvas.screenHeight;
        rightLimit = MainCanvas.screenWidth;

        // Only slots 0..3 are created. Every loop over darts stops at 4, and index 4 stays null.
        darts = new Chain[5];
        for (int n = 0; n < 4; n++) {
            darts[n] =
                    new Chain(canvas, GameScene.bulletSprite, 0);
        }
    }

    public void throwDart(int damage) {
        int dartX = 0;
        int dartY = 0;
        int speedX = 0;

        if (facing == 0) {
            dartX = playerX + playerWidths[0];
            dartY = playerY;
            speedX = 14;
        } else if (facing == 1) {
            dartX = playerX - 10;
            dartY = playerY;
            speedX = -14;
        }

        // Uses the first idle slot. If all four are in flight, no shot is launched.
        for (int i = 0; i < 4; i++) {
            if (!darts[i].active) {
                // The caller has already reset state, so a standing shot starts 2 pixels above
                // playerY. A crouched one (state 2, height 20) starts 25 - 20 - 2 = 3 below it, 5
                // pixels lower.
                darts[i].launch(
                        dartX, (dartY + (playerHeights[0] - playerHeights[state]) - 2), damage, speedX + 3, 0, 3);
                return;
            }
        }
    }

    /**
     * y is the bottom edge on screen. playerY becomes the top of the standing sprite, while worldY
     * keeps the bottom. The horizontal view restarts at column 0, so worldX needs no view offset.
     * The vertical view offset is added in whole tiles.
     */
    public void spawn(int x, int y) {
        state = 0;
        facing = 0;
        playerX = x;
        playerY = y - playerHeights[0];
        GameScene.viewX = 0;
        worldX = x;
        worldY = GameScene.viewY * TileMap.cellSize + y;
    }

    /**
     * Checkpoint: copies the position pairs into the saved fields and the four view-scroll values
     * into GameScene.
     */
    public void saveState() {
        groundedFrames = 0;
        savedPlayerX = playerX;
        savedPlayerY = playerY;
        savedWorldX = worldX;
        savedWorldY = worldY;
        GameScene.savedViewOffsetX = GameScene.viewOffsetX;
        GameScene.savedViewOffsetY = GameScene.viewOffsetY;
        GameScene.savedViewX = GameScene.viewX;
        GameScene.savedViewY = GameScene.viewY;
    }

    /**
     * Probes one tile past the standing front edge, 5 pixels above the bottom, only while standing
     * or walking. isFree also reports false beyond the map, so the map edge triggers it too unless
     * the player is at the right screen limit.
     */
    public void checkMasterAhead(int tileId) {
        if (state == 0 || state == 1) {
            if (!isFree(
                    (worldX + playerWidths[0] + TileMap.cellSize), (
                            worldY - 5),
                    tileId)) {
                if (playerX < rightLimit - playerWidths[0]) {
                    GameScene.dialogueActive = true;
                }
            }
        }
    }

    /**
     * Scrolls the view so the player drifts back to homeX, or to screenWidth - homeX - 16 when
     * facing left, at moveStep pixels per frame.
     */
    public void slideToTarget() {
        int targetX = 0;

        if (facing == 0) {
            targetX = homeX;
        } else if (facing == 1) {
            targetX = MainCanvas.screenWidth - homeX - playerWidths[0];
        }

        // Player at least one step right of its target: scroll the view instead. viewOffsetX holds
        // the sub-tile scroll and wraps by one tile size, moving viewX one column each time. At
        // the last map column nothing moves and frameDx stays 0.
        if (playerX >= targetX + moveStep) {
            if (GameScene.viewX < TileMap.mapWidth - TileMap.viewColumns) {
                playerX -= moveStep;
                frameDx = -moveStep;
                GameScene.viewOffsetX -= moveStep;
                if (GameScene.viewOffsetX <= -TileMap.cellSize) {
                    GameScene.viewOffsetX += TileMap.cellSize;
                    ++GameScene.viewX;
                }
            }
        } else if (playerX <= targetX - moveStep) {
            if (GameScene.viewX > 0) {
                playerX += moveStep;
                frameDx = moveStep;
                GameScene.viewOffsetX += moveStep;
                if (GameScene.viewOffsetX >= 0) {
                    GameScene.viewOffsetX -= TileMap.cellSize;
                    --GameScene.viewX;
                }
            }
        } else if (playerX - moveStep < targetX) {
            if (playerX + moveStep > targetX) {
                if (playerX >= targetX) {
                    int step = playerX - targetX;
                    playerX = targetX;
                    frameDx = -step;
                    GameScene.viewOffsetX -= step;
                    if (GameScene.viewOffsetX <= -TileMap.cellSize) {
                        GameScene.viewOffsetX += TileMap.cellSize;
                        ++GameScene.viewX;
                    }
                } else if (GameScene.viewX > 0) {
                    int step = targetX - playerX;
                    frameDx = step;
                    playerX = targetX;
                    GameScene.viewOffsetX += step;
                    if (GameScene.viewOffsetX >= 0) {
                        GameScene.viewOffsetX -= TileMap.cellSize;
                        --GameScene.viewX;
                    }
                }
            }
        } else {
            frameDx = 0;
        }
    }

    public void handleInput() {
        frameDx = 0;
        frameDy = 0;

        checkMasterAhead(7);
        checkMasterAhead(8);

        if (GameFlags.ropeLeftKey) {
            throwRopeLeft();
            GameFlags.ropeLeftKey = false;
        } else if (GameFlags.ropeRightKey) {
            throwRopeRight();
            GameFlags.ropeRightKey = false;
        }

        // Only one of fire, up or down is handled per update, in that priority, and each flag is
        // cleared once used. leftKey and rightKey are not cleared, so they keep acting while held.
        if (GameFlags.fireKey) {
            startFire();
            GameFlags.fireKey = false;
        } else if (GameFlags.upKey) {
            pressUp();
            GameFlags.upKey = false;
        } else if (GameFlags.downKey) {
            pressDown();
            GameFlags.downKey = false;
        }
        action = state;

        if (GameFlags.leftKey) {
            moveLeft();
        } else if (GameFlags.rightKey) {
            moveRight();
        } else if (GameFlags.specialKey) {
            GameFlags.specialKey = false;
            // Requires health above 1, so the special never takes health to 0. It costs one point
            // and sets a 20-tick cooldown.
            if (state == 0 && MainCanvas.health > 1) {
                state = 17;
                cooldown = 20;
                MainCanvas.health--;
                enemies.killAll();
            }
        } else {
            // With no direction held, a walking player returns to standing.
            if (state == 1) {
                state = 0;
            }
        }

        if (cooldown > 0) {
            cooldown--;
        }

        slideToTarget();

        // At the hook and while climbing onto a ledge, the player skips vertical scrolling and the
        // gravity step entirely.
        if (state == 8 || state == 10) {
            return;
        }
        // These states hang from a fixed hook point, so its screen position follows this frame's
        // scroll. Vertical scrolling runs later in this method, so frameDy is still 0 here and
        // only horizontal scroll moves the mark.
        if (state == 7 || state == 15 || state == 16) {
            hookX += frameDx;
            hookY += frameDy;
            return;
        }
        if (playerY < targetY - moveStep) {
            if (GameScene.viewY > 0) {
                playerY += moveStep;
                frameDy = moveStep;
                GameScene.viewOffsetY += moveStep;
                if (GameScene.viewOffsetY >= 0) {
                    GameScene.viewOffsetY -= TileMap.cellSize;
                    --GameScene.viewY;
                }
            }
        } else if (playerY > targetY + moveStep) {
            if (GameScene.viewY < TileMap.mapHeight - TileMap.viewRows) {
                playerY -= moveStep;
                GameScene.viewOffsetY -= moveStep;
                frameDy = -moveStep;
                if (GameScene.viewOffsetY <= -TileMap.cellSize) {
                    GameScene.viewOffsetY += TileMap.cellSize;
                    ++GameScene.viewY;
                }
            } else {
                // At the bottom of the map, with the standing box reaching below the screen,
                // gameOver is set.
                if (playerY + playerHeights[0] > MainCanvas.screenHeight) {
                    MainCanvas.gameOver = true;
                }
            }
        } else if (playerY > targetY) {
            // Final partial step of at most moveStep, so playerY settles exactly on targetY.
            if (GameScene.viewY < TileMap.mapHeight - TileMap.viewRows) {
                int step = (playerY - targetY) % TileMap.cellSize;
                playerY -= step;
                frameDy = -step;
                GameScene.viewOffsetY -= step;
                if (GameScene.viewOffsetY <= -TileMap.cellSize) {
                    GameScene.viewOffsetY += TileMap.cellSize;
                    ++GameScene.viewY;
                }
            } else {
                if (playerY + playerHeights[0] > MainCanvas.screenHeight) {
                    MainCanvas.gameOver = true;
                }
            }
        } else if (playerY < targetY) {
            if (GameScene.viewY > 0) {
                int step = (targetY - playerY) % TileMap.cellSize;
                playerY += step;
                frameDy = step;
                GameScene.viewOffsetY += step;
                if (GameScene.viewOffsetY >= 0) {
                    GameScene.viewOffsetY -= TileMap.cellSize;
                    --GameScene.viewY;
                }
            }
        } else {
            frameDy = 0;
        }

        // Gravity runs only when no automatic move is pending. The floor probe sits 1 pixel below
        // the bottom edge at mid-width, shifted 3 pixels back from the facing direction.
        if (!moveRequested) {
            int dx = 0;

            if (facing == 0) {
                dx = 3;
            } else if (facing == 1) {
                dx = -3;
            }

            boolean floor = isTileFree(
                    worldX + playerWidths[0] / 2 - dx, worldY + 1);
            // Falls a fixed 6 pixels per frame, with no acceleration.
            if (floor) {
                playerY += 6;
                worldY += 6;
                state = 9;
            } else {
                // Snaps the bottom edge onto a tile boundary. With r = worldY % tile size, step is
                // -r (back up) when r + 6 is below the tile size, and tile size - r (down to the
                // next boundary) otherwise. r = 0 gives 0.
                int step = 6 - (worldY + 6) % TileMap.cellSize;
                worldY += step;
                playerY += step;
                landed = false;
                // saveState resets groundedFrames, so a checkpoint is taken on every sixth grounded
                // frame since the last one.
                groundedFrames++;
                if (state == 9) {
                    state = 0;
                }
                if (groundedFrames > 5) {
                    saveState();
                }
            }
        } else {
            if (facing == 0) {
                moveRight();
            } else if (facing == 1) {
                moveLeft();
            }
        }
    }

    public void startFire() {
        switch (state) {
            case 0:
                state = 3;
                break;
            case 2:
                state = 4;
                break;
        }
    }

    public void throwRopeRight() {
        switch (state) {
            case 0:
                if (facing == 0) {
                    ropeSegments = 1;
                    state = 6;
                    tiltedRopeHooked = false;
                    upRopeHooked = false;
                }
                break;
        }
    }

    public void throwRopeLeft() {
        switch (state) {
            case 0:
                if (facing == 1) {
                    ropeSegments = 1;
                    state = 6;
                    tiltedRopeHooked = false;
                    upRopeHooked = false;
                }
                break;
        }
    }

    public void moveRight() {
        // A press against the current facing only turns; nothing moves this frame. From state 8
        // the player lets go into state 13.
        if (facing != 0) {
            switch (state) {
                case 0:
                    state = 1;
                    frames[state] = 0;
                    facing = 0;
                    break;
                case 2:
                    facing = 0;
                    break;
                case 8:
                    state = 13;
                    break;
            }
            return;
        }

        switch (state) {
            case 0:
                state = 1;
                frames[state] = 0;
                break;
            case 1:
                repeatCount++;
                // repeatCount 1..5 gives frames 1, 0, 1, 2, 0 and then restarts, so frames[1]
                // never exceeds 2 although frameCounts[1] is 4.
                if (repeatCount > frameCounts[state]) {
                    frames[state] = 0;
                    repeatCount = 0;
                } else {
                    if (repeatCount == 2) {
                        frames[state] = 0;
                    } else {
                        frames[state]++;
                    }
                }
                break;
            case 8:
                frames[state]++;
                if (frames[state] > 3) {
                    frames[state] = 0;
                }
                break;
        }

        // The edge check comes before the state check, so any right press at the edge stops here.
        // Below stage 2 it also raises stageClear.
        if (playerX > rightLimit - 10) {
            if (MainCanvas.stage >= 2) {
                return;
            }
            MainCanvas.stageClear = true;
            return;
        }

        if (state != 1) {
            return;
        }

        boolean freeA =
                isTileFree(
                        worldX + moveStep + playerWidths[0], worldY - 1);
        boolean freeB =
                isTileFree(
                        worldX + moveStep + playerWidths[0],
                        worldY - 1 - playerHeights[0] / 2);

        if (!freeA || !freeB) {
            // Distance from the front edge to the next tile boundary. The outer % turns a full
            // tile into 0 when already aligned, so a blocked player stops flush with the tile
            // instead of taking the full step.
            int stepToGrid =
                    (TileMap.cellSize - (worldX + playerWidths[0]) % TileMap.cellSize)
                            % TileMap.cellSize;
            worldX += stepToGrid;
            playerX += stepToGrid;
        } else {
            worldX += moveStep;
            playerX += moveStep;
        }
    }

    public void moveLeft() {
        if (facing != 1) {
            switch (state) {
                case 0:
                    state = 1;
                    facing = 1;
                    frames[state] = 0;
                    break;
                case 2:
                    facing = 1;
                    break;
                case 8:
                    frames[state] = 0;
                    state = 13;
                    break;
            }
            return;
        }

        switch (state) {
            case 0:
                state = 1;
                frames[state] = 0;
                break;
            case 1:
                repeatCount++;
                if (repeatCount > frameCounts[state]) {
                    frames[state] = 0;
                    repeatCount = 0;
                } else {
                    if (repeatCount == 2) {
                        frames[state] = 0;
                    } else {
                        frames[state]++;
                    }
                }
                break;
            case 8:
                frames[state]++;
                if (frames[state] > 3) {
                    frames[state] = 0;
                }
                break;
        }

        if (state != 1) {
            return;
        }

        // The left side keeps a fixed 10-pixel margin and raises no prompt.
        if (playerX - moveStep < 10) {
            return;
        }

        boolean freeA = isTileFree(worldX - moveStep, worldY - 1);
        boolean freeB = isTileFree(
                worldX - moveStep, worldY - 1 - playerHeights[0] / 2);

        if (!freeA || !freeB) {
            // Backs the left edge onto the tile boundary at or behind it. The step is 0 when
            // already aligned.
            int stepToGrid = worldX % TileMap.cellSize;
            worldX -= stepToGrid;
            playerX -= stepToGrid;
        } else {
            worldX -= moveStep;
            playerX -= moveStep;
        }
    }

    /**
     * The jump key's effect depends on state. Stand starts the rope, crouch stands up, a hooked
     * rope starts climbing or swinging, a swing starts climbing, and state 8 climbs onto the
     * ledge.
     */
    public void pressUp() {
        switch (state) {
            case 0:
                ropeSegments = 1;
                state = 5;
                upRopeHooked = false;
                break;
            case 2:
                state = 0;
                break;
            case 5:
                if (upRopeHooked) {
                    state = 16;
                }
                break;
            case 6:
                if (tiltedRopeHooked) {
                    // Attaching to a tilted hook lifts the player 22 pixels diagonally before the
                    // swing starts on frame 1.
                    if (facing == 0) {
                        worldX += 22;
                        playerX += 22;
                        hitOffset = hookX - playerX;

                        worldY -= 22;
                        playerY -= 22;
                        state = 7;
                        frames[state] = 1;
                    } else {
                        worldX -= 22;
                        playerX -= 22;
                        worldY -= 22;
                        playerY -= 22;
                        state = 7;
                        frames[state] = 1;
                    }
                }
                break;
            case 7:
                state = 15;
                break;
            case 8:
                state = 10;
                break;
        }
    }

    public void pressDown() {
        switch (state) {
            case 0:
                state = 2;
                break;
            case 5:
                state = 0;
                ropeSegments = 1;
                break;
            case 6:
                state = 0;
                ropeSegments = 1;
                break;
            case 7:
                state = 9;
                // Only mid-width, 8 pixels above the bottom, is probed. When that point is
                // blocked, the player rises one whole tile.
                if (!isTileFree(worldX + playerWidths[0] / 2, worldY - 8)) {
                    playerY -= TileMap.cellSize;
                    worldY -= TileMap.cellSize;
                }
                break;
            case 8:
                state = 0;
                break;
        }
    }

    public void update() {
        drawCurrentState();
        updateDarts();
    }

    /**
     * Each effect moves, checks hits, draws, then checks bounds, in that order.
     */
    public void updateDarts() {
        for (int i = 0; i < 4; i++) {
            darts[i].update();
            darts[i].checkEnemyHits(enemies.patrolEnemies, enemies.guardEnemies);
            darts[i].render();
            darts[i].checkBounds();
        }
    }

    /**
     * sx and sy shift sprites whose size differs from the standing size, so the bottom edge stays
     * put, and the right edge too when facing left. The crouch sprite is 19x20 against 16x25: sy =
     * -5 draws it 5 pixels lower, and facing left sx = 3 draws it 3 pixels further left.
     */
    public void drawCurrentState() {
        int dx = playerWidths[state];
        int dy = playerHeights[state];
        int sx = 0;
        int sy = 0;

        if (facing == 1) {
            //当状态宽度与为0宽度不一致时纠正
            sx = playerWidths[state] - playerWidths[0];
        }
        sy = playerHeights[state] - playerHeights[0];
        boolean unmirrored = true;
        if (facing == 1) {
            unmirrored = false;
        }

        switch (state) {
            case 0:
                canvas.drawSprite(
                        playerX, playerY, dx, dy,
                        playerWidths[0] * frames[state], 0, GameScene.standSprite,
                        unmirrored);
                frames[state]++;
                if (frames[state] >= frameCounts[state]) {
                    frames[state] = 0;
                }
                break;
            // moveRight and moveLeft advance the walk frames, not this method, so the walk
            // animates only while a direction is held.
            case 1:
                canvas.drawSprite(
                        playerX - sx, playerY - sy, dx, dy,
                        dx * frames[state], 0, GameScene.walkSprite, unmirrored);
                break;
            case 2:
                canvas.drawSprite(
                        playerX - sx, playerY - sy, dx, dy,
                        dx * frames[state], 0, GameScene.crouchSprite, unmirrored);
                break;
            case 3:
                canvas.drawSprite(
                        playerX - sx, playerY - sy, dx, dy,
                        dx * frames[state], 0, GameScene.standFireSprite, unmirrored);
                // frameCounts[3] is 2 and frameCounts[4] is 1. The shot fires after state has
                // returned to stand or crouch, so throwDart sees that height.
                frames[state]++;
                if (frames[state] >= frameCounts[state]) {
                    frames[state] = 0;
                    state = 0;
                    throwDart(dartDamage);
                }
                break;
            case 4:
                canvas.drawSprite(
                        playerX - sx, playerY - sy, dx, dy,
                        dx * frames[state], 0,
                        GameScene.crouchFireSprite, unmirrored);
                frames[state]++;
                if (frames[state] >= frameCounts[state]) {
                    frames[state] = 0;
                    state = 2;
                    throwDart(dartDamage);
                }
                break;
            case 5:
                canvas.drawSprite(
                        playerX - sx, playerY - sy, dx, dy,
                        dx * frames[state], 0,
                        GameScene.ropeUpSprite, unmirrored);
                // Each frame the rope grows one segment while its tip is free, and after three it
                // gives up and the player stands. A blocked tip records the hook's screen point in
                // hookX/hookY and stays in state 5.
                if (unmirrored) {
                    //固定绳子位置
                    //CHECKSTYLE:OFF
                    canvas.drawSprite(
                            (playerX - sx) + 16 - swingStepX[1],
                            (playerY - sy) - 20 * ropeSegments + swingStepY[1],
                            10, 8, 30, 0, GameScene.hookSprite, unmirrored);
                    canvas.drawRope(
                            ((playerX - sx) + 16 + swingStepX[1]), ((playerY - sy) + 10 + swingStepY[1]),
                            ((playerX - sx) + 16 + swingStepX[1]), (playerY - sy) - 20 * ropeSegments,
                            2, 15);
                    //CHECKSTYLE:ON

                    if (isTileFree(worldX + playerWidths[0],
                            worldY - dy - (20) * ropeSegments + 10)) {
                        ropeSegments++;
                        if (ropeSegments > 3) {
                            ropeSegments = 1;
                            state = 0;
                        }
                    } else {
                        hookX = playerX - sx + dx;
                        hookY = playerY - sy - (20) * ropeSegments + 10;
                        upRopeHooked = true;
                    }
                } else {
                    //CHECKSTYLE:OFF
                    canvas.drawSprite(
                            playerX - sx - swingStepX[1] + 5,
                            playerY - sy - 20 * ropeSegments + swingStepY[1],
                            10, 8, 30, 0, GameScene.hookSprite, unmirrored);
                    canvas.drawRope(
                            (playerX - sx + 5), (playerY - sy + 10),
                            (playerX - sx + 5), (playerY - sy) - 20 * ropeSegments,
                            2, 15);
                    //CHECKSTYLE:ON

                    if (isTileFree(worldX, worldY - dy - (20) * ropeSegments + 10)) {
                        ropeSegments++;
                        if (ropeSegments > 3) {
                            ropeSegments = 1;
                            state = 0;
                        }
                    } else {
                        hookX = playerX - sx;
                        hookY = playerY - sy - (20) * ropeSegments + 10;
                        upRopeHooked = true;
                    }
                }

                break;
            case 6:
                {
                    canvas.drawSprite(
                            playerX - sx, playerY - sy, dx, dy,
                            dx * frames[state], 0,
                            GameScene.ropeTiltedSprite, unmirrored);
                    // Right tilt puts the tip 20 pixels right and 20 up per segment. It also gives
                    // up once the tip passes rightLimit.
                    if (unmirrored) {
                        //CHECKSTYLE:OFF
                        canvas.drawSprite(
                                (playerX - sx + dx) + ropeSegments * 20
                                        - swingStepX[1],
                                (playerY - sy) - 20 * ropeSegments + swingStepY[1],
                                10, 8, 10 * frames[state], 0, GameScene.hookSprite, unmirrored);
                        canvas.drawRope(
                                ((playerX - sx) + dx), ((playerY - sy) + 10),
                                ((playerX - sx + dx) + ropeSegments * (20)),
                                ((playerY - sy) - ropeSegments * (20) + 10), 2, 15);
                        //CHECKSTYLE:ON
                        if (isTileFree(worldX + ropeSegments * 20
                                        + playerWidths[0],
                                worldY - dy - (20) * ropeSegments + 10)) {
                            ropeSegments++;
                            if (ropeSegments > 3||
                                    ((playerX - sx + dx)
                                            +ropeSegments*(20))
                                            > rightLimit) {
                                ropeSegments = 1;
                                state = 0;
                            }
                        } else {
                            tiltedRopeHooked = true;
                            hookX = playerX - sx + dx + ropeSegments * (20);
                            hookY = playerY - sy - (20) * ropeSegments + 10;
                        }
                    } else {
                        //CHECKSTYLE:OFF
                        canvas.drawSprite(
                                playerX - sx + ropeSegments * 20,
                                playerY - sy + ropeSegments * 20 + 10,
                                10, 8, 10 * frames[state], 0, GameScene.hookSprite, unmirrored);
                        canvas.drawRope(
                                (playerX - sx), (playerY - sy + 10),
                                (playerX - sx) + ropeSegments * (20),
                                playerY - sy + ropeSegments * (20) + 10, 2, 15);
                        //CHECKSTYLE:ON

                        if (isTileFree(worldX + ropeSegments * 20 - 10,
                                worldY - dy + ropeSegments * 20 + 10 - 10)) {
                            // Here ropeSegments counts down, so -2 puts the tip 40 pixels left of
                            // the sprite and 30 above its top. It gives up below -4 or once the
                            // tip x drops under 0.
                            ropeSegments--;
                            if (ropeSegments < -4||
                                    ((playerX - sx)
                                            +ropeSegments*(20))
                                            < 0) {
                                ropeSegments = 1;
                                state = 0;
                            }
                        } else {
                            tiltedRopeHooked = true;
                            hookX = playerX - sx + ropeSegments * (20);
                            hookY = playerY - sy + ropeSegments * (20) + 10;
                        }
                    }
                }
                break;
            case 7: {
                int swingLength = Math.abs(ropeSegments) * 20;
                // Each swing step is the rope length times the table entry in tenths, truncated
                // toward zero. With ropeSegments 2 the length is 40, so frames 0..6 move x by 8,
                // 12, 28, 28, 12, 8, 0 (96 pixels across) and y by 12, 8, 8, -8, -8, -12, 0, a net
                // vertical change of 0. abs() is needed because the left-tilted rope stores
                // negative counts.
                int swingDy = swingLength * swingStepY[frames[state]] / 10;
                int swingDx = swingLength * swingStepX[frames[state]] / 10;
                if (facing == 0) {
                    playerX += swingDx;
                    playerY += swingDy;
                    worldX += swingDx;
                    worldY += swingDy;
                    canvas.drawSprite(
                            hookX - hookOffsetX[frames[state]], hookY - hookOffsetY[frames[state]],
                            10, 8, 10 * frames[state], 0, GameScene.hookSprite, unmirrored);
                    canvas.drawRope(
                            (playerX - sx + handOffsetX[frames[state]]),
                            (playerY - sy + handOffsetY[frames[state]]),
                            hookX, hookY, 2, 15);
                    canvas.drawSprite(
                            playerX - sx, playerY - sy, dx, dy,
                            dx * frames[state], 0, GameScene.skyTurnSprite, unmirrored);
                } else {
                    playerX -= swingDx;
                    playerY += swingDy;
                    worldX -= swingDx;
                    worldY += swingDy;
                    canvas.drawSprite(
                            hookX - hookOffsetX[frames[state]], hookY - hookOffsetY[frames[state]],
                            10, 8, 10 * frames[state], 0, GameScene.hookSprite, unmirrored);
                    //CHECKSTYLE:OFF
                    canvas.drawRope(
                            (playerX - sx + (dx - handOffsetX[frames[state]])),
                            (playerY - sy + handOffsetY[frames[state]]),
                            hookX, hookY,
                            2, 15);
                    //CHECKSTYLE:ON
                    canvas.drawSprite(
                            playerX - sx, playerY - sy, dx, dy,
                            dx * frames[state], 0, GameScene.skyTurnSprite, unmirrored);
                }

                // After frameCounts[7] = 7 frames the facing flips, so the next swing runs back
                // the other way.
                frames[state]++;
                if (frames[state] >= frameCounts[state]) {
                    frames[state] = 0;
                    if (facing == 0) {
                        facing = 1;
                    } else {
                        facing = 0;
                    }
                }
                break;
            }
            case 8:
                canvas.drawSprite(
                        playerX - sx, playerY - sy,
                        dx, dy, 0, 0, GameScene.jumpUpSprite, unmirrored);
                break;
            case 9:
                canvas.drawSprite(
                        playerX - sx, playerY - sy, dx, dy,
                        dx * frames[state], 0, GameScene.downSprite, unmirrored);
                break;
            case 10:
                // Two-frame climb: the first frame lifts one tile, the second lifts by the
                // standing height and ends standing.
                if (frames[state] == 0) {
                    canvas.drawSprite(
                            playerX, playerY, dx, dy,
                            dx * frames[state], 0, GameScene.fangSprite, unmirrored);
                    playerY -= TileMap.cellSize;
                    worldY -= TileMap.cellSize;
                    frames[state] = 1;
                } else if (frames[state] == 1) {
                    playerY -= playerHeights[0];
                    worldY -= playerHeights[0];
                    canvas.drawSprite(
                            playerX, playerY,
                            playerWidths[2], playerHeights[2],
                            0, 0, GameScene.crouchSprite, unmirrored);
                    frames[state] = 0;
                    state = 0;
                }

                break;
            case 13:
                canvas.drawSprite(playerX - sx, playerY - sy, dx, dy,
                        dx * frames[state], 0, GameScene.fallSprite, unmirrored);
                // Shown for one frame, then stand, or dead once health is 0 or less.
                if (MainCanvas.health <= 0) {
                    state = 14;
                } else {
                    state = 0;
                }
                break;
            case 14:
                canvas.drawSprite(playerX - sx, playerY - sy, dx, dy,
                        dx * frames[state], 0, GameScene.deadSprite, unmirrored);
                // The dead sprite shows for one frame, then gameOver is set and the state
                // returns to stand.
                state = 0;
                MainCanvas.gameOver = true;
                break;
            case 15: {
                int swingLength = Math.abs(ropeSegments) * 20 - climbOffset;
                int swingDy = swingLength * swingStepY[frames[7]] / 10;
                int swingDx = swingLength * swingStepX[frames[7]] / 10;
                if (facing == 0) {
                    playerX += swingDx;
                    playerY += swingDy;
                    worldX += swingDx;
                    worldY += swingDy;
                    canvas.drawSprite(
                            hookX - hookOffsetX[frames[7]], hookY - hookOffsetY[frames[7]],
                            10, 8, 10 * frames[7], 0, GameScene.hookSprite, unmirrored);
                    canvas.drawRope(
                            (playerX - sx + dx), (playerY - sy + 10),
                            hookX, hookY, 2, 15);
                    canvas.drawSprite(
                            playerX - sx, playerY - sy, dx, dy,
                            dx * frames[7], 0, GameScene.skyTurnSprite, unmirrored);
                } else if (facing == 1) {
                    playerX -= swingDx;
                    playerY += swingDy;
                    worldX -= swingDx;
                    worldY += swingDy;
                    canvas.drawSprite(
                            hookX - hookOffsetX[frames[7]], hookY - hookOffsetY[frames[7]],
                            10, 8, 10 * frames[7], 0, GameScene.hookSprite, unmirrored);
                    canvas.drawRope(
                            (playerX - sx), (playerY - sy + 10),
                            hookX, hookY, 2, 15);
                    canvas.drawSprite(
                            playerX - sx, playerY - sy, dx, dy,
                            dx * frames[7], 0, GameScene.skyTurnSprite, unmirrored);
                }

                // Shares frames[7] with state 7, so going from 7 to 15 keeps the swing phase.
                frames[7]++;
                if (frames[7] >= frameCounts[7]) {
                    frames[7] = 0;
                    if (facing == 0) {
                        facing = 1;
                    } else {
                        facing = 0;
                    }
                }

                // Climbs 8 pixels only on swing frames 1 and 5. Once the sprite top is within 8
                // pixels of the hook, the player lines its front edge up with hookX and enters
                // state 8.
                if (frames[7] == 1 || frames[7] == 5) {
                    if (hookY + 8 < playerY) {
                        playerY -= 8;
                        worldY -= 8;
                        climbOffset += 8;
                    } else {
                        int step = 0;
                        if (facing == 0) {
                            step = hookX - playerX - playerWidths[0];
                        } else if (facing == 1) {
                            step = hookX - playerX;
                        }
                        playerX += step;
                        worldX += step;
                        state = 8;
                        climbOffset = 0;
                    }
                }
                break;
            }
            case 16:
                //CHECKSTYLE:OFF
                if (facing == 0) {
                    canvas.drawSprite(
                            hookX - swingStepX[1], hookY - swingStepY[1],
                            10, 8, 30, 0, GameScene.hookSprite, unmirrored);
                    canvas.drawRope(
                            (playerX - sx + dx), (playerY - sy + 10),
                            hookX, hookY, 2, 15);
                    canvas.drawSprite(
                            playerX - sx, playerY - sy,
                            dx, dy,
                            dx * frames[state], 0, GameScene.jumpUpSprite, unmirrored);
                } else if (facing == 1) {
                    canvas.drawSprite(
                            hookX - swingStepX[1], hookY - swingStepY[1],
                            10, 8, 30, 0, GameScene.hookSprite, unmirrored);
                    canvas.drawRope(
                            (playerX - sx), (playerY - sy + 10),
                            hookX, hookY, 2, 15);
                    canvas.drawSprite(
                            playerX - sx, playerY - sy, dx, dy,
                            dx * frames[5], 0, GameScene.jumpUpSprite, unmirrored);
                }
                //CHECKSTYLE:ON
                if (hookY + 8 < playerY) {
                    playerY -= 8;
                    worldY -= 8;
                    climbOffset += 8;
                } else {
                    int step = 0;
                    if (facing == 0) {
                        step = hookX - playerX - playerWidths[0];
                    } else if (facing == 1) {
                        step = hookX - playerX;
                    }
                    playerX += step;
                    worldX += step;
                    state = 8;
                    climbOffset = 0;
                }
                break;
            case 17:
                canvas.drawSprite(
                        playerX - sx, playerY - sy, dx, dy,
                        dx * (frames[state] % 2), 0, GameScene.dazhaoSprite, unmirrored);
                //CHECKSTYLE:OFF
                canvas.drawSprite(
                        specialToolOffsetX[frames[state]] + playerX - sx,
                        specialToolOffsetY[frames[state]] + playerY - sy,
                        47, 16,
                        47 * frames[state], 0, GameScene.dazhaoToolSprite, true);
                //CHECKSTYLE:ON
                frames[state]++;
                if (frames[state] >= frameCounts[state]) {
                    frames[state] = 0;
                    if (specialPasses > 3) {
                        state = 0;
                        specialPasses = 0;
                    } else {
                        specialPasses++;
                    }
                }
                break;
        }
    }

    public boolean isFree(int x, int y, int id) {
        // The negative tests must stay ahead of the divisions. Java integer division truncates
        // toward zero, so any coordinate between -1 and minus one tile would otherwise map to row
        // or column 0. Anything outside the map counts as not free.
        if (y < 0 || x < 0 || ((y / TileMap.cellSize) >= TileMap.mapHeight)
                || ((x / TileMap.cellSize) >= TileMap.mapWidth)) {
            return false;
        } else {
            if (id == TileMap.eventLayer[y / TileMap.cellSize][x / TileMap.cellSize]) {
                return false;
            }
        }

        return true;
    }
}
