/*
 * Walks one running midlet through its start and every main-menu screen. Tests run in name order
 * and each begins where the previous one stopped: splash (state 5), loading (state 4), menu (state
 * 3), help (state 7), and play. Screens are checked through GameCanvas.screenState, static fields
 * and pixels read back from the emulator. The sound and 3D tests toggle each setting back so the
 * following tests see it unchanged.
 */
package beqn.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.Emulator;

/** Start, splash, loading bar, settings and every main-menu screen, in one running Midlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void start() {
        Emulator.start("beqn.game.Midlet");
    }

    @Test
    public void t01_startShowsTheSplashFullScreen() {
        // A 176 by 220 screen maps to screenSize 1.
        Steps.waitState(5, 5000);
        Steps.waitPixel(88, 110, 0x203080);
        assertTrue(GameCanvas.ready);
        assertEquals(176, GameCanvas.screenWidth);
        assertEquals(220, GameCanvas.screenHeight);
        assertEquals(1, GameCanvas.screenSize);
        Steps.waitPixel(2, 2, 0xffffff);
    }

    @Test
    public void t02_fireSkipsTheSplash() {
        // If the splash had already run close to its length, the skip measured below would show
        // nothing.
        assertTrue("splash already near its end", Benchmark.ticks < 20);
        Emulator.press("SELECT");
        // Ticks last at least 50 ms: unskipped, the 300 ms press leaves the count under 27.
        assertTrue(Benchmark.ticks >= 30);
        Emulator.waitFor("splash left", 3000, new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenState != 5;
            }
        });
    }

    @Test
    public void t03_loadingBarClimbsThenTheMenuOpens() {
        // After the splash the loading screen is state 4.
        assertEquals(4, GameCanvas.screenState);
        Emulator.waitFor("bar drawn", 2000, new Emulator.Condition() {
            public boolean holds() {
                // A bar pixel 49 px left of centre is checked together with progress, so the bar
                // must be both counted and drawn.
                return LoadStatus.progress >= 10 && Emulator.pixel(88 - 49, 110) == 0xb69224;
            }
        });
        Steps.waitState(3, 5000);
        Steps.waitPixel(88, 25, 0xc06000);
        Steps.waitPixel(88, 110, 0x407040);
    }

    @Test
    public void t04_settingsLoadAndTheBenchmarkChoiceIsSaved() {
        // The 3D record holds mode3D as one byte; the Sound record does not exist until the
        // setting is first changed.
        byte[] threeD = Midlet.load("3D");
        assertNotNull(threeD);
        assertEquals(GameWorld.mode3D ? 1 : 0, threeD[0]);
        assertEquals(1, GameWorld.unlockedLevel);
        assertTrue(GameCanvas.soundEnabled);
        assertNull(Midlet.load("Sound"));
        // One level unlocked: the short menu, without "continue" and the level list.
        assertEquals(0, ResourceManager.menuIndex);
    }

    @Test
    public void t05_menuSlidesBothWaysAndWraps() {
        // LEFT twice from the second item passes the first and wraps to the last, and RIGHT from
        // the last wraps back to the first.
        assertEquals("chơi mới", Steps.menuItem());
        Steps.slide("RIGHT");
        assertEquals("chỉ dẫn", Steps.menuItem());
        // The move effect was asked for and played on its tick.
        assertEquals(-1, Midlet.sound);
        Steps.slide("LEFT");
        Steps.slide("LEFT");
        assertEquals("thoát", Steps.menuItem());
        Steps.slide("RIGHT");
        assertEquals("chơi mới", Steps.menuItem());
    }

    @Test
    public void t06_helpPagesPageWithinTheirBounds() {
        Steps.showItem("chỉ dẫn");
        Emulator.press("SELECT");
        Steps.waitState(7, 2000);
        // Help pages run from 0 to 11: LEFT at 0 stays at 0, and one RIGHT from 0 plus eleven more
        // would reach 12 but stops at 11.
        assertEquals(0, HelpScreen.page);
        Steps.waitPixel(88, 73, 0x804040);
        Emulator.press("LEFT");
        assertEquals(0, HelpScreen.page);
        Emulator.press("RIGHT");
        assertEquals(1, HelpScreen.page);
        Steps.waitPixel(88, 73, 0x408040);
        for (int i = 0; i < 11; i++) {
            Emulator.press("RIGHT");
        }
        assertEquals(11, HelpScreen.page);
        Steps.waitPixel(88, 73, 0x602060);
        // From the menu, SELECT leaves help for the menu (state 3).
        Emulator.press("SELECT");
        Steps.waitState(3, 2000);
    }

    @Test
    public void t07_soundToggleIsRemembered() {
        Steps.showItem("âm");
        assertEquals("âm: bật", Steps.menuItem());
        // Each toggle changes the label and rewrites the Sound record as one byte, 0 for off and 1
        // for on.
        Emulator.press("SELECT");
        assertFalse(GameCanvas.soundEnabled);
        assertEquals("âm: tắt", Steps.menuItem());
        assertArrayEquals(new byte[] {0}, Midlet.load("Sound"));
        Emulator.press("SELECT");
        assertTrue(GameCanvas.soundEnabled);
        assertArrayEquals(new byte[] {1}, Midlet.load("Sound"));
    }

    @Test
    public void t08_threeDToggleIsRemembered() {
        Steps.showItem("3D");
        boolean before = GameWorld.mode3D;
        Emulator.press("SELECT");
        assertEquals(!before, GameWorld.mode3D);
        assertEquals(GameWorld.mode3D ? "3D: bật" : "3D: tắt", Steps.menuItem());
        assertArrayEquals(new byte[] {(byte) (GameWorld.mode3D ? 1 : 0)}, Midlet.load("3D"));
        // The second toggle restores the earlier mode for the tests that follow.
        Emulator.press("SELECT");
        assertEquals(before, GameWorld.mode3D);
    }

    @Test
    public void t09_tapsOnTheMenuRowSlideAndSelect() {
        Steps.showItem("chơi mới");
        // Taps are aimed 5 px below the row's top, on the menu row.
        int row = ResourceManager.buttonY + 5;
        // A tap 60 px right of centre slides one item to the right, as the RIGHT key does; the
        // slide animates, so the test waits until it reaches 0.
        Steps.tap(88 + 60, row);
        Emulator.waitFor("slide end", 3000, new Emulator.Condition() {
            public boolean holds() {
                return ResourceManager.slide == 0;
            }
        });
        assertEquals("chỉ dẫn", Steps.menuItem());
        // A tap at the centre selects the shown item.
        Steps.tap(88, row);
        Steps.waitState(7, 2000);
        // A tap below the top band closes the help pages.
        Steps.tap(88, 150);
        Steps.waitState(3, 2000);
    }

    @Test
    public void t10_levelListFollowsTheUnlockedLevel() {
        // As the end of level 3 leaves it; then quit to the menu from the pause menu.
        GameWorld.unlockedLevel = 4;
        // From the pause menu, UP from the first entry wraps to quit, and the menu is rebuilt for
        // unlockedLevel 4.
        Steps.pauseFromPlay();
        Emulator.press("UP");
        Emulator.press("SELECT");
        Steps.waitState(3, 5000);
        // With 4 unlocked, menuIndex is 1 and the level list holds levels 1 to 3.
        assertEquals(1, ResourceManager.menuIndex);
        assertArrayEquals(new String[] {"màn 1", "màn 2", "màn 3"}, ResourceManager.menuLabels);
        Steps.showItem("chọn màn");
        Emulator.press("SELECT");
        // Mode 1 is the level list; LEFT from its first entry wraps to index 2, its third label.
        assertEquals(1, ResourceManager.mode);
        Steps.slide("LEFT");
        assertEquals(2, ResourceManager.level);
        Emulator.press("SELECT");
        // Choosing a level goes straight to loading, with that level's text.
        assertEquals(4, GameCanvas.screenState);
        assertEquals("Màn 3 - Đang tải..", LoadStatus.text);
    }
}
