/*
 * Runs the whole game on one canvas. The constructor sizes the screen, loads the splash image and
 * six sound players, and starts a thread. That thread runs run's loop: each tick of at least 50 ms
 * updates the screen chosen by screenState, then repaints. paint draws that same screen from
 * shared static state. The key and pointer callbacks only record input into heldKeys, pressedKeys
 * and the pointer fields, which the loop reads and clears at set points of each tick. Nearly all
 * level and menu state lives in static fields of GameWorld, ResourceManager, LoadStatus,
 * HelpScreen, ImageLoader and Midlet, so the order of steps within a tick decides what each later
 * step and the closing paint see. cleanup resets the canvas statics and stops the loop of any
 * earlier canvas.
 */
package beqn.game;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import app.BaseCanvas;
import app.ResourceLoader;

public final class GameCanvas extends BaseCanvas implements Runnable {
	/**
	 * Set by pointerPressed and cleared by pointerReleased. The game screen reads it every tick to
	 * steer the player toward the touch point. Some player states clear it themselves, so one
	 * touch acts only once there.
	 */
	static boolean	pointerDown;
	/**
	 * Set by pointerReleased and left set until a screen uses it. The splash, level-end, game-over
	 * and intro screens treat it as the action key. The menu, help and game screens read pointerX
	 * and pointerY to pick a zone, then clear it.
	 */
	static boolean	pointerTapped;
	/**
	 * Picks what run updates and paint draws: 1 game, 2 options, 3 menu, 4 loading, 5 splash, 6
	 * level end, 7 help, 8 game over, 9 intro. A change made during a tick shows in the paint that
	 * ends that same tick, because run repaints after the screen switch.
	 */
	static int	screenState;
	/**
	 * Loop guard for run. run sets it true on entry. cleanup sets it false, which ends the loop at
	 * the next check of the while condition.
	 */
	static boolean	ready;
	/**
	 * Half the screen width, fixed in the constructor. Unlike centerY it is not worked out again
	 * when the splash hands over, so it keeps the width read at construction.
	 */
	static int	centerX;
	/**
	 * Per-tick player intents that the game screen fills from touch and reads for the same tick.
	 * Indices 2, 4, 5, 6 and 8 are used as up, left, action, right and down.
	 */
	// Indexed like the keypad: 0-9 digits, 10 star, 11 pound, 12 left soft key, 13 right soft key
	static boolean[]	heldKeys;
	/**
	 * Last pointer position in screen pixels, written by all three pointer callbacks. The zone
	 * tests on the menu, help and game screens compare against it directly. The game screen adds
	 * the camera offset itself when it needs world coordinates.
	 */
	public static int	pointerX;
	public static int	pointerY;
	/**
	 * Half the screen height. Set in the constructor and again when the splash ends, because the
	 * height is read afresh on every splash tick.
	 */
	static int	centerY;
	/**
	 * Top of the game-over text, one sixth of the screen height. A 320 px screen gives 53.
	 */
	static int	gameOverY;
	/**
	 * One third of the screen height, set alongside centerY at construction and again at the
	 * splash handover.
	 */
	static int	thirdScreenHeight;
	/**
	 * Key and command flags read by every screen. Index 5 is the action, 12 and 13 are the two
	 * soft commands, and 2, 4, 6 and 8 are the directions.
	 * Same slots as heldKeys, but these are only ever set on press. They mean "pressed since the
	 * last clearJustPressed", while heldKeys means "currently held".
	 */
	static boolean[]	pressedKeys;
	/**
	 * Sound setting. Splash tick 1 loads it from the "Sound" record, where a missing record means
	 * on. The menu toggles it and saves it back.
	 */
	public static boolean	soundEnabled;
	/**
	 * Set when any of the six players could not be built or prepared. Midlet.players is then null
	 * and every player made before the failure has been closed.
	 */
	public static boolean	audioFailed;
	/**
	 * Canvas size read in full-screen mode. screenHeight is read again on every splash tick;
	 * screenWidth is read only in the constructor.
	 */
	static int	screenWidth;
	static int	screenHeight;
	/**
	 * Width class: 0 above 220 px, 1 from 140 to 220 px, 2 below 140 px. For example, 240 gives 0,
	 * 176 gives 1 and 128 gives 2.
	 */
	static int	screenSize;
    
    static boolean active;
    /**
     * The canvas whose thread may keep running. A loop started by an older canvas stops once this
     * field points to a different one.
     */
    static GameCanvas instance;
    /**
     * True when the device reports key code -20 for FIRE. The key handlers then resolve game
     * actions before raw key codes and remap -21 and -22 onto the soft key codes -6 and -7.
     */
    private static boolean gameActionsFirst;

    static {
        new Object();
        // Both arrays have 14 slots, 0 to 13. That is the range clearHeld, clearJustPressed and
        // cleanup all assume, so a new slot needs their bounds raised too.
        pressedKeys = new boolean[14];
        heldKeys = new boolean[14];
    }

    /**
     * Sets up sizes, the splash image and sound in that order, and starts the tick thread as the
     * very last step, so run never sees a field still unset.
     */
    public GameCanvas() {
        System.gc();
        // Full-screen mode is switched on before getWidth and getHeight are read, so the sizes
        // below reflect full-screen mode. The splash still rereads the height each tick in case it
        // changes afterwards.
        setFullScreenMode(true);
        // instance is set before the thread starts. run keeps looping only while instance still
        // refers to this canvas.
        instance = this;
        // getKeyCode returns the device key code for a game action. Comparing FIRE's code with -20
        // picks the key-handling order that handleKeyPressed and handleKeyReleased use.
        gameActionsFirst = getKeyCode(Canvas.FIRE) == -20;
        screenWidth = getWidth();
        screenHeight = getHeight();
        if(screenWidth > 220){
            screenSize = 0;
        }
        else{
            if(screenWidth >= 140){
                screenSize = 1;
            } else {
                screenSize = 2;
            }
        }
        // Screen centre and fractions used by the splash and by paint. centerY, thirdScreenHeight
        // and gameOverY are computed again at the splash handover, but centerX is not. For a 240
        // by 320 screen they are 120, 160, 106 and 53.
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        thirdScreenHeight = screenHeight / 3;
        gameOverY = screenHeight / 6;
        // A failed splash load is ignored. Benchmark.splashImage keeps its earlier value, and the
        // splash screen still runs its full 35 ticks.
        try{
            Benchmark.splashImage = ResourceLoader.loadImage("/u/sp.png", -27, 0);
        }
        catch(IOException _ex) { }
        // Benchmark is met by ButtonAction's cleanup before the size is known, so midY is set here.
        Benchmark.midY = centerY;
        // The loop starts on the splash screen, state 5, so the first ticks load settings before
        // anything else is shown.
        screenState = 5;
        try{
            // Six players are built from /s/0.wav to /s/5.wav, in that order. Each is realized,
            // has its volume set to 100 and is prefetched, so the first playback does not wait on
            // loading. A failure at any index, including a player that offers no VolumeControl and
            // so leaves a null to cast, drops into the catch with the earlier players already
            // made.
            Midlet.players = new Player[6];
            for(int i = 0; i < 6; i++){
                Midlet.players[i] = Manager.createPlayer(
                    ResourceLoader.openResource(
                        "".getClass(), "/s/" + i + ".wav", -27, 0
                    ),
                    "audio/x-wav"
                );
                Midlet.players[i].realize();
                ((VolumeControl)Midlet.players[i].getControl("VolumeControl")).setLevel(100);
                Midlet.players[i].prefetch();
            }
        } catch(Exception e){
            // Close and drop any players that were already created, so their resources are freed.
            Midlet.closePlayers();
            Midlet.players = null;
            System.gc();
            audioFailed = true;
        }
        // The tick thread starts only after every field above is set; from here on run and the
        // event callbacks share the static state.
        new Thread(this).start();
    }

