/*
 * Runs one level of play. onEnter sets the run state in MainCanvas statics, either fresh or from
 * the "gametop" record, loads the player and stage sprites and builds the map, player, enemy, item
 * and boss helpers. Each render call paints the screen black and then does one thing: scroll the
 * stage intro, play a scripted conversation, draw the exit or pause screen, count down the clear
 * or game-over screen, or run one tick of play. Key handlers only set and clear GameFlags
 * booleans, which render reads. Leaving the level nulls the helpers and releases stage sprites
 * before the loading scene switches screens.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Most state here is static and shared, so onEnter resets the dialogue, intro, pause, clear and
 * key flags on every entry; without that, values from the previous level or run would carry into
 * the new one.
 */
public class GameScene extends BaseScene {
    public int tickCounter = 0;
    public static boolean transitioning = false;

    /**
     * Tile codes compared with TileMap.eventLayer entries. onEnter sets them on every entry:
     * blockingTiles holds 1, the only code Collider.isTileFree treats as solid, climbTiles holds
     * 4, 12 and 13, and ropeTiles is empty.
     */
    public static int[] blockingTiles;
    public static int[] ropeTiles;
    public static int[] climbTiles;
    /**
     * Map scroll state handed to TileMap.drawMap each frame by updateMapView. setViewport writes
     * all four when onEnter places the player.
     */
    public static int viewOffsetX;
    public static int viewOffsetY;
    public static int viewX;
    public static int viewY;
    public static int savedViewOffsetX;
    public static int savedViewOffsetY;
    public static int savedViewX;
    public static int savedViewY;
    public static int topBarHeight = 80;
    public static int bottomLimit = 170;
    /**
     * Tiles are square. Both sides equal TileMap.cellSize, the same divisor Collider uses to
     * turn pixel positions into cells.
     */
    public static int tileWidth = TileMap.cellSize;
    public static int tileHeight = TileMap.cellSize;
    /**
     * Counts frames on the stage-clear or game-over screen. The screen stays for 40 frames; on the
     * 41st, when the count passes 40, the level is torn down. onEnter zeroes it.
     */
    public static int transitionTicks = 0;
    /**
     * Helpers rebuilt by every onEnter. Every exit path sets them to null along with itemPool and
     * calls releaseSprites, so the old level's objects can be reclaimed before the next scene
     * loads.
     */
    public TileMap mapRenderer;
    public GameConfig playerControl;
    public Walker bossController;
    public EnemyGroup enemyManager;
    public static BulletPool itemPool;
    /**
     * Set by initSprites to mapSprites[0], the stage map image, and passed to TileMap.loadMap in
     * onEnter.
     */
    public static SpriteImage mapSprite = null;

    /**
     * onEnter fills the player sprites from MainCanvas.getSprite indices 0 to 18, which run in the
     * same order as the paths the constructor adds to imagePaths, for example index 12, the gou
     * image, into hookSprite.
     */
    public static SpriteImage standSprite = null;

    public static SpriteImage walkSprite = null;

    public static SpriteImage crouchSprite = null;

    public static SpriteImage standFireSprite = null;

    public static SpriteImage crouchFireSprite = null;

    public static SpriteImage ropeUpSprite = null;

    public static SpriteImage ropeTiltedSprite = null;

    public static SpriteImage skyTurnSprite = null;

    public static SpriteImage jumpUpSprite = null;

    public static SpriteImage downSprite = null;

    public static SpriteImage jumpSprite = null;

    public static SpriteImage fangSprite = null;

    public static SpriteImage bulletSprite2 = null;

    public static SpriteImage fallSprite = null;

    public static SpriteImage deadSprite = null;

    public static SpriteImage bulletSprite = null;

    public static SpriteImage hookSprite = null;

    public static SpriteImage goodSprite = null;

    public static SpriteImage dazhaoSprite = null;

    public static SpriteImage dazhaoToolSprite = null;

    public static SpriteImage masterSprite = null;

    public static SpriteImage sideSprite = null;

    /**
     * Set only when stage 1 or 2 loads, as the same object as enemyBSprites[5]; on stage 0 it
     * keeps whatever an earlier stage left.
     */
    public static SpriteImage resultSprite = null;

    /**
     * Stage images built by initSprites. mapSprites[0] is the map on every stage; on stage 2,
     * slots 1 to 4 hold the boss frames passed to Walker. enemyASprites has 5 slots and
     * enemyBSprites 6; slots a stage does not load stay as empty SpriteImage objects.
     */
    public SpriteImage[] mapSprites;

    public SpriteImage[] enemyASprites;

    public SpriteImage[] enemyBSprites;

    public SpriteImage[] extraSprites;
    /**
     * While set, render keeps drawing and updating the map, player and enemies but skips the enemy
     * checks and player input outside the tutorial, and shows the current conversation in the top
     * box.
     */
    public static boolean dialogueActive = false;
    /**
     * The intro lasts 61 render calls: introTimer is incremented after each draw and introActive
     * drops when it exceeds 60. Key presses are ignored for that time.
     */
    public static boolean introActive = true;
    public static int introTimer = 0;

