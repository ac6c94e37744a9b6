/*
 * Runs a slicing game on a MIDP canvas. A thread started in the constructor calls run() at most
 * every 20 ms while the canvas is shown; each tick reads the held key bits, advances the logic of
 * the current mode and asks for a repaint, and paint() then draws that same mode. The integer mode
 * picks the screen: 2 logo, 13 language grid, 3 splash, 0 main menu, 1 play, 5 pause menu, 10 game
 * over, 4 instructions, 14 about, 11 loading and 8 a sound prompt. Objects, parts, splashes,
 * shapes and trail points live in fixed parallel int arrays where INT_NULL marks a free slot, so
 * spawning means finding such a slot and removal means writing INT_NULL back. Pointer drags and
 * key presses both become straight segments that dda walks step by step, and collision tests each
 * step to drive score, combos, lives and time.
 */
package sk.minotra.pizzaninja;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Most tuning values are instance fields that setPort overwrites for the current screen size,
 * while key state is static and shared with the static helpers updateKeys and invalidateKeys.
 */
class MainCanvas extends Canvas implements Runnable {

    /**
     * Filled by modeAbout: aboutH is the about logo height plus three font lines, and aboutY
     * centres that block in the space above the bottom button row.
     */
    int aboutH, aboutLogoH, aboutY;
    /**
     * Chosen in loadLogo from the flag sprite height; paintLanguages orbits the selection stars at
     * four times this many pixels, because getArcX shifts a 256-scaled value right by 6.
     */
    public int flagRadius;
    public static boolean POW = false;
    public static Font fontSN = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Key codes handled as the left and right function keys; keyPressed and keyReleased skip
     * getGameAction for them, and fnKeyTouch sends them for taps on the two bottom corner buttons.
     */
    public final static int iLeftKey = -6;
    public final static int iRightKey = -7;
    public static int iLogoXScan;
    static long endTimer, startTimer;
    /**
     * Phase of the wave applied to background and logo bands; animateBG and animateLogo advance it
     * and wrap it to 0 after 9999, and loadBackground folds its current value into effectValue.
     */
    public static int lRunCounter = 0;
    /**
     * Sine of each whole degree 0..359, scaled so that 256 stands for 1: entry 90 is 256 and entry
     * 270 is -256. SIN and COS index it after folding any angle into that range.
     */
    static int[] SIN_TABLE = {
        0, 4, 8, 13, 17, 22, 26, 31, 35, 40,
        44, 48, 53, 57, 61, 66, 70, 74, 79, 83,
        87, 91, 95, 100, 104, 108, 112, 116, 120, 124,
        127, 131, 135, 139, 143, 146, 150, 154, 157, 161,
        164, 167, 171, 174, 177, 181, 184, 187, 190, 193,
        196, 198, 201, 204, 207, 209, 212, 214, 217, 219,
        221, 223, 226, 228, 230, 232, 233, 235, 237, 238,
        240, 242, 243, 244, 246, 247, 248, 249, 250, 251,
        252, 252, 253, 254, 254, 255, 255, 255, 255, 255,
        256, 255, 255, 255, 255, 255, 254, 254, 253, 252,
        252, 251, 250, 249, 248, 247, 246, 244, 243, 242,
        240, 238, 237, 235, 233, 232, 230, 228, 226, 223,
        221, 219, 217, 214, 212, 209, 207, 204, 201, 198,
        196, 193, 190, 187, 184, 181, 177, 174, 171, 167,
        164, 161, 157, 154, 150, 146, 143, 139, 135, 131,
        127, 124, 120, 116, 112, 108, 104, 100, 95, 91,
        87, 83, 79, 74, 70, 66, 61, 57, 53, 48,
        44, 40, 35, 31, 26, 22, 17, 13, 8, 4,
        0, -4, -8, -13, -17, -22, -26, -31, -35, -40,
        -44, -48, -53, -57, -61, -66, -70, -74, -79, -83,
        -87, -91, -95, -100, -104, -108, -112, -116, -120, -124,
        -127, -131, -135, -139, -143, -146, -150, -154, -157, -161,
        -164, -167, -171, -174, -177, -181, -184, -187, -190, -193,
        -196, -198, -201, -204, -207, -209, -212, -214, -217, -219,
        -221, -223, -226, -228, -230, -232, -233, -235, -237, -238,
        -240, -242, -243, -244, -246, -247, -248, -249, -250, -251,
        -252, -252, -253, -254, -254, -255, -255, -255, -255, -255,
        -256, -255, -255, -255, -255, -255, -254, -254, -253, -252,
        -252, -251, -250, -249, -248, -247, -246, -244, -243, -242,
        -240, -238, -237, -235, -233, -232, -230, -228, -226, -223,
        -221, -219, -217, -214, -212, -209, -207, -204, -201, -198,
        -196, -193, -190, -187, -184, -181, -177, -174, -171, -167,
        -164, -161, -157, -154, -150, -146, -143, -139, -135, -131,
        -128, -124, -120, -116, -112, -108, -104, -100, -95, -91,
        -87, -83, -79, -74, -70, -66, -61, -57, -53, -48,
        -44, -40, -35, -31, -26, -22, -17, -13, -8, -4};
    /**
     * Shared by getRandomInt and getRandomUInt; nextInt can return negative values, which is why
     * the two helpers differ in the sign of their results.
     */
    final static Random randGenerator = new Random();
    /**
     * Scroll offset of the instruction text in pixels; runInstruction keeps it between -(instTextH
     * - instClipH) and 0, and paintInstructions adds it to the top of the text.
     */
    public static int tableMove = 0;
    public static int moveTableAcc = 0;
    public static int tableAccDec = 2;
    public static boolean instructionReleased = true;
    public final static int CosTable90[] = new int[]{
        1024, 1023, 1023, 1022, 1021, 1020, 1018, 1016,
        1014, 1011, 1008, 1005, 1001, 997, 993, 989,
        984, 979, 973, 968, 962, 955, 949, 942,
        935, 928, 920, 912, 904, 895, 886, 877,
        868, 858, 848, 838, 828, 817, 806, 795,
        784, 772, 760, 748, 736, 724, 711, 698,
        685, 671, 658, 644, 630, 616, 601, 587,
        572, 557, 542, 527, 512, 496, 480, 464,
        448, 432, 416, 400, 383, 366, 350, 333,
        316, 299, 282, 265, 247, 230, 212, 195,
        177, 160, 142, 124, 107, 89, 71, 53,
        35, 17, 0};
    /**
     * Degrees of atan(i / 45) for i = 0..45, so entry 45 is 45 and entry 22 is 26; atan scales the
     * smaller-over-larger ratio of its two arguments by 45 to pick the entry.
     */
    public final static int AtanTable[] = new int[]{
        0, 1, 2, 3, 5, 6, 7, 8,
        10, 11, 12, 13, 14, 16, 17, 18,
        19, 20, 21, 22, 23, 25, 26, 27,
        28, 29, 30, 30, 31, 32, 33, 34,
        35, 36, 37, 37, 38, 39, 40, 40,
        41, 42, 43, 43, 44, 45};
    /**
     * Game action of the last pressed or released key, or 9999 when none was read or the key was
     * one of the function keys.
     */
    static int gameKey = 9999;
    /**
     * Bit set of the GAME_* flags for keys held now; updateKeysForRun copies its four direction
     * bits into playerUp and the others at the start of each tick.
     */
    static int keyStates = 0;
    static int lastKeyStates = 0;
    static boolean key_up, key_down, key_right, key_left, key_fire, key_fn1, key_fn2;
    static boolean key_num0, key_num1, key_num2, key_num3, key_num4, key_num5, key_num6, key_num7, key_num8, key_num9;
    /**
     * True from keyPressed until keyReleased; updateKeys reports every key_ flag as false while it
     * is off.
     */
    static boolean keyDown = false;
    static int actualKeyCode = 0;
    /**
     * Marks an unused slot in every pooled array (objects, parts, splashes, shapes, slice points)
     * and any unset coordinate.
     */
    public static final int INT_NULL = -9999;
    /**
     * Distinct bits for keyStates, so several keys can be held together and cleared one at a time
     * on release.
     */
    public static final int GAME_FN1 = 0x200;
    public static final int GAME_FN2 = 0x400;
    public static final int GAME_UP_PRESSED = 0x0002;
    public static final int GAME_DOWN_PRESSED = 0x0040;
    public static final int GAME_LEFT_PRESSED = 0x0004;
    public static final int GAME_RIGHT_PRESSED = 0x0020;
    public static final int GAME_FIRE_PRESSED = 0x0100;
    /**
     * startRun is taken at the top of each tick and lastRun after its repaint, so updateTime
     * subtracts the time between the end of the previous tick and the start of this one; runLen
     * keeps the length of the last tick itself.
     */
    public static long lastRun, runLen, startRun;
    public Image imgTitle;
    /**
     * Inset in pixels for sliding dialogs; resetShowAnimation sets it to TABLE_ANIMATION, half the
     * screen width, and animateTable shrinks it to 0 over the ticks that follow.
     */
    public int iAnimation = 0;
    public int TABLE_ANIMATION = 0;
    public boolean hideScreen = false;
    public int iHide = 0;
    public boolean wrongSize = false;
    public Image landscape = null;
    /**
     * dda moves 2 to the power of this many pixels along the longer axis per step, so 3 gives
     * 8-pixel steps and 1 gives 2-pixel steps.
     */
    public int DDA_SHIFT = 1; // shift nastavovaný podľa veľkosti obrazovky
    String gameName;
    String midletVersion;
    /**
     * New objects start at this y plus their own height and shapes at exactly this y, both then
     * rising at startSpeed.
     */
    public int generatingH = 0; // výška v ktorej sa objekty generujú
    /**
     * Width of the random part of horizontal speed: objects move xSpeedBase plus 0..objectXVel-1
     * pixels per tick, so xSpeedBase 2 with objectXVel 3 gives 2 to 4.
     */
    public int objectXVel = 2;
    public int menuRadiusSmall = 0;
    public int menuRadiusBig = 0;
    public int menuAnimationRadiusSmall = 0;
    public int menuAnimationRadiusBig = 0;
    /**
     * Passed to getArcX as a radius, so the items of a shape sit about four times this many pixels
     * from its centre; 10 gives 40.
     */
    public int shapeRadius = 0;
    /**
     * Pixels each part moves upward per tick in updateObjects; a part is freed once it is fully
     * above the top edge.
     */
    public int partReleaseSpeed = 4;
    /**
     * One more than the largest shake offset: updateEffects draws offsets from getRandomInt, which
     * gives -(SHAKE_BOUNCE-1)..SHAKE_BOUNCE-1. setPort sets 2% of the height, 6 for a 320-pixel
     * screen, or a fixed 8 for some sizes.
     */
    public int SHAKE_BOUNCE = 0;
    public BmpFont scoreFont;
    public BmpFont menuFont;
    public BmpFont instFont;
    /**
     * Scratch tables for loadFonts, which turns glyph widths into x offsets by a running sum in
     * controlLength and sets all of them back between fonts.
     */
    public static short[] KFontChar, KFontCharXPos;
    public static byte[] KFontCharWidth;
    public static int controlLength;
    /**
     * Horizontal offset per band of effectStep rows; loadBackground sizes it from the background
     * height, and animateBG and animateLogo fill it from effectValue.
     */
    public int[] effectX;
    /**
     * Set by the constructor to the one instance built there.
     */
    static MainCanvas canvas;
    public int[] sliceColor = {16737792, 16724889, 6723840, 13260, 6710937, 16711680, 6697728, 16777215, 16751001,
        16777215};
    /**
     * A 90-entry wave of offsets from -4 to 3 pixels, built by loadBackground; at phase p band i
     * takes entry (p + i) % 90, which makes the wave travel down the image as p grows.
     */
    public int[] effectValue = new int[90];
    public int starX = INT_NULL, starY = INT_NULL, starSpeedY = INT_NULL, starSpeedBuffer = INT_NULL;
    /**
     * Asks paintGame for a one-frame red fill; paintGame clears it right after drawing, so each
     * request flashes once.
     */
    public boolean paintRedScreen = false;
    /**
     * Ticks before the game-over table appears; modeGameOver sets 10 and runWin counts it down.
     */
    public int winCounter = 0;
    public int updateCounter = 0;
    /**
     * Added to every vertical speed each tick, acting as gravity in the same 1/bufferRatio pixel
     * units the speeds use.
     */
    public int speedUpdate = 1;
    public int gameMenuFrame = 0;
    /**
     * Tick counters for the score shake and the lives shake; updateEffects spends shakeScore
     * first, and shakeX and shakeY hold the offset both draws use.
     */
    public int shakeScore = 0;
    public int shakeLives = 0;
    public int shakeX = 0, shakeY = 0;
    /**
     * startSpeed is the upward launch speed in units of 1/bufferRatio pixels per tick. With 37,
     * bufferRatio 2 and speedUpdate 1, an object climbs for 37 ticks and about 351 pixels before
     * it starts to fall.
     */
    public int startSpeed;
    public int bufferRatio;
    public int currentSliceColor = 0;
    /**
     * Ticks since the last reset; wraps to 0 after 9999, paces sprite animation by modulo, and
     * times the logo and splash against logoDelay after loadLanguages sets it back to 0.
     */
    public int runCounter = 0;
    /**
     * Second stage of the start countdown; animateBG lowers it only once startNumbers is 0,
     * runGame does nothing until it reaches 0, and paintBck derives a frame of spr_char_4 from it.
     */
    public int startSequence = 0;
    /**
     * First stage of the start countdown, lowered by paintStartNumbers on each paint from 60 and
     * shown as frame startNumbers / 20; while it is above 0 neither slice nor keySlice does
     * anything.
     */
    public int startNumbers = 0;
    /**
     * waveCounter counts down the pause between waves and generatedObjects counts objects spawned
     * in the current wave; generateWaves switches between the two phases with them.
     */
    public int waveCounter = 0, generatedObjects = 0;
    /**
     * Ticks of pause after each wave, 90 here.
     */
    public int WAVE_DELAY = 90;
    /**
     * Objects per wave; addScore raises WAVE_BASE as the score grows and copies it into
     * MAX_WAVE_COUNT, and resetGame puts both back to 1.
     */
    public int WAVE_BASE = 1;
    public int MAX_WAVE_COUNT = WAVE_BASE;
    /**
     * Ticks between poison spawns before poisonCounterDec is taken off; addScore lowers it to 250
     * once touch input has been seen.
     */
    public int POISON_DELAY = 300;
    /**
     * Vertical spacing of the three key-slice rows, a quarter of the screen height, so the rows
     * sit at 1/4, 1/2 and 3/4 of it.
     */
    public int keySliceH = 0;
    public int poisonCounterDec = 0;
    public int poisonCounter = 0;
    /**
     * Ticks the perfect banner stays up after the last item of a shape is taken.
     */
    public int showPerfect = 0;
    /**
     * Selected cell of the 2-column, 3-row language grid; (Y << 1) + X indexes langStr and the
     * flag frame, so column 1 of row 2 is entry 5.
     */
    public int languageSelectedX = 0, languageSelectedY = 0;
    public int languageAngle[] = new int[6];
    public int lastBonus = INT_NULL;
    public CFont cfont = new CFont();
    public Texts texts = new Texts();
    public Vector vecInstructions = new Vector();
    public Image imgLogo, imgCombo, imgSplash, imgScoreFont, imgBackground, imgInstFont, imgMenuFont, imgPerfect, imgPerfectCoin;
    /**
     * Geometry of the text table shared by the instruction screen and the pre-game info box: instY
     * and instH place the table, instClipY and instClipH the text window, instTextH is the
     * laid-out text height and instW its wrap width.
     */
    public int instMoveY = 0, instY = 0, instH = 0, instClipY = 0, instClipH = 0, instTextH = 0, instW;
    public String[] menuText;
    public String keyText;
    /**
     * Four main-menu items indexed like menuText: 0 and 1 use the big sprite and sit above each
     * other, 2 and 3 use the small sprite side by side; menuTouch hit-tests these same boxes.
     */
    public int menuElementX[] = new int[4];
    public int menuElementY[] = new int[4];
    public int menuElementW[] = new int[4];
    public int menuElementH[] = new int[4];
    public int menuElementRadius[] = new int[4];
    public int menuElementAnimationRadius[] = new int[4];
    public int menuElementAngle[] = new int[4];
    public int selectAngle = 0, selectRadius = 0, showMenuDialogY = 0;
    public boolean showMenu = false;
    Image imgAboutLogo;
    /**
     * Indices into objectFile and sprGameObject. generateObject draws types 0..TYPE_COUNT-2, so
     * OBJ_POISON only ever comes from generatePoison.
     */
    public int OBJ_CIBULA = 0;
    public int OBJ_HUBA = 1;
    public int OBJ_OLIVA = 2;
    public int OBJ_PARADAJKA = 3;
    public int OBJ_SYR = 4;
    public int OBJ_POISON_RED = 5;
    public int OBJ_POISON = 6;
    public int TYPE_COUNT = 7;
    /**
     * Frames per sprite sheet; the loaders divide the sheet width by these to get one frame's
     * width.
     */
    public int OBJECT_FRAMES = 7;
    public int PART_FRAMES = 3;
    public Sprite sprLife;
    public Sprite sprSharp;
    /**
     * Only the first TYPE_COUNT - 2 slots are loaded; addParts is reached only for types that are
     * neither OBJ_POISON nor OBJ_POISON_RED, so the other slots are not read.
     */
    public Sprite sprGameObjectPart[] = new Sprite[TYPE_COUNT * 2];
    public Sprite sprGameObject[] = new Sprite[TYPE_COUNT];
    public String objectFile[] = new String[]{"anim_cibula", "anim_huba", "anim_oliva", "anim_paradajka", "anim_syr", "jezko_red", "anim_poison"};
    public Sprite sprComboValue;
    public Sprite sprFrost, sprCoins, sprFlags, sprButton, sprIcon, sprDarkParticles, sprConfettes, sprSplash, sprStars, sprMenuBig, sprMenuSmall, spr_char_1, spr_char_4, sprSipky, sprTable1, sprTable2, sprParticles, sprBonusStar;
    /**
     * Current screen; it starts on the logo.
     */
    public int mode = 2;
    /**
     * Rows per band in the wave effect, and the divisor that gives the number of bands.
     */
    public int effectStep = 10;
    /**
     * Largest frame size among the object sprites, kept by loadGameObjects; it only ever grows.
     */
    public int objectMaxW = 0;
    public int objectMaxH = 0;
    public boolean bgEffect = false;
    /**
     * Shapes in parallel arrays; each shape holds up to MAX_SHAPEOBJECTS items as an angle and
     * radius around its centre, and an angle of INT_NULL marks an item already taken.
     */
    public int[] shapeX, shapeY, shapeW, shapeH, shapeSpeedY, shapeAngle, shapeSpeedBuffer;
    public int[][] shapeObjectAngle, shapeObjectRadius;
    /**
     * Hits a frozen object still needs before it breaks; 0 means an ordinary object.
     */
    public int[] objectFrostLevel;
    /**
     * Objects in parallel arrays; objectX of INT_NULL marks a free slot. Positions are centres,
     * objectSpeed is pixels per tick, objectSpeedY is in 1/bufferRatio pixels and
     * objectSpeedBuffer carries the remainder.
     */
    public int[] objectX, objectY, objectW, objectH, objectSpeed, objectSpeedY, objectFrame, objectType, objectSpeedBuffer;
    /**
     * Parts released by sliced objects, laid out like the object arrays.
     */
    public int[] partX, partY, partW, partH, partSpeed, partSpeedY, partFrame, partType, partSpeedBuffer;
    /**
     * startX and startY are the walking point of dda, newX and newY the latest pointer position
     * and oldX and oldY the one before, so each drag gives the segment from old to new.
     */
    public int startX, startY, newX = INT_NULL, newY = INT_NULL, oldX = INT_NULL, oldY = INT_NULL;
    public int sliceCounter = 0;
    /**
     * Points recorded for the current stroke, used only to notice when it reverses direction;
     * slice ends the stroke when the last slot is reached.
     */
    public int SLICE_PARTS = 500, slicePartX[] = new int[SLICE_PARTS], slicePartY[] = new int[SLICE_PARTS];
    public int slicePartRand[] = new int[SLICE_PARTS], slicedUp = 0;
    /**
     * xUp and yUp hold the stroke's first direction on each axis; xChange and yChange are set once
     * a later point moves back against it.
     */
    public boolean xUp, yUp, xChange, yChange;
    /**
     * comboCounter counts hits in the current stroke, comboValue is the last paid combo shown by
     * paintCombo, comboDelay the ticks it stays up and finalComboValue the combo total of the
     * game.
     */
    public int comboCounter, comboValue, comboDelay, finalComboValue;
    /**
     * Index of the newest trail point.
     */
    public int actualSlice;
    /**
     * Trail points for the drawn band; a point whose sliceX is INT_NULL ends the band, and run()
     * shrinks each radius by 4 while its duration counts down.
     */
    public int sliceX[], sliceY[], sliceAngle[], sliceDuration[], sliceRadius[];
    /**
     * Trail points kept; pointerDragged restarts the trail once it fills.
     */
    public int SLICE_COUNT = 50;
    /**
     * Ticks a trail point lasts; new points get radius 4 * SLICE_DURATION, 20, so the radius
     * reaches 0 on the same tick the point expires.
     */
    public int SLICE_DURATION = 5;
    boolean playerDown, playerUp, playerLeft, playerRight;
    /**
     * touchDevice turns true on the first pointerPressed and stays true; it hides the key rows,
     * disables keySlice and stops the pause-menu bounce.
     */
    public boolean touchDevice = false, arcade = false;
    public final int MI_TIME_MODE = 0, MI_INFINIT_MODE = 1, MI_INSTRUCTIONS = 2, MI_ABOUT = 3;
    /**
     * Margin in pixels between buttons and screen edges, set by setPort.
     */
    public int SPACING;
    /**
     * selectedOffset is the bounce of the highlighted pause-menu button, moving by selectedInc;
     * gameMenuSelected is that button, 0 to 2.
     */
    public int menuSelected = 1, selectedOffset = 0, gameMenuSelected = 0, selectedInc = 1;
    public int recordScore = INT_NULL;
    /**
     * Best score per mode, recordMode1 for time mode and recordMode2 for survival, raised by
     * addScore and removeShapeObject.
     */
    public int recordMode1 = 0, recordMode2 = 0;
    public int score = 0;
    public boolean music = false;
    /**
     * Splash pool of MAX_OBJECTS slots filled by addSplash; splashesX of INT_NULL marks a free
     * slot.
     */
    public int splashesX[];
    public int splashesY[];
    public int splashesDuration[];
    public int splashesColor[];
    /**
     * Set to 1 once an object was hit in the current stroke, so one stroke hits it once;
     * resetSlice sets every entry back to 0.
     */
    public int objectCollisionCheck[];
    /**
     * Spawn cooldown: 4 after an ordinary object, 10 after poison. generateObject counts it down
     * only on its own calls, and the poison timer waits for it to be 0.
     */
    public int generateCounter = 0;
    public int MAX_OBJECTS = 10, MAX_SHAPES = 3, MAX_SHAPEOBJECTS = 25, MAX_PARTS = 30;
    public int level = 0;
    /**
     * Pick the table sprite in paintTable: TABLE_GREEN draws sprTable1, any other value sprTable2.
     */
    public int TABLE_GREEN = 0;
    public int TABLE_YELLOW = 1;
    /**
     * Frame numbers in the 13-frame icon sheet loaded by loadIcons.
     */
    public int BTN_RESET = 0;
    public int BTN_YES = 1;
    public int BTN_NO = 2;
    public int BTN_SOUND = 3;
    public int BTN_NOSOUND = 4;
    public int BTN_MENU = 5;
    public int BTN_QUIT = 6;
    public int BTN_UP = 7;
    public int BTN_DOWN = 8;
    public int BTN_BACK = 9;
    public int BTN_PAUSE = 10;
    public int BTN_PLAY = 11;
    public int BTN_LOCK = 12;
    /**
     * Folder named after the screen size as width x height; every image path starts with it.
     */
    public String source = "";
    /**
     * Guard flags so showNotify and hideNotify each act once until the other one has run.
     */
    public boolean showNotify = false;
    public boolean hideNotify = false;
    /**
     * resetGame sets this to MAX_LIFE at each start.
     */
    public int playerLife = 4;
    public int MAX_LIFE = 3;
    /**
     * Ticks the logo screen and the splash screen each stay up.
     */
    public int logoDelay = 100;
    /**
     * run() loops only while this field refers to the running thread, so replacing it, as
     * startCanvas does, ends the previous loop.
     */
    Thread mainThread;
    public State state;
    /**
     * True from prepareNewGame until the right function key closes the info box; while true,
     * runGame does nothing and paint draws the box over the game.
     */
    public boolean showGameInstructions = false;
    public boolean timeMode = true;
    /**
     * Milliseconds left, 120000 at start, lowered each tick in both modes by updateTime. In
     * survival it keeps falling below 0, and generateObject and runGame still read it as a
     * difficulty clock.
     */
    public long time = 0;
    /**
     * Pointer y at the last press or drag on the instruction screen, used to turn drags into
     * scroll deltas.
     */
    public int moveTableY = 0;
    /**
     * Width of the logo revealed so far, in pixels.
     */
    public int showLogo = 0;