    /**
     * One pass per tick: update the current screen, ask Midlet to play the tick's sound, repaint
     * and wait for the paint, then hold until at least 50 ms have passed since the tick began.
     */
    public final void run(){
        ready = true;
        // A canvas made again (the game started again in the same VM) ends this loop.
        while(ready && instance == this) {
            // Start time of the tick, used at the end to hold each pass to at least 50 ms, about
            // 20 ticks per second at most. All durations below are counted in these ticks; the
            // 35-tick splash lasts at least 1.75 s.
            long currentTimeMillis = System.currentTimeMillis();
            switch(screenState) {
            case 5: // '\005'
                // A tap anywhere counts as the action key on the splash.
                if(pointerTapped)
                    pressedKeys[5] = true;
                // Skipping does not end the splash at once. It jumps ticks forward to 30, so the
                // handover at 35 still follows 5 ticks later. A skip on tick 0 is not taken, so the
                // settings still load on tick 1.
                if((pressedKeys[5] || pressedKeys[12] || pressedKeys[13]) && Benchmark.ticks > 0 && Benchmark.ticks < 30)
                    Benchmark.ticks = 30;
                // Pressed keys are cleared on every splash tick after the skip test, so presses
                // made during the splash never reach the menu.
                clearJustPressed();
                // Settings load on tick 1 only. A missing "3D" record reads as 2, which runs
                // Benchmark.measure and stores the result. The measurement therefore happens only
                // while no record exists; after that the stored byte is used directly, 1 for 3D
                // and anything else for flat.
                if(++Benchmark.ticks == 1){
                    byte[] record = Midlet.load("3D");
                    byte threeD = record == null ? 2 : record[0];
                    if(threeD == 2)
                    {
                        Benchmark.measure();
                        // 3D is chosen only when all three timings stay within their limits: fill
                        // at most 4000, draw at most 200 and math at most 70000. Going over any
                        // one of them gives flat mode.
                        threeD = (byte)((Benchmark.fillTime > 4000L) || (Benchmark.drawTime > 200L) || (Benchmark.mathTime > 70000L) ? 0 : 1);
                        Midlet.save3D(threeD == 1);
                    }
                    GameWorld.mode3D = (threeD == 1);
                    byte[] levelRecord = Midlet.load("level");
                    // A missing level record starts with level 1 unlocked. The stored byte is the
                    // highest unlocked level, written when a level is finished.
                    GameWorld.unlockedLevel = levelRecord == null ? 1 : levelRecord[0];
                    byte[] soundRecord = Midlet.load("Sound");
                    // The sound byte is compared with 1, so any other stored value means off,
                    // while a missing record means on.
                    soundEnabled = soundRecord == null ? true : soundRecord[0] == 1;
                }
                // The height is reread on each splash tick, so the values derived at tick 35 use
                // the latest size rather than the one seen at construction.
                screenHeight = instance.getHeight();
                // After 35 ticks the splash hands over to loading. The derived heights are
                // recomputed, the splash image is released for collection, and ResourceManager
                // starts loading the menu.
                if(Benchmark.ticks >= 35){
                    centerY = screenHeight / 2;
                    thirdScreenHeight = screenHeight / 3;
                    gameOverY = screenHeight / 6;
                    screenState = 4;
                    Benchmark.splashImage = null;
                    System.gc();
                    // Worked out here, as ButtonAction's cleanup meets both classes before the size is known.
                    ResourceManager.buttonY = screenHeight * 6 / 7;
                    LoadStatus.barOffset = centerY - 20;
                    ResourceManager.startLoading();
                }
                break;
            case 4: // '\004'
                // The loading screen ignores input and drops presses every tick. The progress bar
                // moves in steps of 5 compared with <, so a target that is not a multiple of 5 is
                // overshot by up to 4. A target of 100 takes 20 ticks from 0.
                clearJustPressed();
                // The progress bar climbs 5 per tick toward LoadStatus.progressTarget, which the level loader
                // raises. It never moves past progressTarget on its own by more than one step.
                if(LoadStatus.progress < LoadStatus.progressTarget)
                    LoadStatus.progress += 5;
                break;
            case 3: // '\003'
                // Tap zones on the menu. The band up to 20 px above buttonY toggles the level-select
                // mode and works only in mode 1. The band from buttonY-2 to buttonY+20 is split at
                // centerX-40 and centerX+40 into previous, select and next.
                if(pointerTapped){
                    // A tap first discards pending presses and held keys, so only the zone under
                    // the tap decides this tick's action. The zones overlap only at y = buttonY -
                    // 1, where one tap in mode 1 sets both the mode toggle and a slide or select.
                    clearJustPressed();
                    clearHeld();
                    if(pointerY > ResourceManager.buttonY - 20 && pointerY < ResourceManager.buttonY && ResourceManager.mode == 1)
                        pressedKeys[2] = true;
                    if(pointerY > ResourceManager.buttonY - 2 && pointerY < ResourceManager.buttonY + 20)
                        if(pointerX < centerX - 40)
                            pressedKeys[4] = true;
                        else
                        if(pointerX > centerX + 40)
                            pressedKeys[6] = true;
                        else
                            pressedKeys[5] = true;
                    // The tap is used up here so it is not handled again on the next tick.
                    pointerTapped = false;
                }
                // New input is taken only while no slide is running. pressedKeys is cleared only
                // inside this block, so a press made during a slide stays pending and acts as soon
                // as the slide offset is back at 0.
                if(ResourceManager.slide == 0) {
                    // A right press starts a slide at -10 per tick. With the step below applied in
                    // the same tick, the offset runs -20, -30, -40, -50. At -50 the next entry is
                    // selected and the offset jumps to 50, then falls through 40 to 0. One change
                    // therefore takes 9 ticks, and the text leaves to the left and comes back from
                    // the right.
                    if(pressedKeys[6]) {
                        ResourceManager.slide = -10;
                        ResourceManager.slideStep = -10;
                        // Midlet.sound names the effect for Midlet.playSound at the end of this
                        // tick. It is a single field, so a later assignment in the same tick
                        // replaces an earlier one.
                        Midlet.sound = 0;
                    } else
                    if(pressedKeys[4]) {
                        ResourceManager.slide = 10;
                        ResourceManager.slideStep = 10;
                        Midlet.sound = 0;
                    } else
                    if(pressedKeys[2] || pressedKeys[8]) {
                        if(ResourceManager.mode == 1)
                            ResourceManager.mode = 0;
                        else
                        if(ResourceManager.items[ResourceManager.menuIndex][ResourceManager.selected].equals("ch\u1ecdn m\u00e0n"))
                            ResourceManager.mode = 1;
                        Midlet.sound = 0;
                    } else
                    if(pressedKeys[5] || pressedKeys[12] || pressedKeys[13])
                        if(ResourceManager.mode == 0) {
                            // The action key or either soft key activates the highlighted entry.
                            // Entries are matched by their text, so each literal here must stay
                            // identical to the strings in ResourceManager.items, including the
                            // toggle entries whose text is swapped below.
                            if(ResourceManager.items[ResourceManager.menuIndex][ResourceManager.selected].equals("ch\u01a1i m\u1edbi")) {
                                Midlet.sound = 0;
                                ResourceManager.newGame();
                            } else
                            if(ResourceManager.items[ResourceManager.menuIndex][ResourceManager.selected].equals("ch\u01a1i ti\u1ebfp")) {
                                Midlet.sound = 5;
                                LoadStatus.progressTarget = 0;
                                LoadStatus.progress = 0;
                                // LoadStatus.text holds the one-based level number shown to the
                                // player.
                                LoadStatus.text = (new StringBuffer("M\u00e0n ")).append(GameWorld.unlockedLevel).append(" - \u0110ang t\u1ea3i..").toString();
                                screenState = 4;
                                ResourceManager.releaseImages();
                                // progressTarget was reset to 0 above, so the bar stays at 0 until
                                // the level loader raises the target.
                                GameWorld.loadLevel(GameWorld.unlockedLevel);
                            } else
                            if(ResourceManager.items[ResourceManager.menuIndex][ResourceManager.selected].equals("ch\u1ec9 d\u1eabn")) {
                                Midlet.sound = 5;
                                // The help pages return to the menu (state 3), and paging is
                                // allowed because isHidden is false.
                                HelpScreen.mode = 3;
                                HelpScreen.isHidden = false;
                                HelpScreen.showPage(0);
                                screenState = 7;
                            } else
                            if(ResourceManager.items[ResourceManager.menuIndex][ResourceManager.selected].equals("ch\u1ecdn m\u00e0n")) {
                                Midlet.sound = 5;
                                ResourceManager.mode = 1;
                            } else
                            if(ResourceManager.items[ResourceManager.menuIndex][ResourceManager.selected].equals("tho\u00e1t")) {
                                Midlet.sound = 1;
                                Midlet.instance.quit();
                            } else
                            if(ResourceManager.items[ResourceManager.menuIndex][ResourceManager.selected].equals("\u00e2m: b\u1eadt")) {
                                // Turning sound off requests no effect. The entry's text is
                                // replaced by its counterpart, so the next activation takes the
                                // other branch. The byte saved, 0 here and 1 below, is the value
                                // splash tick 1 compares with 1.
                                soundEnabled = false;
                                ResourceManager.items[ResourceManager.menuIndex][ResourceManager.selected] = "\u00e2m: t\u1eaft";
                                Midlet.save("Sound", new byte[] {0});
                            } else
                            if(ResourceManager.items[ResourceManager.menuIndex][ResourceManager.selected].equals("\u00e2m: t\u1eaft")) {
                                // Turning sound on also requests effect 2. The entry's text and
                                // the saved byte flip the same way as in the branch above.
                                Midlet.sound = 2;
                                soundEnabled = true;
                                ResourceManager.items[ResourceManager.menuIndex][ResourceManager.selected] = "\u00e2m: b\u1eadt";
                                Midlet.save("Sound", new byte[] {1});
                            } else
                            if (ResourceManager.items[ResourceManager.menuIndex][ResourceManager.selected].equals("3D: b\u1eadt")) {
                            	Midlet.sound = 5;
                                // Both 3D entries flip GameWorld.mode3D, swap their own text and
                                // store the choice with save3D, the same call the splash makes
                                // after measuring.
                                GameWorld.mode3D = false;
                                ResourceManager.items[ResourceManager.menuIndex][ResourceManager.selected] = "3D: t\u1eaft";
                                Midlet.save3D(GameWorld.mode3D);
                            } else
                            if (ResourceManager.items[ResourceManager.menuIndex][ResourceManager.selected].equals("3D: t\u1eaft")) {
                            	Midlet.sound = 5;
                                GameWorld.mode3D = true;
                                ResourceManager.items[ResourceManager.menuIndex][ResourceManager.selected] = "3D: b\u1eadt";
                                Midlet.save3D(GameWorld.mode3D);
                            }
                        } else {
                            // In level selection, index 0 of menuLabels starts a new game through
                            // newGame. Index k above 0 loads level k + 1, the same number shown in
                            // the loading text.
                            Midlet.sound = 0;
                            if(ResourceManager.level == 0) {
                                ResourceManager.newGame();
                            } else {
                                LoadStatus.progressTarget = 0;
                                LoadStatus.progress = 0;
                                LoadStatus.text = (new StringBuffer("M\u00e0n ")).append(ResourceManager.level + 1).append(" - \u0110ang t\u1ea3i..").toString();
                                screenState = 4;
                                ResourceManager.releaseImages();
                                GameWorld.loadLevel(ResourceManager.level + 1);
                            }
                        }
                    // Pending presses are used up after any activation, whether or not an entry
                    // matched.
                    clearJustPressed();
                }
                // The arrow offset bounces: it moves by bobStep each tick and turns around only on
                // landing exactly on 0 or 4. paint adds it to the arrows' distance from the
                // centre, so they pulse outward by up to 4 px.
                if((ResourceManager.bob += ResourceManager.bobStep) == 0 || ResourceManager.bob == 4)
                    ResourceManager.bobStep = -ResourceManager.bobStep;
                // The slide keeps moving until it is back at 0. A slide started at ±10 with steps
                // of ±10 always reaches ±50 exactly, and then 0.
                if(ResourceManager.slide != 0)
                    ResourceManager.slide += ResourceManager.slideStep;
                // At -50 the text's centre lies 20 px outside the 60 px wide clip paint uses, so
                // the selection changes while the text is mostly hidden. Mode 0 steps through
                // items and mode 1 through menuLabels, both wrapping from the last entry to the
                // first.
                if(ResourceManager.slide == -50) {
                    if(ResourceManager.mode == 0)
                        ResourceManager.selected = ResourceManager.selected == ResourceManager.items[ResourceManager.menuIndex].length - 1 ? 0 : ResourceManager.selected + 1;
                    else
                        ResourceManager.level = ResourceManager.level == ResourceManager.menuLabels.length - 1 ? 0 : ResourceManager.level + 1;
                    // The offset jumps to the opposite side and keeps its step, so the new entry
                    // slides back in toward 0.
                    ResourceManager.slide = 50;
                } else
                if(ResourceManager.slide == 50)
                {
                    // A left slide mirrors the right one: steps of +10 reach 50, the previous
                    // entry is selected with wrap from first to last, and the offset restarts at
                    // -50.
                    if(ResourceManager.mode == 0)
                        ResourceManager.selected = ResourceManager.selected == 0 ? ResourceManager.items[ResourceManager.menuIndex].length - 1 : ResourceManager.selected - 1;
                    else
                        ResourceManager.level = ResourceManager.level == 0 ? ResourceManager.menuLabels.length - 1 : ResourceManager.level - 1;
                    ResourceManager.slide = -50;
                }
                break;

            case 2: // '\002'
                // The options screen does its own input handling. Only its arrow bounce is
                // advanced here, by the same 0-to-4 rule as the menu arrows.
                OptionsMenu.handleInput();
                if((OptionsMenu.arrowOffset += OptionsMenu.step) == 0 || OptionsMenu.arrowOffset == 4)
                    OptionsMenu.step = -OptionsMenu.step;
                break;

            case 6: // '\006'
                if(pointerTapped)
                    pressedKeys[5] = true;
                // On the level-end screen, the action key either returns to the menu (once ImageLoader
                // reports finished) or loads the next level.
                if(pressedKeys[5] || pressedKeys[12] || pressedKeys[13]) {
                    // On the final level, a press reloads the menu through startLoading with a
                    // plain waiting text. On any other level, it frees the three level-end images
                    // and loads level currentLevel + 1.
                    if(ImageLoader.isFinalLevel) {
                        LoadStatus.progressTarget = 0;
                        LoadStatus.progress = 0;
                        LoadStatus.text = "Vui l\u00f2ng \u0111\u1ee3i";
                        screenState = 4;
                        ResourceManager.startLoading();
                    } else {
                        LoadStatus.progressTarget = 0;
                        LoadStatus.progress = 0;
                        LoadStatus.text = (new StringBuffer("M\u00e0n ")).append(GameWorld.currentLevel + 1).append(" - \u0110ang t\u1ea3i..").toString();
                        screenState = 4;
                        // Dropping the three images and calling System.gc before loadLevel lets
                        // their memory be reclaimed before the level allocates its own.
                        ImageLoader.endingImage = null;
                        ImageLoader.titleImage = null;
                        ImageLoader.arrowImage = null;
                        System.gc();
                        GameWorld.loadLevel(GameWorld.currentLevel + 1);
                    }
                }
                // Presses are cleared every tick on this screen, whether or not one was used.
                clearJustPressed();
                // The level-end arrow bounces like the menu arrows. paint adds the offset to the
                // arrow's x.
                if((ImageLoader.bob += ImageLoader.bobStep) == 0 || ImageLoader.bob == 4)
                    ImageLoader.bobStep = -ImageLoader.bobStep;
                break;

            case 7: // '\007'
                // Taps in the 25 px top strip turn pages: the left 40 px act as left and the right
                // 40 px as right, while the middle of the strip does nothing. Any tap lower down
                // acts as the action key and closes the help.
                if(pointerTapped) {
                    clearHeld();
                    pointerTapped = false;
                    if(pointerY < 25) {
                        if(pointerX < 40)
                            pressedKeys[4] = true;
                        else
                        if(pointerX > screenWidth - 40)
                            pressedKeys[6] = true;
                    } else {
                        pressedKeys[5] = true;
                    }
                }
                // Down or left goes back a page, and up or right goes forward. Only when none of
                // these four is pressed do the action key and soft keys close the help. Paging
                // stops at the first and last page and is refused while isHidden is set, which the
                // hint view opened from the game does.
                if(!pressedKeys[8] && !pressedKeys[4]) {
                    if(!pressedKeys[6] && !pressedKeys[2]) {
                        if(pressedKeys[5] || pressedKeys[12] || pressedKeys[13]) {
                            Midlet.sound = 5;
                            LoadStatus.progressTarget = 0;
                            LoadStatus.progress = 0;
                            // LoadStatus is reset before returning because the menu and the loading
                            // screen both read it.
                            HelpScreen.close();
                            // Control returns to the screen stored in HelpScreen.mode: 3 for the
                            // menu, or 1 when the help was opened from the game.
                            screenState = HelpScreen.mode;
                            clearHeld();
                        }
                    } else if(HelpScreen.page != HelpScreen.helpLines.length - 1 && !HelpScreen.isHidden) {
                        Midlet.sound = 0;
                        HelpScreen.close();
                        HelpScreen.showPage(HelpScreen.page + 1);
                    }
                } else if(HelpScreen.page != 0 && !HelpScreen.isHidden) {
                    Midlet.sound = 0;
                    HelpScreen.close();
                    HelpScreen.showPage(HelpScreen.page - 1);
                }
                // Presses are used up every help tick, so a held direction turns only one page.
                clearJustPressed();
                // The help arrows bounce between 0 and 4 like the menu arrows.
                if((HelpScreen.arrowOffset += HelpScreen.arrowStep) == 0 || HelpScreen.arrowOffset == 4)
                    HelpScreen.arrowStep = -HelpScreen.arrowStep;
                break;

            case 8: // '\b'
                if(pointerTapped)
                    pressedKeys[5] = true;
                // On the game-over screen, a tap, the action key or a soft key restarts the level
                // and returns to the game screen.
                if(pressedKeys[5] || pressedKeys[12] || pressedKeys[13]) {
                    // hudDirty is raised because paint draws the HUD strip only on ticks where it
                    // is set, and the restarted level needs the strip drawn once.
                    GameWorld.restartLevel();
                    GameWorld.hudDirty = true;
                    screenState = 1;
                    // Held and pressed keys are cleared so the key that restarted does not also
                    // act on the first game tick.
                    clearHeld();
                    clearJustPressed();
                }
                break;

            case 9: // '\t'
                // In the intro, a tap becomes the action key. The action key or a soft key then
                // skips straight to loading level 1, by the same steps as the intro's last tick.
                if(pointerTapped){
                    pressedKeys[5] = true;
                    pointerTapped = false;
                }
                if(pressedKeys[12] || pressedKeys[13] || pressedKeys[5]) {
                    // skip the intro
                    GameWorld.endIntro();
                    LoadStatus.progress = 0;
                    LoadStatus.progressTarget = 0;
                    screenState = 4;
                    GameWorld.loadLevel(1);
                    break;
                }
                GameWorld.updateCamera();
                // The intro is a timeline keyed on introTick, which counts from 1. A tick equal to
                // a listed value sets up a new caption or scene. The ranges between those ticks
                // advance the caption and move the player, camera target and actors by fixed
                // amounts per tick. At 50 ms or more per tick, the full 996 ticks take about 50
                // seconds.
                if (++GameWorld.introTick == 1)
                {
                    // introFade starts at 50. Ticks 461 to 485 lower it by 2 each (25 ticks, down
                    // to 0), and ticks 487 to 511 raise it back to 50.
                    GameWorld.introFade = 50;
                    GameWorld.introLine = 0;
                    GameWorld.introChar = 0;
                    // Captions are wrapped to the screen width minus 20 px.
                    GameWorld.introText = Midlet.wrap(HelpScreen.introTexts[0], screenWidth-20);
                    // The caption block is centred in the band from centerY + 30 to the bottom of
                    // the screen, counting 16 px per line. With centerY 160 and 3 lines: 160 + 30
                    // + 130 / 2 - 48 / 2 = 231.
                    GameWorld.introTextY = centerY + 30 + (centerY - 30) / 2 - (GameWorld.introText.length << 4) / 2;
                }
                else if (GameWorld.introTick < 100) {
                    // Captions reveal one character per tick. When a line is complete, the next
                    // line starts from character 0; once introLine passes the last line, the
                    // reveal stops.
                    if (GameWorld.introLine < GameWorld.introText.length && ++GameWorld.introChar>=GameWorld.introText[GameWorld.introLine].length()) {GameWorld.introLine++;GameWorld.introChar = 0;}
                    GameWorld.camTargetY++;
                }
                else if (GameWorld.introTick == 100){
                    GameWorld.introLine = 0;
                    GameWorld.introChar = 0;
                    GameWorld.introText = Midlet.wrap(HelpScreen.introTexts[1], screenWidth-20);
                    GameWorld.introTextY = centerY +30 + (centerY - 30) / 2 - (GameWorld.introText.length << 4) / 2;
                    // The player is placed in tile units, so the scene scales with GameWorld.tileSize.
                    GameWorld.playerX = 34 * GameWorld.tileSize;
                    GameWorld.playerY = 13 * GameWorld.tileSize + 20;
                    // From tick 101 frames 25 to 28 cycle while the player moves left 2 px per
                    // tick, because dir -1 shifted left by 1 is -2.
                    GameWorld.frame = 25;
                    GameWorld.dir = -1;
                    GameWorld.state = 8;
                }
                else if (GameWorld.introTick < 140) {
                    if (GameWorld.introLine < GameWorld.introText.length && ++GameWorld.introChar>=GameWorld.introText[GameWorld.introLine].length()) {GameWorld.introLine++;GameWorld.introChar = 0;}
                    if (++GameWorld.frame >= 29) GameWorld.frame = 25;
                    GameWorld.playerX += (GameWorld.dir << 1);
                    GameWorld.camTargetY += 4;
                    // introTick % 2 moves the camera target 1 px only on odd ticks, half a pixel
                    // per tick on average.
                    GameWorld.camTargetX -= (GameWorld.introTick%2);
                }
                else if (GameWorld.introTick < 180) {
                    if (GameWorld.introLine < GameWorld.introText.length && ++GameWorld.introChar>=GameWorld.introText[GameWorld.introLine].length()) {GameWorld.introLine++;GameWorld.introChar = 0;}
                    if (++GameWorld.frame >= 29) GameWorld.frame = 25;
                    GameWorld.playerX += (GameWorld.dir << 1);
                    GameWorld.camTargetX -= 3;
                }
                else if (GameWorld.introTick == 180){
                    GameWorld.introLine = 0;
                    GameWorld.introChar = 0;
                    GameWorld.introText = Midlet.wrap(HelpScreen.introTexts[2], screenWidth-20);
                    GameWorld.introTextY = centerY + 30 + (centerY - 30) / 2 - (GameWorld.introText.length << 4) / 2;
                }
                else if (GameWorld.introTick < 230) {
                    if (GameWorld.introLine < GameWorld.introText.length && ++GameWorld.introChar>=GameWorld.introText[GameWorld.introLine].length()) {GameWorld.introLine++;GameWorld.introChar = 0;}
                    if (++GameWorld.frame >= 29) GameWorld.frame = 25;
                    GameWorld.playerX += (GameWorld.dir << 1);
                    GameWorld.camTargetX -= 4;
                }
                else if (GameWorld.introTick == 230){
                    GameWorld.introLine = 0;
                    GameWorld.introChar = 0;
                    GameWorld.introText = Midlet.wrap(HelpScreen.introTexts[3], screenWidth-20);
                    GameWorld.introTextY = centerY + 30 + (centerY - 30) / 2 - (GameWorld.introText.length << 4) / 2;
                    GameWorld.camTargetY -= 100;
                }
                else if (GameWorld.introTick < 250) {
                    if (GameWorld.introLine < GameWorld.introText.length && ++GameWorld.introChar>=GameWorld.introText[GameWorld.introLine].length()) {GameWorld.introLine++;GameWorld.introChar = 0;}
                }
                else if (GameWorld.introTick == 250){
                    GameWorld.introLine = 0;
                    GameWorld.introChar = 0;
                    GameWorld.introText = Midlet.wrap(HelpScreen.introTexts[4], screenWidth-20);
                    GameWorld.introTextY = centerY + 30 + (centerY - 30) / 2 - (GameWorld.introText.length << 4) / 2;
                }
                else if (GameWorld.introTick < 320) {
                    if (GameWorld.introLine < GameWorld.introText.length && ++GameWorld.introChar>=GameWorld.introText[GameWorld.introLine].length()) {GameWorld.introLine++;GameWorld.introChar = 0;}
                    GameWorld.camTargetX--;
                }
                else if (GameWorld.introTick == 320){
                    GameWorld.introLine = 0;
                    GameWorld.introChar = 0;
                    GameWorld.introText = Midlet.wrap(HelpScreen.introTexts[5], screenWidth-20);
                    GameWorld.introTextY = centerY + 30 + (centerY - 30) / 2 - (GameWorld.introText.length << 4) / 2;
                }
                else if (GameWorld.introTick < 390) {
                    if (GameWorld.introLine < GameWorld.introText.length && ++GameWorld.introChar>=GameWorld.introText[GameWorld.introLine].length()) {GameWorld.introLine++;GameWorld.introChar = 0;}
                    GameWorld.camTargetX++;
                }
                else if (GameWorld.introTick == 390){
                    GameWorld.introLine = 0;
                    GameWorld.introChar = 0;
                    GameWorld.introText = Midlet.wrap(HelpScreen.introTexts[6], screenWidth-20);
                    GameWorld.introTextY = centerY + 30 + (centerY - 30) / 2 - (GameWorld.introText.length << 4) / 2;
                    // introActorShown decides which of the two extra actors is drawn.
                    // introActorShift then moves the shown actor by -8 px per tick in the
                    // following range.
                    GameWorld.introActorShown[0] = true;
                }
                else if (GameWorld.introTick < 420) {
                    if (GameWorld.introLine < GameWorld.introText.length && ++GameWorld.introChar>=GameWorld.introText[GameWorld.introLine].length()) {GameWorld.introLine++;GameWorld.introChar = 0;}
                }
                else if (GameWorld.introTick == 420){
                    GameWorld.introLine = 0;
                    GameWorld.introChar = 0;
                    GameWorld.introText = Midlet.wrap(HelpScreen.introTexts[7], screenWidth-20);
                    GameWorld.introTextY = centerY + 30 + (centerY - 30) / 2 - (GameWorld.introText.length << 4) / 2;
                    GameWorld.introActorShown[0] = true;
                }
                else if (GameWorld.introTick < 440) {
                    if (GameWorld.introLine < GameWorld.introText.length && ++GameWorld.introChar>=GameWorld.introText[GameWorld.introLine].length()) {GameWorld.introLine++;GameWorld.introChar = 0;}
                    GameWorld.introActorShift[0] -= 8;
                }
                else if (GameWorld.introTick == 440){
                    GameWorld.introLine = 0;
                    GameWorld.introChar = 0;
                    GameWorld.introText = Midlet.wrap(HelpScreen.introTexts[8], screenWidth-20);
                    GameWorld.introTextY = centerY + 30 + (centerY - 30) / 2 - (GameWorld.introText.length << 4) / 2;
                    GameWorld.introActorShown[0] = false;
                    GameWorld.introActorShown[1] = true;
                }
                else if (GameWorld.introTick < 460) {
                    if (GameWorld.introLine < GameWorld.introText.length && ++GameWorld.introChar>=GameWorld.introText[GameWorld.introLine].length()) {GameWorld.introLine++;GameWorld.introChar = 0;}
                    GameWorld.introActorShift[1] -= 8;
                }
                else if (GameWorld.introTick == 460){
                    GameWorld.introLine = 0;
                    GameWorld.introChar = 0;
                    GameWorld.introActorShown[0] = false;
                    GameWorld.introActorShown[1] = false;
                    // Both actor frames are reset together just before the fade out at ticks 461
                    // to 485.
                    GameWorld.introActorFrame[1] = GameWorld.introActorFrame[0] = 0;
                }
                else if (GameWorld.introTick < 486) {
                    GameWorld.introFade -= 2;
                }
                else if (GameWorld.introTick == 486){
                    // While the screen is faded out, the player is moved to tile (15, 9) in tile
                    // units and set to state 1 with frame 0.
                    GameWorld.playerX = 15 * GameWorld.tileSize;
                    GameWorld.playerY = 9  * GameWorld.tileSize;
                    GameWorld.state = 1;
                    GameWorld.frame = 0;
                }
                else if (GameWorld.introTick < 512) {
                    GameWorld.introFade += 2;
                    GameWorld.camTargetX -= 3;
                }
                else if (GameWorld.introTick == 512){
                    GameWorld.introLine = 0;
                    GameWorld.introChar = 0;
                    GameWorld.introText = Midlet.wrap(HelpScreen.introTexts[9], screenWidth-20);
                    GameWorld.introTextY = centerY + 30 + (centerY - 30) / 2 - (GameWorld.introText.length << 4) / 2;
                }
                else if (GameWorld.introTick < 560) {
                    if (GameWorld.introLine < GameWorld.introText.length && ++GameWorld.introChar>=GameWorld.introText[GameWorld.introLine].length()) {GameWorld.introLine++;GameWorld.introChar = 0;}
                }
                else if (GameWorld.introTick == 560){
                    GameWorld.introLine = 0;
                    GameWorld.introChar = 0;
                    // State 2 with frames 0 to 5 and 4 px per tick moves the player left for ticks
                    // 561 to 604, with the camera target moving by the same amount.
                    GameWorld.state = 2;
                }
                else if (GameWorld.introTick < 580) {
                    if (++GameWorld.frame > 5) GameWorld.frame = 0;
                    GameWorld.playerX -= 4;
                    GameWorld.camTargetX -= 4;
                }
                else if (GameWorld.introTick == 580){
                    GameWorld.introActorShown[0] = true;
                    // From tick 580 the first actor is pinned to the player's x on every tick
                    // until 605.
                    GameWorld.introActorX[0] = GameWorld.playerX;
                }
                else if (GameWorld.introTick < 605){
                    if (++GameWorld.frame > 5) GameWorld.frame = 0;
                    GameWorld.playerX -= 4;
                    GameWorld.camTargetX -= 4;
                    GameWorld.introActorX[0] = GameWorld.playerX;
                }
                else if (GameWorld.introTick == 605){
                    GameWorld.frame = 0;
                    GameWorld.state = 1;
                    GameWorld.introActorX[0] = GameWorld.playerX;
                    GameWorld.introLine = 0;
                    GameWorld.introChar = 0;
                    GameWorld.introText = Midlet.wrap(HelpScreen.introTexts[10], screenWidth-20);
                    GameWorld.introTextY = centerY + 30 + (centerY - 30) / 2 - (GameWorld.introText.length << 4) / 2;
                }
                else if (GameWorld.introTick < 630) {
                    if (GameWorld.introLine < GameWorld.introText.length && ++GameWorld.introChar>=GameWorld.introText[GameWorld.introLine].length()) {GameWorld.introLine++;GameWorld.introChar = 0;}
                }
                else if (GameWorld.introTick == 630){
                    GameWorld.frame = 0;
                    // Marks the first actor as done; the same tick starts caption 11.
                    GameWorld.introActorDone[0] = true;
                    GameWorld.introLine = 0;
                    GameWorld.introChar = 0;
                    GameWorld.introText = Midlet.wrap(HelpScreen.introTexts[11], screenWidth-20);
                    GameWorld.introTextY = centerY + 30 + (centerY - 30) / 2 - (GameWorld.introText.length << 4) / 2;
                }
                else if (GameWorld.introTick < 653) {
                    if (GameWorld.introLine < GameWorld.introText.length && ++GameWorld.introChar>=GameWorld.introText[GameWorld.introLine].length()) {GameWorld.introLine++;GameWorld.introChar = 0;}
                    // Ticks 631 to 652 lift the player and the camera target by 8 px per tick, 176
                    // px in all.
                    GameWorld.playerY-=8;
                    GameWorld.camTargetY-=8;
                }
                else if (GameWorld.introTick == 653){
                    // Setting the player to 0,0 takes it out of the scene for the rest of the
                    // intro.
                    GameWorld.playerX = 0;
                    GameWorld.playerY = 0;
                    GameWorld.introActorShown[0] = false;
                    GameWorld.introLine = 0;
                    GameWorld.introChar = 0;
                }
                else if (GameWorld.introTick < 664) {
                    GameWorld.camTargetY+=8;
                    GameWorld.camTargetX-=4;
                }
                else if (GameWorld.introTick < 690) {
                    GameWorld.introFade -= 2;
                }
                else if (GameWorld.introTick == 690){
                    // The camera and its targets are zeroed and introScene becomes 1. Actor 0
                    // starts 40 px past the right edge of the view and moves left 10 px per tick
                    // during ticks 716 to 764.
                    GameWorld.camTargetY = 0;
                    GameWorld.camTargetX = 0;
                    GameWorld.cameraY = 0;
                    GameWorld.cameraX = 0;
                    GameWorld.camShiftX = 0;
                    GameWorld.camShiftY = 0;
                    GameWorld.introScene = 1;
                    GameWorld.introActorX[0] = GameWorld.viewWidth + 40;
                    GameWorld.introActorY[0] = 50;
                }
                else if (GameWorld.introTick < 716) {
                    GameWorld.introFade += 2;
                }
                else if (GameWorld.introTick < 765) {
                    GameWorld.introActorX[0]-=10;
                }
                else if (GameWorld.introTick < 790) {
                    GameWorld.introFade -= 2;
                }
                else if (GameWorld.introTick == 790){
                    // setIntroScene(1) runs before introScene is set to 2.
                    GameWorld.setIntroScene(1);
                    GameWorld.introScene = 2;
                }
                else if (GameWorld.introTick < 816) {
                    GameWorld.introFade += 2;
                    // The camera target puts tile column 17 at the right edge of the screen and
                    // row 2 at 100 px below the top.
                    GameWorld.camTargetX    = 17*GameWorld.tileSize-screenWidth;
                    GameWorld.camTargetY    = 2 *GameWorld.tileSize-100;
                }
                else if (GameWorld.introTick == 816){
                    GameWorld.introActorX[0] = 13 * GameWorld.tileSize + 12;
                    GameWorld.introActorY[0] = 0;
                }
                else if (GameWorld.introTick < 850) {
                    GameWorld.introActorY[0]+=5;
                    GameWorld.camTargetY+=5;
                }
                else if (GameWorld.introTick == 850){
                    GameWorld.playerX = 13 * GameWorld.tileSize + 12;
                    GameWorld.playerY = 8  * GameWorld.tileSize + 1;
                }
                else if (GameWorld.introTick < 870) {
                    GameWorld.introActorY[0]-=5;
                }
                else if (GameWorld.introTick == 870){
                    GameWorld.introLine = 0;
                    GameWorld.introChar = 0;
                    GameWorld.introText = Midlet.wrap(HelpScreen.introTexts[12], screenWidth-20);
                    GameWorld.introTextY = centerY + 30 + (centerY - 30) / 2 - (GameWorld.introText.length << 4) / 2;
                    // The player faces right for ticks 871 to 889, walking 3 px per tick. It faces
                    // left at 890 and then walks 4 px per tick until tick 930.
                    GameWorld.dir = 1;
                }
                else if (GameWorld.introTick < 890) {
                    if (GameWorld.introLine < GameWorld.introText.length && ++GameWorld.introChar>=GameWorld.introText[GameWorld.introLine].length()) {GameWorld.introLine++;GameWorld.introChar = 0;}
                    GameWorld.camTargetX += 3;
                    GameWorld.playerX += 3;
                    if (++GameWorld.frame > 5) GameWorld.frame = 0;
                }
                else if (GameWorld.introTick == 890){
                    GameWorld.dir = -1;
                }
                else if (GameWorld.introTick < 931) {
                    GameWorld.camTargetX -= 4;
                    GameWorld.playerX -= 4;
                    if (++GameWorld.frame > 5) GameWorld.frame = 0;
                }
                else if (GameWorld.introTick == 932) {
                    GameWorld.introLine = 0;
                    GameWorld.introChar = 0;
                    GameWorld.frame = 0;
                }
                else if (GameWorld.introTick == 933) {
                    // Ticks 933 to 935 step through frames 53, 54 and 55. Tick 936 then removes
                    // the player and sets portal 0 to state 3.
                    GameWorld.frame = 53;
                }
                else if (GameWorld.introTick == 934) {
                    GameWorld.frame = 54;
                }
                else if (GameWorld.introTick == 935) {
                    GameWorld.frame = 55;
                }
                else if (GameWorld.introTick == 936) {
                    GameWorld.playerX = 0;
                    GameWorld.portalState[0] = 3;
                }
                else if (GameWorld.introTick < 970) {
                    // Scenery keeps animating until the last fade begins at tick 970.
                    GameWorld.updateScenery();
                }
                else if (GameWorld.introTick < 996) {
                    GameWorld.introFade -= 2;
                }
                else if (GameWorld.introTick == 996){
                    // The intro's last tick ends the same way as a skip: endIntro, a progress
                    // reset and the load of level 1.
                    GameWorld.endIntro();
                    LoadStatus.progress = 0;
                    LoadStatus.progressTarget = 0;
                    screenState = 4;
                    GameWorld.loadLevel(1);
                }
                break;
            case 1: // '\001'
                // taps in the bottom corners open the pause menu or the hint page
                if(pointerTapped && pointerY > screenHeight - 20) {
                    if(pointerX < 40) {
                        pointerTapped = false;
                        pressedKeys[12] = true;
                    } else if(pointerX > screenWidth - 20) {
                        pointerTapped = false;
                        pressedKeys[13] = true;
                    }
                }
                touch: {
                    // While a finger is down, the keypad's held keys are replaced every tick by
                    // intents computed from the touch point.
                    if(pointerDown) {
                        clearHeld();
                        GameWorld.playerScreenX = GameWorld.playerX - GameWorld.cameraX;
                        GameWorld.playerScreenY = GameWorld.playerY - GameWorld.cameraY;
                        // touchDX and touchDY are the touch point relative to the player on
                        // screen, and the player state handlers below read them to pick a
                        // direction. A touch 50 px right of and 40 px above the player gives 50
                        // and -40.
                        GameWorld.touchDX = pointerX - GameWorld.playerScreenX;
                        GameWorld.touchDY = pointerY - GameWorld.playerScreenY;
                        // World coordinates of the touch point, used against the hit boxes of
                        // level objects.
                        int worldX = pointerX + GameWorld.cameraX;
                        int worldY = pointerY + GameWorld.cameraY;
                        int depthShift = 0;
                        // In 3D mode, rows below the horizon are drawn shifted, so the touched y
                        // is corrected back into the flat map before it is tested. The shift grows
                        // in proportion to the distance below vanishY, scaled by (raisedTileSize - tileSize)
                        // / (2 * tileSize).
                        if(GameWorld.mode3D)
                            depthShift = (worldY - GameWorld.cameraY - GameWorld.vanishY) * (GameWorld.raisedTileSize - GameWorld.tileSize) / (GameWorld.tileSize << 1);
                        int targetY = worldY - depthShift;
                        // The touch counts as an up intent only when the touched cell has flag
                        // 0x10 and the touch is within 8 px of the player horizontally. Otherwise,
                        // objects under the finger are tried in this order: guards, levers, the
                        // exit, portals, then mines. The first hit sets the action intent.
                        if((GameWorld.flagsAt(worldX, targetY) & 0x10) != 16 || GameWorld.abs(GameWorld.touchDX) >= 8) {
                            // A guard is hit within 15 px either side of its x and up to 30 px
                            // above its feet. Levers use 8 px either side and 15 px above.
                            for(GameWorld.idx = 0; GameWorld.idx < GameWorld.guardCount; GameWorld.idx++)
                                if(worldX > GameWorld.guardX[GameWorld.idx] - 15 && worldX < GameWorld.guardX[GameWorld.idx] + 15 && targetY > GameWorld.guardY[GameWorld.idx] - 30 && targetY < GameWorld.guardY[GameWorld.idx]) {
                                    heldKeys[5] = true;
                                    break touch;
                                }
                            for(GameWorld.idx = 0; GameWorld.idx < GameWorld.leverCount; GameWorld.idx++)
                                if(worldX > GameWorld.leverX[GameWorld.idx] - 8 && worldX < GameWorld.leverX[GameWorld.idx] + 8 && targetY > GameWorld.leverY[GameWorld.idx] - 15 && targetY < GameWorld.leverY[GameWorld.idx]) {
                                    heldKeys[5] = true;
                                    break touch;
                                }
                            // The exit and portals are hit within 10 px of their x and in the 50
                            // px below their top. A portal also needs the player within 20 px of
                            // the touch horizontally.
                            if(GameWorld.abs(worldX - GameWorld.exitX) < 10 && targetY > GameWorld.exitY && targetY < GameWorld.exitY + 50) {
                                heldKeys[5] = true;
                            } else {
                                for(GameWorld.idx = 0; GameWorld.idx < GameWorld.portalCount; GameWorld.idx++)
                                    if(GameWorld.abs(worldX - GameWorld.portalX[GameWorld.idx]) < 10 && targetY > GameWorld.portalY[GameWorld.idx] && targetY < GameWorld.portalY[GameWorld.idx] + 50 && GameWorld.abs(GameWorld.touchDX) < 20) {
                                        heldKeys[5] = true;
                                        break touch;
                                    }
                                // Mines use a box 24 px wide reaching 19 px above their y.
                                for(GameWorld.idx = 0; GameWorld.idx < GameWorld.mineCount; GameWorld.idx++)
                                    if(worldX > GameWorld.mineX[GameWorld.idx] - 12 && worldX < GameWorld.mineX[GameWorld.idx] + 12 && targetY > GameWorld.mineY[GameWorld.idx] - 19 && targetY < GameWorld.mineY[GameWorld.idx]) {
                                        heldKeys[5] = true;
                                        break;
                                    }
                            }
                        } else {
                            // This up intent is one-shot: pointerDown and pointerTapped are both
                            // cleared, so the player must touch again to act again.
                            heldKeys[2] = true;
                            pointerDown = false;
                            pointerTapped = false;
                        }
                    }
                }
                // A release clears every held key, keypad ones included, so lifting the finger
                // stops the player.
                if(pointerTapped) {
                    pointerTapped = false;
                    clearHeld();
                }
                input: {
                // OptionsMenu.init runs before the screen changes. Both key arrays are cleared so
                // the soft key press does not also act inside the menu.
                if(pressedKeys[12]) {
                    Midlet.sound = 5;
                    OptionsMenu.init();
                    screenState = 2;
                    clearHeld();
                    clearJustPressed();
                } else
                if(pressedKeys[13]) {
                    // hintPending is cleared and the HUD redrawn to remove the hint icon. The page
                    // stored in HelpScreen.hintPage is shown with paging off, and closing it
                    // returns to state 1.
                    Midlet.sound = 5;
                    GameWorld.hintPending = 0;
                    GameWorld.hudDirty = true;
                    HelpScreen.showPage(HelpScreen.hintPage);
                    HelpScreen.mode = 1;
                    HelpScreen.isHidden = true;
                    screenState = 7;
                    clearHeld();
                    clearJustPressed();
                } else
                if(GameWorld.state == 1)
                {
                    // State 1 accepts every kind of input. The checks run in a fixed priority, and
                    // the first one that applies ends the block through break input.
                    if(pointerDown) {
                        // A touch more than 30 px above the player and on the side it faces means
                        // up. Otherwise the side of the touch decides left or right, and a touch
                        // exactly at the player's x sets nothing.
                        if(GameWorld.touchDY < -30 && (GameWorld.dir > 0 && GameWorld.touchDX > 0 || GameWorld.dir < 0 && GameWorld.touchDX < 0))
                            heldKeys[2] = true;
                        else
                        if(GameWorld.touchDX > 0)
                            heldKeys[6] = true;
                        else
                        if(GameWorld.touchDX < 0)
                            heldKeys[4] = true;
                    }
                    // The action intent is resolved by priority: unlock the door with the key,
                    // enter an open portal, enter the open exit, kick a guard, use a lever, use a
                    // mine, and last, start charging a held ball.
                    if(heldKeys[5]) {
                        // Flag 0x200 at the player's feet, with the key in hand, starts the
                        // 10-tick unlock of state 30. The key is used up and the HUD redrawn to
                        // remove its icon.
                        if((GameWorld.flagsAt(GameWorld.playerX, GameWorld.playerY - 1) & 0x200) == 512 && GameWorld.hasKey) {
                            GameWorld.hasKey = false;
                            GameWorld.hudDirty = true;
                            GameWorld.state = 30;
                            GameWorld.stateTimer = 0;
                            break input;
                        }
                        // Portals and the exit are entered only from the exact row whose feet are
                        // 38 px below their top, and only when open: portal state 2 or exit state
                        // 2. The portal needs the player within 15 px, and the exit within 25 px.
                        for(GameWorld.idx = 0; GameWorld.idx < GameWorld.portalCount; GameWorld.idx++)
                            if(GameWorld.playerY - 38 == GameWorld.portalY[GameWorld.idx] && GameWorld.portalState[GameWorld.idx] == 2 && GameWorld.abs(GameWorld.playerX - GameWorld.portalX[GameWorld.idx]) < 15) {
                                GameWorld.usedPortal = GameWorld.idx;
                                GameWorld.state = 37;
                                GameWorld.frame = 53;
                                break input;
                            }
                        if(GameWorld.playerY - 38 == GameWorld.exitY && GameWorld.exitState == 2 && GameWorld.abs(GameWorld.playerX - GameWorld.exitX) < 25) {
                            GameWorld.state = 40;
                            GameWorld.frame = 53;
                            break input;
                        }
                        // A kick needs a live guard on the same row, 15 to 60 px ahead in the
                        // facing direction. State 35 then walks the player toward it at 4 px per
                        // tick until within 20 px.
                        for(GameWorld.idx = 0; GameWorld.idx < GameWorld.guardCount; GameWorld.idx++)
                            if(GameWorld.playerY == GameWorld.guardY[GameWorld.idx] && GameWorld.guardState[GameWorld.idx] != 10 && (GameWorld.dir > 0 && GameWorld.playerX > GameWorld.guardX[GameWorld.idx] - 60 && GameWorld.playerX < GameWorld.guardX[GameWorld.idx] - 15 || GameWorld.dir < 0 && GameWorld.playerX > GameWorld.guardX[GameWorld.idx] + 15 && GameWorld.playerX < GameWorld.guardX[GameWorld.idx] + 60)) {
                                GameWorld.kickedGuard = GameWorld.idx;
                                GameWorld.state = 35;
                                GameWorld.velX = GameWorld.dir << 2;
                                GameWorld.frame = 0;
                                break input;
                            }
                        // Levers are reached at playerX + dir * sideReach. That point is compared
                        // with leverX + 4, and a distance under 14 px on the same row is accepted.
                        for(GameWorld.idx = 0; GameWorld.idx < GameWorld.leverCount; GameWorld.idx++)
                            if(GameWorld.abs(GameWorld.playerX + GameWorld.dir * GameWorld.sideReach - GameWorld.leverX[GameWorld.idx] - 4) < 14 && GameWorld.playerY == GameWorld.leverY[GameWorld.idx]) {
                                GameWorld.state = 7;
                                GameWorld.stateTimer = 0;
                                GameWorld.usedLever = GameWorld.idx;
                                clearHeld();
                                break input;
                            }
                        // Mines are reached at the same point, within 12 px across and 2 px in
                        // height. A mine whose timer is 81 has already gone off and is skipped.
                        for(GameWorld.idx = 0; GameWorld.idx < GameWorld.mineCount; GameWorld.idx++)
                            if(GameWorld.playerX + GameWorld.dir * GameWorld.sideReach >= GameWorld.mineX[GameWorld.idx] - 12 && GameWorld.playerX + GameWorld.dir * GameWorld.sideReach <= GameWorld.mineX[GameWorld.idx] + 12 && GameWorld.playerY >= GameWorld.mineY[GameWorld.idx] - 2 && GameWorld.playerY <= GameWorld.mineY[GameWorld.idx] + 2 && GameWorld.mineTimer[GameWorld.idx] != 81) {
                                GameWorld.state = 14;
                                GameWorld.stateTimer = 0;
                                GameWorld.usedMine = GameWorld.idx;
                                break input;
                            }
                        // With a ball held, the action enters state 34. chargeMax 40 makes paint
                        // show the energy bar starting at charge 0, effectColor sets its fill
                        // colour, and itemState 3 makes paint fly the ball icon from the HUD to
                        // the player.
                        if(GameWorld.heldItem != -1) {
                            GameWorld.state = 34;
                            GameWorld.stateTimer = 0;
                            GameWorld.effectColor = 15597568;
                            GameWorld.chargeMax = 40;
                            GameWorld.charge = 0;
                            GameWorld.itemState[GameWorld.heldItem] = 3;
                            GameWorld.hudDirty = true;
                            clearHeld();
                            break input;
                        }
                    }
                    // Left and right set velX to ±4 on every tick the key is held. When the player
                    // faces the other way, state 13 comes first; it shows frame 9 for one tick and
                    // then returns to state 1.
                    if(heldKeys[6]) {
                        if(GameWorld.dir == -1)
                            GameWorld.state = 13;
                        else
                            GameWorld.state = 2;
                        GameWorld.velX = 4;
                        GameWorld.dir = 1;
                    } else if(heldKeys[4]) {
                        if(GameWorld.dir == 1)
                            GameWorld.state = 13;
                        else
                            GameWorld.state = 2;
                        GameWorld.velX = -4;
                        GameWorld.dir = -1;
                    } else if(heldKeys[2]) {
                        // Up without flag 0x10 at the feet tries kick, portal and exit first, and
                        // otherwise jumps through state 5. With the flag, the player is centred in
                        // its 24 px column and enters state 21 instead.
                        if((GameWorld.flagsAt(GameWorld.playerX, GameWorld.playerY - 1) & 0x10) != 16) {
                            for(GameWorld.idx = 0; GameWorld.idx < GameWorld.guardCount; GameWorld.idx++)
                                if(GameWorld.playerY == GameWorld.guardY[GameWorld.idx] && GameWorld.guardState[GameWorld.idx] != 10 && (GameWorld.dir > 0 && GameWorld.playerX > GameWorld.guardX[GameWorld.idx] - 60 && GameWorld.playerX < GameWorld.guardX[GameWorld.idx] - 15 || GameWorld.dir < 0 && GameWorld.playerX > GameWorld.guardX[GameWorld.idx] + 15 && GameWorld.playerX < GameWorld.guardX[GameWorld.idx] + 60)) {
                                    GameWorld.kickedGuard = GameWorld.idx;
                                    GameWorld.state = 35;
                                    GameWorld.velX = GameWorld.dir << 2;
                                    GameWorld.frame = 0;
                                    break input;
                                }
                            for(GameWorld.idx = 0; GameWorld.idx < GameWorld.portalCount; GameWorld.idx++)
                                if(GameWorld.playerY - 38 == GameWorld.portalY[GameWorld.idx] && GameWorld.portalState[GameWorld.idx] == 2 && GameWorld.abs(GameWorld.playerX - GameWorld.portalX[GameWorld.idx]) < 15) {
                                    GameWorld.usedPortal = GameWorld.idx;
                                    GameWorld.state = 37;
                                    GameWorld.frame = 53;
                                    break input;
                                }
                            if(GameWorld.playerY - 38 == GameWorld.exitY && GameWorld.exitState == 2 && GameWorld.abs(GameWorld.playerX - GameWorld.exitX) < 25) {
                                GameWorld.state = 40;
                                GameWorld.frame = 53;
                            } else {
                                // Jump strength depends on what the player stands on. In state 5,
                                // velY rises by 1 each tick after the player moves by it, so a
                                // start of -7 rises 7 + 6 + ... + 1 = 28 px. Starts of -5, -4 and
                                // -3 rise 15, 10 and 6 px before the fall begins.
                                GameWorld.state = 5;
                                if(GameWorld.onLift != -1)
                                {
                                    // Leaving a lift or platform clears the link, so its movement
                                    // no longer carries the player.
                                    GameWorld.onLift = -1;
                                    GameWorld.velY = -7;
                                    GameWorld.velX = GameWorld.dir;
                                    GameWorld.frame = 14;
                                } else
                                if(GameWorld.onPlatform != -1)
                                {
                                    GameWorld.onPlatform = -1;
                                    GameWorld.velY = -4;
                                    GameWorld.velX = GameWorld.dir;
                                    GameWorld.frame = 14;
                                } else
                                if(GameWorld.onCrate != -1) {
                                    GameWorld.onCrate = -1;
                                    // Jumping off a crate: when the cell ahead at feet level lacks
                                    // flag 32 but is not empty, the jump goes mostly straight up.
                                    // Otherwise it is a long, low jump moving 8 px per tick
                                    // sideways.
                                    if(GameWorld.dir > 0)
                                        if((GameWorld.flagsAt(GameWorld.playerX + GameWorld.wideReach, GameWorld.playerY - 1) & 32) != 32 && GameWorld.flagsAt(GameWorld.playerX + GameWorld.wideReach, GameWorld.playerY - 1) != 0)
                                        {
                                            GameWorld.velX = GameWorld.dir;
                                            GameWorld.velY = -7;
                                        } else
                                        {
                                            GameWorld.velY = -5;
                                            GameWorld.velX = 8;
                                        }
                                    else
                                    if((GameWorld.flagsAt(GameWorld.playerX - GameWorld.wideReach, GameWorld.playerY - 1) & 32) != 32 && GameWorld.flagsAt(GameWorld.playerX - GameWorld.wideReach, GameWorld.playerY - 1) != 0)
                                    {
                                        GameWorld.velX = GameWorld.dir;
                                        GameWorld.velY = -7;
                                    } else
                                    {
                                        GameWorld.velY = -5;
                                        GameWorld.velX = -8;
                                    }
                                    GameWorld.frame = 14;
                                } else
                                if((GameWorld.flagsAt(GameWorld.playerX + GameWorld.dir * GameWorld.wideReach, GameWorld.playerY - GameWorld.bodyHeight) & 1) == 1)
                                {
                                    // With a solid cell ahead at head height, the jump is usually
                                    // straight up, 28 px. On a slope cell (flag 64 when facing
                                    // right, 128 when facing left) found only on the forward side,
                                    // the player instead hops 2 px per tick backward.
                                    if(GameWorld.dir > 0 && (GameWorld.flagsAt(GameWorld.playerX + GameWorld.footReach, GameWorld.playerY - GameWorld.bodyHeight) & 64) == 64 && (GameWorld.flagsAt(GameWorld.playerX - GameWorld.footReach, GameWorld.playerY - GameWorld.bodyHeight) & 64) != 64)
                                    {
                                        GameWorld.velX = -2;
                                        GameWorld.velY = -3;
                                    } else
                                    if(GameWorld.dir < 0 && (GameWorld.flagsAt(GameWorld.playerX - GameWorld.footReach, GameWorld.playerY - GameWorld.bodyHeight) & 128) == 128 && (GameWorld.flagsAt(GameWorld.playerX + GameWorld.footReach, GameWorld.playerY - GameWorld.bodyHeight) & 128) != 128)
                                    {
                                        GameWorld.velX = 2;
                                        GameWorld.velY = -3;
                                    } else
                                    {
                                        GameWorld.velY = -7;
                                        GameWorld.velX = GameWorld.dir;
                                    }
                                    GameWorld.frame = 14;
                                } else
                                {
                                    // With open space ahead, flag 8192 at the feet of the cell
                                    // ahead allows a long jump of 7 px per tick sideways;
                                    // otherwise the player makes a short hop of 3.
                                    if((GameWorld.flagsAt(GameWorld.playerX + GameWorld.dir * GameWorld.wideReach, GameWorld.playerY) & 8192) == 8192)
                                    {
                                        GameWorld.velY = -5;
                                        GameWorld.velX = GameWorld.dir * 7;
                                    } else
                                    {
                                        GameWorld.velY = -3;
                                        GameWorld.velX = GameWorld.dir * 3;
                                    }
                                    GameWorld.frame = 14;
                                }
                            }
                        } else {
                            GameWorld.state = 21;
                            // Integer division snaps x to the centre of its 24 px column: x 53
                            // gives 53 / 24 * 24 + 11 = 59.
                            GameWorld.playerX = GameWorld.playerX / 24 * 24 + 11;
                            clearHeld();
                        }
                    } else
                    if(heldKeys[8] && (GameWorld.flagsAt(GameWorld.playerX + GameWorld.sideReach, GameWorld.playerY) & 1) == 1 && (GameWorld.flagsAt(GameWorld.playerX - GameWorld.sideReach, GameWorld.playerY) & 1) == 1) {
                        // Down is taken only with floor (flag 1) under both edges of the player,
                        // at x ± sideReach. State 15 then sets bodyHeight 14 and moves to state 8.
                        GameWorld.state = 15;
                        clearHeld();
                    }
                }
                else if (GameWorld.state == 2)
                {
                    // State 2 accepts only a subset of input: jump, turn, keep walking or go low.
                    if(pointerDown) {
                        if(GameWorld.touchDY < -30 && (GameWorld.dir > 0 && GameWorld.touchDX > 0 || GameWorld.dir < 0 && GameWorld.touchDX < 0))
                            heldKeys[2] = true;
                        else
                        if(GameWorld.touchDX > 0)
                            heldKeys[6] = true;
                        else
                        if(GameWorld.touchDX < 0)
                            heldKeys[4] = true;
                    }
                    // A running jump rises 15 px with velY -5, or 10 px with velY -4 under a cell
                    // holding flag 256 or 8 at head height, and moves 7 px per tick sideways. Flag
                    // 0x10 at the feet switches to state 21 first, but the jump values below are
                    // still written.
                    if(heldKeys[2]) {
                        GameWorld.state = 5;
                        if((GameWorld.flagsAt(GameWorld.playerX, GameWorld.playerY - 1) & 16) == 16) {
                            GameWorld.state = 21;
                            GameWorld.playerX = GameWorld.playerX / 24 * 24 + 11;
                            clearHeld();
                        }
                        if(GameWorld.onLift != -1)
                            GameWorld.onLift = -1;
                        if(GameWorld.onPlatform != -1)
                            GameWorld.onPlatform = -1;
                        if(GameWorld.onCrate != -1)
                            GameWorld.onCrate = -1;
                        if((GameWorld.flagsAt(GameWorld.playerX, GameWorld.playerY - GameWorld.bodyHeight) & 256) != 256 && (GameWorld.flagsAt(GameWorld.playerX, GameWorld.playerY - GameWorld.bodyHeight) & 8) != 8)
                            GameWorld.velY = -5;
                        else
                            GameWorld.velY = -4;
                        GameWorld.velX = GameWorld.dir * 7;
                        GameWorld.frame = 7;
                    } else if(heldKeys[6]) {
                        // While walking, a held direction refreshes velX to ±4 each tick. The walk
                        // step itself lowers velX by 1 after moving.
                        if(GameWorld.dir == -1)
                            GameWorld.state = 13;
                        GameWorld.velX = 4;
                        GameWorld.dir = 1;
                    } else if(heldKeys[4]) {
                        if(GameWorld.dir == 1)
                            GameWorld.state = 13;
                        GameWorld.velX = -4;
                        GameWorld.dir = -1;
                    } else if(heldKeys[8] && (GameWorld.flagsAt(GameWorld.playerX + GameWorld.sideReach, GameWorld.playerY) & 1) == 1 && (GameWorld.flagsAt(GameWorld.playerX - GameWorld.sideReach, GameWorld.playerY) & 1) == 1) {
                        GameWorld.state = 15;
                        clearHeld();
                    }
                }
                else if (GameWorld.state == 8)
                {
                    // In state 8 a touch gives one step only, because pointerDown is cleared after
                    // it is read.
                    if(pointerDown) {
                        if(GameWorld.touchDY < -30)
                            heldKeys[2] = true;
                        else
                        if(GameWorld.touchDX > 0)
                            heldKeys[6] = true;
                        else
                        if(GameWorld.touchDX < 0)
                            heldKeys[4] = true;
                        pointerDown = false;
                    }
                    if(heldKeys[5]) {
                        // Rising back up needs no flag 8 in the cell 32 px above the feet, which
                        // is the height bodyHeight returns to in state 16.
                        if((GameWorld.flagsAt(GameWorld.playerX, GameWorld.playerY - 32) & 8) != 8)
                            GameWorld.state = 16;
                    } else if(heldKeys[2]) {
                        if((GameWorld.flagsAt(GameWorld.playerX, GameWorld.playerY - 32) & 8) != 8)
                            GameWorld.state = 16;
                    } else if(heldKeys[4]) {
                        // Low movement starts at 1 px per tick; state 17 raises it to 3 while the
                        // key stays held.
                        GameWorld.velX = -1;
                        GameWorld.state = 17;
                    } else if(heldKeys[6]) {
                        GameWorld.velX = 1;
                        GameWorld.state = 17;
                    } else if(heldKeys[8] && (GameWorld.flagsAt(GameWorld.playerX, GameWorld.playerY - 1) & 16) == 16) {
                        // Down over a cell with flag 0x10 enters state 21 from the low pose,
                        // centred in its column.
                        GameWorld.state = 21;
                        GameWorld.playerX = GameWorld.playerX / 24 * 24 + 11;
                        clearHeld();
                    }
                }
                else if (GameWorld.state == 17)
                {
                    if(pointerDown) {
                        if(GameWorld.touchDY < -30)
                            heldKeys[2] = true;
                        else
                        if(GameWorld.touchDX > 0)
                            heldKeys[6] = true;
                        else
                        if(GameWorld.touchDX < 0)
                            heldKeys[4] = true;
                        pointerDown = false;
                    }
                    // In state 17, up or action rises when there is room, and left or right set
                    // the speed to ±3 without turning.
                    if(heldKeys[2]) {
                        if((GameWorld.flagsAt(GameWorld.playerX, GameWorld.playerY - 32) & 8) != 8)
                            GameWorld.state = 16;
                    } else if(heldKeys[4])
                        GameWorld.velX = -3;
                    else if(heldKeys[6])
                        GameWorld.velX = 3;
                    else
                    if(heldKeys[5] && (GameWorld.flagsAt(GameWorld.playerX, GameWorld.playerY - 32) & 8) != 8)
                        GameWorld.state = 16;
                }
                else if (GameWorld.state == 6)
                {
                    // State 6 moves on to state 19 with a vertical speed of 4 px per tick, upward
                    // for up and downward for down.
                    if(heldKeys[2]) {
                        GameWorld.velY = -4;
                        GameWorld.state = 19;
                    } else
                    if(heldKeys[8]) {
                        GameWorld.velY = 4;
                        GameWorld.state = 19;
                    }
                }
                else if(GameWorld.state == 11) {
                        // State 11 reads only the vertical side of a touch.
                        if(pointerDown) {
                            if(GameWorld.touchDY > 0)
                                heldKeys[8] = true;
                            else
                            if(GameWorld.touchDY < 0)
                                heldKeys[2] = true;
                        }
                        // Climbing is accepted only after more than 3 ticks in state 11. A solid
                        // cell at head height above, or ahead in the facing direction, makes the
                        // player let go (state 9). Otherwise state 12 climbs: velY -6 rises 21 px
                        // while moving 2 px per tick forward.
                        if(heldKeys[2] && GameWorld.stateTimer > 3) {
                            if((GameWorld.flagsAt(GameWorld.playerX, GameWorld.playerY - GameWorld.bodyHeight) & 1) == 1) {
                                GameWorld.state = 9;
                                GameWorld.charge = 0;
                                GameWorld.chargeMax = 0;
                                GameWorld.stateTimer = 0;
                                GameWorld.velY = 0;
                                GameWorld.frame = 14;
                                GameWorld.velX = -GameWorld.dir;
                            } else
                            if((GameWorld.flagsAt(GameWorld.playerX + GameWorld.wideReach, GameWorld.playerY - GameWorld.bodyHeight) & 1) == 1 && GameWorld.dir > 0) {
                                GameWorld.state = 9;
                                GameWorld.charge = 0;
                                GameWorld.chargeMax = 0;
                                GameWorld.stateTimer = 0;
                                GameWorld.velY = 0;
                                GameWorld.frame = 14;
                                GameWorld.velX = -1;
                            } else
                            if((GameWorld.flagsAt(GameWorld.playerX - GameWorld.wideReach, GameWorld.playerY - GameWorld.bodyHeight) & 1) == 1 && GameWorld.dir < 0) {
                                GameWorld.state = 9;
                                GameWorld.charge = 0;
                                GameWorld.chargeMax = 0;
                                GameWorld.stateTimer = 0;
                                GameWorld.velY = 0;
                                GameWorld.frame = 14;
                                GameWorld.velX = 1;
                            } else {
                                GameWorld.state = 12;
                                GameWorld.charge = 0;
                                GameWorld.chargeMax = 0;
                                GameWorld.velY = -6;
                                GameWorld.frame = 14;
                                GameWorld.velX = GameWorld.dir << 1;
                            }
                        }
                        // Down lets go at once, falling from 6 px per tick and drifting 1 px back
                        // from the wall.
                        if(heldKeys[8]) {
                            GameWorld.state = 9;
                            GameWorld.charge = 0;
                            GameWorld.chargeMax = 0;
                            GameWorld.frame = 8;
                            GameWorld.velY = 6;
                            GameWorld.stateTimer = 0;
                            GameWorld.velX = -GameWorld.dir;
                        }
                    } else if (GameWorld.state == 28) {
                        // State 28 holds the crate whose index is in aux. Up, down or action let
                        // go, and aux is reset to 0.
                        if(pointerDown) {
                            if(GameWorld.touchDY < -30)
                                heldKeys[2] = true;
                            else
                            if(GameWorld.touchDX > 0)
                                heldKeys[6] = true;
                            else
                            if(GameWorld.touchDX < 0)
                                heldKeys[4] = true;
                        }
                        if(heldKeys[2] || heldKeys[8] || heldKeys[5]) {
                            GameWorld.state = 1;
                            GameWorld.frame = 0;
                            GameWorld.aux = 0;
                            GameWorld.stateTimer = 0;
                            clearHeld();
                        } else if(heldKeys[4]) {
                            // Left while facing left pushes (state 27), unless a live dog stands
                            // on the row in the 24 px cell past the crate. Left while facing right
                            // pulls (state 29), but only with floor behind the player. Right
                            // follows the same rules mirrored.
                            if(GameWorld.dir <= 0) {
                                // a dog in the way keeps the crate from being pushed
                                for(GameWorld.idx = 0; GameWorld.idx < GameWorld.dogCount; GameWorld.idx++)
                                    if(GameWorld.dogState[GameWorld.idx] != 10 && GameWorld.playerY == GameWorld.dogY[GameWorld.idx] && GameWorld.playerX - 24 - GameWorld.wideReach > GameWorld.dogX[GameWorld.idx] - 12 && GameWorld.playerX - 24 - GameWorld.wideReach < GameWorld.dogX[GameWorld.idx] + 12) {
                                        break input;
                                    }

                                GameWorld.stateTimer = 0;
                                GameWorld.state = 27;
                            } else
                            if((GameWorld.flagsAt(GameWorld.playerX - GameWorld.wideReach, GameWorld.playerY) & 1) == 1)
                            {
                                GameWorld.stateTimer = 0;
                                GameWorld.state = 29;
                            }
                            Midlet.sound = 5;
                        } else if(heldKeys[6])
                        {
                            if(GameWorld.dir >= 0) {
                                for(GameWorld.idx = 0; GameWorld.idx < GameWorld.dogCount; GameWorld.idx++)
                                    if(GameWorld.dogState[GameWorld.idx] != 10 && GameWorld.playerY == GameWorld.dogY[GameWorld.idx] && GameWorld.playerX + 24 + GameWorld.wideReach > GameWorld.dogX[GameWorld.idx] - 12 && GameWorld.playerX + 24 + GameWorld.wideReach < GameWorld.dogX[GameWorld.idx] + 12) {
                                        break input;
                                    }

                                GameWorld.stateTimer = 0;
                                GameWorld.state = 27;
                            } else
                            if((GameWorld.flagsAt(GameWorld.playerX + GameWorld.wideReach, GameWorld.playerY) & 1) == 1)
                            {
                                GameWorld.stateTimer = 0;
                                GameWorld.state = 29;
                            }
                            Midlet.sound = 5;
                        }
                    } else if (GameWorld.state == 31) {
                        // State 31: a touch within 60 px of the player horizontally means climb up
                        // or down, and a wider one means left or right.
                        if(pointerDown) {
                            if(GameWorld.touchDY < 0 && GameWorld.abs(GameWorld.touchDX) < 60)
                                heldKeys[2] = true;
                            else
                            if(GameWorld.touchDY > 0 && GameWorld.abs(GameWorld.touchDX) < 60)
                                heldKeys[8] = true;
                            else
                            if(GameWorld.touchDX > 0)
                                heldKeys[6] = true;
                            else
                            if(GameWorld.touchDX < 0)
                                heldKeys[4] = true;
                        }
                        // Climbing enters state 32 with velY -3 (6 px up in all) or 5 (15 px
                        // down), because the climb step decays velY to 0 by 1 per tick.
                        if(heldKeys[2]) {
                            GameWorld.velY = -3;
                            GameWorld.state = 32;
                        }
                        if(heldKeys[8]) {
                            GameWorld.velY = 5;
                            GameWorld.state = 32;
                        }
                        // Pressing toward the facing side jumps off the rope at 9 px per tick;
                        // pressing the other way turns around on the rope through state 33.
                        // Letting go restores the rope's rest length and sets aux to -6, which
                        // blocks grabbing any rope for 6 ticks while aux counts back up to 0 in
                        // states 5 and 9.
                        if(heldKeys[6])
                            if(GameWorld.dir < 0) {
                                GameWorld.state = 33;
                                clearHeld();
                            } else {
                                GameWorld.frame = 7;
                                GameWorld.ropeLength[GameWorld.heldRope] = GameWorld.ropeRestLength[GameWorld.heldRope];
                                GameWorld.heldRope = -1;
                                GameWorld.state = 5;
                                GameWorld.velX = 9;
                                GameWorld.velY = -2;
                                GameWorld.aux = -6;
                            }
                        if(heldKeys[4]) {
                            GameWorld.state = 33;
                            if(GameWorld.dir > 0) {
                                GameWorld.state = 33;
                                clearHeld();
                            } else {
                                GameWorld.frame = 7;
                                GameWorld.ropeLength[GameWorld.heldRope] = GameWorld.ropeRestLength[GameWorld.heldRope];
                                GameWorld.heldRope = -1;
                                GameWorld.state = 5;
                                GameWorld.velX = -9;
                                GameWorld.velY = -2;
                                GameWorld.aux = -6;
                            }
                        }
                    } else
                    if(GameWorld.state == 32) {
                        // While climbing, holding up or down restarts the climb step each tick, so
                        // the player keeps moving for as long as the key is held.
                        if(heldKeys[2]) {
                            GameWorld.velY = -3;
                            GameWorld.state = 32;
                        }
                        if(heldKeys[8]) {
                            GameWorld.velY = 5;
                            GameWorld.state = 32;
                        }
                    } else
                    if(GameWorld.state == 34) {
                        // State 34: any direction cancels. itemState 1 sends the ball's icon back
                        // to the HUD, and chargeMax 0 hides the energy bar.
                        if(heldKeys[2] || heldKeys[4] || heldKeys[6] || heldKeys[8]) {
                            GameWorld.state = 1;
                            GameWorld.chargeMax = 0;
                            GameWorld.charge = 0;
                            GameWorld.stateTimer = 0;
                            GameWorld.itemState[GameWorld.heldItem] = 1;
                            clearHeld();
                        } else
                        if(heldKeys[5] && GameWorld.charge == 0) {
                            // The first action press starts the charge at 1 and pulls the ball
                            // back 6 px. Releasing action later throws it, as handled in the state
                            // step.
                            GameWorld.charge = 1;
                            GameWorld.itemX[GameWorld.heldItem] -= GameWorld.dir * 6;
                        }
                    } else
                    if(GameWorld.state == 20) {
                        // State 20 turns the player toward the last touch and rises on up or down.
                        if(GameWorld.touchDX > 0)
                            heldKeys[6] = true;
                        else
                        if(GameWorld.touchDX < 0)
                            heldKeys[4] = true;
                        if(heldKeys[2])
                            GameWorld.state = 16;
                        if(heldKeys[8])
                            GameWorld.state = 16;
                        if(heldKeys[4])
                            GameWorld.dir = -1;
                        if(heldKeys[6])
                            GameWorld.dir = 1;
                    }
                }
                // After input, the world objects advance one step each, in a fixed order, before
                // the player's own state step.
                GameWorld.updateCamera();
                // Each rope swings through swingCurves[ropeCurve], a table of x offsets. ropeSwing
                // walks the table's indices and reverses at either end. The end point is the
                // anchor plus that offset, and it rises 1 px for each index away from the middle.
                for(GameWorld.idx = 0; GameWorld.idx < GameWorld.ropeCount; GameWorld.idx++) {
                    GameWorld.ropeSwing[GameWorld.idx] += GameWorld.ropeSwingStep[GameWorld.idx];
                    if(GameWorld.ropeSwing[GameWorld.idx] == 0 || GameWorld.ropeSwing[GameWorld.idx] == GameWorld.swingCurves[GameWorld.ropeCurve[GameWorld.idx]].length - 1)
                        GameWorld.ropeSwingStep[GameWorld.idx] = -GameWorld.ropeSwingStep[GameWorld.idx];
                    GameWorld.ropeEndX[GameWorld.idx] = GameWorld.ropeAnchorX[GameWorld.idx] + GameWorld.swingCurves[GameWorld.ropeCurve[GameWorld.idx]][GameWorld.ropeSwing[GameWorld.idx]];
                    GameWorld.ropeEndY[GameWorld.idx] = GameWorld.ropeAnchorY[GameWorld.idx] + GameWorld.ropeLength[GameWorld.idx] - GameWorld.abs(GameWorld.ropeSwing[GameWorld.idx] - (GameWorld.swingCurves[GameWorld.ropeCurve[GameWorld.idx]].length >> 1));
                    // ropeTilt picks the rope sprite: 1 when more than 2 steps left of the middle,
                    // 2 when more than 2 steps right, else 0.
                    if(GameWorld.ropeSwing[GameWorld.idx] - (GameWorld.swingCurves[GameWorld.ropeCurve[GameWorld.idx]].length >> 1) < -2)
                        GameWorld.ropeTilt[GameWorld.idx] = 1;
                    else
                    if(GameWorld.ropeSwing[GameWorld.idx] - (GameWorld.swingCurves[GameWorld.ropeCurve[GameWorld.idx]].length >> 1) > 2)
                        GameWorld.ropeTilt[GameWorld.idx] = 2;
                    else
                        GameWorld.ropeTilt[GameWorld.idx] = 0;
                    // The curve is chosen again by rope length only just past the middle, and the
                    // index restarts just past the new curve's middle, so the end does not jump.
                    // Lengths below 40 use curve 0, below 60 curve 1, otherwise curve 2. Going
                    // from a curve of 11 entries to one of 15, index 6 becomes 8.
                    if(GameWorld.ropeSwing[GameWorld.idx] == (GameWorld.swingCurves[GameWorld.ropeCurve[GameWorld.idx]].length >> 1) + 1) {
                        if(GameWorld.ropeLength[GameWorld.idx] < 40)
                            GameWorld.ropeCurve[GameWorld.idx] = 0;
                        else
                        if(GameWorld.ropeLength[GameWorld.idx] < 60)
                            GameWorld.ropeCurve[GameWorld.idx] = 1;
                        else
                            GameWorld.ropeCurve[GameWorld.idx] = 2;
                        GameWorld.ropeSwing[GameWorld.idx] = GameWorld.swingCurves[GameWorld.ropeCurve[GameWorld.idx]].length / 2 + 1;
                    }
                    // A held rope carries the player: feet 10 px below the end, and x shifted by 3
                    // - 9 * dir, which is -6 facing right and +12 facing left.
                    if(GameWorld.heldRope == GameWorld.idx) {
                        GameWorld.playerY = GameWorld.ropeEndY[GameWorld.idx] + 10;
                        GameWorld.playerX = GameWorld.ropeEndX[GameWorld.idx] + 3 - (GameWorld.dir << 3) - GameWorld.dir;
                    }
                }

                // Lifts in state 0 stand still. A running lift alternates states 1 and 2 each
                // tick, which paint uses to pick its light image, and moves by twice its speed,
                // carrying the player when onLift matches. The speed reverses only after a bound
                // is passed, so a lift can overshoot by up to one step.
                for(GameWorld.idx = 0; GameWorld.idx < GameWorld.liftCount; GameWorld.idx++)
                    if(GameWorld.liftState[GameWorld.idx] != 0) {
                        if(++GameWorld.liftState[GameWorld.idx] > 2)
                            GameWorld.liftState[GameWorld.idx] = 1;
                        if(GameWorld.onLift == GameWorld.idx)
                            GameWorld.playerY += GameWorld.liftSpeed[GameWorld.idx] << 1;
                        GameWorld.liftY[GameWorld.idx] += GameWorld.liftSpeed[GameWorld.idx] << 1;
                        if(GameWorld.liftY[GameWorld.idx] > GameWorld.liftMaxY[GameWorld.idx] || GameWorld.liftY[GameWorld.idx] < GameWorld.liftMinY[GameWorld.idx])
                            GameWorld.liftSpeed[GameWorld.idx] = -GameWorld.liftSpeed[GameWorld.idx];
                    }

                // Platform state 1 moves and carries a linked player. Crossing a bound reverses
                // the speed and rests 30 ticks in state 2. State 0, which a lever can set, stands
                // still.
                for(GameWorld.idx = 0; GameWorld.idx < GameWorld.platformCount; GameWorld.idx++)
                    if(GameWorld.platformState[GameWorld.idx] == 1) {
                        if(GameWorld.onPlatform == GameWorld.idx)
                            GameWorld.playerX += GameWorld.platformSpeed[GameWorld.idx];
                        GameWorld.platformX[GameWorld.idx] += GameWorld.platformSpeed[GameWorld.idx];
                        if(GameWorld.platformX[GameWorld.idx] > GameWorld.platformMaxX[GameWorld.idx] || GameWorld.platformX[GameWorld.idx] < GameWorld.platformMinX[GameWorld.idx]) {
                            GameWorld.platformSpeed[GameWorld.idx] = -GameWorld.platformSpeed[GameWorld.idx];
                            GameWorld.platformState[GameWorld.idx] = 2;
                            GameWorld.platformPause[GameWorld.idx] = 30;
                        }
                    } else
                    if(GameWorld.platformState[GameWorld.idx] == 2) {
                        GameWorld.platformPause[GameWorld.idx]--;
                        if(GameWorld.platformPause[GameWorld.idx] <= 0)
                            GameWorld.platformState[GameWorld.idx] = 1;
                    }

                // Active beams alternate states 1 and 2 each tick for animation. State 0 means
                // off, and every collision check skips it.
                for(GameWorld.idx = 0; GameWorld.idx < GameWorld.beamCount; GameWorld.idx++)
                    if(GameWorld.beamState[GameWorld.idx] == 1)
                        GameWorld.beamState[GameWorld.idx] = 2;
                    else
                    if(GameWorld.beamState[GameWorld.idx] == 2)
                        GameWorld.beamState[GameWorld.idx] = 1;

                // Each roller bar slides between rollerMinX and rollerMaxX, reversing on reaching
                // either, and stops while the player presses it (rollerPressed 1).
                for(GameWorld.idx = 0; GameWorld.idx < GameWorld.rollerCount; GameWorld.idx++) {
                    for(int j = 0; j < GameWorld.rollerX[GameWorld.idx].length; j++) {
                        if(GameWorld.rollerPressed[GameWorld.idx][j] == 1)
                            continue;
                        GameWorld.rollerX[GameWorld.idx][j] += GameWorld.rollerSpeed[GameWorld.idx][j];
                        if(GameWorld.rollerX[GameWorld.idx][j] >= GameWorld.rollerMaxX[GameWorld.idx] || GameWorld.rollerX[GameWorld.idx][j] <= GameWorld.rollerMinX[GameWorld.idx])
                            GameWorld.rollerSpeed[GameWorld.idx][j] = -GameWorld.rollerSpeed[GameWorld.idx][j];
                    }
                }

                // Mine timers cycle from 0 to 79, and a mine explodes on contact only while its
                // timer is below 80. The values 80 (switched off) and 81 (spent) stay fixed here.
                for(GameWorld.idx = 0; GameWorld.idx < GameWorld.mineCount; GameWorld.idx++)
                    if(GameWorld.mineTimer[GameWorld.idx] < 80) {
                        GameWorld.mineTimer[GameWorld.idx]++;
                        if(GameWorld.mineTimer[GameWorld.idx] == 80)
                            GameWorld.mineTimer[GameWorld.idx] = 0;
                    }

                // Turret states: 0 off, 1 to 10 an idle cycle, 11 and up firing. A roller press
                // sets 11. Each firing tick whose new value is a multiple of 3 fires a 10 px per
                // tick shot, so values 12, 15 ... 30 give 7 shots before the turret returns to 1.
                // turretDir 0 fires left.
                for(GameWorld.idx = 0; GameWorld.idx < GameWorld.turretCount; GameWorld.idx++)
                    if(GameWorld.turretState[GameWorld.idx] != 0)
                        if(GameWorld.turretState[GameWorld.idx] <= 10) {
                            GameWorld.turretState[GameWorld.idx]++;
                            if(GameWorld.turretState[GameWorld.idx] == 11)
                                GameWorld.turretState[GameWorld.idx] = 1;
                        } else {
                            GameWorld.turretState[GameWorld.idx]++;
                            if(GameWorld.turretState[GameWorld.idx] % 3 == 0)
                                GameWorld.spawnShot(GameWorld.turretX[GameWorld.idx], GameWorld.turretY[GameWorld.idx] + 2, GameWorld.turretDir[GameWorld.idx] == 0 ? -10 : 10, 0);
                            if(GameWorld.turretState[GameWorld.idx] == 30)
                                GameWorld.turretState[GameWorld.idx] = 1;
                        }

                // A blast runs while blastTimer is below 7. Triggers set it to 0, so the hit test
                // under blastTimer == 1 runs exactly once per blast, on the tick after the blast
                // starts. blastY moves 1 px down each tick.
                if(GameWorld.blastTimer < 7) {
                    GameWorld.blastTimer++;
                    GameWorld.blastY++;
                    if(GameWorld.blastTimer == 1) {
                        // The player is hit within 24 px either side when the blast is between 50
                        // px above and 10 px below the feet; dogs use 15 px and guards 25 px. Hit
                        // enemies go to state 10, which every enemy loop skips.
                        if(GameWorld.playerX - 24 < GameWorld.blastX && GameWorld.playerX + 24 > GameWorld.blastX && GameWorld.playerY - 50 < GameWorld.blastY && GameWorld.playerY + 10 > GameWorld.blastY) {
                            GameWorld.state = 23;
                            GameWorld.frame = 40;
                            GameWorld.velY = -2;
                        }
                        for(GameWorld.idx = 0; GameWorld.idx < GameWorld.dogCount; GameWorld.idx++)
                            if(GameWorld.dogX[GameWorld.idx] - 15 < GameWorld.blastX && GameWorld.dogX[GameWorld.idx] + 15 > GameWorld.blastX && GameWorld.dogY[GameWorld.idx] - 50 < GameWorld.blastY && GameWorld.dogY[GameWorld.idx] + 10 > GameWorld.blastY)
                                GameWorld.dogState[GameWorld.idx] = 10;

                        for(GameWorld.idx = 0; GameWorld.idx < GameWorld.guardCount; GameWorld.idx++)
                            if(GameWorld.guardX[GameWorld.idx] - 25 < GameWorld.blastX && GameWorld.guardX[GameWorld.idx] + 25 > GameWorld.blastX && GameWorld.guardY[GameWorld.idx] - 50 < GameWorld.blastY && GameWorld.guardY[GameWorld.idx] + 10 > GameWorld.blastY)
                                GameWorld.guardState[GameWorld.idx] = 10;

                    }
                }
                // Bullets use 20 fixed slots, and state 0 marks a free slot. A hit on a player not
                // already in state 23 or 10 starts the fatal fall and lets go of any rope.
                for(GameWorld.idx = 0; GameWorld.idx < 20; GameWorld.idx++)
                    if(GameWorld.bulletState[GameWorld.idx] != 0) {
                        if(GameWorld.bulletX[GameWorld.idx] > GameWorld.playerX - GameWorld.wideReach && GameWorld.bulletX[GameWorld.idx] < GameWorld.playerX + GameWorld.wideReach && GameWorld.bulletY[GameWorld.idx] < GameWorld.playerY && GameWorld.bulletY[GameWorld.idx] > GameWorld.playerY - GameWorld.bodyHeight && GameWorld.state != 23 && GameWorld.state != 10) {
                            GameWorld.state = 23;
                            GameWorld.heldRope = -1;
                            GameWorld.frame = 40;
                            GameWorld.bulletState[GameWorld.idx] = 1000;
                        } else {
                            // A live bullet moves by its velocity and is freed once it passes the
                            // edge of the view it is moving toward. Reaching a cell without flag
                            // 8192 marks it -1, and the next tick's increment brings it back to 0,
                            // which frees the slot.
                            GameWorld.bulletState[GameWorld.idx]++;
                            GameWorld.bulletX[GameWorld.idx] += GameWorld.bulletVelX[GameWorld.idx];
                            GameWorld.bulletY[GameWorld.idx] += GameWorld.bulletVelY[GameWorld.idx];
                            if(GameWorld.bulletX[GameWorld.idx] > GameWorld.cameraX + GameWorld.viewWidth && GameWorld.bulletVelX[GameWorld.idx] > 0)
                                GameWorld.bulletState[GameWorld.idx] = 0;
                            else
                            if(GameWorld.bulletX[GameWorld.idx] < GameWorld.cameraX && GameWorld.bulletVelX[GameWorld.idx] < 0)
                                GameWorld.bulletState[GameWorld.idx] = 0;
                            else
                            if(GameWorld.bulletY[GameWorld.idx] > GameWorld.cameraY + GameWorld.viewHeight && GameWorld.bulletVelY[GameWorld.idx] > 0)
                                GameWorld.bulletState[GameWorld.idx] = 0;
                            else
                            if(GameWorld.bulletY[GameWorld.idx] < GameWorld.cameraY && GameWorld.bulletVelY[GameWorld.idx] < 0)
                                GameWorld.bulletState[GameWorld.idx] = 0;
                            else
                            if((GameWorld.flagsAt(GameWorld.bulletX[GameWorld.idx], GameWorld.bulletY[GameWorld.idx]) & 8192) != 8192 && GameWorld.bulletState[GameWorld.idx] > 0)
                                GameWorld.bulletState[GameWorld.idx] = -1;
                        }
                    }

                for(GameWorld.idx = 0; GameWorld.idx < GameWorld.droneCount; GameWorld.idx++) {
                    // Drones blink between 1 and 2 and bob 1 px: down at count 5 and back up at
                    // 15, with the count wrapping after 20 for a 21-tick cycle.
                    if(GameWorld.droneBlink[GameWorld.idx] == 1)
                        GameWorld.droneBlink[GameWorld.idx] = 2;
                    else
                        GameWorld.droneBlink[GameWorld.idx] = 1;
                    GameWorld.droneBob[GameWorld.idx]++;
                    if(GameWorld.droneBob[GameWorld.idx] == 5)
                        GameWorld.droneY[GameWorld.idx]++;
                    if(GameWorld.droneBob[GameWorld.idx] == 15)
                        GameWorld.droneY[GameWorld.idx]--;
                    if(GameWorld.droneBob[GameWorld.idx] > 20)
                        GameWorld.droneBob[GameWorld.idx] = 0;
                    // State 25 is a burst: the drone jitters 1 px each tick, fires whenever the
                    // count is a multiple of 3, and returns to its saved state after 10 ticks.
                    if(GameWorld.droneState[GameWorld.idx] == 25) {
                        GameWorld.droneFireTimer[GameWorld.idx]++;
                        if(GameWorld.droneFireTimer[GameWorld.idx] % 2 == 0)
                            GameWorld.droneX[GameWorld.idx]++;
                        else
                            GameWorld.droneX[GameWorld.idx]--;
                        if(GameWorld.droneFireTimer[GameWorld.idx] % 3 == 0)
                            GameWorld.spawnShot(GameWorld.droneX[GameWorld.idx], GameWorld.droneY[GameWorld.idx] + 22, GameWorld.droneShotX[GameWorld.idx], GameWorld.droneShotY[GameWorld.idx]);
                        if(GameWorld.droneFireTimer[GameWorld.idx] > 10)
                            GameWorld.droneState[GameWorld.idx] = GameWorld.dronePrevState[GameWorld.idx];
                    } else {
                        if(GameWorld.droneDir[GameWorld.idx] > 0) {
                            GameWorld.droneFrame[GameWorld.idx] = 1;
                            // A drone sees the player ahead of it within sightRange, with the
                            // player's head between the drone's y and 50 px below it, unless the
                            // player is in state 20 or 10. The strict test on x keeps playerX -
                            // droneX from being 0 in the division below.
                            if(GameWorld.state != 20 && GameWorld.state != 10 && GameWorld.playerX > GameWorld.droneX[GameWorld.idx] && GameWorld.playerX < GameWorld.droneX[GameWorld.idx] + GameWorld.sightRange && GameWorld.playerY - GameWorld.bodyHeight > GameWorld.droneY[GameWorld.idx] && GameWorld.playerY - GameWorld.bodyHeight < GameWorld.droneY[GameWorld.idx] + 50) {
                                GameWorld.dronePrevState[GameWorld.idx] = GameWorld.droneState[GameWorld.idx];
                                GameWorld.droneState[GameWorld.idx] = 25;
                                GameWorld.droneShotX[GameWorld.idx] = 10;
                                // The shot keeps 10 px per tick sideways and aims down by 10 * dy
                                // / dx; a target 40 px lower and 80 px away gives 5. A slope above
                                // 20 is clamped to 20 down, with only 2 px per tick sideways.
                                GameWorld.droneShotY[GameWorld.idx] = 10 * (GameWorld.playerY - (GameWorld.droneY[GameWorld.idx] + 22)) / (GameWorld.playerX - GameWorld.droneX[GameWorld.idx]);
                                if(GameWorld.droneShotY[GameWorld.idx] > 20) {
                                    GameWorld.droneShotY[GameWorld.idx] = 20;
                                    GameWorld.droneShotX[GameWorld.idx] = 2;
                                }
                                GameWorld.droneFireTimer[GameWorld.idx] = 0;
                                if(GameWorld.droneDir[GameWorld.idx] > 0)
                                    GameWorld.droneFrame[GameWorld.idx] = 2;
                                else
                                    GameWorld.droneFrame[GameWorld.idx] = 3;
                                continue;
                            }
                        } else
                        if(GameWorld.droneDir[GameWorld.idx] < 0) {
                            GameWorld.droneFrame[GameWorld.idx] = 4;
                            if(GameWorld.state != 20 && GameWorld.state != 10 && GameWorld.playerX > GameWorld.droneX[GameWorld.idx] - GameWorld.sightRange && GameWorld.playerX < GameWorld.droneX[GameWorld.idx] && GameWorld.playerY - GameWorld.bodyHeight > GameWorld.droneY[GameWorld.idx] && GameWorld.playerY - GameWorld.bodyHeight < GameWorld.droneY[GameWorld.idx] + 50) {
                                GameWorld.dronePrevState[GameWorld.idx] = GameWorld.droneState[GameWorld.idx];
                                GameWorld.droneState[GameWorld.idx] = 25;
                                GameWorld.droneShotX[GameWorld.idx] = -10;
                                // Facing left, the numerator and dx both change sign, so a target
                                // 40 px lower and 80 px to the left also gives 5.
                                GameWorld.droneShotY[GameWorld.idx] = 10 * (GameWorld.droneY[GameWorld.idx] + 22 - GameWorld.playerY) / (GameWorld.playerX - GameWorld.droneX[GameWorld.idx]);
                                if(GameWorld.droneShotY[GameWorld.idx] > 20) {
                                    GameWorld.droneShotY[GameWorld.idx] = 20;
                                    GameWorld.droneShotX[GameWorld.idx] = -2;
                                }
                                GameWorld.droneFireTimer[GameWorld.idx] = 0;
                                if(GameWorld.droneDir[GameWorld.idx] > 0)
                                    GameWorld.droneFrame[GameWorld.idx] = 2;
                                else
                                    GameWorld.droneFrame[GameWorld.idx] = 3;
                                continue;
                            }
                        } else
                            GameWorld.droneFrame[GameWorld.idx] = 0;
                        // Drones travel along node paths. State 1 decides where to go next, and
                        // state 2 steps through the stored points of the current leg.
                        switch(GameWorld.droneState[GameWorld.idx]) {
                        case 1: // '\001'
                        {
                            // A player in state 2 or 9, within 60 px across and between 40 px
                            // above and 100 px below the drone, redirects the drone to the path
                            // node nearest by |dx| + |dy|. Nodes 1000 or more away never win, and
                            // if no node is nearer, node 0 is used.
                            if((GameWorld.state == 2 || GameWorld.state == 9) && GameWorld.playerX > GameWorld.droneX[GameWorld.idx] - 60 && GameWorld.playerX < GameWorld.droneX[GameWorld.idx] + 60 && GameWorld.playerY > GameWorld.droneY[GameWorld.idx] - 40 && GameWorld.playerY < GameWorld.droneY[GameWorld.idx] + 100) {
                                // head for the path node nearest to the player
                                int best = 1000, nearest = 0;
                                for(int ii = 0; ii < GameWorld.droneNodeX[GameWorld.idx].length; ii++) {
                                    int dist = GameWorld.abs(GameWorld.droneNodeX[GameWorld.idx][ii] - GameWorld.playerX) + GameWorld.abs(GameWorld.droneNodeY[GameWorld.idx][ii] - GameWorld.playerY);
                                    if(dist < best) {
                                        best = dist;
                                        nearest = ii;
                                    }
                                }

                                GameWorld.droneGoal[GameWorld.idx] = nearest;
                                GameWorld.droneGoalWait[GameWorld.idx] = 30;
                                GameWorld.droneGoalDir[GameWorld.idx] = GameWorld.playerX > GameWorld.droneNodeX[GameWorld.idx][nearest] ? 1 : -1;
                            }
                            int fromX = GameWorld.droneNodeX[GameWorld.idx][GameWorld.droneNode[GameWorld.idx]];
                            int toX;
                            // Moving forward runs leg droneNode from step 0. Moving back first
                            // steps to the previous node and runs that leg from its last point.
                            // When the goal equals the current node there is nothing to travel,
                            // and the wait logic below runs.
                            if(GameWorld.droneGoal[GameWorld.idx] > GameWorld.droneNode[GameWorld.idx]) {
                                toX = GameWorld.droneNodeX[GameWorld.idx][GameWorld.droneNode[GameWorld.idx] + 1];
                                GameWorld.droneStepDir[GameWorld.idx] = 1;
                                GameWorld.droneStep[GameWorld.idx] = 0;
                            } else {
                                if(GameWorld.droneGoal[GameWorld.idx] >= GameWorld.droneNode[GameWorld.idx])
                                    break;
                                toX = GameWorld.droneNodeX[GameWorld.idx][GameWorld.droneNode[GameWorld.idx] - 1];
                                GameWorld.droneNode[GameWorld.idx]--;
                                GameWorld.droneStepDir[GameWorld.idx] = -1;
                                GameWorld.droneStep[GameWorld.idx] = GameWorld.dronePathX[GameWorld.idx][GameWorld.droneNode[GameWorld.idx]].length - 1;
                            }
                            // The drone faces along the leg by comparing the x of the leg's two
                            // node endpoints.
                            if(toX > fromX) {
                                if(GameWorld.droneDir[GameWorld.idx] < 0) {
                                    GameWorld.droneFrame[GameWorld.idx] = 0;
                                    GameWorld.droneX[GameWorld.idx]++;
                                }
                                GameWorld.droneDir[GameWorld.idx] = 1;
                            } else {
                                if(GameWorld.droneDir[GameWorld.idx] > 0) {
                                    GameWorld.droneFrame[GameWorld.idx] = 0;
                                    GameWorld.droneX[GameWorld.idx]++;
                                }
                                GameWorld.droneDir[GameWorld.idx] = -1;
                            }
                            GameWorld.droneState[GameWorld.idx] = 2;
                            continue;
                        }

                        case 2: // '\002'
                            // Each tick the drone takes the next point of the leg. Reaching the
                            // end going forward advances droneNode; reaching step 0 going back
                            // ends the leg at the node already decremented. On arriving at the
                            // goal the drone waits droneGoalWait ticks and faces droneGoalDir,
                            // where 5 leaves its facing unchanged.
                            GameWorld.droneX[GameWorld.idx] = GameWorld.dronePathX[GameWorld.idx][GameWorld.droneNode[GameWorld.idx]][GameWorld.droneStep[GameWorld.idx]];
                            GameWorld.droneY[GameWorld.idx] = GameWorld.dronePathY[GameWorld.idx][GameWorld.droneNode[GameWorld.idx]][GameWorld.droneStep[GameWorld.idx]];
                            GameWorld.droneStep[GameWorld.idx] += GameWorld.droneStepDir[GameWorld.idx];
                            if(GameWorld.droneStep[GameWorld.idx] == GameWorld.dronePathX[GameWorld.idx][GameWorld.droneNode[GameWorld.idx]].length) {
                                GameWorld.droneNode[GameWorld.idx]++;
                                GameWorld.droneState[GameWorld.idx] = 1;
                                if(GameWorld.droneNode[GameWorld.idx] == GameWorld.droneGoal[GameWorld.idx]) {
                                    GameWorld.droneWait[GameWorld.idx] = GameWorld.droneGoalWait[GameWorld.idx];
                                    if(GameWorld.droneGoalDir[GameWorld.idx] != 5)
                                        GameWorld.droneDir[GameWorld.idx] = GameWorld.droneGoalDir[GameWorld.idx];
                                }
                                break;
                            }
                            if(GameWorld.droneStep[GameWorld.idx] == 0) {
                                GameWorld.droneState[GameWorld.idx] = 1;
                                if(GameWorld.droneNode[GameWorld.idx] == GameWorld.droneGoal[GameWorld.idx]) {
                                    GameWorld.droneWait[GameWorld.idx] = GameWorld.droneGoalWait[GameWorld.idx];
                                    if(GameWorld.droneGoalDir[GameWorld.idx] != 5)
                                        GameWorld.droneDir[GameWorld.idx] = GameWorld.droneGoalDir[GameWorld.idx];
                                }
                                break;
                            }
                            continue;

                        default:
                            break;
                        }
                        // When resting at a node, the drone counts down its wait, then heads back
                        // to droneHome. Once home, a drone with mode 24 heads for its patrol node
                        // with a 20-tick wait.
                        if(GameWorld.droneWait[GameWorld.idx] > 0)
                            GameWorld.droneWait[GameWorld.idx]--;
                        else
                        if(GameWorld.droneNode[GameWorld.idx] != GameWorld.droneHome[GameWorld.idx]) {
                            GameWorld.droneGoal[GameWorld.idx] = GameWorld.droneHome[GameWorld.idx];
                            GameWorld.droneGoalWait[GameWorld.idx] = 30;
                            GameWorld.droneGoalDir[GameWorld.idx] = 5;
                        } else
                        if(GameWorld.droneMode[GameWorld.idx] == 24) {
                            GameWorld.droneGoal[GameWorld.idx] = GameWorld.dronePatrol[GameWorld.idx];
                            GameWorld.droneGoalWait[GameWorld.idx] = 20;
                            GameWorld.droneGoalDir[GameWorld.idx] = 5;
                        }
                    }
                }

                // Dead guards (state 10) are skipped. Unless firing (25) or flying after a kick
                // (9), a guard checks sight and closeness before its state step.
                for(GameWorld.idx = 0; GameWorld.idx < GameWorld.guardCount; GameWorld.idx++) {
                    if(GameWorld.guardState[GameWorld.idx] == 10)
                        continue;
                    if(GameWorld.guardState[GameWorld.idx] != 25 && GameWorld.guardState[GameWorld.idx] != 9) {
                        if(GameWorld.guardDir[GameWorld.idx] > 0) {
                            // Sight needs the player exactly on the guard's row and ahead of it
                            // within sightRange. Seeing starts a burst (state 25) and saves the
                            // current state to return to afterward.
                            if(GameWorld.state != 10 && GameWorld.state != 20 && GameWorld.playerX > GameWorld.guardX[GameWorld.idx] && GameWorld.playerX < GameWorld.guardX[GameWorld.idx] + GameWorld.sightRange && GameWorld.playerY == GameWorld.guardY[GameWorld.idx]) {
                                GameWorld.guardPrevState[GameWorld.idx] = GameWorld.guardState[GameWorld.idx];
                                GameWorld.guardAnim[GameWorld.idx] = 0;
                                GameWorld.guardState[GameWorld.idx] = 25;
                                GameWorld.guardShiftX[GameWorld.idx] = -4;
                                GameWorld.guardPose[GameWorld.idx] = 2;
                                GameWorld.guardFrame[GameWorld.idx] = 0;
                                continue;
                            }
                        } else
                        if(GameWorld.guardDir[GameWorld.idx] < 0 && GameWorld.state != 10 && GameWorld.state != 20 && GameWorld.playerX > GameWorld.guardX[GameWorld.idx] - GameWorld.sightRange && GameWorld.playerX < GameWorld.guardX[GameWorld.idx] && GameWorld.playerY == GameWorld.guardY[GameWorld.idx]) {
                            GameWorld.guardPrevState[GameWorld.idx] = GameWorld.guardState[GameWorld.idx];
                            GameWorld.guardAnim[GameWorld.idx] = 0;
                            GameWorld.guardState[GameWorld.idx] = 25;
                            GameWorld.guardShiftX[GameWorld.idx] = 4;
                            GameWorld.guardPose[GameWorld.idx] = 3;
                            GameWorld.guardFrame[GameWorld.idx] = 5;
                            continue;
                        }
                        // A player within 30 px on the same row makes the guard turn to face them
                        // and start walking through state 13, unless the player is in state 36,
                        // 10, 35 or 20.
                        if(GameWorld.playerY == GameWorld.guardY[GameWorld.idx] && GameWorld.abs(GameWorld.playerX - GameWorld.guardX[GameWorld.idx]) < 30 && GameWorld.state != 36 && GameWorld.state != 10 && GameWorld.state != 35 && GameWorld.state != 20) {
                            if(GameWorld.playerX < GameWorld.guardX[GameWorld.idx]) {
                                GameWorld.guardDir[GameWorld.idx] = -1;
                                GameWorld.guardPose[GameWorld.idx] = 0;
                                GameWorld.guardShiftX[GameWorld.idx] = 0;
                                GameWorld.guardAnim[GameWorld.idx] = 0;
                            } else {
                                GameWorld.guardDir[GameWorld.idx] = 1;
                                GameWorld.guardPose[GameWorld.idx] = 0;
                                GameWorld.guardShiftX[GameWorld.idx] = 0;
                                GameWorld.guardAnim[GameWorld.idx] = 0;
                            }
                            GameWorld.guardState[GameWorld.idx] = 13;
                            continue;
                        }
                    }
                    switch(GameWorld.guardState[GameWorld.idx]) {
                    case 1: // '\001'
                        // Idle guards show the second leg frame for anim 8 and 9 of a 10-tick
                        // cycle. When the guardTimer pause ends on the home row with mode 24, the
                        // guard turns around and walks again.
                        GameWorld.guardAnim[GameWorld.idx]++;
                        if(GameWorld.guardAnim[GameWorld.idx] == 10)
                            GameWorld.guardAnim[GameWorld.idx] = 0;
                        if(GameWorld.guardAnim[GameWorld.idx] > 7)
                            GameWorld.guardLegs[GameWorld.idx] = 7;
                        else
                            GameWorld.guardLegs[GameWorld.idx] = 8;
                        if(GameWorld.guardTimer[GameWorld.idx] > 0) {
                            GameWorld.guardTimer[GameWorld.idx]--;
                            break;
                        }
                        if(GameWorld.guardHomeY[GameWorld.idx] == GameWorld.guardY[GameWorld.idx] && GameWorld.guardMode[GameWorld.idx] == 24) {
                            GameWorld.guardState[GameWorld.idx] = 24;
                            GameWorld.guardDir[GameWorld.idx] = -GameWorld.guardDir[GameWorld.idx];
                            GameWorld.guardPose[GameWorld.idx] = 0;
                            GameWorld.guardShiftX[GameWorld.idx] = 0;
                            GameWorld.guardAnim[GameWorld.idx] = 0;
                        }
                    	break;

                    case 9: // '\t'
                        // A kicked guard flies with velX decaying by 1 toward 0 and velY rising to
                        // at most 10. anim cycles 1 to 4, so the guard fires once every 4 ticks,
                        // with a vertical shot speed of 10 - guardY % 20.
                        GameWorld.guardAnim[GameWorld.idx]++;
                        if(GameWorld.guardAnim[GameWorld.idx] == 5)
                            GameWorld.guardAnim[GameWorld.idx] = 1;
                        GameWorld.guardTimer[GameWorld.idx]++;
                        if(GameWorld.guardDir[GameWorld.idx] > 0)
                            GameWorld.guardFrame[GameWorld.idx] = GameWorld.guardAnim[GameWorld.idx];
                        else
                            GameWorld.guardFrame[GameWorld.idx] = GameWorld.guardAnim[GameWorld.idx] + 5;
                        GameWorld.guardX[GameWorld.idx] += GameWorld.guardVelX[GameWorld.idx];
                        GameWorld.guardY[GameWorld.idx] += GameWorld.guardVelY[GameWorld.idx];
                        if(GameWorld.guardVelY[GameWorld.idx]++ > 10)
                            GameWorld.guardVelY[GameWorld.idx] = 10;
                        if(GameWorld.guardVelX[GameWorld.idx] > 0)
                            GameWorld.guardVelX[GameWorld.idx]--;
                        else
                        if(GameWorld.guardVelX[GameWorld.idx] < 0)
                            GameWorld.guardVelX[GameWorld.idx]++;
                        if(GameWorld.guardAnim[GameWorld.idx] % 3 == 0)
                            GameWorld.spawnShot(GameWorld.guardX[GameWorld.idx] + (GameWorld.guardDir[GameWorld.idx] << 3), GameWorld.guardY[GameWorld.idx] - 12, GameWorld.guardDir[GameWorld.idx] << 3, 10 - GameWorld.guardY[GameWorld.idx] % 20);
                        // Landing on a cell with flag 1 snaps guardY to the 24 px grid and turns
                        // the guard around. A flight of more than 10 ticks kills the guard with an
                        // explosion.
                        if((GameWorld.flagsAt(GameWorld.guardX[GameWorld.idx], GameWorld.guardY[GameWorld.idx]) & 1) == 1) {
                            GameWorld.guardY[GameWorld.idx] = GameWorld.guardY[GameWorld.idx] / 24 * 24;
                            GameWorld.guardState[GameWorld.idx] = 1;
                            GameWorld.guardDir[GameWorld.idx] = -GameWorld.guardDir[GameWorld.idx];
                            if(GameWorld.guardDir[GameWorld.idx] > 0) {
                                GameWorld.guardPose[GameWorld.idx] = 2;
                                GameWorld.guardFrame[GameWorld.idx] = 0;
                                GameWorld.guardShiftX[GameWorld.idx] = -4;
                            } else {
                                GameWorld.guardPose[GameWorld.idx] = 3;
                                GameWorld.guardFrame[GameWorld.idx] = 5;
                                GameWorld.guardShiftX[GameWorld.idx] = 4;
                            }
                            if(GameWorld.guardTimer[GameWorld.idx] > 10) {
                                GameWorld.guardState[GameWorld.idx] = 10;
                                GameWorld.explode(GameWorld.guardX[GameWorld.idx], GameWorld.guardY[GameWorld.idx] - 10);
                            }
                            GameWorld.guardTimer[GameWorld.idx] = 0;
                        }
                    	break;

                    case 13: // '\r'
                        if(GameWorld.guardDir[GameWorld.idx] > 0) {
                            GameWorld.guardPose[GameWorld.idx] = 2;
                            GameWorld.guardFrame[GameWorld.idx] = 0;
                            GameWorld.guardShiftX[GameWorld.idx] = -4;
                        } else {
                            GameWorld.guardPose[GameWorld.idx] = 3;
                            GameWorld.guardFrame[GameWorld.idx] = 5;
                            GameWorld.guardShiftX[GameWorld.idx] = 4;
                        }
                        // State 13 only sets the pose for the guard's facing; then both its state
                        // and its mode become 24, walking.
                        GameWorld.guardState[GameWorld.idx] = 24;
                        GameWorld.guardMode[GameWorld.idx] = 24;
                    	break;

                    case 24: // '\030'
                        // Walking moves 4 px per tick, and guardShiftX offsets the drawing against
                        // the motion. At guardMaxX or guardMinX the guard rests 70 ticks in state
                        // 1.
                        GameWorld.guardShiftX[GameWorld.idx] = -GameWorld.guardDir[GameWorld.idx] << 2;
                        GameWorld.guardX[GameWorld.idx] += GameWorld.guardDir[GameWorld.idx] << 2;
                        GameWorld.guardAnim[GameWorld.idx]++;
                        if(GameWorld.guardAnim[GameWorld.idx] == 5)
                            GameWorld.guardAnim[GameWorld.idx] = 1;
                        if(GameWorld.guardAnim[GameWorld.idx] % 2 == 0)
                            GameWorld.guardLegs[GameWorld.idx] = 7;
                        else
                            GameWorld.guardLegs[GameWorld.idx] = 8;
                        if(GameWorld.guardDir[GameWorld.idx] > 0) {
                            GameWorld.guardPose[GameWorld.idx] = 1;
                            GameWorld.guardFrame[GameWorld.idx] = GameWorld.guardAnim[GameWorld.idx];
                            if(GameWorld.guardX[GameWorld.idx] >= GameWorld.guardMaxX[GameWorld.idx]) {
                                GameWorld.guardState[GameWorld.idx] = 1;
                                GameWorld.guardPose[GameWorld.idx] = 1;
                                GameWorld.guardFrame[GameWorld.idx] = 0;
                                GameWorld.guardAnim[GameWorld.idx] = 0;
                                GameWorld.guardTimer[GameWorld.idx] = 70;
                            }
                        } else {
                            GameWorld.guardPose[GameWorld.idx] = 4;
                            GameWorld.guardFrame[GameWorld.idx] = GameWorld.guardAnim[GameWorld.idx] + 5;
                            if(GameWorld.guardX[GameWorld.idx] <= GameWorld.guardMinX[GameWorld.idx]) {
                                GameWorld.guardState[GameWorld.idx] = 1;
                                GameWorld.guardPose[GameWorld.idx] = 4;
                                GameWorld.guardFrame[GameWorld.idx] = 5;
                                GameWorld.guardAnim[GameWorld.idx] = 0;
                                GameWorld.guardTimer[GameWorld.idx] = 70;
                            }
                        }
                    	break;

                    case 25: // '\031'
                        // A burst fires at anim 3, 6 and 9, 8 px per tick horizontally, and
                        // restores the saved state after anim 11.
                        GameWorld.guardAnim[GameWorld.idx]++;
                        if(GameWorld.guardAnim[GameWorld.idx] % 3 == 0)
                            GameWorld.spawnShot(GameWorld.guardX[GameWorld.idx] + (GameWorld.guardDir[GameWorld.idx] << 3), GameWorld.guardY[GameWorld.idx] - 12, GameWorld.guardDir[GameWorld.idx] << 3, 0);
                        if(GameWorld.guardAnim[GameWorld.idx] > 10) {
                            GameWorld.guardState[GameWorld.idx] = GameWorld.guardPrevState[GameWorld.idx];
                            GameWorld.guardAnim[GameWorld.idx] = 0;
                        }
                    	break;

                    default:
                    	break;
                    }
                }

                // Dogs are handled in two parts: first the state step, then the contact, floor,
                // wall and charge checks that every living dog runs.
                for(GameWorld.idx = 0; GameWorld.idx < GameWorld.dogCount; GameWorld.idx++) {
                    switch(GameWorld.dogState[GameWorld.idx]) {
                    case 1: // '\001'
                        // The idle dog toggles frames every 5 ticks in a 10-tick cycle. After
                        // its pause, on its home row, it turns around and patrols again.
                        GameWorld.dogAnim[GameWorld.idx]++;
                        if(GameWorld.dogAnim[GameWorld.idx] > 5)
                            GameWorld.dogFrame[GameWorld.idx] = 1;
                        else
                            GameWorld.dogFrame[GameWorld.idx] = 0;
                        if(GameWorld.dogAnim[GameWorld.idx] == 10)
                            GameWorld.dogAnim[GameWorld.idx] = 0;
                        if(GameWorld.dogPause[GameWorld.idx] > 0) {
                            GameWorld.dogPause[GameWorld.idx]--;
                            break;
                        }
                        if(GameWorld.dogHomeY[GameWorld.idx] == GameWorld.dogY[GameWorld.idx]) {
                            GameWorld.dogDir[GameWorld.idx] = -GameWorld.dogDir[GameWorld.idx];
                            GameWorld.dogState[GameWorld.idx] = 24;
                            GameWorld.dogAnim[GameWorld.idx] = 0;
                        }
                        break;

                    case 9: // '\t'
                        GameWorld.dogAnim[GameWorld.idx]++;
                        if(GameWorld.dogAnim[GameWorld.idx] > 5)
                            GameWorld.dogAnim[GameWorld.idx] = 2;
                        GameWorld.dogFrame[GameWorld.idx] = GameWorld.dogAnim[GameWorld.idx];
                        // A falling dog keeps moving 4 px per tick sideways. Its fall speed
                        // settles at 10. On landing it charges (state 26).
                        GameWorld.dogX[GameWorld.idx] += GameWorld.dogDir[GameWorld.idx] << 2;
                        GameWorld.dogY[GameWorld.idx] += GameWorld.dogFall[GameWorld.idx];
                        if(GameWorld.dogFall[GameWorld.idx]++ > 10)
                            GameWorld.dogFall[GameWorld.idx] = 10;
                        if((GameWorld.flagsAt(GameWorld.dogX[GameWorld.idx], GameWorld.dogY[GameWorld.idx]) & 1) == 1) {
                            GameWorld.dogY[GameWorld.idx] = GameWorld.dogY[GameWorld.idx] / 24 * 24;
                            GameWorld.dogState[GameWorld.idx] = 26;
                        }
                        break;

                    // Dead dogs skip everything, including the touch and edge checks below.
                    case 10: // '\n'
                        continue;

                    case 24: // '\030'
                        GameWorld.dogAnim[GameWorld.idx]++;
                        if(GameWorld.dogAnim[GameWorld.idx] > 5)
                            GameWorld.dogAnim[GameWorld.idx] = 2;
                        GameWorld.dogFrame[GameWorld.idx] = GameWorld.dogAnim[GameWorld.idx];
                        GameWorld.dogX[GameWorld.idx] += GameWorld.dogDir[GameWorld.idx] << 2;
                        // Running into a crate stops a dog for 50 ticks, the same as reaching
                        // its range bound.
                        for(int ii = 0; ii < GameWorld.crateCount; ii++)
                            if(GameWorld.dogX[GameWorld.idx] + 12 > GameWorld.crateX[ii] && GameWorld.dogX[GameWorld.idx] - 12 < GameWorld.crateX[ii] + 24 && GameWorld.dogY[GameWorld.idx] - 32 < GameWorld.crateY[ii] + 24 && GameWorld.dogY[GameWorld.idx] > GameWorld.crateY[ii]) {
                                GameWorld.dogState[GameWorld.idx] = 1;
                                GameWorld.dogFrame[GameWorld.idx] = 0;
                                GameWorld.dogAnim[GameWorld.idx] = 0;
                                GameWorld.dogPause[GameWorld.idx] = 50;
                            }

                        if(GameWorld.dogX[GameWorld.idx] <= GameWorld.dogMinX[GameWorld.idx] || GameWorld.dogX[GameWorld.idx] >= GameWorld.dogMaxX[GameWorld.idx]) {
                            GameWorld.dogState[GameWorld.idx] = 1;
                            GameWorld.dogFrame[GameWorld.idx] = 0;
                            GameWorld.dogAnim[GameWorld.idx] = 0;
                            GameWorld.dogPause[GameWorld.idx] = 50;
                        }
                        break;

                    case 26: // '\032'
                        GameWorld.dogAnim[GameWorld.idx]++;
                        if(GameWorld.dogAnim[GameWorld.idx] > 5)
                            GameWorld.dogAnim[GameWorld.idx] = 2;
                        GameWorld.dogFrame[GameWorld.idx] = GameWorld.dogAnim[GameWorld.idx];
                        // A charging dog moves 8 px per tick and bounces off crates, undoing
                        // the step and reversing.
                        GameWorld.dogX[GameWorld.idx] += GameWorld.dogDir[GameWorld.idx] << 3;
                        for(int ii = 0; ii < GameWorld.crateCount; ii++)
                            if(GameWorld.dogX[GameWorld.idx] + 12 > GameWorld.crateX[ii] && GameWorld.dogX[GameWorld.idx] - 12 < GameWorld.crateX[ii] + 24 && GameWorld.dogY[GameWorld.idx] - 32 < GameWorld.crateY[ii] + 24 && GameWorld.dogY[GameWorld.idx] > GameWorld.crateY[ii]) {
                                GameWorld.dogX[GameWorld.idx] -= GameWorld.dogDir[GameWorld.idx] << 3;
                                GameWorld.dogDir[GameWorld.idx] = -GameWorld.dogDir[GameWorld.idx];
                            }

                        break;

                    default:
                        break;
                    }
                    // A dog that touches the player (within 10 px across and 24 px vertically)
                    // explodes, except while the player is in state 20.
                    if(GameWorld.state != 20 && GameWorld.abs(GameWorld.playerX - GameWorld.dogX[GameWorld.idx]) < 10 && GameWorld.abs(GameWorld.playerY - GameWorld.dogY[GameWorld.idx]) < 24) {
                        GameWorld.dogState[GameWorld.idx] = 10;
                        GameWorld.explode(GameWorld.dogX[GameWorld.idx], GameWorld.dogY[GameWorld.idx] - 18);
                    }
                    // A dog with no floor under it starts to fall at speed 3.
                    if(GameWorld.dogState[GameWorld.idx] != 9 && (GameWorld.flagsAt(GameWorld.dogX[GameWorld.idx], GameWorld.dogY[GameWorld.idx] + 1) & 1) != 1) {
                        GameWorld.dogState[GameWorld.idx] = 9;
                        GameWorld.dogFall[GameWorld.idx] = 3;
                    } else
                    {
                        if(GameWorld.dogDir[GameWorld.idx] < 0) {
                            // Running into a wall (flag 4 on the left, flag 2 on the right) at
                            // body height destroys the dog. The blast is placed against the
                            // wall face from the 24 px grid.
                            if((GameWorld.flagsAt(GameWorld.dogX[GameWorld.idx] - 10, GameWorld.dogY[GameWorld.idx] - 10) & 4) == 4) {
                                GameWorld.dogState[GameWorld.idx] = 10;
                                GameWorld.explode((GameWorld.dogX[GameWorld.idx] - 10) / 24 * 24 + GameWorld.tileSize + 3, (GameWorld.dogY[GameWorld.idx] - 10) / 24 * 24 + 5);
                            }
                        } else
                        if(GameWorld.dogDir[GameWorld.idx] > 0 && (GameWorld.flagsAt(GameWorld.dogX[GameWorld.idx] + 10, GameWorld.dogY[GameWorld.idx] - 10) & 2) == 2) {
                            GameWorld.dogState[GameWorld.idx] = 10;
                            GameWorld.explode((GameWorld.dogX[GameWorld.idx] + 10) / 24 * 24 - 3, (GameWorld.dogY[GameWorld.idx] - 10) / 24 * 24 + 5);
                        }
                        if(GameWorld.dogDir[GameWorld.idx] < 0) {
                            // Left-facing dog frames are the right-facing ones plus 6.
                            GameWorld.dogFrame[GameWorld.idx] += 6;
                            // A dog on the player's floor charges when the player is within 80
                            // px ahead of it.
                            if(GameWorld.state != 20 && GameWorld.dogState[GameWorld.idx] != 26 && GameWorld.dogY[GameWorld.idx] == GameWorld.playerY && GameWorld.playerX < GameWorld.dogX[GameWorld.idx] && GameWorld.playerX > GameWorld.dogX[GameWorld.idx] - 80) {
                                GameWorld.dogState[GameWorld.idx] = 26;
                                GameWorld.dogAnim[GameWorld.idx] = 0;
                            }
                        } else
                        if(GameWorld.dogDir[GameWorld.idx] > 0 && GameWorld.state != 20 && GameWorld.dogState[GameWorld.idx] != 26 && GameWorld.dogY[GameWorld.idx] == GameWorld.playerY && GameWorld.playerX < GameWorld.dogX[GameWorld.idx] + 80 && GameWorld.playerX > GameWorld.dogX[GameWorld.idx]) {
                            GameWorld.dogState[GameWorld.idx] = 26;
                            GameWorld.dogAnim[GameWorld.idx] = 0;
                        }
                    }
                }

                // Only falling crates (state 9) move here, and they fall at up to 20 px per tick.
                for(GameWorld.idx = 0; GameWorld.idx < GameWorld.crateCount; GameWorld.idx++) {
                    if(GameWorld.crateState[GameWorld.idx] == 9) {
                        GameWorld.crateY[GameWorld.idx] += GameWorld.crateFall[GameWorld.idx];
                        if(++GameWorld.crateFall[GameWorld.idx] > 20)
                            GameWorld.crateFall[GameWorld.idx] = 20;
                        // A crate lands when both bottom corners, 2 px in from each side, are over
                        // flag 1. The snap rests it on the cell above the floor: y 50 gives (50 +
                        // 24) / 24 * 24 - 24 = 48.
                        if((GameWorld.flagsAt(GameWorld.crateX[GameWorld.idx] + 2, GameWorld.crateY[GameWorld.idx] + 24) & 1) == 1 && (GameWorld.flagsAt(GameWorld.crateX[GameWorld.idx] + 22, GameWorld.crateY[GameWorld.idx] + 24) & 1) == 1) {
                            Midlet.sound = 4;
                            GameWorld.crateY[GameWorld.idx] = (GameWorld.crateY[GameWorld.idx] + 24) / 24 * 24 - 24;
                            GameWorld.crateState[GameWorld.idx] = 1;
                        }
                        // A falling crate crushes any live dog or guard whose body overlaps
                        // it.
                        for(int ii = 0; ii < GameWorld.dogCount; ii++)
                            if(GameWorld.dogState[ii] != 10 && GameWorld.dogX[ii] + 4 > GameWorld.crateX[GameWorld.idx] && GameWorld.dogX[ii] - 4 < GameWorld.crateX[GameWorld.idx] + 24 && GameWorld.dogY[ii] - 32 < GameWorld.crateY[GameWorld.idx] + 24 && GameWorld.dogY[ii] > GameWorld.crateY[GameWorld.idx]) {
                                GameWorld.explode(GameWorld.dogX[ii], GameWorld.dogY[ii] - 10);
                                GameWorld.dogState[ii] = 10;
                            }

                        for(int ii = 0; ii < GameWorld.guardCount; ii++)
                            if(GameWorld.guardState[ii] != 10 && GameWorld.guardX[ii] + 4 > GameWorld.crateX[GameWorld.idx] && GameWorld.guardX[ii] - 4 < GameWorld.crateX[GameWorld.idx] + 24 && GameWorld.guardY[ii] - 32 < GameWorld.crateY[GameWorld.idx] + 24 && GameWorld.guardY[ii] > GameWorld.crateY[GameWorld.idx]) {
                                GameWorld.explode(GameWorld.guardX[ii], GameWorld.guardY[ii] - 10);
                                GameWorld.guardState[ii] = 10;
                            }

                    }
                }

                // In state 1 the exit opens by widening 2 px per tick. From 0 it passes 26 after
                // 14 ticks and becomes state 2, which the action check needs. State 3 closes it
                // back down to 0.
                if(GameWorld.exitState == 1 && (GameWorld.exitHalfWidth += 2) > 26)
                    GameWorld.exitState = 2;
                if(GameWorld.exitState == 3 && (GameWorld.exitHalfWidth -= 2) <= 0)
                    GameWorld.exitState = 0;
                GameWorld.updateScenery();
                // The key bobs between -3 and 3 only while it still lies in the level (state 0).
                if(GameWorld.keyState == 0 && ((GameWorld.keyBob += GameWorld.keyBobStep) == 3 || GameWorld.keyBob == -3))
                    GameWorld.keyBobStep = -GameWorld.keyBobStep;
                // Ball states: 0 lies in the level bobbing ±3, 5 is flying and 6 waits to respawn.
                // itemBob doubles as that 50-tick respawn timer.
                for(GameWorld.idx = 0; GameWorld.idx < GameWorld.itemCount; GameWorld.idx++)
                    if(GameWorld.itemState[GameWorld.idx] == 0) {
                        GameWorld.itemBob[GameWorld.idx] += GameWorld.itemBobStep[GameWorld.idx];
                        if(GameWorld.itemBob[GameWorld.idx] == 3 || GameWorld.itemBob[GameWorld.idx] == -3)
                            GameWorld.itemBobStep[GameWorld.idx] = -GameWorld.itemBobStep[GameWorld.idx];
                    } else
                    if(GameWorld.itemState[GameWorld.idx] == 5) {
                        // A thrown ball falls with its fall speed capped at 10 and explodes on
                        // reaching a cell without flag 8192. blastTimer 0 restarts the blast
                        // timing, and the ball goes back home to wait in state 6.
                        GameWorld.itemX[GameWorld.idx] += GameWorld.itemVelX[GameWorld.idx];
                        GameWorld.itemY[GameWorld.idx] += GameWorld.itemVelY[GameWorld.idx];
                        GameWorld.itemVelY[GameWorld.idx]++;
                        if(GameWorld.itemVelY[GameWorld.idx] > 10)
                            GameWorld.itemVelY[GameWorld.idx] = 10;
                        if((GameWorld.flagsAt(GameWorld.itemX[GameWorld.idx], GameWorld.itemY[GameWorld.idx]) & 8192) != 8192) {
                            GameWorld.explode(GameWorld.itemX[GameWorld.idx], GameWorld.itemY[GameWorld.idx] - 20);
                            GameWorld.blastTimer = 0;
                            GameWorld.itemState[GameWorld.idx] = 6;
                            GameWorld.itemBob[GameWorld.idx] = 0;
                            GameWorld.itemX[GameWorld.idx] = GameWorld.itemHomeX[GameWorld.idx];
                            GameWorld.itemY[GameWorld.idx] = GameWorld.itemHomeY[GameWorld.idx];
                        }
                    } else
                    if(GameWorld.itemState[GameWorld.idx] == 6) {
                        GameWorld.itemBob[GameWorld.idx]++;
                        if(GameWorld.itemBob[GameWorld.idx] == 50) {
                            GameWorld.itemState[GameWorld.idx] = 0;
                            GameWorld.itemBob[GameWorld.idx] = 0;
                        }
                    }

                // One decoration animates at a time, cycling frames 0 to 2.
                if(GameWorld.decorActive) {
                    GameWorld.decorFrame[GameWorld.decorIndex]++;
                    if(GameWorld.decorFrame[GameWorld.decorIndex] >= 3)
                        GameWorld.decorFrame[GameWorld.decorIndex] = 0;
                }
                // Per-state step for the player, run after input and world updates. break
                // stateSwitch leaves the step early but still reaches the camera target update
                // after it.
                stateSwitch:
                switch(GameWorld.state) {
                case 1: // '\001'
                    // In state 1, a 121-tick cycle shows frame 13 on ticks 51 to 59 and frame 12
                    // on ticks 101 to 109. It shows frame 11 on the first 4 of every 16 ticks, and
                    // frame 0 otherwise.
                    if(++GameWorld.stateTimer > 120)
                        GameWorld.stateTimer = 0;
                    if(GameWorld.stateTimer > 50 && GameWorld.stateTimer < 60)
                        GameWorld.frame = 13;
                    else
                    if(GameWorld.stateTimer > 100 && GameWorld.stateTimer < 110)
                        GameWorld.frame = 12;
                    else
                    if(GameWorld.stateTimer % 16 < 4)
                        GameWorld.frame = 11;
                    else
                        GameWorld.frame = 0;
                    // The loop breaks after the first marker not yet reached, so only that one is
                    // tested and markers must be reached in array order. The hint loop below works
                    // the same way with the first active hint.
                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.spawnCount; GameWorld.idx++) {
                        if(GameWorld.spawnReached[GameWorld.idx])
                            continue;
                        // Cell positions use tileSize. playerY - 1 makes feet standing on a floor
                        // line count as being in the cell above it.
                        if(GameWorld.playerX / GameWorld.tileSize == GameWorld.spawnX[GameWorld.idx] && (GameWorld.playerY - 1) / GameWorld.tileSize == GameWorld.spawnY[GameWorld.idx]) {
                            GameWorld.spawnReached[GameWorld.idx] = true;
                            GameWorld.reachMarker();
                        }
                        break;
                    }

                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.hintCount; GameWorld.idx++) {
                        if(!GameWorld.hintActive[GameWorld.idx])
                            continue;
                        if(GameWorld.playerX / GameWorld.tileSize == GameWorld.hintTileX[GameWorld.idx] && (GameWorld.playerY - 1) / GameWorld.tileSize == GameWorld.hintTileY[GameWorld.idx]) {
                            GameWorld.hintActive[GameWorld.idx] = false;
                            HelpScreen.hintPage = GameWorld.hintPages[GameWorld.idx];
                            GameWorld.hintPending = 1;
                        }
                        break;
                    }

                    break;

                case 3: // '\003'
                    // The throw animation runs to frame 22. Up to frame 20 the ball follows the
                    // hand, moving 2 px forward and 1 px down per tick. At frame 21 it is let go
                    // as flying (state 5), with the speeds set when the charge ended.
                    if(++GameWorld.frame > 22) {
                        GameWorld.stateTimer = 0;
                        GameWorld.frame = 0;
                        GameWorld.state = 1;
                    } else
                    if(GameWorld.heldItem != -1)
                    {
                        if(GameWorld.frame > 20) {
                            GameWorld.itemState[GameWorld.heldItem] = 5;
                            GameWorld.heldItem = -1;
                        } else {
                            GameWorld.itemX[GameWorld.heldItem] += GameWorld.dir << 1;
                            GameWorld.itemY[GameWorld.heldItem]++;
                        }
                    }
                    break;

                case 5: // '\005'
                    // In the air, x moves by velX only when neither the feet cell nor the head
                    // cell on that side has the blocking flag: 2 when moving right, 4 when moving
                    // left. When blocked, x is snapped sideReach away from the 24 px grid line.
                    if(GameWorld.dir > 0 && (GameWorld.flagsAt(GameWorld.playerX + GameWorld.sideReach, GameWorld.playerY - 1) & 2) != 2 && (GameWorld.flagsAt(GameWorld.playerX + GameWorld.sideReach, GameWorld.playerY - GameWorld.bodyHeight) & 2) != 2)
                        GameWorld.playerX += GameWorld.velX;
                    else
                    if(GameWorld.dir < 0 && (GameWorld.flagsAt(GameWorld.playerX - GameWorld.sideReach, GameWorld.playerY - 1) & 4) != 4 && (GameWorld.flagsAt(GameWorld.playerX - GameWorld.sideReach, GameWorld.playerY - GameWorld.bodyHeight) & 4) != 4)
                        GameWorld.playerX += GameWorld.velX;
                    else
                    if(GameWorld.dir > 0) {
                        GameWorld.playerX = (GameWorld.playerX + GameWorld.wideReach) / 24 * 24 - GameWorld.sideReach;
                    } else {
                        GameWorld.playerX = GameWorld.playerX / 24 * 24 + GameWorld.sideReach - 1;
                    }
                    GameWorld.playerY += GameWorld.velY;
                    // When velY reaches 0 at the top of the jump, the player starts falling (state
                    // 9) at 4 px per tick.
                    if(++GameWorld.velY == 0) {
                        GameWorld.state = 9;
                        GameWorld.stateTimer = 0;
                        GameWorld.frame = 8;
                        GameWorld.velY = 4;
                    }
                    // a ledge within reach: grab it
                    if((GameWorld.flagsAt(GameWorld.playerX + GameWorld.sideReach, GameWorld.playerY - 24) & 1) != 1 && (GameWorld.flagsAt(GameWorld.playerX + GameWorld.sideReach, GameWorld.playerY - 4) & 1) == 1 && GameWorld.dir == 1 || (GameWorld.flagsAt(GameWorld.playerX - GameWorld.sideReach, GameWorld.playerY - 24) & 1) != 1 && (GameWorld.flagsAt(GameWorld.playerX - GameWorld.sideReach, GameWorld.playerY - 4) & 1) == 1 && GameWorld.dir == -1) {
                        // A ledge grab snaps the feet to 18 px below the top of the ledge cell: y
                        // 100 gives (100 - 4) / 24 * 24 + 18 = 114. charge and chargeMax at 20
                        // show the energy bar, which state 11 drains by 1 per tick.
                        GameWorld.state = 11;
                        GameWorld.effectColor = 11760896;
                        GameWorld.chargeMax = 20;
                        GameWorld.charge = 20;
                        GameWorld.playerY = (GameWorld.playerY - 4) / 24 * 24 + 18;
                        if(GameWorld.dir == 1) {
                            GameWorld.playerX = (GameWorld.playerX + GameWorld.sideReach) / 24 * 24 - GameWorld.sideReach;
                        } else {
                            GameWorld.playerX = GameWorld.playerX / 24 * 24 + GameWorld.sideReach;
                        }
                        GameWorld.stateTimer = 0;
                        GameWorld.frame = 15;
                    } else
                    if((GameWorld.flagsAt(GameWorld.playerX, GameWorld.playerY - GameWorld.bodyHeight + 20) & 256) == 256) {
                        // A cell with flag 256, 20 px below the top of the head, ends the rise
                        // early and starts the fall.
                        GameWorld.state = 9;
                        GameWorld.stateTimer = 0;
                        GameWorld.frame = 8;
                        GameWorld.velY = 4;
                    }
                    // Crate edges offer the same grab: an edge between 4 and 24 px above the feet
                    // and within sideReach ahead puts the player in state 11 beside the crate.
                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.crateCount; GameWorld.idx++)
                        if(GameWorld.dir > 0 && GameWorld.playerX < GameWorld.crateX[GameWorld.idx] && GameWorld.playerX + GameWorld.sideReach > GameWorld.crateX[GameWorld.idx] && GameWorld.playerY - 24 < GameWorld.crateY[GameWorld.idx] && GameWorld.playerY - 4 > GameWorld.crateY[GameWorld.idx]) {
                            GameWorld.state = 11;
                            GameWorld.effectColor = 11760896;
                            GameWorld.chargeMax = 20;
                            GameWorld.charge = 20;
                            GameWorld.playerY = GameWorld.crateY[GameWorld.idx] + 18;
                            GameWorld.playerX = GameWorld.crateX[GameWorld.idx] - GameWorld.sideReach;
                            GameWorld.stateTimer = 0;
                            GameWorld.frame = 15;
                        } else
                        if(GameWorld.dir < 0 && GameWorld.playerX > GameWorld.crateX[GameWorld.idx] + 24 && GameWorld.playerX - GameWorld.sideReach < GameWorld.crateX[GameWorld.idx] + 24 && GameWorld.playerY - 24 < GameWorld.crateY[GameWorld.idx] && GameWorld.playerY - 4 > GameWorld.crateY[GameWorld.idx]) {
                            GameWorld.state = 11;
                            GameWorld.effectColor = 11760896;
                            GameWorld.chargeMax = 20;
                            GameWorld.charge = 20;
                            GameWorld.playerY = GameWorld.crateY[GameWorld.idx] + 18;
                            GameWorld.playerX = GameWorld.crateX[GameWorld.idx] + 24 + GameWorld.sideReach;
                            GameWorld.stateTimer = 0;
                            GameWorld.frame = 15;
                        }

                    // Touching an active beam in the air starts state 22.
                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.beamCount; GameWorld.idx++)
                        if(GameWorld.beamState[GameWorld.idx] != 0 && GameWorld.playerY >= GameWorld.beamY[GameWorld.idx] && GameWorld.playerY <= GameWorld.beamY[GameWorld.idx] + 48 + GameWorld.bodyHeight && GameWorld.playerX > GameWorld.beamX[GameWorld.idx] - 6 && GameWorld.playerX < GameWorld.beamX[GameWorld.idx] + 10) {
                            GameWorld.state = 22;
                            GameWorld.frame = 32;
                        }