    /**
     * Page index within the running conversation; each stage branch in render reads it its own way
     * and sets it back to 0 when the conversation closes.
     */
    public int dialogueStep = 0;
    public int startingLives = 1;
    public int pauseCounter = 0;
    public int[] hitOffsetsX = {8, 0, 0, 23, 39};

    public int[] hitOffsetsY = {36, 24, 1, 0, 7};
    public int[] hitDelaysA = {51, 69, 51, 74, 74};

    public int[] hitDelaysB = {0, 0, 17, 17, 29, 69};
    public int[] hurtOffsets = {18, 13, 23, 19, 12};

    public int[] jumpDelays = {13, 17, 22, 12, 19};
    /**
     * On stage 0 render plays the conversation whose flag is set, checking index 0 first; each
     * conversation clears its own flag on close. Stages 1 and 2 clear index 1 when done. onEnter
     * clears both.
     */
    public static boolean[] dialogueShown = {false, false};

    public int messageIndex = 0;
    /**
     * Page shown in the dialogue box. null means the running branch loads its first page on the
     * next frame, so closing a conversation must null it.
     */
    public String[] currentLines = null;

    /**
     * Dialogue pages: one array per page, drawn one entry per line from the top of the box.
     */
    public String[] introLines =
            {"Master, Why did", " you come here?"};

    public String[] teachLines =
            {"I am going to", "teach you how ", "to use the chain", "to climb wall."};

    public String[] chainLines =
            {" I just have got it, ", "and have no time to ", "study how to use it,", " could you help me?."};

    public String[] keyHintLines =
            {"Key 2,3:throw chain"};

    public String[] takeBackLines =
            {"Press key 2 to take back the "};
    public String[] jumpHintLines =
            {"Press key 2 to ", "jump on the roof"};

    public String[] thanksLines =
            {"Thank you, master!"};
    public String[] welcomeBackLines =
            {"Oh, nice to see you again!"};

    public String[] exitLines =
            {"Boy, there is the ", "exit in front.", "After passing that,  ", "there maybe", "lots of danger,", "you will have ", "to be more careful."};
    public String[] houseLines =
            {"This house is ", "Wu Hao’s House."};

    public String[] dieSoonLines =
            {"He will die soon."};
    public String[] cherryLines =
            {"The beautiful cherry  ", "flowers can", "not blossom for ", "long time."};
    public String[] questionLines =
            {"Mater, what does that mean?"};
    public String[] sighLines =
            {"Sigh, forget it."};
    public String[] betrayLines =
            {" Because you have", "betrayed your identity,", " and the mission is going", "to be more difficult now,", "please watch out and finish", "it in short time."};
    public String[] gotItLines =
            {"I got it, thank you!"};
    public String[] missionLines =
            {"Thuggish aim: ", "Captain “Tai Hao”", " Get close to his ", "house and use Ninja’s ", "chain and sword in ", "hand skillfully."};

    public String[] protectLines =
            {"Under the protecting,", "you have got close", "to the Wu Hao’s", " house successfully."};

    public String[] armyLines =
            {"In front it is ", "Wu Hao’s house,", "and his army  ", "are well-prepared", "with plenteous", "reserve, we must  ", "defeat them", "in short time."};

    public String[] regretLines =
            {"I have not finished ", "my mission", "before my death.。"};

    /**
     * Shown centred on the clear screen after the last stage; regretLines is shown instead on game
     * over.
     */
    public String[] endingLines = {"Fulfill the mission of ", "assassinating Tai  ", "Wu successfully,", "but in order", "to keep it as", "a secret,I must die—this", " is the fate", "of Ninja.", ""};

    /**
     * How far the intro text has risen in pixels. scrollLines adds 2 per call and wraps it to 0
     * past screenHeight; it is zeroed when the intro ends and in initSprites.
     */
    public int scrollOffset = 0;

    /**
     * Collects the player image paths. Their order matches the getSprite indices read in onEnter,
     * so keep both lists in step when changing either.
     */
    public GameScene() {
        this.imagePaths = new Vector();
        this.imagePaths.addElement("/res/player_stand.png");
        this.imagePaths.addElement("/res/player_walk.png");
        this.imagePaths.addElement("/res/player_spuat.png");
        this.imagePaths.addElement("/res/player_stand_fire.png");
        this.imagePaths.addElement("/res/player_spuat_fire.png");
        this.imagePaths.addElement("/res/player_send_up_rope.png");
        this.imagePaths.addElement("/res/player_send_tilted_rope.png");
        this.imagePaths.addElement("/res/player_sky_turn.png");
        this.imagePaths.addElement("/res/player_up.png");
        this.imagePaths.addElement("/res/player_down.png");
        this.imagePaths.addElement("/res/player_fang.png");
        this.imagePaths.addElement("/res/player_bullet.png");
        this.imagePaths.addElement("/res/gou.png");
        this.imagePaths.addElement("/res/player_fall.png");
        this.imagePaths.addElement("/res/player_dead.png");
        this.imagePaths.addElement("/res/good.png");
        this.imagePaths.addElement("/res/player_dazhao.png");
        this.imagePaths.addElement("/res/player_dazhao_tool.png");
        this.imagePaths.addElement("/res/master.png");
    }