    /**
     * Plays each clip with a volume argument of 0.0 ahead of the screens where they are played at
     * 0.7; runSplash calls this group, enterMainMenuItem calls loadSounds2 and closing the info
     * box calls loadSounds3.
     */
    public void loadSounds1() {
        SoundManager.playSfx("bubble1.wav", 0.0f);
        SoundManager.playSfx("bubble2.wav", 0.0f);
        SoundManager.playSfx("bubble3.wav", 0.0f);
        SoundManager.playSfx("bubble-frozen1.wav", 0.0f);
    }

    public void loadSounds2() {
        SoundManager.playSfx("bubbles1.wav", 0.0f);
        SoundManager.playSfx("bubbles2.wav", 0.0f);
        SoundManager.playSfx("bubbles3.wav", 0.0f);
        SoundManager.playSfx("combo1.wav", 0.0f);
        SoundManager.playSfx("combo2.wav", 0.0f);
    }

    public void loadSounds3() {
        SoundManager.playSfx("jezek1.wav", 0.0f);
        SoundManager.playSfx("jezek2.wav", 0.0f);
        SoundManager.playSfx("jezek3.wav", 0.0f);
    }

    /**
     * Starts a fresh thread on run(); since run() loops only while mainThread is the current
     * thread, the thread started earlier leaves its loop.
     */
    public void startCanvas() {
        mainThread = new Thread(this);
        mainThread.start();
    }

    /**
     * setPort runs on every show so tuning follows the current size; music restarts only on the
     * first show after a hide, guarded by the two flags.
     */
    protected void showNotify() {
        setPort();
        if (!showNotify) {
            playMusic();
            showNotify = true;
            hideNotify = false;
        }
    }

    /**
     * Stops the music if it is on and moves a running game (mode 1) to the pause menu; paint also
     * calls this when the screen turns landscape.
     */
    protected void hideNotify() {
        if (!hideNotify) {
            if (music) {
                X.soundManager.Stop();
            }

            if (mode == 1) {
                modeGameMenu();
            }
            showNotify = false;
            hideNotify = true;
        }
    }

    public MainCanvas() {
        super.setFullScreenMode(true);
        canvas = this;
        // The thread starts before anything is loaded; run() does no work until this canvas is the
        // current display and 20 ms have passed.
        mainThread = new Thread(this);
        mainThread.start();
        System.gc();
        // Must come first: setPort and source both read Defines.WIDTH and HEIGHT, and every loader
        // below prefixes source to its image path.
        getResolution();
        source = Defines.WIDTH + "x" + Defines.HEIGHT;
        setPort();
        loadLogo();
        loadFonts();
        loadTable();
        loadIcons();
        loadBackground();
        // Pools must exist before the first game tick or touch reads them.
        initObjects();

        state = new State();
        // Restores any saved state before the trail is built.
        if (State.canLoadGame(State.RS_LOADSAVE)) {
            state.loadGame(State.RS_LOADSAVE);
        }
        // Creates the trail arrays that run() and pointerPressed index on every tick and press.
        resetTrail();
    }

    public void loadFonts() {
        try {
            imgScoreFont = Image.createImage(source + "/numbers.png");
            imgMenuFont = Image.createImage(source + "/font_green.png");
            imgInstFont = Image.createImage(source + "/font_yellow.png");
        } catch (Exception e) {
            trace("Error loading font");
        }
        short fntChar[] = null;
        byte fntW[] = null;
        int spacing = 1;
        // The score font's glyph tables are chosen by the image width, which differs between
        // resolution folders; a width of 144 selects the 240 tables.
        if (imgScoreFont.getWidth() == 144) {
            fntChar = Fnt.fntNumbers240;
            fntW = Fnt.fntNumbersW240;
        } else if (imgScoreFont.getWidth() == 276) {
            fntChar = Fnt.fntNumbers480;
            fntW = Fnt.fntNumbersW480;
        } else if (imgScoreFont.getWidth() == 108) {
            fntChar = Fnt.fntNumbers176;
            fntW = Fnt.fntNumbersW176;
        } else if (imgScoreFont.getWidth() == 148) {
            fntChar = Fnt.fntNumbers360;
            fntW = Fnt.fntNumbersW360;
        }
        // Each glyph's x offset is the sum of the widths before it: widths 5, 7 and 6 give offsets
        // 0, 5 and 12.
        KFontCharXPos = new short[fntW.length];
        for (int i = 0; i < fntW.length; i++) {
            KFontCharXPos[i] = (short) controlLength;
            controlLength += fntW[i];
        }
        scoreFont = new BmpFont(imgScoreFont, fntChar, KFontCharXPos, fntW, spacing, false);
        trace("numbers font loaded");
        fntChar = null;
        fntW = null;
        KFontChar = null;
        KFontCharWidth = null;
        KFontCharXPos = null;
        // controlLength must be 0 again before the next running sum starts.
        controlLength = 0;
        spacing = 2;
        // The menu font is chosen by its own image width, and the tables picked here serve both
        // menuFont and instFont.
        if (imgMenuFont.getWidth() == 763) {
            fntChar = Fnt.KFontChar240;
            fntW = Fnt.KFontCharXPos240;
        } else if (imgMenuFont.getWidth() == 1525) {
            fntChar = Fnt.KFontChar480;
            fntW = Fnt.KFontCharXPos480;
        } else if (imgMenuFont.getWidth() == 763) {
            fntChar = Fnt.KFontChar176;
            fntW = Fnt.KFontCharXPos176;
            spacing = 0;
        } else if (imgInstFont.getWidth() == 550) {
            fntChar = Fnt.KFontChar128;
            fntW = Fnt.KFontCharXPos128;
            spacing = 1;
        } else if (imgMenuFont.getWidth() == 226) {
            fntChar = Fnt.KFontCharInst128;
            fntW = Fnt.KFontCharXPosInst128;
            spacing = 1;
        } else if (imgMenuFont.getWidth() == 1331) {
            fntChar = Fnt.KFontChar360;
            fntW = Fnt.KFontCharXPos360;
        }
        KFontCharXPos = new short[fntW.length];
        for (int i = 0; i < fntW.length; i++) {
            KFontCharXPos[i] = (short) controlLength;
            controlLength += fntW[i];
        }
        // Both fonts get the same glyph tables, offsets and spacing, so text measured with one has
        // the same width in the other; paintBoardDialog relies on this.
        menuFont = new BmpFont(imgMenuFont, fntChar, KFontCharXPos, fntW, spacing, false);
        instFont = new BmpFont(imgInstFont, fntChar, KFontCharXPos, fntW, spacing, false);
        fntChar = null;
        fntW = null;
        KFontChar = null;
        KFontCharWidth = null;
        KFontCharXPos = null;
        controlLength = 0;
        if (imgInstFont.getWidth() == 763) {
            fntChar = Fnt.KFontChar240;
            fntW = Fnt.KFontCharXPos240;
            trace("nastavujem 240 inst font");
        } else if (imgInstFont.getWidth() == 1525) {
            fntChar = Fnt.KFontChar480;
            fntW = Fnt.KFontCharXPos480;
        } else if (imgInstFont.getWidth() == 763) {
            fntChar = Fnt.KFontChar176;
            fntW = Fnt.KFontCharXPos176;
        } else if (imgInstFont.getWidth() == 550) {
            fntChar = Fnt.KFontChar128;
            fntW = Fnt.KFontCharXPos128;
        } else if (imgInstFont.getWidth() == 226) {
            fntChar = Fnt.KFontCharInst128;
            fntW = Fnt.KFontCharXPosInst128;
        } else if (imgInstFont.getWidth() == 1162) {
            fntChar = Fnt.KFontCharInst360;
            fntW = Fnt.KFontCharXPosInst360;
        }
        KFontCharXPos = new short[fntW.length];
        for (int i = 0; i < fntW.length; i++) {
            KFontCharXPos[i] = (short) controlLength;
            controlLength += fntW[i];
        }
    }

    public void loadGameObjects() {
        // Runs once; the first object sprite doubles as the marker that loading already happened.
        if (sprGameObject[0] == null) {
            String tmpStr = null;
            try {
                for (int i = 0; i < TYPE_COUNT; i++) {
                    tmpStr = source + "/" + objectFile[i] + ".png";
                    Image tmpImg = Image.createImage(tmpStr);
                    // Frame width is the sheet width divided by OBJECT_FRAMES; every frame shares
                    // the sheet height.
                    sprGameObject[i] = new Sprite(tmpImg, tmpImg.getWidth() / OBJECT_FRAMES, tmpImg.getHeight());
                    trace("gameSprite loaded : " + tmpStr);
                    tmpImg = null;
                    System.gc();
                    if (sprGameObject[i].getWidth() > objectMaxW) {
                        objectMaxW = sprGameObject[i].getWidth();
                    }
                    if (sprGameObject[i].getHeight() > objectMaxH) {
                        objectMaxH = sprGameObject[i].getHeight();
                    }
                    // Part sheets exist only for the first TYPE_COUNT - 2 types, named with a 1
                    // suffix, and have PART_FRAMES frames.
                    if (i < TYPE_COUNT - 2) {
                        tmpStr = source + "/" + objectFile[i] + "1.png";
                        tmpImg = Image.createImage(tmpStr);
                        sprGameObjectPart[i] = new Sprite(tmpImg, tmpImg.getWidth() / PART_FRAMES, tmpImg.getHeight());
                        tmpImg = null;
                        System.gc();
                        trace("LOADED : " + tmpStr);
                    }
                }
                tmpStr = source + "/lives.png";
                Image tmpImg = Image.createImage(tmpStr);
                sprLife = new Sprite(tmpImg, tmpImg.getWidth() / 2, tmpImg.getHeight());
                tmpImg = null;
                System.gc();
                tmpStr = source + "/crepiny.png";
                tmpImg = Image.createImage(tmpStr);
                sprSharp = new Sprite(tmpImg, tmpImg.getWidth() / 3, tmpImg.getHeight());
                tmpImg = null;
                System.gc();
                tmpStr = source + "/mrznutie.png";
                tmpImg = Image.createImage(tmpStr);
                sprFrost = new Sprite(tmpImg, tmpImg.getWidth() / 3, tmpImg.getHeight());
                tmpImg = null;
                System.gc();
                tmpStr = source + "/mince_sprite.png";
                tmpImg = Image.createImage(tmpStr);
                sprCoins = new Sprite(tmpImg, tmpImg.getWidth() / 9, tmpImg.getHeight());
                tmpImg = null;
                System.gc();
                tmpStr = source + "/cierne_bubliny.png";
                tmpImg = Image.createImage(tmpStr);
                sprDarkParticles = new Sprite(tmpImg, tmpImg.getWidth() / 5, tmpImg.getHeight());
                tmpImg = null;
                System.gc();
                tmpStr = source + "/confettes.png";
                tmpImg = Image.createImage(tmpStr);
                sprConfettes = new Sprite(tmpImg, tmpImg.getWidth() / 28, tmpImg.getHeight());
                tmpImg = null;
                System.gc();
                tmpStr = source + "/splash_color.png";
                tmpImg = Image.createImage(tmpStr);
                sprSplash = new Sprite(tmpImg, tmpImg.getWidth() / 3, tmpImg.getHeight());
                tmpImg = null;
                System.gc();
                // loadLogo may already have created this sprite, so it is only made when still
                // null.
                if (sprParticles == null) {
                    tmpStr = source + "/bubliny.png";
                    tmpImg = Image.createImage(tmpStr);
                    sprParticles = new Sprite(tmpImg, tmpImg.getWidth() / 6, tmpImg.getHeight());
                    tmpImg = null;
                    System.gc();
                }
                tmpStr = source + "/cisla.png";
                tmpImg = Image.createImage(tmpStr);
                sprComboValue = new Sprite(tmpImg, tmpImg.getWidth() / 7, tmpImg.getHeight());
                tmpImg = null;
                System.gc();
                imgCombo = Image.createImage(source + "/combo.png");
                imgPerfect = Image.createImage(source + "/perfect.png");
                imgPerfectCoin = Image.createImage(source + "/ziariaca_minca.png");

            } catch (Exception e) {
                trace("Error loadGameObjects() ->" + tmpStr + " :" + e);
            }
        }
    }

    public void releaseGameObjects() {
    }

    /**
     * Moves startX and startY one step toward dest. The longer axis moves 2^shift pixels and the
     * shorter one in proportion, rounded toward zero: from (0,0) to (40,20) with shift 3, Xinc is
     * 40*8/40 = 8 and Yinc 20*8/40 = 4. When either coordinate already matches, no step is taken.
     * If the step would overshoot on both axes, the point snaps onto dest.
     */
    public void dda(int destX, int destY, int shift) {
        int Xdiff = destX - startX;
        int Ydiff = destY - startY;
        int Xinc = 0;
        int Yinc = 0;
        int n = Math.abs(Xdiff) > Math.abs(Ydiff) ? Math.abs(Xdiff) : Math.abs(Ydiff);
        if (startX == destX || startY == destY) {
        } else {
            Xinc = (Xdiff << shift << shift) / (n << shift);
            Yinc = (Ydiff << shift << shift) / (n << shift);
        }
        startX += Xinc;
        startY += Yinc;
        if (Math.abs(Xdiff) < Math.abs(Xinc) && Math.abs(Ydiff) < Math.abs(Yinc)) {
            startX = destX;
            startY = destY;
        }
    }

    /**
     * Time mode uses bg.png; survival tries bg2.png and falls back to bg.png. effectX gets one
     * entry per band of the loaded image.
     */
    public void loadBackground() {
        if (timeMode) {
            try {
                imgBackground = Image.createImage(source + "/bg.png");
                effectX = new int[imgBackground.getHeight() / effectStep];
            } catch (Exception e) {
                trace("Error loadBackground" + e);
                imgBackground = null;
            }
        } else {
            try {
                imgBackground = Image.createImage(source + "/bg2.png");
                effectX = new int[imgBackground.getHeight() / effectStep];
            } catch (Exception e) {
                trace("Error loadBackground" + e);
                imgBackground = null;
            }
            if (imgBackground == null) {
                try {
                    imgBackground = Image.createImage(source + "/bg.png");
                    effectX = new int[imgBackground.getHeight() / effectStep];
                } catch (Exception e) {
                    trace("Error loadBackground" + e);
                }
            }
        }
        int i;
        // Band i gets phase i * 6 degrees; barValue scales the 256-based sine to offsets from -4
        // to 3 pixels.
        for (i = 0; i < 90; i++) {
            effectValue[i] = barValue(SIN(i * 6 + lRunCounter * 4), 255, 3);
        }
    }

    public void releaseBackground() {
        imgBackground = null;
        System.gc();
    }

    /**
     * A failed load leaves imgSplash as it was, which paintSplash checks for null before drawing.
     */
    public void loadSplash() {
        try {
            imgSplash = Image.createImage(source + "/s.png");
        } catch (Exception e) {
            trace("Error loadSplash" + e);
        }
    }

    public void releaseSplash() {
        imgSplash = null;
        System.gc();
    }
    /**
     * Ordered like the flag grid: index (row << 1) + column, matching flag frame j * 2 + i in
     * paintLanguages.
     */
    String[] langStr = {"/assets/lang/en/g.txt",
        "/assets/lang/de/g.txt",
        "/assets/lang/es/g.txt",
        "/assets/lang/fr/g.txt",
        "/assets/lang/tu/g.txt",
        "/assets/lang/pt/g.txt"
    };

