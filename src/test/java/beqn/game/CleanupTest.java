/*
 * Checks that restarting the platformer in the same VM brings back its first state. The test moves
 * from the menu into play and walks the player, then restarts. It then checks that the canvas is
 * new and that the level, map, player, loading text and screen statics hold their starting values.
 * It also checks that the splash and menu appear again as on a first start.
 */
package beqn.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import app.Emulator;

/** The platformer started again in the same VM starts from its first state (ButtonAction block 20709). */
public class CleanupTest {

    @BeforeClass
    public static void start() {
        Steps.startToMenu();
    }

    @Test
    public void startedAgainFromItsSplashWithFirstState() {
        // Two SELECTs pass through state 9 into play (state 1), and holding RIGHT changes the
        // player's position from its fresh value.
        Steps.showItem("chơi mới");
        Emulator.press("SELECT");
        Steps.waitState(9, 5000);
        Emulator.press("SELECT");
        Steps.waitState(1, 5000);
        Emulator.hold("RIGHT", 500);
        // The old canvas is kept to prove the restart built a new one.
        Object canvas = GameCanvas.instance;

        Emulator.restart();

        assertNotSame(canvas, GameCanvas.instance);
        // State 5 is the splash, as on a first start.
        assertEquals(5, GameCanvas.screenState);
        assertEquals(0, GameWorld.currentLevel);
        assertEquals(0, GameWorld.mapCols);
        assertEquals(0, GameWorld.playerX);
        assertNull(GameWorld.tileMap);
        assertEquals(24, GameWorld.tileSize);
        assertEquals(0, ResourceManager.selected);
        assertEquals("Vui lòng chờ...", LoadStatus.text);
        assertEquals(0, LoadStatus.progress);
        assertEquals(110, Benchmark.midY);
        assertFalse(HelpScreen.isHidden);
        Steps.waitPixel(88, 110, 0x203080);
        Emulator.sleep(300);
        // MicroEmulator's bridge must report the restarted midlet instance as current.
        assertSame(Midlet.instance, MIDletBridge.getCurrentMIDlet());
        Emulator.press("SELECT");
        // SELECT skips the splash; the menu state 3 is reached after loading.
        Steps.waitState(3, 8000);
        assertEquals(188, ResourceManager.buttonY);
        assertEquals("chơi mới", Steps.menuItem());
    }
}