    /**
     * Must run before render or key input, since it sets the game and graphics the rest of the
     * class uses. Order inside matters: state first, then sprites, then EnemyGroup before
     * GameConfig, then the spawn point, then the map.
     */
    public void onEnter(MainCanvas g) {
        this.game = g;
        this.graphics = this.game.graphics;
        MainCanvas.dialogOpen = false;
        // With menuIndex 0, stage, health, ammo and the intro reset only when
        // MainCanvas.startLevel is set; otherwise the current stage and health are kept, which is
        // how the next stage loads after a clear.
        if (MenuScreen.menuIndex == 0) {
            if (MainCanvas.startLevel) {
                MainCanvas.stage = 0;
                MainCanvas.health = 5;
                MainCanvas.pendingEvent = 0;
                MainCanvas.ammo = 3;
                this.dialogueStep = 0;
                introActive = true;
                introTimer = 0;
            }
        } else if (MenuScreen.menuIndex == 1) {
            // saved progress is stored as "stage#health"
            String[] parts;
            // Example: a record "1#4" yields stage 1 and health 4. Anything that splits into fewer
            // than two parts starts a fresh run at stage 0 with 5 health, as a new game does.
            if (RecordStoreUtil.splitString(RecordStoreUtil.loadString("gametop"), "#").length > 1) {
                parts = RecordStoreUtil.splitString(RecordStoreUtil.loadString("gametop"), "#");
                MainCanvas.stage = Integer.parseInt(parts[0]);
                MainCanvas.health = Integer.parseInt(parts[1]);
                MainCanvas.pendingEvent = 0;
                MainCanvas.ammo = 3;
                this.dialogueStep = 0;
                introActive = true;
                introTimer = 0;
            } else {
                MainCanvas.stage = 0;
                MainCanvas.health = 5;
                MainCanvas.pendingEvent = 0;
                MainCanvas.ammo = 3;
                this.dialogueStep = 0;
                introActive = true;
                introTimer = 0;
            }
            // Zeroed so that the reload after a stage clear, which re-enters this scene, takes the
            // menuIndex 0 path and keeps the advanced stage instead of rereading the record.
            MenuScreen.menuIndex = 0;
        }
        // Clear every mode flag and key flag so no pause, exit prompt, clear, game-over or
        // conversation state leaks in from the previous level or menu.
        this.game.frameNumber = 0;
        MainCanvas.isPaused = false;
        MainCanvas.stageClear = false;
        MainCanvas.gameOver = false;
        MainCanvas.exitPrompt = false;
        dialogueActive = false;
        dialogueShown[0] = dialogueShown[1] = false;
        this.currentLines = null;
        transitioning = false;
        this.resetKeyFlags();
        transitionTicks = 0;
        standSprite = this.game.getSprite(0);
        walkSprite = this.game.getSprite(1);
        crouchSprite = this.game.getSprite(2);
        standFireSprite = this.game.getSprite(3);
        crouchFireSprite = this.game.getSprite(4);
        ropeUpSprite = this.game.getSprite(5);
        ropeTiltedSprite = this.game.getSprite(6);
        skyTurnSprite = this.game.getSprite(7);
        jumpUpSprite = this.game.getSprite(8);
        downSprite = this.game.getSprite(9);
        fangSprite = this.game.getSprite(10);
        bulletSprite = this.game.getSprite(11);
        hookSprite = this.game.getSprite(12);
        fallSprite = this.game.getSprite(13);
        deadSprite = this.game.getSprite(14);
        goodSprite = this.game.getSprite(15);
        dazhaoSprite = this.game.getSprite(16);
        dazhaoToolSprite = this.game.getSprite(17);
        masterSprite = this.game.getSprite(18);
        blockingTiles = new int[]{1};
        ropeTiles = new int[0];
        climbTiles = new int[]{4, 12, 13};
        // initSprites must come before the helpers: EnemyGroup takes the enemy arrays it fills and
        // loadMap takes the mapSprite it sets.
        initSprites();
        itemPool = new BulletPool(this.game, goodSprite);
        this.enemyManager = new EnemyGroup(this.game, this.enemyASprites, this.enemyBSprites);
        // GameConfig receives the enemy group, so EnemyGroup is created first.
        this.playerControl = new GameConfig(this.game, this.enemyManager);
        // Each stage has its own start view and spawn point; for example stage 1 sets view y 9 and
        // spawns at (5, 100). Other stage numbers set neither.
        if (MainCanvas.stage == 0) {
            setViewport(0, 10, 0, 0);
            this.playerControl.spawn(10, 110);
        } else if (MainCanvas.stage == 1) {
            setViewport(0, 9, 0, 0);
            this.playerControl.spawn(5, 100);
        } else if (MainCanvas.stage == 2) {
            setViewport(0, 4, 0, 0);
            this.playerControl.spawn(3, 90);
        }
        // Built after the spawn; loadMap receives the stage number and the map image that
        // initSprites set.
        this.mapRenderer = new TileMap(this.game, this.enemyManager);
        this.mapRenderer.loadMap(MainCanvas.stage, mapSprite);

        // Only stage 2 builds a boss, from the four boss frames in mapSprites 1 to 4. On other
        // stages bossController is not built, and render forces Walker.active off there so it is
        // never updated.
        if (MainCanvas.stage == 2) {
            this.bossController = new Walker(this.game, this.mapSprites[1], this.mapSprites[2], this.mapSprites[3], this.mapSprites[4], 20);
        }
    }