    /**
     * Sets the string file before any text is read, builds the menu labels in menu-item order and
     * loads the table sprites that the menu dialog and every table need; mode 3 with runCounter 0
     * then shows the splash for logoDelay ticks.
     */
    public void loadLanguages() {
        Texts.STRING_BIN = langStr[(languageSelectedY << 1) + languageSelectedX];
        trace("string lang :" + Texts.STRING_BIN);
        trace("test string :" + texts.getHashedString("TIME_ATTACK"));
        menuText = new String[]{
            texts.getHashedString("TIME_ATTACK"),
            texts.getHashedString("SURVIVAL"),
            texts.getHashedString("INSTRUCTIONS"),
            texts.getHashedString("ABOUT")
        };
        sprFlags = null;
        System.gc();
        loadSplash();
        loadTables();
        mode = 3;
        runCounter = 0;
    }

    public void loadLogo() {
        try {
            imgLogo = Image.createImage(source + "/l.png");
            Image tmpImg = Image.createImage(source + "/bubliny.png");
            sprParticles = new Sprite(tmpImg, tmpImg.getWidth() / 6, tmpImg.getHeight());
            tmpImg = null;
            System.gc();
            tmpImg = Image.createImage(source + "/vlajky.png");
            sprFlags = new Sprite(tmpImg, tmpImg.getWidth() / 6, tmpImg.getHeight());
            tmpImg = null;
            System.gc();
            // Heights not listed leave flagRadius at its previous value, 0 at first, which puts
            // the stars on the flag's centre.
            if (sprFlags.getHeight() == 94) {
                flagRadius = 11;
            } else if (sprFlags.getHeight() == 39) {
                flagRadius = 4;
            } else if (sprFlags.getHeight() == 50) {
                flagRadius = 6;
            } else if (sprFlags.getHeight() == 140) {
                flagRadius = 18;
            } else if (sprFlags.getHeight() == 187) {
                flagRadius = 22;
            }
            tmpImg = Image.createImage(source + "/hviezdicky.png");
            sprStars = new Sprite(tmpImg, tmpImg.getWidth() / 4, tmpImg.getHeight());
            tmpImg = null;
            System.gc();
        } catch (Exception e) {
            trace("Error loadLogo " + e);
        }

    }

    public void releaseLogo() {
        imgLogo = null;
        System.gc();
    }

    /**
     * Each table sheet is a 3 by 3 grid of tiles, frames 0..8 row by row: corners 0, 2, 6 and 8,
     * edges 1, 3, 5 and 7, and fill 4, as paintTable uses them.
     */
    public void loadTables() {
        try {
            Image tmpImg = Image.createImage(source + "/info_tabulka.png");
            sprTable1 = new Sprite(tmpImg, tmpImg.getWidth() / 3, tmpImg.getHeight() / 3);
            tmpImg = null;
            System.gc();

            tmpImg = Image.createImage(source + "/about_tabulka.png");
            sprTable2 = new Sprite(tmpImg, tmpImg.getWidth() / 3, tmpImg.getHeight() / 3);
            tmpImg = null;
            System.gc();
        } catch (Exception e) {
            trace("Error loadtables" + e);
        }
    }

    /**
     * Draws a table of any size from nine tiles: repeated edge and fill tiles first, then the four
     * corners on top.
     */
    public void paintTable(int x, int y, int w, int h, int sprite, Graphics g) {
        Sprite spr;
        if (sprite == TABLE_GREEN) {
            spr = sprTable1;
        } else {
            spr = sprTable2;
        }
        // Columns between the corners: w / tile - 1 of them, clipped so a partial last column
        // stops at the right corner. A 45-pixel table of 10-pixel tiles draws columns at 10, 20
        // and 30 inside a clip from 10 to 35, and the corner covers 35 to 45.
        for (int i = 0; i < (w / spr.getWidth()) - 1; i++) {
            g.setClip(spr.getWidth() + x, y, w - (spr.getWidth() << 1), h);
            spr.setFrame(1);
            spr.setPosition(spr.getWidth() * (i + 1) + x, y);
            spr.paint(g);
            for (int j = 0; j < (h / spr.getHeight()) - 1; j++) {
                spr.setFrame(4);
                spr.setPosition((i + 1) * (spr.getWidth()) + x, (j + 1) * spr.getHeight() + y);
                spr.paint(g);
            }
            spr.setFrame(7);
            spr.setPosition((i + 1) * (spr.getWidth()) + x, y + h - spr.getHeight());
            spr.paint(g);
            // Restores the full-screen clip that later drawing expects.
            g.setClip(0, 0, Defines.WIDTH, Defines.HEIGHT);
        }
        for (int i = 0; i < h / spr.getHeight() - 1; i++) {
            g.setClip(x, spr.getHeight() + y, w, h - (spr.getHeight() << 1));
            spr.setFrame(3);
            spr.setPosition(x, (i + 1) * spr.getHeight() + y);
            spr.paint(g);
            spr.setFrame(5);
            spr.setPosition(x + w - spr.getWidth(), (i + 1) * spr.getHeight() + y);
            spr.paint(g);
            g.setClip(0, 0, Defines.WIDTH, Defines.HEIGHT);
        }
        spr.setFrame(0);
        spr.setPosition(x, y);
        spr.paint(g);

        spr.setFrame(2);
        spr.setPosition(x + w - spr.getWidth(), y);
        spr.paint(g);

        spr.setFrame(6);
        spr.setPosition(x, y + h - spr.getHeight());
        spr.paint(g);

        spr.setFrame(8);
        spr.setPosition(x + w - spr.getWidth(), y + h - spr.getHeight());
        spr.paint(g);
    }

    public void loadMenu() {
        try {
            if (sprParticles == null) {
                Image tmpImg = Image.createImage(source + "/bubliny.png");
                sprParticles = new Sprite(tmpImg, tmpImg.getWidth() / 6, tmpImg.getHeight());
                tmpImg = null;
                System.gc();
            }
            Image tmpImg = Image.createImage(source + "/menu_big.png");
            sprMenuBig = new Sprite(tmpImg, tmpImg.getWidth() / 2, tmpImg.getHeight());
            tmpImg = null;
            System.gc();
            tmpImg = Image.createImage(source + "/menu_small.png");
            sprMenuSmall = new Sprite(tmpImg, tmpImg.getWidth() / 3, tmpImg.getHeight());
            tmpImg = null;
            System.gc();

            tmpImg = Image.createImage(source + "/star1.png");
            spr_char_1 = new Sprite(tmpImg, tmpImg.getWidth() / 4, tmpImg.getHeight());
            tmpImg = null;
            System.gc();
            tmpImg = Image.createImage(source + "/hor2.png");
            spr_char_4 = new Sprite(tmpImg, tmpImg.getWidth() / 4, tmpImg.getHeight());
            tmpImg = null;
            System.gc();
            imgTitle = Image.createImage(source + "/napis.png");
        } catch (Exception e) {
            trace("Error loadMenu" + e);
        }
        // Item boxes: big items centred at 1/3 and 2/3 of the height, small items at 1/3 and 2/3
        // of the width, all lowered by a sixteenth of the height.
        menuElementW[0] = sprMenuBig.getWidth();
        menuElementW[1] = sprMenuBig.getWidth();
        menuElementW[2] = sprMenuSmall.getWidth();
        menuElementW[3] = sprMenuSmall.getWidth();
        menuElementH[0] = sprMenuBig.getHeight();
        menuElementH[1] = sprMenuBig.getHeight();
        menuElementH[2] = sprMenuSmall.getHeight();
        menuElementH[3] = sprMenuSmall.getHeight();
        menuElementX[0] = (Defines.WIDTH >> 1) - (menuElementW[0] >> 1);
        menuElementX[1] = (Defines.WIDTH >> 1) - (menuElementW[1] >> 1);
        menuElementX[2] = (Defines.WIDTH / 3) - (menuElementW[2] >> 1);
        menuElementX[3] = ((Defines.WIDTH / 3) << 1) - (menuElementW[3] >> 1);
        menuElementY[0] = (Defines.HEIGHT / 3) - (menuElementH[0] >> 1) + (Defines.HEIGHT / 16);
        menuElementY[1] = ((Defines.HEIGHT / 3) << 1) - (menuElementH[1] >> 1) + (Defines.HEIGHT / 16);
        menuElementY[2] = (Defines.HEIGHT >> 1) - (menuElementH[2] >> 1) + (Defines.HEIGHT / 16);
        menuElementY[3] = (Defines.HEIGHT >> 1) - (menuElementH[3] >> 1) + (Defines.HEIGHT / 16);
        // Random start angles so the items bob out of step with each other.
        menuElementAngle[0] = getRandomUInt(360);
        menuElementAngle[1] = getRandomUInt(360);
        menuElementAngle[2] = getRandomUInt(360);
        menuElementAngle[3] = getRandomUInt(360);
        menuElementRadius[0] = menuRadiusBig;
        menuElementRadius[1] = menuRadiusBig;
        menuElementRadius[2] = menuRadiusSmall;
        menuElementRadius[3] = menuRadiusSmall;
        menuElementAnimationRadius[0] = menuAnimationRadiusBig;
        menuElementAnimationRadius[1] = menuAnimationRadiusBig;
        menuElementAnimationRadius[2] = menuAnimationRadiusSmall;
        menuElementAnimationRadius[3] = menuAnimationRadiusSmall;
        // Lets runMenu release one burst of bubbles from every item on its next tick.
        showMenu = true;
    }

    public void releaseMenu() {
    }

    /**
     * The icon sheet has 13 frames, one per BTN_ value 0..12; the button sheet has 4 background
     * frames.
     */
    public void loadIcons() {
        try {
            Image tmpImg = Image.createImage(source + "/buton.png");
            sprButton = new Sprite(tmpImg, tmpImg.getWidth() / 4, tmpImg.getHeight());
            tmpImg = null;
            System.gc();
            tmpImg = Image.createImage(source + "/icons.png");
            sprIcon = new Sprite(tmpImg, tmpImg.getWidth() / 13, tmpImg.getHeight());
            tmpImg = null;
            System.gc();
        } catch (Exception e) {
            trace("Error loadIcons" + e);
        }
    }

    public void releaseIcons() {
    }

    /**
     * sprSipky holds two frames stacked vertically; paintKeySlice uses frame 0 at the left edge
     * and frame 1 at the right.
     */
    public void loadTable() {
        try {
            Image tmpImg = Image.createImage(source + "/sipky.png");
            sprSipky = new Sprite(tmpImg, tmpImg.getWidth(), tmpImg.getHeight() / 2);
            tmpImg = null;
            System.gc();
            keySliceH = Defines.HEIGHT >> 2;
        } catch (Exception e) {
            trace("Error loadTable" + e);
        }
    }

    public void releaseTable() {
    }

    /**
     * Allocates every pool from the MAX_ sizes and marks every slot free; changing a MAX_ value
     * needs this to run again. objectCollisionCheck uses 0 rather than INT_NULL and is cleared by
     * the closing resetSlice.
     */
    public void initObjects() {
        splashesX = new int[MAX_OBJECTS];
        splashesY = new int[MAX_OBJECTS];
        splashesDuration = new int[MAX_OBJECTS];
        splashesColor = new int[MAX_OBJECTS];
        objectX = new int[MAX_OBJECTS];
        objectY = new int[MAX_OBJECTS];
        objectW = new int[MAX_OBJECTS];
        objectH = new int[MAX_OBJECTS];
        objectCollisionCheck = new int[MAX_OBJECTS];
        objectFrostLevel = new int[MAX_OBJECTS];
        objectSpeed = new int[MAX_OBJECTS];
        objectSpeedY = new int[MAX_OBJECTS];
        objectFrame = new int[MAX_OBJECTS];
        objectType = new int[MAX_OBJECTS];
        objectSpeedBuffer = new int[MAX_OBJECTS];
        shapeX = new int[MAX_SHAPES];
        shapeY = new int[MAX_SHAPES];
        shapeW = new int[MAX_SHAPES];
        shapeH = new int[MAX_SHAPES];
        shapeSpeedY = new int[MAX_SHAPES];
        shapeAngle = new int[MAX_SHAPES];
        shapeSpeedBuffer = new int[MAX_SHAPES];
        shapeObjectRadius = new int[MAX_SHAPES][MAX_SHAPEOBJECTS];
        shapeObjectAngle = new int[MAX_SHAPES][MAX_SHAPEOBJECTS];
        for (int i = 0; i < MAX_SHAPES; i++) {
            shapeX[i] = INT_NULL;
            shapeY[i] = INT_NULL;
            shapeSpeedY[i] = INT_NULL;
            shapeSpeedBuffer[i] = INT_NULL;
            for (int j = 0; j < MAX_SHAPEOBJECTS; j++) {
                shapeObjectRadius[i][j] = INT_NULL;
                shapeObjectAngle[i][j] = INT_NULL;
            }
        }

        for (int i = 0; i < MAX_OBJECTS; i++) {
            splashesX[i] = INT_NULL;
            splashesY[i] = INT_NULL;
            splashesDuration[i] = INT_NULL;
            splashesColor[i] = INT_NULL;
            objectX[i] = INT_NULL;
            objectY[i] = INT_NULL;
            objectW[i] = INT_NULL;
            objectH[i] = INT_NULL;
            objectFrostLevel[i] = INT_NULL;
            objectSpeed[i] = INT_NULL;
            objectSpeedY[i] = INT_NULL;
            objectFrame[i] = INT_NULL;
            objectType[i] = INT_NULL;
            objectSpeedBuffer[i] = INT_NULL;
        }
        partX = new int[MAX_PARTS];
        partY = new int[MAX_PARTS];
        partW = new int[MAX_PARTS];
        partH = new int[MAX_PARTS];
        partSpeed = new int[MAX_PARTS];
        partSpeedY = new int[MAX_PARTS];
        partFrame = new int[MAX_PARTS];
        partType = new int[MAX_PARTS];
        partSpeedBuffer = new int[MAX_PARTS];
        for (int i = 0; i < MAX_PARTS; i++) {
            partX[i] = INT_NULL;
            partY[i] = INT_NULL;
            partW[i] = INT_NULL;
            partH[i] = INT_NULL;
            partSpeed[i] = INT_NULL;
            partSpeedY[i] = INT_NULL;
            partFrame[i] = INT_NULL;
            partType[i] = INT_NULL;
            partSpeedBuffer[i] = INT_NULL;
        }
        resetSlice();
    }

    public static void trace(String s) {
        System.out.println(s);
    }

    /**
     * Fills a solid colour first so the screen is still covered if the background failed to load.
     */
    public void paintBck(Graphics g) {
        g.setColor(0x2EB8FF);
        g.fillRect(0, 0, Defines.WIDTH, Defines.HEIGHT);
        if (imgBackground != null) {
            g.drawImage(imgBackground, 0, 0, 0);
            if (bgEffect) {
                for (int i = 0; i < imgBackground.getHeight() / effectStep; i++) {
                    g.drawRegion(imgBackground, 0, i * effectStep, imgBackground.getWidth(), effectStep, 0, effectX[i], (i * effectStep), 0);
                }
            }
        }
        spr_char_1.setFrame(0);
        spr_char_1.setPosition(0, Defines.HEIGHT - spr_char_1.getHeight());
        spr_char_1.paint(g);
        // spr_char_4 steps through frames during the countdown: startSequence 15 to 12 gives frame
        // 0, 11 to 8 frame 1, 7 to 4 frame 2 and 3 to 1 frame 3.
        if (startSequence > 0) {
            spr_char_4.setFrame(3 - (startSequence / 4));
        } else {
            spr_char_4.setFrame(0);
        }
        spr_char_4.setPosition(Defines.WIDTH - spr_char_4.getWidth(), Defines.HEIGHT - spr_char_4.getHeight());
        spr_char_4.paint(g);
    }

    /**
     * Scales value from 0..maxValue to 0..stretchVal in 8.8 fixed point; the right shifts round
     * negative results down. With maxValue 255 and stretchVal 3, 256 gives 3 and -256 gives -4.
     */
    final static int barValue(int value, int maxValue, int stretchVal) {
        return (((value << 8) << 8) / (maxValue << 8)) * (stretchVal << 8) >> 8 >> 8;
    }

    /**
     * Folds any angle into 0..359, so -30 reads entry 330, then returns the 256-scaled sine.
     */
    static int SIN(long angle) {
        int a = (int) (angle % 360);
        if (a < 0) {
            a = 360 + a;
        }
        return SIN_TABLE[a];
    }

    /**
     * A 90-degree shift of SIN, so COS(0) is 256.
     */
    static int COS(long angle) {
        return SIN(angle + 90);
    }

    /**
     * Horizontal offset of r * cos(a) / 2, because the 256 scale is shifted right by 9.
     * getArcX2(0, 20) is 10.
     */
    public static int getArcX2(int a, int r) {
        return (COS(a) * r) >> 9;
    }

    /**
     * Vertical partner of getArcX2: r * sin(a) / 2 in pixels.
     */
    public static int getArcY2(int a, int r) {
        return (SIN(a) * r) >> 9;
    }

    /**
     * Horizontal offset of 4 * r * cos(a) in pixels, since the 256 scale is shifted right by 6:
     * getArcX(0, 10) is 40 and getArcX(180, 10) is -40.
     */
    public int getArcX(int a, int r) {
        return (COS(a) * r) >> 6;
    }

    /**
     * Vertical partner of getArcX: 4 * r * sin(a) in pixels.
     */
    public int getArcY(int a, int r) {
        return (SIN(a) * r) >> 6;
    }

    /**
     * Draws the game underneath, then three centred buttons (play, sound on or off, menu) on the
     * same rows gameMenuTouch tests; the selected one is raised by selectedOffset.
     */
    public void paintGameMenu(Graphics g) {
        int menuY = ((Defines.HEIGHT - (sprButton.getHeight() * 3) - (SPACING << 1)) >> 1);
        int itemH = sprButton.getHeight() + SPACING;
        paintGame(g);
        int offset = 0;
        if (gameMenuSelected == 0) {
            offset = selectedOffset;
        }
        paintCenterButton(BTN_PLAY, menuY - offset, g);
        if (gameMenuSelected == 1) {
            offset = selectedOffset;
        } else {
            offset = 0;
        }
        if (music) {
            paintCenterButton(BTN_SOUND, menuY + itemH - offset, g);
        } else {
            paintCenterButton(BTN_NOSOUND, menuY + itemH - offset, g);
        }
        if (gameMenuSelected == 2) {
            offset = selectedOffset;
        } else {
            offset = 0;
        }
        paintCenterButton(BTN_MENU, menuY + (itemH << 1) - offset, g);
    }

    /**
     * Each item sits on a small circle whose angle runMenu advances by 2 per tick, so it bobs in
     * place. Four stars orbit the selected item 15 degrees apart, and the label dialog slides down
     * from above the screen by showMenuDialogY.
     */
    public void paintMenuItems(Graphics g) {
        sprMenuBig.setFrame(0);
        sprMenuBig.setPosition(menuElementX[0] + getArcX(menuElementAngle[0], menuAnimationRadiusBig),
                menuElementY[0] + getArcY(menuElementAngle[0], menuAnimationRadiusBig));
        sprMenuBig.paint(g);
        sprMenuBig.setFrame(1);
        sprMenuBig.setPosition(menuElementX[1] + getArcX(menuElementAngle[1], menuAnimationRadiusBig),
                menuElementY[1] + getArcY(menuElementAngle[1], menuAnimationRadiusBig));
        sprMenuBig.paint(g);
        sprMenuSmall.setFrame(0);
        sprMenuSmall.setPosition(menuElementX[2] + getArcX(menuElementAngle[2], menuAnimationRadiusSmall),
                menuElementY[2] + getArcY(menuElementAngle[2], menuAnimationRadiusSmall));
        sprMenuSmall.paint(g);
        sprMenuSmall.setFrame(1);
        sprMenuSmall.setPosition(menuElementX[3] + getArcX(menuElementAngle[3], menuAnimationRadiusSmall),
                menuElementY[3] + getArcY(menuElementAngle[3], menuAnimationRadiusSmall));
        sprMenuSmall.paint(g);
        for (int i = 0; i < 4; i++) {
            sprStars.setFrame(i);
            sprStars.setPosition(menuElementX[menuSelected] + getArcX(menuElementAngle[menuSelected], menuElementAnimationRadius[i]) + ((menuElementW[menuSelected] - sprStars.getWidth()) >> 1) + getArcX(selectAngle + (i * 15), menuElementRadius[menuSelected]),
                    menuElementY[menuSelected] + getArcY(menuElementAngle[menuSelected], menuElementAnimationRadius[i]) + ((menuElementH[menuSelected] - sprStars.getHeight()) >> 1) + getArcY(selectAngle + (i * 15), menuElementRadius[menuSelected]));
            sprStars.paint(g);
        }
        paintBoardDialog(-(sprTable1.getHeight() * 3) + showMenuDialogY, menuText[menuSelected], 0, g);
    }

