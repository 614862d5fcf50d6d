/*
 * Runs a side-scrolling catch game on a fixed 176 by 220 full-screen canvas, together with its
 * splash, menus, scrolling help and about text, level summaries and high-score name entry. A
 * single thread started by startGame loops in run(). Each pass polls the keys, applies the one
 * pending key press as a move between integer screen states, advances the active screen (player
 * physics, lifts, weather, bonus popups, the level clock) and repaints, aiming at one pass per 50
 * ms. paint draws whichever screen screenState selects; during play it stacks the background, a
 * LayerManager holding the player, lifts, bones, butterflies, bees, platform tiles and
 * decorations, then weather, popups and the HUD. Each level is built by loadBackground and then
 * loadLevel, after loadImages has created the sprites. Level, score and volume persist as one
 * record in a save store, and five scores persist in a high-score store ordered through this
 * class's compare.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import rz2.mobilegames.LostTommy.TommyMidlet;

/**
 * Implements Runnable so run() can be the single game thread that startGame launches, and
 * RecordComparator so enumerateRecords in loadHighScores and writeHighScores orders the high-score
 * records with compare. Game, menu and storage state all live in this one object and are changed
 * both by the game thread and by the key callbacks.
 */
public final class LostTommyCanvas extends GameCanvas implements Runnable, RecordComparator {