    /**
     * Builds fresh enemy arrays on every call, then loads the map and enemy images for
     * MainCanvas.stage. Stage 0 puts enemy0 frames in set A and enemy1 frames plus jian in set B;
     * stage 1 moves enemy1 and jian into A and enemy2 with bolm and xiaoguo into B; stage 2 pairs
     * enemy0 in A with that same enemy2 set in B.
     */
    public void initSprites() {
        this.scrollOffset = 0;
        this.enemyASprites = new SpriteImage[5];
        for (int i = 0; i < 5; ++i) {
            this.enemyASprites[i] = new SpriteImage();
        }
        this.enemyBSprites = new SpriteImage[6];
        for (int i = 0; i < 6; ++i) {
            this.enemyBSprites[i] = new SpriteImage();
        }
        if (MainCanvas.stage == 0) {
            this.mapSprites = new SpriteImage[1];
            for (int i = 0; i < 1; ++i) {
                this.mapSprites[i] = new SpriteImage();
            }
            this.mapSprites[0].loadImage("/res/map0.png");
            this.enemyASprites[0].loadImage("/res/enemy0_walk.png");
            this.enemyASprites[1].loadImage("/res/enemy0_attack.png");
            this.enemyASprites[2].loadImage("/res/enemy0_fall.png");
            this.enemyASprites[3].loadImage("/res/enemy0_dead.png");
            this.enemyBSprites[0].loadImage("/res/enemy1_spuer.png");
            this.enemyBSprites[1].loadImage("/res/enemy1_attack.png");
            this.enemyBSprites[2].loadImage("/res/enemy1_fall.png");
            this.enemyBSprites[3].loadImage("/res/enemy1_dead.png");
            this.enemyBSprites[4].loadImage("/res/jian.png");
        } else if (MainCanvas.stage == 1) {
            this.mapSprites = new SpriteImage[1];
            for (int i = 0; i < 1; ++i) {
                this.mapSprites[i] = new SpriteImage();
            }
            this.mapSprites[0].loadImage("/res/map1.png");
            this.enemyASprites[0].loadImage("/res/enemy1_spuer.png");
            this.enemyASprites[1].loadImage("/res/enemy1_attack.png");
            this.enemyASprites[2].loadImage("/res/enemy1_fall.png");
            this.enemyASprites[3].loadImage("/res/enemy1_dead.png");
            this.enemyASprites[4].loadImage("/res/jian.png");
            this.enemyBSprites[0].loadImage("/res/enemy2_spuer.png");
            this.enemyBSprites[1].loadImage("/res/enemy2_attack.png");
            this.enemyBSprites[2].loadImage("/res/enemy2_fall.png");
            this.enemyBSprites[3].loadImage("/res/enemy2_dead.png");
            this.enemyBSprites[4].loadImage("/res/bolm.png");
            this.enemyBSprites[5].loadImage("/res/xiaoguo.png");
            // resultSprite is the same object as enemyBSprites[5], so releaseSprites releases its
            // image too.
            resultSprite = this.enemyBSprites[5];
        } else if (MainCanvas.stage == 2) {
            this.mapSprites = new SpriteImage[5];
            for (int i = 0; i < 5; ++i) {
                this.mapSprites[i] = new SpriteImage();
            }
            this.mapSprites[0].loadImage("/res/map2.png");
            this.mapSprites[1].loadImage("/res/boss.png");
            this.mapSprites[2].loadImage("/res/boss_see.png");
            this.mapSprites[3].loadImage("/res/boss_fall.png");
            this.mapSprites[4].loadImage("/res/boss_dead.png");
            this.enemyASprites[0].loadImage("/res/enemy0_walk.png");
            this.enemyASprites[1].loadImage("/res/enemy0_attack.png");
            this.enemyASprites[2].loadImage("/res/enemy0_fall.png");
            this.enemyASprites[3].loadImage("/res/enemy0_dead.png");
            this.enemyBSprites[0].loadImage("/res/enemy2_spuer.png");
            this.enemyBSprites[1].loadImage("/res/enemy2_attack.png");
            this.enemyBSprites[2].loadImage("/res/enemy2_fall.png");
            this.enemyBSprites[3].loadImage("/res/enemy2_dead.png");
            this.enemyBSprites[4].loadImage("/res/bolm.png");
            this.enemyBSprites[5].loadImage("/res/xiaoguo.png");
            resultSprite = this.enemyBSprites[5];
        }
        // Each stage puts its map image in slot 0, which loadMap reads through mapSprite.
        mapSprite = this.mapSprites[0];
    }