    /**
     * The bottom corners carry the sound icon on the left and BTN_QUIT on the right, the same
     * corners fnKeyTouch maps to the two function keys.
     */
    public void paintMenu(Graphics g) {
        paintBck(g);
        if (imgTitle != null) {
            g.drawImage(imgTitle, (Defines.WIDTH >> 1), 0, 80);
        }
        paintMenuItems(g);
        int soundBtn = BTN_SOUND;
        if (!music) {
            soundBtn = BTN_NOSOUND;
        }
        paintLeftButton(soundBtn, g, 0);
        paintRightButton(BTN_QUIT, g, 3);
        Particles.paintParticles(g);
    }

    /**
     * Bottom-left button at SPACING from the edges with its icon centred; minus binds tighter than
     * >>, so (button - icon) >> 1 is the centring offset.
     */
    public void paintLeftButton(int icon, Graphics g, int frame) {
        sprButton.setFrame(frame);
        sprButton.setPosition(SPACING, Defines.HEIGHT - SPACING - sprButton.getHeight());
        sprButton.paint(g);
        sprIcon.setFrame(icon);
        sprIcon.setPosition(SPACING + (sprButton.getWidth() - sprIcon.getWidth() >> 1), Defines.HEIGHT - SPACING - sprButton.getHeight() + (sprButton.getHeight() - sprIcon.getHeight() >> 1));
        sprIcon.paint(g);
    }

    /**
     * Same as the three-argument form, lowered by animation pixels so it can slide in with the
     * sound prompt.
     */
    public void paintLeftButton(int icon, Graphics g, int frame, int animation) {
        sprButton.setFrame(frame);
        sprButton.setPosition(SPACING, Defines.HEIGHT - SPACING - sprButton.getHeight() + animation);
        sprButton.paint(g);
        sprIcon.setFrame(icon);
        sprIcon.setPosition(SPACING + (sprButton.getWidth() - sprIcon.getWidth() >> 1), Defines.HEIGHT - SPACING - sprButton.getHeight() + (sprButton.getHeight() - sprIcon.getHeight() >> 1) + animation);
        sprIcon.paint(g);
    }

    /**
     * Horizontally centred button at row y; WIDTH - width >> 1 reads as (WIDTH - width) / 2.
     */
    public void paintCenterButton(int icon, int y, Graphics g) {
        sprButton.setFrame(1);
        sprButton.setPosition(Defines.WIDTH - sprButton.getWidth() >> 1, y);
        sprButton.paint(g);
        sprIcon.setFrame(icon);
        sprIcon.setPosition(Defines.WIDTH - sprIcon.getWidth() >> 1, (sprButton.getHeight() - sprIcon.getHeight() >> 1) + y);
        sprIcon.paint(g);
    }

    /**
     * Mirror of paintLeftButton in the bottom-right corner.
     */
    public void paintRightButton(int icon, Graphics g, int frame) {
        sprButton.setFrame(frame);
        sprButton.setPosition(Defines.WIDTH - SPACING - sprButton.getWidth(), Defines.HEIGHT - SPACING - sprButton.getHeight());
        sprButton.paint(g);
        sprIcon.setFrame(icon);
        sprIcon.setPosition(Defines.WIDTH - SPACING - sprButton.getWidth() + (sprButton.getWidth() - sprIcon.getWidth() >> 1), Defines.HEIGHT - SPACING - sprButton.getHeight() + (sprButton.getHeight() - sprIcon.getHeight() >> 1));
        sprIcon.paint(g);
    }

    /**
     * Right button placed to straddle the table's bottom edge at instY + instH by half its height;
     * tableTouch tests the same box.
     */
    public void paintRightTableButton(int icon, Graphics g, int frame) {
        sprButton.setFrame(frame);
        sprButton.setPosition(Defines.WIDTH - SPACING - sprButton.getWidth(), (instY + instH) - (sprButton.getHeight() >> 1));
        sprButton.paint(g);
        sprIcon.setFrame(icon);
        sprIcon.setPosition(Defines.WIDTH - SPACING - sprButton.getWidth() + (sprButton.getWidth() - sprIcon.getWidth() >> 1), instY + instH + (sprButton.getHeight() - sprIcon.getHeight() >> 1) - (sprButton.getHeight() >> 1));
        sprIcon.paint(g);
    }

    /**
     * Mirror of the four-argument paintLeftButton, with the same vertical slide.
     */
    public void paintRightButton(int icon, Graphics g, int frame, int animation) {
        sprButton.setFrame(frame);
        sprButton.setPosition(Defines.WIDTH - SPACING - sprButton.getWidth(), Defines.HEIGHT - SPACING - sprButton.getHeight() + animation);
        sprButton.paint(g);
        sprIcon.setFrame(icon);
        sprIcon.setPosition(Defines.WIDTH - SPACING - sprButton.getWidth() + (sprButton.getWidth() - sprIcon.getWidth() >> 1), Defines.HEIGHT - SPACING - sprButton.getHeight() + (sprButton.getHeight() - sprIcon.getHeight() >> 1) + animation);
        sprIcon.paint(g);
    }

    /**
     * Copies the object's centre into the first free splash slot for 5 counts; nothing is added
     * for OBJ_POISON or when all MAX_OBJECTS slots are busy.
     */
    public void addSplash(int objId) {
        if (objectType[objId] == OBJ_POISON) {
            return;
        }
        int ID = INT_NULL;
        for (int i = 0; i < MAX_OBJECTS; i++) {
            if (splashesX[i] == INT_NULL) {
                ID = i;
                // Setting i past the end leaves the loop at the first free slot.
                i = MAX_OBJECTS;
            }
        }
        if (ID != INT_NULL) {
            splashesX[ID] = objectX[objId];
            splashesY[ID] = objectY[objId];
            splashesDuration[ID] = 5;
        }
    }

    /**
     * Takes the first free part slot; the loop runs on, but the guard keeps the lowest index. A
     * part starts with no sideways speed and inherits the object's speed remainder; with every
     * slot busy nothing is added.
     */
    public void addParts(int objId) {
        int ID = INT_NULL;
        for (int i = 0; i < MAX_PARTS; i++) {
            if (partX[i] == INT_NULL) {
                if (ID == INT_NULL) {
                    ID = i;
                }
            }
        }
        if (ID != INT_NULL) {
            partFrame[ID] = 0;
            partX[ID] = objectX[objId];
            partY[ID] = objectY[objId];
            partType[ID] = objectType[objId];
            partSpeed[ID] = 0;
            partSpeedBuffer[ID] = objectSpeedBuffer[objId];
            partSpeedY[ID] = 2;
            partW[ID] = sprGameObjectPart[partType[ID]].getWidth();
            partH[ID] = sprGameObjectPart[partType[ID]].getHeight();
        }
    }

    /**
     * Returns -(max-1)..max-1, since nextInt may be negative; a max of 0 throws
     * ArithmeticException.
     */
    static final int getRandomInt(int max) {
        return randGenerator.nextInt() % max;
    }

    /**
     * Returns 0..max-1; taking abs after % keeps it clear of the smallest int, whose abs stays
     * negative.
     */
    static final int getRandomUInt(int max) {
        return Math.abs(randGenerator.nextInt() % max);
    }

    /**
     * Tuning per screen size. Branches compare WIDTH and sometimes HEIGHT; a size none of them
     * matches keeps the field defaults and only sets generatingH to the screen height. Branches
     * that skip a field, as the 360 branch skips effectStep and partReleaseSpeed, keep its earlier
     * value.
     */
    public void setPort() {
        // 2% of the height unless a branch overrides it: 320 pixels gives 6.
        SHAKE_BOUNCE = (Defines.HEIGHT << 1) / 100;
        if (Defines.WIDTH == 240) {
            objectXVel = 3;
            startSpeed = 37;
            bufferRatio = 2;
            SPACING = 5;
            DDA_SHIFT = 3;
            generatingH = 320;
            menuRadiusSmall = 5;
            menuRadiusBig = 7;
            menuAnimationRadiusSmall = 2;
            menuAnimationRadiusBig = 2;
            effectStep = 2;
            shapeRadius = 10;
            partReleaseSpeed = 6;
        } else if (Defines.WIDTH == 480 && Defines.HEIGHT > 600) {
            // With objectXVel 1 the random part is always 0, so horizontal speed is exactly 5.
            xSpeedBase = 5;
            objectXVel = 1;
            startSpeed = 95;
            bufferRatio = 3;
            SPACING = 10;
            DDA_SHIFT = 3;
            generatingH = 800;
            speedUpdate = 2;
            menuRadiusSmall = 10;
            menuRadiusBig = 15;
            menuAnimationRadiusSmall = 3;
            menuAnimationRadiusBig = 5;
            shapeRadius = 20;
            partReleaseSpeed = 10;
        } else if (Defines.WIDTH == 208) {
            objectXVel = 2;
            startSpeed = 36;
            bufferRatio = 3;
            SPACING = 2;
            DDA_SHIFT = 3;
            generatingH = 208;
            SHAKE_BOUNCE = 8;
            menuAnimationRadiusSmall = 1;
            menuAnimationRadiusBig = 1;
            menuRadiusSmall = 4;
            menuRadiusBig = 6;
            effectStep = 2;
            shapeRadius = 7;
            partReleaseSpeed = 4;
        } else if (Defines.WIDTH == 220) {
            objectXVel = 1;
            startSpeed = 42;
            bufferRatio = 5;
            SPACING = 3;
            DDA_SHIFT = 1;
            generatingH = 176;
            menuRadiusSmall = 3;
            menuRadiusBig = 5;
            menuAnimationRadiusSmall = 1;
            menuAnimationRadiusBig = 1;
            effectStep = 2;
            shapeRadius = 5;
            partReleaseSpeed = 3;
        } else if (Defines.WIDTH == 480 && Defines.HEIGHT == 320) {
            xSpeedBase = 3;
            objectXVel = 3;
            startSpeed = 37;
            bufferRatio = 2;
            SPACING = 5;
            DDA_SHIFT = 3;
            generatingH = 320;
            menuRadiusSmall = 5;
            menuRadiusBig = 7;
            menuAnimationRadiusSmall = 2;
            menuAnimationRadiusBig = 2;
            effectStep = 2;
            shapeRadius = 10;
            partReleaseSpeed = 6;
        } else if (Defines.WIDTH == 480 && Defines.HEIGHT == 360) {
            xSpeedBase = 3;
            objectXVel = 3;
            startSpeed = 37;
            bufferRatio = 2;
            SPACING = 5;
            DDA_SHIFT = 3;
            generatingH = 320;
            menuRadiusSmall = 5;
            menuRadiusBig = 7;
            menuAnimationRadiusSmall = 2;
            menuAnimationRadiusBig = 2;
            effectStep = 2;
            shapeRadius = 10;
            partReleaseSpeed = 6;
        } else if (Defines.WIDTH == 176) {
            objectXVel = 2;
            startSpeed = 36;
            bufferRatio = 3;
            SPACING = 2;
            DDA_SHIFT = 3;
            generatingH = 220;
            SHAKE_BOUNCE = 8;
            menuAnimationRadiusSmall = 1;
            menuAnimationRadiusBig = 1;
            menuRadiusSmall = 4;
            menuRadiusBig = 6;
            effectStep = 2;
            shapeRadius = 7;
            partReleaseSpeed = 4;
        } else if (Defines.WIDTH == 128) {
            objectXVel = 1;
            startSpeed = 37;
            bufferRatio = 4;
            SPACING = 3;
            DDA_SHIFT = 1;
            generatingH = 160;
            menuRadiusSmall = 3;
            menuRadiusBig = 5;
            menuAnimationRadiusSmall = 1;
            menuAnimationRadiusBig = 1;
            effectStep = 2;
            shapeRadius = 5;
            partReleaseSpeed = 3;
        } else if (Defines.WIDTH == 360) {
            xSpeedBase = 4;
            objectXVel = 2;
            startSpeed = 72;
            bufferRatio = 2;
            SPACING = 10;
            DDA_SHIFT = 3;
            generatingH = 640;
            speedUpdate = 2;
            menuRadiusSmall = 9;
            menuRadiusBig = 13;
            menuAnimationRadiusSmall = 3;
            menuAnimationRadiusBig = 5;
            shapeRadius = 17;
        } else if (Defines.WIDTH == 320 && Defines.HEIGHT < 480) {
            objectXVel = 4;
            startSpeed = 37;
            bufferRatio = 3;
            SPACING = 2;
            DDA_SHIFT = 2;
            generatingH = 240;
            SHAKE_BOUNCE = 8;
            menuAnimationRadiusSmall = 1;
            menuAnimationRadiusBig = 1;
            menuRadiusSmall = 4;
            menuRadiusBig = 6;
            effectStep = 2;
            shapeRadius = 7;
            partReleaseSpeed = 4;
        } else {
            generatingH = Defines.HEIGHT;
        }
    }

    /**
     * While generateCounter is 0, each call has a 1 in 5 chance to spawn into the first free slot;
     * a spawn sets a 4-tick cooldown that later calls count down.
     */
    public void generateObject() {
        if (generateCounter == 0) {
            int rand = getRandomUInt(5);
            if (rand == 0) {
                int id = INT_NULL;
                for (int i = 0; i < MAX_OBJECTS; i++) {
                    if (objectX[i] == INT_NULL) {
                        id = i;
                        i = MAX_OBJECTS;
                    }
                }
                if (id != INT_NULL) {
                    generatedObjects++;
                    generateCounter = 4;
                    // Draws 0..TYPE_COUNT-2: the plain types and OBJ_POISON_RED, never OBJ_POISON.
                    objectType[id] = getRandomUInt(TYPE_COUNT - 1);
                    objectFrostLevel[id] = 0;
                    if (objectType[id] != OBJ_POISON_RED) {
                        // Frost only once less than 80000 ms remain, on about 1 spawn in 20: level
                        // 1 at first, levels 1 to 2 under 40000 ms, and levels 1 to 3 below 0,
                        // which survival reaches.
                        if (time < 80000) {
                            if (getRandomUInt(20) == 0) {
                                int randFrost = 1;
                                if (time < 0) {
                                    randFrost = 3;
                                } else if (time < 40000) {
                                    randFrost = 2;
                                }
                                objectFrostLevel[id] = getRandomUInt(randFrost) + 1;
                            }
                        }
                    }
                    objectFrame[id] = 0;
                    objectCollisionCheck[id] = 0;
                    objectW[id] = sprGameObject[objectType[id]].getWidth();
                    objectH[id] = sprGameObject[objectType[id]].getHeight();
                    // Spawns just past the left or right edge and moves toward the other side.
                    int side = getRandomUInt(2);
                    if (side == 0) {
                        objectX[id] = Defines.WIDTH + objectW[id];
                        objectSpeed[id] = -(xSpeedBase + getRandomUInt(objectXVel));
                    } else {
                        objectX[id] = -objectW[id];
                        objectSpeed[id] = xSpeedBase + getRandomUInt(objectXVel);
                    }
                    if (objectType[id] % 10 == OBJ_POISON) {
                        objectFrostLevel[id] = 0;
                        objectX[id] = getRandomUInt(Defines.WIDTH - objectW[id]) + (objectW[id] >> 1);
                        objectSpeed[id] = 0;
                    }
                    // Starts below generatingH by its own height with the full upward speed and an
                    // empty remainder.
                    objectSpeedY[id] = -startSpeed;
                    objectSpeedBuffer[id] = 0;
                    objectY[id] = generatingH + objectH[id];
                }
            }
        } else {
            generateCounter--;
        }
    }
    public int SHAPE_CIRCLE = 0, SHAPE_STAR = 1, SHAPE_SPIRAL = 2;

    /**
     * On every 10th tick there is a 1 in 40 chance, about one try per 400 ticks, to launch a shape
     * from the bottom centre into the first free slot. shapeW and shapeH form its coarse hit box,
     * 8 * shapeRadius wide: 80 for radius 10.
     */
    public void generateShape() {
        int rand = INT_NULL;
        if (runCounter % 10 == 0) {
            rand = getRandomUInt(40);
        }
        if (rand == 0) {
            int id = INT_NULL;
            for (int i = 0; i < MAX_SHAPES; i++) {
                if (shapeX[i] == INT_NULL) {
                    id = i;
                    i = MAX_SHAPES;
                }
            }
            if (id != INT_NULL) {
                // Only 0 or 1, so a circle or a star.
                int type = getRandomUInt(2);

                shapeX[id] = Defines.WIDTH >> 1;

                shapeSpeedY[id] = -startSpeed;
                shapeSpeedBuffer[id] = 0;
                shapeY[id] = generatingH;
                shapeAngle[id] = 0;
                if (type == SHAPE_CIRCLE) {
                    shapeW[id] = Math.abs(getArcX(0, shapeRadius) - getArcX(180, shapeRadius));
                    shapeH[id] = shapeW[id];
                    // Circle: i takes 0, 4, 8, 12 and 16, and i * 72 folds to groups at 0, 288,
                    // 216, 144 and 72 degrees; each group has four items at +0, +16, +36 and +58
                    // degrees with radii r + r/5, r, r - r/5 and r, 20 items in all.
                    for (int i = 0; i < 20; i += 4) {
                        shapeObjectAngle[id][i] = i * (360 / 5);
                        shapeObjectRadius[id][i] = shapeRadius + (shapeRadius / 5);
                        shapeObjectAngle[id][i + 1] = (i * (360 / 5)) + 16;
                        shapeObjectRadius[id][i + 1] = shapeRadius;
                        shapeObjectAngle[id][i + 2] = (i * (360 / 5)) + 36;
                        shapeObjectRadius[id][i + 2] = shapeRadius - (shapeRadius / 5);
                        shapeObjectAngle[id][i + 3] = (i * (360 / 5)) + 58;
                        shapeObjectRadius[id][i + 3] = shapeRadius;
                    }
                } else if (type == SHAPE_STAR) {
                    shapeW[id] = Math.abs(getArcX(0, shapeRadius) - getArcX(180, shapeRadius));
                    shapeH[id] = shapeW[id];
                    // Star: 10 items every 36 degrees on radius shapeRadius.
                    for (int i = 0; i < 10; i += 1) {
                        shapeObjectAngle[id][i] = i * (360 / 10);
                        shapeObjectRadius[id][i] = shapeRadius;
                    }
                }
            }
        }
    }

    public void generateStar() {
    }

    public void resetShake() {
        shakeX = 0;
        shakeY = 0;
        shakeLives = 0;
        shakeScore = 0;
    }

    /**
     * Vibrates in both modes but costs a life only in survival; at 0 lives the record is raised if
     * beaten and the game ends, and in survival a red flash is requested either way.
     */
    public void removeLife() {
        vibrate(100);
        if (!timeMode) {
            playerLife--;
            shakeLives = 10;
            if (playerLife == 0) {
                if (recordScore < score) {
                    recordScore = score;
                }
                modeGameOver();

            }
            paintRedScreen = true;
        }
    }

    public void modeGameOver() {
        SoundManager.playSfx("level-finished1.wav", 0.7f);
        winCounter = 10;
        state.saveGame(State.RS_LOADSAVE);
        mode = 10;
        resetShake();
        gameOverTableH = instFont.getHeight() * 4 + ((instFont.getHeight() * 3) >> 1) + (sprTable1.getHeight() * 2);
        gameOverTableY = ((Defines.HEIGHT - sprButton.getHeight() - gameOverTableH) >> 1);
        gameOverTextY = gameOverTableY + sprTable1.getHeight();
        gameOverLineH = (instFont.getHeight() * 3) >> 1;
    }
    /**
     * Result-table layout computed by modeGameOver and read by paintGameOver.
     */
    int gameOverTableY = 0;
    int gameOverTableH = 0;
    int gameOverTextY = 0;
    int gameOverLineH = 0;

