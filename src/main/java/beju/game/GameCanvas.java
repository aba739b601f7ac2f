/*
 * Runs the game's fixed-rate loop and turns device input into shared static state that every scene
 * reads. The loop thread calls update on the current scene and then repaints it, so all scene
 * logic and drawing go through whichever Scene is stored in current. Key callbacks write into
 * pressedKeys and heldKeys, and pointer callbacks write into Scene's pointer fields; scenes
 * consume these and reset pressedKeys with clearKeys. initScreens reads instance, which start
 * assigns, and cleanup puts every static back to its first value.
 */
package beju.game;

import app.BaseCanvas;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * main game canvas
 */
public final class GameCanvas extends BaseCanvas implements Runnable {

    /**
     * instance of gamecanvas
     */
    static GameCanvas instance;

    /**
     * game thread running flag
     */
    private static boolean running;

    /**
     * should updates be paused
     */
    private static boolean paused;

    /**
     * canvas dimensions
     */
    static int width, height;

    /**
     * delay between frames (ms)
     */
    private static int frameDelay = 40;

    /**
     * current key state
     */
    static boolean[] pressedKeys = new boolean[14];

    /**
     * holds key statuses for continuous actions
     */
    private static boolean[] heldKeys = new boolean[14];

    /**
     * current active scene
     */
    static Scene current;

    /**
     * game board
     */
    static PuzzleScreen board;

    /**
     * main menu screen
     */
    static MenuScreen menu;

    /**
     * high score screen
     */
    static HighScoreScreen highScoreScreen;

    /**
     * exit dialog
     */
    static TextScreen exitDialog;

    /**
     * help screen
     */
    static HelpScreen helpScreen;

    /**
     * should soft keys be switched: keycodes -21/-22 are converted
     * to -6/-7
     */
    private static boolean softKeysReversed;

    /**
     * start time of the current frame
     */
    private long frameStart;

    /**
     * duration of the last frame
     */
    private long frameTime;

    /**
     * default constructor
     */
    public GameCanvas() {
        super();

        // Full-screen mode leaves the bottom strip of the canvas free for the soft key labels that
        // paint draws at height - 16.
        setFullScreenMode(true);

        // check if soft keys are reversed
        softKeysReversed = getKeyCode(Canvas.FIRE) == -20;
    }

    /**
     * initialise screens
     */
    public static void initScreens() {
        // update screen dimensions
        width = instance.getWidth();
        // Screen constructors read width and height, so both are set before Resources.load and
        // before any screen is built.
        height = instance.getHeight();

        // load resources
        Resources.load();

        // init all screens
        menu = new MenuScreen();
        board = new PuzzleScreen();
        highScoreScreen = new HighScoreScreen();
        exitDialog = new TextScreen();
        // HelpScreen's constructor reads Strings.nextText and Strings.backText, which MenuScreen's
        // constructor fills through Strings.loadStrings, so menu has to be created before
        // helpScreen.
        helpScreen = new HelpScreen();
    }

    /**
     * this is where all painting is done
     *
     * @param g Graphics to paint with
     */
    public final void paint(final Graphics g) {
        // Nothing is drawn until a scene has been shown, so paint is harmless if it runs before
        // initScreens.
        if (current != null) {
            // A scene may leave a translation on g; it is undone before the labels are drawn so
            // that they use screen coordinates.
            current.paint(g);

            // reset translation
            g.translate(-g.getTranslateX(), -g.getTranslateY());

            // draw soft key labels
            if (width >= 240) // big font
            {
                // A width of 240 or more picks largeFont; on a 240x320 canvas the labels are drawn
                // at y 304, the left one at x 8 and the right one at x 232.
                if (current.leftLabel != null) {
                    Resources.largeFont.drawString(current.leftLabel, 8, height - 16, 0, g);
                }

                if (current.rightLabel != null) {
                    Resources.largeFont.drawString(current.rightLabel, width - 8, height - 16, 1, g);
                }
            } else // small font
            {
                // Narrower screens use smallFont at the same positions.
                if (current.leftLabel != null) {
                    Resources.smallFont.drawString(current.leftLabel, 8, height - 16, 0, g);
                }

                if (current.rightLabel != null) {
                    Resources.smallFont.drawString(current.rightLabel, width - 8, height - 16, 1, g);
                }
            }
        }
    }