    /**
     * Asks the canvas to reset its sprites. game is null until onEnter has run, so a pause before
     * that does nothing.
     */
    public void onPause() {
        if (this.game != null) {
            this.game.resetSprites();
        }
    }

    /**
     * Input is ignored while the mission text scrolls. Codes 1, 2, 5 and 6 set the same flags as
     * keys 2, 4, 6 and 8. onKeyReleased clears each flag for the same codes.
     */
    public void onKeyPressed(int keyCode) {
        if (introActive) {
            return;
        }
        switch (keyCode) {
            case 1:
            case Canvas.KEY_NUM2: {
                GameFlags.upKey = true;
                break;
            }
            case 5:
            case Canvas.KEY_NUM6: {
                GameFlags.rightKey = true;
                break;
            }
            case 6:
            case Canvas.KEY_NUM8: {
                GameFlags.downKey = true;
                break;
            }
            case 2:
            case Canvas.KEY_NUM4: {
                GameFlags.leftKey = true;
                break;
            }
            // Both code 20 and key 5 set fireKey, which advances dialogue.
            case 20: {
                GameFlags.fireKey = true;
                break;
            }
            case Canvas.KEY_NUM5: {
                GameFlags.fireKey = true;
                break;
            }
            // Toggles the exit prompt but never opens it while paused.
            case 21: {
                if (MainCanvas.exitPrompt) {
                    MainCanvas.exitPrompt = false;
                } else if (!MainCanvas.isPaused) {
                    MainCanvas.exitPrompt = true;
                }
                // flagF and flagE stay set until code 21 or 22 is released.
                GameFlags.flagF = true;
                GameFlags.flagE = true;
                break;
            }
            // With the exit prompt open, code 22 confirms leaving; otherwise it toggles pause, so
            // the same key both pauses and resumes.
            case 22: {
                if (MainCanvas.exitPrompt) {
                    // leave the level and return to the menu
                    MainCanvas.exitPrompt = false;
                    MainCanvas.dialogOpen = false;
                    // Helpers are dropped and stage sprites released before the loading scene
                    // takes over, so nothing of this level is kept while the menu loads.
                    itemPool = null;
                    this.enemyManager = null;
                    this.playerControl = null;
                    this.mapRenderer = null;
                    this.bossController = null;
                    this.releaseSprites();
                    this.game.loadingScene.begin(this, this.game.menuScreen, true);
                    break;
                }
                MainCanvas.isPaused = !MainCanvas.isPaused;
                break;
            }
            // Keys 1, 3, 7 and 9 have no second code, unlike the four directions and fire.
            case Canvas.KEY_NUM1: {
                GameFlags.ropeLeftKey = true;
                break;
            }
            case Canvas.KEY_NUM3: {
                GameFlags.ropeRightKey = true;
                break;
            }
            case Canvas.KEY_NUM7: {
                GameFlags.specialKey = true;
                break;
            }
            case Canvas.KEY_NUM9: {
                GameFlags.key9 = true;
                break;
            }
        }
        return;
    }

    /**
     * Clears the flag its press set, for the same codes. It is not blocked by the intro, so a key
     * held when the intro starts still clears its flag on release.
     */
    public void onKeyReleased(int keyCode) {
        switch (keyCode) {
            case 1:
            case Canvas.KEY_NUM2: {
                GameFlags.upKey = false;
                break;
            }
            case 5:
            case Canvas.KEY_NUM6: {
                GameFlags.rightKey = false;
                break;
            }
            case 6:
            case Canvas.KEY_NUM8: {
                GameFlags.downKey = false;
                break;
            }
            case 2:
            case Canvas.KEY_NUM4: {
                GameFlags.leftKey = false;
                break;
            }
            case 21:
            case 22: {
                GameFlags.flagF = false;
                GameFlags.flagE = false;
                break;
            }
            case Canvas.KEY_NUM5: {
                GameFlags.fireKey = false;
                break;
            }
            case 20: {
                GameFlags.fireKey = false;
                break;
            }
            case Canvas.KEY_NUM3: {
                GameFlags.ropeRightKey = false;
                break;
            }
            case Canvas.KEY_NUM1: {
                GameFlags.ropeLeftKey = false;
                break;
            }
            case Canvas.KEY_NUM9: {
                GameFlags.key9 = false;
                break;
            }
            case Canvas.KEY_NUM7: {
                GameFlags.specialKey = false;
                break;
            }
        }
        return;
    }