    public void updateObjects() {
        for (int i = 0; i < MAX_OBJECTS; i++) {
            // Splash slots count down to 0 and are freed on the following pass.
            if (splashesDuration[i] > 0) {
                if (updateCounter % 2 == 0) {
                    splashesDuration[i]--;
                }
            } else {
                splashesX[i] = INT_NULL;
            }

            if (objectX[i] != INT_NULL) {
                // Object sprites advance one frame every third tick and wrap at OBJECT_FRAMES.
                if (runCounter % 3 == 0) {
                    objectFrame[i]++;
                    if (objectFrame[i] == OBJECT_FRAMES) {
                        objectFrame[i] = 0;
                    }
                }
                // Fixed-point rise and fall: speed adds to the buffer, whole 1/bufferRatio units
                // move the object and the remainder stays. Buffer -37 with ratio 2 moves 18 pixels
                // up and keeps -1.
                objectSpeedBuffer[i] += objectSpeedY[i];
                objectY[i] += objectSpeedBuffer[i] / bufferRatio;
                objectSpeedBuffer[i] = objectSpeedBuffer[i] % bufferRatio;
                objectSpeedY[i] += speedUpdate;
                objectX[i] += objectSpeed[i];
                // Removed only once below the bottom and falling, so objects launched from below
                // the screen are not dropped while still rising.
                if (objectY[i] - objectH[i] > Defines.HEIGHT && objectSpeedY[i] > 0) {
                    removeObject(i);
                    // removeObject leaves objectType set, so the type is still readable here; a
                    // missed object of neither poison type costs a life in survival only.
                    if (objectType[i] != OBJ_POISON) {
                        if (objectType[i] != OBJ_POISON_RED) {
                            if (!timeMode) {
                                removeLife();
                                SoundManager.playSfx("jezek1.wav", 0.7f);
                            }
                        }
                    }
                }
            }
        }
        for (int i = 0; i < MAX_PARTS; i++) {
            if (partX[i] != INT_NULL) {
                // Parts advance one frame every fourth tick and wrap at PART_FRAMES.
                if (runCounter % 4 == 0) {
                    partFrame[i]++;
                    if (partFrame[i] == PART_FRAMES) {
                        partFrame[i] = 0;
                    }
                }
                // Parts only rise at partReleaseSpeed; partSpeed is 0 from addParts, so they keep
                // their x.
                partY[i] -= partReleaseSpeed;
                if (partSpeedY[i] < (Defines.HEIGHT / 100)) {
                    partSpeedY[i]++;
                }
                partX[i] += partSpeed[i];
                if (partY[i] + partH[i] < 0) {
                    removePart(i);
                }
            }
        }
    }

    /**
     * Spins each shape 3 degrees per tick and moves it like an object; once below 1.5 screen
     * heights and falling, the shape is dropped together with any items it still holds.
     */
    public void updateShapes() {
        for (int i = 0; i < MAX_SHAPES; i++) {
            if (shapeX[i] != INT_NULL) {
                shapeAngle[i] += 3;
                shapeSpeedBuffer[i] += shapeSpeedY[i];
                shapeY[i] += shapeSpeedBuffer[i] / bufferRatio;
                shapeSpeedBuffer[i] = shapeSpeedBuffer[i] % bufferRatio;
                shapeSpeedY[i] += speedUpdate;
                if (shapeY[i] > Defines.HEIGHT + (Defines.HEIGHT >> 1) && shapeSpeedY[i] > 0) {
                    removeShape(i);
                }
            }
        }
    }

    public void updateStar() {
        if (starX != INT_NULL) {
            starSpeedBuffer += starSpeedY;
            starY += starSpeedBuffer / bufferRatio;
            starSpeedBuffer = starSpeedBuffer % bufferRatio;
            starSpeedY += speedUpdate;
            if (starY > Defines.HEIGHT + (Defines.HEIGHT >> 1)) {
                removeStar();
            }
        }
    }

    /**
     * Bounces the selected button's offset on even ticks between -1 and SPACING + 1; on touch
     * devices it stays at 0.
     */
    public void runGameMenu() {
        if (!touchDevice) {
            if (runCounter % 2 == 0) {
                if (selectedOffset > SPACING || selectedOffset < 0) {
                    selectedInc *= -1;
                }
                selectedOffset += selectedInc;
            }
        } else {
            selectedOffset = 0;
        }
    }

    /**
     * Any Throwable from vibration is swallowed, so a device without it carries on.
     */
    static void vibrate(int delay) {
        try {
            Display.getDisplay(X.singleton).vibrate(delay);
        } catch (Throwable t) {
        }
    }
    /**
     * Fixed part of horizontal object speed, 2 unless a setPort branch sets it.
     */
    public int xSpeedBase = 2;

    /**
     * Emits count particles around (x, y), spread by up to half the first object sprite's size
     * either way whatever the type; type 0 picks among 6 frames, -1 among 3 and any other among 4.
     */
    void generateParticles(int count, int x, int y, int velX, int velY, int type) {
        for (int i = 0; i < count; i++) {
            int velocityX = 0;
            int velocityY = getRandomUInt(15) + 2;
            int accX = 0;
            int accY = -1 - getRandomUInt(2);
            int partX = x + (getRandomInt(sprGameObject[0].getWidth()) >> 1);
            int partY = y + (getRandomInt(sprGameObject[0].getHeight()) >> 1);
            int frame;
            if (type == 0) {
                frame = getRandomUInt(6);
            } else if (type == -1) {
                frame = getRandomUInt(3);
            } else {
                frame = getRandomUInt(4);
            }
            int partColor = 1;
            Particles.createParticle(partX, partY, Defines.HEIGHT, velocityX, velocityY, accX, accY, sprParticles.getWidth(), partColor, 1, type, frame);
        }

    }

    /**
     * count also sets the spread, so positions fall in x..x+count-1 and y..y+count-1; runMenu
     * passes half an item's width as count.
     */
    void generateMenuBubbles(int count, int x, int y, int velX, int velY, int type) {
        for (int i = 0; i < count; i++) {
            int velocityX = getRandomInt(5);
            int velocityY = getRandomInt(15) + 2;
            int accX = 0;
            int accY = -1 - getRandomUInt(2);
            int partX = x + getRandomUInt(count);
            int partY = y + getRandomUInt(count);
            int frame;
            if (type == 0) {
                frame = getRandomUInt(6);
            } else {
                frame = getRandomUInt(4);
            }
            int partColor = 1;
            Particles.createParticle(partX, partY, Defines.HEIGHT, velocityX, velocityY, accX, accY, sprParticles.getWidth(), partColor, 1, type, frame);
        }
    }

    /**
     * Frees the slot through objectX and clears position, speed and size; type, frame, frost and
     * hit flag stay, and updateObjects reads the type right after.
     */
    public void removeObject(int object) {
        objectX[object] = INT_NULL;
        objectY[object] = INT_NULL;
        objectSpeed[object] = INT_NULL;
        objectSpeedY[object] = INT_NULL;
        objectW[object] = INT_NULL;
        objectH[object] = INT_NULL;
    }

    public void removeStar() {
        starX = INT_NULL;
        trace("star removed");
    }

    /**
     * Frees a shape and every item in it.
     */
    public void removeShape(int shape) {
        shapeX[shape] = INT_NULL;
        shapeY[shape] = INT_NULL;
        shapeSpeedBuffer[shape] = INT_NULL;
        shapeSpeedY[shape] = INT_NULL;
        for (int i = 0; i < MAX_SHAPEOBJECTS; i++) {
            shapeObjectAngle[shape][i] = INT_NULL;
            shapeObjectRadius[shape][i] = INT_NULL;
        }
    }

    /**
     * Frees every shape and item, as at the start of a game.
     */
    public void resetShapes() {
        for (int j = 0; j < MAX_SHAPES; j++) {
            shapeX[j] = INT_NULL;
            shapeY[j] = INT_NULL;
            shapeSpeedBuffer[j] = INT_NULL;
            shapeSpeedY[j] = INT_NULL;
            for (int i = 0; i < MAX_SHAPEOBJECTS; i++) {
                shapeObjectAngle[j][i] = INT_NULL;
                shapeObjectRadius[j][i] = INT_NULL;
            }
        }
    }

    public void removePart(int object) {
        partX[object] = INT_NULL;
        partY[object] = INT_NULL;
        partSpeed[object] = INT_NULL;
        partSpeedY[object] = INT_NULL;
        partW[object] = INT_NULL;
        partH[object] = INT_NULL;
    }

    public void updateCombo() {
        if (comboDelay > 0) {
            comboDelay--;
        }
    }

    public void updatePerfect() {
        if (showPerfect > 0) {
            showPerfect--;
        }
    }

    /**
     * While either shake counter runs, a new random offset is picked each tick; shakeScore is
     * spent first, so a lives shake waits until a score shake ends.
     */
    public void updateEffects() {
        if (shakeScore > 0 || shakeLives > 0) {
            shakeX = getRandomInt(SHAKE_BOUNCE);
            shakeY = getRandomInt(SHAKE_BOUNCE);
            if (shakeScore > 0) {
                shakeScore--;
            } else {
                shakeLives--;
            }
        }

    }

    /**
     * Lowers time by the gap since the last tick in both modes; only time mode clamps it at 0 and
     * ends the game there.
     */
    public void updateTime() {
        time -= startRun - lastRun;
        if (time <= 0 && timeMode) {
            time = 0;
            modeGameOver();
        }
    }

    /**
     * During a wave (waveCounter 0) each tick tries generateObject until generatedObjects, which
     * counts only real spawns, reaches MAX_WAVE_COUNT; then a WAVE_DELAY pause counts down to the
     * next wave. With MAX_WAVE_COUNT 3 that is three spawns, then 90 quiet ticks.
     */
    public void generateWaves() {
        if (waveCounter == 0 && generatedObjects < MAX_WAVE_COUNT) {
            generateObject();
        } else if (waveCounter == 0 && generatedObjects == MAX_WAVE_COUNT) {
            waveCounter = WAVE_DELAY;
            generatedObjects = 0;
        } else {
            waveCounter--;
        }
    }
    /**
     * Ticks the main-menu label dialog stays down after a selection.
     */
    public int showMenuDialog = 0;

    /**
     * Nothing moves while the info box or the start countdown is up. Shapes appear only once less
     * than 45000 ms remain, and the trail closes its stroke through updateSlice last.
     */
    public void runGame() {
        if (!showGameInstructions) {
            if (startSequence == 0) {
                updateTime();
                generateWaves();
                if (time < 45000) {
                    generateShape();
                }
                generateStar();
                // Poison comes every POISON_DELAY - poisonCounterDec ticks, for example 300 - 120
                // = 180, and waits for the spawn cooldown to be 0.
                if (poisonCounter < POISON_DELAY - poisonCounterDec) {
                    poisonCounter++;
                } else if (generateCounter == 0) {
                    generatePoison();
                    poisonCounter = 0;
                }
                updateObjects();
                updateShapes();
                updateStar();
                Particles.updateParticles();
                updateCombo();
                updatePerfect();
                updateEffects();
                updateSlice();
            }
        }
    }

    /**
     * Reveals the logo width / 40 pixels per tick, at least 1, so about 40 ticks, with ten bubbles
     * per tick at the reveal edge. After logoDelay ticks the logo image is dropped and the
     * language grid takes over with random star angles.
     */
    public void runLogo() {
        int logoStep = imgLogo.getWidth() / 40;
        if (logoStep == 0) {
            logoStep = 1;
        }
        if (showLogo + logoStep < imgLogo.getWidth()) {
            showLogo += logoStep;
            for (int i = 0; i < 10; i++) {
                int revealX = ((Defines.WIDTH - imgLogo.getWidth()) >> 1) + showLogo;
                int bubbleX = (revealX + (sprParticles.getWidth() >> 1));
                int logoY = ((Defines.HEIGHT - imgLogo.getHeight()) >> 1);
                generateMenuBubbles(1, bubbleX, logoY + getRandomUInt(imgLogo.getHeight()), 0, -5 - getRandomUInt(15), 0);
            }
        } else {
            showLogo = imgLogo.getWidth();
        }
        if (runCounter >= logoDelay) {
            releaseLogo();
            mode = 13;
            languageAngle[0] = getRandomUInt(360);
            languageAngle[1] = getRandomUInt(360);
            languageAngle[2] = getRandomUInt(360);
            languageAngle[3] = getRandomUInt(360);
            languageAngle[4] = getRandomUInt(360);
            languageAngle[5] = getRandomUInt(360);
        }
        animateLogo();
        Particles.updateParticles();
    }

    /**
     * Spins the stars around the selected flag 10 degrees per tick.
     */
    public void runLanguages() {
        selectAngle -= 10;
        Particles.updateParticles();
    }

    /**
     * After logoDelay ticks, resets the dialog slide, toggles music, drops the splash image,
     * touches the first sound group and opens the main menu.
     */
    public void runSplash() {
        if (runCounter >= logoDelay) {
            resetShowAnimation();
            changeMusic();
            releaseSplash();
            loadSounds1();
            modeMainMenu();
        }
    }

    /**
     * Restarts the music when it is on: Play(1, -1) in modes 1, 5, 9 and 10, Play(0, -1)
     * otherwise.
     */
    public void playMusic() {
        if (music) {
            X.soundManager.Stop();
            if (mode == 1 || mode == 5 || mode == 10 || mode == 9) {
                X.soundManager.Play(1, -1);
            } else {
                if (mode != 2 || mode != 3 || mode != 8) {
                    X.soundManager.Play(0, -1);
                }
            }
        }
    }

    /**
     * Toggles music; turning it on also starts the track for the current mode through playMusic.
     */
    public void changeMusic() {
        if (music) {
            X.soundManager.Stop();
            music = false;
            X.soundManager.SetSoundOn(music);
        } else {
            X.soundManager.SetSoundOn(true);
            music = true;
            playMusic();
        }
    }

    /**
     * Highlights the item, shows its label dialog for 30 ticks and restarts the button bounce.
     */
    public void selectMenu(int selected) {
        showMenuDialog = 30;
        menuSelected = selected;
        selectedInc = 1;
        selectedOffset = 0;
    }

    /**
     * Wraps the instruction text, plus touch or key help chosen by touchDevice, to instW and sizes
     * a table that fills the screen above the button row, with the text window one tile below its
     * top.
     */
    public void modeInstructions() {
        tableMove = 0;
        String strInst;
        if (touchDevice) {
            strInst = texts.getHashedString("INST_TXT") + " \n \n " + texts.getHashedString("TOUCH_CONTROLS");
        } else {
            strInst = texts.getHashedString("INST_TXT") + " \n \n " + texts.getHashedString("KEY_CONTROLS");
        }
        instW = Defines.WIDTH - (sprTable1.getWidth() * 4);
        cfont.reset();
        cfont.setFont(fontSN);
        cfont.bCentering = false;
        vecInstructions = cfont.preprocessText(strInst, instW);
        instY = sprTable1.getHeight();
        instH = Defines.HEIGHT - sprButton.getHeight() - (sprTable1.getHeight() << 2);
        instClipY = instY + sprTable1.getHeight();
        instClipH = instH;
        // instTextH is the line count less 2 times the line height; runInstruction and
        // paintInstructions compare it with the window height to limit scrolling.
        instTextH = (vecInstructions.size() - 2) * (instFont.getHeight() + cfont.iLineSpacing);
        mode = 4;
    }

    /**
     * Reads the application name and version each time and loads the about logo once; a failed
     * load sets aboutLogoH to 0, so the text block moves up.
     */
    public void modeAbout() {
        midletVersion = X.singleton.getAppProperty("MIDlet-Version");
        gameName = X.singleton.getAppProperty("MIDlet-Name").toUpperCase();
        if (imgAboutLogo == null) {
            try {
                imgAboutLogo = Image.createImage(source + "/about_logo.png");
                aboutLogoH = imgAboutLogo.getHeight();
            } catch (Exception e) {
                trace("error loading about logo");
                aboutLogoH = 0;
            }
        }
        aboutH = aboutLogoH + instFont.getHeight() * 3;
        aboutY = (Defines.HEIGHT - aboutH - sprButton.getHeight()) >> 1;
        mode = 14;
    }

    /**
     * Clears particles, loads the menu sprites only the first time, selects item 0 and lets
     * runMenu release its bubble burst.
     */
    public void modeMainMenu() {
        Particles.resetParticles();
        releaseGameObjects();
        if (sprMenuBig == null) {
            loadMenu();
        }
        menuSelected = 0;
        selectedInc = 1;
        selectedOffset = 0;
        mode = 0;
        showMenu = true;
        SoundManager.playSfx("bubbles2.wav", 0.7f);
    }

    /**
     * Pauses into the game menu. With startNumbers at 0, no countdown is drawn behind the menu;
     * resuming restarts it through resetStartAnimations.
     */
    public void modeGameMenu() {
        startSequence = 0;
        startNumbers = 0;
        gameMenuSelected = 0;
        mode = 5;
    }

    public void prepareNewGame(boolean time_mode) {
        if (State.canLoadGame(State.RS_LOADSAVE)) {
            state.loadGame(State.RS_LOADSAVE);
        }
        // Mode 11 with serviceRepaints gets the loading dialog onto the screen before the slow
        // loading that follows.
        mode = 11;
        serviceRepaints();
        releaseMenu();
        loadGameObjects();
        paintRedScreen = false;
        timeMode = time_mode;
        // The info box shows first; the right function key closes it and lets the countdown start.
        showGameInstructions = true;
        finalComboValue = 0;
        String strInst;
        if (timeMode) {
            strInst = texts.getHashedString("TIME_INFO");
        } else {
            strInst = texts.getHashedString("SURVIVAL_INFO");
        }
        instW = Defines.WIDTH - (sprTable1.getWidth() * 4);
        cfont.reset();
        cfont.setFont(fontSN);
        cfont.bCentering = false;
        vecInstructions = cfont.preprocessText(strInst, instW);
        instTextH = (vecInstructions.size() - 2) * (instFont.getHeight() + cfont.iLineSpacing);
        instH = instTextH + (sprTable1.getHeight() << 1);
        // Box centred above the button row; instClipY centres the text block the same way, because
        // minus binds tighter than >>.
        instY = (Defines.HEIGHT - instH - sprButton.getHeight()) >> 1;
        instClipY = Defines.HEIGHT - sprButton.getHeight() - (vecInstructions.size() - 2) * (instFont.getHeight() + cfont.iLineSpacing) >> 1;
        instClipH = instH;
        loadBackground();
        // 120000 ms of play in time mode; survival starts from the same value and uses it as its
        // difficulty clock.
        time = 120000;
        score = 0;
        slicedUp = 0;
        resetGame();
        keySliceH = Defines.HEIGHT >> 2;
        // mode is set to 1 before playMusic so the play track is chosen.
        mode = 1;
        playMusic();
    }

    /**
     * Cases follow the menu item indices; the second sound group is touched on every entry.
     */
    public void enterMainMenuItem(int selected) {
        loadSounds2();
        switch (selected) {
            case 0: // casový mode
                prepareNewGame(true);
                break;
            case 1: // nekonečný
                prepareNewGame(false);
                break;
            case 2: // inštrukcie
                modeInstructions();
                break;
            case 3: // o hre
                modeAbout();
                break;
        }
    }

    /**
     * Cases follow the pause menu's rows in paintGameMenu: play, sound, menu.
     */
    public void enterGameMenuItem(int selected) {
        switch (selected) {
            case 0: //resume
                mode = 1;
                resetStartAnimations();
                break;
            case 1: //music change
                changeMusic();
                break;

            case 2: // exit
                // The loading dialog is painted first while the menu comes back.
                mode = 11;
                serviceRepaints();
                modeMainMenu();
                playMusic();
                break;
        }
    }