    /**
     * game loop
     */
    public final void run() {
        // frameTime holds the duration of the frame just run and decides how long the thread
        // sleeps.
        frameTime = 0;

        // running is checked once per iteration, so after stopRunning or cleanup the thread still
        // finishes the frame it is in.
        while (running) {
            try {
                frameStart = System.currentTimeMillis();

                Thread.yield();

                // While paused, the loop skips update and repaint but still sleeps the full
                // frameDelay. serviceRepaints blocks until paint has finished, so the next update
                // never overlaps a paint.
                if (!paused && current != null) {
                    current.update();
                    repaint();
                    serviceRepaints();
                }

                // For example, a frame that takes 15 ms sleeps 40 - 15 = 25 ms, which keeps about
                // 40 ms per frame; a frame of 40 ms or more does not sleep at all.
                frameTime = System.currentTimeMillis() - frameStart;

                if (frameTime < frameDelay) // sleep untill next frame
                {
                    try {
                        // An interrupted sleep just shortens this frame's wait.
                        Thread.sleep(frameDelay - (frameTime));
                    } catch (InterruptedException ie) {
                    }
                }
            } catch (Exception ex) { // keep the loop running on any exception
                // Any exception from update or paint is printed and the loop carries on with the
                // next frame.
                ex.printStackTrace();
            }
        }
    }

    /**
     * sets pause flag
     */
    public static void pauseUpdates() {
        // The loop keeps its timing but stops calling update and repaint.
        paused = true;
    }

    /**
     * clears pause flag
     */
    public static void resumeUpdates() {
        paused = false;
    }

    /**
     * stops the rendering thread
     */
    public static void stopRunning() {
        // There is no join, so the thread may still be inside a frame when this returns.
        running = false;
    }

    /**
     * Slots follow keypad positions: UP 2, LEFT 4, FIRE 5, RIGHT 6, DOWN 8, digits 0 to 9 at their
     * own index, star 10, pound 11, left soft key 12, right soft key 13. pressedKeys stays set
     * until a scene clears it, while heldKeys follows the physical key.
     */
    public final void keyPressed(int keyCode) {
        // When the soft keys are reversed, game actions are checked first, so a code that maps to
        // a direction is taken as that direction before the -21/-22 conversion runs.
        if (softKeysReversed) {
            switch (getGameAction(keyCode)) {
                case Canvas.DOWN:
                    heldKeys[8] = true;
                    pressedKeys[8] = true;
                    return;
                case Canvas.RIGHT:
                    heldKeys[6] = true;
                    pressedKeys[6] = true;
                    return;
                case Canvas.UP:
                    heldKeys[2] = true;
                    pressedKeys[2] = true;
                    return;
                case Canvas.FIRE:
                    heldKeys[5] = true;
                    pressedKeys[5] = true;
                    return;
                case Canvas.LEFT:
                    heldKeys[4] = true;
                    pressedKeys[4] = true;
                    return;
            }

            // convert keycodes
            if (keyCode == -21) {
                // Both the converted and the raw codes reach the same slots, because the switch
                // below lists -21 with -6 and -22 with -7.
                keyCode = -6;
            } else if (keyCode == -22) {
                keyCode = -7;
            }
        }

        // Raw codes are checked before getGameAction, so soft keys and digits keep their own
        // slots. Pressing 2 sets slot 2, which is also the UP slot, so digit keys act as
        // directions.
        switch (keyCode) {
            case -21:
            case -6:	// left softkey
                heldKeys[12] = true;
                pressedKeys[12] = true;
                return;

            case -22:
            case -7:	// right softkey
                heldKeys[13] = true;
                pressedKeys[13] = true;
                return;

            // -5 shares slot 5 with FIRE.
            case -5:
                heldKeys[5] = true;
                pressedKeys[5] = true;
                return;

            // handle numberkeys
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
                // KEY_NUM0 is 48 ('0'), so subtracting 48 gives 0 to 9; KEY_NUM7 (55), for
                // example, sets slot 7.
                heldKeys[keyCode - 48] = true;
                pressedKeys[keyCode - 48] = true;
                return;
            // Star and pound set only heldKeys, so scenes that read pressedKeys never see them.
            case Canvas.KEY_STAR:
                heldKeys[10] = true;
                return;
            case Canvas.KEY_POUND:
                heldKeys[11] = true;
                return;
            default:
        }

        // Codes that match none of the raw cases fall back to their game action; any other code is
        // ignored.
        switch (getGameAction(keyCode)) {
            case Canvas.DOWN:
                heldKeys[8] = true;
                pressedKeys[8] = true;
                return;
            case Canvas.RIGHT:
                heldKeys[6] = true;
                pressedKeys[6] = true;
                return;
            case Canvas.UP:
                heldKeys[2] = true;
                pressedKeys[2] = true;
                return;
            case Canvas.FIRE:
                heldKeys[5] = true;
                pressedKeys[5] = true;
                return;
            case Canvas.LEFT:
                heldKeys[4] = true;
                pressedKeys[4] = true;
                return;
        }
    }

