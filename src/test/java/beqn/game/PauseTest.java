/*
 * Checks the stored settings records, the pause menu and quitting, in one running midlet reached
 * through Steps.startToMenu. Tests run in name order, and the pause menu's cursor carries from one
 * test to the next. t3 leaves it on 3D, t4 goes up two entries to help, and t5 goes up two more,
 * past the top, to quit. The entries' order, as these moves imply, is continue, help, sound, 3D,
 * with quit last.
 */
package beqn.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.Emulator;

/** Settings records, the pause menu and quitting, in one running Midlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {

    @BeforeClass
    public static void start() {
        Steps.startToMenu();
    }

    @Test
    public void t1_settingsRecordsRoundTrip() {
        // A fresh start has no level record; the second save below replaces the first instead of
        // adding one.
        assertNull(Midlet.load("level"));
        Midlet.save("level", new byte[] {3});
        assertArrayEquals(new byte[] {3}, Midlet.load("level"));
        // A second save replaces record 1.
        Midlet.save("level", new byte[] {5});
        assertArrayEquals(new byte[] {5}, Midlet.load("level"));
        // save3D writes the 3D record as one byte, 1 for true and 0 for false.
        Midlet.save3D(true);
        assertArrayEquals(new byte[] {1}, Midlet.load("3D"));
        Midlet.save3D(false);
        assertArrayEquals(new byte[] {0}, Midlet.load("3D"));
    }

    @Test
    public void t2_pauseMenuContinuesPlay() {
        Steps.pauseFromPlay();
        // hudDirty is cleared first so that its being set afterward shows that continue set it.
        GameWorld.hudDirty = false;
        Emulator.press("SELECT");
        assertEquals(1, GameCanvas.screenState);
        assertTrue(GameWorld.hudDirty);
    }

    @Test
    public void t3_pauseMenuTogglesSoundAndThreeD() {
        Steps.pauseFromPlay();
        // Two DOWNs from continue reach sound; each SELECT there toggles it and rewrites the
        // one-byte Sound record.
        Emulator.press("DOWN");
        Emulator.press("DOWN");
        Emulator.press("SELECT");
        assertFalse(GameCanvas.soundEnabled);
        assertArrayEquals(new byte[] {0}, Midlet.load("Sound"));
        Emulator.press("SELECT");
        assertTrue(GameCanvas.soundEnabled);
        assertArrayEquals(new byte[] {1}, Midlet.load("Sound"));
        // One more DOWN reaches 3D; the toggles leave the game paused (state 2).
        Emulator.press("DOWN");
        boolean before = GameWorld.mode3D;
        Emulator.press("SELECT");
        assertEquals(!before, GameWorld.mode3D);
        assertArrayEquals(new byte[] {(byte) (GameWorld.mode3D ? 1 : 0)}, Midlet.load("3D"));
        assertEquals(2, GameCanvas.screenState);
    }

    @Test
    public void t4_helpFromPauseOpensAtTheHintPageAndReturnsToPlay() {
        // From "3D" up to "help".
        Emulator.press("UP");
        Emulator.press("UP");
        Emulator.press("SELECT");
        Steps.waitState(7, 2000);
        // From pause, help opens at hintPage rather than page 0, and SELECT returns to play (state
        // 1) rather than to the menu.
        assertEquals(HelpScreen.hintPage, HelpScreen.page);
        Emulator.press("RIGHT");
        assertEquals(HelpScreen.hintPage + 1, HelpScreen.page);
        Emulator.press("SELECT");
        Steps.waitState(1, 2000);
    }

    @Test
    public void t5_quitToMenuFromPause() {
        Steps.pauseFromPlay();
        // From "help" up past the top to "quit".
        Emulator.press("UP");
        Emulator.press("UP");
        Emulator.press("SELECT");
        // The loading text shows at once on quit, before the menu (state 3) returns.
        assertEquals("Vui lòng đợi", LoadStatus.text);
        Steps.waitState(3, 5000);
        // One level unlocked: the short menu again.
        assertEquals(0, ResourceManager.menuIndex);
    }

    @Test
    public void t6_quitEndsTheGame() {
        // Choosing the last menu item stops the midlet: GameCanvas.ready is false.
        Steps.showItem("thoát");
        Emulator.press("SELECT");
        assertFalse(GameCanvas.ready);
    }
}