    public void runMenu() {
        // One burst of bubbles per item right after loadMenu or modeMainMenu set showMenu.
        if (showMenu) {
            for (int i = 0; i < menuElementX.length; i++) {
                if (sprParticles != null) {
                    generateMenuBubbles(menuElementW[i] >> 1, menuElementX[i], menuElementY[i], 0, 0, 0);
                }
            }
            showMenu = false;
        }
        Particles.updateParticles();
        for (int i = 0; i < menuElementX.length; i++) {
            menuElementAngle[i] += 2;
        }
        // About one ambient bubble every 10 ticks from a random point on the bottom edge.
        if (getRandomUInt(10) == 0) {
            generateMenuBubbles(1, getRandomUInt(Defines.WIDTH), Defines.HEIGHT, 0, 0, 0);
        }
        selectAngle -= 10;
        if (showMenuDialog > 0) {
            showMenuDialog--;
        }
        // Slides the label dialog down by half a tile per tick, capped at three tiles, and snaps
        // it back up once the timer ends; with 20-pixel tiles it takes 6 ticks to reach 60.
        if (showMenuDialog > 0 && showMenuDialogY < sprTable1.getHeight() * 3) {
            showMenuDialogY += sprTable1.getHeight() >> 1;
            if (showMenuDialogY > sprTable1.getHeight() * 3) {
                showMenuDialogY = sprTable1.getHeight() * 3;
            }
        } else if (showMenuDialog == 0) {
            if (showMenuDialogY > 0) {
                showMenuDialogY = 0;
            }
        }
    }

    /**
     * Held up scrolls toward the start and held down toward the end, 3 pixels per tick, then
     * clamps: with instTextH 500 and instClipH 300, tableMove stays between -200 and 0.
     */
    public void runInstruction() {
        if (playerUp) {
            tableMove += 3;
        }
        if (playerDown) {
            tableMove -= 3;
        }
        if (tableMove > 0) {
            tableMove = 0;
        }
        if (Math.abs(tableMove) + instClipH > instTextH) {
            tableMove = -instTextH + instClipH;
        }
    }

    public void runWin() {
        if (winCounter > 0) {
            winCounter--;
        }
    }

    public void run() {
        while (mainThread == Thread.currentThread()) {
            startRun = System.currentTimeMillis();
            // Logic runs only while this canvas is the current display.
            if (Display.getDisplay(X.singleton).getCurrent() == this) {
                // At least 20 ms between ticks, so at most 50 ticks a second.
                if (startRun - lastRun >= 20) {
                    updateKeysForRun();
                    runCounter++;
                    if (runCounter > 9999) {
                        runCounter = 0;
                    }
                    animateTable();
                    switch (mode) {
                        case 0:
                            runMenu();
                            animateBG();
                            break;
                        case 1:
                            runGame();
                            animateBG();
                            break;
                        case 2:
                            runLogo();
                            break;
                        case 3:
                            runSplash();
                            break;
                        case 4:
                            runInstruction();
                            animateBG();
                            break;
                        case 5:
                            runGameMenu();
                            animateBG();
                            break;
                        case 10:
                            runWin();
                            animateBG();
                            break;
                        case 13:
                            runLanguages();
                            break;
                    }
                    // Trail fade: each live point loses one tick and 4 of radius, and at duration
                    // 0 it is cleared.
                    for (int i = 0; i < SLICE_COUNT; i++) {
                        if (sliceDuration[i] > 0) {
                            sliceDuration[i]--;
                            sliceRadius[i] -= 4;
                            if (sliceDuration[i] == 0) {
                                sliceX[i] = INT_NULL;
                                sliceY[i] = INT_NULL;
                                sliceDuration[i] = INT_NULL;
                                sliceAngle[i] = INT_NULL;
                            }

                        }
                    }
                    repaint();
                    // lastRun is taken after the repaint; updateTime measures the next gap from
                    // it.
                    lastRun = System.currentTimeMillis();
                    runLen = lastRun - startRun;
                }
            }
        }
    }

    /**
     * Returns the angle of (x, y) in whole degrees, 0..359, from a first-quadrant table, or -300
     * when both are 0. For y 10 and x 20 the index is 10*45/20 = 22, giving 26; with y and x
     * swapped it gives 64, and with y at -10 it gives 334.
     */
    public int atan(int y, int x) {
        boolean swap = false;
        int top = Math.abs(y);
        int bottom = Math.abs(x);
        if (top > bottom) {
            int btemp = bottom;
            bottom = top;
            top = btemp;
            swap = true;
        } else if (bottom == 0) {
            return -300;
        }
        int index = top * 45 / bottom; // start index
        int angle = AtanTable[index]; // get angle from AtanTable
        if (swap) {
            angle = 90 - angle;
        }
        // The table gives a first-quadrant angle; these branches reflect it into the quadrant
        // given by the signs of x and y.
        if (x < 0 && y < 0) {
            angle += 180;
        } else if (y < 0) {
            angle = 90 - angle + 270;
        } else if (x < 0) {
            angle = 90 - angle + 90;
        }
        // end quadrant check
        if (angle == 360) {
            // A vertical part of exactly 0 with y < 0 can give 360 above; this keeps the range
            // 0..359.
            angle = 0;
        }
        return angle;
    }

    /**
     * Lifting the finger in play ends the stroke and pays out any combo; on the instruction screen
     * the scroll is clamped between -(instTextH - instH) and 0. The trail is cleared in every
     * mode.
     */
    protected void pointerReleased(int x, int y) {
        switch (mode) {
            case 1:
                resetSlice();
                break;
            case 4:
                instructionReleased = true;
                if (tableMove > 0) {
                    tableMove = 0;
                    moveTableAcc = 0;
                }
                if (tableMove < -(instTextH - instH)) {
                    tableMove = -(instTextH - instH);
                    moveTableAcc = 0;
                }
                break;
        }
        resetTrail();
    }

    /**
     * Taps in the bottom button strip act as the function keys, going straight to keyPressed_Game
     * rather than through keyPressed.
     */
    public void fnKeyTouch(int x, int y) {
        if (y > (Defines.HEIGHT - SPACING - sprButton.getHeight())) { // ak je y v rozsahu fn1 alebo fn2
            if (x < SPACING + sprButton.getWidth()) {  // je to fn1 ?
                keyPressed_Game(iLeftKey);
            } else if (x > (Defines.WIDTH - SPACING - sprButton.getWidth())) {  // je to fn2?
                keyPressed_Game(iRightKey);
            }
        }
    }

    /**
     * A tap on an unselected item selects it; a tap on the selected one goes through keyPressed
     * with code 12, which keyPressed_Game handles as fire.
     */
    public void menuTouch(int x, int y) {
        for (int i = 0; i < 4; i++) {
            if (x > menuElementX[i] && x < menuElementX[i] + menuElementW[i]) {
                if (y > menuElementY[i] && y < menuElementY[i] + menuElementH[i]) {
                    if (menuSelected == i) {
                        keyPressed(12);
                    } else {
                        selectMenu(i);
                    }
                }
            }
        }
    }

    /**
     * Row from (y - menuY) / itemH, 0 to 2, in the same layout paintGameMenu draws; the fire code
     * 12 then enters it.
     */
    public void gameMenuTouch(int x, int y) {
        int menuY = ((Defines.HEIGHT - (sprButton.getHeight() * 3) - (SPACING << 1)) >> 1);
        int itemH = sprButton.getHeight() + SPACING;
        if (x > ((Defines.WIDTH - sprButton.getWidth()) >> 1)) {
            if (x < (Defines.WIDTH + sprButton.getWidth()) >> 1) {
                if (y > menuY) {
                    if (y < itemH * 3 + menuY) {
                        gameMenuSelected = (y - menuY) / itemH;
                        keyPressed_Game(12);
                    }
                }
            }
        }

    }