    /**
     * Called once per frame. After clearing the screen to black, at most one mode runs, checked in
     * this order: intro, conversation, exit prompt, pause, stage clear, game over, normal play.
     */
    public void render() {
        this.graphics.setColor(0, 0, 0);
        this.graphics.fillRect(0, 0, BaseScene.screenWidth, BaseScene.screenHeight);
        if (introActive) {
            this.drawIntro();
            // Example: introTimer goes 1, 2, up to 61; at 61 the check passes, so 61 frames of
            // scrolling text are shown before play starts.
            ++introTimer;
            if (introTimer > 60) {
                introActive = false;
                // Reset so the next intro starts again at the bottom edge.
                this.scrollOffset = 0;
            }
        } else {
            // Conversation frames still draw the map and update the player and enemies, but player
            // input is only handled by the tutorial steps below.
            if (dialogueActive) {
                this.updateMapView();
                this.playerControl.update();
                this.enemyManager.updateAll();
                if (MainCanvas.stage == 0) {
                    // Stage 0 has two conversations: flag 0 is the chain tutorial, flag 1 the exit
                    // warning. With neither set, dialogue mode ends at once.
                    if (dialogueShown[0]) {

                        if (this.drawDialogueBox(0)) {
                            this.graphics.setColor(255, 255, 255);
                            if (this.currentLines == null) {
                                this.currentLines = this.introLines;
                            }
                            for (int i = 0; i < this.currentLines.length; i++) {
                                // Lines are 17|LEFT. Lines are 17 pixels apart from y 3.
                                this.graphics.drawString(this.currentLines[i], 3, 3 + i * 17, Graphics.TOP | Graphics.LEFT);
                            }
                            // fireKey is consumed here, so one press advances one step even if the
                            // key stays down. Steps 3 to 5 have no case and only advance through
                            // the checks below.
                            if (GameFlags.fireKey) {
                                GameFlags.fireKey = false;
                                switch (dialogueStep) {
                                    case 0:
                                        dialogueStep++;
                                        currentLines = teachLines;
                                        break;
                                    case 1:
                                        currentLines = chainLines;
                                        dialogueStep++;
                                        break;
                                    case 2:
                                        currentLines = keyHintLines;
                                        dialogueStep++;
                                        break;
                                    case 6:
                                        // Step 6 follows the thanks page: the fire press writes 0
                                        // into eventLayer row 17, column 8 and closes the
                                        // conversation, resetting step, flag and lines.
                                        TileMap.eventLayer[17][8] = 0;
                                        dialogueActive = false;
                                        dialogueStep = 0;
                                        dialogueShown[0] = false;
                                        currentLines = null;
                                        break;
                                }
                            }

                            // tutorial: wait until the player throws the chain
                            if (dialogueStep == 3) {
                                // action is zeroed on every frame of this step, so only an action
                                // set by this frame's handleInput can advance it.
                                GameConfig.action = 0;
                                // With none of keys 1, 2 or 3 held the frame ends here, skipping
                                // the step 4 and 5 checks and the gc call at the end of render.
                                if (!GameFlags.ropeLeftKey && !GameFlags.upKey && !GameFlags.ropeRightKey) return;
                                this.playerControl.handleInput();
                                // Action 5 or 6 moves on to the take-back page.
                                if (GameConfig.action == 5 || GameConfig.action == 6) {
                                    dialogueStep++;
                                    currentLines = takeBackLines;
                                }
                                return;
                            }

                            // Steps 4 and 5 only react while key 2 is held. Example: at step 4
                            // holding it runs handleInput and shows the jump hint (step 5); on a
                            // later frame where handleInput leaves action at 10 the thanks page
                            // appears (step 6), and fire then closes the tutorial.
                            if ((dialogueStep == 4 || dialogueStep == 5) && GameFlags.upKey) {
                                this.playerControl.handleInput();
                                switch (dialogueStep) {
                                    case 4:
                                        dialogueStep++;
                                        currentLines = jumpHintLines;
                                        break;
                                    case 5:
                                        if (GameConfig.action == 10) {
                                            dialogueStep++;
                                            currentLines = thanksLines;
                                        }
                                        break;
                                }
                            }
                        }

                    } else if (dialogueShown[1]) {
                        if (this.drawDialogueBox(0)) {
                            this.graphics.setColor(255, 255, 255);
                            if (this.currentLines == null) {
                                this.currentLines = this.welcomeBackLines;
                            }
                            for (int i = 0; i < this.currentLines.length; i++) {
                                this.graphics.drawString(this.currentLines[i], 3, 3 + i * 17, Graphics.TOP | Graphics.LEFT);
                            }
                            if (GameFlags.fireKey) {
                                GameFlags.fireKey = false;
                                if (dialogueStep == 0) {
                                    currentLines = exitLines;
                                    dialogueStep = 1;
                                } else if (dialogueStep == 1) {
                                    TileMap.eventLayer[9][67] = 0;
                                    dialogueActive = false;
                                    dialogueStep = 0;
                                    dialogueShown[1] = false;
                                    currentLines = null;
                                }
                            }
                        }
                    } else {
                        // No conversation flagged, so dialogue mode ends and normal play resumes
                        // next frame.
                        dialogueActive = false;
                    }
                } else if (MainCanvas.stage == 1) {
                    if (this.drawDialogueBox(0)) {
                        this.graphics.setColor(255, 255, 255);
                        if (this.currentLines == null) {
                            this.currentLines = this.houseLines;
                        }
                        for (int i = 0; i < this.currentLines.length; i++) {
                            this.graphics.drawString(this.currentLines[i], 3, 3 + i * 17, Graphics.TOP | Graphics.LEFT);
                        }
                        if (GameFlags.fireKey) {
                            GameFlags.fireKey = false;
                            if (dialogueStep == 0) {
                                currentLines = dieSoonLines;
                                dialogueStep = 1;
                            } else if (dialogueStep == 1) {
                                currentLines = cherryLines;
                                dialogueStep = 2;
                            } else if (dialogueStep == 2) {
                                currentLines = questionLines;
                                dialogueStep = 3;
                            } else if (dialogueStep == 3) {
                                currentLines = sighLines;
                                dialogueStep = 4;
                            } else if (dialogueStep == 4) {
                                TileMap.eventLayer[16][74] = 0;
                                dialogueActive = false;
                                dialogueStep = 0;
                                dialogueShown[1] = false;
                                currentLines = null;
                            }
                        }
                    }
                } else if (MainCanvas.stage == 2) {
                    if (this.drawDialogueBox(0)) {
                        this.graphics.setColor(255, 255, 255);
                        if (this.currentLines == null) {
                            this.currentLines = this.betrayLines;
                        }
                        for (int i = 0; i < this.currentLines.length; i++) {
                            this.graphics.drawString(this.currentLines[i], 3, 3 + i * 17, Graphics.TOP | Graphics.LEFT);
                        }
                        if (GameFlags.fireKey) {
                            GameFlags.fireKey = false;
                            if (dialogueStep == 0) {
                                currentLines = gotItLines;
                                dialogueStep = 1;
                            } else if (dialogueStep == 1) {
                                TileMap.eventLayer[10][4] = 0;
                                dialogueActive = false;
                                dialogueStep = 0;
                                dialogueShown[1] = false;
                                currentLines = null;
                            }
                        }
                    }
                }
                return;
            } else if (MainCanvas.exitPrompt) {
                System.gc();
                this.game.drawConfirmExit();
                return;
            } else if (MainCanvas.isPaused) {
                System.gc();
                this.game.drawPauseScreen();
                return;
            } else if (MainCanvas.stageClear) {
                System.gc();
                ++transitionTicks;
                if (transitionTicks > 40) {
                    // startLevel false makes the reload keep stage and health instead of resetting
                    // them.
                    MainCanvas.startLevel = false;
                    MainCanvas.dialogOpen = false;
                    MainCanvas.chainState = 0;
                    itemPool = null;
                    this.enemyManager = null;
                    this.playerControl = null;
                    this.mapRenderer = null;
                    this.bossController = null;
                    System.gc();
                    this.releaseSprites();
                    // Example: clearing stage 0 sets stage 1, saves makeKey(1, health) under
                    // "gametop" and reloads this scene; clearing stage 2 wraps stage to 0, deletes
                    // the record and returns to the menu.
                    MainCanvas.stage++;
                    if (MainCanvas.stage > 2) {
                        MainCanvas.stage = 0;
                        RecordStoreUtil.deleteStore("gametop");
                        this.game.loadingScene.begin(this, this.game.menuScreen, true);
                    } else {
                        String record = RecordStoreUtil.makeKey(MainCanvas.stage, MainCanvas.health);
                        RecordStoreUtil.saveString("gametop", record);
                        this.game.loadingScene.begin(this, this, true);
                    }
                } else if (MainCanvas.stage == 2) {
                    this.showEndingScreen(true);
                } else {
                    this.drawGoodScreen();
                }
            } else if (MainCanvas.gameOver) {
                ++transitionTicks;
                if (transitionTicks > 40) {
                    MainCanvas.dialogOpen = false;
                    itemPool = null;
                    this.enemyManager = null;
                    this.playerControl = null;
                    this.mapRenderer = null;
                    this.bossController = null;
                    System.gc();
                    this.releaseSprites();
                    this.game.loadingScene.begin(this, this.game.menuScreen, true);
                } else {
                    this.showEndingScreen(false);
                }
            } else {
                // No boss is built on stages 0 and 1, so Walker.active is forced off there and
                // bossController is never updated.
                if (MainCanvas.stage == 0 || MainCanvas.stage == 1) {
                    Walker.active = false;
                }
                // One play tick: input, enemy checks, then the map is drawn before the player and
                // enemies update, then the boss if active, then items, and the health bar is drawn
                // last.
                this.playerControl.handleInput();
                this.enemyManager.checkAll();
                this.updateMapView();
                this.playerControl.update();
                this.enemyManager.updateAll();
                if (Walker.active) {
                    this.bossController.update();
                }
                itemPool.update();
                this.drawHealthBar();
            }
        }
        System.gc();
    }