                    // Touching an armed mine sets off a blast 6 px above it and marks the mine
                    // spent (81).
                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.mineCount; GameWorld.idx++)
                        if(GameWorld.mineTimer[GameWorld.idx] < 80 && GameWorld.playerY > GameWorld.mineY[GameWorld.idx] - 15 && GameWorld.playerY < GameWorld.mineY[GameWorld.idx] + 2 && GameWorld.playerX > GameWorld.mineX[GameWorld.idx] - 6 && GameWorld.playerX < GameWorld.mineX[GameWorld.idx] + 6) {
                            GameWorld.blastX = GameWorld.mineX[GameWorld.idx];
                            GameWorld.blastY = GameWorld.mineY[GameWorld.idx] - 6;
                            GameWorld.blastTimer = 0;
                            GameWorld.mineTimer[GameWorld.idx] = 81;
                        }

                    // A roller bar 0 to 20 px below the feet and within sideReach counts as
                    // pressed, and wakes its turret if the turret is idle. Every other bar is set
                    // unpressed on each tick, so a press lasts only while the player is over the
                    // bar.
                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.rollerCount; GameWorld.idx++) {
                        for(int j = 0; j < GameWorld.rollerX[GameWorld.idx].length; j++)
                            if(GameWorld.rollerY[GameWorld.idx] > GameWorld.playerY && GameWorld.rollerY[GameWorld.idx] - 20 < GameWorld.playerY && GameWorld.rollerX[GameWorld.idx][j] > GameWorld.playerX - GameWorld.sideReach && GameWorld.rollerX[GameWorld.idx][j] < GameWorld.playerX + GameWorld.sideReach) {
                                GameWorld.rollerPressed[GameWorld.idx][j] = 1;
                                if(GameWorld.turretState[GameWorld.rollerTurret[GameWorld.idx]] < 11)
                                    GameWorld.turretState[GameWorld.rollerTurret[GameWorld.idx]] = 11;
                            } else {
                                GameWorld.rollerPressed[GameWorld.idx][j] = 0;
                            }

                    }

                    // aux counts up toward 0 after the player leaves a rope, and no rope can be
                    // grabbed until it is 0 again.
                    if(GameWorld.aux < 0)GameWorld.aux++;
                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.ropeCount; GameWorld.idx++) {
                        // Grab region: x between the rope's two ends, widened by sideReach, with
                        // the head below the anchor and more than 20 px above the swinging end.
                        // ropeLength becomes the distance from the anchor to the feet.
                        if(GameWorld.aux >= 0)
                            if(GameWorld.ropeEndX[GameWorld.idx] < GameWorld.ropeAnchorX[GameWorld.idx]) {
                                if(GameWorld.playerX > GameWorld.ropeEndX[GameWorld.idx] - GameWorld.sideReach && GameWorld.playerX < GameWorld.ropeAnchorX[GameWorld.idx] + GameWorld.sideReach && GameWorld.playerY - GameWorld.bodyHeight > GameWorld.ropeAnchorY[GameWorld.idx] && GameWorld.playerY - GameWorld.bodyHeight < GameWorld.ropeEndY[GameWorld.idx] - 20) {
                                    GameWorld.state = 31;
                                    Midlet.sound = 0;
                                    clearHeld();
                                    GameWorld.frame = 57;
                                    GameWorld.stateTimer = 0;
                                    GameWorld.heldRope = GameWorld.idx;
                                    GameWorld.ropeLength[GameWorld.idx] = GameWorld.playerY - GameWorld.ropeAnchorY[GameWorld.idx];
                                    break;
                                }
                            } else
                            if(GameWorld.playerX > GameWorld.ropeAnchorX[GameWorld.idx] - GameWorld.sideReach && GameWorld.playerX < GameWorld.ropeEndX[GameWorld.idx] + GameWorld.sideReach && GameWorld.playerY - GameWorld.bodyHeight > GameWorld.ropeAnchorY[GameWorld.idx] && GameWorld.playerY - GameWorld.bodyHeight < GameWorld.ropeEndY[GameWorld.idx] - 20) {
                                GameWorld.state = 31;
                                Midlet.sound = 0;
                                clearHeld();
                                GameWorld.frame = 57;
                                GameWorld.stateTimer = 0;
                                GameWorld.heldRope = GameWorld.idx;
                                GameWorld.ropeLength[GameWorld.idx] = GameWorld.playerY - GameWorld.ropeAnchorY[GameWorld.idx];
                                break;
                            }
                    }

                    break;

                case 2: // '\002'
                    // Walking frames cycle 0 to 5. aux is zeroed on every tick whose frame does
                    // not wrap, which ends any rope grab delay and clears a leftover crate index.
                    if(++GameWorld.frame >= 6)
                        GameWorld.frame = 0;
                    else
                        GameWorld.aux = 0;
                    // Walking is also stopped by slope flags, 64 when moving right and 128 when
                    // moving left, checked 8 px above the feet.
                    if((GameWorld.flagsAt(GameWorld.playerX + GameWorld.sideReach, GameWorld.playerY - 1) & 2) != 2 && (GameWorld.flagsAt(GameWorld.playerX + GameWorld.sideReach, GameWorld.playerY - 8) & 64) != 64 && GameWorld.dir > 0)
                        GameWorld.playerX += GameWorld.velX;
                    else
                    if((GameWorld.flagsAt(GameWorld.playerX - GameWorld.sideReach, GameWorld.playerY - 1) & 4) != 4 && (GameWorld.flagsAt(GameWorld.playerX - GameWorld.sideReach, GameWorld.playerY - 8) & 128) != 128 && GameWorld.dir < 0)
                        GameWorld.playerX += GameWorld.velX;
                    else
                    if(GameWorld.dir > 0) {
                        GameWorld.playerX = (GameWorld.playerX + GameWorld.wideReach) / 24 * 24 - GameWorld.sideReach;
                    } else {
                        GameWorld.playerX = GameWorld.playerX / 24 * 24 + GameWorld.sideReach - 1;
                    }
                    // Walking off a lift (48 px wide), a platform (12 px either side of its x) or
                    // a crate (footReach past its edges) starts a fall with some sideways speed.
                    if(GameWorld.onLift != -1) {
                        if(GameWorld.playerX < GameWorld.liftX[GameWorld.onLift] || GameWorld.playerX > GameWorld.liftX[GameWorld.onLift] + 48) {
                            GameWorld.state = 9;
                            GameWorld.stateTimer = 0;
                            GameWorld.velX = 3 * GameWorld.dir;
                            GameWorld.frame = 8;
                            GameWorld.velY = 4;
                            GameWorld.onLift = -1;
                        }
                    } else
                    if(GameWorld.onPlatform != -1) {
                        if(GameWorld.playerX < GameWorld.platformX[GameWorld.onPlatform] - 12 || GameWorld.playerX > GameWorld.platformX[GameWorld.onPlatform] + 12) {
                            GameWorld.state = 9;
                            GameWorld.stateTimer = 0;
                            GameWorld.velX = 5 * GameWorld.dir;
                            GameWorld.frame = 8;
                            GameWorld.velY = 4;
                            GameWorld.onPlatform = -1;
                        }
                    } else
                    if(GameWorld.onCrate != -1) {
                        if(GameWorld.playerX + GameWorld.footReach < GameWorld.crateX[GameWorld.onCrate] || GameWorld.playerX - GameWorld.footReach > GameWorld.crateX[GameWorld.onCrate] + 24) {
                            GameWorld.state = 9;
                            GameWorld.stateTimer = 0;
                            GameWorld.velX = 4 * GameWorld.dir;
                            GameWorld.frame = 8;
                            GameWorld.velY = 4;
                            GameWorld.onCrate = -1;
                        }
                    } else
                    if((GameWorld.flagsAt(GameWorld.playerX + GameWorld.sideReach, GameWorld.playerY - GameWorld.bodyHeight) & 0xa) == 10 && GameWorld.dir > 0) {
                        // A cell at head height with flags 2 and 8 (mask 0xa) when walking right,
                        // or 4 and 8 (mask 0xc) when walking left, switches the player to the low
                        // pose through state 15.
                        GameWorld.state = 15;
                    } else
                    if((GameWorld.flagsAt(GameWorld.playerX - GameWorld.sideReach, GameWorld.playerY - GameWorld.bodyHeight) & 0xc) == 12 && GameWorld.dir < 0) {
                        GameWorld.state = 15;
                    } else
                    if((GameWorld.flagsAt(GameWorld.playerX - GameWorld.dir * GameWorld.footReach, GameWorld.playerY) & 1) == 1)
                    {
                        // Reached only with floor under the trailing foot, x - dir * footReach.
                        // Markers, hints, the key, balls, crates, beams, mines and rollers are all
                        // checked only on this path.
                        for(GameWorld.idx = 0; GameWorld.idx < GameWorld.spawnCount; GameWorld.idx++) {
                            if(GameWorld.spawnReached[GameWorld.idx])
                                continue;
                            if(GameWorld.playerX / GameWorld.tileSize == GameWorld.spawnX[GameWorld.idx] && (GameWorld.playerY - 1) / GameWorld.tileSize == GameWorld.spawnY[GameWorld.idx]) {
                                GameWorld.spawnReached[GameWorld.idx] = true;
                                GameWorld.reachMarker();
                            }
                            break;
                        }

                        for(GameWorld.idx = 0; GameWorld.idx < GameWorld.hintCount; GameWorld.idx++) {
                            if(!GameWorld.hintActive[GameWorld.idx])
                                continue;
                            if(GameWorld.playerX / GameWorld.tileSize == GameWorld.hintTileX[GameWorld.idx] && (GameWorld.playerY - 1) / GameWorld.tileSize == GameWorld.hintTileY[GameWorld.idx]) {
                                GameWorld.hintActive[GameWorld.idx] = false;
                                HelpScreen.hintPage = GameWorld.hintPages[GameWorld.idx];
                                GameWorld.hintPending = 1;
                            }
                            break;
                        }

                        // The key is taken within 5 px when the feet are 12 or 24 px below it. Its
                        // screen position at that moment starts the icon flight that paint draws.
                        if(GameWorld.keyState == 0 && GameWorld.playerX > GameWorld.keyX - 5 && GameWorld.playerX < GameWorld.keyX + 5 && (GameWorld.playerY == GameWorld.keyY + 12 || GameWorld.playerY == GameWorld.keyY + 24)) {
                            GameWorld.keyScreenX = GameWorld.keyX - GameWorld.cameraX;
                            GameWorld.keyScreenY = GameWorld.keyY - GameWorld.cameraY;
                            GameWorld.keyState = 1;
                            GameWorld.hasKey = true;
                            Midlet.sound = 5;
                        }
                        for(GameWorld.idx = 0; GameWorld.idx < GameWorld.itemCount; GameWorld.idx++)
                            if(GameWorld.itemState[GameWorld.idx] == 0 && GameWorld.playerX > GameWorld.itemX[GameWorld.idx] - 5 && GameWorld.playerX < GameWorld.itemX[GameWorld.idx] + 5 && GameWorld.playerY == GameWorld.itemY[GameWorld.idx] + 22) {
                                GameWorld.itemScreenX[GameWorld.idx] = GameWorld.itemX[GameWorld.idx] - GameWorld.cameraX;
                                GameWorld.itemScreenY[GameWorld.idx] = GameWorld.itemY[GameWorld.idx] - GameWorld.cameraY;
                                GameWorld.itemState[GameWorld.idx] = 1;
                                GameWorld.heldItem = GameWorld.idx;
                                Midlet.sound = 5;
                                break;
                            }

                        // Walking into a crate on the same floor grabs it. The player is placed
                        // against the near side, and state 28 keeps the crate's index in aux.
                        for(GameWorld.idx = 0; GameWorld.idx < GameWorld.crateCount; GameWorld.idx++)
                            if(GameWorld.playerY == GameWorld.crateY[GameWorld.idx] + 24 && GameWorld.playerX + GameWorld.sideReach - 3 > GameWorld.crateX[GameWorld.idx] && GameWorld.playerX - GameWorld.sideReach + 3 < GameWorld.crateX[GameWorld.idx] + 24) {
                                if(GameWorld.dir > 0)
                                    GameWorld.playerX = GameWorld.crateX[GameWorld.idx] - GameWorld.sideReach;
                                else
                                    GameWorld.playerX = GameWorld.crateX[GameWorld.idx] + 24 + GameWorld.sideReach;
                                GameWorld.state = 28;
                                GameWorld.stateTimer = 0;
                                GameWorld.aux = GameWorld.idx;
                                GameWorld.frame = 46;
                                break;
                            }

                        for(GameWorld.idx = 0; GameWorld.idx < GameWorld.beamCount; GameWorld.idx++)
                            if(GameWorld.beamState[GameWorld.idx] != 0 && GameWorld.playerY >= GameWorld.beamY[GameWorld.idx] && GameWorld.playerY <= GameWorld.beamY[GameWorld.idx] + 48 + GameWorld.bodyHeight && GameWorld.playerX > GameWorld.beamX[GameWorld.idx] - 6 && GameWorld.playerX < GameWorld.beamX[GameWorld.idx] + 10) {
                                GameWorld.state = 22;
                                GameWorld.frame = 32;
                                break;
                            }

                        for(GameWorld.idx = 0; GameWorld.idx < GameWorld.mineCount; GameWorld.idx++)
                            if(GameWorld.mineTimer[GameWorld.idx] < 80 && GameWorld.playerY > GameWorld.mineY[GameWorld.idx] - 12 && GameWorld.playerY < GameWorld.mineY[GameWorld.idx] + 2 && GameWorld.playerX > GameWorld.mineX[GameWorld.idx] - 10 && GameWorld.playerX < GameWorld.mineX[GameWorld.idx] + 10) {
                                GameWorld.blastX = GameWorld.mineX[GameWorld.idx];
                                GameWorld.blastY = GameWorld.mineY[GameWorld.idx] - 15;
                                GameWorld.blastTimer = 0;
                                GameWorld.mineTimer[GameWorld.idx] = 81;
                                break;
                            }

                        for(GameWorld.idx = 0; GameWorld.idx < GameWorld.rollerCount; GameWorld.idx++) {
                            for(int j = 0; j < GameWorld.rollerX[GameWorld.idx].length; j++)
                                if(GameWorld.rollerY[GameWorld.idx] + 1 == GameWorld.playerY && GameWorld.rollerX[GameWorld.idx][j] > GameWorld.playerX - GameWorld.sideReach && GameWorld.rollerX[GameWorld.idx][j] < GameWorld.playerX + GameWorld.sideReach) {
                                    GameWorld.rollerPressed[GameWorld.idx][j] = 1;
                                    if(GameWorld.turretState[GameWorld.rollerTurret[GameWorld.idx]] < 11)
                                        GameWorld.turretState[GameWorld.rollerTurret[GameWorld.idx]] = 11;
                                } else {
                                    GameWorld.rollerPressed[GameWorld.idx][j] = 0;
                                }

                        }

                    } else {
                        GameWorld.state = 9;
                        GameWorld.stateTimer = 0;
                        GameWorld.frame = 8;
                        GameWorld.velY = 4;
                        // When there is also no floor a further cell down behind the trailing
                        // foot, the player turns around and gets a push of 1 px per tick back.
                        if((GameWorld.flagsAt(GameWorld.playerX - GameWorld.dir * GameWorld.footReach, GameWorld.playerY + GameWorld.tileSize) & 1) != 1) {
                            GameWorld.velX = GameWorld.dir = -GameWorld.dir;
                            GameWorld.frame = 9;
                        }
                    }
                    // velX decays by 1 per tick. Released from 4, the player glides 3 + 2 + 1 = 6
                    // px and returns to state 1 on the fourth tick.
                    if(GameWorld.velX > 0)
                        GameWorld.velX--;
                    else
                    if(GameWorld.velX < 0)
                        GameWorld.velX++;
                    else {
                        GameWorld.state = 1;
                        GameWorld.stateTimer = 0;
                        GameWorld.frame = 0;
                    }
                    break;

                case 8: // '\b'
                    // In state 8, frame 29 shows for the first 4 of every 16 ticks, and frame 25
                    // the rest of the time.
                    if(++GameWorld.stateTimer > 60)
                        GameWorld.stateTimer = 0;
                    if(GameWorld.stateTimer % 16 < 4)
                        GameWorld.frame = 29;
                    else
                        GameWorld.frame = 25;
                    break;

                case 9: // '\t'
                    // Falling: velY grows by 1 per tick up to 20. Landing is safe only within 10
                    // ticks of falling, which from velY 4 covers 4 + 5 + ... + 13 = 85 px. Longer
                    // falls, or landing on flag 0x4000, start the fatal fall (state 23).
                    GameWorld.playerY += GameWorld.velY;
                    GameWorld.stateTimer++;
                    if(GameWorld.dir > 0 && (GameWorld.flagsAt(GameWorld.playerX + GameWorld.sideReach, GameWorld.playerY - 1) & 2) != 2 && (GameWorld.flagsAt(GameWorld.playerX + GameWorld.sideReach, GameWorld.playerY - GameWorld.bodyHeight) & 2) != 2)
                        GameWorld.playerX += GameWorld.velX;
                    else
                    if(GameWorld.dir < 0 && (GameWorld.flagsAt(GameWorld.playerX - GameWorld.sideReach, GameWorld.playerY - 1) & 4) != 4 && (GameWorld.flagsAt(GameWorld.playerX - GameWorld.sideReach, GameWorld.playerY - GameWorld.bodyHeight) & 4) != 4)
                        GameWorld.playerX += GameWorld.velX;
                    if(GameWorld.velX > 0)
                        GameWorld.velX--;
                    else
                    if(GameWorld.velX < 0)
                        GameWorld.velX++;
                    if(++GameWorld.velY > 20)
                        GameWorld.velY = 20;
                    if((GameWorld.flagsAt(GameWorld.playerX, GameWorld.playerY) & 1) == 1) {
                        if(GameWorld.stateTimer < 11 && (GameWorld.flagsAt(GameWorld.playerX, GameWorld.playerY) & 0x4000) != 16384) {
                            GameWorld.frame = 0;
                            GameWorld.state = 1;
                            Midlet.sound = 0;
                        } else {
                            GameWorld.state = 23;
                            GameWorld.frame = 40;
                        }
                        // On landing the feet snap to the 24 px grid line.
                        GameWorld.playerY = GameWorld.playerY / 24 * 24;
                        GameWorld.stateTimer = 0;
                    }
                    // Platforms catch the player within 12 px across and from 3 px above to 20 px
                    // below their top, however long the fall was.
                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.platformCount; GameWorld.idx++)
                        if(GameWorld.playerX >= GameWorld.platformX[GameWorld.idx] - 12 && GameWorld.playerX <= GameWorld.platformX[GameWorld.idx] + 12 && GameWorld.playerY >= GameWorld.platformY[GameWorld.idx] - 3 && GameWorld.playerY <= GameWorld.platformY[GameWorld.idx] + 20) {
                            GameWorld.playerY = GameWorld.platformY[GameWorld.idx];
                            GameWorld.state = 1;
                            Midlet.sound = 0;
                            GameWorld.onPlatform = GameWorld.idx;
                            GameWorld.stateTimer = 0;
                            GameWorld.frame = 0;
                            break stateSwitch;
                        }

                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.liftCount; GameWorld.idx++)
                        if(GameWorld.playerX >= GameWorld.liftX[GameWorld.idx] && GameWorld.playerX <= GameWorld.liftX[GameWorld.idx] + 48 && GameWorld.playerY >= GameWorld.liftY[GameWorld.idx] - 1 && GameWorld.playerY - GameWorld.bodyHeight <= GameWorld.liftY[GameWorld.idx]) {
                            GameWorld.playerY = GameWorld.liftY[GameWorld.idx];
                            GameWorld.onLift = GameWorld.idx;
                            // Landing on a lift after 11 or more ticks goes straight to state 10
                            // with sound 1, skipping the fatal fall.
                            if(GameWorld.stateTimer >= 11) {
                                GameWorld.frame = 42;
                                GameWorld.state = 10;
                                Midlet.sound = 1;
                            } else {
                                GameWorld.state = 1;
                                Midlet.sound = 0;
                                GameWorld.frame = 0;
                            }
                            GameWorld.stateTimer = 0;
                            break stateSwitch;
                        }

                    // Ledges can be grabbed only in the first 7 ticks of a fall.
                    if(((GameWorld.flagsAt(GameWorld.playerX + GameWorld.sideReach, GameWorld.playerY - 24) & 1) != 1 && (GameWorld.flagsAt(GameWorld.playerX + GameWorld.sideReach, GameWorld.playerY - 4) & 1) == 1 && GameWorld.dir == 1 || (GameWorld.flagsAt(GameWorld.playerX - GameWorld.sideReach, GameWorld.playerY - 24) & 1) != 1 && (GameWorld.flagsAt(GameWorld.playerX - GameWorld.sideReach, GameWorld.playerY - 4) & 1) == 1 && GameWorld.dir == -1) && GameWorld.stateTimer < 7) {
                        GameWorld.state = 11;
                        Midlet.sound = 0;
                        GameWorld.effectColor = 11760896;
                        GameWorld.chargeMax = 20;
                        GameWorld.charge = 20;
                        GameWorld.playerY = (GameWorld.playerY - 4) / 24 * 24 + 18;
                        if(GameWorld.dir == 1) {
                            GameWorld.playerX = (GameWorld.playerX + GameWorld.sideReach) / 24 * 24 - GameWorld.sideReach;
                        } else {
                            GameWorld.playerX = GameWorld.playerX / 24 * 24 + GameWorld.sideReach - 2;
                        }
                        GameWorld.stateTimer = 0;
                        GameWorld.frame = 15;
                        break;
                    }
                    // Landing on a crate follows the same 11-tick rule as landing on the floor.
                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.crateCount; GameWorld.idx++)
                        if(GameWorld.playerY > GameWorld.crateY[GameWorld.idx] && GameWorld.playerY < GameWorld.crateY[GameWorld.idx] + 24 && GameWorld.playerX + GameWorld.footReach > GameWorld.crateX[GameWorld.idx] && GameWorld.playerX - GameWorld.footReach < GameWorld.crateX[GameWorld.idx] + 24) {
                            GameWorld.playerY = GameWorld.crateY[GameWorld.idx];
                            GameWorld.onCrate = GameWorld.idx;
                            if(GameWorld.stateTimer >= 11) {
                                GameWorld.state = 23;
                                GameWorld.frame = 40;
                                break stateSwitch;
                            }
                            GameWorld.frame = 0;
                            GameWorld.state = 1;
                            Midlet.sound = 0;
                            break stateSwitch;
                        }

                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.beamCount; GameWorld.idx++)
                        if(GameWorld.beamState[GameWorld.idx] != 0 && GameWorld.playerY >= GameWorld.beamY[GameWorld.idx] && GameWorld.playerY <= GameWorld.beamY[GameWorld.idx] + 48 + GameWorld.bodyHeight && GameWorld.playerX > GameWorld.beamX[GameWorld.idx] - 6 && GameWorld.playerX < GameWorld.beamX[GameWorld.idx] + 10) {
                            GameWorld.state = 22;
                            GameWorld.frame = 32;
                        }

                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.mineCount; GameWorld.idx++)
                        if(GameWorld.mineTimer[GameWorld.idx] < 80 && GameWorld.playerY > GameWorld.mineY[GameWorld.idx] - 15 && GameWorld.playerY < GameWorld.mineY[GameWorld.idx] + 2 && GameWorld.playerX > GameWorld.mineX[GameWorld.idx] - 6 && GameWorld.playerX < GameWorld.mineX[GameWorld.idx] + 6) {
                            GameWorld.blastX = GameWorld.mineX[GameWorld.idx];
                            GameWorld.blastY = GameWorld.mineY[GameWorld.idx] - 6;
                            GameWorld.blastTimer = 0;
                            GameWorld.mineTimer[GameWorld.idx] = 81;
                        }

                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.rollerCount; GameWorld.idx++) {
                        for(int j = 0; j < GameWorld.rollerX[GameWorld.idx].length; j++)
                            if(GameWorld.rollerY[GameWorld.idx] > GameWorld.playerY && GameWorld.rollerY[GameWorld.idx] - 20 < GameWorld.playerY && GameWorld.rollerX[GameWorld.idx][j] > GameWorld.playerX - GameWorld.sideReach && GameWorld.rollerX[GameWorld.idx][j] < GameWorld.playerX + GameWorld.sideReach) {
                                GameWorld.rollerPressed[GameWorld.idx][j] = 1;
                                if(GameWorld.turretState[GameWorld.rollerTurret[GameWorld.idx]] < 11)
                                    GameWorld.turretState[GameWorld.rollerTurret[GameWorld.idx]] = 11;
                            } else {
                                GameWorld.rollerPressed[GameWorld.idx][j] = 0;
                            }

                    }

                    if(GameWorld.aux < 0)GameWorld.aux++;
                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.ropeCount; GameWorld.idx++) {
                        if(GameWorld.state != 23 && GameWorld.aux >= 0)
                            if(GameWorld.ropeEndX[GameWorld.idx] < GameWorld.ropeAnchorX[GameWorld.idx]) {
                                if(GameWorld.playerX > GameWorld.ropeEndX[GameWorld.idx] - GameWorld.sideReach && GameWorld.playerX < GameWorld.ropeAnchorX[GameWorld.idx] + GameWorld.sideReach && GameWorld.playerY - GameWorld.bodyHeight > GameWorld.ropeAnchorY[GameWorld.idx] && GameWorld.playerY - GameWorld.bodyHeight < GameWorld.ropeEndY[GameWorld.idx] - 20) {
                                    GameWorld.state = 31;
                                    clearHeld();
                                    GameWorld.frame = 57;
                                    GameWorld.stateTimer = 0;
                                    GameWorld.heldRope = GameWorld.idx;
                                    GameWorld.ropeLength[GameWorld.idx] = GameWorld.playerY - GameWorld.ropeAnchorY[GameWorld.idx];
                                    break;
                                }
                            } else if(GameWorld.playerX > GameWorld.ropeAnchorX[GameWorld.idx] - GameWorld.sideReach && GameWorld.playerX < GameWorld.ropeEndX[GameWorld.idx] + GameWorld.sideReach && GameWorld.playerY - GameWorld.bodyHeight > GameWorld.ropeAnchorY[GameWorld.idx] && GameWorld.playerY - GameWorld.bodyHeight < GameWorld.ropeEndY[GameWorld.idx] - 20) {
                                GameWorld.state = 31;
                                clearHeld();
                                GameWorld.frame = 57;
                                GameWorld.stateTimer = 0;
                                GameWorld.heldRope = GameWorld.idx;
                                GameWorld.ropeLength[GameWorld.idx] = GameWorld.playerY - GameWorld.ropeAnchorY[GameWorld.idx];
                                break;
                            }
                    }

                    break;

                case 7: // '\007'
                    // Using a lever takes 4 ticks, with frames 43, 44, 45 and 43. The lever flips
                    // on the third tick. From state 0 it becomes 1 when the player faces right,
                    // moving it 4 px left, or 2 when facing left. From any other state it returns
                    // to 0, undoing that shift.
                    if(GameWorld.stateTimer == 0) {
                        GameWorld.frame = 43;
                        Midlet.sound = 4;
                    }
                    else
                    if(GameWorld.stateTimer == 1)
                        GameWorld.frame = 44;
                    else
                    if(GameWorld.stateTimer == 2) {
                        GameWorld.frame = 45;
                        if(GameWorld.leverState[GameWorld.usedLever] == 0) {
                            if(GameWorld.dir > 0) {
                                GameWorld.leverState[GameWorld.usedLever] = 1;
                                GameWorld.leverX[GameWorld.usedLever] -= 4;
                            } else {
                                GameWorld.leverState[GameWorld.usedLever] = 2;
                            }
                            // leverAction picks what the lever drives: 0 a beam (switched off
                            // here), 1 a lift, 2 a portal pair, 3 a platform, 4 toggleTarget and 5
                            // triggerSwitch. A portal pair opens from 0 to 1, or closes from 2 to
                            // 3, at both ends, whichever way the lever moves.
                            switch(GameWorld.leverAction[GameWorld.usedLever]) {
                            case 0: // '\0'
                                GameWorld.beamState[GameWorld.leverTarget[GameWorld.usedLever]] = 0;
                                break;

                            case 1: // '\001'
                                GameWorld.liftState[GameWorld.leverTarget[GameWorld.usedLever]] = 1;
                                break;

                            case 2: // '\002'
                                if(GameWorld.portalState[GameWorld.leverTarget[GameWorld.usedLever]] == 0) {
                                    GameWorld.portalState[GameWorld.leverTarget[GameWorld.usedLever]] = 1;
                                    GameWorld.portalState[GameWorld.leverPair[GameWorld.usedLever]] = 1;
                                } else
                                if(GameWorld.portalState[GameWorld.leverTarget[GameWorld.usedLever]] == 2) {
                                    GameWorld.portalState[GameWorld.leverTarget[GameWorld.usedLever]] = 3;
                                    GameWorld.portalState[GameWorld.leverPair[GameWorld.usedLever]] = 3;
                                }
                                break;

                            case 3: // '\003'
                                if(GameWorld.platformState[GameWorld.leverTarget[GameWorld.usedLever]] == 0)
                                    GameWorld.platformState[GameWorld.leverTarget[GameWorld.usedLever]] = 1;
                                else
                                    GameWorld.platformState[GameWorld.leverTarget[GameWorld.usedLever]] = 0;
                                break;

                            case 4: // '\004'
                                GameWorld.toggleTarget(GameWorld.leverTarget[GameWorld.usedLever]);
                                break;

                            case 5: // '\005'
                                GameWorld.triggerSwitch();
                                break;

                            default:
                                break;
                            }
                        } else {
                            if(GameWorld.leverState[GameWorld.usedLever] == 1) {
                                GameWorld.leverState[GameWorld.usedLever] = 0;
                                GameWorld.leverX[GameWorld.usedLever] += 4;
                            } else {
                                GameWorld.leverState[GameWorld.usedLever] = 0;
                            }
                            // Switching the lever back turns the beam on and stops the lift; the
                            // portal, platform and other actions behave exactly as when switching
                            // on.
                            switch(GameWorld.leverAction[GameWorld.usedLever]) {
                            case 0: // '\0'
                                GameWorld.beamState[GameWorld.leverTarget[GameWorld.usedLever]] = 1;
                                break;

                            case 1: // '\001'
                                GameWorld.liftState[GameWorld.leverTarget[GameWorld.usedLever]] = 0;
                                break;

                            case 2: // '\002'
                                if(GameWorld.portalState[GameWorld.leverTarget[GameWorld.usedLever]] == 0) {
                                    GameWorld.portalState[GameWorld.leverTarget[GameWorld.usedLever]] = 1;
                                    GameWorld.portalState[GameWorld.leverPair[GameWorld.usedLever]] = 1;
                                } else
                                if(GameWorld.portalState[GameWorld.leverTarget[GameWorld.usedLever]] == 2) {
                                    GameWorld.portalState[GameWorld.leverTarget[GameWorld.usedLever]] = 3;
                                    GameWorld.portalState[GameWorld.leverPair[GameWorld.usedLever]] = 3;
                                }
                                break;

                            case 3: // '\003'
                                if(GameWorld.platformState[GameWorld.leverTarget[GameWorld.usedLever]] == 0)
                                    GameWorld.platformState[GameWorld.leverTarget[GameWorld.usedLever]] = 1;
                                else
                                    GameWorld.platformState[GameWorld.leverTarget[GameWorld.usedLever]] = 0;
                                break;

                            case 4: // '\004'
                                GameWorld.toggleTarget(GameWorld.leverTarget[GameWorld.usedLever]);
                                break;

                            case 5: // '\005'
                                GameWorld.triggerSwitch();
                                break;

                            default:
                                break;
                            }
                        }
                    } else
                    if(GameWorld.stateTimer == 3)
                        GameWorld.frame = 43;
                    if(++GameWorld.stateTimer == 4) {
                        GameWorld.state = 1;
                        GameWorld.frame = 0;
                        GameWorld.stateTimer = 0;
                    }
                    break;

                case 14: // '\016'
                    // Using a mine plays the same 4-frame animation. On the third tick, a mine in
                    // the first half of its cycle (timer below 40) explodes 12 px above itself.
                    // Otherwise it toggles between switched off (80) and restarting its cycle at
                    // 0.
                    if(GameWorld.stateTimer == 0) {
                        GameWorld.frame = 43;
                    }
                    else
                    if(GameWorld.stateTimer == 1)
                        GameWorld.frame = 44;
                    else
                    if(GameWorld.stateTimer == 2) {
                        GameWorld.frame = 45;
                        if(GameWorld.mineTimer[GameWorld.usedMine] < 40) {
                            GameWorld.explode(GameWorld.mineX[GameWorld.usedMine], GameWorld.mineY[GameWorld.usedMine] - 12);
                            GameWorld.mineTimer[GameWorld.usedMine] = 81;
                            break;
                        }
                        if(GameWorld.mineTimer[GameWorld.usedMine] == 80)
                            GameWorld.mineTimer[GameWorld.usedMine] = 0;
                        else
                            GameWorld.mineTimer[GameWorld.usedMine] = 80;
                    } else
                    if(GameWorld.stateTimer == 3)
                        GameWorld.frame = 43;
                    if(++GameWorld.stateTimer == 4) {
                        GameWorld.state = 1;
                        GameWorld.frame = 0;
                        GameWorld.stateTimer = 0;
                    }
                    break;

                case 15: // '\017'
                    // Entering the low pose: bodyHeight 14 lowers every head-height test, and
                    // state 16 later restores it to 32.
                    GameWorld.frame = 24;
                    GameWorld.state = 8;
                    GameWorld.stateTimer = 0;
                    GameWorld.bodyHeight = 14;
                    break;

                case 10: // '\n'
                    // In state 10, aux counts ticks, and after more than 10 the game-over screen
                    // takes over with input cleared.
                    if(++GameWorld.aux > 10) {
                        clearHeld();
                        clearJustPressed();
                        screenState = 8;
                    }
                    break;

                case 20: // '\024'
                    GameWorld.frame = 30;
                    break;

                case 21: // '\025'
                    GameWorld.frame = 31;
                    GameWorld.state = 20;
                    break;

                case 16: // '\020'
                    GameWorld.frame = 24;
                    GameWorld.state = 1;
                    GameWorld.bodyHeight = 32;
                    clearHeld();
                    break;

                case 17: // '\021'
                    // Low-pose movement frames cycle 25 to 28.
                    if(++GameWorld.frame < 25)
                        GameWorld.frame = 25;
                    if(GameWorld.frame >= 29)
                        GameWorld.frame = 25;
                    // x moves only when there is floor (flag 1) under the leading side, so this
                    // movement never goes off an edge.
                    if(((GameWorld.flagsAt(GameWorld.playerX + GameWorld.wideReach, GameWorld.playerY) & 1) == 1 || GameWorld.velX <= 0) && ((GameWorld.flagsAt(GameWorld.playerX - GameWorld.wideReach, GameWorld.playerY) & 1) == 1 || GameWorld.velX >= 0))
                        GameWorld.playerX += GameWorld.velX;
                    if(GameWorld.velX > 0)
                        GameWorld.velX--;
                    else
                    if(GameWorld.velX < 0)
                        GameWorld.velX++;
                    else {
                        GameWorld.state = 8;
                        GameWorld.stateTimer = 0;
                        GameWorld.frame = 25;
                    }
                    if(GameWorld.keyState == 0 && GameWorld.playerX > GameWorld.keyX - 5 && GameWorld.playerX < GameWorld.keyX + 5 && (GameWorld.playerY == GameWorld.keyY + 12 || GameWorld.playerY == GameWorld.keyY + 24)) {
                        GameWorld.keyScreenX = GameWorld.keyX - GameWorld.cameraX;
                        GameWorld.keyScreenY = GameWorld.keyY - GameWorld.cameraY;
                        GameWorld.keyState = 1;
                        GameWorld.hasKey = true;
                        Midlet.sound = 5;
                    }
                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.hintCount; GameWorld.idx++) {
                        if(!GameWorld.hintActive[GameWorld.idx])
                            continue;
                        if(GameWorld.playerX / GameWorld.tileSize == GameWorld.hintTileX[GameWorld.idx] && (GameWorld.playerY - 1) / GameWorld.tileSize == GameWorld.hintTileY[GameWorld.idx]) {
                            GameWorld.hintActive[GameWorld.idx] = false;
                            HelpScreen.hintPage = GameWorld.hintPages[GameWorld.idx];
                            GameWorld.hintPending = 1;
                        }
                        break;
                    }

                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.itemCount; GameWorld.idx++)
                        if(GameWorld.itemState[GameWorld.idx] == 0 && GameWorld.playerX > GameWorld.itemX[GameWorld.idx] - 5 && GameWorld.playerX < GameWorld.itemX[GameWorld.idx] + 5 && GameWorld.playerY == GameWorld.itemY[GameWorld.idx] + 22) {
                            GameWorld.itemScreenX[GameWorld.idx] = GameWorld.itemX[GameWorld.idx] - GameWorld.cameraX;
                            GameWorld.itemScreenY[GameWorld.idx] = GameWorld.itemY[GameWorld.idx] - GameWorld.cameraY;
                            GameWorld.itemState[GameWorld.idx] = 1;
                            GameWorld.heldItem = GameWorld.idx;
                            Midlet.sound = 5;
                            break;
                        }

                    // This state uses a wider beam box, from -8 to +12 px, and frame 36.
                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.beamCount; GameWorld.idx++)
                        if(GameWorld.beamState[GameWorld.idx] != 0 && GameWorld.playerY >= GameWorld.beamY[GameWorld.idx] && GameWorld.playerY <= GameWorld.beamY[GameWorld.idx] + 48 + GameWorld.bodyHeight && GameWorld.playerX > GameWorld.beamX[GameWorld.idx] - 8 && GameWorld.playerX < GameWorld.beamX[GameWorld.idx] + 12) {
                            GameWorld.state = 22;
                            GameWorld.frame = 36;
                        }

                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.mineCount; GameWorld.idx++)
                        if(GameWorld.mineTimer[GameWorld.idx] < 80 && GameWorld.playerY > GameWorld.mineY[GameWorld.idx] - 12 && GameWorld.playerY < GameWorld.mineY[GameWorld.idx] + 2 && GameWorld.playerX > GameWorld.mineX[GameWorld.idx] - 6 && GameWorld.playerX < GameWorld.mineX[GameWorld.idx] + 6) {
                            GameWorld.blastX = GameWorld.mineX[GameWorld.idx];
                            GameWorld.blastY = GameWorld.mineY[GameWorld.idx] - 6;
                            GameWorld.blastTimer = 0;
                            GameWorld.mineTimer[GameWorld.idx] = 81;
                        }

                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.rollerCount; GameWorld.idx++) {
                        for(int j = 0; j < GameWorld.rollerX[GameWorld.idx].length; j++)
                            if(GameWorld.rollerY[GameWorld.idx] + 1 == GameWorld.playerY && GameWorld.rollerX[GameWorld.idx][j] > GameWorld.playerX - GameWorld.sideReach && GameWorld.rollerX[GameWorld.idx][j] < GameWorld.playerX + GameWorld.sideReach) {
                                GameWorld.rollerPressed[GameWorld.idx][j] = 1;
                                if(GameWorld.turretState[GameWorld.rollerTurret[GameWorld.idx]] < 11)
                                    GameWorld.turretState[GameWorld.rollerTurret[GameWorld.idx]] = 11;
                            } else {
                                GameWorld.rollerPressed[GameWorld.idx][j] = 0;
                            }

                    }

                    // Moving into a crate in this state pushes the player back to pushReach from
                    // the crate's side instead of grabbing it.
                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.crateCount; GameWorld.idx++)
                        if(GameWorld.playerY == GameWorld.crateY[GameWorld.idx] + 24 && GameWorld.playerX + GameWorld.pushReach > GameWorld.crateX[GameWorld.idx] && GameWorld.playerX - GameWorld.pushReach < GameWorld.crateX[GameWorld.idx] + 24) {
                            if(GameWorld.playerX < GameWorld.crateX[GameWorld.idx])
                                GameWorld.playerX = GameWorld.crateX[GameWorld.idx] - GameWorld.pushReach;
                            else
                                GameWorld.playerX = GameWorld.crateX[GameWorld.idx] + 24 + GameWorld.pushReach;
                            break;
                        }

                    break;

                case 11: // '\013'
                    // State 11 frames: 16 on tick 1, then 6, 17 and 18 by stateTimer % 3.
                    if(GameWorld.stateTimer == 1)
                        GameWorld.frame = 16;
                    else
                    if(GameWorld.stateTimer % 3 == 0)
                        GameWorld.frame = 6;
                    else
                    if(GameWorld.stateTimer % 3 == 1)
                        GameWorld.frame = 17;
                    else
                    if(GameWorld.stateTimer % 3 == 2)
                        GameWorld.frame = 18;
                    GameWorld.stateTimer++;
                    // The bar drains by 1 per tick while hanging, and after 21 ticks the player
                    // lets go.
                    GameWorld.charge--;
                    // A lift exactly at head height knocks the player off. A lift rising to within
                    // 12 px above the feet becomes the floor, ending in state 1.
                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.liftCount; GameWorld.idx++)
                        if(GameWorld.playerX > GameWorld.liftX[GameWorld.idx] && GameWorld.playerX < GameWorld.liftX[GameWorld.idx] + 48) {
                            if(GameWorld.liftY[GameWorld.idx] == GameWorld.playerY - GameWorld.bodyHeight) {
                                GameWorld.frame = 14;
                                GameWorld.state = 9;
                                GameWorld.charge = 0;
                                GameWorld.chargeMax = 0;
                                GameWorld.stateTimer = 0;
                                GameWorld.velY = 4;
                                GameWorld.velX = -GameWorld.dir;
                            } else
                            if(GameWorld.liftY[GameWorld.idx] < GameWorld.playerY && GameWorld.liftY[GameWorld.idx] > GameWorld.playerY - 12) {
                                GameWorld.playerY = GameWorld.liftY[GameWorld.idx];
                                GameWorld.state = 1;
                                GameWorld.charge = 0;
                                GameWorld.chargeMax = 0;
                                GameWorld.onLift = GameWorld.idx;
                                GameWorld.stateTimer = 0;
                                GameWorld.frame = 0;
                            }
                        }

                    // Only a platform exactly 16 px to either side knocks the player off.
                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.platformCount; GameWorld.idx++)
                        if(GameWorld.playerX == GameWorld.platformX[GameWorld.idx] + 16 || GameWorld.playerX == GameWorld.platformX[GameWorld.idx] - 16) {
                            GameWorld.frame = 14;
                            GameWorld.state = 9;
                            GameWorld.charge = 0;
                            GameWorld.chargeMax = 0;
                            GameWorld.stateTimer = 0;
                            GameWorld.velY = 4;
                            GameWorld.velX = -GameWorld.dir;
                        }

                    // A crate reaching the player's head from either side, or from directly above,
                    // also knocks the player off, falling from 6 px per tick.
                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.crateCount; GameWorld.idx++)
                        if(GameWorld.dir > 0 && GameWorld.playerX < GameWorld.crateX[GameWorld.idx] && GameWorld.playerX + GameWorld.wideReach > GameWorld.crateX[GameWorld.idx] && GameWorld.playerY - GameWorld.bodyHeight > GameWorld.crateY[GameWorld.idx] && GameWorld.playerY - GameWorld.bodyHeight < GameWorld.crateY[GameWorld.idx] + 24) {
                            GameWorld.frame = 14;
                            GameWorld.state = 9;
                            GameWorld.charge = 0;
                            GameWorld.chargeMax = 0;
                            GameWorld.stateTimer = 0;
                            GameWorld.velY = 6;
                            GameWorld.velX = -GameWorld.dir;
                        } else
                        if(GameWorld.dir < 0 && GameWorld.playerX > GameWorld.crateX[GameWorld.idx] + 24 && GameWorld.playerX - GameWorld.wideReach < GameWorld.crateX[GameWorld.idx] + 24 && GameWorld.playerY - GameWorld.bodyHeight > GameWorld.crateY[GameWorld.idx] && GameWorld.playerY - GameWorld.bodyHeight < GameWorld.crateY[GameWorld.idx] + 24) {
                            GameWorld.frame = 14;
                            GameWorld.state = 9;
                            GameWorld.charge = 0;
                            GameWorld.chargeMax = 0;
                            GameWorld.stateTimer = 0;
                            GameWorld.velY = 6;
                            GameWorld.velX = -GameWorld.dir;
                        } else
                        if(GameWorld.playerX > GameWorld.crateX[GameWorld.idx] && GameWorld.playerX < GameWorld.crateX[GameWorld.idx] + 24 && GameWorld.playerY - GameWorld.bodyHeight > GameWorld.crateY[GameWorld.idx] && GameWorld.playerY - GameWorld.bodyHeight < GameWorld.crateY[GameWorld.idx] + 24) {
                            GameWorld.frame = 14;
                            GameWorld.state = 9;
                            GameWorld.charge = 0;
                            GameWorld.chargeMax = 0;
                            GameWorld.stateTimer = 0;
                            GameWorld.velY = 6;
                            GameWorld.velX = -GameWorld.dir;
                        }

                    if(GameWorld.stateTimer > 20) {
                        GameWorld.frame = 14;
                        GameWorld.state = 9;
                        GameWorld.charge = 0;
                        GameWorld.chargeMax = 0;
                        GameWorld.stateTimer = 0;
                        GameWorld.velY = 6;
                        GameWorld.velX = -GameWorld.dir;
                    }
                    break;

                case 12: // '\f'
                    // Climbing with velY -6 and 2 px per tick sideways rises 21 px and moves 12 px
                    // forward before the fall at 4 px per tick.
                    if(GameWorld.velY == -4)
                        GameWorld.frame = 8;
                    GameWorld.playerY += GameWorld.velY;
                    GameWorld.playerX += GameWorld.velX;
                    if(++GameWorld.velY == 0) {
                        GameWorld.state = 9;
                        GameWorld.stateTimer = 0;
                        GameWorld.frame = 8;
                        GameWorld.velY = 4;
                    }
                    break;

                case 13: // '\r'
                    GameWorld.frame = 9;
                    GameWorld.state = 1;
                    break;

                case 28: // '\034'
                    // Holding a crate loops over 10 ticks and shows frame 52 on the last two.
                    if(++GameWorld.stateTimer == 10) {
                        GameWorld.stateTimer = 0;
                        GameWorld.frame = 46;
                        break;
                    }
                    if(GameWorld.stateTimer > 7)
                        GameWorld.frame = 52;
                    break;

                case 29: // '\035'
                    // Pulling lasts 12 ticks of frames 46 to 51, moving the crate and player 1 px
                    // per tick against the facing, 12 px in all.
                    if(++GameWorld.frame < 46 || GameWorld.frame > 51)
                        GameWorld.frame = 46;
                    if(++GameWorld.stateTimer == 12) {
                        GameWorld.state = 28;
                        GameWorld.frame = 46;
                        GameWorld.stateTimer = 0;
                    }
                    GameWorld.crateX[GameWorld.aux] -= GameWorld.dir;
                    GameWorld.playerX -= GameWorld.dir;
                    break;

                case 27: // '\033'
                    // Pushing lasts 12 ticks at 1 px per tick. The crate stops when the cell at
                    // its leading edge has that side's wall flag or flag 0x1000; the timer still
                    // runs, so a blocked push also ends after 12 ticks.
                    if(++GameWorld.frame < 46 || GameWorld.frame > 51)
                        GameWorld.frame = 46;
                    if(++GameWorld.stateTimer == 12) {
                        GameWorld.state = 28;
                        GameWorld.frame = 46;
                        GameWorld.stateTimer = 0;
                    }
                    if(GameWorld.dir == 1 && ((GameWorld.flagsAt(GameWorld.crateX[GameWorld.aux] + 24, GameWorld.crateY[GameWorld.aux] + 2) & 2) == 2 || (GameWorld.flagsAt(GameWorld.crateX[GameWorld.aux] + 24, GameWorld.crateY[GameWorld.aux] + 2) & 0x1000) == 4096) || GameWorld.dir == -1 && ((GameWorld.flagsAt(GameWorld.crateX[GameWorld.aux], GameWorld.crateY[GameWorld.aux] + 2) & 4) == 4 || (GameWorld.flagsAt(GameWorld.crateX[GameWorld.aux], GameWorld.crateY[GameWorld.aux] + 2) & 0x1000) == 4096)) {
                        break;
                    }
                    GameWorld.crateX[GameWorld.aux] += GameWorld.dir;
                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.hintCount; GameWorld.idx++) {
                        if(!GameWorld.hintActive[GameWorld.idx])
                            continue;
                        if(GameWorld.playerX / GameWorld.tileSize == GameWorld.hintTileX[GameWorld.idx] && (GameWorld.playerY - 1) / GameWorld.tileSize == GameWorld.hintTileY[GameWorld.idx]) {
                            GameWorld.hintActive[GameWorld.idx] = false;
                            HelpScreen.hintPage = GameWorld.hintPages[GameWorld.idx];
                            GameWorld.hintPending = 1;
                        }
                        break;
                    }

                    // When neither bottom corner has floor, the crate drops. x snaps to the
                    // nearest 24 px column with (x + 10) / 24 * 24, so 59 becomes 48 and 62
                    // becomes 72, and the fall starts at 6 px per tick.
                    if((GameWorld.flagsAt(GameWorld.crateX[GameWorld.aux] + 2, GameWorld.crateY[GameWorld.aux] + 24) & 1) != 1 && (GameWorld.flagsAt(GameWorld.crateX[GameWorld.aux] + 22, GameWorld.crateY[GameWorld.aux] + 24) & 1) != 1) {
                        GameWorld.crateX[GameWorld.aux] = (GameWorld.crateX[GameWorld.aux] + 10) / 24 * 24;
                        GameWorld.crateState[GameWorld.aux] = 9;
                        GameWorld.crateFall[GameWorld.aux] = 6;
                        GameWorld.state = 1;
                        GameWorld.frame = 0;
                        GameWorld.stateTimer = 0;
                    } else {
                        GameWorld.playerX += GameWorld.dir;
                    }
                    break;

                case 23: // '\027'
                    // In the fatal fall, frame 40 and then 41 is held, and sound 1 plays once, at
                    // frame 40.
                    if(GameWorld.frame == 40)
                        Midlet.sound = 1;
                    if(++GameWorld.frame > 41)
                        GameWorld.frame = 41;
                    for(GameWorld.idx = 0; GameWorld.idx < GameWorld.platformCount; GameWorld.idx++)
                        if(GameWorld.playerX >= GameWorld.platformX[GameWorld.idx] - 12 && GameWorld.playerX <= GameWorld.platformX[GameWorld.idx] + 12 && GameWorld.playerY >= GameWorld.platformY[GameWorld.idx] - 3 && GameWorld.playerY <= GameWorld.platformY[GameWorld.idx] + 20) {
                            GameWorld.playerY = GameWorld.platformY[GameWorld.idx];
                            GameWorld.state = 10;
                            GameWorld.stateTimer = 0;
                            GameWorld.frame = 42;
                            break stateSwitch;
                        }

                    // The fall ends on a floor cell 2 px above the feet, snapping to the grid;
                    // state 10 then counts toward game over.
                    if((GameWorld.flagsAt(GameWorld.playerX, GameWorld.playerY - 2) & 1) == 1) {
                        GameWorld.frame = 42;
                        GameWorld.playerY = GameWorld.playerY / 24 * 24;
                        GameWorld.state = 10;
                        clearHeld();
                    } else {
                        GameWorld.playerY += GameWorld.velY;
                        GameWorld.velY++;
                        GameWorld.playerX += GameWorld.velX;
                        if(GameWorld.velX < 0)GameWorld.velX++;
                        else if(GameWorld.velX > 0)GameWorld.velX--;
                        if(GameWorld.velY > 20)
                            GameWorld.velY = 20;
                    }
                    break;

                case 22: // '\026'
                    // In state 22 frames advance to 36, which plays the sound, then loop over 38
                    // and 39. The player falls until on floor, and state 10 follows at frame 39.
                    if(++GameWorld.frame == 36)
                        Midlet.sound = 1;
                    if(GameWorld.frame == 40)
                        GameWorld.frame = 38;
                    if((GameWorld.flagsAt(GameWorld.playerX, GameWorld.playerY) & 1) != 1) {
                        GameWorld.playerY += GameWorld.velY;
                        if(++GameWorld.velY > 20)
                            GameWorld.velY = 20;
                    } else {
                        if(GameWorld.frame == 39) {
                            GameWorld.playerY = GameWorld.playerY / 24 * 24;
                            GameWorld.state = 10;
                            clearHeld();
                        }
                    }
                    break;

                case 31: // '\037'
                    // Hanging still on the rope shows frame 58 for 10 of every 40 ticks, and frame
                    // 59 otherwise.
                    if(++GameWorld.stateTimer == 40)
                        GameWorld.stateTimer = 0;
                    if(GameWorld.stateTimer < 10) {
                        GameWorld.frame = 58;
                    } else {
                        GameWorld.frame = 59;
                    }
                    break;

                case 32: // '\040'
                    // Frames alternate while climbing up; going down uses frame 59.
                    if(GameWorld.velY < 0) {
                        if(++GameWorld.stateTimer > 5)
                            GameWorld.stateTimer = 0;
                        if(GameWorld.stateTimer > 3)
                            GameWorld.frame = 60;
                        else
                            GameWorld.frame = 58;
                    } else {
                        GameWorld.frame = 59;
                    }
                    GameWorld.playerY += GameWorld.velY;
                    GameWorld.ropeLength[GameWorld.heldRope] += GameWorld.velY;
                    // Climbing past ropeMaxLength drops the player and resets the rope to its rest
                    // length. Climbing above the anchor clamps the head to it.
                    if(GameWorld.ropeMaxLength[GameWorld.heldRope] - GameWorld.ropeLength[GameWorld.heldRope] < 0) {
                        GameWorld.ropeLength[GameWorld.heldRope] = GameWorld.ropeRestLength[GameWorld.heldRope];
                        GameWorld.heldRope = -1;
                        GameWorld.state = 9;
                        GameWorld.stateTimer = 0;
                        GameWorld.velX = 3 * GameWorld.dir;
                        GameWorld.frame = 8;
                        GameWorld.velY = 4;
                    } else if(GameWorld.playerY - GameWorld.bodyHeight < GameWorld.ropeAnchorY[GameWorld.heldRope]) {
                        GameWorld.playerY = GameWorld.ropeAnchorY[GameWorld.heldRope] + GameWorld.bodyHeight;
                        GameWorld.ropeLength[GameWorld.heldRope] = GameWorld.playerY - 10 - GameWorld.ropeAnchorY[GameWorld.heldRope];
                    }
                    if(GameWorld.velY > 0)
                        GameWorld.velY--;
                    else
                    if(GameWorld.velY < 0)
                        GameWorld.velY++;
                    else {
                        GameWorld.state = 31;
                        GameWorld.stateTimer = 0;
                    }
                    break;

                case 33: // '\041'
                    GameWorld.frame = 61;
                    // Turning on the rope moves 4 px across it and flips dir.
                    GameWorld.playerX += GameWorld.dir << 2;
                    GameWorld.dir = -GameWorld.dir;
                    GameWorld.state = 31;
                    GameWorld.stateTimer = 0;
                    break;

                case 34: // '\"'
                    // At charge 0 the ball bobs in the hands over an 11-tick cycle. While
                    // charging, charge rises by 1 per tick, and on reaching 41 the ball explodes
                    // in the hands, 10 px above the feet.
                    if(GameWorld.charge == 0) {
                        if(++GameWorld.stateTimer > 10)
                            GameWorld.stateTimer = 0;
                        if(GameWorld.stateTimer > 7) {
                            GameWorld.frame = 62;
                            GameWorld.itemY[GameWorld.heldItem] = GameWorld.playerY - 21;
                            GameWorld.itemX[GameWorld.heldItem] = GameWorld.playerX;
                        } else {
                            GameWorld.frame = 63;
                            GameWorld.itemY[GameWorld.heldItem] = GameWorld.playerY - 20;
                            GameWorld.itemX[GameWorld.heldItem] = GameWorld.playerX - 1;
                        }
                    } else {
                        GameWorld.frame = 64;
                        if(++GameWorld.charge > GameWorld.chargeMax) {
                            GameWorld.chargeMax = 0;
                            GameWorld.charge = 0;
                            GameWorld.blastX = GameWorld.playerX;
                            GameWorld.blastY = GameWorld.playerY - 10;
                            GameWorld.blastTimer = 0;
                            GameWorld.itemState[GameWorld.heldItem] = 6;
                            GameWorld.itemBob[GameWorld.heldItem] = 0;
                            GameWorld.itemX[GameWorld.heldItem] = GameWorld.itemHomeX[GameWorld.heldItem];
                            GameWorld.itemY[GameWorld.heldItem] = GameWorld.itemHomeY[GameWorld.heldItem];
                            break;
                        }
                        // releasing the button throws the item with the charged strength
                        if (!heldKeys[5]) {
                            // Throw speed scales with charge: 20 gives velX 10 * dir and velY -4,
                            // and the highest, 40, gives 15 and -5.
                            GameWorld.itemVelX[GameWorld.heldItem] = GameWorld.dir * ((GameWorld.charge >> 2) + 5);
                            GameWorld.itemVelY[GameWorld.heldItem] = -(GameWorld.charge >> 4) - 3;
                            GameWorld.chargeMax = 0;
                            GameWorld.charge = 0;
                            GameWorld.state = 3;
                            GameWorld.frame = 19;
                            clearHeld();
                        }
                    }
                    break;

                case 30: // '\036'
                    // The unlock plays unlockFrames[0] to [9], then opens the exit (state 1) on
                    // tick 10, so unlockFrames needs at least 10 entries.
                    GameWorld.frame = GameWorld.unlockFrames[GameWorld.stateTimer];
                    if(++GameWorld.stateTimer == 10) {
                        Midlet.sound = 4;
                        GameWorld.exitState = 1;
                        GameWorld.stateTimer = 0;
                        GameWorld.state = 1;
                    }
                    break;

                case 35: // '%'
                    // Approaching a kick: walking frames at velX until within 20 px of the guard.
                    if(++GameWorld.frame >= 6)
                        GameWorld.frame = 0;
                    GameWorld.playerX += GameWorld.velX;
                    if(GameWorld.abs(GameWorld.playerX - GameWorld.guardX[GameWorld.kickedGuard]) <= 20) {
                        GameWorld.state = 36;
                        GameWorld.frame = 65;
                    }
                    break;

                case 36: // '$'
                    GameWorld.playerX += GameWorld.velX;
                    // velX halves each tick, 4, 2, 1, 0. At frame 67 the guard is launched at 7 px
                    // per tick in the facing direction and 3 up. At frame 69 the player goes to
                    // the low pose through state 15.
                    GameWorld.velX >>= 1;
                    if(++GameWorld.frame == 67) {
                        GameWorld.guardVelX[GameWorld.kickedGuard] = GameWorld.dir * 7;
                        GameWorld.guardVelY[GameWorld.kickedGuard] = -3;
                        GameWorld.guardState[GameWorld.kickedGuard] = 9;
                        GameWorld.guardTimer[GameWorld.kickedGuard] = 0;
                        GameWorld.guardAnim[GameWorld.kickedGuard] = 0;
                        GameWorld.kickedGuard = -1;
                    }
                    if(GameWorld.frame == 69)
                        GameWorld.state = 15;
                    break;

                case 37: // '&'
                    // Entering a portal: 3 ticks rising 2 px each (frames 54 to 56), after which
                    // the portal closes.
                    GameWorld.frame++;
                    GameWorld.playerY -= 2;
                    if(GameWorld.frame >= 56) {
                        GameWorld.state = 38;
                        GameWorld.portalState[GameWorld.usedPortal] = 3;
                        GameWorld.frame = 70;
                        GameWorld.stateTimer = 0;
                    }
                    break;

                case 38: // '\''
                    // After 14 ticks the player appears 30 px below the linked portal's top,
                    // closes that portal too, and starts to fall through state 39.
                    if(++GameWorld.stateTimer == 14) {
                        GameWorld.state = 39;
                        GameWorld.playerX = GameWorld.portalX[GameWorld.portalLink[GameWorld.usedPortal]];
                        GameWorld.playerY = GameWorld.portalY[GameWorld.portalLink[GameWorld.usedPortal]] + 30;
                        GameWorld.portalState[GameWorld.portalLink[GameWorld.usedPortal]] = 3;
                        GameWorld.usedPortal = -1;
                        GameWorld.frame = 31;
                    }
                    break;

                case 39: // '''
                    GameWorld.frame = 0;
                    GameWorld.stateTimer = 0;
                    GameWorld.state = 9;
                    break;

                case 40: // '('
                    // Entering the exit uses the portal's timing. The exit then closes (state 3),
                    // and after 14 more ticks the level ends.
                    GameWorld.frame++;
                    GameWorld.playerY -= 2;
                    if(GameWorld.frame >= 56) {
                        GameWorld.state = 41;
                        GameWorld.exitState = 3;
                        GameWorld.frame = 70;
                        GameWorld.stateTimer = 0;
                    }
                    break;

                case 41: // ')'
                    if(++GameWorld.stateTimer == 14)
                        GameWorld.state = 42;
                    break;

                case 42: // '*'
                    // levelTime held the start time in ms; it becomes the elapsed whole seconds
                    // shown on the level-end screen.
                    GameWorld.levelTime = (System.currentTimeMillis() - GameWorld.levelTime) / 1000L;
                    // Finishing the highest unlocked level unlocks the next, capped at 7, and
                    // stores it as one byte in the record the splash reads.
                    if(GameWorld.unlockedLevel <= GameWorld.currentLevel) {
                        GameWorld.unlockedLevel = GameWorld.currentLevel + 1;
                        if(GameWorld.unlockedLevel > 7) GameWorld.unlockedLevel = 7;
                        Midlet.save("level", new byte[] {
                            (byte)GameWorld.unlockedLevel
                        });
                    }
                    // The level is unloaded before the level-end images are loaded, and
                    // screenState 6 is already drawn by this tick's paint.
                    GameWorld.unloadLevel();
                    ImageLoader.load();
                    screenState = 6;
                    break;

                default:
                    break;
                }
                // The camera target follows the player with a lead of sixthWidth px in the facing
                // direction.
                GameWorld.camTargetX = GameWorld.playerX - GameWorld.halfWidth + GameWorld.sixthWidth * GameWorld.dir;
                GameWorld.camTargetY = GameWorld.playerY - GameWorld.lowerY;
                break;

            default:
                break;
            }
            // The effect asked for this tick plays once.
            Midlet.playSound();
            repaint();
            // serviceRepaints waits for the pending paint to finish, so this tick's frame is drawn
            // before the next update starts.
            serviceRepaints();
            try {
            	// After a 10 ms sleep, the thread yields until 50 ms have passed since the tick
            	// started. A tick that already took longer goes on at once.
            	Thread.sleep(10L);
            } catch(Exception e) {
            }
            while(System.currentTimeMillis() - currentTimeMillis < 50L)
            	Thread.yield();
    	}
    }

    /**
     * Records a key press in heldKeys. Directions, the action key and the soft keys also raise
     * pressedKeys; digits, star and pound do not.
     */
    public final void handleKeyPressed(int keyCode) {
        // When gameActionsFirst is set, game actions win over raw key codes. A key the device maps
        // to UP then lands in slot 2 even if it is also a digit key. Otherwise digits are matched
        // first, and only unmatched codes fall through to getGameAction.
        if (gameActionsFirst)
            switch (super.getGameAction(keyCode)) {
                case Canvas.UP:
                    heldKeys[2] = true;
                    pressedKeys[2] = true;
                    return;
                case Canvas.LEFT:
                    heldKeys[4] = true;
                    pressedKeys[4] = true;
                    return;
                case Canvas.RIGHT:
                    heldKeys[6] = true;
                    pressedKeys[6] = true;
                    return;
                case Canvas.DOWN:
                    heldKeys[8] = true;
                    pressedKeys[8] = true;
                    return;
                case Canvas.FIRE:
                    heldKeys[5] = true;
                    pressedKeys[5] = true;
                    return;
                // Remapping -21 and -22 lets the raw-code switch below treat them as soft keys 12
                // and 13, exactly like -6 and -7.
                default:
                    // Alternate soft key codes
                    if (keyCode == -21)
                        keyCode = -6;
                    else if (keyCode == -22)
                        keyCode = -7;
                    break;
            }
        switch (keyCode) {
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
                // Key codes KEY_NUM0 to KEY_NUM9 are consecutive, so subtracting KEY_NUM0 gives
                // slots 0 to 9. For example, KEY_NUM5 minus KEY_NUM0 is 5. Digits set only
                // heldKeys, and returning here keeps the game-action switch below from also
                // raising pressedKeys for them.
                heldKeys[keyCode - Canvas.KEY_NUM0] = true;
                return;
            case Canvas.KEY_STAR:
                heldKeys[10] = true;
                return;
            case Canvas.KEY_POUND:
                heldKeys[11] = true;
                return;
            // -5 is taken as the action key, and -6 and -7 as the soft keys in slots 12 and 13.
            case -5:
                heldKeys[5] = true;
                pressedKeys[5] = true;
                return;
            case -6:
                heldKeys[12] = true;
                pressedKeys[12] = true;
                return;
            case -7:
                heldKeys[13] = true;
                pressedKeys[13] = true;
                return;
        }
        // Codes that are neither digits, star, pound nor the three special codes fall back to
        // getGameAction here.
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                heldKeys[2] = true;
                pressedKeys[2] = true;
                return;
            case Canvas.LEFT:
                heldKeys[4] = true;
                pressedKeys[4] = true;
                return;
            case Canvas.RIGHT:
                heldKeys[6] = true;
                pressedKeys[6] = true;
                return;
            case Canvas.DOWN:
                heldKeys[8] = true;
                pressedKeys[8] = true;
                return;
            case Canvas.FIRE:
                heldKeys[5] = true;
                pressedKeys[5] = true;
                return;
        }
    }

    public final void handleKeyReleased(int keyCode) {
        // Release mirrors handleKeyPressed's order and key mapping but only clears heldKeys. A press
        // recorded in pressedKeys stays set until clearJustPressed runs, so a tap shorter than one
        // frame is not lost.
        if (gameActionsFirst)
            switch (super.getGameAction(keyCode)) {
                case Canvas.UP:
                    heldKeys[2] = false;
                    return;
                case Canvas.LEFT:
                    heldKeys[4] = false;
                    return;
                case Canvas.RIGHT:
                    heldKeys[6] = false;
                    return;
                case Canvas.DOWN:
                    heldKeys[8] = false;
                    return;
                case Canvas.FIRE:
                    heldKeys[5] = false;
                    return;
                default:
                    // Alternate soft key codes
                    if (keyCode == -21)
                        keyCode = -6;
                    else if (keyCode == -22)
                        keyCode = -7;
                    break;
            }
        switch (keyCode) {
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
                heldKeys[keyCode - Canvas.KEY_NUM0] = false;
                return;
            case Canvas.KEY_STAR:
                heldKeys[10] = false;
                return;
            case Canvas.KEY_POUND:
                heldKeys[11] = false;
                return;
            case -5:
                heldKeys[5] = false;
                return;
            case -6:
                heldKeys[12] = false;
                return;
            case -7:
                heldKeys[13] = false;
                return;
        }
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                heldKeys[2] = false;
                return;
            case Canvas.LEFT:
                heldKeys[4] = false;
                return;
            case Canvas.RIGHT:
                heldKeys[6] = false;
                return;
            case Canvas.DOWN:
                heldKeys[8] = false;
                return;
            case Canvas.FIRE:
                heldKeys[5] = false;
                return;
        }
    }

    /**
     * Dragging only moves the tracked point; pointerDown stays as the press set it.
     */
    protected final void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    protected final void pointerPressed(int x, int y) {
        pointerDown = true;
        pointerX = x;
        pointerY = y;
    }

    /**
     * A release ends the touch and leaves a tap for the current screen to use.
     */
    protected final void pointerReleased(int x, int y) {
        pointerDown = false;
        pointerTapped = true;
        pointerX = x;
        pointerY = y;
    }

    /**
     * Clears every held slot. run calls it when a screen change or one-shot action must not carry
     * a held key forward.
     */
    static void clearHeld() {
        for (int i = 0; i < 14; i++) heldKeys[i] = false;
    }
    
    /**
     * Clears every pressed flag. Screens call it once they have used, or chosen to ignore, the
     * tick's presses.
     */
    static void clearJustPressed() {
        for (int i = 0; i < 14; i++) pressedKeys[i] = false;
    }

    /**
     * Main rendering canvas for the game; paints every screen state.
     */
    protected final void paint(Graphics g) 
	{
		// Dispatch to the correct screen
		switch (screenState) 
		{
		    case 1: // Main game
			    // ===== Initialization =====
		        
			    g.setClip(0, 0, GameWorld.viewWidth, GameWorld.viewHeight + 1);
			    // From here the world is drawn in map coordinates. The translation subtracts the
			    // camera, and the clip keeps drawing to the view plus one row, leaving the HUD
			    // strip below it untouched.
			    g.translate(-GameWorld.cameraX, -GameWorld.cameraY);
			    
			    // The visible cell range runs from tileStartX and tileStartY for tilesX columns
			    // and tilesY rows.
			    GameWorld.tileEndX = GameWorld.tileStartX + GameWorld.tilesX;
			    GameWorld.tileEndY = GameWorld.tileStartY + GameWorld.tilesY;
			    
			    // rac lua
			    if (GameWorld.cameraX <= GameWorld.exitX + 27
			    	    && GameWorld.cameraX + GameWorld.viewWidth >= GameWorld.exitX - 27
			    	    && GameWorld.cameraY <= GameWorld.exitY + 38
				        && GameWorld.cameraY + GameWorld.viewHeight >= GameWorld.exitY)
			    {
			    	// The opening is filled black first. Both door halves are anchored at
			    	// the centre line, one by its right edge and one by its left.
			    	g.setColor(0x0);
				    // The black opening is twice exitHalfWidth wide and 38 px tall, so a closed
				    // exit (width 0) shows only the two halves meeting at the centre.
				    g.fillRect(GameWorld.exitX - GameWorld.exitHalfWidth, GameWorld.exitY, GameWorld.exitHalfWidth << 1, 38);
					g.drawImage(GameWorld.exitImages[0], GameWorld.exitX - GameWorld.exitHalfWidth, GameWorld.exitY, Graphics.TOP | Graphics.RIGHT);
					g.drawImage(GameWorld.exitImages[1], GameWorld.exitX + GameWorld.exitHalfWidth, GameWorld.exitY, Graphics.TOP | Graphics.LEFT);
			    }

			    // background (overlap tren lua)
			    GameWorld.drawBackground(g);
				
				// ===== Build background =====
			    
			    // build map
			    for (int xt = GameWorld.tileStartX; xt < GameWorld.tileEndX; xt++)
			    {
					for (int yt = GameWorld.tileStartY; yt < GameWorld.tileEndY; yt++)
					{
				        // tileMap is row-major with mapCols columns, and its entries are 1-based.
				        GameWorld.tileValue = GameWorld.tileMap[yt * GameWorld.mapCols + xt] - 1;
					    if (GameWorld.mode3D)
					    {
				            // In 3D mode, cells with flag 32 use the image 10 places later in
				            // tileImages.
				            if ((GameWorld.getTileFlags(xt, yt) & 32) == 32)
					            g.drawImage(GameWorld.tileImages[GameWorld.tileValue + 10], xt * GameWorld.tileSize, yt * GameWorld.tileSize, Graphics.TOP | Graphics.LEFT);
						    else
						    	g.drawImage(GameWorld.tileImages[GameWorld.tileValue], xt * GameWorld.tileSize, yt * GameWorld.tileSize, Graphics.TOP | Graphics.LEFT);
					    }
					    else
						    g.drawImage(GameWorld.tileImages[GameWorld.tileValue], xt * GameWorld.tileSize, yt * GameWorld.tileSize, Graphics.TOP | Graphics.LEFT);
					}
			    }
				
			    // ===== Build object =====
				
			    // for objects
			    for (GameWorld.drawIndex = 0; GameWorld.drawIndex < GameWorld.beamCount; GameWorld.drawIndex++)
			    {
				    if (GameWorld.beamX[GameWorld.drawIndex] <= GameWorld.cameraX + GameWorld.viewWidth && GameWorld.cameraX <= GameWorld.beamX[GameWorld.drawIndex]
				    		&& GameWorld.beamY[GameWorld.drawIndex] <= GameWorld.cameraY + GameWorld.viewHeight
						    && GameWorld.cameraY <= GameWorld.beamY[GameWorld.drawIndex])
				    {
					    // Beam images 0 and 1 follow the alternating states 1 and 2, and image 6
					    // is drawn for a beam that is off.
					    if (GameWorld.beamState[GameWorld.drawIndex] == 1)
						    g.drawImage(GameWorld.beamImages[0], GameWorld.beamX[GameWorld.drawIndex], GameWorld.beamY[GameWorld.drawIndex],
								    Graphics.TOP | Graphics.LEFT);
					    else if (GameWorld.beamState[GameWorld.drawIndex] == 2)
						    g.drawImage(GameWorld.beamImages[1], GameWorld.beamX[GameWorld.drawIndex], GameWorld.beamY[GameWorld.drawIndex],
								    Graphics.TOP | Graphics.LEFT);
					    else
					    	g.drawImage(GameWorld.beamImages[6], GameWorld.beamX[GameWorld.drawIndex], GameWorld.beamY[GameWorld.drawIndex],
								    Graphics.TOP | Graphics.LEFT);
				    }
			    }
			    // for lifts
			    for (GameWorld.drawIndex = 0; GameWorld.drawIndex < GameWorld.liftCount; GameWorld.drawIndex++)
			    {
				    if (GameWorld.liftX[GameWorld.drawIndex] <= GameWorld.cameraX + GameWorld.viewWidth && GameWorld.cameraX <= GameWorld.liftX[GameWorld.drawIndex] + 28
						    && GameWorld.liftY[GameWorld.drawIndex] <= GameWorld.cameraY + GameWorld.viewHeight
						    && GameWorld.cameraY <= GameWorld.liftY[GameWorld.drawIndex] + 5)
				    {
				    	// Lift states 1 and 2 each draw a pair of the same image, 32 px apart. Any
				    	// other state shows only the frame.
				    	if (GameWorld.liftState[GameWorld.drawIndex] == 1)
				    	{
				    	    g.drawImage(GameWorld.liftImages[1], GameWorld.liftX[GameWorld.drawIndex] + 6, GameWorld.liftY[GameWorld.drawIndex] + 10, 
						            Graphics.TOP | Graphics.LEFT);
				    	    g.drawImage(GameWorld.liftImages[1], GameWorld.liftX[GameWorld.drawIndex] + 38, GameWorld.liftY[GameWorld.drawIndex] + 10,
				    		    	Graphics.TOP | Graphics.LEFT);
				    	}
				    	else if (GameWorld.liftState[GameWorld.drawIndex] == 2)
				    	{
				    		g.drawImage(GameWorld.liftImages[2], GameWorld.liftX[GameWorld.drawIndex] + 6, GameWorld.liftY[GameWorld.drawIndex] + 10, 
						            Graphics.TOP | Graphics.LEFT);
				    	    g.drawImage(GameWorld.liftImages[2], GameWorld.liftX[GameWorld.drawIndex] + 38, GameWorld.liftY[GameWorld.drawIndex] + 10, 
				    			        Graphics.TOP | Graphics.LEFT);
				    	}
				    	// In flat mode the lift frame is drawn here. In isometric mode a projected
				    	// frame, liftImages[3], is drawn in the later lift pass instead.
				    	if (!GameWorld.mode3D)
					        g.drawImage(GameWorld.liftImages[0], GameWorld.liftX[GameWorld.drawIndex], GameWorld.liftY[GameWorld.drawIndex], 
						        Graphics.TOP | Graphics.LEFT);
				    }
			    }
			    // for activator
			    for (GameWorld.drawIndex = 0; GameWorld.drawIndex < GameWorld.rollerCount; GameWorld.drawIndex++)
			    {
				    if (GameWorld.rollerMinX[GameWorld.drawIndex] <= GameWorld.cameraX + GameWorld.viewWidth && GameWorld.cameraX <= GameWorld.rollerMaxX[GameWorld.drawIndex]
				    		&& GameWorld.rollerY[GameWorld.drawIndex] - 48 <= GameWorld.cameraY + GameWorld.viewHeight && GameWorld.cameraY <= GameWorld.rollerY[GameWorld.drawIndex])
				    {
					    for (int j = 0; j < GameWorld.rollerX[GameWorld.drawIndex].length; j++)
					    {
						    // The colour affects only the line drawn after the image: green for a
						    // free bar, red for a pressed one. The line spans 44 px above the bar.
						    if (GameWorld.rollerPressed[GameWorld.drawIndex][j] == 0)
							    g.setColor(0xbb00);
						    else
							    g.setColor(0xbb0000);
						    g.drawImage(GameWorld.activatorImage, GameWorld.rollerX[GameWorld.drawIndex][j], GameWorld.rollerY[GameWorld.drawIndex] - 3, Graphics.TOP
								    | Graphics.LEFT);
							
						    // vach day
						    g.drawLine(GameWorld.rollerX[GameWorld.drawIndex][j] + 2, GameWorld.rollerY[GameWorld.drawIndex] - 47,
						    		GameWorld.rollerX[GameWorld.drawIndex][j] + 2, GameWorld.rollerY[GameWorld.drawIndex] - 3);
					    }
				    }
			    }
			    
			    // ===== Draw pickup and ropes =====
				
			    // pickup
			    if (GameWorld.cameraX <= GameWorld.keyX && GameWorld.cameraX + GameWorld.viewWidth >= GameWorld.keyX
			    		&& GameWorld.cameraY <= GameWorld.keyY && GameWorld.cameraY + GameWorld.viewHeight >= GameWorld.keyY
			    		&& GameWorld.keyState == 0)
			    {
				    // The key is drawn raised by its bob, and a second image is layered on top
				    // when the bob is exactly 1.
				    g.drawImage(GameWorld.keyImages[0], GameWorld.keyX, GameWorld.keyY - GameWorld.keyBob, Graphics.TOP | Graphics.HCENTER);
				    
				    if (GameWorld.keyBob == 1)
					    g.drawImage(GameWorld.keyImages[1], GameWorld.keyX, GameWorld.keyY - GameWorld.keyBob, Graphics.TOP | Graphics.HCENTER);
			    }
			    
			    // ropes
			    for (GameWorld.drawIndex = 0; GameWorld.drawIndex < GameWorld.ropeCount; GameWorld.drawIndex++)
			    {
				    if (GameWorld.cameraY <= GameWorld.ropeAnchorY[GameWorld.drawIndex] + GameWorld.ropeLength[GameWorld.drawIndex]
				    		&& GameWorld.cameraY + GameWorld.viewHeight >= GameWorld.ropeAnchorY[GameWorld.drawIndex]
						    && GameWorld.cameraX + GameWorld.viewWidth >= GameWorld.ropeAnchorX[GameWorld.drawIndex] - 24
						    && GameWorld.cameraX <= GameWorld.ropeAnchorX[GameWorld.drawIndex] + 24)
				    {
				        if (GameWorld.mode3D)
				        {
				        	// The slanted part of an isometric rope is a sprite every 12 px, with
				        	// x interpolated linearly. With top x 100, bottom x 124, top y 0 and
				        	// bend y 48, the sprite at j = 24 lands at x 112. If ropeEndY equals ropeAnchorY
				        	// the loop does not run, so the division is never reached.
				        	for (int j = GameWorld.ropeAnchorY[GameWorld.drawIndex]; j < GameWorld.ropeEndY[GameWorld.drawIndex]; j += 12)
				    		{
				    			g.drawImage(GameWorld.ropeImages[GameWorld.ropeTilt[GameWorld.drawIndex]], GameWorld.ropeAnchorX[GameWorld.drawIndex]
				    					+ (GameWorld.ropeEndX[GameWorld.drawIndex] - GameWorld.ropeAnchorX[GameWorld.drawIndex]) * (j - GameWorld.ropeAnchorY[GameWorld.drawIndex])
				    					/ (GameWorld.ropeEndY[GameWorld.drawIndex] - GameWorld.ropeAnchorY[GameWorld.drawIndex]), j,
				    					Graphics.TOP | Graphics.LEFT);
				    		}
				        	// The hanging part is vertical at ropeEndX and is ropeLength -
				        	// ropeShortening long.
				        	for (int j = GameWorld.ropeEndY[GameWorld.drawIndex];
				        			j < GameWorld.ropeEndY[GameWorld.drawIndex] + GameWorld.ropeLength[GameWorld.drawIndex] - GameWorld.ropeShortening[GameWorld.drawIndex]; j += 12)
				    		{						
				    			g.drawImage(GameWorld.ropeImages[GameWorld.ropeTilt[GameWorld.drawIndex]], GameWorld.ropeEndX[GameWorld.drawIndex], j, 
				    					Graphics.TOP | Graphics.LEFT);
				    		}
				        }
				        else
				        {
				        	g.setColor(0x0b0900);
						    // Flat ropes are two 1 px lines side by side in two colours: first the
						    // slanted part from anchor to end, then the hanging part.
						    g.drawLine(GameWorld.ropeAnchorX[GameWorld.drawIndex], GameWorld.ropeAnchorY[GameWorld.drawIndex],
						    		GameWorld.ropeEndX[GameWorld.drawIndex], GameWorld.ropeEndY[GameWorld.drawIndex]);
						    g.drawLine(GameWorld.ropeEndX[GameWorld.drawIndex], GameWorld.ropeEndY[GameWorld.drawIndex], GameWorld.ropeEndX[GameWorld.drawIndex],
						    		GameWorld.ropeEndY[GameWorld.drawIndex] + (GameWorld.ropeLength[GameWorld.drawIndex] - GameWorld.ropeShortening[GameWorld.drawIndex]));
						    g.setColor(0x272312);
						    g.drawLine(GameWorld.ropeAnchorX[GameWorld.drawIndex] + 1, GameWorld.ropeAnchorY[GameWorld.drawIndex],
						    		GameWorld.ropeEndX[GameWorld.drawIndex] + 1, GameWorld.ropeEndY[GameWorld.drawIndex]);
						    g.drawLine(GameWorld.ropeEndX[GameWorld.drawIndex] + 1, GameWorld.ropeEndY[GameWorld.drawIndex], GameWorld.ropeEndX[GameWorld.drawIndex] + 1,
						    		GameWorld.ropeEndY[GameWorld.drawIndex] + (GameWorld.ropeLength[GameWorld.drawIndex] - GameWorld.ropeShortening[GameWorld.drawIndex]));
					    }
				    }
			    }
				
			    // boss
			    if (GameWorld.bossActive)
			    {
				    // Links are drawn once for each node pair i < j among 5 nodes, 10 pairs at
				    // most. A link value of 0 means no link, 1 draws one colour and any other
				    // value another.
				    for (GameWorld.drawIndex = 0; GameWorld.drawIndex < 5; GameWorld.drawIndex++)
					    for (int j = GameWorld.drawIndex + 1; j < 5; j++)
					    {
						    if (GameWorld.bossLinks[GameWorld.drawIndex][j] != 0)
						    {
							    if (GameWorld.bossPhase >= 1)
								    g.setColor(0x9cff00);
							    
							    if (GameWorld.bossLinks[GameWorld.drawIndex][j] == 1)
								    g.setColor(0x2c4e46);
							    else
								    g.setColor(0xff5955);
							    g.drawLine(GameWorld.bossNodeX[GameWorld.drawIndex], GameWorld.bossNodeY[GameWorld.drawIndex], GameWorld.bossNodeX[j], GameWorld.bossNodeY[j]);
						    }
					    }
				    for (GameWorld.drawIndex = 0; GameWorld.drawIndex < 5; GameWorld.drawIndex++)
				    {
				    	// Boss nodes are culled against the screen size rather than the view size.
				    	if (GameWorld.bossNodeX[GameWorld.drawIndex] >= GameWorld.cameraX && GameWorld.bossNodeX[GameWorld.drawIndex] <= GameWorld.cameraX + screenWidth
				    			 && GameWorld.bossNodeY[GameWorld.drawIndex] >= GameWorld.cameraY && GameWorld.bossNodeY[GameWorld.drawIndex] <= GameWorld.cameraY + screenHeight)
				    	    g.drawImage(GameWorld.bossNodeImages[GameWorld.bossNodeFrame[GameWorld.drawIndex]], GameWorld.bossNodeX[GameWorld.drawIndex], GameWorld.bossNodeY[GameWorld.drawIndex],
						        Graphics.VCENTER | Graphics.HCENTER);
				    }
			    }
			    
			    // ===== Isometric mode =====
			    
			    if (GameWorld.mode3D)
			    {
			    	GameWorld.drawDecals(g);
			    	
			    	// draw lift walls
			    	for (GameWorld.drawIndex = 0; GameWorld.drawIndex < GameWorld.liftCount; GameWorld.drawIndex++)
					{
					    if (GameWorld.liftX[GameWorld.drawIndex] <= GameWorld.cameraX + GameWorld.viewWidth && GameWorld.cameraX <= GameWorld.liftX[GameWorld.drawIndex] + 28
						        && GameWorld.liftY[GameWorld.drawIndex] <= GameWorld.cameraY + GameWorld.viewHeight
								&& GameWorld.cameraY <= GameWorld.liftY[GameWorld.drawIndex] + 5)
					    {
						    // This projection is shared by every 3D pass. A position relative to
						    // the camera is measured from the vanishing point, scaled by
						    // raisedTileSize / tileSize, then moved back. With tileSize 24,
						    // raisedTileSize 26, vanishX 120 and relX 60: offset -60, scaled -65,
						    // projected 55, so the raised top sits 5 px farther out.
						    GameWorld.relX = GameWorld.liftX[GameWorld.drawIndex] - GameWorld.cameraX;
						    GameWorld.relY = GameWorld.liftY[GameWorld.drawIndex] - GameWorld.cameraY;
						    GameWorld.offsetX = GameWorld.relX - GameWorld.vanishX;
						    GameWorld.offsetY = GameWorld.relY - GameWorld.vanishY;
						    GameWorld.scaledX = GameWorld.raisedTileSize * GameWorld.offsetX / GameWorld.tileSize;
						    GameWorld.scaledY = GameWorld.raisedTileSize * GameWorld.offsetY / GameWorld.tileSize;
						    GameWorld.projX = GameWorld.scaledX + GameWorld.vanishX;
						    GameWorld.projY = GameWorld.scaledY + GameWorld.vanishY;
						
						    // chan cong ghi to ra tren tuong
						    if (GameWorld.offsetX < 0) 
						    {
							    // Only faces turned toward the vanishing point are drawn: the
							    // right side for objects left of it, the left side for those right
							    // of it, and the top or bottom edge by the vertical offset.
							    // fillQuad takes four corners in world space, so the camera is
							    // added back.
							    GameWorld.fillQuad(GameWorld.relX + 48 + GameWorld.cameraX,
									    GameWorld.relY + GameWorld.cameraY,
									    GameWorld.relX + 48 + GameWorld.cameraX,
									    GameWorld.relY + 4 + GameWorld.cameraY, 
									    GameWorld.projX + 56 + GameWorld.cameraX,
									    GameWorld.projY + 5 + GameWorld.cameraY, 
									    GameWorld.projX + 56 + GameWorld.cameraX,
									    GameWorld.projY + GameWorld.cameraY,
									    0x151b,
									    g);
						    }
						    else if (GameWorld.offsetX > 0) 
						    {
							    GameWorld.fillQuad(GameWorld.relX + GameWorld.cameraX,
									    GameWorld.relY + 4 + GameWorld.cameraY,
									    GameWorld.relX + GameWorld.cameraX,
									    GameWorld.relY + GameWorld.cameraY,
									    GameWorld.projX + GameWorld.cameraX,
									    GameWorld.projY + GameWorld.cameraY,
									    GameWorld.projX + GameWorld.cameraX,
									    GameWorld.projY + 5 + GameWorld.cameraY,
									    0x151b,
									    g);
						    }
						    if (GameWorld.offsetY > 0)
							    GameWorld.fillQuad(GameWorld.relX + GameWorld.cameraX,
									    GameWorld.relY + GameWorld.cameraY,
									    GameWorld.relX + 48 + GameWorld.cameraX,
									    GameWorld.relY + GameWorld.cameraY, 
									    GameWorld.projX + 56 + GameWorld.cameraX,
									    GameWorld.projY + GameWorld.cameraY, 
									    GameWorld.projX + GameWorld.cameraX,
									    GameWorld.projY + GameWorld.cameraY,
									    0x151b,
									    g);
						    else if (GameWorld.offsetY < 0)
							    GameWorld.fillQuad(GameWorld.relX + 48 + GameWorld.cameraX,
									    GameWorld.relY + 4 + GameWorld.cameraY,
									    GameWorld.relX + GameWorld.cameraX,
									    GameWorld.relY + 4 + GameWorld.cameraY,
									    GameWorld.projX + GameWorld.cameraX,
									    GameWorld.projY + 5 + GameWorld.cameraY, 
									    GameWorld.projX + 56 + GameWorld.cameraX,
									    GameWorld.projY + 5 + GameWorld.cameraY,
									    0xd00,
									    g);
					    }
					}
			    	// draw tile walls
				    for (int xt = GameWorld.tileStartX; xt < GameWorld.tileEndX; xt++)
						for (int yt = GameWorld.tileStartY; yt < GameWorld.tileEndY; yt++)
						{
							GameWorld.relX = xt * GameWorld.tileSize - GameWorld.cameraX;
						    GameWorld.relY = yt * GameWorld.tileSize - GameWorld.cameraY;
						    GameWorld.offsetX = GameWorld.relX - GameWorld.vanishX;
						    GameWorld.offsetY = GameWorld.relY - GameWorld.vanishY;
						    GameWorld.scaledX = GameWorld.raisedTileSize * GameWorld.offsetX / GameWorld.tileSize;
						    GameWorld.scaledY = GameWorld.raisedTileSize * GameWorld.offsetY / GameWorld.tileSize;
						    GameWorld.projX = GameWorld.scaledX + GameWorld.vanishX;
						    GameWorld.projY = GameWorld.scaledY + GameWorld.vanishY;
						
						    // Side walls come from the cell's flags: 4 for the right face, 2 for
						    // the left, 1 for the top edge and 8 for the bottom. Flags 0x80, 0x40
						    // and 0x100 give low walls of 7 to 8 px. A neighbour with 0x800
						    // (sides) or 0x400 (top) changes the wall colour.
						    GameWorld.tileValue = GameWorld.getTileFlags(xt, yt);
						    if (GameWorld.offsetX < 0) 
						    {
							    if ((GameWorld.tileValue & 4) == 4)
							    	GameWorld.fillQuad(GameWorld.relX + GameWorld.tileSize + GameWorld.cameraX,
									    GameWorld.relY + GameWorld.cameraY, 
									    GameWorld.relX + GameWorld.tileSize + GameWorld.cameraX,
									    GameWorld.relY + GameWorld.tileSize + GameWorld.cameraY, 
									    GameWorld.projX + GameWorld.raisedTileSize + GameWorld.cameraX, 
									    GameWorld.projY + GameWorld.raisedTileSize + GameWorld.cameraY,
									    GameWorld.projX + GameWorld.raisedTileSize + GameWorld.cameraX, 
									    GameWorld.projY + GameWorld.cameraY,
									    (GameWorld.getTileFlags(xt + 1, yt) & 0x800) == 0x800 ? 0x08311b : 0x151b, g);
							    else if ((GameWorld.tileValue & 0x80) == 0x80)
							    	GameWorld.fillQuad(GameWorld.relX + GameWorld.tileSize + GameWorld.cameraX,
									    GameWorld.relY + GameWorld.cameraY,
									    GameWorld.relX + GameWorld.tileSize + GameWorld.cameraX,
									    GameWorld.relY + 7 + GameWorld.cameraY,
									    GameWorld.projX + GameWorld.raisedTileSize + GameWorld.cameraX,
									    GameWorld.projY + 8 + GameWorld.cameraY,
									    GameWorld.projX + GameWorld.raisedTileSize + GameWorld.cameraX,
									    GameWorld.projY + GameWorld.cameraY, 
									    (GameWorld.getTileFlags(xt + 1, yt) & 0x800) == 0x800 ? 0x08311b : 0x151b, g);
						    }
						    else if (GameWorld.offsetX > 0) 
						    {
							    if ((GameWorld.tileValue & 2) == 2)
							    	GameWorld.fillQuad(GameWorld.relX + GameWorld.cameraX,
									    GameWorld.relY + GameWorld.tileSize + GameWorld.cameraY, 
									    GameWorld.relX + GameWorld.cameraX,
									    GameWorld.relY + GameWorld.cameraY, 
									    GameWorld.projX + GameWorld.cameraX,
									    GameWorld.projY + GameWorld.cameraY,
									    GameWorld.projX + GameWorld.cameraX, 
									    GameWorld.projY + GameWorld.raisedTileSize + GameWorld.cameraY,
									    (GameWorld.getTileFlags(xt - 1, yt) & 0x800) == 0x800 ? 0x08311b : 0x151b, g);
							    else if ((GameWorld.tileValue & 0x40) == 0x40)
							    	GameWorld.fillQuad(GameWorld.relX + GameWorld.cameraX,
									    GameWorld.relY + 7 + GameWorld.cameraY,
									    GameWorld.relX + GameWorld.cameraX,
									    GameWorld.relY + GameWorld.cameraY, 
									    GameWorld.projX + GameWorld.cameraX,
									    GameWorld.projY + GameWorld.cameraY,
									    GameWorld.projX + GameWorld.cameraX,
									    GameWorld.projY + 8 + GameWorld.cameraY,
									    (GameWorld.getTileFlags(xt - 1, yt) & 0x800) == 0x800 ? 0x08311b : 0x151b, g);
						    }
						
						    if (GameWorld.offsetY > 0) 
						    {
							    if ((GameWorld.tileValue & 1) == 1)
							    	GameWorld.fillQuad(GameWorld.relX + GameWorld.cameraX,
									    GameWorld.relY + GameWorld.cameraY, 
									    GameWorld.relX + GameWorld.tileSize + GameWorld.cameraX,
									    GameWorld.relY + GameWorld.cameraY,
									    GameWorld.projX + GameWorld.raisedTileSize + GameWorld.cameraX,
									    GameWorld.projY + GameWorld.cameraY, 
									    GameWorld.projX + GameWorld.cameraX,
									    GameWorld.projY + GameWorld.cameraY,
									    (GameWorld.getTileFlags(xt, yt - 1) & 0x400) == 0x400 ? 0x188f4d : 0x457986, g);
						    }
						    else if (GameWorld.offsetY < 0)
						    {
						    	if ((GameWorld.tileValue & 8) == 8)
							    	GameWorld.fillQuad(GameWorld.relX + GameWorld.tileSize + GameWorld.cameraX,
									    GameWorld.relY + GameWorld.tileSize + GameWorld.cameraY, 
									    GameWorld.relX + GameWorld.cameraX,
									    GameWorld.relY + GameWorld.tileSize + GameWorld.cameraY, 
									    GameWorld.projX + GameWorld.cameraX,
									    GameWorld.projY + GameWorld.raisedTileSize + GameWorld.cameraY,
									    GameWorld.projX + GameWorld.raisedTileSize + GameWorld.cameraX, 
									    GameWorld.projY + GameWorld.raisedTileSize + GameWorld.cameraY,
									    0xd00, g);
							    else if ((GameWorld.tileValue & 0x100) == 0x100)
							    	GameWorld.fillQuad(GameWorld.relX + GameWorld.tileSize + GameWorld.cameraX,
									    GameWorld.relY + 7 + GameWorld.cameraY, 
									    GameWorld.relX + GameWorld.cameraX,
									    GameWorld.relY + 7 + GameWorld.cameraY, 
									    GameWorld.projX + GameWorld.cameraX,
									    GameWorld.projY + 8 + GameWorld.cameraY, 
									    GameWorld.projX + GameWorld.raisedTileSize + GameWorld.cameraX,
									    GameWorld.projY + 8 + GameWorld.cameraY, 
									    0xd00, g);
						    }
						}
					
					// for pillars
			    	for (GameWorld.drawIndex = 0; GameWorld.drawIndex < GameWorld.pillarCount; GameWorld.drawIndex++)
					{
					    if (GameWorld.pillarX[GameWorld.drawIndex] <= GameWorld.cameraX + GameWorld.viewWidth && GameWorld.cameraX <= GameWorld.pillarX[GameWorld.drawIndex]
						        && GameWorld.cameraY <= GameWorld.pillarY[GameWorld.drawIndex] 
								&& GameWorld.pillarY[GameWorld.drawIndex] - 48 <= GameWorld.cameraY + GameWorld.viewHeight) 
					    {
						    // A pillar is 24 px wide at the base, centred on pillarX, and 28 px
						    // wide in projection. The second quad is its top, 49 px up at the base
						    // and 57 px up in projection.
						    GameWorld.relX = GameWorld.pillarX[GameWorld.drawIndex] - 12 - GameWorld.cameraX;
						    GameWorld.relY = GameWorld.pillarY[GameWorld.drawIndex] - GameWorld.cameraY;
						    GameWorld.offsetX = GameWorld.relX - GameWorld.vanishX;
						    GameWorld.offsetY = GameWorld.relY - GameWorld.vanishY;
						    GameWorld.scaledX = GameWorld.raisedTileSize * GameWorld.offsetX / GameWorld.tileSize;
						    GameWorld.scaledY = GameWorld.raisedTileSize * GameWorld.offsetY / GameWorld.tileSize;
						    GameWorld.projX = GameWorld.scaledX + GameWorld.vanishX;
						    GameWorld.projY = GameWorld.scaledY + GameWorld.vanishY;
						    
						    GameWorld.fillQuad(GameWorld.relX + GameWorld.cameraX,
								    GameWorld.relY + GameWorld.cameraY,
								    GameWorld.relX + 24 + GameWorld.cameraX,
								    GameWorld.relY + GameWorld.cameraY, 
								    GameWorld.projX + 28 + GameWorld.cameraX,
								    GameWorld.projY + GameWorld.cameraY, 
								    GameWorld.projX + GameWorld.cameraX,
								    GameWorld.projY + GameWorld.cameraY,
								    0x151b, g);
						    GameWorld.fillQuad(GameWorld.relX + GameWorld.cameraX,
								    GameWorld.relY + GameWorld.cameraY - 49,
								    GameWorld.relX + 24 + GameWorld.cameraX,
								    GameWorld.relY + GameWorld.cameraY - 49, 
								    GameWorld.projX + 28 + GameWorld.cameraX,
								    GameWorld.projY + GameWorld.cameraY - 57, 
								    GameWorld.projX + GameWorld.cameraX,
								    GameWorld.projY + GameWorld.cameraY - 57,
								    0x151b, g);
					    }
					}
											
			    	// for medkit
				    for (GameWorld.drawIndex = 0; GameWorld.drawIndex < GameWorld.beamCount; GameWorld.drawIndex++)
				    {
					    if (GameWorld.beamX[GameWorld.drawIndex] <= GameWorld.cameraX + GameWorld.viewWidth && GameWorld.cameraX <= GameWorld.beamX[GameWorld.drawIndex]
					    		&& GameWorld.beamY[GameWorld.drawIndex] <= GameWorld.cameraY + GameWorld.viewHeight
							    && GameWorld.cameraY <= GameWorld.beamY[GameWorld.drawIndex])
					    {
						    GameWorld.relX = GameWorld.beamX[GameWorld.drawIndex] - GameWorld.cameraX;
						    GameWorld.relY = GameWorld.beamY[GameWorld.drawIndex] - GameWorld.cameraY;
						    GameWorld.offsetX = GameWorld.relX - GameWorld.vanishX;
						    GameWorld.offsetY = GameWorld.relY - GameWorld.vanishY;
						    GameWorld.scaledX = GameWorld.raisedTileSize * GameWorld.offsetX / GameWorld.tileSize;
						    GameWorld.scaledY = GameWorld.raisedTileSize * GameWorld.offsetY / GameWorld.tileSize;
						    // Mid-layer objects sit halfway between base and top, by subtracting
						    // half the projection shift. Continuing the example above, scaled -65
						    // and offset -60 give 120 - 65 + 2 = 57, between the base at 60 and
						    // the top at 55.
						    GameWorld.projX = GameWorld.scaledX + GameWorld.vanishX - ((GameWorld.scaledX - GameWorld.offsetX) / 2);
						    GameWorld.projY = GameWorld.scaledY + GameWorld.vanishY - ((GameWorld.scaledY - GameWorld.offsetY) / 2);
						    if (GameWorld.beamState[GameWorld.drawIndex] == 1)
							    g.drawImage(GameWorld.beamImages[4], GameWorld.projX + GameWorld.cameraX, GameWorld.projY + GameWorld.cameraY, Graphics.TOP
									    | Graphics.LEFT);
						    else if (GameWorld.beamState[GameWorld.drawIndex] == 2)
							    g.drawImage(GameWorld.beamImages[5], GameWorld.projX + GameWorld.cameraX, GameWorld.projY + GameWorld.cameraY,
									    Graphics.TOP | Graphics.LEFT);
						    else
						    	g.drawImage(GameWorld.beamImages[7], GameWorld.projX + GameWorld.cameraX, GameWorld.projY + GameWorld.cameraY,
									    Graphics.TOP | Graphics.LEFT);
					    }
				    }
					
					// for blocks
					for (GameWorld.drawIndex = 0; GameWorld.drawIndex < GameWorld.crateCount; GameWorld.drawIndex++) 
					{
					    if (GameWorld.crateX[GameWorld.drawIndex] <= GameWorld.cameraX + GameWorld.viewWidth && GameWorld.cameraX <= GameWorld.crateX[GameWorld.drawIndex] + 24
					    	    && GameWorld.cameraY <= GameWorld.crateY[GameWorld.drawIndex] + 24
								&& GameWorld.crateY[GameWorld.drawIndex] <= GameWorld.cameraY + GameWorld.viewHeight) 
					    {
						    GameWorld.relX = GameWorld.crateX[GameWorld.drawIndex] - GameWorld.cameraX;
						    GameWorld.relY = GameWorld.crateY[GameWorld.drawIndex] - GameWorld.cameraY + 3;
						    GameWorld.offsetX = GameWorld.relX - GameWorld.vanishX;
						    GameWorld.offsetY = GameWorld.relY - GameWorld.vanishY;
						    // Crates project with a fixed 26 / 24 and sit 3 px lower, whatever
						    // raisedTileSize is.
						    GameWorld.scaledX = 26 * GameWorld.offsetX / 24;
						    GameWorld.scaledY = 26 * GameWorld.offsetY / 24;
						    GameWorld.projX = GameWorld.scaledX + GameWorld.vanishX;
						    GameWorld.projY = GameWorld.scaledY + GameWorld.vanishY; 
							    
						    if (GameWorld.offsetX < 0)
						    	GameWorld.fillQuad(GameWorld.relX + GameWorld.tileSize + GameWorld.cameraX, 
									    GameWorld.relY + GameWorld.cameraY, 
									    GameWorld.relX + GameWorld.tileSize + GameWorld.cameraX,
									    GameWorld.relY + GameWorld.tileSize + GameWorld.cameraY,
									    GameWorld.projX + 26 + GameWorld.cameraX,
									    GameWorld.projY + 26 + GameWorld.cameraY,
									    GameWorld.projX + 26 + GameWorld.cameraX,
									    GameWorld.projY + GameWorld.cameraY, 
									    13312 << 6, g);
						    else if (GameWorld.offsetX > 0)
							    GameWorld.fillQuad(GameWorld.relX + GameWorld.cameraX,
									    GameWorld.relY + GameWorld.tileSize + GameWorld.cameraY, 
									    GameWorld.relX + GameWorld.cameraX,
									    GameWorld.relY + GameWorld.cameraY,
									    GameWorld.projX + GameWorld.cameraX,
									    GameWorld.projY + GameWorld.cameraY, 
									    GameWorld.projX + GameWorld.cameraX,
									    GameWorld.projY + 26 + GameWorld.cameraY, 
									    13312 << 6, g);
						    if (GameWorld.offsetY > 0)
							    GameWorld.fillQuad(GameWorld.relX + GameWorld.cameraX,
									    GameWorld.relY + GameWorld.cameraY,
									    GameWorld.relX + GameWorld.tileSize + GameWorld.cameraX, 
									    GameWorld.relY + GameWorld.cameraY, 
									    GameWorld.projX + 26 + GameWorld.cameraX,
									    GameWorld.projY + GameWorld.cameraY, 
									    GameWorld.projX + GameWorld.cameraX,
									    GameWorld.projY + GameWorld.cameraY, 
									    13312 << 6, g);
					    }
					}
					
					// for activator (middle layer)
					for (GameWorld.drawIndex = 0; GameWorld.drawIndex < GameWorld.rollerCount; GameWorld.drawIndex++)
					{
					    if (GameWorld.rollerMinX[GameWorld.drawIndex] <= GameWorld.cameraX + GameWorld.viewWidth && GameWorld.cameraX <= GameWorld.rollerMaxX[GameWorld.drawIndex]
					    		&& GameWorld.rollerY[GameWorld.drawIndex] - 48 <= GameWorld.cameraY + GameWorld.viewHeight && GameWorld.cameraY <= GameWorld.rollerY[GameWorld.drawIndex])
					    {
						    for (int j = 0; j < GameWorld.rollerX[GameWorld.drawIndex].length; j++)
						    {
							    GameWorld.relX = GameWorld.rollerX[GameWorld.drawIndex][j] - GameWorld.cameraX;
							    GameWorld.relY = GameWorld.rollerY[GameWorld.drawIndex] - GameWorld.cameraY;
							    GameWorld.offsetX = GameWorld.relX - GameWorld.vanishX;
							    GameWorld.offsetY = GameWorld.relY - GameWorld.vanishY;
							    GameWorld.scaledX = GameWorld.raisedTileSize * GameWorld.offsetX / GameWorld.tileSize;
							    GameWorld.scaledY = GameWorld.raisedTileSize * GameWorld.offsetY / GameWorld.tileSize;
							    GameWorld.projX = GameWorld.scaledX + GameWorld.vanishX - ((GameWorld.scaledX - GameWorld.offsetX) / 2);
							    GameWorld.projY = GameWorld.scaledY + GameWorld.vanishY - ((GameWorld.scaledY - GameWorld.offsetY) / 2);
							    if (GameWorld.rollerPressed[GameWorld.drawIndex][j] == 0)
								    g.setColor(0xdd00);
							    else
								    g.setColor(0xdd0000);
							    g.drawImage(GameWorld.activatorImage, GameWorld.projX + GameWorld.cameraX, GameWorld.projY + GameWorld.cameraY - 3,
							    		Graphics.TOP | Graphics.LEFT);
							    g.drawLine(GameWorld.projX + GameWorld.cameraX + 2, GameWorld.projY + GameWorld.cameraY - GameWorld.activatorMidHeight[GameWorld.drawIndex],
							    		GameWorld.projX + GameWorld.cameraX + 2, GameWorld.projY + GameWorld.cameraY - 3);
						    }
					    }
					}
					
					// Drawing order is the depth order: the walls and mid layers come before the
					// sprites, and the block tops, activator tops, pillar tops, tile tops and
					// lifts come after them so they cover the sprites.
					GameWorld.drawEnemies(g);
					GameWorld.drawPlayer(g);
					GameWorld.drawBullets(g);
					GameWorld.drawSparks(g);
					GameWorld.drawPlatforms(g);
					GameWorld.drawCrates(g);
					
					// block tops
					for (GameWorld.drawIndex = 0; GameWorld.drawIndex < GameWorld.crateCount; GameWorld.drawIndex++) 
					{
					    if (GameWorld.crateX[GameWorld.drawIndex] <= GameWorld.cameraX + GameWorld.viewWidth && GameWorld.cameraX <= GameWorld.crateX[GameWorld.drawIndex] + 24
					    	    && GameWorld.cameraY <= GameWorld.crateY[GameWorld.drawIndex] + 24
								&& GameWorld.crateY[GameWorld.drawIndex] <= GameWorld.cameraY + GameWorld.viewHeight) 
					    {
						    GameWorld.relX = GameWorld.crateX[GameWorld.drawIndex] - GameWorld.cameraX;
						    GameWorld.relY = GameWorld.crateY[GameWorld.drawIndex] - GameWorld.cameraY + 3;
						    GameWorld.offsetX = GameWorld.relX - GameWorld.vanishX;
						    GameWorld.offsetY = GameWorld.relY - GameWorld.vanishY;
						    GameWorld.scaledX = 26 * GameWorld.offsetX / 24;
						    GameWorld.scaledY = 26 * GameWorld.offsetY / 24;
						    GameWorld.projX = GameWorld.scaledX + GameWorld.vanishX;
						    GameWorld.projY = GameWorld.scaledY + GameWorld.vanishY;
						    g.drawImage(GameWorld.crateImage, GameWorld.cameraX + GameWorld.projX, GameWorld.cameraY + GameWorld.projY, Graphics.TOP | Graphics.LEFT);
					    }
					}
					
					GameWorld.drawTraps(g);
					GameWorld.drawEffects(g);
					GameWorld.drawParticles(g);
					GameWorld.drawForeground(g);
					
					// for activator (top layer)
					for (GameWorld.drawIndex = 0; GameWorld.drawIndex < GameWorld.rollerCount; GameWorld.drawIndex++)
					{
					    if (GameWorld.rollerMinX[GameWorld.drawIndex] <= GameWorld.cameraX + GameWorld.viewWidth && GameWorld.cameraX <= GameWorld.rollerMaxX[GameWorld.drawIndex]
					    		&& GameWorld.rollerY[GameWorld.drawIndex] - 48 <= GameWorld.cameraY + GameWorld.viewHeight && GameWorld.cameraY <= GameWorld.rollerY[GameWorld.drawIndex])
					    {
						    for (int j = 0; j < GameWorld.rollerX[GameWorld.drawIndex].length; j++)
						    {
							    GameWorld.relX = GameWorld.rollerX[GameWorld.drawIndex][j] - GameWorld.cameraX;
							    GameWorld.relY = GameWorld.rollerY[GameWorld.drawIndex] - GameWorld.cameraY;
							    GameWorld.offsetX = GameWorld.relX - GameWorld.vanishX;
							    GameWorld.offsetY = GameWorld.relY - GameWorld.vanishY;
							    GameWorld.scaledX = GameWorld.raisedTileSize * GameWorld.offsetX / GameWorld.tileSize;
							    GameWorld.scaledY = GameWorld.raisedTileSize * GameWorld.offsetY / GameWorld.tileSize;
							    GameWorld.projX = GameWorld.scaledX + GameWorld.vanishX;
							    GameWorld.projY = GameWorld.scaledY + GameWorld.vanishY;
							    if (GameWorld.rollerPressed[GameWorld.drawIndex][j] == 0)
								    g.setColor(0xff00);
							    else
								    g.setColor(0xff0000);
							    g.drawImage(GameWorld.activatorImage, GameWorld.projX + GameWorld.cameraX, GameWorld.projY + GameWorld.cameraY - 3,
							    		Graphics.TOP | Graphics.LEFT);
							    g.drawLine(GameWorld.projX + GameWorld.cameraX + 2, GameWorld.projY + GameWorld.cameraY - GameWorld.activatorTopHeight[GameWorld.drawIndex],
							    		GameWorld.projX + GameWorld.cameraX + 2, GameWorld.projY + GameWorld.cameraY - 3);
						    }
					    }
					}
					
					// pillar tops
					for (GameWorld.drawIndex = 0; GameWorld.drawIndex < GameWorld.pillarCount; GameWorld.drawIndex++)
					{
					    if (GameWorld.pillarX[GameWorld.drawIndex] <= GameWorld.cameraX + GameWorld.viewWidth && GameWorld.cameraX <= GameWorld.pillarX[GameWorld.drawIndex]
						        && GameWorld.cameraY <= GameWorld.pillarY[GameWorld.drawIndex] 
								&& GameWorld.pillarY[GameWorld.drawIndex] - 48 <= GameWorld.cameraY + GameWorld.viewHeight) 
					    {
						    GameWorld.relX = GameWorld.pillarX[GameWorld.drawIndex] - 12 - GameWorld.cameraX;
						    GameWorld.relY = GameWorld.pillarY[GameWorld.drawIndex] - GameWorld.cameraY;
						    GameWorld.offsetX = GameWorld.relX - GameWorld.vanishX;
						    GameWorld.offsetY = GameWorld.relY - GameWorld.vanishY;
						    GameWorld.scaledX = GameWorld.raisedTileSize * GameWorld.offsetX / GameWorld.tileSize;
						    GameWorld.scaledY = GameWorld.raisedTileSize * GameWorld.offsetY / GameWorld.tileSize;
						    GameWorld.projX = GameWorld.scaledX + GameWorld.vanishX;
						    GameWorld.projY = GameWorld.scaledY + GameWorld.vanishY;
						    g.drawImage(GameWorld.pillarImages[1], GameWorld.projX + GameWorld.cameraX, GameWorld.projY - 57 + GameWorld.cameraY,
						    		Graphics.TOP | Graphics.LEFT);
					    }
					}
			    	
			    	// for the map
			    	for (int xt = GameWorld.tileStartX; xt < GameWorld.tileEndX; xt++)
					    for (int yt = GameWorld.tileStartY; yt < GameWorld.tileEndY; yt++)
					    {
						    // Tile tops are drawn only for map values up to 25 (entry minus 1);
						    // higher values have no top image.
						    if ((GameWorld.tileValue = GameWorld.tileMap[yt * GameWorld.mapCols + xt] - 1) <= 25)
						    {
							    GameWorld.relX = xt * GameWorld.tileSize - GameWorld.cameraX;
							    GameWorld.relY = yt * GameWorld.tileSize - GameWorld.cameraY;
							    GameWorld.offsetX = GameWorld.relX - GameWorld.vanishX;
							    GameWorld.offsetY = GameWorld.relY - GameWorld.vanishY;
							    GameWorld.scaledX = GameWorld.raisedTileSize * GameWorld.offsetX / GameWorld.tileSize;
							    GameWorld.scaledY = GameWorld.raisedTileSize * GameWorld.offsetY / GameWorld.tileSize;
							    GameWorld.projX = GameWorld.scaledX + GameWorld.vanishX;
							    GameWorld.projY = GameWorld.scaledY + GameWorld.vanishY;
							
							    g.drawImage(GameWorld.tileTopImages[GameWorld.tileValue], GameWorld.projX + GameWorld.cameraX, GameWorld.projY + GameWorld.cameraY,
									    Graphics.TOP | Graphics.LEFT);
						    }
					    }
			    	
			    	// for lifts
			    	for (GameWorld.drawIndex = 0; GameWorld.drawIndex < GameWorld.liftCount; GameWorld.drawIndex++)
					{
					    if (GameWorld.liftX[GameWorld.drawIndex] <= GameWorld.cameraX + GameWorld.viewWidth && GameWorld.cameraX <= GameWorld.liftX[GameWorld.drawIndex] + 28
						        && GameWorld.liftY[GameWorld.drawIndex] <= GameWorld.cameraY + GameWorld.viewHeight
								&& GameWorld.cameraY <= GameWorld.liftY[GameWorld.drawIndex] + 5) 
					    {
						    GameWorld.relX = GameWorld.liftX[GameWorld.drawIndex] - GameWorld.cameraX;
						    GameWorld.relY = GameWorld.liftY[GameWorld.drawIndex] - GameWorld.cameraY;
						    GameWorld.offsetX = GameWorld.relX - GameWorld.vanishX;
						    GameWorld.offsetY = GameWorld.relY - GameWorld.vanishY;
						    GameWorld.scaledX = GameWorld.raisedTileSize * GameWorld.offsetX / GameWorld.tileSize;
						    GameWorld.scaledY = GameWorld.raisedTileSize * GameWorld.offsetY / GameWorld.tileSize;
						    GameWorld.projX = GameWorld.scaledX + GameWorld.vanishX;
						    GameWorld.projY = GameWorld.scaledY + GameWorld.vanishY;
						
						    // In 3D the lift frame is its projected image, with the pair of lights
						    // 41 px apart instead of 32.
						    g.drawImage(GameWorld.liftImages[3], GameWorld.projX + GameWorld.cameraX, GameWorld.projY + GameWorld.cameraY,
								    Graphics.TOP | Graphics.LEFT);
						    
						    if (GameWorld.liftState[GameWorld.drawIndex] == 1)
						    {
						    	g.drawImage(GameWorld.liftImages[1], GameWorld.projX + GameWorld.cameraX + 5, GameWorld.projY + GameWorld.cameraY + 10,
								        Graphics.TOP | Graphics.LEFT);
						        g.drawImage(GameWorld.liftImages[1], GameWorld.projX + GameWorld.cameraX + 46, GameWorld.projY + GameWorld.cameraY + 10,
							    	    Graphics.TOP | Graphics.LEFT);
						    }
							else if (GameWorld.liftState[GameWorld.drawIndex] == 2)
						    {
						    	g.drawImage(GameWorld.liftImages[2], GameWorld.projX + GameWorld.cameraX + 5, GameWorld.projY + GameWorld.cameraY + 10,
								        Graphics.TOP | Graphics.LEFT);
						        g.drawImage(GameWorld.liftImages[2], GameWorld.projX + GameWorld.cameraX + 46, GameWorld.projY + GameWorld.cameraY + 10,
							    	    Graphics.TOP | Graphics.LEFT);
						    }
					    }
					}
			    	
				    // for medkit
				    for (GameWorld.drawIndex = 0; GameWorld.drawIndex < GameWorld.beamCount; GameWorld.drawIndex++)
				    {
					    if (GameWorld.beamX[GameWorld.drawIndex] <= GameWorld.cameraX + GameWorld.viewWidth && GameWorld.cameraX <= GameWorld.beamX[GameWorld.drawIndex]
					    		&& GameWorld.beamY[GameWorld.drawIndex] <= GameWorld.cameraY + GameWorld.viewHeight
							    && GameWorld.cameraY <= GameWorld.beamY[GameWorld.drawIndex])
					    {
						    GameWorld.relX = GameWorld.beamX[GameWorld.drawIndex] - GameWorld.cameraX;
						    GameWorld.relY = GameWorld.beamY[GameWorld.drawIndex] - GameWorld.cameraY;
						    GameWorld.offsetX = GameWorld.relX - GameWorld.vanishX;
						    GameWorld.offsetY = GameWorld.relY - GameWorld.vanishY;
						    GameWorld.scaledX = GameWorld.raisedTileSize * GameWorld.offsetX / GameWorld.tileSize;
						    GameWorld.scaledY = GameWorld.raisedTileSize * GameWorld.offsetY / GameWorld.tileSize;
						    GameWorld.projX = GameWorld.scaledX + GameWorld.vanishX;
						    GameWorld.projY = GameWorld.scaledY + GameWorld.vanishY;
						    if (GameWorld.beamState[GameWorld.drawIndex] == 1)
							    g.drawImage(GameWorld.beamImages[2], GameWorld.projX + GameWorld.cameraX, GameWorld.projY + GameWorld.cameraY, Graphics.TOP
									    | Graphics.LEFT);
						    else if (GameWorld.beamState[GameWorld.drawIndex] == 2)
							    g.drawImage(GameWorld.beamImages[3], GameWorld.projX + GameWorld.cameraX, GameWorld.projY + GameWorld.cameraY,
									    Graphics.TOP | Graphics.LEFT);
						    else
						    	g.drawImage(GameWorld.beamImages[8], GameWorld.projX + GameWorld.cameraX, GameWorld.projY + GameWorld.cameraY,
									    Graphics.TOP | Graphics.LEFT);
					    }
				    }
			    } // end isometric
			    else // ===== Flat mode =====
			    {
			    	// draw blocks
					for (GameWorld.drawIndex = 0; GameWorld.drawIndex < GameWorld.crateCount; GameWorld.drawIndex++) 
					{
					    if (GameWorld.crateX[GameWorld.drawIndex] <= GameWorld.cameraX + GameWorld.viewWidth && GameWorld.cameraX <= GameWorld.crateX[GameWorld.drawIndex] + 24
						        && GameWorld.cameraY <= GameWorld.crateY[GameWorld.drawIndex] + 24
								&& GameWorld.crateY[GameWorld.drawIndex] <= GameWorld.cameraY + GameWorld.viewHeight) 
					    	g.drawImage(GameWorld.crateImage, GameWorld.crateX[GameWorld.drawIndex], GameWorld.crateY[GameWorld.drawIndex], Graphics.TOP
									    | Graphics.LEFT);
					}
					
					GameWorld.drawEnemies(g);
					GameWorld.drawPlayer(g);
					GameWorld.drawBullets(g);
					GameWorld.drawPlatforms(g);
					GameWorld.drawSparks(g);
					GameWorld.drawCrates(g);
					GameWorld.drawTraps(g);
					GameWorld.drawEffects(g);
					GameWorld.drawParticles(g);
					GameWorld.drawForeground(g);
					GameWorld.drawDecals(g);
				}
				
				// ===== Revert the camera =====
				g.translate(-g.getTranslateX(), -g.getTranslateY());

				// ===== Animated pickup icon =====
				
			    if (GameWorld.keyState == 1)
			    {
			    	// The camera translation was removed just before this, so every overlay from
			    	// here on uses screen coordinates.
			    	g.drawImage(GameWorld.keyIcon, GameWorld.keyScreenX, GameWorld.keyScreenY, Graphics.TOP | Graphics.HCENTER);
				    // The key icon flies toward (40, screenHeight - 10), covering a quarter of the
				    // remaining distance each frame: x 200 goes to 160, then 130, then 108. Within
				    // 8 px on both axes it lands in the HUD (keyState 2), and the HUD is redrawn.
				    GameWorld.keyScreenX -= GameWorld.keyScreenX - 40 >> 2;
				    GameWorld.keyScreenY -= GameWorld.keyScreenY - (screenHeight - 10) >> 2;
				    
				    if (GameWorld.keyScreenX - 40 < 8 && GameWorld.keyScreenY - (screenHeight - 10) < 8)
				    {
				    	GameWorld.keyState = 2;
					    GameWorld.hudDirty = true;
				    }
			    }
			    
			    // ball icons
			    for (GameWorld.drawIndex = 0; GameWorld.drawIndex < GameWorld.itemCount; GameWorld.drawIndex++)
			    {
			    	if (GameWorld.itemState[GameWorld.drawIndex] == 1)
			    	{
				    	g.drawImage(GameWorld.grenadeIcon, GameWorld.itemScreenX[GameWorld.drawIndex], GameWorld.itemScreenY[GameWorld.drawIndex], Graphics.TOP | Graphics.HCENTER);
				        // Ball icons close half the distance each frame: x 200 becomes 110, then
				        // 65. State 1 flies to (20, screenHeight - 10) and becomes 2. State 3
				        // flies to 20 px above the player and becomes 4, which also gives the ball
				        // its world position at the hands. The loop stops at the first icon that
				        // arrives, so icons after it skip that frame.
				        GameWorld.itemScreenX[GameWorld.drawIndex] -= GameWorld.itemScreenX[GameWorld.drawIndex] - 20 >> 1;
				        GameWorld.itemScreenY[GameWorld.drawIndex] -= GameWorld.itemScreenY[GameWorld.drawIndex] - (screenHeight - 10) >> 1;
				        
				        if (GameWorld.itemScreenX[GameWorld.drawIndex] - 20 < 8 && GameWorld.itemScreenY[GameWorld.drawIndex] - screenHeight + 10 < 8)
				        {
				        	GameWorld.itemState[GameWorld.drawIndex] = 2;
				    	    GameWorld.hudDirty = true;
				    	    break;
				        }
			    	}
			    	else if (GameWorld.itemState[GameWorld.drawIndex] == 3)
			    	{
			    		g.drawImage(GameWorld.grenadeIcon, GameWorld.itemScreenX[GameWorld.drawIndex], GameWorld.itemScreenY[GameWorld.drawIndex], Graphics.TOP | Graphics.HCENTER);
				        GameWorld.itemScreenX[GameWorld.drawIndex] -= GameWorld.itemScreenX[GameWorld.drawIndex] - (GameWorld.playerX - GameWorld.cameraX) >> 1;
				        GameWorld.itemScreenY[GameWorld.drawIndex] -= GameWorld.itemScreenY[GameWorld.drawIndex] - (GameWorld.playerY - GameWorld.cameraY - 20) >> 1;
				        
				        if (GameWorld.itemScreenX[GameWorld.drawIndex] - (GameWorld.playerX - GameWorld.cameraX) < 8
				        		&& GameWorld.itemScreenY[GameWorld.drawIndex] - (GameWorld.playerY - GameWorld.cameraY - 20) < 8)
				        {
				        	GameWorld.itemState[GameWorld.drawIndex] = 4;
				        	GameWorld.itemX[GameWorld.drawIndex] = GameWorld.playerX;
				            GameWorld.itemY[GameWorld.drawIndex] = GameWorld.playerY - 23;
				    	    GameWorld.hudDirty = true;
				    	    break;
				        }
			    	}
			    }
			    
			    // ===== Draw enerygy bar =====

			    if (GameWorld.chargeMax != 0)
			    {
			    	g.setColor(0x6d4900);
			    	// The energy bar uses 2 px per unit. With chargeMax 20 and charge 15, the
			    	// frame's width argument is 41, 30 px are filled and 10 px stay dark.
			    	g.drawRect(5, 5, 1 + (GameWorld.chargeMax << 1), 6);
			    	g.setColor(GameWorld.effectColor);            
			    	g.fillRect(6, 6, GameWorld.charge << 1, 5);
			    	g.setColor(0x241100);
			    	g.fillRect(6 + (GameWorld.charge << 1), 6, (GameWorld.chargeMax - GameWorld.charge) << 1, 5);
			    }
			    
			    // ===== Render HUD =====
			    
			    if (GameWorld.hudDirty)
			    {
			    	// The HUD strip is drawn only on frames where hudDirty is set, clipped to its
			    	// 21 px. Any code that changes the score, key or ball shown there must set the
			    	// flag.
			    	GameWorld.hudDirty = false;
				    g.setClip(0, GameWorld.hudY, GameWorld.viewWidth, 21);
					    
				    g.drawImage(GameWorld.hudImages[0], 0, GameWorld.hudY + 1, Graphics.TOP | Graphics.LEFT);
				    g.drawImage(GameWorld.hudImages[1], GameWorld.viewWidth, GameWorld.hudY + 1, Graphics.TOP | Graphics.RIGHT);
				    g.setColor(0x4b30);
				    g.drawLine(60, GameWorld.hudY + 1, GameWorld.viewWidth - 60, GameWorld.hudY + 1);
				    g.setColor(0x422d);
				    g.drawLine(60, screenHeight, GameWorld.viewWidth - 60, screenHeight);
				    g.setColor(0x0);
				    g.fillRect(60, GameWorld.hudY + 2, GameWorld.viewWidth - 120, 18);
				    String mess = new StringBuffer().append(GameWorld.score).toString();
				    Midlet.drawText(g, mess, GameWorld.viewWidth - 32, GameWorld.hudY + 6, 0);
				    if (GameWorld.hasKey)
					    g.drawImage(GameWorld.keyIcon, 42, screenHeight - 12, Graphics.TOP
							    | Graphics.LEFT);
				    // A heldItem of -1 means no ball is held, and it is checked before it is used
				    // as an index.
				    if (GameWorld.heldItem != -1)
					    if (GameWorld.itemState[GameWorld.heldItem] == 2)
						    g.drawImage(GameWorld.grenadeIcon, 23, screenHeight - 15, Graphics.TOP
								    | Graphics.LEFT);
			    } // end HUD
			    
			    // ===== Show hint icon =====
			    
	            if (GameWorld.hintPending != 0)
				{
				    // The hint icon uses the same HUD clip and is drawn on every frame while a
				    // hint is pending, whether or not the HUD was redrawn.
				    g.setClip(0, GameWorld.hudY, GameWorld.viewWidth, 21);
				    // The hint icon alternates every 5 frames, a period of 10, for as long as
				    // hintPending is nonzero. It keeps the HUD clip.
				    if (GameWorld.hintPending % 10 > 4)
					    g.drawImage(GameWorld.hudImages[2], screenWidth - 3, screenHeight - 1,
							    Graphics.RIGHT | Graphics.BOTTOM);
				    else
					    g.drawImage(GameWorld.hudImages[3], screenWidth - 3, screenHeight - 1,
							    Graphics.RIGHT | Graphics.BOTTOM);
				}
	            break; // end main game
		    
		    case 2: // Options
	            OptionsMenu.render(g);
	            break;
		    case 3: // Menu
			    // Clear screen and draw menu elements
	    		// ===== Fill with black background =====
	    		g.translate(-g.getTranslateX(), -g.getTranslateY());
	    		
	    		// The menu clears to black, draws the logo and title, then the two arrows pushed
	    		// outward by the bob.
	    		g.setColor(0x0);
	    		g.setClip(0, 0, screenWidth + 1, screenHeight + 1);
	    		g.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
	    		
	    		// draw team logo
	    	    g.drawImage(ResourceManager.logoImage, centerX, centerY,
	    			    Graphics.HCENTER | Graphics.VCENTER);
	    		// title (logo)
	    		g.drawImage(ResourceManager.titleImage, screenWidth / 2, screenHeight / 12,
	    			    Graphics.TOP | Graphics.HCENTER);
	    		g.drawImage(ResourceManager.arrowImages[0],
	    		            centerX - 40 - ResourceManager.bob,
	    		            ResourceManager.buttonY + 2,
	    		            Graphics.TOP | Graphics.RIGHT);
	    		g.drawImage(ResourceManager.arrowImages[1],
	    		            centerX + 40 + ResourceManager.bob,
	    		            ResourceManager.buttonY + 2,
	    		            Graphics.TOP | Graphics.LEFT);

	    		// paint the middle item
	    		g.setClip(centerX - 30, ResourceManager.buttonY - 15, 60, 40);
	    		// When mode is 0 only the item text is drawn. Otherwise its label is drawn as
	    		// well, 15 px higher.
	    		if (ResourceManager.mode == 0)
	    		    Midlet.drawText(g, ResourceManager.items[ResourceManager.menuIndex][ResourceManager.selected], 
	    		    		centerX + ResourceManager.slide,
	    			        ResourceManager.buttonY, 2);
	    		else
	    		{
	    		    Midlet.drawText(g, ResourceManager.items[ResourceManager.menuIndex][ResourceManager.selected], centerX,
	    			        ResourceManager.buttonY - 15, 2);
	    		    Midlet.drawText(g, ResourceManager.menuLabels[ResourceManager.level], 
	    		    		centerX + ResourceManager.slide,
	    			        ResourceManager.buttonY, 2);
	    		}
	    		break;
			case 4: // Loading
				// ===== Fill with black background =====
				g.translate(-g.getTranslateX(), -g.getTranslateY());

				// The loading bar is a 103 by 10 frame around a 102 px track, with a fill of
				// progress px starting 1 px inside the track. At 100 the fill leaves 1 px of track
				// at each side.
				g.setColor(0x0);
				g.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
				Midlet.drawText(g, LoadStatus.text, centerX - 52, LoadStatus.barOffset, 0);
	    				
				g.setColor(0x6d4900);
				g.drawRect(centerX - 52, centerY - 5, 103, 10);
				g.setColor(0x241100);
				g.fillRect(centerX - 51, centerY - 4, 102, 9);
				g.setColor(0xb69224);
				g.fillRect(centerX - 50, centerY - 3, LoadStatus.progress, 7);
				break;
		    
		    case 5: // Benchmark
		    	// ===== Fill with white background =====
		    	g.translate(-g.getTranslateX(), -g.getTranslateY());

		    	g.setColor(0xffffff);
		    	g.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
		    	// The splash image is centred at Benchmark.midY, which the constructor set from
		    	// centerY.
		    	g.drawImage(Benchmark.splashImage, centerX, Benchmark.midY, Graphics.HCENTER | Graphics.VCENTER);
		    	break;
		    
		    case 6: // Win screen
	    		// ===== Fill with black background =====
	    		g.translate(-g.getTranslateX(), -g.getTranslateY());
	    		g.setClip(0, 0, screenWidth +  1, screenHeight + 1);
	    		g.setColor(0x0);
	    		g.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
	    		
	    		g.drawImage(ImageLoader.endingImage, centerX, screenHeight * 14 / 15,
	    				Graphics.BOTTOM | Graphics.HCENTER);
	    		g.drawImage(ImageLoader.titleImage, centerX, screenHeight / 15,
	    		        Graphics.TOP | Graphics.HCENTER);
	    		g.drawImage(ImageLoader.arrowImage, screenWidth - 25 + ImageLoader.bob,
	    				screenHeight - 15, Graphics.TOP | Graphics.LEFT);
	    		if (ImageLoader.isFinalLevel)
	    		{
	    			Midlet.drawText(g, "Chúc mừng!", centerX, screenHeight
	    					/ 15 + ImageLoader.titleImage.getHeight() + 35, 2);
	    			Midlet.drawText(g, "Bạn đã",
	    					centerX, screenHeight
	    					/ 15 + ImageLoader.titleImage.getHeight() + 50, 2);
	    			Midlet.drawText(g, "hoàn thành trò chơi!", centerX, screenHeight
	    					/ 15 + ImageLoader.titleImage.getHeight() + 65, 2);
	    		}
	    		// levelTime is shown as minutes and seconds.
	    		Midlet.drawText(g, (GameWorld.levelTime / 60L) + " phút " + (GameWorld.levelTime % 60L) + " giây", centerX, screenHeight
	    				/ 15 + ImageLoader.titleImage.getHeight() + 10, 2);
		    	break;
		    
		    case 7: // Help screen
		    	HelpScreen.render(g);
		    	break;
		    
		    case 8: // Die state
		    	// ===== Fill with black background =====
		    	g.translate(-g.getTranslateX(), -g.getTranslateY());
		    	
		    	// Game over draws only the player over black, in world coordinates for the last
		    	// camera position, then the text in screen coordinates at gameOverY.
		    	g.translate(-GameWorld.cameraX, -GameWorld.cameraY);
		    	g.setColor(0x0);
		    	g.setClip(GameWorld.cameraX, GameWorld.cameraY, screenWidth + 1, screenHeight + 1);
		    	g.fillRect(GameWorld.cameraX, GameWorld.cameraY, screenWidth + 1, screenHeight + 1);
		    	GameWorld.drawPlayer(g);
		    	g.translate(-g.getTranslateX(), -g.getTranslateY());
		    	Midlet.drawText(g, "GAME OVER", centerX, gameOverY, 2);
		    	break;
		    
		    case 9:
		    	GameWorld.drawOverviewScreen(g);
		    	break;
		    
		    default:
		    	break;
		}

	}

    /** Puts every static back to its first value; the loop of the canvas made before ends. */
    public static void cleanup() {
        // Clearing ready and instance stops the old thread at its next loop check. A canvas made
        // later sets instance again and starts its own loop.
        ready = false;
        instance = null;
        // Fresh arrays replace the key flags rather than clearing the old ones.
        pressedKeys = new boolean[14];
        heldKeys = new boolean[14];
        pointerDown = pointerTapped = active = gameActionsFirst = soundEnabled = audioFailed = false;
        pointerX = pointerY = screenState = 0;
        centerX = centerY = gameOverY = thirdScreenHeight = screenWidth = screenHeight = screenSize = 0;
    }
}
