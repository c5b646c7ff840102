// Handles keyboard-controlled behavior for the player piece.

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
    public int markX = 0, markY = 0;
    public int[] hookArcX = {0, 6, -6, 14, 6, 14, 16, 14, 14};
    public int[] hookArcY = {16, 14, 14, 12, 14, 6, 0, 6, -6};
    public MainCanvas canvas;
    public EnemyGroup enemies;

    // Per-frame movement deltas and current world position.
    public static int frameDx, frameDy;

    /**
     * pieceX/pieceY is the sprite's top-left on screen. worldX/worldY is in map pixels, with
     * worldY on the bottom edge. Every move updates both pairs together.
     */
    public static int pieceX, pieceY;
    public static int worldX, worldY;
    public static int savedPieceX, savedPieceY;
    public static int savedWorldX, savedWorldY;
    public static int lockCounter;
    public static boolean paused;
    public static int drawLayer = 1;
    private static int moveStep = 5;
    private int bottomLimit;
    private int rightLimit;
    public static int facing; // 0 = right, 1 = left.
    // Piece dimensions for each animation state.
    //CHECKSTYLE:OFF
    public static final int[] pieceWidths = {
            16, 20, 19, 24,
            26, 18, 20, 17,
            20, 18, 20, 0, 0,
            18, 28, 17, 20,
            16, 0, 0, 0, 0};
    /**
     * Both tables are indexed by state. Index 0 is the standing size, and every collision probe
     * uses it whatever the state.
     */
    public static final int[] pieceHeights = {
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
     * homeX is the screen x the view scrolls to keep the piece at, and targetY the screen y.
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
    public Chain[] effects;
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
    public int[] effectOffsetX = {5, 2, 3, 4, 8, 7, 6, 6};
    public int[] effectOffsetY = {6, 8, 7, 7, 6, 7, 6, 6};
    /**
     * Pixels climbed so far in state 15. Subtracting it shrinks the swing radius: stackLevel 3
     * after two climbs gives 60 - 16 = 44.
     */
    public int dropOffset = 0;
    public int hitOffset = 0;
    /**
     * Indexed by frames[7] in state 7.
     */
    public int[] sideOffsetX = {23, 19, 22, 22, 10, 10, 1};
    public int[] sideOffsetY = {9, 1, 7, 7, 7, 7, 12};
    /**
     * Set once the tilted rope tip hits a blocked tile. startDrop requires it before starting the
     * swing.
     */
    public boolean sideLanded = false;
    /**
     * Set once the straight-up rope tip hits a blocked tile. startDrop requires it before entering
     * state 16.
     */
    public boolean atSurface = false;
    /**
     * Counts dazhao passes. State 17 ends only when a pass finishes with spawnCount above 3: five
     * passes of 4 frames, 20 frames in all. It is reset to 0 on exit.
     */
    public static int spawnCount = 0;
    //CHECKSTYLE:OFF
    public int[] specialToolOffsetX = {-43, -24, -1, -2};
    /**
     * Indexed by frames[17], which runs 0..3, so both tables need at least frameCounts[17]
     * entries.
     */
    public int[] specialToolOffsetY = {-8, 1, -3, -5};
    //CHECKSTYLE:ON
    public int stackLevel = 1;

    /**
     * The statics outlive any instance, so the constructor resets state, facing and counters left
     * by an earlier one.
     */
    public GameConfig(MainCanvas canvas, EnemyGroup enemies) {
        this.canvas = canvas;
        this.enemies = enemies;
        state = 0;
        lockCounter = 0;
        paused = false;
        facing = 0;

        bottomLimit = MainCanvas.screenHeight;
        rightLimit = MainCanvas.screenWidth;

        // Only slots 0..3 are created. Every loop over effects stops at 4, and index 4 stays null.
        effects = new Chain[5];
        for (int n = 0; n < 4; n++) {
            effects[n] =
                    new Chain(canvas, GameScene.bulletSprite, 0);
        }
    }

    public void drawPiece(int n) {
        int jx = 0;
        int jy = 0;
        int ka = 0;

        if (facing == 0) {
            jx = pieceX + pieceWidths[0];
            jy = pieceY;
            ka = 14;
        } else if (facing == 1) {
            jx = pieceX - 10;
            jy = pieceY;
            ka = -14;
        }

        // Uses the first idle slot. If all four are in flight, no shot is launched.
        for (int l = 0; l < 4; l++) {
            if (!effects[l].active) {
                // The caller has already reset state, so a standing shot starts 2 pixels above
                // pieceY. A crouched one (state 2, height 20) starts 25 - 20 - 2 = 3 below it, 5
                // pixels lower.
                effects[l].launch(
                        jx, (jy + (pieceHeights[0] - pieceHeights[state]) - 2), n, ka + 3, 0, 3);
                return;
            }
        }
    }

    /**
     * y is the bottom edge on screen. pieceY becomes the top of the standing sprite, while worldY
     * keeps the bottom. The horizontal view restarts at column 0, so worldX needs no view offset.
     * The vertical view offset is added in whole tiles.
     */
    public void spawn(int x, int y) {
        state = 0;
        facing = 0;
        pieceX = x;
        pieceY = y - pieceHeights[0];
        GameScene.viewX = 0;
        worldX = x;
        worldY = GameScene.viewY * TileMap.cellSize + y;
    }

    /**
     * Checkpoint: copies the position pairs into the saved fields and the four view-scroll values
     * into GameScene.
     */
    public void saveState() {
        lockCounter = 0;
        savedPieceX = pieceX;
        savedPieceY = pieceY;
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
     * the piece is at the right screen limit.
     */
    public void checkBlocked(int tileId) {
        if (state == 0 || state == 1) {
            if (!isFree(
                    (worldX + pieceWidths[0] + TileMap.cellSize), (
                            worldY - 5),
                    tileId)) {
                if (pieceX < rightLimit - pieceWidths[0]) {
                    GameScene.dialogueActive = true;
                }
            }
        }
    }

    /**
     * Scrolls the view so the piece drifts back to homeX, or to screenWidth - homeX - 16 when
     * facing left, at moveStep pixels per frame.
     */
    public void slideToTarget() {
        int targetX = 0;

        if (facing == 0) {
            targetX = homeX;
        } else if (facing == 1) {
            targetX = MainCanvas.screenWidth - homeX - pieceWidths[0];
        }

        // Piece at least one step right of its target: scroll the view instead. viewOffsetX holds
        // the sub-tile scroll and wraps by one tile size, moving viewX one column each time. At
        // the last map column nothing moves and frameDx stays 0.
        if (pieceX >= targetX + moveStep) {
            if (GameScene.viewX < TileMap.mapWidth - TileMap.viewColumns) {
                pieceX -= moveStep;
                frameDx = -moveStep;
                GameScene.viewOffsetX -= moveStep;
                if (GameScene.viewOffsetX <= -TileMap.cellSize) {
                    GameScene.viewOffsetX += TileMap.cellSize;
                    ++GameScene.viewX;
                }
            }
        } else if (pieceX <= targetX - moveStep) {
            if (GameScene.viewX > 0) {
                pieceX += moveStep;
                frameDx = moveStep;
                GameScene.viewOffsetX += moveStep;
                if (GameScene.viewOffsetX >= 0) {
                    GameScene.viewOffsetX -= TileMap.cellSize;
                    --GameScene.viewX;
                }
            }
        } else if (pieceX - moveStep < targetX) {
            if (pieceX + moveStep > targetX) {
                if (pieceX >= targetX) {
                    int step = pieceX - targetX;
                    pieceX = targetX;
                    frameDx = -step;
                    GameScene.viewOffsetX -= step;
                    if (GameScene.viewOffsetX <= -TileMap.cellSize) {
                        GameScene.viewOffsetX += TileMap.cellSize;
                        ++GameScene.viewX;
                    }
                } else if (GameScene.viewX > 0) {
                    int step = targetX - pieceX;
                    frameDx = step;
                    pieceX = targetX;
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

        checkBlocked(7);
        checkBlocked(8);

        if (GameFlags.ropeLeftKey) {
            beginSlideLeft();
            GameFlags.ropeLeftKey = false;
        } else if (GameFlags.ropeRightKey) {
            beginSlideRight();
            GameFlags.ropeRightKey = false;
        }

        // Only one of fire, up or down is handled per update, in that priority, and each flag is
        // cleared once used. leftKey and rightKey are not cleared, so they keep acting while held.
        if (GameFlags.fireKey) {
            startCharge();
            GameFlags.fireKey = false;
        } else if (GameFlags.upKey) {
            startDrop();
            GameFlags.upKey = false;
        } else if (GameFlags.downKey) {
            cancelAction();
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
            // With no direction held, a walking piece returns to standing.
            if (state == 1) {
                state = 0;
            }
        }

        if (cooldown > 0) {
            cooldown--;
        }

        slideToTarget();

        // At the hook and while climbing onto a ledge, the piece skips vertical scrolling and the
        // gravity step entirely.
        if (state == 8 || state == 10) {
            return;
        }
        // These states hang from a fixed hook point, so its screen position follows this frame's
        // scroll. Vertical scrolling runs later in this method, so frameDy is still 0 here and
        // only horizontal scroll moves the mark.
        if (state == 7 || state == 15 || state == 16) {
            markX += frameDx;
            markY += frameDy;
            return;
        }
        if (pieceY < targetY - moveStep) {
            if (GameScene.viewY > 0) {
                pieceY += moveStep;
                frameDy = moveStep;
                GameScene.viewOffsetY += moveStep;
                if (GameScene.viewOffsetY >= 0) {
                    GameScene.viewOffsetY -= TileMap.cellSize;
                    --GameScene.viewY;
                }
            }
        } else if (pieceY > targetY + moveStep) {
            if (GameScene.viewY < TileMap.mapHeight - TileMap.viewRows) {
                pieceY -= moveStep;
                GameScene.viewOffsetY -= moveStep;
                frameDy = -moveStep;
                if (GameScene.viewOffsetY <= -TileMap.cellSize) {
                    GameScene.viewOffsetY += TileMap.cellSize;
                    ++GameScene.viewY;
                }
            } else {
                // At the bottom of the map, with the standing box reaching below the screen,
                // gameOver is set.
                if (pieceY + pieceHeights[0] > MainCanvas.screenHeight) {
                    MainCanvas.gameOver = true;
                }
            }
        } else if (pieceY > targetY) {
            // Final partial step of at most moveStep, so pieceY settles exactly on targetY.
            if (GameScene.viewY < TileMap.mapHeight - TileMap.viewRows) {
                int step = (pieceY - targetY) % TileMap.cellSize;
                pieceY -= step;
                frameDy = -step;
                GameScene.viewOffsetY -= step;
                if (GameScene.viewOffsetY <= -TileMap.cellSize) {
                    GameScene.viewOffsetY += TileMap.cellSize;
                    ++GameScene.viewY;
                }
            } else {
                if (pieceY + pieceHeights[0] > MainCanvas.screenHeight) {
                    MainCanvas.gameOver = true;
                }
            }
        } else if (pieceY < targetY) {
            if (GameScene.viewY > 0) {
                int step = (targetY - pieceY) % TileMap.cellSize;
                pieceY += step;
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
                    worldX + pieceWidths[0] / 2 - dx, worldY + 1);
            // Falls a fixed 6 pixels per frame, with no acceleration.
            if (floor) {
                pieceY += 6;
                worldY += 6;
                state = 9;
            } else {
                // Snaps the bottom edge onto a tile boundary. With r = worldY % tile size, step is
                // -r (back up) when r + 6 is below the tile size, and tile size - r (down to the
                // next boundary) otherwise. r = 0 gives 0.
                int step = 6 - (worldY + 6) % TileMap.cellSize;
                worldY += step;
                pieceY += step;
                landed = false;
                // saveState resets lockCounter, so a checkpoint is taken on every sixth grounded
                // frame since the last one.
                lockCounter++;
                if (state == 9) {
                    state = 0;
                }
                if (lockCounter > 5) {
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

    public void startCharge() {
        switch (state) {
            case 0:
                state = 3;
                break;
            case 2:
                state = 4;
                break;
        }
    }

    public void beginSlideRight() {
        switch (state) {
            case 0:
                if (facing == 0) {
                    stackLevel = 1;
                    state = 0;
                    state = 6;
                    sideLanded = false;
                    atSurface = false;
                }
                break;
        }
    }

    public void beginSlideLeft() {
        switch (state) {
            case 0:
                if (facing == 1) {
                    stackLevel = 1;
                    state = 0;
                    state = 6;
                    sideLanded = false;
                    atSurface = false;
                }
                break;
        }
    }

    public void moveRight() {
        // A press against the current facing only turns; nothing moves this frame. From state 8
        // the piece lets go into state 13.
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
        if (pieceX > rightLimit - 10) {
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
                        worldX + moveStep + pieceWidths[0], worldY - 1);
        boolean freeB =
                isTileFree(
                        worldX + moveStep + pieceWidths[0],
                        worldY - 1 - pieceHeights[0] / 2);

        if (!freeA || !freeB) {
            int step;
            // Distance from the front edge to the next tile boundary. The outer % turns a full
            // tile into 0 when already aligned, so a blocked piece stops flush with the tile
            // instead of taking the full step.
            int stepToGrid =
                    (TileMap.cellSize - (worldX + pieceWidths[0]) % TileMap.cellSize)
                            % TileMap.cellSize;
            step = stepToGrid;
            worldX += step;
            pieceX += step;
        } else {
            worldX += moveStep;
            pieceX += moveStep;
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
        if (pieceX - moveStep < 10) {
            return;
        }

        boolean freeA = isTileFree(worldX - moveStep, worldY - 1);
        boolean freeB = isTileFree(
                worldX - moveStep, worldY - 1 - pieceHeights[0] / 2);

        if (!freeA || !freeB) {
            // Backs the left edge onto the tile boundary at or behind it. The step is 0 when
            // already aligned.
            int stepToGrid = worldX % TileMap.cellSize;
            worldX -= stepToGrid;
            pieceX -= stepToGrid;
        } else {
            worldX -= moveStep;
            pieceX -= moveStep;
        }
    }

    /**
     * The jump key's effect depends on state. Stand starts the rope, crouch stands up, a hooked
     * rope starts climbing or swinging, a swing starts climbing, and state 8 climbs onto the
     * ledge.
     */
    public void startDrop() {
        switch (state) {
            case 0:
                stackLevel = 1;
                state = 5;
                atSurface = false;
                break;
            case 2:
                state = 0;
                break;
            case 5:
                if (atSurface) {
                    state = 16;
                }
                break;
            case 6:
                if (sideLanded) {
                    // Attaching to a tilted hook lifts the piece 22 pixels diagonally before the
                    // swing starts on frame 1.
                    if (facing == 0) {
                        worldX += 22;
                        pieceX += 22;
                        hitOffset = markX - pieceX;

                        worldY -= 22;
                        pieceY -= 22;
                        state = 7;
                        frames[state] = 1;
                    } else {
                        worldX -= 22;
                        pieceX -= 22;
                        worldY -= 22;
                        pieceY -= 22;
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

    public void cancelAction() {
        switch (state) {
            case 0:
                state = 2;
                break;
            case 5:
                state = 0;
                stackLevel = 1;
                break;
            case 6:
                state = 0;
                stackLevel = 1;
                break;
            case 7:
                state = 9;
                // Only mid-width, 8 pixels above the bottom, is probed. When that point is
                // blocked, the piece rises one whole tile.
                if (!isTileFree(worldX + pieceWidths[0] / 2, worldY - 8)) {
                    pieceY -= TileMap.cellSize;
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
        renderEffects();
    }

    /**
     * Each effect moves, checks hits, draws, then checks bounds, in that order.
     */
    public void renderEffects() {
        for (int ij = 0; ij < 4; ij++) {
            effects[ij].update();
            effects[ij].checkEnemyHits(enemies.patrolEnemies, enemies.guardEnemies);
            effects[ij].render();
            effects[ij].checkBounds();
        }
    }

    /**
     * sx and sy shift sprites whose size differs from the standing size, so the bottom edge stays
     * put, and the right edge too when facing left. The crouch sprite is 19x20 against 16x25: sy =
     * -5 draws it 5 pixels lower, and facing left sx = 3 draws it 3 pixels further left.
     */
    public void drawCurrentState() {
        int dx = pieceWidths[state];
        int dy = pieceHeights[state];
        int sx = 0;
        int sy = 0;

        if (facing == 1) {
            //当状态宽度与为0宽度不一致时纠正
            sx = pieceWidths[state] - pieceWidths[0];
        }
        sy = pieceHeights[state] - pieceHeights[0];
        boolean flip = true;
        if (facing == 1) {
            flip = false;
        }

        switch (state) {
            case 0:
                canvas.drawSprite(
                        pieceX, pieceY, dx, dy,
                        pieceWidths[0] * frames[state], 0, GameScene.standSprite,
                        flip);
                frames[state]++;
                if (frames[state] >= frameCounts[state]) {
                    frames[state] = 0;
                }
                break;
            // moveRight and moveLeft advance the walk frames, not this method, so the walk
            // animates only while a direction is held.
            case 1:
                canvas.drawSprite(
                        pieceX - sx, pieceY - sy, dx, dy,
                        dx * frames[state], 0, GameScene.walkSprite, flip);
                break;
            case 2:
                canvas.drawSprite(
                        pieceX - sx, pieceY - sy, dx, dy,
                        dx * frames[state], 0, GameScene.crouchSprite, flip);
                break;
            case 3:
                canvas.drawSprite(
                        pieceX - sx, pieceY - sy, dx, dy,
                        dx * frames[state], 0, GameScene.standFireSprite, flip);
                // frameCounts[3] is 2 and frameCounts[4] is 1. The shot fires after state has
                // returned to stand or crouch, so drawPiece sees that height.
                frames[state]++;
                if (frames[state] >= frameCounts[state]) {
                    frames[state] = 0;
                    state = 0;
                    drawPiece(drawLayer);
                }
                break;
            case 4:
                canvas.drawSprite(
                        pieceX - sx, pieceY - sy, dx, dy,
                        dx * frames[state], 0,
                        GameScene.crouchFireSprite, flip);
                frames[state]++;
                if (frames[state] >= frameCounts[state]) {
                    frames[state] = 0;
                    state = 2;
                    drawPiece(drawLayer);
                }
                break;
            case 5:
                canvas.drawSprite(
                        pieceX - sx, pieceY - sy, dx, dy,
                        dx * frames[state], 0,
                        GameScene.ropeUpSprite, flip);
                // Each frame the rope grows one segment while its tip is free, and after three it
                // gives up and the piece stands. A blocked tip records the hook's screen point in
                // markX/markY and stays in state 5.
                if (flip) {
                    //固定绳子位置
                    //CHECKSTYLE:OFF
                    canvas.drawSprite(
                            (pieceX - sx) + 16 - swingStepX[1],
                            (pieceY - sy) - 20 * stackLevel + swingStepY[1],
                            10, 8, 30, 0, GameScene.hookSprite, flip);
                    canvas.drawPatternLines(
                            ((pieceX - sx) + 16 + swingStepX[1]), ((pieceY - sy) + 10 + swingStepY[1]),
                            ((pieceX - sx) + 16 + swingStepX[1]), (pieceY - sy) - 20 * stackLevel,
                            2, 15);
                    //CHECKSTYLE:ON

                    if (isTileFree(worldX + pieceWidths[0],
                            worldY - dy - (20) * stackLevel + 10)) {
                        stackLevel++;
                        if (stackLevel > 3) {
                            stackLevel = 1;
                            state = 0;
                        }
                    } else {
                        markX = pieceX - sx + dx;
                        markY = pieceY - sy - (20) * stackLevel + 10;
                        atSurface = true;
                    }
                } else {
                    //CHECKSTYLE:OFF
                    canvas.drawSprite(
                            pieceX - sx - swingStepX[1] + 5,
                            pieceY - sy - 20 * stackLevel + swingStepY[1],
                            10, 8, 30, 0, GameScene.hookSprite, flip);
                    canvas.drawPatternLines(
                            (pieceX - sx + 5), (pieceY - sy + 10),
                            (pieceX - sx + 5), (pieceY - sy) - 20 * stackLevel,
                            2, 15);
                    //CHECKSTYLE:ON

                    if (isTileFree(worldX, worldY - dy - (20) * stackLevel + 10)) {
                        stackLevel++;
                        if (stackLevel > 3) {
                            stackLevel = 1;
                            state = 0;
                        }
                    } else {
                        markX = pieceX - sx;
                        markY = pieceY - sy - (20) * stackLevel + 10;
                        atSurface = true;
                    }
                }

                break;
            case 6:
                {
                    canvas.drawSprite(
                            pieceX - sx, pieceY - sy, dx, dy,
                            dx * frames[state], 0,
                            GameScene.ropeTiltedSprite, flip);
                    // Right tilt puts the tip 20 pixels right and 20 up per segment. It also gives
                    // up once the tip passes rightLimit.
                    if (flip) {
                        //CHECKSTYLE:OFF
                        canvas.drawSprite(
                                (pieceX - sx + dx) + stackLevel * 20
                                        - swingStepX[1],
                                (pieceY - sy) - 20 * stackLevel + swingStepY[1],
                                10, 8, 10 * frames[state], 0, GameScene.hookSprite, flip);
                        canvas.drawPatternLines(
                                ((pieceX - sx) + dx), ((pieceY - sy) + 10),
                                ((pieceX - sx + dx) + stackLevel * (20)),
                                ((pieceY - sy) - stackLevel * (20) + 10), 2, 15);
                        //CHECKSTYLE:ON
                        if (isTileFree(worldX + stackLevel * 20
                                        + pieceWidths[0],
                                worldY - dy - (20) * stackLevel + 10)) {
                            stackLevel++;
                            if (stackLevel > 3||
                                    ((pieceX - sx + dx)
                                            +stackLevel*(20))
                                            > rightLimit) {
                                stackLevel = 1;
                                state = 0;
                            }
                        } else {
                            sideLanded = true;
                            markX = pieceX - sx + dx + stackLevel * (20);
                            markY = pieceY - sy - (20) * stackLevel + 10;
                        }
                    } else {
                        //CHECKSTYLE:OFF
                        canvas.drawSprite(
                                pieceX - sx + stackLevel * 20,
                                pieceY - sy + stackLevel * 20 + 10,
                                10, 8, 10 * frames[state], 0, GameScene.hookSprite, flip);
                        canvas.drawPatternLines(
                                (pieceX - sx), (pieceY - sy + 10),
                                (pieceX - sx) + stackLevel * (20),
                                pieceY - sy + stackLevel * (20) + 10, 2, 15);
                        //CHECKSTYLE:ON

                        if (isTileFree(worldX + stackLevel * 20 - 10,
                                worldY - dy + stackLevel * 20 + 10 - 10)) {
                            // Here stackLevel counts down, so -2 puts the tip 40 pixels left of
                            // the sprite and 30 above its top. It gives up below -4 or once the
                            // tip x drops under 0.
                            stackLevel--;
                            if (stackLevel < -4||
                                    ((pieceX - sx)
                                            +stackLevel*(20))
                                            < 0) {
                                stackLevel = 1;
                                state = 0;
                            }
                        } else {
                            sideLanded = true;
                            markX = pieceX - sx + stackLevel * (20);
                            markY = pieceY - sy + stackLevel * (20) + 10;
                        }
                    }
                }
                break;
            case 7: {
                int swingLength = Math.abs(stackLevel) * 20;
                // Each swing step is the rope length times the table entry in tenths, truncated
                // toward zero. With stackLevel 2 the length is 40, so frames 0..6 move x by 8, 12,
                // 28, 28, 12, 8, 0 (96 pixels across) and y by 12, 8, 8, -8, -8, -12, 0, a net
                // vertical change of 0. abs() is needed because the left-tilted rope stores
                // negative levels.
                int swingDy = swingLength * swingStepY[frames[state]] / 10;
                int swingDx = swingLength * swingStepX[frames[state]] / 10;
                if (facing == 0) {
                    pieceX += swingDx;
                    pieceY += swingDy;
                    worldX += swingDx;
                    worldY += swingDy;
                    canvas.drawSprite(
                            markX - effectOffsetX[frames[state]], markY - effectOffsetY[frames[state]],
                            10, 8, 10 * frames[state], 0, GameScene.hookSprite, flip);
                    canvas.drawPatternLines(
                            (pieceX - sx + sideOffsetX[frames[state]]),
                            (pieceY - sy + sideOffsetY[frames[state]]),
                            markX, markY, 2, 15);
                    canvas.drawSprite(
                            pieceX - sx, pieceY - sy, dx, dy,
                            dx * frames[state], 0, GameScene.skyTurnSprite, flip);
                } else {
                    pieceX -= swingDx;
                    pieceY += swingDy;
                    worldX -= swingDx;
                    worldY += swingDy;
                    canvas.drawSprite(
                            markX - effectOffsetX[frames[state]], markY - effectOffsetY[frames[state]],
                            10, 8, 10 * frames[state], 0, GameScene.hookSprite, flip);
                    //CHECKSTYLE:OFF
                    canvas.drawPatternLines(
                            (pieceX - sx + (dx - sideOffsetX[frames[state]])),
                            (pieceY - sy + sideOffsetY[frames[state]]),
                            markX, markY,
                            2, 15);
                    //CHECKSTYLE:ON
                    canvas.drawSprite(
                            pieceX - sx, pieceY - sy, dx, dy,
                            dx * frames[state], 0, GameScene.skyTurnSprite, flip);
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
                        pieceX - sx, pieceY - sy,
                        dx, dy, 0, 0, GameScene.jumpUpSprite, flip);
                break;
            case 9:
                canvas.drawSprite(
                        pieceX - sx, pieceY - sy, dx, dy,
                        dx * frames[state], 0, GameScene.downSprite, flip);
                break;
            case 10:
                // Two-frame climb: the first frame lifts one tile, the second lifts by the
                // standing height and ends standing.
                if (frames[state] == 0) {
                    canvas.drawSprite(
                            pieceX, pieceY, dx, dy,
                            dx * frames[state], 0, GameScene.fangSprite, flip);
                    pieceY -= TileMap.cellSize;
                    worldY -= TileMap.cellSize;
                    frames[state] = 1;
                } else if (frames[state] == 1) {
                    pieceY -= pieceHeights[0];
                    worldY -= pieceHeights[0];
                    canvas.drawSprite(
                            pieceX, pieceY,
                            pieceWidths[2], pieceHeights[2],
                            0, 0, GameScene.crouchSprite, flip);
                    frames[state] = 0;
                    state = 0;
                }

                break;
            case 13:
                canvas.drawSprite(pieceX - sx, pieceY - sy, dx, dy,
                        dx * frames[state], 0, GameScene.fallSprite, flip);
                // Shown for one frame, then stand, or dead once health is 0 or less.
                if (MainCanvas.health <= 0) {
                    state = 14;
                } else {
                    state = 0;
                }
                break;
            case 14:
                canvas.drawSprite(pieceX - sx, pieceY - sy, dx, dy,
                        dx * frames[state], 0, GameScene.deadSprite, flip);
                // The dead sprite shows for one frame, then gameOver is set and the state
                // returns to stand.
                state = 0;
                MainCanvas.gameOver = true;
                break;
            case 15: {
                int swingLength = Math.abs(stackLevel) * 20 - dropOffset;
                int swingDy = swingLength * swingStepY[frames[7]] / 10;
                int swingDx = swingLength * swingStepX[frames[7]] / 10;
                if (facing == 0) {
                    pieceX += swingDx;
                    pieceY += swingDy;
                    worldX += swingDx;
                    worldY += swingDy;
                    canvas.drawSprite(
                            markX - effectOffsetX[frames[7]], markY - effectOffsetY[frames[7]],
                            10, 8, 10 * frames[7], 0, GameScene.hookSprite, flip);
                    canvas.drawPatternLines(
                            (pieceX - sx + dx), (pieceY - sy + 10),
                            markX, markY, 2, 15);
                    canvas.drawSprite(
                            pieceX - sx, pieceY - sy, dx, dy,
                            dx * frames[7], 0, GameScene.skyTurnSprite, flip);
                } else if (facing == 1) {
                    pieceX -= swingDx;
                    pieceY += swingDy;
                    worldX -= swingDx;
                    worldY += swingDy;
                    canvas.drawSprite(
                            markX - effectOffsetX[frames[7]], markY - effectOffsetY[frames[7]],
                            10, 8, 10 * frames[7], 0, GameScene.hookSprite, flip);
                    canvas.drawPatternLines(
                            (pieceX - sx), (pieceY - sy + 10),
                            markX, markY, 2, 15);
                    canvas.drawSprite(
                            pieceX - sx, pieceY - sy, dx, dy,
                            dx * frames[7], 0, GameScene.skyTurnSprite, flip);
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
                // pixels of the hook, the piece lines its front edge up with markX and enters
                // state 8.
                if (frames[7] == 1 || frames[7] == 5) {
                    if (markY + 8 < pieceY) {
                        pieceY -= 8;
                        worldY -= 8;
                        dropOffset += 8;
                    } else {
                        int step = 0;
                        if (facing == 0) {
                            step = markX - pieceX - pieceWidths[0];
                        } else if (facing == 1) {
                            step = markX - pieceX;
                        }
                        pieceX += step;
                        worldX += step;
                        state = 8;
                        dropOffset = 0;
                    }
                }
                break;
            }
            case 16:
                //CHECKSTYLE:OFF
                if (facing == 0) {
                    canvas.drawSprite(
                            markX - swingStepX[1], markY - swingStepY[1],
                            10, 8, 30, 0, GameScene.hookSprite, flip);
                    canvas.drawPatternLines(
                            (pieceX - sx + dx), (pieceY - sy + 10),
                            markX, markY, 2, 15);
                    canvas.drawSprite(
                            pieceX - sx, pieceY - sy,
                            dx, dy,
                            dx * frames[state], 0, GameScene.jumpUpSprite, flip);
                } else if (facing == 1) {
                    canvas.drawSprite(
                            markX - swingStepX[1], markY - swingStepY[1],
                            10, 8, 30, 0, GameScene.hookSprite, flip);
                    canvas.drawPatternLines(
                            (pieceX - sx), (pieceY - sy + 10),
                            markX, markY, 2, 15);
                    canvas.drawSprite(
                            pieceX - sx, pieceY - sy, dx, dy,
                            dx * frames[5], 0, GameScene.jumpUpSprite, flip);
                }
                //CHECKSTYLE:ON
                if (markY + 8 < pieceY) {
                    pieceY -= 8;
                    worldY -= 8;
                    dropOffset += 8;
                } else {
                    int step = 0;
                    if (facing == 0) {
                        step = markX - pieceX - pieceWidths[0];
                    } else if (facing == 1) {
                        step = markX - pieceX;
                    }
                    pieceX += step;
                    worldX += step;
                    state = 8;
                    dropOffset = 0;
                }
                break;
            case 17:
                canvas.drawSprite(
                        pieceX - sx, pieceY - sy, dx, dy,
                        dx * (frames[state] % 2), 0, GameScene.dazhaoSprite, flip);
                //CHECKSTYLE:OFF
                canvas.drawSprite(
                        specialToolOffsetX[frames[state]] + pieceX - sx,
                        specialToolOffsetY[frames[state]] + pieceY - sy,
                        47, 16,
                        47 * frames[state], 0, GameScene.dazhaoToolSprite, true);
                //CHECKSTYLE:ON
                frames[state]++;
                if (frames[state] >= frameCounts[state]) {
                    frames[state] = 0;
                    if (spawnCount > 3) {
                        state = 0;
                        spawnCount = 0;
                    } else {
                        spawnCount++;
                    }
                }
                break;
        }
    }

    public boolean isFree(int x, int y, int id) {
        boolean bFree = true;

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

        return bFree;
    }
}