    /**
     * Stage-clear screen for stages 0 and 1: repaints black and centres "Good" 20 px above the
     * screen centre.
     */
    public void drawGoodScreen() {
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, BaseScene.screenWidth, BaseScene.screenHeight);
        this.graphics.setColor(255, 255, 255);
        this.graphics.drawString("Good", BaseScene.centerX, BaseScene.centerY - 20, Graphics.TOP | Graphics.HCENTER);
    }

    public void showEndingScreen(boolean success) {
        this.drawEndingText(success);
    }

    /**
     * The red fill is 6 px per health point inside a 31 by 9 outline at x 18. At the starting
     * health of 5 it is 30 px wide, exactly filling x 19 to 48 inside the outline; at 0 nothing is
     * filled.
     */
    public void drawHealthBar() {
        this.graphics.setColor(255, 255, 0);
        this.graphics.drawString("HP", 3, 2, 0);
        this.graphics.setColor(0, 0, 0);
        this.graphics.drawRect(18, 4, 31, 9);
        this.graphics.setColor(255, 0, 0);
        this.graphics.fillRect(19, 5, 6 * MainCanvas.health, 8);
    }

    // draws the dialogue box across the top of the screen
    public boolean drawDialogueBox(int mode) {
        this.game.drawBorderBox(0, 0, BaseScene.screenWidth, 80);
        return true;
    }

    /**
     * Text top starts at the bottom edge, y = screenHeight - scrollOffset, and rises 2 px per
     * call. Over the 61 intro frames the offset goes from 0 to 120. No text is drawn for a stage
     * above 2.
     */
    public void drawIntro() {
        this.graphics.setColor(255, 255, 255);
        if (MainCanvas.stage == 0) {
            this.scrollLines(MainCanvas.screenHeight - this.scrollOffset, this.missionLines);
        } else if (MainCanvas.stage == 1) {
            this.scrollLines(MainCanvas.screenHeight - this.scrollOffset, this.protectLines);
        } else if (MainCanvas.stage == 2) {
            this.scrollLines(MainCanvas.screenHeight - this.scrollOffset, this.armyLines);
        }
    }

    /**
     * Both texts start at y 10 and are centred by drawLines.
     */
    public void drawEndingText(boolean success) {
        this.graphics.setColor(255, 255, 255);
        if (success) {
            this.drawLines(10, this.endingLines);
        } else {
            this.drawLines(10, this.regretLines);
        }
    }

    /**
     * Example: endingLines has 9 entries, so the last, empty one is placed at y 10 + 8 × 18 = 154.
     */
    public void drawLines(int y, String[] lines) {
        for (int i = 0; i < lines.length; ++i) {
            // Each line is centered on centerX. Lines are 18 pixels apart.
            this.graphics.drawString(lines[i], BaseScene.centerX, y + i * 18, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Lines are 20 px apart. The offset advances here, so it moves only on frames that draw the
     * intro, and wraps to 0 once past screenHeight, restarting the text at the bottom.
     */
    public void scrollLines(int y, String[] lines) {
        for (int i = 0; i < lines.length; ++i) {
            this.graphics.drawString(lines[i], BaseScene.centerX, y + i * 20, Graphics.TOP | Graphics.HCENTER);
        }
        this.scrollOffset += 2;
        if (this.scrollOffset > MainCanvas.screenHeight) {
            this.scrollOffset = 0;
        }
    }

    /**
     * Clears every GameFlags key flag, including flagL, which no key handler in this class sets.
     */
    public void resetKeyFlags() {
        GameFlags.flagE = false;
        GameFlags.flagL = false;
        GameFlags.flagF = false;
        GameFlags.leftKey = false;
        GameFlags.rightKey = false;
        GameFlags.upKey = false;
        GameFlags.downKey = false;
        GameFlags.ropeLeftKey = false;
        GameFlags.ropeRightKey = false;
        GameFlags.specialKey = false;
        GameFlags.key9 = false;
        GameFlags.fireKey = false;
    }

    /**
     * Only stores the four values; nothing moves until updateMapView passes them to drawMap on a
     * later frame.
     */
    public void setViewport(int x, int y, int offsetX, int offsetY) {
        viewX = x;
        viewY = y;
        viewOffsetX = offsetX;
        viewOffsetY = offsetY;
    }

    public void updateMapView() {
        this.mapRenderer.drawMap(viewX, viewY, viewOffsetX, viewOffsetY);
    }

    /**
     * Releases each stage image and nulls its array, so a second call does nothing. The arrays are
     * rebuilt only by initSprites, which onEnter calls.
     */
    public void releaseSprites() {
        int i;
        if (this.mapSprites != null) {
            for (i = 0; i < this.mapSprites.length; ++i) {
                this.mapSprites[i].release();
            }
            this.mapSprites = null;
        }
        if (this.enemyASprites != null) {
            for (i = 0; i < this.enemyASprites.length; ++i) {
                this.enemyASprites[i].release();
            }
            this.enemyASprites = null;
        }
        if (this.enemyBSprites != null) {
            for (i = 0; i < this.enemyBSprites.length; ++i) {
                this.enemyBSprites[i].release();
            }
            this.enemyBSprites = null;
        }
        if (this.extraSprites != null) {
            for (i = 0; i < this.extraSprites.length; ++i) {
                this.extraSprites[i].release();
            }
            this.extraSprites = null;
        }
    }
}