    /**
     * on key release
     */
    public final void keyReleased(int keyCode) {
        // swap soft keycodes
        if (softKeysReversed) {
            // Release mirrors keyPressed but clears only heldKeys, so a press stays latched in
            // pressedKeys until clearKeys runs.
            switch (getGameAction(keyCode)) {
                case Canvas.DOWN:
                    heldKeys[8] = false;
                    return;
                case Canvas.RIGHT:
                    heldKeys[6] = false;
                    return;
                case Canvas.UP:
                    heldKeys[2] = false;
                    return;
                case Canvas.FIRE:
                    heldKeys[5] = false;
                    return;
                case Canvas.LEFT:
                    heldKeys[4] = false;
                    return;
            }

            if (keyCode == -21) {
                keyCode = -6;
            } else if (keyCode == -22) {
                keyCode = -7;
            }
        }

        switch (keyCode) {
            case -21:
            case -6:	// left softkey
                heldKeys[12] = false;
                return;

            case -22:
            case -7:	// right softkey
                heldKeys[13] = false;
                return;

            case -5:
                heldKeys[5] = false;
                return;

            // handle numberkeys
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
                // Digits 7 and 8 share this case with the others and clear their own slot.
                heldKeys[keyCode - 48] = false;
                return;
            case Canvas.KEY_STAR:
                heldKeys[10] = false;
                return;
            case Canvas.KEY_POUND:
                heldKeys[11] = false;
                return;
        }

        // adjust for canvas, if needed
        switch (getGameAction(keyCode)) {
            case Canvas.DOWN:
                heldKeys[8] = false;
                return;
            case Canvas.RIGHT:
                heldKeys[6] = false;
                return;
            case Canvas.UP:
                heldKeys[2] = false;
                return;
            case Canvas.FIRE:
                heldKeys[5] = false;
                return;
            case Canvas.LEFT:
                heldKeys[4] = false;
                return;
        }
    }

    /**
     * clears key states
     */
    static void clearKeys() {
        // Only pressedKeys is reset; heldKeys keeps reflecting which keys are physically down.
        for (int i = 0; i < pressedKeys.length; i++) {
            pressedKeys[i] = false;
        }
    }

    protected final void pointerPressed(final int x, final int y) {
        // Only Y is recorded because menu selection works by row; a drag is recorded as a press.
        Scene.pointerY = y;
        Scene.pointerState = Scene.POINTER_PRESSED;
    }

    protected final void pointerDragged(final int x, final int y) {
        Scene.pointerY = y;
        Scene.pointerState = Scene.POINTER_PRESSED;
    }

    protected final void pointerReleased(final int x, final int y) {
        // A release inside the bottom 16 pixels, where the soft key labels sit, is ignored and
        // leaves pointerState unchanged. With a height of 320, a release at y 305 does not count.
        if (y <= height - 16) {
            Scene.pointerY = y;
            Scene.pointerState = Scene.POINTER_RELEASED;
        }
    }

    protected final void sizeChanged(final int w, final int h) {
        // Later reads, such as paint's label placement and pointerReleased's cutoff, use the new
        // size.
        width = w;
        height = h;
    }

    public final void start() {
        // running must be true before the thread starts, or run would exit at once.
        instance = this;
        running = true;
        paused = false;

        // display splash
        (new SplashScreen()).show();

        // start main loop
        (new Thread(this)).start();
    }

    /**
     * puts every static back to its first value; the loop thread ends once it sees running cleared
     */
    public static void cleanup() {
        // Clearing running lets the loop thread end after its current iteration; the remaining
        // fields go back to their declared starting values.
        running = false;
        paused = softKeysReversed = false;
        instance = null;
        width = height = 0;
        frameDelay = 40;
        // New arrays are allocated rather than cleared in place, so any reference still held to
        // the old arrays keeps its old contents.
        pressedKeys = new boolean[14];
        heldKeys = new boolean[14];
        current = null;
        board = null;
        menu = null;
        highScoreScreen = null;
        exitDialog = null;
        helpScreen = null;
    }
}
