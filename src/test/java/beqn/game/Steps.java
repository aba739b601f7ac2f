package beqn.game;

import org.microemu.MIDletBridge;

import app.Emulator;

/** Shared steps of the platformer's tests, all through the running Midlet. */
final class Steps {
    private Steps() {
    }

    static void waitState(final int state, long millis) {
        // Waits up to millis ms for GameCanvas.screenState to equal state.
        Emulator.waitFor("screen state " + state, millis, new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenState == state;
            }
        });
    }

    /** Starts the game, skips the splash with FIRE and waits for the main menu. */
    static void startToMenu() {
        Emulator.start("beqn.game.Midlet");
        // State 5 is the splash, and state 3 is the main menu.
        waitState(5, 5000);
        Emulator.press("SELECT");
        waitState(3, 8000);
    }

    /** The main menu entry now shown. */
    static String menuItem() {
        // items is indexed first by menuIndex, then by the selected entry.
        return ResourceManager.items[ResourceManager.menuIndex][ResourceManager.selected];
    }

    /** Presses a key on the main menu and waits until its slide has ended. */
    static void slide(String key) {
        Emulator.press(key);
        Emulator.waitFor("menu slide", 3000, new Emulator.Condition() {
            public boolean holds() {
                return ResourceManager.slide == 0;
            }
        });
    }

    /** Slides right on the main menu until the entry shown starts with the label. */
    static void showItem(String label) {
        // At most 7 slides, so a missing label fails instead of sliding forever.
        for (int i = 0; i < 7 && !menuItem().startsWith(label); i++) {
            slide("RIGHT");
        }
        if (!menuItem().startsWith(label)) {
            throw new AssertionError("no menu entry " + label);
        }
    }

    /**
     * Puts the game screen up without loading a level: play, then the left soft key opens
     * the pause menu as in play.
     */
    static void pauseFromPlay() {
        // Sets play directly, over whatever level is loaded; the sleep lets a frame run before
        // SOFT1.
        GameCanvas.screenState = 1;
        Emulator.sleep(200);
        Emulator.press("SOFT1");
        waitState(2, 2000);
    }

    /** Waits for the colour at (x, y): a frame is read while the next one is painted over it. */
    static void waitPixel(final int x, final int y, final int rgb) {
        Emulator.waitFor("colour " + Integer.toHexString(rgb) + " at " + x + "," + y, 2000, new Emulator.Condition() {
            public boolean holds() {
                // frame() is null until the first frame is painted.
                return Emulator.frame() != null && Emulator.pixel(x, y) == rgb;
            }
        });
    }

    static void tap(int x, int y) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
        // 60 ms between press and release, then 300 ms for the game to react.
        Emulator.sleep(60);
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(x, y);
        Emulator.sleep(300);
    }
}
