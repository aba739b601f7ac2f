package beqn.game;

import app.BaseCanvas;
import javax.microedition.lcdui.Canvas;

public final class SoftButton extends BaseCanvas implements Runnable {
    static boolean active;
    private static boolean backKeyPresent;
    static boolean pointerDown;
    static boolean pointerTapped;
    public static int pointerX;
    public static int pointerY;
    // Indexed like the keypad: 0-9 digits, 10 star, 11 pound, 12 left soft key, 13 right soft key
    static boolean[] eventFlags;
    /**
     * Same slots as eventFlags, but these are only ever set on press. They mean "pressed since the
     * last clearJustPressed", while eventFlags means "currently held".
     */
    static boolean[] actionFlags;

    public final void onKeyDown(int keyCode) {
        // When backKeyPresent is set, game actions win over raw key codes. A key the device maps
        // to UP then lands in slot 2 even if it is also a digit key. Otherwise digits are matched
        // first, and only unmatched codes fall through to getGameAction.
        if (backKeyPresent)
            switch (super.getGameAction(keyCode)) {
                case Canvas.UP:
                    eventFlags[2] = true;
                    actionFlags[2] = true;
                    return;
                case Canvas.LEFT:
                    eventFlags[4] = true;
                    actionFlags[4] = true;
                    return;
                case Canvas.RIGHT:
                    eventFlags[6] = true;
                    actionFlags[6] = true;
                    return;
                case Canvas.DOWN:
                    eventFlags[8] = true;
                    actionFlags[8] = true;
                    return;
                case Canvas.FIRE:
                    eventFlags[5] = true;
                    actionFlags[5] = true;
                    return;
                default:
                    // Alternate soft key codes
                    if (keyCode == -21)
                        keyCode = -6;
                    else if (keyCode == -22)
                        keyCode = -7;
                    // The rewritten code falls through to the raw-key switch, so the alternate
                    // codes fill the same slots 12 and 13 as -6 and -7.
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
                // eventFlags, and returning here keeps the game-action switch below from also
                // raising actionFlags for them.
                eventFlags[keyCode - Canvas.KEY_NUM0] = true;
                return;
            case Canvas.KEY_STAR:
                eventFlags[10] = true;
                return;
            case Canvas.KEY_POUND:
                eventFlags[11] = true;
                return;
            // -5, -6 and -7 are handled here before getGameAction, so centre and soft keys work
            // even where the device reports no game action for them.
            case -5:
                eventFlags[5] = true;
                actionFlags[5] = true;
                return;
            case -6:
                eventFlags[12] = true;
                actionFlags[12] = true;
                return;
            case -7:
                eventFlags[13] = true;
                actionFlags[13] = true;
                return;
        }
        // Reached only by codes that are neither digits, star, pound nor the three raw codes
        // above.
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                eventFlags[2] = true;
                actionFlags[2] = true;
                return;
            case Canvas.LEFT:
                eventFlags[4] = true;
                actionFlags[4] = true;
                return;
            case Canvas.RIGHT:
                eventFlags[6] = true;
                actionFlags[6] = true;
                return;
            case Canvas.DOWN:
                eventFlags[8] = true;
                actionFlags[8] = true;
                return;
            case Canvas.FIRE:
                eventFlags[5] = true;
                actionFlags[5] = true;
                return;
        }
    }

    public final void onKeyUp(int keyCode) {
        // Release mirrors onKeyDown's order and key mapping but only clears eventFlags. A press
        // recorded in actionFlags stays set until clearJustPressed runs, so a tap shorter than one
        // frame is not lost.
        if (backKeyPresent)
            switch (super.getGameAction(keyCode)) {
                case Canvas.UP:
                    eventFlags[2] = false;
                    return;
                case Canvas.LEFT:
                    eventFlags[4] = false;
                    return;
                case Canvas.RIGHT:
                    eventFlags[6] = false;
                    return;
                case Canvas.DOWN:
                    eventFlags[8] = false;
                    return;
                case Canvas.FIRE:
                    eventFlags[5] = false;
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
                eventFlags[keyCode - Canvas.KEY_NUM0] = false;
                return;
            case Canvas.KEY_STAR:
                eventFlags[10] = false;
                return;
            case Canvas.KEY_POUND:
                eventFlags[11] = false;
                return;
            case -5:
                eventFlags[5] = false;
                return;
            case -6:
                eventFlags[12] = false;
                return;
            case -7:
                eventFlags[13] = false;
                return;
        }
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                eventFlags[2] = false;
                return;
            case Canvas.LEFT:
                eventFlags[4] = false;
                return;
            case Canvas.RIGHT:
                eventFlags[6] = false;
                return;
            case Canvas.DOWN:
                eventFlags[8] = false;
                return;
            case Canvas.FIRE:
                eventFlags[5] = false;
                return;
        }
    }

    /**
     * A drag updates only the position. pointerDown keeps the value from the last press or
     * release.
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

    protected final void pointerReleased(int x, int y) {
        pointerDown = false;
        // pointerTapped is only ever set here, never cleared, so a reader has to reset it after
        // handling the tap.
        pointerTapped = true;
        pointerX = x;
        pointerY = y;
    }

    static void clearHeld() {
        // 14 matches the slot count listed above, 0 to 13.
        for (int i = 0; i < 14; i++) eventFlags[i] = false;
    }
    
    static void clearJustPressed() {
        // Run once per frame after input is read, so each press counts once.
        for (int i = 0; i < 14; i++) actionFlags[i] = false;
    }
}