    /**
     * Built in the constructor with this canvas. run() plays sound 0 on menu screens and checks
     * players[0] to restart it, plays sound 1 when a level starts, and the sounds screen calls
     * setVolume in steps of 10.
     */
    SoundManager soundManager;
    private TommyMidlet midlet;
    private Thread gameThread;
    private Random random;
    private boolean stopped;
    /**
     * Selects the screen that both paint and run act on: -1 splash, 0 main menu, 1 start menu, 2
     * options menu, 3 pause menu, 4 high scores, 5 exit confirmation, 6 play, 7 help, 8 about, 9
     * and 11 one-tick steps that start a new or saved game, 10 level details, 12 sounds, 13 the
     * prompt shown after the canvas was hidden, 14 next-level intro, 15 game over, 16 name entry.
     * States 0 to 3 also serve as row indexes into menuItems.
     */
    private int screenState;
    /**
     * keyPressed sets these and run() consumes them once per tick, so only the last key pressed
     * since the previous tick is acted on. Movement during play reads getKeyStates instead.
     */
    private boolean keyPending;
    private int pendingKey;
    /**
     * Milliseconds that each of the two splash frames stays up before run() moves on.
     */
    private static long splashDelay = 2000;
    /**
     * Frame sequence given to the four rain sprites on level two: six entries that cycle frames 0
     * to 3 and back.
     */
    private static int rainbowFrames[] = {0, 1, 2, 3, 2, 1};
    /**
     * Shared frame sequence of 38 entries: frames 0 to 6 and back, each held for about three
     * steps. The time, combo, life-lost and life-bonus popups use it, and each popup's end is
     * detected when getFrame reaches index 37, the last entry.
     */
    private static int bonusFrames[] = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 5, 5, 5, 4, 4, 4, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0, 0, 0};
    /**
     * Frame sequence of 27 entries for the frost popup: frames 0 to 3 and back, each held for four
     * steps.
     */
    private static int frostFrames[] = {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0};
    /**
     * Per-level counts of the four bone kinds, indexed by level - 1, which placeBones lays out in
     * bones in this order. For every level the four counts add up to 14, the length of bones.
     * Level 1 is 10 + 2 + 1 + 1 and levels 4 to 18 are 9 + 2 + 1 + 2, so raising one count needs a
     * matching drop in another.
     */
    private int typeOneCounts[] = {ten, nine, ten, nine, nine, nine, nine, nine, nine, nine, nine, nine, nine, nine, nine, nine, nine, nine};
    private int typeTwoCounts[] = {two, three, two, two, two, two, two, two, two, two, two, two, two, two, two, two, two, two};
    private int typeThreeCounts[] = {one, one, one, one, one, one, one, one, one, one, one, one, one, one, one, one, one, one};
    private int typeFourCounts[] = {one, one, one, two, two, two, two, two, two, two, two, two, two, two, two, two, two, two};
    /**
     * Number of splash frames. loadImages sizes splashImages from it, and the splash state shows
     * index 0 and then index 1.
     */
    private int splashCount = 2;
    private int splashFrame;
    private static long splashTimestamp;
    /**
     * Current level, 1 to 18, used as level - 1 to index the per-level tables. When the save
     * record can be read, the constructor's loadGame replaces the starting value of 3 with the
     * stored level.
     */
    int level = 3;
    /**
     * How many of the three bees and three butterflies loadLevel puts into play; the fly loops,
     * drawCollectedItems and the layer appends only touch indexes below these counts. Level 4 sets
     * beeCount but leaves butterflyCount at whatever the previous level set.
     */
    int beeCount = zero;
    int butterflyCount = zero;
    private int keyStates;
    /**
     * Popup animated at the player's hit point when a bonus bone is caught. loadBackground picks
     * the time or frost version for each level, and run() swaps in a fresh time bonus when one
     * finishes.
     */
    Sprite bonusSprite;
    /**
     * A single layer of 72 by 20 cells of 12 px tiles, 864 by 240 px in all. It is created once
     * and refilled by loadLevel for each level, bones and lifts are checked against it, and it is
     * placed at x -98.
     */
    TiledLayer platformLayer;
    /**
     * Holds every play-time layer and the view window. run() sets it to null on a level change so
     * that loadLevel builds a new one rather than appending the layers a second time.
     */
    private LayerManager layerManager;
    private int tileWidth = 12;
    private int tileHeight = 12;
    /**
     * Glyph cell sizes, in pixels, for the three font images: font 0 uses charWidth 13, font 1
     * uses smallCharWidth 8 with smallCharColumns glyphs per row, and font 2 uses wideCharWidth
     * 11. drawText clips each glyph cell as tall as it is wide.
     */
    private int wideCharWidth = 11;
    private int charWidth = 13;
    /**
     * drawMenu places menu rows lineHeight + lineGap = 23 px apart, while resetMenuCursor centres
     * the list using an 18 px step.
     */
    private int lineHeight = 13;
    private int lineGap = 10;
    private int charColumns = 7;
    private int smallCharColumns = 6;
    private int smallCharWidth = 8;
    /**
     * Soft-key labels are drawn with their top at 220 - 8 = 212, and drawScrollText spaces its
     * lines softkeyOffset + 8 = 16 px apart.
     */
    private int softkeyOffset = 8;
    private int scrollStart = 0;
    /**
     * Y of the screen titles that paint draws.
     */
    private int titleY = 20;
    /**
     * Points shown on the level details screen. The next-level intro resets them to zero each time
     * it is painted.
     */
    int timeBonusPoints;
    int comboBonusPoints;
    int penaltyPoints;
    /**
     * Twelve decoration sprites, one per frameIndices entry. loadLevel rebuilds them at the
     * level's positionsX and positionsY entries and adds them to the layers only on levels 1 to 8,
     * 11 and 14.
     */
    Sprite[] decorationSprites;
    /**
     * Animated marker drawn beside the selected menu row and on the next-level intro; it uses the
     * bonus butterfly image in 25 by 22 frames.
     */
    private Sprite cursorSprite;
    /**
     * Popups set up by createLifeLost and createLifeBonus. drawBonusEffects steps each one through
     * bonusFrames and hides it on the last entry. lifeLostSprite exists from loadImages onward and
     * starts hidden, while lifeBonusSprite is made on its first use.
     */
    Sprite lifeLostSprite;
    Sprite lifeBonusSprite;
    private Image tilesImage;
    private Image[] splashImages;
    private Image[] fontImages;
    private Image hudImage;
    private Image clockImage;
    private Image bonesImage;
    private Image boneSheetImage;
    private Image backImage;
    private Image liftImage;
    private Image arrowImage;
    private Image[] snowImages;
    private Image worldImage;
    private Image lightningImage;
    /**
     * Tinted copy of rainbowImage, rebuilt on every paint of level 2 with the current
     * rainbowAlpha.
     */
    private Image rainbowTintImage;
    private Image rainbowImage;
    private Image bonusButterflyImage;
    private Image lifeImage;
    /**
     * Bone-sheet sprite that the level details screen uses to show six bone frames: 0, 4, 8, 12,
     * 16 and 20.
     */
    private Sprite levelBonesSprite;
    /**
     * Random frame, 0 to 2, for each decoration sprite, chosen once in loadImages so that a
     * decoration keeps its look across levels. Its length of 12 also fixes the number of
     * decorations and the row width of positionsX and positionsY.
     */
    private int[] frameIndices = new int[12];
    /**
     * Screen coordinates of the eight snowflakes. Indexes 0 to 3 use the large snow image and 4 to
     * 7 the small one.
     */
    private int[] snowX;
    private int[] snowY;
    /**
     * The player sprite, in world coordinates. This class reads and sets its state: 5 while the
     * death animation plays and input is ignored, 3 while a lift can catch it, 1 once it lands on
     * a lift, and 0 after a respawn.
     */
    TommySprite player;
    /**
     * Bone, bonus butterfly and bee sprites, sized 14, 3 and 3 in loadImages and filled by
     * placeBones for each level.
     */
    ButterflySprite[] bones;
    ButterflySprite[] butterflies;
    ButterflySprite[] bees;
    /**
     * Decoration x positions in world pixels, one row of 12 per level for 18 rows, read as
     * positionsX[level - 1][i]. Values below zero lie to the left of the view when viewX is 0.
     */
    int[][] positionsX = {
        {-90, -22, 52, 90, 142, 405, 442, 487, 525, 637, 682, 720},
        {-90, -22, 30, 195, 240, 285, 97, 435, 480, 517, 675, 720},
        {-90, -15, 30, 82, 157, 210, 472, 525, 562, 600, 660, 720},
        {-90, -30, 30, 82, 127, 349, 390, 427, 457, 630, 675, 720},
        {-90, -60, -30, 37, 292, 375, 1, 457, 667, 607, 697, 720},
        {-90, -30, 7, 52, 210, 322, 510, 465, 547, 645, 705, 360},
        {-90, -30, 7, 82, 270, 315, 360, 525, 570, 600, 690, 720},
        {-90, -45, 7, 67, 105, 270, 322, 472, 525, 615, 675, 720},
        {-90, -45, 41, 71, 105, 215, 277, 337, 453, 611, 660, 712},
        {-90, -45, 0, 37, 82, 217, 337, 472, 562, 615, 660, 712},
        {-90, -22, 37, 97, 127, 157, 300, 390, 555, 585, 622, 712},
        {-90, -30, 121, 165, 225, 315, 412, 465, 517, 645, 682, 720},
        {-30, -30, 7, 15, 210, 172, 210, 401, 457, 592, 652, 720},
        {-90, -30, 30, 165, 225, 285, 360, 412, 491, 543, 671, 720},
        {-90, -22, 37, 52, 112, 157, 292, 360, 517, 566, 675, 721},
        {-90, -60, -30, 105, 142, 180, 217, 345, 480, 532, 675, 721},
        {-97, -75, -56, -37, -15, 3, 360, 375, 468, 480, 660, 721},
        {-97, -82, -71, 3, 18, 480, 487, 551, 558, 622, 630, 697},};
    /**
     * Matching decoration y positions; loadLevel adds 8 to each before placing the sprite.
     */
    int positionsY[][] = {
        {175, 175, 105, 175, 175, 175, 175, 175, 140, 117, 175, 175},
        {175, 175, 175, 175, 175, 175, 152, 175, 175, 140, 164, 164},
        {175, 175, 155, 175, 129, 95, 129, 175, 175, 175, 152, 152},
        {175, 175, 175, 175, 105, 105, 175, 175, 175, 175, 175, 175},
        {175, 175, 175, 141, 141, 115, 175, 95, 175, 83, 175, 175},
        {84, 175, 175, 175, 140, 117, 175, 175, 175, 175, 154, 95},
        {119, 175, 175, 175, 105, 105, 105, 153, 175, 175, 175, 154},
        {105, 175, 175, 154, 107, 105, 154, 154, 154, 129, 175, 175},
        {175, 175, 175, 175, 175, 106, 82, 61, 106, 93, 73, 116},
        {118, 175, 175, 175, 129, 106, 141, 152, 140, 129, 106, 72},
        {61, 72, 97, 175, 175, 175, 96, 70, 175, 175, 175, 72},
        {61, 95, 117, 95, 60, 60, 60, 95, 108, 175, 175, 131},
        {82, 175, 82, 175, 82, 175, 175, 175, 175, 141, 118, 93},
        {95, 118, 140, 140, 118, 95, 152, 152, 97, 118, 118, 95},
        {72, 95, 118, 118, 95, 72, 72, 95, 118, 95, 95, 118},
        {144, 144, 144, 175, 175, 175, 175, 61, 84, 118, 84, 108},
        {144, 144, 144, 144, 144, 144, 108, 108, 108, 108, 109, 131},
        {108, 108, 108, 129, 129, 82, 82, 106, 106, 106, 106, 82},};
    /**
     * Left edge of the 176 px view window in world pixels. updateCamera moves it, and loadLevel
     * and a lost life reset it to 0. run() applies it to layerManager on each play tick, and
     * popups and collected items subtract it to turn a world x into a screen x.
     */
    int viewX;
    private int scrollVelocity;
    /**
     * View limits read by canScrollLeft and canScrollRight. With a 176 px window, viewX 592 shows
     * world x up to 768, while the platform layer spans -98 to 766.
     */
    private int minViewX;
    private int maxViewX;
    public int score;
    public int lives;
    /**
     * Bookkeeping for the level clock. elapsedSeconds is now minus (levelStartTime + pausedTime)
     * in whole seconds, and pausedTime grows by the length of each pause when play resumes.
     */
    private long levelStartTime;
    private long pauseStartTime;
    private long pausedTime = 0;
    int elapsedSeconds;
    /**
     * Length of the level in seconds, which is also the width in pixels of the HUD time bar.
     */
    int timeLimit;
    /**
     * Screen to return to when select is pressed on state 13.
     */
    private int stateBeforeHide;
    /**
     * 1 when the exit confirmation was opened from the main menu, where yes ends the application;
     * 0 when it came from the pause menu, where yes returns to the main menu.
     */
    private int exitFromMainMenu;
    /**
     * 1 when the sounds screen was opened from the pause menu, so back returns there and keeps the
     * running level and score.
     */
    private int soundsFromPause;
    /**
     * Holds the volume across loadGame, which overwrites level, score and volume from the save
     * record. This lets the new volume be written back together with the stored level and score.
     */
    private int savedVolume;
    /**
     * Volume from 0 to 100 in steps of 10. The sounds screen draws it as a bar that many pixels
     * wide inside a 100 px track.
     */
    int volume;
    boolean spinRequested = false;
    /**
     * Scroll state for help and about: linesPerPage is set by drawScrollText, firstLine is the top
     * visible line, and lineCount is the value wrapText returned.
     */
    private int linesPerPage;
    private int firstLine;
    private int lineCount;
    /**
     * Texts for the about and help screens. '~' marks a forced line break for wrapText, and the
     * texts are in capitals because drawText maps only capitals, digits and a few symbols.
     */
    private String aboutText = " ABOUT~ ~LOST TOMMY VERSION 1 ~  2010 ALL RIGHTS RESERVED~ ~GAME DEVELOPED AND PUBLISHED BY ACME STUDIO~";
    private String helpText = "~TRY TO CATCH AS MANY BONES AS POSSIBLE BEFORE THE TIMES RUNS OUT ~~ DUAL COLORED BONES GIVE EXTRA TIME~~ STAR GIVES BONUS POINTS~~STAY AWAY FROM RED ONES THEY SPEED UP THE CLOCK ~~ TRY TO MAKE COMBOS FOR BONUS ~";
    /**
     * High-score store, opened in the constructor and reopened by writeHighScores. Each record is
     * an int score followed by a UTF name.
     */
    private RecordStore highScoreStore = null;
    /**
     * Save store holding one 12-byte record with id 1, which stores level, score and volume as
     * big-endian ints. saveGame and loadGame open it afresh each time.
     */
    private static RecordStore saveStore = null;
    private String[] highScoreNames;
    private int[] highScores;
    /**
     * Number of high-score slots. Slot 0 is drawn at the top, and slot 4, the last, is the one a
     * new score replaces.
     */
    private int highScoreSlots = 5;
    /**
     * State for multi-tap name entry. nameChars is the six-character buffer and nameLength the
     * count typed so far. lastNameKey and nameKeyTime hold the last key and the moment its repeat
     * window closes, and nameCharRepeat counts how often that key was pressed again within the
     * window.
     */
    private static int nameMaxLength = 6;
    private boolean nameCursorVisible = true;
    private char[] nameChars = {' ', ' ', ' ', ' ', ' ', ' '};
    private int nameLength;
    private int nameCharRepeat;
    private int lastNameKey = -1;
    private long nameKeyTime;
    /**
     * Milliseconds during which a repeated key press keeps cycling the last character instead of
     * adding a new one.
     */
    private static long nameKeyTimeout = 3000;
    /**
     * Alpha given to the rainbow on level 2. It starts at 5, and run() raises it by one per tick
     * between 42 and 60 s until it reaches 50.
     */
    private int rainbowAlpha = 5;
    private int spareCounter;
    private int frameCount = 0;
    /**
     * Set whenever the life-lost popup is stepped, so that the popup's end switches the player to
     * the final death frame.
     */
    private boolean lifeLostActive = false;
    private Image rainLevelImage;
    /**
     * Moving lifts for the current level, indexed like the four-entry arrays below; four is the
     * most any level creates. Lifts start at y 36, above liftMinY, and first move down. run() sets
     * the array to null on a level change so that loadLevel creates it again.
     */
    private Sprite[] liftSprites;
    private int[] liftMaxY = {192, 192, 192, 192};//largest y; the lift turns back up here
    private int[] liftSpeed = {4, 5, 5, 4};//speed of the lift
    private boolean[] liftGoingDown = {true, true, true, true};//true while the lift moves down
    private int[] liftMinY = {48, 48, 48, 48};//smallest y; the lift turns back down here
    /**
     * Menu labels, one row per menu state: row 0 main, 1 start, 2 options, 3 pause. drawMenu reads
     * menuItems[screenState], so the row order has to match those state codes, and resetMenuCursor
     * takes the row length as menuItemCount.
     */
    private String[][] menuItems = {
        {"START", "SOUND", "HIGHSCORES", "HELP", "ABOUT", "EXIT"},
        {"NEW GAME", "CONTINUE", "MAIN MENU"},
        {"SOUNDS", "MAIN MENU"},
        {"RESUME", "SOUNDS", "MAIN MENU"}
    };
    /**
     * Layout of the open menu, set by resetMenuCursor: the row count, the y of the first row, and
     * the selected row, which wraps at both ends.
     */
    private int menuItemCount;
    private int menuTopY;
    private int menuCursor;
    /**
     * Output buffer of wrapText, 200 entries long. Entries past the text stay null, and
     * drawScrollText skips them.
     */
    private String[] wrappedLines;
    /**
     * Camera position that updateCamera eases the view toward; it is reset together with viewX on
     * level load and on life loss.
     */
    private int viewTarget;
    /**
     * True until the first key release. An up press sets spinRequested only while the player is in
     * the air and this flag is false.
     */
    boolean jumpKeyHeld = true;

    /**
     * Builds the canvas in a fixed order. Images and sprites come first, then defaults that write
     * into arrays loadImages made, then the save store, the high scores and the saved game. Only
     * then is the first level built, since it needs both the player sprite and the level read by
     * loadGame. The game thread is not started here; startGame does that.
     */
    public LostTommyCanvas(TommyMidlet tommyMidlet) {
        // Passing false lets key events reach keyPressed and keyReleased, which drive the menus
        // and name entry.
        super(false);
        midlet = tommyMidlet;
        // Full-screen mode; all the layout assumes a 176 by 220 screen.
        setFullScreenMode(true);
        random = new Random();
        soundManager = new SoundManager(this);
        loadImages();
        initDefaults();
        try {
            // Opening without create throws RecordStoreNotFoundException on the first run, which
            // is how a missing save is detected.
            saveStore = RecordStore.openRecordStore("db2", false);
        } catch (RecordStoreNotFoundException e) {
            // First run: create the store with level 1, score 0 and volume 20 as record 1.
            createSaveStore();
        } catch (Exception ex) {
            System.err.println("Caught in openRecStore : " + ex.toString());
        } finally {
            // Closes whichever handle the try or createSaveStore opened; saveGame and loadGame
            // reopen the store whenever they need it.
            try {
                saveStore.closeRecordStore();
            } catch (Exception e) {
                System.out.println(" caught" + e);
            }
        }
        highScoreNames = new String[highScoreSlots];
        highScores = new int[highScoreSlots];
        try {
            // With create set to true, the high-score store is made empty on the first run, and
            // loadHighScores then fills it with defaults.
            highScoreStore = RecordStore.openRecordStore("HighScore", true);
        } catch (RecordStoreNotFoundException error) {
            System.out.println("Record Store not found Exception " + error);
        } catch (RecordStoreException error) {
            System.out.println("Record Store Exception " + error);
        } finally {
            // Runs in finally so the score arrays are filled even when opening failed; errors are
            // caught inside loadHighScores.
            loadHighScores();
        }
        // Restores level, score and volume from record 1 before the first level is built.
        loadGame();
        splashTimestamp = System.currentTimeMillis();
        // -1 is the splash state; run() advances it based on splashTimestamp.
        screenState = -1;
        // The same background-then-level order that run() uses on each level change.
        loadBackground();//background
        loadLevel();
        System.gc();
    }

    /**
     * Clears stopped and starts the game thread. gameThread is never reset to null, so only the
     * first call creates a thread; later calls only clear stopped.
     */
    public final void startGame() {
        stopped = false;
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Only records the key. run() handles it on its next tick, so presses are processed on the
     * game thread rather than the event thread.
     */
    protected final void keyPressed(int keyCode) {
        keyPending = true;
        pendingKey = keyCode;
    }

    /**
     * Creates the arrays and loads every image and sprite the canvas uses, all under one try. If
     * an image fails, the exception is printed and every image after it stays null. Must run
     * before initDefaults and loadLevel, which use snowX, snowY, player and the sprite arrays.
     */
    private void loadImages() {
        splashImages = new Image[splashCount];
        fontImages = new Image[three];
        decorationSprites = new Sprite[frameIndices.length];
        // nextInt() % 3 lies in -2..2, so its absolute value is 0..2, one of three decoration
        // frames.
        for (int i = frameIndices.length - one; i >= zero; i--) {
            frameIndices[i] = Math.abs(random.nextInt() % three);
        }
        snowImages = new Image[eight];
        snowX = new int[eight];
        snowY = new int[eight];
        try {
            bones = new ButterflySprite[fourteen];
            bees = new ButterflySprite[three];
            butterflies = new ButterflySprite[three];
            rainSprites = new Sprite[four];
            Image tommyImage = Image.createImage("/player1.png");
            // Player frames are 47 by 50 px.
            player = new TommySprite(this, tommyImage, 47, 50);
            liftImage = Image.createImage("/lift.png");
            boneSheetImage = Image.createImage("/bones.png");
            splashImages[zero] = Image.createImage("/splash0.png");
            splashImages[one] = Image.createImage("/splash1.png");
            backImage = Image.createImage("/back.png");
            fontImages[zero] = Image.createImage("/font.png");
            fontImages[one] = Image.createImage("/font1.png");
            fontImages[two] = Image.createImage("/wide-font.png");
            bonesImage = Image.createImage("/bb.png");
            hudImage = Image.createImage("/hud.png");
            clockImage = Image.createImage("/clock.png");
            arrowImage = Image.createImage("/arrow.png");
            Image rain = Image.createImage("/rainfall.png");
            {
                int width = rain.getWidth();
                int height = rain.getHeight();
                int alphaValue = 30;
                int rgb[] = new int[width * height];
                rain.getRGB(rgb, 0, width, 0, 0, width, height);
                for (int i = rgb.length - one; i >= zero; i--) {
                    rgb[i] = alphaValue << 24 | rgb[i] & 0xffffff;
                }
                rain = Image.createRGBImage(rgb, width, height, true);
            }
            // The four sprites share the faded rain image in 120 by 160 frames, and
            // drawLevelFeatures tiles them 2 by 2 to cover the screen.
            for (int i = zero; i < four; i++) {
                rainSprites[i] = new Sprite(rain, 120, 160);
            }
            Image lightning = Image.createImage("/lightning.png");
            // The lightning keeps its transparent pixels and gets alpha 150 everywhere else.
            lightningImage = tintImage(lightning, 150, lightning.getWidth(), lightning.getHeight());
            Image rainLevel = Image.createImage("/rain-level.png");
            // Copy of the rain-level background with each channel raised by 30. paint draws it
            // over the level 2 world from 40 seconds on.
            rainLevelImage = brightenImage(rainLevel, 30, rainLevel.getWidth(), rainLevel.getHeight());
            // The menu cursor and the bonus butterflies use the same image; the cursor cuts it
            // into 25 by 22 frames.
            cursorSprite = new Sprite(Image.createImage("/bonusBfly.png"), 25, 22);
            bonusButterflyImage = Image.createImage("/bonusBfly.png");
            lifeImage = Image.createImage("/life.png");
            levelBonesSprite = new Sprite(Image.createImage("/bones.png"), 25, 22);
            lifeLostSprite = new Sprite(Image.createImage("/life-lost.png"), 50, 46);
            // Hidden until createLifeLost shows it.
            lifeLostSprite.setVisible(false);
        } catch (Exception ex) {
            System.out.println("caught in initializeImages :" + ex);
        }
    }

    /**
     * Sets the starting values that do not come from storage: eight snow columns 30 px apart from
     * x 10 to 220, all at y 0, five lives and volume 20. loadGame, which runs later in the
     * constructor, may replace the volume.
     */
    private void initDefaults() {
        respawnCount = zero;
        spareCounter = zero;
        splashFrame = zero;
        volume = twenty;
        snowX[zero] = 10;
        snowX[one] = 40;
        snowX[two] = 70;
        snowX[three] = 100;
        snowX[four] = 130;
        snowX[five] = 160;
        snowX[six] = 190;
        snowX[seven] = 220;
        for (int i = zero; i < eight; i++) {
            snowY[i] = zero;
        }
        lives = five;
    }

    /**
     * Draws the screen chosen by screenState on a fixed 176 by 220 area, which is cleared to black
     * first. Anchor 17 is top plus horizontal centre, 20 is top-left, 24 is top-right and 3
     * centres both ways; drawText applies 17, 24 and 40 itself.
     */
    public final void paint(Graphics g) {
        g.setColor(zero);
        g.fillRect(zero, zero, 176, 220);
        switch (screenState) {
            case -1:
                // The splash frame is centred at (88, 110), the middle of the screen.
                g.drawImage(splashImages[splashFrame], 88, 110, 3);
                g.setColor(255, 0, 0);
                g.drawString("Press 5 to continue", 20, 200, 0);
                break;
            case 0:
                drawMenu(g);
                drawText(g, "MAIN MENU", 88, titleY, 17, 2);
                break;
            case 1:
                drawMenu(g);
                drawText(g, "START MENU", 88, titleY, 17, 2);
                break;
            case 2:
                drawMenu(g);
                drawText(g, "OPTIONS MENU", 5, titleY, 20, 2);
                break;
            case 3:
                drawMenu(g);
                drawText(g, "PAUSE MENU", 88, titleY, 17, 2);
                break;
            case 4:
                g.drawImage(backImage, zero, zero, 20);
                drawText(g, "HIGH SCORES", 88, titleY, 17, 2);
                // Slot 4 is drawn first, at y 170, and slot 0 last, at y 50, so lower slot numbers
                // appear higher. Names use font 1 at x 24 and scores use plain text at x 104.
                for (int i = 4; i >= 0; i--) {
                    drawText(g, highScoreNames[i], 24, 50 + 30 * i, 20, 1);
                    g.drawString("" + highScores[i], 104, 50 + i * 30, 0);
                }
                drawSoftKeys(g, null, " BACK");
                break;
            case 5:
                g.drawImage(backImage, zero, zero, 20);
                drawText(g, "ARE YOU SURE ", 88, eighty, 17, 1);
                drawText(g, "YOU WANT TO EXIT ", 88, 110, 17, 1);
                drawSoftKeys(g, "YES", "NO");
                break;
            case 6:
                frameCount++;
                // On level 2, the brightened rain-level background is drawn over the world from
                // second 40.
                if (level == 2) {
                    g.drawImage(worldImage, zero, zero, 20);
                    if (elapsedSeconds >= 40) {
                        g.drawImage(rainLevelImage, zero, zero, 20);
                    }
                } else {
                    g.drawImage(worldImage, zero, zero, 20);
                }
                // The draw order sets the stacking: collected items flying to the HUD first, then
                // all the layers, then rain, snow and lightning, then popups, and the HUD last so
                // that nothing covers it.
                drawCollectedItems(g);
                layerManager.paint(g, 0, 0);
                drawLevelFeatures(g);
                drawBonusEffects(g);
                g.drawImage(hudImage, zero, zero, 20);
                // Time bar: a red bar timeLimit px wide with the remaining time drawn over it in
                // gold, so the red part grows as time passes. With a 60 s limit and 45 s gone, the
                // gold part is 15 px and the clock's right edge is at x 47. In the last 30 s a
                // yellow double frame flashes on even seconds.
                g.setColor(255, 0, 0);
                g.fillRect(30, 2, timeLimit, 8);
                if (timeLimit - elapsedSeconds < thirty && elapsedSeconds % 2 == zero) {
                    g.setColor(255, 255, 0);
                    g.drawRect(29, 1, timeLimit + one, 9);
                    g.drawRect(28, 0, timeLimit + two, 10);

                }
                g.setColor(0xd5a33e);
                g.fillRect(30, 2, timeLimit - elapsedSeconds, 8);
                g.drawImage(clockImage, (32 + (timeLimit - elapsedSeconds)), 2, Graphics.TOP | Graphics.RIGHT);
                // The score is centred at x 126 in font 0; the lives count is right-aligned to x
                // 174, with the life icon's right edge at x 161.
                drawText(g, "" + score, 126, 6, 17, 0);
                drawText(g, "" + lives, 174, 6, 24, 0);
                g.drawImage(lifeImage, 161, 4, 24);
                break;
            case 7:
                g.drawImage(backImage, zero, zero, 20);
                drawText(g, "HOW TO PLAY", 88, titleY, 17, 2);
                drawScrollArrows(g);
                drawScrollText(g, 88, sixty, 17, 0xff0000, 150);
                drawSoftKeys(g, null, "BACK");
                break;
            case 8:
                g.drawImage(backImage, zero, zero, 20);
                drawText(g, "ABOUT", 88, titleY, 17, 2);
                drawScrollArrows(g);
                drawScrollText(g, 88, sixty, 17, 0xff0000, 200);
                drawSoftKeys(g, null, "BACK");
                break;
            case 10:
                g.drawImage(backImage, zero, zero, 20);
                drawText(g, "LEVEL DETAILS", 88, titleY, 17, 2);
                drawSoftKeys(g, "SELECT", null);
                // Draws six bone icons, frames 0, 4, 8, 12, 16 and 20, three per row at x 20, 50
                // and 80. After the third one (i == 8) the row moves from y 50 to 80. The loop
                // ends with x at 110 and y at 80, so the caught-count row sits at y 60 and the
                // hit-count row at y 90, both starting at x 120.
                int x = twenty;
                int y = fifty;
                for (int i = 0; i < 24; i += 4) {
                    levelBonesSprite.setFrame(i);
                    levelBonesSprite.setPosition(x, y);
                    levelBonesSprite.paint(g);
                    x += 30;
                    if (i == eight) {
                        y += 30;
                        x = twenty;
                    }
                }
                drawText(g, " X ", x + 10, y - 20, 17, 1);
                drawText(g, "" + caughtCount, x + 30, y - 20, 17, 1);
                drawText(g, " X ", x + 10, y + 10, 17, 1);
                drawText(g, "" + hitCount, x + 30, y + 10, 17, 1);
                drawText(g, " PENALTY POINTS =", 70, 120, 17, 1);
                drawText(g, "" + penaltyPoints, 150, 120, 17, 1);
                drawText(g, " TIME BONUS =", 70, 140, 17, 1);
                drawText(g, "" + timeBonusPoints, 150, 140, 17, 1);
                drawText(g, " COMBO BONUS =", 70, 160, 17, 1);
                drawText(g, "" + comboBonusPoints, 150, 160, 17, 1);
                drawText(g, " TOTAL SCORE    " + score, 80, 180, 17, 1);
                break;
            case 12:
                g.drawImage(backImage, zero, zero, 20);
                drawText(g, "SOUNDS", 88, titleY, 17, 2);
                g.setColor(255, 0, 0);
                // Volume bar: a 100 px red track with the volume, 0 to 100, filled in black from
                // its left edge.
                g.fillRect(44, 110, 100, 10);
                g.setColor(zero);
                g.fillRect(44, 110, volume, 10);
                drawSoftKeys(g, null, "BACK");
                break;
            case 13:
                g.drawImage(backImage, zero, zero, 20);
                drawText(g, "PRESS SELECT ", 88, eighty, 17, 1);
                drawText(g, "TO CONTINUE ", 88, 110, 17, 1);
                drawSoftKeys(g, "SELECT", null);
                break;
            case 14:
                // Besides drawing, this screen clears the per-level tallies and the combo state on
                // every paint. The level details screen, which reads them, therefore has to come
                // before it.
                g.drawImage(backImage, 0, 0, 20);
                drawText(g, "NEXT LEVEL", 88, titleY, 17, 2);
                drawText(g, "START LEVEL " + level, 88, 110, 17, 1);
                drawSoftKeys(g, "SELECT", null);
                // The cursor sprite is animated here by advancing one frame per paint.
                cursorSprite.setPosition(148, 95);
                cursorSprite.paint(g);
                cursorSprite.nextFrame();
                penaltyPoints = zero;
                timeBonusPoints = zero;
                comboBonusPoints = zero;
                caughtCount = zero;
                hitCount = zero;
                comboVariant = -one;
                comboCount = zero;
                break;
            case 15:
                g.drawImage(backImage, zero, zero, 20);
                drawText(g, "GAME OVER ", 88, 110, 17, 1);
                drawSoftKeys(g, "SELECT", null);
                break;
            case 16:
                g.drawImage(backImage, zero, zero, 20);
                g.setColor(0xff0000);
                g.drawString(" Enter Your Name : ", 88, sixty, 17);
                // Set to false once OK is pressed, which also stops keyReleased from editing the
                // buffer.
                if (nameCursorVisible) {
                    g.drawString(new String(nameChars), 88, 90, 17);
                }
                drawSoftKeys(g, null, " OK");
                break;
            default:
                break;
        }
    }

    /**
     * Fills bones with the four kinds in the counts for this level, builds the bonus butterflies
     * and bees, and then gives every bone a random position. Must run after platformLayer is
     * filled, because placement rerolls any bone that overlaps a tile.
     */
    private void placeBones() {
        int start = zero;
        // Each kind fills a consecutive index range. On level 1, indexes 0 to 9 get the first
        // kind, 10 and 11 the second, 12 the third and 13 the fourth.
        for (int i = zero, length = typeOneCounts[level - one] + start; i < length; i++) {
            bones[i] = new ButterflySprite(boneSheetImage, zero, three, this);
        }

        start += typeOneCounts[level - one];
        for (int i = start, length = start + typeTwoCounts[level - one]; i < length; i++) {
            bones[i] = new ButterflySprite(boneSheetImage, one, four, this);
        }

        start += typeTwoCounts[level - one];
        for (int i = start, length = start + typeThreeCounts[level - one]; i < length; i++) {
            bones[i] = new ButterflySprite(boneSheetImage, two, five, this);
        }

        start += typeThreeCounts[level - one];
        for (int i = start, length = start + typeFourCounts[level - one]; i < length; i++) {
            bones[i] = new ButterflySprite(boneSheetImage, three, six, this);
        }
        for (int i = zero; i < butterflies.length; i++) {
            butterflies[i] = new ButterflySprite(bonusButterflyImage, four, six, this);
        }
        try {
            // Each bee loads its own copy of the bee image.
            for (int i = zero; i < bees.length; i++) {
                bees[i] = new ButterflySprite(Image.createImage("/bee.png"), four, six, this);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = zero; i < bones.length; i++) {
            // Checks against each earlier bone in turn; the first bone is rolled once, against
            // the tiles alone. A later re-roll can move the bone back onto a bone it already
            // cleared, so overlaps are not fully ruled out.
            for (int j = zero; j < Math.max(i, one); j++) {
                // reset takes a fresh random seed on each try. The loop repeats until the bone
                // clears bone j and the tiles, using pixel-level checks.
                do {
                    bones[i].reset(random.nextInt());
                } while (j != i && bones[i].collidesWith(bones[j], true)
                        || bones[i].collidesWith(platformLayer, true));
            }
        }
    }

    /**
     * Replaces bonusSprite with a hidden time-bonus popup of 50 by 46 frames, restarted at the
     * first entry of bonusFrames.
     */
    private void createTimeBonus() {
        try {
            bonusSprite = new Sprite(
                    Image.createImage("/time-bonus.png"), fifty, 46);
            bonusSprite.setFrameSequence(bonusFrames);
            bonusSprite.setFrame(0);
            bonusSprite.setVisible(false);
        } catch (Exception ex) {
            System.out.println(" caught in creating timeBonus image" + ex);
        }
    }

    /**
     * Works like createTimeBonus but with the combo-bonus image; any popup already in progress is
     * discarded.
     */
    public final void createComboBonus() {
        try {
            bonusSprite = new Sprite(
                    Image.createImage("/combo-bonus.png"), fifty, 46);
            bonusSprite.setFrameSequence(bonusFrames);
            bonusSprite.setFrame(0);
            bonusSprite.setVisible(false);
        } catch (Exception ex) {
            System.out.println(" caught in creating comboBonus image" + ex);
        }
    }

    /**
     * Creates the frost popup only when no bonus sprite exists. It therefore takes effect at
     * start-up or after run() sets bonusSprite to null on a level change.
     */
    private void createFrostBonus() {
        try {
            if (bonusSprite == null) {
                bonusSprite = new Sprite(
                        Image.createImage("/frost.png"), 57, 21);
                bonusSprite.setFrameSequence(frostFrames);
                bonusSprite.setFrame(0);
                bonusSprite.setVisible(false);
            }
        } catch (Exception ex) {
            System.out.println(" caught in creating frostBonus image" + ex);
        }
    }

    /**
     * Starts the life-lost popup from its first frame, 40 px above the player at the player's
     * screen x. If the player has fallen below the screen, the popup is shown at y 110 instead so
     * it stays visible. drawBonusEffects plays it and then handles the respawn or the game over.
     */
    public final void createLifeLost() {
        try {
            lifeLostSprite.setFrameSequence(bonusFrames);
            lifeLostSprite.setFrame(0);
            if (player.getY() > getHeight()) {
                lifeLostSprite.setPosition(player.getX() - viewX, 110);
            } else {
                lifeLostSprite.setPosition(player.getX() - viewX, player.getY() - 40);
            }
            lifeLostSprite.setVisible(true);
        } catch (Exception ex) {
            System.out.println(" caught in creating lifeLost image" + ex);
        }
    }

    /**
     * Shows the life-bonus popup above the player. Its sprite is created on first use, and each
     * call restarts the sequence.
     */
    public final void createLifeBonus() {
        try {
            if (lifeBonusSprite == null) {
                lifeBonusSprite = new Sprite(
                        Image.createImage("/life-bonus.png"), 50, 46);
            }
            lifeBonusSprite.setFrameSequence(bonusFrames);
            lifeBonusSprite.setFrame(0);
            lifeBonusSprite.setPosition(player.getX() - viewX, player.getY() - 40);
            lifeBonusSprite.setVisible(true);
        } catch (Exception ex) {
            System.out.println(" caught in creating lifeBonus image" + ex);
        }
    }

    /**
     * Chooses the world background and the bonus popup for the current level. Levels 5, 9, 10, 12,
     * 13 and 15 to 18 are snowy, with snow and the frost popup; level 7 has the frost popup
     * without snow; level 2 adds rain and a rainbow; the rest use the time bonus. Levels outside 1
     * to 18 change nothing.
     */
    private void loadBackground() {
        try {
            switch (level) {
                // Case labels can use the named constants because they are static final
                // compile-time values.
                case one:
                    worldImage = Image.createImage("/world-2.png");
                    createTimeBonus();
                    break;
                case two:
                    worldImage = Image.createImage("/rain-level.png");
                    rainbowImage = Image.createImage("/rainbow.png");
                    // The rain sprites are reset to the start of rainbowFrames each time level 2
                    // loads.
                    for (int i = zero; i < four; i++) {
                        rainSprites[i].setFrameSequence(rainbowFrames);
                        rainSprites[i].setFrame(0);
                    }
                    createTimeBonus();
                    break;
                case three:
                    worldImage = Image.createImage("/world-1-night.png");
                    createTimeBonus();
                    break;
                case four:
                    worldImage = Image.createImage("/world-1.png");
                    createTimeBonus();
                    break;
                case five:
                    worldImage = Image.createImage("/world2-ice-night.png");
                    loadSnow();
                    createFrostBonus();
                    break;
                case six:
                    worldImage = Image.createImage("/world-2.png");
                    createTimeBonus();
                    break;
                case seven:
                    worldImage = Image.createImage("/world-1-night.png");
                    createFrostBonus();
                    break;
                case eight:
                    worldImage = Image.createImage("/world-1-night.png");
                    createTimeBonus();
                    break;
                case nine:
                    worldImage = Image.createImage("/world2-ice.png");
                    loadSnow();
                    createFrostBonus();
                    break;
                case 10:
                    worldImage = Image.createImage("/world2-ice.png");
                    loadSnow();
                    createFrostBonus();
                    break;
                case 11:
                    worldImage = Image.createImage("/world-1-night.png");
                    createTimeBonus();
                    break;
                case 12:
                    worldImage = Image.createImage("/world2-ice.png");
                    loadSnow();
                    createFrostBonus();
                    break;
                case 13:
                    worldImage = Image.createImage("/world2-ice.png");
                    loadSnow();
                    createFrostBonus();
                    break;
                case 14:
                    worldImage = Image.createImage("/world-2.png");
                    createTimeBonus();
                    break;
                case 15:
                    worldImage = Image.createImage("/world2-ice.png");
                    loadSnow();
                    createFrostBonus();
                    break;
                case 16:
                    worldImage = Image.createImage("/world2-ice.png");
                    loadSnow();
                    createFrostBonus();
                    break;
                case 17:
                    worldImage = Image.createImage("/world2-ice.png");
                    loadSnow();
                    createFrostBonus();
                    break;
                case 18:
                    worldImage = Image.createImage("/world2-ice.png");
                    loadSnow();
                    createFrostBonus();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            System.out.println(" caught in create background" + ex);
        }
    }

    /**
     * Loads eight separate image copies: slots 0 to 3 are large flakes and 4 to 7 small ones,
     * matching the snowX and snowY slots.
     */
    private void loadSnow() {
        try {
            for (int i = zero; i < four; i++) {
                snowImages[i] = Image.createImage("/snow.png");
            }
            for (int i = four; i < 8; i++) {
                snowImages[i] = Image.createImage("/snowSmall.png");
            }
        } catch (Exception ex) {
            System.out.println(" caught in create snow" + ex);
        }
    }

    /**
     * Builds the playfield for the current level. It clears and refills the platform tiles and
     * sets the player's start, the time limit, the bee and butterfly counts and the lifts. It then
     * creates decorations, places bones and appends every layer. It expects the player, the sprite
     * arrays and loadBackground to be ready; errors are printed and leave the level partly built.
     */
    private void loadLevel() {
        try {
            tilesImage = Image.createImage("/tiles.png");
            if (platformLayer == null) {
                platformLayer = new TiledLayer(72, 20, tilesImage, tileWidth, tileHeight);
            }
            if (layerManager == null) {
                layerManager = new LayerManager();
            }
            // Tile 0 means an empty cell in a TiledLayer, so this clears the whole 72 by 20 grid
            // before the level is drawn.
            platformLayer.fillCells(0, 0, 72, 20, 0);
            // Each platform is a one-row surface strip over a block of body tiles, and each level
            // pairs a surface tile n with body tile n + 4 (4 and 8, 3 and 7, 1 and 5, 2 and 6).
            // For example, fillCells(0, 17, 10, 1, 4) fills columns 0 to 9 of row 17, which is y
            // 204 to 215.
            switch (level) {
                case 1:
                    // Start position of the reference pixel in world coordinates. The time limit
                    // is 60 s here and on every level up to 15.
                    player.setRefPixelPosition(144, 180);
                    timeLimit = sixty;
                    beeCount = zero;
                    butterflyCount = zero;
                    platformLayer.fillCells(0, 17, 10, 1, 4);
                    platformLayer.fillCells(0, 18, 10, 2, 8);
                    platformLayer.fillCells(10, 11, 5, 1, 4);
                    platformLayer.fillCells(10, 12, 5, 8, 8);
                    platformLayer.fillCells(15, 17, 8, 1, 4);
                    platformLayer.fillCells(15, 18, 8, 2, 8);
                    platformLayer.fillCells(23, 14, 4, 1, 4);
                    platformLayer.fillCells(23, 15, 4, 5, 8);
                    platformLayer.fillCells(32, 12, 2, 1, 4);
                    platformLayer.fillCells(32, 13, 2, 7, 8);
                    platformLayer.fillCells(38, 10, 3, 1, 4);
                    platformLayer.fillCells(38, 11, 3, 9, 8);
                    platformLayer.fillCells(41, 17, 10, 1, 4);
                    platformLayer.fillCells(41, 18, 10, 2, 8);
                    platformLayer.fillCells(51, 14, 4, 1, 4);
                    platformLayer.fillCells(51, 15, 4, 5, 8);
                    platformLayer.fillCells(60, 12, 5, 1, 4);
                    platformLayer.fillCells(60, 13, 5, 7, 8);
                    platformLayer.fillCells(65, 17, 7, 1, 4);
                    platformLayer.fillCells(65, 18, 7, 2, 8);
                    break;
                case 2:
                    player.setRefPixelPosition(48, 60);
                    timeLimit = sixty;
                    beeCount = zero;
                    butterflyCount = one;
                    platformLayer.fillCells(0, 18, 15, 2, 8);
                    platformLayer.fillCells(0, 17, 15, 1, 4);
                    platformLayer.fillCells(15, 13, 5, 1, 4);
                    platformLayer.fillCells(15, 14, 5, 6, 8);
                    platformLayer.fillCells(24, 17, 10, 1, 4);
                    platformLayer.fillCells(24, 18, 10, 2, 8);
                    platformLayer.fillCells(37, 12, 3, 1, 4);
                    platformLayer.fillCells(37, 13, 3, 1, 8);
                    platformLayer.fillCells(43, 18, 8, 2, 8);
                    platformLayer.fillCells(43, 17, 8, 1, 4);
                    platformLayer.fillCells(50, 14, 3, 1, 4);
                    platformLayer.fillCells(50, 15, 3, 5, 8);
                    platformLayer.fillCells(64, 17, 8, 3, 8);
                    platformLayer.fillCells(64, 16, 8, 1, 4);
                    // Lifts are created only when the array is null. run() sets it to null on a
                    // level change, so a new level gets new lifts at these positions, near the top
                    // at y 36.
                    if (liftSprites == null) {
                        liftSprites = new Sprite[one];
                        liftSprites[0] = new Sprite(liftImage);
                        liftSprites[0].setPosition(588, 36);
                    }
                    break;
                case 3:
                    player.setRefPixelPosition(72, 60);
                    timeLimit = sixty;
                    beeCount = zero;
                    butterflyCount = one;
                    platformLayer.fillCells(0, 17, 10, one, 3);
                    platformLayer.fillCells(0, 18, 10, two, 7);
                    platformLayer.fillCells(10, 13, 3, one, 3);
                    platformLayer.fillCells(10, 14, 3, six, 7);
                    platformLayer.fillCells(13, 17, 8, one, 3);
                    platformLayer.fillCells(13, 18, 8, two, 7);
                    platformLayer.fillCells(21, 13, 3, one, 3);
                    platformLayer.fillCells(21, 14, 3, six, 7);
                    platformLayer.fillCells(24, 10, 5, one, 3);
                    platformLayer.fillCells(24, 11, 5, nine, 7);
                    platformLayer.fillCells(32, 6, 2, one, 3);
                    platformLayer.fillCells(32, 7, 2, one, 7);
                    platformLayer.fillCells(45, 13, 6, one, 3);
                    platformLayer.fillCells(45, 14, 6, six, 7);
                    platformLayer.fillCells(51, 17, 9, one, 3);
                    platformLayer.fillCells(51, 18, 9, two, 7);
                    platformLayer.fillCells(60, 13, 4, one, 3);
                    platformLayer.fillCells(60, 14, 4, six, 7);
                    platformLayer.fillCells(64, 13, 8, one, 3);
                    platformLayer.fillCells(64, 14, 8, six, 7);
                    if (liftSprites == null) {
                        liftSprites = new Sprite[one];
                        liftSprites[0] = new Sprite(liftImage);
                        liftSprites[0].setPosition(360, 36);
                    }
                    break;
                // Level 4 does not set butterflyCount, so it keeps the previous level's value.
                case 4:
                    player.setRefPixelPosition(24, 60);
                    timeLimit = sixty;
                    beeCount = one;
                    platformLayer.fillCells(0, 17, 17, one, 1);
                    platformLayer.fillCells(0, 18, 17, two, 5);
                    platformLayer.fillCells(17, 11, 5, one, 1);
                    platformLayer.fillCells(17, 12, 5, eight, 5);
                    platformLayer.fillCells(33, 11, 1, one, 1);
                    platformLayer.fillCells(33, 12, 1, eight, 5);
                    platformLayer.fillCells(37, 11, 3, one, 1);
                    platformLayer.fillCells(37, 12, 3, eight, 5);
                    platformLayer.fillCells(40, 17, 9, one, 1);
                    platformLayer.fillCells(40, 18, 9, two, 5);
                    platformLayer.fillCells(60, 17, 12, one, 1);
                    platformLayer.fillCells(60, 18, 12, two, 5);
                    if (liftSprites == null) {
                        liftSprites = new Sprite[two];
                        liftSprites[0] = new Sprite(liftImage);
                        liftSprites[1] = new Sprite(liftImage);
                    }
                    liftSprites[0].setPosition(540, 36);
                    liftSprites[1].setPosition(216, 36);
                    break;
                case 5:
                    player.setRefPixelPosition(48, 60);
                    timeLimit = sixty;
                    beeCount = one;
                    butterflyCount = one;
                    platformLayer.fillCells(0, 17, 10, one, two);
                    platformLayer.fillCells(0, 18, 10, two, 6);
                    platformLayer.fillCells(10, 14, 4, one, two);
                    platformLayer.fillCells(10, 15, 4, five, 6);
                    platformLayer.fillCells(18, 11, two, one, two);
                    platformLayer.fillCells(18, 12, two, one, 6);
                    platformLayer.fillCells(25, 11, two, one, two);
                    platformLayer.fillCells(25, 12, two, one, 6);
                    platformLayer.fillCells(32, 14, two, one, two);
                    platformLayer.fillCells(32, 15, two, five, 6);
                    platformLayer.fillCells(39, 12, two, one, two);
                    platformLayer.fillCells(39, 13, two, seven, 6);
                    platformLayer.fillCells(46, 10, two, one, two);
                    platformLayer.fillCells(46, 11, two, nine, 6);
                    platformLayer.fillCells(59, 9, two, one, two);
                    platformLayer.fillCells(59, 10, two, 10, 6);
                    platformLayer.fillCells(63, 17, 9, one, two);
                    platformLayer.fillCells(63, 18, 9, two, 6);
                    if (liftSprites == null) {
                        liftSprites = new Sprite[one];
                        liftSprites[0] = new Sprite(liftImage);
                    }
                    liftSprites[0].setPosition(528, 36);
                    break;
                case 6:
                    player.setRefPixelPosition(48, 60);
                    timeLimit = sixty;
                    beeCount = one;
                    butterflyCount = one;
                    platformLayer.fillCells(0, 9, four, one, four);
                    platformLayer.fillCells(0, 10, four, one, eight);
                    platformLayer.fillCells(5, 17, 10, one, four);
                    platformLayer.fillCells(5, 18, 10, two, eight);
                    platformLayer.fillCells(25, 14, three, one, four);
                    platformLayer.fillCells(25, 15, three, five, eight);
                    platformLayer.fillCells(33, 12, five, one, four);
                    platformLayer.fillCells(33, 13, five, seven, eight);
                    platformLayer.fillCells(38, 8, 3, one, four);
                    platformLayer.fillCells(38, 9, 3, 11, eight);
                    platformLayer.fillCells(46, 17, 10, one, four);
                    platformLayer.fillCells(46, 18, 10, two, eight);
                    platformLayer.fillCells(60, 17, four, one, four);
                    platformLayer.fillCells(60, 18, four, two, eight);
                    platformLayer.fillCells(62, 17, four, one, four);
                    platformLayer.fillCells(62, 18, four, two, eight);
                    platformLayer.fillCells(66, 15, six, one, four);
                    platformLayer.fillCells(66, 16, six, four, eight);
                    if (liftSprites == null) {
                        liftSprites = new Sprite[one];
                        liftSprites[0] = new Sprite(liftImage);
                    }
                    liftSprites[0].setPosition(120, 36);
                    break;
                case 7:
                    player.setRefPixelPosition(84, 60);
                    timeLimit = sixty;
                    beeCount = one;
                    butterflyCount = one;
                    platformLayer.fillCells(0, 12, three, one, three);
                    platformLayer.fillCells(0, 13, three, seven, 7);
                    platformLayer.fillCells(3, 17, eight, one, three);
                    platformLayer.fillCells(3, 18, eight, two, seven);
                    platformLayer.fillCells(11, 14, three, one, three);
                    platformLayer.fillCells(11, 15, three, five, 7);
                    platformLayer.fillCells(14, 17, five, one, three);
                    platformLayer.fillCells(14, 18, five, two, seven);
                    platformLayer.fillCells(30, 11, 11, one, three);
                    platformLayer.fillCells(30, 12, 11, one, seven);
                    platformLayer.fillCells(52, 14, three, one, three);
                    platformLayer.fillCells(52, 15, three, 5, seven);
                    platformLayer.fillCells(55, 17, five, one, three);
                    platformLayer.fillCells(55, 18, five, two, seven);
                    platformLayer.fillCells(65, 17, three, one, three);
                    platformLayer.fillCells(65, 18, three, two, seven);
                    platformLayer.fillCells(68, 14, four, one, three);
                    platformLayer.fillCells(68, 15, four, five, seven);
                    if (liftSprites == null) {
                        liftSprites = new Sprite[two];
                        liftSprites[0] = new Sprite(liftImage);
                        liftSprites[1] = new Sprite(liftImage);
                    }
                    liftSprites[0].setPosition(444, 36);
                    liftSprites[1].setPosition(180, 36);
                    break;
                case 8:
                    player.setRefPixelPosition(36, 60);
                    timeLimit = sixty;
                    beeCount = one;
                    butterflyCount = one;
                    platformLayer.fillCells(0, 11, 3, one, three);
                    platformLayer.fillCells(0, 12, 3, 8, 7);
                    platformLayer.fillCells(3, 17, 10, one, three);
                    platformLayer.fillCells(3, 18, 10, two, 7);
                    platformLayer.fillCells(13, 14, three, one, three);
                    platformLayer.fillCells(13, 15, three, 5, 7);
                    platformLayer.fillCells(16, 11, 4, one, three);
                    platformLayer.fillCells(16, 12, 4, 8, 7);
                    platformLayer.fillCells(30, 11, 4, one, three);
                    platformLayer.fillCells(30, 12, 4, 8, 7);
                    platformLayer.fillCells(34, 15, 4, one, three);
                    platformLayer.fillCells(34, 16, 4, four, 7);
                    platformLayer.fillCells(47, 15, seven, one, three);
                    platformLayer.fillCells(47, 16, seven, four, 7);
                    platformLayer.fillCells(59, 13, three, one, three);
                    platformLayer.fillCells(59, 14, three, six, 7);
                    platformLayer.fillCells(62, 17, 10, one, three);
                    platformLayer.fillCells(62, 18, 10, two, 7);
                    if (liftSprites == null) {
                        liftSprites = new Sprite[two];
                        liftSprites[0] = new Sprite(liftImage);
                        liftSprites[1] = new Sprite(liftImage);
                    }
                    liftSprites[0].setPosition(396, 36);
                    liftSprites[1].setPosition(180, 36);
                    break;
                case 9:
                    player.setRefPixelPosition(72, 60);
                    timeLimit = sixty;
                    beeCount = one;
                    butterflyCount = one;
                    platformLayer.fillCells(0, 17, 10, one, two);
                    platformLayer.fillCells(0, 18, 10, two, six);
                    platformLayer.fillCells(10, 13, three, one, two);
                    platformLayer.fillCells(10, 14, three, six, six);
                    platformLayer.fillCells(13, 17, 8, one, two);
                    platformLayer.fillCells(11, 18, 8, two, six);
                    platformLayer.fillCells(19, 12, three, one, two);
                    platformLayer.fillCells(19, 13, three, seven, six);
                    platformLayer.fillCells(26, 11, two, one, two);
                    platformLayer.fillCells(26, 12, two, 8, six);
                    platformLayer.fillCells(31, 9, three, one, two);
                    platformLayer.fillCells(31, 10, three, 10, six);
                    platformLayer.fillCells(36, 7, two, one, two);
                    platformLayer.fillCells(36, 8, two, 12, six);
                    platformLayer.fillCells(41, 9, two, one, two);
                    platformLayer.fillCells(41, 10, two, one, six);
                    platformLayer.fillCells(45, 11, three, one, two);
                    platformLayer.fillCells(45, 12, three, 8, six);
                    platformLayer.fillCells(58, 10, three, one, two);
                    platformLayer.fillCells(58, 11, three, nine, six);
                    platformLayer.fillCells(63, 8, two, one, two);
                    platformLayer.fillCells(64, 8, two, one, six);
                    platformLayer.fillCells(67, 12, five, one, two);
                    platformLayer.fillCells(67, 13, five, seven, six);
                    if (liftSprites == null) {
                        liftSprites = new Sprite[one];
                        liftSprites[0] = new Sprite(liftImage);
                    }
                    liftSprites[0].setPosition(516, 36);
                    break;
                case 10:
                    player.setRefPixelPosition(36, 60);
                    timeLimit = sixty;
                    beeCount = one;
                    butterflyCount = two;
                    platformLayer.fillCells(0, 12, four, one, two);
                    platformLayer.fillCells(0, 13, four, seven, six);
                    platformLayer.fillCells(4, 17, 13, one, two);
                    platformLayer.fillCells(4, 18, 13, two, six);
                    platformLayer.fillCells(14, 13, three, one, two);
                    platformLayer.fillCells(14, 14, three, six, six);
                    platformLayer.fillCells(26, 11, two, one, two);
                    platformLayer.fillCells(26, 12, two, eight, six);
                    platformLayer.fillCells(31, 13, two, one, two);
                    platformLayer.fillCells(31, 14, two, one, six);
                    platformLayer.fillCells(36, 14, two, one, two);
                    platformLayer.fillCells(36, 15, two, five, six);
                    platformLayer.fillCells(47, 15, two, one, two);
                    platformLayer.fillCells(47, 16, two, four, six);
                    platformLayer.fillCells(51, 11, two, one, two);
                    platformLayer.fillCells(51, 12, two, one, six);
                    platformLayer.fillCells(55, 14, two, one, two);
                    platformLayer.fillCells(55, 15, two, five, six);
                    platformLayer.fillCells(59, 13, two, one, two);
                    platformLayer.fillCells(59, 14, two, six, six);
                    platformLayer.fillCells(63, 11, three, one, two);
                    platformLayer.fillCells(63, 12, three, eight, six);
                    platformLayer.fillCells(67, 8, five, one, two);
                    platformLayer.fillCells(67, 9, five, 11, six);
                    if (liftSprites == null) {
                        liftSprites = new Sprite[two];
                        liftSprites[0] = new Sprite(liftImage);
                        liftSprites[1] = new Sprite(liftImage);
                    }
                    liftSprites[0].setPosition(396, 36);
                    liftSprites[1].setPosition(144, 36);
                    break;
                case 11:
                    player.setRefPixelPosition(48, 60);
                    timeLimit = sixty;
                    beeCount = two;
                    butterflyCount = two;
                    platformLayer.fillCells(0, 7, three, one, three);
                    platformLayer.fillCells(0, 8, three, twelve, 7);
                    platformLayer.fillCells(6, 8, three, one, three);
                    platformLayer.fillCells(6, 9, three, eleven, 7);
                    platformLayer.fillCells(11, 10, three, one, three);
                    platformLayer.fillCells(11, 11, three, nine, 7);
                    platformLayer.fillCells(16, 17, 8, one, three);
                    platformLayer.fillCells(16, 18, 8, two, 7);
                    platformLayer.fillCells(33, 10, three, one, three);
                    platformLayer.fillCells(33, 11, three, nine, 7);
                    platformLayer.fillCells(40, 8, three, one, three);
                    platformLayer.fillCells(40, 9, three, eleven, 7);
                    platformLayer.fillCells(52, 10, two, one, three);
                    platformLayer.fillCells(52, 11, two, nine, 7);
                    platformLayer.fillCells(54, 17, 8, one, three);
                    platformLayer.fillCells(54, 18, 8, two, 7);
                    platformLayer.fillCells(62, 10, two, one, three);
                    platformLayer.fillCells(62, 11, two, nine, 7);
                    platformLayer.fillCells(67, 8, five, one, three);
                    platformLayer.fillCells(67, 9, five, 11, 7);
                    if (liftSprites == null) {
                        liftSprites = new Sprite[two];
                        liftSprites[0] = new Sprite(liftImage);
                        liftSprites[1] = new Sprite(liftImage);
                    }
                    liftSprites[0].setPosition(456, 36);
                    liftSprites[1].setPosition(228, 36);
                    break;
                case 12:
                    player.setRefPixelPosition(132, 24);
                    timeLimit = sixty;
                    beeCount = two;
                    butterflyCount = two;
                    platformLayer.fillCells(0, 5, 5, one, two);
                    platformLayer.fillCells(0, 6, 5, 14, six);
                    platformLayer.fillCells(3, 9, 5, one, two);
                    platformLayer.fillCells(3, 10, 5, 10, six);
                    platformLayer.fillCells(7, 13, three, one, two);
                    platformLayer.fillCells(7, 14, three, six, six);
                    platformLayer.fillCells(18, 12, three, one, two);
                    platformLayer.fillCells(18, 13, three, 7, six);
                    platformLayer.fillCells(21, 10, four, one, two);
                    platformLayer.fillCells(21, 11, four, 9, six);
                    platformLayer.fillCells(25, 7, 5, one, two);
                    platformLayer.fillCells(25, 8, 5, 12, six);
                    platformLayer.fillCells(33, 7, 5, one, two);
                    platformLayer.fillCells(33, 8, 5, two, six);
                    platformLayer.fillCells(41, 7, 5, one, two);
                    platformLayer.fillCells(41, 8, 5, 12, six);
                    platformLayer.fillCells(46, 10, four, one, two);
                    platformLayer.fillCells(46, 11, four, 9, six);
                    platformLayer.fillCells(50, 12, three, one, two);
                    platformLayer.fillCells(50, 13, three, 7, six);
                    platformLayer.fillCells(61, 17, 8, one, two);
                    platformLayer.fillCells(61, 18, 8, two, six);
                    platformLayer.fillCells(68, 13, four, one, two);
                    platformLayer.fillCells(68, 14, four, six, six);
                    if (liftSprites == null) {
                        liftSprites = new Sprite[two];
                        liftSprites[0] = new Sprite(liftImage);
                        liftSprites[1] = new Sprite(liftImage);
                    }
                    liftSprites[0].setPosition(576, 36);
                    liftSprites[1].setPosition(60, 36);
                    break;
                case 13:
                    player.setRefPixelPosition(60, 60);
                    timeLimit = sixty;
                    beeCount = two;
                    butterflyCount = two;
                    platformLayer.fillCells(4, 17, 10, one, two);
                    platformLayer.fillCells(4, 18, 10, two, six);
                    platformLayer.fillCells(4, 9, eight, one, two);
                    platformLayer.fillCells(4, 10, eight, one, six);
                    platformLayer.fillCells(21, 17, 10, one, two);
                    platformLayer.fillCells(21, 18, 10, two, six);
                    platformLayer.fillCells(24, 9, 5, one, two);
                    platformLayer.fillCells(24, 10, 5, one, six);
                    platformLayer.fillCells(34, 14, three, one, two);
                    platformLayer.fillCells(34, 15, three, one, six);
                    platformLayer.fillCells(39, 17, 10, one, two);
                    platformLayer.fillCells(39, 18, 10, two, six);
                    platformLayer.fillCells(57, 14, three, one, two);
                    platformLayer.fillCells(57, 15, three, five, six);
                    platformLayer.fillCells(62, 12, three, one, two);
                    platformLayer.fillCells(62, 13, three, seven, six);
                    platformLayer.fillCells(67, 10, five, one, two);
                    platformLayer.fillCells(67, 11, five, nine, six);
                    if (liftSprites == null) {
                        liftSprites = new Sprite[two];
                        liftSprites[0] = new Sprite(liftImage);
                        liftSprites[1] = new Sprite(liftImage);
                    }
                    liftSprites[0].setPosition(516, 36);
                    liftSprites[1].setPosition(96, 36);
                    break;
                case 14:
                    player.setRefPixelPosition(48, 60);
                    timeLimit = sixty;
                    beeCount = two;
                    butterflyCount = two;
                    platformLayer.fillCells(0, 10, 3, one, four);
                    platformLayer.fillCells(0, 11, 3, 9, eight);
                    platformLayer.fillCells(5, 12, 3, one, four);
                    platformLayer.fillCells(5, 13, 3, seven, eight);
                    platformLayer.fillCells(10, 14, 3, one, four);
                    platformLayer.fillCells(10, 15, 3, five, eight);
                    platformLayer.fillCells(21, 14, 3, one, four);
                    platformLayer.fillCells(21, 15, 3, five, eight);
                    platformLayer.fillCells(26, 12, 3, one, four);
                    platformLayer.fillCells(26, 13, 3, 7, eight);
                    platformLayer.fillCells(31, 10, 3, one, four);
                    platformLayer.fillCells(31, 11, 3, 9, eight);
                    platformLayer.fillCells(36, 15, eleven, one, four);
                    platformLayer.fillCells(36, 16, eleven, one, eight);
                    platformLayer.fillCells(49, 10, two, one, four);
                    platformLayer.fillCells(49, 11, two, 9, eight);
                    platformLayer.fillCells(53, 12, two, one, four);
                    platformLayer.fillCells(53, 13, two, seven, eight);
                    platformLayer.fillCells(64, 12, two, one, four);
                    platformLayer.fillCells(64, 13, two, seven, eight);
                    platformLayer.fillCells(68, 10, four, one, four);
                    platformLayer.fillCells(68, 11, four, 9, eight);
                    if (liftSprites == null) {
                        liftSprites = new Sprite[two];
                        liftSprites[0] = new Sprite(liftImage);
                        liftSprites[1] = new Sprite(liftImage);
                    }
                    liftSprites[0].setPosition(600, 36);
                    liftSprites[1].setPosition(96, 36);
                    break;
                case 15:
                    player.setRefPixelPosition(60, 60);
                    timeLimit = sixty;
                    beeCount = two;
                    butterflyCount = three;
                    platformLayer.fillCells(0, 8, three, one, two);
                    platformLayer.fillCells(0, 9, three, 11, six);
                    platformLayer.fillCells(6, 10, two, one, two);
                    platformLayer.fillCells(6, 11, two, nine, six);
                    platformLayer.fillCells(11, 12, three, one, two);
                    platformLayer.fillCells(11, 13, three, seven, six);
                    platformLayer.fillCells(17, 10, two, one, two);
                    platformLayer.fillCells(17, 11, two, nine, six);
                    platformLayer.fillCells(21, 8, three, one, two);
                    platformLayer.fillCells(21, 9, three, 11, six);
                    platformLayer.fillCells(32, 8, three, one, two);
                    platformLayer.fillCells(32, 9, three, 11, six);
                    platformLayer.fillCells(38, 10, two, one, two);
                    platformLayer.fillCells(38, 11, two, nine, six);
                    platformLayer.fillCells(43, 14, one, one, two);
                    platformLayer.fillCells(43, 15, one, five, six);
                    platformLayer.fillCells(47, 14, one, one, two);
                    platformLayer.fillCells(47, 15, one, five, six);
                    platformLayer.fillCells(51, 12, two, one, two);
                    platformLayer.fillCells(51, 13, two, seven, six);
                    platformLayer.fillCells(55, 10, two, one, two);
                    platformLayer.fillCells(55, 11, two, nine, six);
                    platformLayer.fillCells(64, 10, two, one, two);
                    platformLayer.fillCells(64, 11, two, nine, six);
                    platformLayer.fillCells(68, 12, four, one, two);
                    platformLayer.fillCells(68, 13, four, seven, six);
                    if (liftSprites == null) {
                        liftSprites = new Sprite[two];
                        liftSprites[0] = new Sprite(liftImage);
                        liftSprites[1] = new Sprite(liftImage);
                    }
                    liftSprites[0].setPosition(612, 36);
                    liftSprites[1].setPosition(228, 36);
                    break;
                case 16:
                    player.setRefPixelPosition(108, 60);
                    // The last three levels allow 120 seconds.
                    timeLimit = oneTwenty;
                    beeCount = two;
                    butterflyCount = two;
                    platformLayer.fillCells(0, 14, eight, one, two);
                    platformLayer.fillCells(0, 15, eight, one, six);
                    platformLayer.fillCells(16, 17, twelve, one, two);
                    platformLayer.fillCells(16, 18, twelve, two, six);
                    platformLayer.fillCells(36, 7, three, one, two);
                    platformLayer.fillCells(36, 8, three, twelve, six);
                    platformLayer.fillCells(47, 9, three, one, two);
                    platformLayer.fillCells(47, 10, three, 10, six);
                    platformLayer.fillCells(52, 12, three, one, two);
                    platformLayer.fillCells(52, 13, three, one, six);
                    platformLayer.fillCells(64, 9, two, one, two);
                    platformLayer.fillCells(64, 10, two, 10, six);
                    platformLayer.fillCells(68, 11, four, one, two);
                    platformLayer.fillCells(68, 12, four, eight, six);
                    // Levels 16 to 18 use all four lift slots.
                    if (liftSprites == null) {
                        liftSprites = new Sprite[four];
                        liftSprites[0] = new Sprite(liftImage);
                        liftSprites[1] = new Sprite(liftImage);
                        liftSprites[2] = new Sprite(liftImage);
                        liftSprites[3] = new Sprite(liftImage);
                    }
                    liftSprites[0].setPosition(24, 36);
                    liftSprites[1].setPosition(396, 36);
                    liftSprites[2].setPosition(600, 36);
                    liftSprites[3].setPosition(264, 36);
                    break;
                case 17:
                    player.setRefPixelPosition(12, 60);
                    timeLimit = oneTwenty;
                    beeCount = three;
                    butterflyCount = three;
                    platformLayer.fillCells(0, 14, ten, one, two);
                    platformLayer.fillCells(0, 15, ten, one, six);
                    platformLayer.fillCells(38, 11, three, one, two);
                    platformLayer.fillCells(38, 12, three, one, six);
                    platformLayer.fillCells(47, 11, three, one, two);
                    platformLayer.fillCells(47, 12, three, one, six);
                    platformLayer.fillCells(63, 11, two, one, two);
                    platformLayer.fillCells(63, 12, two, eight, six);
                    platformLayer.fillCells(68, 13, four, one, two);
                    platformLayer.fillCells(68, 14, four, six, six);
                    if (liftSprites == null) {
                        liftSprites = new Sprite[four];
                        liftSprites[0] = new Sprite(liftImage);
                        liftSprites[1] = new Sprite(liftImage);
                        liftSprites[2] = new Sprite(liftImage);
                        liftSprites[3] = new Sprite(liftImage);
                    }
                    liftSprites[0].setPosition(72, 36);
                    liftSprites[1].setPosition(168, 36);
                    liftSprites[2].setPosition(264, 36);
                    liftSprites[3].setPosition(576, 36);
                    break;
                case 18:
                    player.setRefPixelPosition(24, 60);
                    timeLimit = oneTwenty;
                    beeCount = three;
                    butterflyCount = three;
                    platformLayer.fillCells(0, 11, four, one, two);
                    platformLayer.fillCells(0, 12, four, eight, six);
                    platformLayer.fillCells(8, 13, three, one, two);
                    platformLayer.fillCells(8, 14, three, six, six);
                    platformLayer.fillCells(48, 9, two, one, two);
                    platformLayer.fillCells(48, 10, two, 10, six);
                    platformLayer.fillCells(54, 11, two, one, two);
                    platformLayer.fillCells(54, 12, two, eight, six);
                    platformLayer.fillCells(60, 11, two, one, two);
                    platformLayer.fillCells(60, 12, two, eight, six);
                    platformLayer.fillCells(66, 9, four, one, two);
                    platformLayer.fillCells(66, 10, four, 10, six);
                    if (liftSprites == null) {
                        liftSprites = new Sprite[four];
                        liftSprites[0] = new Sprite(liftImage);
                        liftSprites[1] = new Sprite(liftImage);
                        liftSprites[2] = new Sprite(liftImage);
                        liftSprites[3] = new Sprite(liftImage);
                    }
                    liftSprites[0].setPosition(84, 36);
                    liftSprites[1].setPosition(180, 36);
                    liftSprites[2].setPosition(288, 36);
                    liftSprites[3].setPosition(396, 36);
                    break;
            }
            // The layer starts at x -98, so tile column 0 lies left of world x 0 and the view can
            // scroll to minViewX, -96.
            platformLayer.setPosition(-98, 0);
            for (int i = zero; i < frameIndices.length; i++) {
                // Decorations are rebuilt on each level, with fr.png loaded once per sprite and
                // cut into 32 by 25 frames.
                decorationSprites[i] = new Sprite(Image.createImage("/fr.png"), 32, 25);
                decorationSprites[i].setFrame(frameIndices[i]);
                decorationSprites[i].setPosition(positionsX[level - one][i], positionsY[level - one][i] + 8);
            }
            // LayerManager paints the first appended layer on top. With this order the player
            // covers the lifts, the lifts cover the bones, the bones cover butterflies and bees,
            // all of them cover the platforms, and the decorations sit behind the platforms.
            layerManager.append(player);
            if (liftSprites != null) {
                for (int i = 0; i < liftSprites.length; i++) {
                    layerManager.append(liftSprites[i]);
                }
            }
            // Bones are placed after the tiles are filled, since placement avoids overlapping
            // tiles.
            placeBones();
            for (int i = zero; i < bones.length; i++) {
                layerManager.append(bones[i]);
            }
            for (int i = zero; i < butterflyCount; i++) {
                layerManager.append(butterflies[i]);
            }
            for (int i = zero; i < beeCount; i++) {
                layerManager.append(bees[i]);
            }
            layerManager.append(platformLayer);
            // Decorations are added only on levels 1 to 8, 11 and 14.
            if (level != 9 && level != 10 && level != 12 && level != 13
                    && level != 15 && level != 16 && level != 17 && level != 18) {
                for (int i = zero; i < frameIndices.length; i++) {
                    layerManager.append(decorationSprites[i]);
                }
            }
            // The view starts at world x 0 with no camera movement pending.
            minViewX = -96;
            maxViewX = 592;
            viewX = zero;
            scrollVelocity = 0;
            viewTarget = 0;
            layerManager.setViewWindow(viewX, zero, 176, 220);
        } catch (Exception ex) {
            System.out.println("caught in create tiles" + ex);
        }
    }

    /**
     * Draws the menu for states 0 to 3: the background, each label of menuItems[screenState]
     * centred at x 88 in font 0 with rows 23 px apart, and the cursor sprite to the right of the
     * selected row. For the six-item main menu resetMenuCursor gives a top of 45, so the rows sit
     * at 45, 68, 91, 114, 137 and 160.
     */
    private void drawMenu(Graphics g) {
        try {

            g.drawImage(backImage, 0, 0, 0);
            for (int i = 0; i < menuItemCount; i++) {
                if (i == menuCursor) {
                    // The cursor's x is the centre plus half the label width, (length * 13) / 2,
                    // so for START it is 88 + 32 = 120. Its y is the row's y minus 9.
                    cursorSprite.setPosition(88 + menuItems[screenState][i].length() * charWidth / 2, menuTopY - 15 + i * (lineHeight + lineGap) + 6);
                    cursorSprite.paint(g);
                }
                drawText(g, menuItems[screenState][i], 88, menuTopY + i * (lineHeight + lineGap), 17, 0);
            }
            // Advancing here animates the cursor once per paint.
            cursorSprite.nextFrame();
        } catch (Exception ex) {
            System.out.println("in drawMenuScreens : " + ex);
        }
        if (screenState == 17) {
            drawHighScores(g);
        }
        if (screenState == 0 || screenState == 3 || screenState == 1 || screenState == 2) {
            drawSoftKeys(g, "SELECT", null);

        }
    }

    /**
     * Draws optional soft-key labels in font 1 with their top at y 212: the left label at x 2,
     * left-aligned, and the right label ending at x 168. A null label is skipped.
     */
    private void drawSoftKeys(Graphics g, String left, String right) {
        if (left != null) {
            drawText(g, left, 2, 220 - softkeyOffset, 36, 1);
        }
        if (right != null) {
            drawText(g, right, 176 - smallCharWidth, 220 - softkeyOffset, 40, 1);
        }
    }

    /**
     * Sets up the menu for the current state. It must be called after screenState is set to 0 to
     * 3, since it reads that row of menuItems. menuTopY centres the rows around y 90 with an 18 px
     * step, so 3 items give 90 - 18 = 72.
     */
    private void resetMenuCursor() {
        menuItemCount = menuItems[screenState].length;
        menuTopY = 90 - (menuItemCount - 1) * (lineHeight + 5) / 2;
        menuCursor = zero;
    }

    /**
     * Draws text from a bitmap font image by clipping one glyph cell at a time. Letters A to Z map
     * to glyph indexes 0 to 25, digits 0 to 9 map to 26 to 35, and the symbols in the switch get
     * their own indexes. A space maps to -33, which shifts the sheet outside the clip, so it draws
     * as a blank cell. The clip is reset to the full screen at the end, even for empty text.
     */
    private void drawText(Graphics g, String text, int x, int y, int anchor, int fontIndex) {
        if (text.length() > 0) {
            int glyphIndex = 0;
            int glyphY = 0;
            int glyphX = 0;
            int startX = x;
            int charWidth;
            int glyphColumns;
            // Font 1 has smallCharWidth-wide cells with smallCharColumns glyphs per row. Fonts 0
            // and 2 have charColumns, which is 7, glyphs per row.
            if (fontIndex == 1) {
                charWidth = smallCharWidth;
                glyphColumns = smallCharColumns;
            } else if (fontIndex == 2) {
                charWidth = wideCharWidth;
                glyphColumns = charColumns;
            } else {
                charWidth = this.charWidth;
                glyphColumns = charColumns;
            }
            // Anchor 17 centres the text on x and anchors 24 or 40 right-align it; any other
            // anchor starts the text at x. Centring uses half the cell width rounded down, so
            // "MAIN MENU" in font 0 starts at 88 - 9 * 6 = 34.
            if (anchor == 17) {
                startX = x - text.length() * (charWidth >> one);
            } else if (anchor == 24 || anchor == 40) {
                startX = x - text.length() * charWidth;
            }
            for (int i = zero; i < text.length(); i++) {
                if (text.charAt(i) >= 48 && text.charAt(i) <= 57) {
                    glyphIndex = (text.charAt(i) - 22);
                } else {
                    glyphIndex = (text.charAt(i) - 65);
                }
                switch (text.charAt(i)) {
                    case '%':
                        glyphIndex = 42;
                        break;
                    case '$':
                        glyphIndex = 31;
                        break;
                    case '.':
                        glyphIndex = 29;
                        break;
                    case ',':
                        glyphIndex = 30;
                        break;
                    case ':':
                        glyphIndex = 28;
                        break;
                    case '[':
                        glyphIndex = 26;
                        break;
                    case ']':
                        glyphIndex = 27;
                        break;
                    default:
                        break;
                }
                // Splits the glyph index into a column (index mod glyphColumns) and a row (index /
                // glyphColumns), each scaled by charWidth to give pixel offsets into the font sheet.
                // For example, with width 8 and 6 glyphs per row, index 13 becomes column 1 and
                // row 2, giving offsets 8 and 16.
                glyphX = ((glyphIndex - (glyphIndex / glyphColumns) * glyphColumns) * charWidth);
                glyphY = ((glyphIndex / glyphColumns) * charWidth);
                // The clip is the glyph's square cell on screen, and the whole font image is drawn
                // shifted so that the wanted glyph lands inside it.
                g.setClip(startX + i * charWidth, y, charWidth, charWidth);
                g.drawImage(fontImages[fontIndex], startX + i * charWidth - glyphX, y - glyphY, 20);
            }
        }
        g.setClip(zero, zero, 176, 220);
    }

    /**
     * Splits a sentence into lines no wider than pixelWidth at smallCharWidth pixels per
     * character, writes them into wrappedLines, and returns the line count. A '~' forces a line
     * break. The buffer holds 200 lines, so longer text overflows the array.
     */
    private int wrapText(String sentence, int pixelWidth) {
        // word holds the current line so far, not a single word.
        String word = "";
        wrappedLines = new String[200];
        int writeIndex = 0;
        int lastSpace = 0;
        int lastSpaceIndex = 0;
        int lineLength = 0;
        for (int i = 0; i < sentence.length(); i++) {
            lineLength++;
            word = word + sentence.charAt(i);
            int width = word.length() * smallCharWidth;
            if (sentence.charAt(i) == ' ' || sentence.charAt(i) == '.' || sentence.charAt(i) == '!' || sentence.charAt(i) == '?' || sentence.charAt(i) == ','
                    || sentence.charAt(i) == '-' || sentence.charAt(i) == '=') {
                // lastSpace is the sentence index of the last break character, and lastSpaceIndex
                // is its 1-based place in the current line, so a cut keeps the break character on
                // the line.
                lastSpace = i;
                lastSpaceIndex = lineLength;
            }
            if (sentence.charAt(i) == '~') {
                // A '~' right at the start of a line (lineLength == 1) writes nothing, so '~~'
                // gives a single break here, not an empty line.
                if (lineLength != one) {
                    if (word.length() > zero) {
                        wrappedLines[writeIndex] = word.substring(0, word.length() - one);
                    } else {
                        wrappedLines[writeIndex] = "";
                    }
                    writeIndex++;
                }
                word = "";
                lineLength = 0;
                lastSpaceIndex = 0;
            }
            // The line is emitted when it reaches pixelWidth (150 px is 19 chars at 8 px) or when
            // the last character has been read.
            if (width >= pixelWidth || i >= sentence.length() - one) {
                if (lastSpaceIndex <= zero) {
                    // At the end of the text with the line still under pixelWidth, the rest is
                    // emitted as the final line and the method returns.
                    if (width < pixelWidth) {
                        wrappedLines[writeIndex] = word.substring(zero, word.length());
                        writeIndex++;
                        return writeIndex;
                    }
                    if (word.length() > zero) {
                        wrappedLines[writeIndex] = word.substring(0, word.length() - one);
                    } else {
                        wrappedLines[writeIndex] = "";
                    }
                    // When the line has no break character, it is cut before its last character,
                    // and i-- makes the loop read that character again at the start of the next
                    // line.
                    i--;
                    writeIndex++;
                    word = "";
                    lineLength = 0;
                    lastSpaceIndex = 0;
                } else {
                    if (width < pixelWidth) {
                        wrappedLines[writeIndex] = word.substring(zero, word.length());
                        writeIndex++;
                        return writeIndex;
                    }
                    // Cuts after the last break character and restarts from it; the loop's i++
                    // then moves to the character after lastSpace.
                    wrappedLines[writeIndex] = word.substring(0, lastSpaceIndex);
                    i = lastSpace;
                    writeIndex++;
                    word = "";
                    lineLength = 0;
                    lastSpaceIndex = 0;
                }

            }
        }
        return writeIndex;
    }

    /**
     * Paints one page of wrapped lines starting at firstLine. linesPerPage = height / 16, so 150
     * gives 9 lines and 200 gives 12. The scroll keys read linesPerPage, so this must run at least
     * once before scrolling.
     */
    private void drawScrollText(Graphics g, int x, int y, int anchor, int color, int height) {
        g.setColor(color);
        int lineSpacing = (softkeyOffset + eight);
        linesPerPage = height / lineSpacing;
        // Reads linesPerPage entries starting at firstLine. Entries past lineCount are null and
        // are skipped, as long as firstLine + linesPerPage stays within the 200-entry buffer.
        for (int i = firstLine; i < firstLine + linesPerPage; i++) {
            if (wrappedLines[i] != null) {
                drawText(g, wrappedLines[i], x, y + (i - firstLine) * lineSpacing, anchor, one);
            }
        }
    }

    /**
     * arrowImage holds two arrows side by side, and each half is picked by clipping to half the
     * image width. The left half is shown at the top, at x 82, when there are lines above. The
     * right half is shown at the bottom, ending at x 100, when lines remain below.
     */
    private void drawScrollArrows(Graphics g) {
        if (firstLine > zero) {
            g.setClip(82, zero, arrowImage.getWidth() / two, arrowImage.getHeight());
            g.drawImage(arrowImage, 82, 0, 20);
        }
        if (firstLine + linesPerPage < lineCount) {
            g.setClip(100 - arrowImage.getWidth() / 2, 220 - arrowImage.getHeight(), arrowImage.getWidth() / 2, arrowImage.getHeight());
            g.drawImage(arrowImage, 100, 220 - arrowImage.getHeight(), 24);

        }
        g.setClip(0, 0, 176, 220);
    }

    /**
     * Draws the background, the cursor and the labelled rows in the same layout as drawMenu; any
     * exception is caught and printed.
     */
    private void drawHighScores(Graphics g) {
        try {
            g.drawImage(backImage, zero, zero, zero);
            for (int i = zero; i < menuItemCount; i++) {
                if (i == menuCursor) {
                    cursorSprite.setPosition(88 + menuItems[4][i].length() * charWidth / 2, menuTopY - 15 + i * (lineHeight + lineGap) + 6);
                    cursorSprite.paint(g);
                }
                drawText(g, menuItems[4][i], 88, menuTopY + i * (lineHeight + lineGap), 17, 0);
            }
            cursorSprite.nextFrame();
        } catch (Exception ex) {
            System.out.println("in drawMenuScreens : " + ex);
        }
    }

    /**
     * The game thread. Each pass reads the key state, handles the one pending key press as a
     * screen change, advances the current screen, keeps the menu music going and repaints. It then
     * sleeps so that a pass takes at least 50 ms. The loop ends when stopped is set, by the exit
     * confirmation or an interrupt, and then stops the sounds and destroys the midlet.
     */
    public final void run() {
        while (!stopped) {
            try {
                long startTime = System.currentTimeMillis();
                keyStates = getKeyStates();
                // During play, movement comes from the polled key state on every tick, except
                // while the player is in death state 5.
                if (screenState == 6) {
                    frameCount++;
                    if (player.state != 5) {
                        player.handleInput(keyStates);
                    }
                }
                if (keyPending) {
                    // On the splash, only frame 1 accepts a key, which goes straight to the main
                    // menu with its music.
                    if (screenState == -1) {
                        if (splashFrame == one) {
                            screenState = zero;
                            resetMenuCursor();
                            soundManager.playSound(zero);
                        }
                    } else if (pendingKey == -6 || getGameAction(pendingKey) == FIRE) {
                        switch (screenState) {
                            case 0:
                                // Main menu rows, in order: start, sound, high scores, help,
                                // about, exit.
                                switch (menuCursor) {
                                    case 0:
                                        screenState = one;
                                        resetMenuCursor();
                                        break;
                                    case 1:
                                        soundsFromPause = zero;
                                        screenState = 12;
                                        break;
                                    case 2:
                                        screenState = 4;
                                        break;
                                    case 3:
                                        // Help and about are wrapped to a width of 150 px and
                                        // shown from the first line.
                                        lineCount = wrapText(helpText, 150);
                                        firstLine = zero;
                                        screenState = 7;
                                        break;
                                    case 4:
                                        lineCount = wrapText(aboutText, 150);
                                        firstLine = zero;
                                        screenState = 8;
                                        break;
                                    case 5:
                                        // exitFromMainMenu tells the confirmation screen whether
                                        // yes quits the application or returns to the main menu.
                                        exitFromMainMenu = one;
                                        screenState = 5;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 1:
                                switch (menuCursor) {
                                    case 0:
                                        // New game and continue go through the one-tick states 9
                                        // and 11, which the update switch below turns into the
                                        // level intro.
                                        screenState = 9;
                                        break;
                                    case 1:
                                        screenState = 11;
                                        break;
                                    case 2:
                                        screenState = zero;
                                        resetMenuCursor();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 2:
                                switch (menuCursor) {
                                    case 0:
                                        screenState = 12;
                                        break;
                                    case 1:
                                        screenState = 17;
                                        break;
                                    case 2:
                                        screenState = zero;
                                        resetMenuCursor();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 3:
                                switch (menuCursor) {
                                    case 0:
                                        // Resume adds the time spent paused, so the level clock
                                        // carries on where it stopped; a 10 s pause adds 10000 to
                                        // pausedTime.
                                        pausedTime += (System.currentTimeMillis() - pauseStartTime);
                                        screenState = 6;
                                        break;
                                    case 1:
                                        soundsFromPause = one;
                                        screenState = 12;
                                        break;
                                    case 2:
                                        exitFromMainMenu = zero;
                                        screenState = 5;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 5:
                                // Yes from the pause menu drops the running game and returns to
                                // the main menu without saving it.
                                if (exitFromMainMenu == zero) {
                                    screenState = zero;
                                    soundManager.playSound(zero);
                                    resetMenuCursor();
                                } else {
                                    // Yes from the main menu: loadGame puts the stored level and
                                    // score back, the current volume replaces the stored one and
                                    // is saved, and then stopped ends the loop.
                                    savedVolume = volume;
                                    loadGame();
                                    volume = savedVolume;
                                    saveGame();
                                    stopped = true;
                                }
                                break;
                            case 10:
                                // Select on level details advances the level, saves level and
                                // score, and shows the intro. After level 18 the game is over
                                // instead.
                                if (level != eighteen) {
                                    level += one;
                                    saveGame();
                                    screenState = 14;
                                } else {
                                    screenState = 15;
                                }
                                break;
                            case 13:
                                screenState = stateBeforeHide;
                                break;
                            case 15:
                                // A score at least equal to the lowest slot, slot 4, opens name
                                // entry with a cleared six-character buffer; otherwise the high
                                // scores are shown.
                                if (score >= highScores[highScoreSlots - one]) {
                                    screenState = 16;
                                    nameCursorVisible = true;
                                    for (int i = zero; i < nameMaxLength; i++) {
                                        nameChars[i] = ' ';
                                    }
                                    nameLength = zero;
                                    nameCharRepeat = zero;
                                    lastNameKey = -one;
                                } else {
                                    screenState = 4;
                                }
                                break;
                            case 14:
                                // Starts the level shown on the intro. The clocks and respawn
                                // count are cleared, and layerManager, liftSprites and bonusSprite
                                // are set to null so that loadLevel and the bonus creators build
                                // fresh ones. levelStartTime is set after loading, so load time is
                                // not counted against the level.
                                levelStartTime = zero;
                                elapsedSeconds = zero;
                                pausedTime = zero;
                                pauseStartTime = zero;
                                respawnCount = zero;
                                layerManager = null;
                                liftSprites = null;
                                bonusSprite = null;
                                loadBackground();
                                loadLevel();
                                System.gc();
                                soundManager.stopSounds();
                                soundManager.playSound(1);
                                levelStartTime = System.currentTimeMillis();
                                screenState = 6;
                                break;
                            default:
                                break;
                        }
                    } else if (pendingKey == -7) {
                        switch (screenState) {
                            // Back from the high scores, help or about returns to the main menu.
                            case 4:
                                screenState = zero;
                                resetMenuCursor();
                                break;
                            case 7:
                            case 8:
                                screenState = zero;
                                resetMenuCursor();
                                break;
                            // Back during play pauses the game; pauseStartTime lets resume add the
                            // pause length to pausedTime.
                            case 6:
                                screenState = 3;
                                resetMenuCursor();
                                pauseStartTime = System.currentTimeMillis();
                                break;
                            case 5:
                                if (exitFromMainMenu == zero) {
                                    screenState = 3;
                                    resetMenuCursor();
                                } else {
                                    screenState = zero;
                                    resetMenuCursor();
                                }
                                break;
                            case 12:
                                if (soundsFromPause == zero) {
                                    // Back from the sounds screen writes the chosen volume
                                    // together with the stored level and score, then returns to
                                    // the main menu.
                                    savedVolume = volume;
                                    loadGame();
                                    volume = savedVolume;
                                    saveGame();
                                    screenState = zero;
                                    resetMenuCursor();
                                } else {
                                    // The running game's level and score are kept aside too, so
                                    // only the stored volume changes.
                                    int runningLevel = level, runningScore = score;
                                    savedVolume = volume;
                                    loadGame();
                                    volume = savedVolume;
                                    saveGame();
                                    level = runningLevel;
                                    score = runningScore;
                                    screenState = 3;
                                    resetMenuCursor();
                                }
                                break;
                            case 16:
                                // OK needs at least one character. It freezes the name, stores the
                                // score in slot 4 and shows the re-sorted table.
                                if (nameLength >= one) {
                                    nameCursorVisible = false;
                                    System.gc();
                                    insertScore(score);
                                    screenState = 4;
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Key code -2 moves down: menus wrap to the top, and help and about scroll
                        // one line. Up uses the UP game action instead.
                        if (pendingKey == -2) {
                            if (screenState >= zero && screenState <= three) {
                                if (menuCursor >= menuItemCount - one) {
                                    menuCursor = zero;
                                } else {
                                    menuCursor++;
                                }
                            } else if (screenState == 8) {
                                // About may scroll until three lines past the end of its text,
                                // while help stops once its last line is on screen. With 10 help
                                // lines and 9 per page, firstLine stops at 1.
                                if (firstLine + linesPerPage < lineCount + three) {
                                    firstLine++;
                                }
                            } else if (screenState == 7) {
                                if (firstLine + linesPerPage < lineCount) {
                                    firstLine++;
                                }
                            } else if (screenState == 17) {
                                if (menuCursor >= menuItemCount - one) {
                                    menuCursor = zero;
                                } else {
                                    menuCursor++;
                                }
                            }
                        } else if (getGameAction(pendingKey) == UP) {
                            if (screenState >= zero && screenState <= three) {
                                if (menuCursor <= zero) {
                                    menuCursor = menuItemCount - one;
                                } else {
                                    menuCursor--;
                                }
                            } else if (screenState == 8) {
                                if (firstLine > zero) {
                                    firstLine--;
                                }
                            } else if (screenState == 7) {
                                if (firstLine > zero) {
                                    firstLine--;
                                }
                            }
                            // The flag is set on any up action when the player is in the air and
                            // jumpKeyHeld is false; keyReleased clears jumpKeyHeld.
                            if(!player.landed && !jumpKeyHeld){
                                spinRequested = true;
                            }
                        } else if (getGameAction(pendingKey) == LEFT) {
                            // Left and right change the volume by 10 within 0 to 100, on the
                            // sounds screen only, and pass it to the sound manager at once.
                            if (screenState == 12) {
                                if (volume != zero) {
                                    volume -= 10;
                                    soundManager.setVolume(volume);
                                }
                            }
                        } else if (getGameAction(pendingKey) == RIGHT) {
                            if (screenState == 12) {
                                if (volume < 100) {
                                    volume += 10;
                                    soundManager.setVolume(volume);
                                }
                            }
                        } else if (pendingKey == KEY_POUND && screenState == 6) {
                            // The pound key ends the level early. Setting levelStartTime to 0
                            // makes the next play tick count seconds from the epoch, so
                            // elapsedSeconds exceeds timeLimit and state 10 follows on level 18 as
                            // well.
                            levelStartTime = zero;
                            if (level == eighteen) {
                                level = eighteen;
                            } else {
                                screenState = 10;
                            }
                        }
                    }
                    keyPending = false;
                }
                try {
                    switch (screenState) {
                        case -1:
                            // The splash shows frame 0 for splashDelay (2 s), then frame 1 for
                            // another 2 s, then the main menu opens. From frame 1, a key press
                            // also opens the menu.
                            if (splashFrame == zero) {
                                if (System.currentTimeMillis()
                                        - splashTimestamp > splashDelay) {
                                    splashFrame = one;
                                    splashTimestamp = System
                                            .currentTimeMillis();
                                }
                            } else if (System.currentTimeMillis()
                                    - splashTimestamp > splashDelay) {
                                screenState = zero;
                                resetMenuCursor();
                                soundManager.playSound(0);
                            }
                            break;
                        case 6:
                            // The player moves first and then resolves its collisions.
                            player.updatePhysics();
                            player.checkCollisions();

                            try {
                                switch (level) {
                                    case two:
                                        for (int i = zero; i < four; i++) {
                                            rainSprites[i].nextFrame();
                                        }
                                        // From second 42 to 60 the rainbow fades in by one alpha
                                        // step per tick, from 5 up to 50, which takes about 45
                                        // ticks.
                                        if (elapsedSeconds >= 42 && elapsedSeconds <= 60 && rainbowAlpha < 50) {
                                            rainbowAlpha++;
                                        }
                                        break;
                                    case five:
                                    case nine:
                                    case 12:
                                    case 17:
                                    case 10:
                                    case 16:
                                    case 13:
                                    case 15:
                                    case 18:
                                        {
                                            // Each flake falls 4 to 13 px per tick. Once it is
                                            // below the screen by its own height, it restarts at y
                                            // -10 with x = |nextInt % 176 - width|, which for a 10
                                            // px flake is 0 to 185.
                                            for (int i = 0; i < 8; i++) {
                                                int fall = four + Math.abs(random
                                                        .nextInt() % 10);
                                                snowY[i] += fall;
                                                if (snowY[i] > 220
                                                        + snowImages[i].getHeight()) {
                                                    snowY[i] = -ten;
                                                    snowX[i] = Math.abs(random
                                                            .nextInt() % 176
                                                            - snowImages[i].getWidth());
                                                }
                                            }
                                            break;
                                        }
                                }
                            } catch (Exception ex) {
                                System.out.println("caught in update level features "
                                        + ex);
                            }
                            // Each lift moves by its speed every tick and reverses at its limits.
                            // A falling player (state 3) who overlaps a lift from the correct side
                            // is switched to state 1 and placed on the lift's top.
                            if (liftSprites != null) {
                                for (int i = zero; i < liftSprites.length; i++) {
                                    boolean riding = false;
                                    if (liftSprites[i].collidesWith(player, false) && player.state == three
                                            && ((player.facingRight
                                            && player.getX() < liftSprites[i].getX()
                                            + liftSprites[i].getWidth()) || ((!player.facingRight)
                                            && player.getX() + player.getWidth() * 3 / 4 > liftSprites[i].getX()))) {
                                        riding = true;
                                        player.state = one;
                                        player.setFrameSequence(TommySprite.runFrames);
                                        player.setFrame(zero);

                                    }
                                    // The lift moves first and any rider is then set on its new
                                    // top: the rider's reference y becomes the lift's y minus half
                                    // the player's height plus 4, so the player travels with the
                                    // lift.
                                    if (liftGoingDown[i]) {
                                        liftSprites[i].setPosition(
                                                liftSprites[i].getX(),
                                                liftSprites[i].getY()
                                                + liftSpeed[i]);
                                        if (riding) {
                                            player.setRefPixelPosition(player.getRefPixelX(),
                                                    liftSprites[i].getY()
                                                    - player.getHeight() / two + four);
                                        }
                                    } else {
                                        liftSprites[i].setPosition(
                                                liftSprites[i].getX(),
                                                liftSprites[i].getY()
                                                - liftSpeed[i]);
                                        if (riding) {
                                            player.setRefPixelPosition(player.getRefPixelX(),
                                                    liftSprites[i].getY()
                                                    - player.getHeight() / two + four);
                                        }
                                    }
                                    // The direction flips after the move. A lift with speed 4
                                    // starting at y 36 reaches 192 exactly on its 39th step and
                                    // then heads up, turning down again at y 48 or less.
                                    if (liftSprites[i].getY() >= liftMaxY[i]) {
                                        liftGoingDown[i] = false;
                                    } else if (liftSprites[i].getY() <= liftMinY[i]) {
                                        liftGoingDown[i] = true;
                                    }
                                }
                            }
                            // Every collected bone of kind 2, or any collected bone while
                            // comboCount is 2, advances the bonus popup once, so several such
                            // bones step it several times per tick. The popup follows the player's
                            // hit point in screen coordinates. On its last frame it is hidden,
                            // comboCount drops to 1 and a fresh hidden time-bonus sprite replaces
                            // it.
                            for (int i = zero; i < bones.length; i++) {
                                if (bones[i].collected && (bones[i].kind == two || comboCount == two)) {
                                    bonusSprite.nextFrame();
                                    bonusSprite.setPosition(player.hitX - viewX, player.hitY);
                                    if (bonusSprite.getFrame() == bonusSprite.getFrameSequenceLength() - one) {
                                        bonusSprite.setVisible(false);
                                        comboCount = one;
                                        createTimeBonus();
                                    }
                                }

                            }
                            for (int i = zero; i < butterflyCount; i++) {
                                butterflies[i].fly(random.nextInt());
                            }
                            for (int i = zero; i < beeCount; i++) {
                                bees[i].fly(random.nextInt());
                            }
                            // The view window follows viewX, which updateCamera may have changed
                            // during this tick.
                            layerManager.setViewWindow(viewX, zero, 176, 220);
                            // Whole seconds of unpaused play. For a level started at 1000 ms with
                            // 6000 ms paused, at 70000 ms this gives (70000 - 7000) / 1000 = 63.
                            elapsedSeconds = (int) ((System.currentTimeMillis() - (levelStartTime + pausedTime)) / 1000L);
                            // The test is strictly greater, so a 60 s level ends once 61 seconds
                            // have passed.
                            if (elapsedSeconds > timeLimit) {
                                screenState = 10;
                            }
                            break;
                        case 9:
                            // New game: level 1, score 0 and five lives, then the intro of level
                            // 1.
                            level = one;
                            score = zero;
                            lives = five;
                            screenState = 14;
                            break;
                        // Continue restores the saved level, score and volume, then shows that
                        // level's intro, which rebuilds the playfield and clears the timers.
                        case 11:
                            loadGame();
                            screenState = 14;
                            break;
                        case 15:
                            System.gc();
                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    System.out.println("in update game :" + ex);
                }
                // Menu music is restarted whenever its player is not started on
                // non-play screens; the pause menu silences it.
                if (isShown()) {
                    if (screenState != 6 && screenState != -1
                            && screenState != 3 && screenState != 5) {
                        if (soundManager.players[zero].getState() != Player.STARTED) {
                            soundManager.playSound(zero);
                        }
                    } else if (screenState == 3) {
                            soundManager.stopSounds();
                    }
                }
                repaint();
                // Pacing: a pass that took 20 ms sleeps for 30 ms, and one that took 50 ms or more
                // does not sleep, so the game slows down rather than skipping updates.
                int elapsedTime = (int) (System.currentTimeMillis() - startTime);
                if (elapsedTime < 50) {
                    try {
                        Thread.sleep(50 - elapsedTime);
                    } catch (InterruptedException error) {
                        // An interrupt ends the loop after this pass.
                        stopped = true;
                        soundManager.stopSounds();
                    }
                }
            } catch (Exception ex) {
                // Any other exception is printed, and the loop carries on with the next pass.
                System.out.println("Exception caught :" + ex);
            }
        }
        // After the loop, the sounds are stopped and the midlet is destroyed unconditionally.
        soundManager.stopSounds();
        midlet.destroyApp(true);
    }
    /**
     * Four rain overlay sprites used on level 2, each showing one 120 by 160 frame of the faded
     * rain image.
     */
    private Sprite[] rainSprites;

    /**
     * Called from paint during play. Steps every bone's animation, moves each collected bone and
     * butterfly toward the top-right corner of the view, and handles bees that were touched.
     */
    private void drawCollectedItems(Graphics g) {
        for (int i = zero; i < bones.length; i++) {
            bones[i].nextFrame();
            if (bones[i].collected) {
                // Each step closes a tenth of the gap plus 1 px on each axis, so the item always
                // reaches the target; a 100 px gap shrinks to 89, then 80, and so on. The target
                // is screen x 166, y 0, turned into world x by adding viewX.
                int xTarget = 166 + viewX;
                int x = bones[i].getX();
                int y = bones[i].getY();
                if (x > xTarget) {
                    x -= (x - xTarget) / 10 + one;
                } else if (x < xTarget) {
                    x += (xTarget - x) / 10 + one;
                }
                if (y > zero) {
                    y -= y / 10 + one;
                } else if (y < zero) {
                    y += (zero - y) / 10 + one;
                }
                // Arriving, or reaching world (0, 0), hides the item. Once respawnCount reaches 5,
                // every hidden bone is put back.
                if ((x == xTarget && y == zero) || (x == zero && y == zero)) {
                    bones[i].hide();
                    if (respawnCount >= 5) {
                        respawnBones();
                    }
                } else {
                    bones[i].setPosition(x, y);
                    // While in flight, the bone is drawn from bonesImage at its screen position.
                    g.drawImage(bonesImage, x - viewX, y, 20);
                }
            }
        }
        for (int i = zero; i < butterflyCount; i++) {
            if (butterflies[i].collected) {
                int xTarget = 166 + viewX;
                int x = butterflies[i].getX();
                int y = butterflies[i].getY();
                if (x > xTarget) {
                    x -= (x - xTarget) / 10 + one;
                } else if (x < xTarget) {
                    x += (xTarget - x) / 10 + one;
                }
                if (y > zero) {
                    y -= y / 10 + one;
                } else if (y < zero) {
                    y += (zero - y) / 10 + one;
                }
                if ((x == xTarget && y == zero) || (x == zero && y == zero)) {
                    butterflies[i].hide();
                    if (respawnCount >= 5) {
                        respawnBones();
                    }
                } else {
                    butterflies[i].setPosition(x, y);
                    g.drawImage(bonesImage, x - viewX, y, 20);
                }
            }
        }
        // For each bee flagged as collected at paint time, a life is taken and the view and player
        // go back to the level start.
        for (int i = zero; i < beeCount; i++) {
            if (bees[i].collected) {
                lives--;
                viewX = zero;
                viewTarget = zero;
                layerManager.setViewWindow(viewX, zero, 176, 220);
                player.placeAtStart();
            }
        }
    }

    /**
     * Draws weather over the layers. On level 2 the rainbow tint is rebuilt on every call from
     * rainbowAlpha; lightning shows during seconds 5, 10 and so on up to 40, rain from second 15
     * to 41, and the rainbow from second 42. On the snowy levels the flakes appear from second 10.
     */
    private void drawLevelFeatures(Graphics g) {
        try {
            switch (level) {
                case two:
                    // The four rain tiles form a 2 by 2 grid of 120 by 160 px that covers the 176
                    // by 220 screen.
                    rainSprites[zero].setPosition(zero, 0);
                    rainSprites[one].setPosition(120, 0);
                    rainSprites[two].setPosition(0, 160);
                    rainSprites[three].setPosition(120, 160);
                    rainbowTintImage = tintImage(rainbowImage, rainbowAlpha, rainbowImage.getWidth(),
                            rainbowImage.getHeight());
                    if (elapsedSeconds >= five && elapsedSeconds <= 41) {
                        for (int i = one; i <= eight; i++) {
                            // Lightning is drawn, centred at the top, on every paint during any
                            // whole second whose number is a multiple of 5.
                            if (elapsedSeconds == i * five) {
                                g.drawImage(lightningImage, 88, zero, 17);
                            }
                        }
                        if (elapsedSeconds >= fifteen && elapsedSeconds <= 41) {
                            for (int i = zero; i < four; i++) {
                                rainSprites[i].paint(g);
                            }
                        }
                    }
                    if (elapsedSeconds >= fortyTwo) {
                        g.drawImage(rainbowTintImage, zero, zero, 20);
                    }
                    break;
                case five:
                case nine:
                case 12:
                case 17:
                case 10:
                case 16:
                case 13:
                case 15:
                case 18:
                    if (elapsedSeconds >= ten) {
                        for (int i = 0; i < 8; i++) {
                            if (snowImages[i] != null) {
                                g.drawImage(snowImages[i], snowX[i],
                                        snowY[i], 20);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // The same end-of-popup check as in run(): if the bonus popup sits on its last frame
            // while a qualifying bone is collected, it is hidden and replaced by a fresh time
            // bonus.
            for (int i = zero; i < bones.length; i++) {
                if (bones[i].collected && (bones[i].kind == two || comboCount == two)
                        && bonusSprite.getFrame() == bonusSprite.getFrameSequenceLength() - one) {
                    bonusSprite.setVisible(false);
                    comboCount = one;
                    createTimeBonus();
                }
            }
        } catch (Exception ex) {
            System.out.println("caught in level features " + ex);
        }
    }

    /**
     * Paints the bonus popup, which Sprite.paint skips while it is hidden, then runs the life-lost
     * and life-bonus popups one step each.
     */
    private void drawBonusEffects(Graphics g) {
        bonusSprite.paint(g);
        if (lifeLostSprite != null && lifeLostSprite.isVisible()) {
            // While the popup plays, a dying player (state 5) steps through its death frames and
            // is held on the second-to-last one.
            lifeLostSprite.nextFrame();
            lifeLostActive = true;
            if (player.state == five) {
                if (player.getFrame() == TommySprite.deathFrames.length - two) {
                    System.out.println("reached last frame");
                    player.state = five;
                    player.setFrameSequence(TommySprite.deathFrames);
                    player.setFrame(TommySprite.deathFrames.length - two);
                } else {
                    player.nextFrame();
                }
            }
            // At the popup's end the player shows the last death frame; lifeLostActive was set
            // above, so this always happens. The game is then over if no lives remain; otherwise
            // the view resets and the player starts again, standing.
            if (lifeLostSprite.getFrame() == bonusFrames.length - one) {
                lifeLostSprite.setVisible(false);
                if (lifeLostActive) {
                    player.state = five;
                    player.setFrameSequence(TommySprite.deathFrames);
                    player.setFrame(TommySprite.deathFrames.length - one);
                }
                if (lives == zero) {
                    screenState = 15;
                } else {
                    viewX = zero;
                    viewTarget = zero;
                    layerManager.setViewWindow(viewX, zero, 176, 220);
                    player.state = zero;
                    player.setFrameSequence(TommySprite.stillFrames);
                    player.placeAtStart();
                }
            } else {
                lifeLostSprite.paint(g);
            }
        }
        if (lifeBonusSprite != null && lifeBonusSprite.isVisible()) {
            lifeBonusSprite.nextFrame();
            if (lifeBonusSprite.getFrame() == bonusFrames.length - one) {
                lifeBonusSprite.setVisible(false);
            } else {
                lifeBonusSprite.paint(g);
            }
        }
    }

    /**
     * World x of the platform layer, which is -98 after loadLevel.
     */
    final int getPlatformX() {
        return platformLayer.getX();
    }

    /**
     * Per-level tallies, reset on the intro screen, with comboVariant set to -1 and the others to
     * 0. The level details screen shows caughtCount and hitCount. comboCount 2 makes any collected
     * bone drive the bonus popup, and it is set back to 1 when the popup ends. A respawnCount of 5
     * or more lets drawCollectedItems call respawnBones.
     */
    int comboVariant;
    int comboCount;
    int respawnCount;
    int caughtCount;
    int hitCount;

    /**
     * Moves the camera target by 4 px while falling (state 3) and by 12 px otherwise. The view
     * then eases toward the target by a third of the gap plus 1 px; for example, a gap of 12 moves
     * 5 px.
     */
    final void updateCamera(boolean left) {
        // The gap shrinks by at least 1 px and never by more than itself, so viewX reaches the
        // target without overshooting; a gap of 1 or 2 moves 1 px. Limits are not applied here;
        // canScrollLeft and canScrollRight report them.
        if (left) {
            if (player.state == 3) {
                viewTarget -= four;
            } else {
                viewTarget -= 12;
            }
            if (viewX < viewTarget) {
                //make the view catch up smoothly
                viewX += (viewTarget - viewX) / 3 + 1;
            } else if (viewX > viewTarget) {
                viewX -= (viewX - viewTarget) / 3 + 1;
            }
        } else {
            if (player.state == 3) {
                viewTarget += 4;
            } else {
                viewTarget += 12;
            }
            if (viewX < viewTarget) {
                //make the view catch up smoothly
                viewX += (viewTarget - viewX) / 3 + 1;
            } else if (viewX > viewTarget) {
                viewX -= (viewX - viewTarget) / 3 + 1;
            }
        }
    }

    /**
     * True while the view's left edge is below maxViewX, 592.
     */
    final boolean canScrollRight() {
        if (viewX < maxViewX) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True while viewX is above minViewX, -96.
     */
    final boolean canScrollLeft() {
        if (viewX > minViewX) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Brings back every hidden bone. It makes the bone visible, clears collected, and calls
     * chooseKind with fresh seeds until the bone clears the earlier bones and the tiles, using the
     * same pairwise scheme as placeBones. respawnCount is reset for each bone brought back.
     */
    private void respawnBones() {
        for (int i = zero; i < bones.length; i++) {
            if (!bones[i].isVisible()) {
                bones[i].setVisible(true);
                bones[i].collected = false;
                for (int j = zero; j < Math.max(i, one); j++) {
                    do {
                        bones[i].chooseKind(random.nextInt());
                    } while (j != i && bones[i].collidesWith(bones[j], true)
                            || bones[i].collidesWith(platformLayer, true));
                }
                respawnCount = zero;
            }
        }
    }

    /**
     * Called when the canvas leaves the screen. Play goes into the pause menu with the pause start
     * recorded, so resume works as usual. Other screens, except the splash, pause and state 13,
     * are remembered and replaced by state 13, which returns to them on select. Sound stops except
     * on the splash, play and state 13, and run() stops it on the pause menu.
     */
    protected final void hideNotify() {
        if (screenState != -one && screenState != 6
                && screenState != 13) {
            soundManager.stopSounds();
        }
        if (screenState == 6) {
            pauseStartTime = System.currentTimeMillis();
            screenState = 3;
            resetMenuCursor();
        } else if (screenState != -one && screenState != 6
                && screenState != 3 && screenState != 13) {
            stateBeforeHide = screenState;
            screenState = 13;
        }
    }

    /**
     * Requests a repaint when the canvas is shown again; the screen that appears is whichever
     * state hideNotify set, such as state 13 or the pause menu.
     */
    protected final void showNotify() {
        repaint();
    }
    /**
     * Named constants equal to their names, used in place of literals throughout, including as
     * case labels.
     */
    private static final int one = 1;
    private static final int two = 2;
    private static final int three = 3;
    private static final int four = 4;
    private static final int five = 5;
    private static final int six = 6;
    private static final int seven = 7;
    private static final int eight = 8;
    private static final int nine = 9;
    private static final int ten = 10;
    private static final int eleven = 11;
    private static final int twelve = 12;
    private static final int fourteen = 14;
    private static final int fifteen = 15;
    private static final int eighteen = 18;
    private static final int thirty = 30;
    private static final int twenty = 20;
    private static final int eighty = 80;
    private static final int fifty = 50;
    private static final int sixty = 60;
    private static final int fortyTwo = 42;
    private static final int oneTwenty = 120;
    private static final int zero = 0;

    /**
     * First-run setup of the save store. It creates the store, resets level, score and volume to
     * 1, 0 and 20, and adds them as the store's first record, which gets id 1, the id that
     * saveGame and loadGame use. The store is left open for the constructor's finally to close.
     */
    private void createSaveStore() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(stream);
        try {
            saveStore = RecordStore.openRecordStore("db2", true);
            level = one;
            score = zero;
            volume = twenty;
            output.writeInt(level);
            output.writeInt(score);
            output.writeInt(volume);
        } catch (Exception ex) {
            System.out.println("caught in create new record store" + ex);
        }

        byte[] b = stream.toByteArray();
        try {

            saveStore.addRecord(b, zero, b.length);
            output.close();
        } catch (RecordStoreException e) {
            System.out.println("caught in adding the record to record store "
                    + e);
        } catch (IOException ex) {
            System.out.println(" caught here" + ex);
        }
    }

    /**
     * Writes level, score and volume as three big-endian ints, 12 bytes in all, over record 1,
     * then closes the store.
     */
    private void saveGame() {
        try {
            saveStore = RecordStore.openRecordStore("db2", true);
        } catch (Exception ex) {
            System.out.println(" caught in save" + ex);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(stream);
        try {

            output.writeInt(level);
            output.writeInt(score);
            output.writeInt(volume);
        } catch (Exception ex) {
            System.out.println(" caught in save " + ex);
        }

        byte[] b = stream.toByteArray();
        try {
            saveStore.setRecord(one, b, zero, b.length);

        } catch (Exception ex) {
            System.out.println("caught in adding the record to record store in save "
                    + ex);
        }
        try {
            saveStore.closeRecordStore();
            output.close();
        } catch (Exception ex) {
            System.out.println(" caught in save 0" + ex);
        }
    }

    /**
     * Reads level, score and volume back from record 1 in the order saveGame wrote them. If
     * reading fails, the fields keep their values and the error is printed.
     */
    private void loadGame() {
        try {
            saveStore = RecordStore.openRecordStore("db2", true);
        } catch (Exception ex) {
            System.out.println(" caught in load " + ex);
        }
        ByteArrayInputStream stream = null;
        try {
            stream = new ByteArrayInputStream(
                    saveStore.getRecord(1));
            DataInputStream input = new DataInputStream(stream);
            level = input.readInt();
            score = input.readInt();
            volume = input.readInt();
            saveStore.closeRecordStore();
            input.close();
        } catch (RecordStoreException ex) {
            System.out.println(" caught in load 1" + ex);
        } catch (Exception ex) {
            System.out.println(" caught in load 2 " + ex);
        }
    }

    /**
     * Fills the score arrays. An empty store gets five default entries; otherwise records are read
     * in compare order and assigned from slot 4 down to slot 0, each read as an int score followed
     * by a UTF name.
     */
    private void loadHighScores() {
        try {
            if (highScoreStore.getNumRecords() == zero) {
                writeHighScores(true);
            } else {
                RecordEnumeration enumRecord = highScoreStore
                        .enumerateRecords(null, this, false);
                int index = highScoreSlots - one;
                while (enumRecord.hasNextElement()) {
                    byte[] raw = enumRecord.nextRecord();
                    ByteArrayInputStream bis = new ByteArrayInputStream(raw,
                            zero, raw.length);
                    DataInputStream dis = new DataInputStream(bis);
                    highScores[index] = dis.readInt();
                    highScoreNames[index] = dis.readUTF();
                    dis.close();
                    index--;
                }
                highScoreStore.closeRecordStore();
            }
        } catch (Exception ex) {
            System.out.println("caught in populate records " + ex);
        }
    }

    /**
     * With rewrite true, fills all five slots with "XXXXXX" and 0 and appends them to the open
     * store. With rewrite false, deletes and recreates the store, writes the current arrays, and
     * reads them back in compare order from slot 4 down, so the slot order follows the sort. The
     * store is closed at the end either way.
     */
    private void writeHighScores(boolean rewrite) {
        try {
            if (!rewrite) {
                RecordStore.deleteRecordStore("HighScore");
                highScoreStore = RecordStore.openRecordStore("HighScore", true);
            }
            for (int i = zero; i < highScoreSlots; i++) {
                if (rewrite) {
                    highScoreNames[i] = "XXXXXX";
                    highScores[i] = zero;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(highScores[i]);
                dos.writeUTF(highScoreNames[i]);
                dos.close();
                byte[] b = baos.toByteArray();
                highScoreStore.addRecord(b, 0, b.length);
            }
            if (!rewrite) {
                RecordEnumeration enumRecord = highScoreStore
                        .enumerateRecords(null, this, false);
                int index = highScoreSlots - one;
                while (enumRecord.hasNextElement()) {
                    byte[] raw = enumRecord.nextRecord();
                    ByteArrayInputStream bis = new ByteArrayInputStream(raw,
                            zero, raw.length);
                    DataInputStream dis = new DataInputStream(bis);
                    highScores[index] = dis.readInt();
                    highScoreNames[index] = dis.readUTF();
                    dis.close();
                    index--;
                }
            }
            highScoreStore.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("Record Store Writing exception " + ex);
        }
    }

    /**
     * Puts the new score and the six-character name buffer, padding spaces included, into slot 4,
     * the slot that game over compared against. It then rewrites and re-reads the store so the
     * table is reordered.
     */
    private void insertScore(int score) {
        highScores[highScoreSlots - one] = score;
        highScoreNames[highScoreSlots - one] = new String(nameChars);
        try {
            writeHighScores(false);
        } catch (Exception ex) {
            System.out.println(" error in insert score " + ex);
        }
    }

    /**
     * Orders high-score records for enumerateRecords by comparing their raw bytes decoded as
     * strings. It returns the RecordComparator values PRECEDES (-1), FOLLOWS (1) or EQUIVALENT
     * (0), and the first record in this order goes to slot 4.
     */
    public final int compare(byte[] data1, byte[] data2) {
        String string1 = new String(data1);
        String string2 = new String(data2);
        int result = string1.compareTo(string2);
        if (result == zero) {
            return 0;
        } else if (result < zero) {
            return -one;
        } else {
            return one;
        }
    }

    /**
     * Any key release clears jumpKeyHeld. On name entry, number keys 1 to 9 type characters in
     * multi-tap style: a new key appends its first character, and the same key again within 3 s
     * replaces the last character with the next one in its cycle. Key code -8 deletes the last
     * character, and -4 closes the repeat window so that the next press adds a new character.
     */
    protected final void keyReleased(int keyCode) {
        jumpKeyHeld = false;
        if (screenState == 16) {
            if (nameCursorVisible) {
                if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
                    // A repeat steps back one character, counts the repeat and restarts the 3 s
                    // window before writing the replacement.
                    if (lastNameKey == keyCode && nameKeyTime > System.currentTimeMillis() && nameLength > zero) {
                        nameLength--;
                        nameCharRepeat++;
                        nameKeyTime = System.currentTimeMillis() + nameKeyTimeout;
                        lastNameKey = keyCode;
                        switch (keyCode) {
                            case KEY_NUM1:
                                // Key 1 cycles '-', '_', '+', ':', '?' and then back to '-'.
                                switch (nameCharRepeat) {
                                    case 1:
                                        nameChars[nameLength] = '_';
                                        nameLength++;
                                        break;
                                    case 2:
                                        nameChars[nameLength] = '+';
                                        nameLength++;
                                        break;
                                    case 3:
                                        nameChars[nameLength] = ':';
                                        nameLength++;
                                        break;
                                    case 4:
                                        nameChars[nameLength] = '?';
                                        nameLength++;
                                        break;
                                    default:
                                        nameCharRepeat = zero;
                                        nameChars[nameLength] = '-';
                                        nameLength++;
                                        break;
                                }
                                break;
                            case KEY_NUM7:
                                // Key 7 has four letters: 55 + 15 + 10 gives 'P', and the repeats
                                // give 'Q', 'R' and 'S', then the digit '7' at repeat 4, then 'P'
                                // again.
                                if (nameCharRepeat < 4) {
                                    nameChars[nameLength] = (char) (keyCode
                                            + 15 + 2 * (keyCode - KEY_NUM2) + nameCharRepeat);
                                    nameLength++;
                                } else if (nameCharRepeat == 4) {
                                    nameChars[nameLength] = (char) (keyCode);
                                    nameLength++;
                                } else {
                                    nameCharRepeat = zero;
                                    nameChars[nameLength] = (char) (keyCode
                                            + 15 + 2 * (keyCode - KEY_NUM2));
                                    nameLength++;
                                }
                                break;
                            case KEY_NUM8:
                                // Key 8 cycles 'T', 'U', 'V', the digit '8', and then 'T' again.
                                if (nameCharRepeat < 3) {
                                    nameChars[nameLength] = (char) (84 + nameCharRepeat);
                                    nameLength++;
                                } else if (nameCharRepeat == 3) {
                                    nameChars[nameLength] = (char) (keyCode);
                                    nameLength++;
                                } else {
                                    nameCharRepeat = zero;
                                    nameChars[nameLength] = 'T';
                                    nameLength++;
                                }
                                break;
                            case KEY_NUM9:
                                // Key 9 cycles 'W', 'X', 'Y', 'Z', the digit '9', and then 'W'
                                // again.
                                if (nameCharRepeat < 4) {
                                    nameChars[nameLength] = (char) (87 + nameCharRepeat);
                                    nameLength++;
                                } else if (nameCharRepeat == 4) {
                                    nameChars[nameLength] = (char) (keyCode);
                                    nameLength++;
                                } else {
                                    nameCharRepeat = zero;
                                    nameChars[nameLength] = 'W';
                                    nameLength++;
                                }
                                break;
                            default:
                                // Keys 2 to 6 have three letters each. keyCode + 15 + 2 * (keyCode
                                // - KEY_NUM2) maps key 2 to 'A', 3 to 'D', 4 to 'G', 5 to 'J' and
                                // 6 to 'M'. Repeats add 1 or 2, repeat 3 gives the digit, and
                                // after that the first letter returns.
                                if (nameCharRepeat < 3) {
                                    nameChars[nameLength] = (char) (keyCode
                                            + 15 + 2 * (keyCode - KEY_NUM2) + nameCharRepeat);
                                    nameLength++;
                                } else if (nameCharRepeat == 3) {
                                    nameChars[nameLength] = (char) (keyCode);
                                    nameLength++;
                                } else {
                                    nameCharRepeat = zero;
                                    nameChars[nameLength] = (char) (keyCode
                                            + 15 + 2 * (keyCode - KEY_NUM2));
                                    nameLength++;
                                }
                                break;
                        }
                    } else {
                        // A new character is added only while fewer than six are typed; the repeat
                        // count restarts and the window opens for this key.
                        if (nameLength < nameMaxLength) {
                            nameCharRepeat = zero;
                            nameKeyTime = System.currentTimeMillis() + nameKeyTimeout;
                            lastNameKey = keyCode;
                            switch (keyCode) {
                                case KEY_NUM1:
                                    nameChars[nameLength] = '-';
                                    nameLength++;
                                    break;
                                case KEY_NUM8:
                                    nameChars[nameLength] = 'T';
                                    nameLength++;
                                    break;
                                case KEY_NUM9:
                                    nameChars[nameLength] = 'W';
                                    nameLength++;
                                    break;
                                default:
                                    nameChars[nameLength] = (char) (keyCode
                                            + 15 + 2 * (keyCode - KEY_NUM2));
                                    nameLength++;
                                    break;
                            }
                        }
                    }
                } else {
                    // -8 removes the last character and blanks its slot.
                    if (keyCode == -8) {
                        if (nameLength > zero) {
                            nameLength--;
                            nameChars[nameLength] = ' ';
                        }
                    } else if (keyCode == -4) {
                        // -4 ends the current repeat window at once.
                        nameKeyTime = (System.currentTimeMillis());
                    }
                }
            }
        }
    }

    /**
     * Returns a copy of the image where every visible pixel gets the given alpha, from 0 to 255,
     * and its colour is unchanged. drawLevelFeatures passes rainbowAlpha so the rainbow fades in
     * as rainbowAlpha grows.
     */
    private static Image tintImage(Image image, int alpha, int width,
            int height) {

        int rgb[] = new int[width * height];

        image.getRGB(rgb, 0, width, 0, 0, width, height);

        for (int i = rgb.length - one; i >= zero; i--) {

            // With alpha 150 (0x96), an opaque 0xFF336699 becomes 0x96336699, while a pixel whose
            // alpha byte is 0 stays as it was.
            if ((rgb[i] >>> 24) == 0)
             { continue;
            }

            // replace the alpha of every non-transparent pixel
            rgb[i] = alpha << 24
                    | (rgb[i]) & 0x00FFFFFF;
        }
        // processAlpha true keeps the per-pixel alpha just written.
        return Image.createRGBImage(rgb, width, height, true);
    }

    /**
     * Builds an opaque copy of the image, each channel raised by amount.
     */
    private static Image brightenImage(Image image, int amount, int width,
            int height) {

        int rgb[] = new int[width * height];

        image.getRGB(rgb, 0, width, 0, 0, width, height);

        for (int i = rgb.length - one; i >= zero; i--) {

            // Each channel stops at 0xFF, so with amount 30 a red byte of 0xF0 becomes 0xFF.
            rgb[i] = Math.min((rgb[i] >> 16 & 0xFF) + amount, 0xFF) << 16
                    | Math.min((rgb[i] >> 8 & 0xFF) + amount, 0xFF) << 8 | Math.min((rgb[i] & 0xFF) + amount, 0xFF);
        }
        // The alpha byte is not carried into rgb, so areas that were transparent in the source
        // come out as solid colour.
        return Image.createRGBImage(rgb, width, height, false);
    }

    /**
     * While a key is held on a menu screen, the cursor sprite advances one frame per repeat until
     * it reaches frame 3, and then it stays there.
     */
    protected final void keyRepeated(int keyCode) {
        if (screenState == 0 || screenState == 3 || screenState == 1 || screenState == 2) {
            if (cursorSprite.getFrame() == 3) {
                cursorSprite.setFrame(3);
            } else {
                cursorSprite.nextFrame();
            }
        }
    }
}