    /**
     * Same 2 by 3 layout as paintLanguages, with row spacing taken from the flag width in both; a
     * tap selects a flag and a second tap on the same flag confirms it.
     */
    public void languagesTouch(int x, int y) {
        try {
            int xOffset = (Defines.WIDTH - (sprFlags.getWidth() << 1)) / 3;
            int yOffset = (Defines.HEIGHT - (sprFlags.getWidth() * 3)) / 4;
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 3; j++) {
                    if (x > (sprFlags.getWidth() + xOffset) * i + xOffset) {
                        if (x < (i + 1) * (sprFlags.getWidth() + xOffset) + xOffset) {
                            if (y > (sprFlags.getHeight() + yOffset) * j + yOffset) {
                                if (y < (j + 1) * (sprFlags.getHeight() + yOffset) + yOffset) {
                                    if (languageSelectedX == i && languageSelectedY == j) {
                                        keyPressed_Game(12);
                                    } else {
                                        languageSelectedX = i;
                                        languageSelectedY = j;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            MainCanvas.trace("lang touch :" + e);
        }
    }

    /**
     * The box of paintRightTableButton; a hit acts as the right function key.
     */
    public void tableTouch(int x, int y) {
        if (x > Defines.WIDTH - SPACING - sprButton.getWidth()) {
            if (x < (Defines.WIDTH - SPACING - sprButton.getWidth() + sprButton.getWidth())) {
                if (y > (instY + instH) - (sprButton.getHeight() >> 1)) {
                    if (y < (instY + instH) - (sprButton.getHeight() >> 1) + sprButton.getHeight()) {
                        keyPressed_Game(iRightKey);
                    }
                }
            }
        }

    }

    protected void pointerPressed(int x, int y) {
        // Stays true from the first touch on.
        touchDevice = true;
        invalidateKeys();
        switch (mode) {
            case 0:
                menuTouch(x, y);
                fnKeyTouch(x, y);
                break;
            case 1: //game
                if (showGameInstructions) {
                    tableTouch(x, y);
                } else {
                    fnKeyTouch(x, y);
                    // A press ends any stroke before it, then the press point becomes the first
                    // point of the next one.
                    resetSlice();
                    newX = x;
                    newY = y;
                }
                break;
            case 4: // instructions
                moveTableY = y;
                instructionReleased = false;
                fnKeyTouch(x, y);
                break;
            case 5: // game menu
                gameMenuTouch(x, y);
                break;
            case 8:
                fnKeyTouch(x, y);
                break;
            case 9:
                fnKeyTouch(x, y);
                break;
            case 10: // win
                tableTouch(x, y);
                break;
            case 13:
                languagesTouch(x, y);
                break;
            case 14: // ABOUT
                fnKeyTouch(x, y);
                break;
        }
        // Every press starts a new trail at the press point with full duration and radius, and
        // resets the drag timing.
        resetTrail();
        sliceX[actualSlice] = x;
        sliceY[actualSlice] = y;
        sliceDuration[actualSlice] = SLICE_DURATION;
        sliceRadius[actualSlice] = 4 * SLICE_DURATION;
        lastDrag = INT_NULL;

    }

    protected void pointerDragged(int x, int y) {
        switch (mode) {
            case 1: //game
                // Each drag turns the previous and current pointer positions into one segment that
                // slice walks from old to new.
                oldX = newX;
                oldY = newY;
                newX = x;
                newY = y;
                startX = oldX;
                startY = oldY;
                slice();
                break;
            case 4: // instructions
                tableMove += y - moveTableY;
                moveTableY = y;
                instructionReleased = false;
                break;
        }

        // Trail points are thinned: after a point is added dragBuffer is 0, so the next event only
        // adds its elapsed time, and the one after adds a point if more than 1 ms passed. With
        // events 30 ms apart, every second event adds a point.
        if (dragBuffer != INT_NULL && dragBuffer <= 1) {
            dragBuffer += System.currentTimeMillis() - lastDrag;
        } else {

            actualSlice++;
            sliceX[actualSlice] = x;
            sliceY[actualSlice] = y;
            if (actualSlice > 0) {
                // A segment's angle is stored on its first point; paintTrail uses it to give the
                // band its width.
                sliceAngle[actualSlice - 1] = atan(sliceX[actualSlice - 1] - sliceX[actualSlice], sliceY[actualSlice - 1] - sliceY[actualSlice]);
            }
            dragBuffer = 0;
            sliceDuration[actualSlice] = SLICE_DURATION;
            sliceRadius[actualSlice] = 4 * SLICE_DURATION;
        }

        // A full trail starts over at index 0.
        if (actualSlice >= SLICE_COUNT - 1) {
            resetTrail();
        }

        lastDrag = System.currentTimeMillis();
    }
    /**
     * dragBuffer is time gathered since the last trail point, INT_NULL before the first; lastDrag
     * is the time of the last drag event.
     */
    public long dragBuffer = INT_NULL;
    public long lastDrag = INT_NULL;

    public void slice() {

        // Ignored while the start countdown is shown.
        if (startNumbers == 0) {
            // Records the segment's start in the first free stroke slot; reaching the last slot
            // ends the stroke instead.
            for (int i = 0; i < SLICE_PARTS; i++) {
                if (i == SLICE_PARTS - 1) {
                    resetSlice();
                } else {
                    if (slicePartX[i] == INT_NULL) {
                        slicePartX[i] = startX;
                        slicePartY[i] = startY;
                        // The second point fixes the stroke's direction on each axis.
                        if (i == 1) {
                            if (slicePartX[0] < slicePartX[1]) {
                                xUp = true;
                            } else {
                                xUp = false;
                            }
                            if (slicePartY[0] < slicePartY[1]) {
                                yUp = true;
                            } else {
                                yUp = false;
                            }
                        } else if (i > 1) {
                            if (slicePartX[i - 1] < slicePartX[i] && !xUp) {
                                xChange = true;
                            } else if (slicePartX[i - 1] > slicePartX[i] && xUp) {
                                xChange = true;
                            }
                            if (slicePartY[i - 1] < slicePartY[i] && !yUp) {
                                yChange = true;
                            } else if (slicePartY[i - 1] > slicePartY[i] && yUp) {
                                yChange = true;
                            }
                        }
                        i = SLICE_PARTS;
                    }

                }
            }
            // dda makes no progress once either coordinate equals the target, so this loop must
            // end on either match. Every intermediate point goes through collision, which lets a
            // fast drag hit objects lying between two pointer events.
            while (startX != newX && startY != newY) {
                dda(newX, newY, DDA_SHIFT);
                collision(startX, startY);
            }

            // A reversal ends the stroke after this segment's hits, paying out its combo and
            // letting the same objects be hit again by the next stroke.
            if (yChange || xChange) {
                resetSlice();

            }
            // updateSlice closes a stroke 4 ticks after its last segment, so a stroke that stops
            // receiving drag events still pays out its combo.
            sliceCounter = 4;
        }
    }

    public void updateSlice() {
        if (sliceCounter > 0) {
            sliceCounter--;
            if (sliceCounter == 0) {
                resetSlice();
            }
        }
    }

    /**
     * Allocates fresh trail arrays with every point free and restarts at index 0.
     */
    public void resetTrail() {
        sliceX = new int[SLICE_COUNT];
        sliceY = new int[SLICE_COUNT];
        sliceAngle = new int[SLICE_COUNT];
        sliceDuration = new int[SLICE_COUNT];
        sliceRadius = new int[SLICE_COUNT];
        for (int i = 0; i < SLICE_COUNT; i++) {
            sliceX[i] = INT_NULL;
            sliceY[i] = INT_NULL;
            sliceAngle[i] = INT_NULL;
            sliceDuration[i] = INT_NULL;
            sliceRadius[i] = INT_NULL;
        }
        actualSlice = 0;
    }

    /**
     * Ends the current stroke. A combo of 3 or more hits scores its hit count again as a bonus, so
     * 4 hits give 4 + 4 = 8 points, and it shakes the score and calls addConfettes; then stroke
     * state and hit flags are cleared and a new slice colour index is drawn.
     */
    public void resetSlice() {

        if (comboCounter > 2) {
            SoundManager.playSfx("combo1.wav", 0.7f);
            comboValue = comboCounter;
            comboDelay = 50;
            addScore(comboCounter);
            shakeScore = 10;
            addConfettes();
            finalComboValue += comboCounter;
        }
        comboCounter = 0;
        xUp = false;
        yUp = false;
        xChange = false;
        yChange = false;
        for (int i = 0; i < SLICE_PARTS; i++) {
            slicePartX[i] = INT_NULL;
            slicePartY[i] = INT_NULL;
            slicePartRand[i] = getRandomInt(5);
        }
        for (int i = 0; i < MAX_OBJECTS; i++) {
            objectCollisionCheck[i] = 0;
        }
        currentSliceColor = getRandomUInt(10);
    }

    /**
     * 50 particles spread over the area where paintCombo draws its banner and digits.
     */
    public void addConfettes() {
        for (int i = 0; i < 50; i++) {
            int velocityX = getRandomInt(5);
            int velocityY = getRandomInt(15);
            int accX = 0;
            int accY = 0;
            int partX = ((Defines.WIDTH - sprComboValue.getWidth() - imgCombo.getWidth()) >> 1) + getRandomUInt(sprComboValue.getWidth() + imgCombo.getWidth());
            int partY = ((Defines.HEIGHT - imgCombo.getHeight()) >> 1) + getRandomUInt(imgCombo.getHeight());
            int type = getRandomUInt(4) + 2;
            int partColor = 1;
            Particles.createParticle(partX, partY, Defines.HEIGHT, velocityX, velocityY, accX, accY, sprParticles.getWidth(), partColor, getRandomUInt(15) + 5, type, getRandomUInt(5));
        }
    }

    /**
     * Clears every pool, particles, slice and shake state, restores full lives, starts the
     * countdown and puts the wave and poison difficulty back to their start values.
     */
    public void resetGame() {
        Particles.resetParticles();
        for (int i = 0; i < MAX_OBJECTS; i++) {
            splashesX[i] = INT_NULL;
            splashesY[i] = INT_NULL;
            splashesDuration[i] = 0;
            removeObject(i);
        }
        for (int i = 0; i < MAX_PARTS; i++) {
            removePart(i);
        }
        playerLife = MAX_LIFE;
        resetSlice();
        resetShake();
        resetShapes();
        removeStar();
        resetStartAnimations();
        WAVE_BASE = 1;
        MAX_WAVE_COUNT = WAVE_BASE;
        poisonCounterDec = 0;
        waveCounter = 0;
        generatedObjects = 0;
    }

    /**
     * Places poison in the first free slot at least one width from each edge, x in w..WIDTH-w-1,
     * rising straight up; it sets a 10-tick spawn cooldown.
     */
    public void generatePoison() {
        int id = INT_NULL;
        for (int i = 0; i < MAX_OBJECTS; i++) {
            if (objectX[i] == INT_NULL) {
                id = i;
                i = MAX_OBJECTS;
            }
        }
        if (id != INT_NULL) {
            generateCounter = 10;
            objectType[id] = OBJ_POISON;
            objectFrostLevel[id] = 0;
            objectFrame[id] = 0;
            objectW[id] = sprGameObject[objectType[id]].getWidth();
            objectH[id] = sprGameObject[objectType[id]].getHeight();
            objectX[id] = objectW[id] + getRandomUInt(Defines.WIDTH - (objectW[id] << 1));
            objectSpeed[id] = 0;
            objectSpeedY[id] = -startSpeed;
            objectSpeedBuffer[id] = 0;
            objectY[id] = generatingH + objectH[id];
        }
    }

    public void addScore(int value) {
        // Once touch input has been seen, poison is spaced from 250 instead of 300 ticks.
        if (touchDevice) {
            POISON_DELAY = 250;
        }

        score += value;
        // Difficulty follows the score: above 25, for example, each wave has 5 objects and poison
        // comes 50 ticks sooner. Above 60 WAVE_BASE stays 7, because the higher branches only
        // change the poison delay.
        if (score > 110) {
            poisonCounterDec = 210;
        } else if (score > 100) {
            poisonCounterDec = 180;
        } else if (score > 90) {
            poisonCounterDec = 150;
        } else if (score > 60) {
            poisonCounterDec = 120;
            WAVE_BASE = 7;
        } else if (score > 40) {
            WAVE_BASE = 6;
            poisonCounterDec = 80;
        } else if (score > 25) {
            WAVE_BASE = 5;
            poisonCounterDec = 50;
        } else if (score > 10) {
            WAVE_BASE = 4;
            poisonCounterDec = 20;
        } else if (score > 3) {
            WAVE_BASE = 3;
        } else if (score > 1) {
            WAVE_BASE = 2;
        }

        // Each mode keeps its own record.
        if (timeMode) {
            if (score > recordMode1) {
                recordMode1 = score;
            }
        } else {
            if (score > recordMode2) {
                recordMode2 = score;
            }
        }
        MAX_WAVE_COUNT = WAVE_BASE;
    }

    /**
     * Tests one point of a stroke against every object and every shape item.
     */
    public void collision(int posX, int posY) {
        for (int i = 0; i < MAX_OBJECTS; i++) {
            if (objectX[i] != INT_NULL && objectCollisionCheck[i] == 0) {
                int dX = Math.abs(posX - objectX[i]);
                int dY = Math.abs(posY - objectY[i]);
                // Objects are centred, so the point must lie within half the width and half the
                // height of the centre.
                if (dX < objectW[i] >> 1 && dY < objectH[i] >> 1) {
                    objectCollisionCheck[i] = 1;
                    // Poison costs a life in survival or 5000 ms in time mode, with a shake and a
                    // red flash.
                    if (objectType[i] == OBJ_POISON || objectType[i] == OBJ_POISON_RED) {
                        SoundManager.playSfx("jezek3.wav", 0.7f);
                        if (!timeMode) {
                            removeLife();
                        } else {
                            time -= 5000;
                            updateTime();
                            shakeLives = 10;
                            paintRedScreen = true;
                        }
                        generateParticles(35, objectX[i], objectY[i], objectSpeed[i], objectSpeedY[i], 1);
                    } else {
                        // Each ordinary hit scores 1 and counts toward the combo; the sixth hit
                        // ends the stroke at once, so combos never exceed 6.
                        comboCounter++;
                        slicedUp++;
                        addScore(1);
                        if (comboCounter == 6) {
                            resetSlice();
                        }
                        // A frozen object still scores but releases no parts, splash or bubbles.
                        if (objectFrostLevel[i] == 0) {
                            addParts(i);
                            addSplash(i);
                            generateParticles(25, objectX[i], objectY[i], objectSpeed[i], objectSpeedY[i], 0);
                        }
                    }
                    // Only objects without frost go; a frozen one loses a level and, with its hit
                    // flag set, waits for a new stroke.
                    if (objectFrostLevel[i] == 0) {
                        removeObject(i);
                        vibrate(20);
                        int sndRand = getRandomUInt(3);
                        if (sndRand == 0) {
                            SoundManager.playSfx("bubble1.wav", 0.7f);
                        } else if (sndRand == 1) {
                            SoundManager.playSfx("bubble2.wav", 0.7f);
                        } else if (sndRand == 2) {
                            SoundManager.playSfx("bubble3.wav", 0.7f);
                        }
                    } else {

                        generateParticles(20, objectX[i], objectY[i], objectSpeed[i], objectSpeedY[i], -1);
                        objectFrostLevel[i]--;
                    }
                }
            }
        }
        for (int i = 0; i < MAX_SHAPES; i++) {
            if (shapeX[i] != INT_NULL) {
                int dX = Math.abs(posX - shapeX[i]);
                int dY = Math.abs(posY - shapeY[i]);
                // Coarse box test on the whole shape first, then each item.
                if (dX < shapeW[i] >> 1 && dY < shapeH[i] >> 1) {
                    for (int j = 0; j < MAX_SHAPEOBJECTS; j++) {
                        if (shapeObjectAngle[i][j] != INT_NULL) {
                            // Adding the offset at angle + 180 subtracts the item's own offset, so
                            // dX1 and dY1 are distances from the item centre; an item counts as
                            // hit within one sprCoins width on both axes.
                            int dX1 = Math.abs(posX - shapeX[i] + getArcX(shapeObjectAngle[i][j] + shapeAngle[i] + 180, shapeObjectRadius[i][j]));
                            int dY1 = Math.abs(posY - shapeY[i] + getArcY(shapeObjectAngle[i][j] + shapeAngle[i] + 180, shapeObjectRadius[i][j]));
                            if (dX1 < sprCoins.getWidth() && dY1 < sprCoins.getWidth()) {
                                vibrate(10);
                                removeShapeObject(i, j);
                                SoundManager.playSfx("mince1.wav", 0.7f);
                                generateParticles(2, shapeX[i] + getArcX(shapeObjectAngle[i][j] + shapeAngle[i], shapeObjectRadius[i][j]), shapeY[i] + getArcY(shapeObjectAngle[i][j] + shapeAngle[i], shapeObjectRadius[i][j]), 0, 0, -2);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True once every item angle of the shape is INT_NULL.
     */
    public boolean isShapeRemoved(int id) {
        for (int i = 0; i < MAX_SHAPEOBJECTS; i++) {
            if (shapeObjectAngle[id][i] != INT_NULL) {
                return false;
            }
        }
        return true;
    }

    /**
     * Taking the last item gives 5000 ms in time mode, or adds 10 points in survival directly,
     * without addScore's difficulty steps; the empty shape keeps falling until updateShapes drops
     * it.
     */
    public void removeShapeObject(int i, int j) {
        shapeObjectAngle[i][j] = INT_NULL;
        if (isShapeRemoved(i)) {
            SoundManager.playSfx("combo2.wav", 0.7f);
            showPerfect = 30;
            addConfettes();
            if (timeMode) {
                time += 5000;
            } else {
                score += 10;
                if (timeMode) {
                    if (score > recordMode1) {
                        recordMode1 = score;
                    }
                } else {
                    if (score > recordMode2) {
                        recordMode2 = score;
                    }
                }
            }

        }
    }

    /**
     * Frame 2 - duration / 2: durations 5 and 4 give frame 0, 3 and 2 frame 1, 1 and 0 frame 2.
     */
    public void paintSplashes(Graphics g) {
        for (int i = 0; i < MAX_OBJECTS; i++) {
            if (splashesX[i] != INT_NULL) {
                int frame = 2 - (splashesDuration[i] / 2);
                sprSplash.setFrame(frame);
                sprSplash.setPosition(splashesX[i] - (sprSplash.getWidth() >> 1), splashesY[i] - (sprSplash.getHeight() >> 1));
                sprSplash.paint(g);
            }
        }
    }

    /**
     * Parts are drawn first so whole objects cover them. The frost overlay uses frame 2 - (level -
     * 1): level 1 shows frame 2 and level 3 frame 0.
     */
    public void paintGameObject(Graphics g) {
        for (int i = 0; i < MAX_PARTS; i++) {
            if (partX[i] != INT_NULL) {
                sprGameObjectPart[partType[i]].setFrame(partFrame[i]);
                sprGameObjectPart[partType[i]].setPosition(partX[i] - (partW[i] >> 1), partY[i] - (partH[i] >> 1));
                sprGameObjectPart[partType[i]].paint(g);
            }
        }
        for (int i = 0; i < MAX_OBJECTS; i++) {
            if (objectX[i] != INT_NULL) {
                sprGameObject[objectType[i]].setFrame(objectFrame[i]);
                sprGameObject[objectType[i]].setPosition(objectX[i] - (objectW[i] >> 1), objectY[i] - (objectH[i] >> 1));
                sprGameObject[objectType[i]].paint(g);
                if (objectFrostLevel[i] > 0) {
                    sprFrost.setFrame(2 - (objectFrostLevel[i] - 1));
                    sprFrost.setPosition(objectX[i] - (objectW[i] >> 1), objectY[i] - (objectH[i] >> 1));
                    sprFrost.paint(g);
                }
            }
        }
    }

    /**
     * Items cycle frames 0..7, offset by their index so neighbours are out of step.
     */
    public void paintShapes(Graphics g) {
        for (int i = 0; i < MAX_SHAPES; i++) {
            if (shapeX[i] != INT_NULL) {
                for (int j = 0; j < MAX_SHAPEOBJECTS; j++) {
                    if (shapeObjectAngle[i][j] != INT_NULL) {
                        sprCoins.setFrame((runCounter + j) % 8);
                        sprCoins.setPosition(shapeX[i] + getArcX(shapeAngle[i] + shapeObjectAngle[i][j], shapeObjectRadius[i][j]) - (sprCoins.getWidth() >> 1),
                                shapeY[i] + getArcY(shapeAngle[i] + shapeObjectAngle[i][j], shapeObjectRadius[i][j]) - (sprCoins.getHeight() >> 1));
                        sprCoins.paint(g);

                    }
                }
            }
        }
    }

    public void paintStar(Graphics g) {
    }

    /**
     * Survival shows MAX_LIFE life icons right-aligned with frame 1 for each lost life; time mode
     * shows the whole seconds left with a c prefix, right-aligned to the margin.
     */
    public void paintLives(Graphics g) {
        int shakeLiveX = 0;
        int shakeLiveY = 0;

        if (!timeMode) {
            if (shakeLives > 0) {
                shakeLiveX = shakeX;
                shakeLiveY = shakeY;
            }
            for (int i = 0; i < MAX_LIFE; i++) {
                if (playerLife <= i) {
                    sprLife.setFrame(1);
                } else {
                    sprLife.setFrame(0);
                }
                sprLife.setPosition(Defines.WIDTH - SPACING - (sprLife.getWidth() * MAX_LIFE) + (sprLife.getWidth() * i) + shakeLiveX, SPACING + shakeLiveY);
                sprLife.paint(g);
            }
        } else {
            if (shakeLives > 0) {
                shakeLiveX = shakeX;
                shakeLiveY = shakeY;
            }
            scoreFont.DrawText(g, Defines.WIDTH - scoreFont.GetTextWidth(time / 1000 + "c") - SPACING + shakeLiveX, SPACING + shakeLiveY, "c" + time / 1000);
        }
    }

    /**
     * Score at the top left and the mode's record 1.25 lines below it with an r suffix; both shake
     * while shakeScore runs.
     */
    public void paintScore(Graphics g) {
        if (!arcade) {
            int shakeScoreX = 0;
            int shakeScoreY = 0;
            if (shakeScore > 0) {
                shakeScoreX = shakeX;
                shakeScoreY = shakeY;
            }
            scoreFont.DrawText(g, SPACING + shakeScoreX, SPACING + shakeScoreY, "" + score);
            int record;
            if (timeMode) {
                record = recordMode1;
            } else {
                record = recordMode2;
            }
            scoreFont.DrawText(g, SPACING + shakeScoreX, SPACING + shakeScoreY + scoreFont.getHeight() + (scoreFont.getHeight() >> 2), record + "r");
        }
    }

    /**
     * Draws the trail as a band. Each pair of neighbouring points becomes two triangles whose
     * corners are offset by getArcX2/getArcY2 at the stored angle and at the opposite angle. The
     * half-width is radius / 2, 10 pixels for a new point, and it shrinks as run() lowers the
     * radius.
     */
    public void paintTrail(Graphics g) {
        for (int i = 0; i < SLICE_COUNT - 1; i++) {
            int p1x, p1y, p2x, p2y, p3x, p3y;
            int radius = sliceRadius[i];

            if (sliceX[i] != INT_NULL) {
                if (sliceX[i + 1] != INT_NULL) {

                    if (i == 0 && sliceAngle[0] != INT_NULL) { // spodná trojuholník
                        g.setColor(0xffffff);
                        p1x = sliceX[0] + getArcX2(-sliceAngle[i], radius);
                        p1y = sliceY[0] + getArcY2(-sliceAngle[i], radius);
                        p2x = sliceX[0] + getArcX2(-sliceAngle[i] - 180, radius);
                        p2y = sliceY[0] + getArcY2(-sliceAngle[i] - 180, radius);
                        p3x = sliceX[i + 1] + getArcX2(-sliceAngle[i] + 90, radius);
                        p3y = sliceY[i + 1] + getArcY2(-sliceAngle[i] + 90, radius);
                        g.fillTriangle(p1x, p1y, p2x, p2y, p3x, p3y);
                    }

                    g.setColor(0xffffff);
                    // First triangle: both band edges at point i and one edge at point i + 1.
                    p1x = sliceX[i] + getArcX2(-sliceAngle[i], radius);
                    p1y = sliceY[i] + getArcY2(-sliceAngle[i], radius);
                    p2x = sliceX[i] + getArcX2(-sliceAngle[i] - 180, radius);
                    p2y = sliceY[i] + getArcY2(-sliceAngle[i] - 180, radius);
                    p3x = sliceX[i + 1] + getArcX2(-sliceAngle[i + 1], radius);
                    p3y = sliceY[i + 1] + getArcY2(-sliceAngle[i + 1], radius);
                    g.fillTriangle(p1x, p1y, p2x, p2y, p3x, p3y);

                    // Second triangle closes the quad with both edges at point i + 1 and the other
                    // edge at point i; both ends use point i's radius.
                    p1x = sliceX[i + 1] + getArcX2(-sliceAngle[i + 1], radius);
                    p1y = sliceY[i + 1] + getArcY2(-sliceAngle[i + 1], radius);
                    p2x = sliceX[i + 1] + getArcX2(-sliceAngle[i + 1] - 180, radius);
                    p2y = sliceY[i + 1] + getArcY2(-sliceAngle[i + 1] - 180, radius);
                    p3x = sliceX[i] + getArcX2(-sliceAngle[i] - 180, radius);
                    p3y = sliceY[i] + getArcY2(-sliceAngle[i] - 180, radius);
                    g.fillTriangle(p1x, p1y, p2x, p2y, p3x, p3y);
                }

            }
        }
    }

    public void paintSlice(Graphics g) {
    }

    /**
     * comboValue is 3..6 here, since resetSlice needs more than 2 and collision caps it at 6. So
     * frame comboValue - 1 is 2..5, and frame 6 is drawn beside it.
     */
    public void paintCombo(Graphics g) {
        if (comboDelay > 0) {
            int comboY = (Defines.HEIGHT >> 1) - imgCombo.getHeight();
            g.drawImage(imgCombo, Defines.WIDTH - imgCombo.getWidth() >> 1, comboY, 0);
            sprComboValue.setFrame(comboValue - 1);
            sprComboValue.setPosition((Defines.WIDTH >> 1) - sprComboValue.getWidth(), Defines.HEIGHT >> 1);
            sprComboValue.paint(g);
            sprComboValue.setFrame(6);
            sprComboValue.setPosition((Defines.WIDTH >> 1), Defines.HEIGHT >> 1);
            sprComboValue.paint(g);
        }
    }

    /**
     * Stacks the banner above the second image, the pair centred on the screen.
     */
    public void paintPerfect(Graphics g) {
        if (showPerfect > 0) {
            int perfectY = ((Defines.HEIGHT - imgPerfect.getHeight() - imgPerfectCoin.getHeight()) >> 1);
            g.drawImage(imgPerfect, (Defines.WIDTH - imgPerfect.getWidth()) >> 1, perfectY, 0);
            g.drawImage(imgPerfectCoin, (Defines.WIDTH - imgPerfectCoin.getWidth()) >> 1, imgPerfect.getHeight() + perfectY, 0);
        }
    }

    /**
     * A key sweep crosses the whole width along row ratioY1, from a quarter sprite width inside
     * the left edge to the same inside the right; any earlier stroke is paid out first.
     */
    public void keySlice(int ratioY1, int ratioY2) {
        if (startNumbers == 0) {
            if (!touchDevice) {
                resetSlice();
                startX = 0 + (sprGameObject[0].getWidth() >> 2);
                startY = keySliceH * ratioY1;
                newX = Defines.WIDTH - (sprGameObject[0].getWidth() >> 2);
                // The +1 keeps startY and newY apart: slice loops only while both coordinates
                // differ, so equal rows would skip the sweep. With a 1-pixel rise, Yinc stays 0
                // until the last few pixels, so the sweep runs along the row.
                newY = keySliceH * ratioY2 + 1;
                // These preset points make slice record the start as the fourth point, lower in y
                // than the third while yUp is true, so yChange is set and the sweep's combo pays
                // out as soon as its hits are done.
                slicePartX[0] = newX;
                slicePartY[0] = newY;
                slicePartX[1] = newX;
                slicePartY[1] = newY + 4;
                slicePartX[2] = newX;
                slicePartY[2] = newY;
                slice();
            }
        }
    }

    /**
     * Marks the three key-slice rows at both edges when no touch input has been seen.
     */
    public void paintKeySlice(Graphics g) {
        if (!touchDevice) {
            for (int i = 1; i < 4; i++) {
                sprSipky.setFrame(0);
                sprSipky.setPosition(0, keySliceH * i - (sprSipky.getHeight() >> 1));
                sprSipky.paint(g);
                sprSipky.setFrame(1);
                sprSipky.setPosition(Defines.WIDTH - sprSipky.getWidth(), keySliceH * i - (sprSipky.getHeight() >> 1));
                sprSipky.paint(g);
            }
        }
    }

    /**
     * Draws the stopped game, then, once winCounter reaches 0, the result table: popped count,
     * combo total, score and record, with labels on the left and values right-aligned.
     */
    public void paintGameOver(Graphics g) {
        paintBck(g);
        paintSplashes(g);
        paintGameObject(g);
        Particles.paintParticles(g);
        paintLives(g);
        paintScore(g);
        paintSlice(g);
        paintKeySlice(g);
        if (winCounter == 0) {
            paintTable(sprTable1.getWidth(), gameOverTableY, Defines.WIDTH - (sprTable1.getWidth() << 1), gameOverTableH, TABLE_GREEN, g);
            instFont.DrawText(g, sprTable1.getWidth() * 3, gameOverTextY, texts.getHashedString("POPPED_UP"));
            instFont.DrawText(g, Defines.WIDTH - (sprTable1.getWidth() * 3) - instFont.GetTextWidth("" + slicedUp), gameOverTextY, "" + slicedUp);
            instFont.DrawText(g, sprTable1.getWidth() * 3, gameOverTextY + gameOverLineH, texts.getHashedString("COMBO"));
            instFont.DrawText(g, Defines.WIDTH - (sprTable1.getWidth() * 3) - instFont.GetTextWidth("" + finalComboValue), gameOverTextY + gameOverLineH, "" + finalComboValue);
            instFont.DrawText(g, sprTable1.getWidth() * 3, gameOverTextY + (gameOverLineH << 1), texts.getHashedString("SCORE"));
            instFont.DrawText(g, Defines.WIDTH - (sprTable1.getWidth() * 3) - instFont.GetTextWidth("" + score), gameOverTextY + (gameOverLineH << 1), "" + score);
            int record;
            if(timeMode) record = recordMode1;
            else record = recordMode2;
            instFont.DrawText(g, sprTable1.getWidth() * 3,  gameOverTextY + gameOverLineH * 3, texts.getHashedString("RECORD"));
            instFont.DrawText(g, Defines.WIDTH - (sprTable1.getWidth() * 3) - instFont.GetTextWidth("" + record), gameOverTextY + (gameOverLineH << 1) + gameOverLineH, "" + record);
            paintRightTableButton(BTN_YES, g, 0);

        }
    }

    /**
     * Back-to-front order: background, splashes, parts and objects, shapes, banners, particles,
     * then the HUD on top.
     */
    public void paintGame(Graphics g) {
        paintBck(g);
        paintSplashes(g);
        paintGameObject(g);
        paintShapes(g);
        paintStar(g);
        paintCombo(g);
        paintPerfect(g);
        Particles.paintParticles(g);
        paintLives(g);
        paintScore(g);
        paintSlice(g);
        paintKeySlice(g);
        // The red flash covers everything but the countdown and is cleared here, so it lasts one
        // frame.
        if (paintRedScreen) {
            g.setColor(0xff0000);
            g.fillRect(0, 0, Defines.WIDTH, Defines.HEIGHT);
            paintRedScreen = false;
        }
        paintStartNumbers(g);
    }

    /**
     * Counts down in paint rather than run, so its pace follows repaints; the 60 counts show
     * frames 2, 1 and 0 for 20 counts each.
     */
    public void paintStartNumbers(Graphics g) {
        if (!showGameInstructions) {
            if (startNumbers > 0) {
                startNumbers--;
                sprComboValue.setFrame(startNumbers / 20);
                sprComboValue.setPosition((Defines.WIDTH - sprComboValue.getWidth()) >> 1, (Defines.HEIGHT - sprComboValue.getHeight()) >> 1);
                sprComboValue.paint(g);
            }
        }
    }

    public void paintInstructions(Graphics g) {
        paintBck(g);
        paintTable(sprTable1.getWidth(), sprTable1.getHeight(), Defines.WIDTH - (sprTable1.getWidth() << 1), Defines.HEIGHT - (sprTable1.getHeight() << 1) - sprButton.getHeight(), TABLE_YELLOW, g);
        // Up icon once scrolled, down icon while text remains below the window.
        if (tableMove != 0) {
            sprIcon.setFrame(BTN_UP);
            sprIcon.setPosition((Defines.WIDTH >> 2) * 3, Defines.HEIGHT - sprButton.getHeight() - sprTable1.getHeight() - (sprIcon.getHeight() >> 1));
            sprIcon.paint(g);
        }
        if (Math.abs(tableMove) + instClipH < instTextH) {
            sprIcon.setFrame(BTN_DOWN);
            sprIcon.setPosition(((Defines.WIDTH >> 2) * 3) - sprIcon.getWidth(), Defines.HEIGHT - sprButton.getHeight() - sprTable1.getHeight() - (sprIcon.getHeight() >> 1));
            sprIcon.paint(g);
        }
        // Text is clipped to the window and shifted by tableMove.
        g.setClip(0, instClipY, Defines.WIDTH, instClipH);
        cfont.drawLineSeparatedText(vecInstructions, 0, (sprTable1.getWidth() << 1), instClipY + tableMove, instW, instTextH, g);
        g.setClip(0, 0, Defines.WIDTH, Defines.HEIGHT);
        paintRightButton(BTN_BACK, g, 0);
    }

    /**
     * Name half a line below the about logo and version two lines below it, both centred.
     */
    public void paintAbout(Graphics g) {
        paintBck(g);
        paintTable(sprTable1.getWidth(), sprTable1.getHeight(), Defines.WIDTH - (sprTable1.getWidth() << 1), Defines.HEIGHT - (sprTable1.getHeight() << 1) - sprButton.getHeight(), TABLE_YELLOW, g);
        g.drawImage(imgAboutLogo, (Defines.WIDTH >> 1), aboutY, 80);
        instFont.DrawText(g, (Defines.WIDTH - instFont.GetTextWidth(gameName)) >> 1, aboutY + aboutLogoH + (instFont.getHeight() >> 1), gameName);
        instFont.DrawText(g, (Defines.WIDTH - instFont.GetTextWidth(midletVersion)) >> 1, aboutY + aboutLogoH + (instFont.getHeight() << 1), midletVersion);
        paintRightButton(BTN_BACK, g, 0);
    }

    /**
     * Draws only the revealed showLogo width, band by band, each band shifted by its wave offset.
     */
    public void paintLogo(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Defines.WIDTH, Defines.HEIGHT);
        for (int i = 0; i < imgLogo.getHeight() / effectStep; i++) {
            g.drawRegion(imgLogo, 0, i * effectStep, showLogo, effectStep, 0, effectX[i] + (Defines.WIDTH - imgLogo.getWidth() >> 1), (Defines.HEIGHT - imgLogo.getHeight() >> 1) + effectStep * i, 0);
        }
        Particles.paintParticles(g);
    }

    /**
     * Flag frame j * 2 + i matches langStr; rows are spaced using the flag width, the same as
     * languagesTouch.
     */
    public void paintLanguages(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Defines.WIDTH, Defines.HEIGHT);
        int xOffset = (Defines.WIDTH - (sprFlags.getWidth() << 1)) / 3;
        int yOffset = (Defines.HEIGHT - (sprFlags.getWidth() * 3)) / 4;
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {

                sprFlags.setFrame(j * 2 + i);
                sprFlags.setPosition((sprFlags.getWidth() + xOffset) * i + xOffset, (sprFlags.getHeight() + yOffset) * j + yOffset);
                sprFlags.paint(g);
                if (languageSelectedX == i && languageSelectedY == j) {
                    for (int ii = 0; ii < 4; ii++) {
                        int x = ((sprFlags.getWidth() + xOffset) * i + xOffset) + (sprFlags.getWidth() >> 1);
                        int y = ((sprFlags.getHeight() + yOffset) * j + yOffset) + (sprFlags.getHeight() >> 1);
                        sprStars.setFrame(ii);
                        sprStars.setPosition((getArcX(selectAngle + (ii * 15), flagRadius) + x) - (sprStars.getWidth() >> 1),
                                (getArcY(selectAngle + (ii * 15), flagRadius) + y) - (sprStars.getHeight() >> 1));
                        sprStars.paint(g);
                    }
                }
            }
        }
        Particles.paintParticles(g);
    }

    public void paintSplash(Graphics g) {
        if (imgSplash != null) {
            g.drawImage(imgSplash, (Defines.WIDTH - imgSplash.getWidth()) >> 1, (Defines.HEIGHT - imgSplash.getHeight()) >> 1, 0);
        }
    }

    /**
     * Three-tile-high table inset by animation on both sides; text is centred using menuFont's
     * width and drawn with instFont, and both fonts share glyph tables, so the widths agree.
     */
    public void paintBoardDialog(int y, String str, int animation, Graphics g) {
        paintTable(0 + animation, y, Defines.WIDTH - (animation << 1), sprTable1.getHeight() * 3, TABLE_GREEN, g);
        g.setClip(0 + animation, y, Defines.WIDTH - (animation << 1), sprTable1.getHeight() * 3);
        instFont.DrawText(g, Defines.WIDTH - menuFont.GetTextWidth(str) >> 1, (sprTable1.getHeight() * 3 - menuFont.getHeight() >> 1) + y, str);
        g.setClip(0, 0, Defines.WIDTH, Defines.HEIGHT);
    }

    /**
     * Shrinks the inset by a quarter each tick, plus 1 below 4 so it reaches 0: 120 becomes 90,
     * then 68, then 51.
     */
    public void animateTable() {
        if (iAnimation != 0) {
            if (iAnimation < 4) {
                iAnimation--;
            }
            iAnimation -= iAnimation >> 2;
        }
    }

    /**
     * Starts the dialog slide at half the screen width and clears the hide state.
     */
    public void resetShowAnimation() {
        TABLE_ANIMATION = Defines.WIDTH >> 1;
        iAnimation = TABLE_ANIMATION;
        iHide = 0;
        hideScreen = false;
    }

    public void animateBG() {
        if (bgEffect) {
            if (lRunCounter > 9999) {
                lRunCounter = 0;
            } else {
                lRunCounter++;
            }
            for (int i = 0; i < imgBackground.getHeight() / effectStep; i++) {
                effectX[i] = effectValue[(lRunCounter + i) % 90];
            }
        }
        // Second stage of the countdown: startSequence drops one per tick only after startNumbers
        // has reached 0.
        if (!showGameInstructions) {
            if (startSequence > 0) {
                if (startNumbers == 0) {
                    startSequence--;
                }
            }
        }
    }

    /**
     * 60 paints of the number countdown, then 15 ticks before play resumes.
     */
    public void resetStartAnimations() {
        startSequence = 15;
        startNumbers = 60;
    }

    /**
     * The same wave as animateBG at half speed; the band count comes from the background height,
     * which sized effectX.
     */
    public void animateLogo() {
        if (runCounter % 2 == 0) {
            if (lRunCounter > 9999) {
                lRunCounter = 0;
            } else {
                lRunCounter++;
            }
            for (int i = 0; i < imgBackground.getHeight() / effectStep; i++) {
                effectX[i] = effectValue[(lRunCounter + i) % 90];
            }
        }
    }

    /**
     * Button frame 0 at (x, y) with the icon centred on it.
     */
    public void paintIcon(int x, int y, int icon, Graphics g) {
        sprButton.setFrame(0);
        sprButton.setPosition(x, y);
        sprButton.paint(g);
        sprIcon.setFrame(icon);
        sprIcon.setPosition(x + (sprButton.getWidth() - sprIcon.getWidth() >> 1), y + (sprButton.getHeight() - sprIcon.getHeight() >> 1));
        sprIcon.paint(g);
    }

    /**
     * Sound prompt over the splash image; the dialog and both buttons slide in as iAnimation
     * falls.
     */
    public void paintSounds(Graphics g) {
        paintSplash(g);
        paintBoardDialog((Defines.HEIGHT - sprTable1.getHeight() * 3) >> 1, texts.getHashedString("ENABLE_SOUNDS"), iAnimation, g);
        paintLeftButton(BTN_NOSOUND, g, 0, iAnimation);
        paintRightButton(BTN_SOUND, g, 0, iAnimation);
    }

    public void paintLoading(Graphics g) {
        paintBoardDialog(Defines.HEIGHT >> 1, texts.getHashedString("LOADING"), 0, g);
    }

    public void paint(Graphics g) {
        // Screen size is read on every paint.
        getResolution();
        // Wider than tall by more than 3 pixels counts as landscape: hideNotify runs once on
        // entering it and showNotify once on leaving it.
        if (Defines.WIDTH - 3 > Defines.HEIGHT) {
            if (!wrongSize) {
                hideNotify();
            }
            wrongSize = true;
        } else {
            if (wrongSize) {
                showNotify();
            }
            wrongSize = false;
        }
        if (!wrongSize) {
            switch (mode) {
                case 0:
                    paintMenu(g);
                    break;
                case 1:
                    paintGame(g);
                    if (showGameInstructions) {
                        paintTable(sprTable1.getWidth(), instY, Defines.WIDTH - (sprTable1.getWidth() << 1), instH, TABLE_YELLOW, g);
                        cfont.drawLineSeparatedText(vecInstructions, 0, (sprTable1.getWidth() << 1), instClipY, instW, instTextH, g);
                        paintRightTableButton(BTN_YES, g, 0);
                    } else {
                        paintRightButton(BTN_PAUSE, g, 0);
                    }
                    break;
                case 2:
                    paintLogo(g);
                    break;
                case 3:
                    paintSplash(g);
                    break;
                case 4:
                    paintInstructions(g);
                    break;
                case 5:
                    paintGameMenu(g);
                    break;
                case 8:
                    paintSounds(g);
                    break;
                case 10:
                    paintGameOver(g);
                    break;
                case 11:
                    paintLoading(g);
                    break;
                case 13:
                    paintLanguages(g);
                    break;
                case 14:
                    paintAbout(g);
                    break;
            }
        } else {
            paintWarningLandscape(g);
        }
        // The trail is drawn last, over every screen.
        paintTrail(g);
    }

    public void getResolution() {
        Defines.WIDTH = getWidth();
        Defines.HEIGHT = getHeight();
    }

    /**
     * Loads the warning image on first use only, then centres it on black.
     */
    public void paintWarningLandscape(Graphics g) {
        if (landscape == null) {
            try {
                landscape = Image.createImage(source + "/warning_landscape.png");
            } catch (IOException e) {
                MainCanvas.trace("Exception :" + e);
            }
        }
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(landscape, getWidth() - landscape.getWidth() >> 1, getHeight() - landscape.getHeight() >> 1, 0);
    }

    /**
     * Copies the four direction bits into per-tick flags for runInstruction.
     */
    public void updateKeysForRun() {
        playerLeft = (keyStates & GAME_LEFT_PRESSED) != 0;
        playerRight = (keyStates & GAME_RIGHT_PRESSED) != 0;
        playerUp = (keyStates & GAME_UP_PRESSED) != 0;
        playerDown = (keyStates & GAME_DOWN_PRESSED) != 0;
    }

    protected void keyReleased(int keyCode) {

        try {
            gameKey = 9999;
            lastKeyStates = keyStates;

            // Function keys get no game action, as in keyPressed.
            if (iLeftKey != keyCode && iRightKey != keyCode) {
                gameKey = getGameAction(keyCode);
            }

            // Codes 16, 10, 14 and 8 set two direction bits in keyPressed_Game and clear the same
            // two here.
            if (keyCode == 16) {
                keyStates &= ~(GAME_DOWN_PRESSED | GAME_RIGHT_PRESSED);
                keyDown = false;
            } else if (keyCode == 10) {
                keyStates &= ~(GAME_UP_PRESSED | GAME_RIGHT_PRESSED);
                keyDown = false;
            } else if (keyCode == 14) {
                keyStates &= ~(GAME_DOWN_PRESSED | GAME_LEFT_PRESSED);
                keyDown = false;
            } else if (keyCode == 8) {
                keyStates &= ~(GAME_UP_PRESSED | GAME_LEFT_PRESSED);
                keyDown = false;
            } else if (keyCode == 15 || gameKey == 20) {
                keyStates &= ~GAME_DOWN_PRESSED;
                keyDown = false;
            } else if (keyCode == 9 || gameKey == 19) {
                keyStates &= ~GAME_UP_PRESSED;
                keyDown = false;
            } else if (keyCode == 11 || gameKey == 21) {
                keyStates &= ~GAME_LEFT_PRESSED;
                keyDown = false;
            } else if (keyCode == 13 || gameKey == 22) {
                keyStates &= ~GAME_RIGHT_PRESSED;
                keyDown = false;
            } else if (keyCode == 7) {
                keyDown = false;
            } else if (keyCode == 12 || gameKey == 23) {
                keyStates &= ~GAME_FIRE_PRESSED;
                keyDown = false;
            } else if (keyCode == 18) {
                keyDown = false;
            } else if (keyCode == 17) {
                keyDown = false;
            } else if (iLeftKey == keyCode) {
                keyDown = false;
            } else if (iRightKey == keyCode) {
                keyDown = false;
            } else {
                keyDown = false;
            }
            // With keyDown now false, updateKeys clears every key_ flag.
            updateKeys(keyCode);
        } catch (Exception e) {
            trace("keys released error: " + e);
        }
    }

    /**
     * Each key_ flag is true only for the code or game action just handled, and only while
     * keyDown.
     */
    static final void updateKeys(int keyCode) {
        key_fn1 = keyDown && iLeftKey == keyCode;
        key_fn2 = keyDown && iRightKey == keyCode;
        key_fire = keyDown && ((keyCode == 12 || gameKey == 23));
        key_left = keyDown && ((keyCode == 11 || gameKey == 21));
        key_right = keyDown && ((keyCode == 13 || gameKey == 22));
        key_down = keyDown && ((keyCode == 15 || gameKey == 20));
        key_num0 = keyDown && keyCode == 7;
        key_num1 = keyDown && keyCode == 8;
        key_num2 = keyDown && keyCode == 9;
        key_num3 = keyDown && keyCode == 10;
        key_num4 = keyDown && keyCode == 11;
        key_num5 = keyDown && keyCode == 12;
        key_num6 = keyDown && keyCode == 13;
        key_num7 = keyDown && keyCode == 14;
        key_num8 = keyDown && keyCode == 15;
        key_num9 = keyDown && keyCode == 16;
    }

    /**
     * Forgets the current key so no key_ flag stays true; pointerPressed calls this before
     * handling a touch.
     */
    static final void invalidateKeys() {
        actualKeyCode = 9999;
        gameKey = 9999;
        updateKeys(9999);
    }

    void keyReleasedHandled() {
        invalidateKeys();
        repaint();
    }

    /**
     * Records the key as held with its game action, then runs the same handler touch input uses.
     */
    protected void keyPressed(int keyCode) {
        keyDown = true;
        actualKeyCode = keyCode;
        gameKey = 9999;
        if (actualKeyCode != iLeftKey && actualKeyCode != iRightKey) {
            gameKey = getGameAction(actualKeyCode);
        }

        keyPressed_Game(keyCode);

    }

    /**
     * Sets keyStates bits for the key and acts per mode. In play every direction or fire key
     * sweeps a row: codes 10 and 8 and up take the top row, left, right and fire the middle, and
     * 16, 14 and down the bottom. In the main menu directions pick items 0 to 3 by position; the
     * pause menu and language grid wrap around.
     */
    void keyPressed_Game(int keyCode) {
        updateKeys(keyCode);
        {
            if (keyCode == 16) {
                keyStates |= GAME_DOWN_PRESSED | GAME_RIGHT_PRESSED;
                keyStates &= ~GAME_UP_PRESSED;
                keyStates &= ~GAME_LEFT_PRESSED;
                switch (mode) {
                    case 1:
                        keySlice(3, 3);
                        break;
                }
            } else if (keyCode == 10) {
                keyStates |= GAME_UP_PRESSED | GAME_RIGHT_PRESSED;
                keyStates &= ~GAME_DOWN_PRESSED;
                keyStates &= ~GAME_LEFT_PRESSED;
                switch (mode) {
                    case 1:
                        keySlice(1, 1);
                        break;
                }
            } else if (keyCode == 14) {
                keyStates |= GAME_DOWN_PRESSED | GAME_LEFT_PRESSED;
                keyStates &= ~GAME_UP_PRESSED;
                keyStates &= ~GAME_RIGHT_PRESSED;
                switch (mode) {
                    case 1:
                        keySlice(3, 3);
                        break;
                }
            } else if (keyCode == 8) {
                keyStates |= GAME_UP_PRESSED | GAME_LEFT_PRESSED;
                keyStates &= ~GAME_DOWN_PRESSED;
                keyStates &= ~GAME_RIGHT_PRESSED;
                switch (mode) {
                    case 1:
                        keySlice(1, 1);
                        break;
                }
            } else if (keyCode == 15 || gameKey == 20) {
                keyStates |= GAME_DOWN_PRESSED;
                switch (mode) {
                    case 0:
                        selectMenu(1);
                        break;
                    case 1:
                        keySlice(3, 3);
                        break;
                    case 5:
                        if (gameMenuSelected < 2) {
                            gameMenuSelected++;
                        } else {
                            gameMenuSelected = 0;
                        }
                        break;
                    case 13:
                        if (languageSelectedY < 2) {
                            languageSelectedY++;
                        } else {
                            languageSelectedY = 0;
                        }
                        break;

                }
            } else if (keyCode == 9 || gameKey == 19) {
                keyStates = keyStates | GAME_UP_PRESSED;
                switch (mode) {
                    case 0:
                        selectMenu(0);
                        break;
                    case 1:
                        keySlice(1, 1);
                        break;
                    case 5:
                        if (gameMenuSelected > 0) {
                            gameMenuSelected--;
                        } else {
                            gameMenuSelected = 2;
                        }
                        break;
                    case 13:
                        if (languageSelectedY > 0) {
                            languageSelectedY--;
                        } else {
                            languageSelectedY = 2;
                        }
                        break;
                }
            } else if (keyCode == 11 || gameKey == 21) {
                keyStates |= GAME_LEFT_PRESSED;
                keyStates &= ~GAME_RIGHT_PRESSED;
                switch (mode) {
                    case 0:
                        selectMenu(2);
                        break;
                    case 1:
                        keySlice(2, 2);
                        break;
                    case 13:
                        if (languageSelectedX > 0) {
                            languageSelectedX--;
                        } else {
                            languageSelectedX = 1;
                        }
                        break;
                }
            } else if (keyCode == 13 || gameKey == 22) {
                keyStates |= GAME_RIGHT_PRESSED;
                keyStates &= ~GAME_LEFT_PRESSED;
                switch (mode) {
                    case 0:
                        selectMenu(3);
                        break;
                    case 1:
                        keySlice(2, 2);
                        break;
                    case 13:
                        if (languageSelectedX < 1) {
                            languageSelectedX++;
                        } else {
                            languageSelectedX = 0;
                        }
                        break;
                }
            } else if (keyCode == 12 || gameKey == 23) {
                keyStates = keyStates | GAME_FIRE_PRESSED;
                switch (mode) {
                    case 0:
                        enterMainMenuItem(menuSelected);
                        break;
                    case 1:
                        keySlice(2, 2);
                        break;
                    case 5:
                        enterGameMenuItem(gameMenuSelected);
                        break;
                    case 13:
                        loadLanguages();
                        break;
                }
            } // fn1
            else if (keyCode == iLeftKey) {
                // Left function key: sound toggle in the main menu; in the sound prompt it opens
                // the menu without changing music.
                switch (mode) {
                    case 0: // main menu
                        changeMusic();
                        break;
                    case 8:
                        releaseSplash();
                        modeMainMenu();
                        break;
                }
                keyStates |= GAME_FN1;
            } // fn2
            else if (keyCode == iRightKey) {
                // Right function key: closes the info box or pauses in play, goes back from
                // instructions, about and game over, resumes from the pause menu and toggles music
                // from the sound prompt.
                keyStates = keyStates | GAME_FN2;
                switch (mode) {
                    case 0: // main menu
                        X.quitApp();
                        break;
                    case 1: // hra
                        // Closing the info box lets the countdown that resetGame prepared begin.
                        if (showGameInstructions) {
                            showGameInstructions = false;
                            loadSounds3();
                        } else {
                            modeGameMenu();
                        }
                        break;
                    case 4:
                        modeMainMenu();
                        break;
                    case 5:
                        mode = 1;
                        resetStartAnimations();
                        break;
                    case 8:
                        changeMusic();
                        releaseSplash();
                        modeMainMenu();
                        break;
                    case 10:
                        mode = 11;
                        serviceRepaints();
                        modeMainMenu();
                        playMusic();
                        break;
                    case 14:
                        modeMainMenu();
                        break;
                }
            }
        }
    }
}
