package beqn.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.Emulator;

/** New game, the intro, play of levels 1, 2 and 7 by keys, death and retry, level end, continue and the level list. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    /**
     * Tests run in name order against one Midlet, so each continues from the level, position and
     * menu the one before left.
     */
    @BeforeClass
    public static void start() {
        Steps.startToMenu();
    }

    /** Puts the player standing at (x, y) facing dir, as a step of play would. */
    static void place(int x, int y, int dir) {
        GameWorld.playerX = x;
        GameWorld.playerY = y;
        GameWorld.dir = dir;
        GameWorld.state = 1;
        // Lets play run with the new position before any key is pressed.
        Emulator.sleep(200);
    }

    static void waitPlayer(String what, final int state) {
        Emulator.waitFor(what, 3000, new Emulator.Condition() {
            public boolean holds() {
                return GameWorld.state == state;
            }
        });
    }

    @Test
    public void t1_newGamePlaysTheIntroThenLevelOne() {
        Steps.showItem("chơi mới");
        Emulator.press("SELECT");
        Steps.waitState(9, 5000);
        // The intro scene has its own 40-column map, unlike level 1's 25 columns.
        assertEquals(40, GameWorld.mapCols);
        Emulator.waitFor("intro text", 8000, new Emulator.Condition() {
            public boolean holds() {
                // Waits until some text is typed, so the frame holds both scene and text.
                return GameWorld.introTick > 20 && GameWorld.introLine > 0;
            }
        });
        // The scene fills the top 100 px; the text is typed below it.
        assertEquals(GameWorld.BACKGROUND, Emulator.pixel(4, 4));
        Emulator.press("SELECT");
        Steps.waitState(1, 5000);
        assertEquals(1, GameWorld.currentLevel);
        assertEquals(25, GameWorld.mapCols);
        assertEquals(60, GameWorld.playerX);
        assertEquals(336, GameWorld.playerY);
        assertEquals(1, GameWorld.state);
    }

    @Test
    public void t2_walkCrawlClimbJumpAndReachTheCheckpoint() {
        // The guard patrolling above the two-tile step is taken away: this is the player's moves.
        GameWorld.guardCount = 0;
        // The hint tile at (3,13) is passed, then the tunnel makes the player crouch and crawl.
        Emulator.hold("RIGHT", 2000);
        // Short holds, at most 10, until past 216 px (column 9 with 24 px tiles), so a slow frame
        // rate still reaches the tunnel.
        for (int i = 0; i < 10 && GameWorld.playerX <= 216; i++) {
            Emulator.hold("RIGHT", 300);
        }
        assertEquals(0, HelpScreen.hintPage);
        // The hint stays pending until the hint key is used in t3.
        assertTrue(GameWorld.hintPending > 0);
        assertFalse(GameWorld.hintActive[0]);
        // 14 px tall while crouched; standing is 32.
        assertEquals(14, GameWorld.bodyHeight);
        assertTrue(GameWorld.playerX > 216);
        assertTrue("camera follows", GameWorld.cameraX > 100);
        // Stand up, then grab the two-tile step and climb it.
        Emulator.press("UP");
        assertEquals(32, GameWorld.bodyHeight);
        Emulator.hold("RIGHT", 200);
        Emulator.sleep(300);
        Emulator.hold("UP", 700);
        if (GameWorld.state == 11) {
            // Still hanging from the ledge: up again climbs.
            Emulator.hold("UP", 300);
        }
        Emulator.sleep(300);
        // 288 is 48 px, two tiles, above the start height 336: the top of the step.
        assertEquals(288, GameWorld.playerY);
        // Run to just before the gap, jump it and run on to the checkpoint.
        Emulator.holdUntil("RIGHT", "the gap", 3000, new Emulator.Condition() {
            public boolean holds() {
                return GameWorld.playerX >= 306;
            }
        });
        Emulator.hold("UP", 300);
        waitPlayer("landed", 1);
        // 14 * 24 + 24 = 360, the right edge of column 14, so the gap lies behind.
        assertTrue(GameWorld.playerX > 14 * 24 + 24);
        assertEquals(288, GameWorld.playerY);
        Emulator.holdUntil("RIGHT", "the checkpoint", 3000, new Emulator.Condition() {
            public boolean holds() {
                return GameWorld.spawnReached[0];
            }
        });
        assertEquals(17, GameWorld.restartX / 24);
        assertEquals(288, GameWorld.restartY);
    }

    @Test
    public void t3_theHintKeyOpensThePageOfTheHintTile() {
        // The hint key opens the pending page and clears hintPending.
        Emulator.press("SOFT2");
        Steps.waitState(7, 2000);
        assertEquals(0, HelpScreen.page);
        assertEquals(0, GameWorld.hintPending);
        Emulator.press("SELECT");
        Steps.waitState(1, 2000);
    }

    @Test
    public void t4_aLongFallKillsThenRetryStartsAtTheCheckpoint() {
        int x = GameWorld.restartX;
        GameWorld.guardCount = 0;
        // 16 * 24 + 12 = 396, the middle of column 16, at y 100, far above the ground at 288.
        place(16 * 24 + 12, 100, 1);
        // Forces a fall from this height, long enough to kill; the timer starts from zero.
        GameWorld.state = 9;
        GameWorld.velY = 4;
        GameWorld.stateTimer = 0;
        Steps.waitState(8, 5000);
        assertEquals(10, GameWorld.state);
        Emulator.sleep(200);
        Emulator.press("SELECT");
        Steps.waitState(1, 2000);
        // Retry puts the player at the restart point saved in t2 and brings back the guard removed
        // above.
        assertEquals(x, GameWorld.playerX);
        assertEquals(288, GameWorld.playerY);
        assertEquals(1, GameWorld.state);
        assertEquals(1, GameWorld.guardCount);
    }

    @Test
    public void t5_keyThenLockOpensTheExitAndTheLevelEnds() {
        // The guard patrolling before the exit is taken away.
        GameWorld.guardCount = 0;
        // 22 * 24 - 4 = 524, four px left of column 22, so a short walk right takes the key.
        place(22 * 24 - 4, 192, 1);
        Emulator.hold("RIGHT", 300);
        assertTrue(GameWorld.hasKey);
        // Column 12 at ground height, facing left, where SELECT uses the key.
        place(12 * 24, 288, -1);
        Emulator.press("SELECT");
        assertFalse(GameWorld.hasKey);
        Emulator.waitFor("exit open", 3000, new Emulator.Condition() {
            public boolean holds() {
                return GameWorld.exitState == 2;
            }
        });
        Emulator.press("SELECT");
        Steps.waitState(6, 3000);
        // Finishing level 1 unlocks level 2 and stores it in the "level" record.
        assertEquals(2, GameWorld.unlockedLevel);
        assertArrayEquals(new byte[] {2}, Midlet.load("level"));
        assertFalse(ImageLoader.isFinalLevel);
        assertTrue(GameWorld.levelTime < 120);
        // Next level.
        Emulator.press("SELECT");
        Steps.waitState(1, 5000);
        assertEquals(2, GameWorld.currentLevel);
        assertEquals(24, GameWorld.mapCols);
    }

    @Test
    public void t6_hideInTheHoleStandingOrCrouched() {
        // Level 2 starts at column 4; the hide hole is column 6.
        while (GameWorld.playerX < 150) {
            Emulator.hold("RIGHT", 100);
        }
        Emulator.sleep(300);
        assertEquals(6, GameWorld.playerX / 24);
        Emulator.press("UP");
        waitPlayer("hidden", 20);
        // The hidden player shows this colour 10 px above his feet, in screen coordinates.
        Steps.waitPixel(GameWorld.playerX - GameWorld.cameraX, GameWorld.playerY - GameWorld.cameraY - 10, 0x5a4a3a);
        // From hiding, DOWN stands up; from standing, it crouches; from crouching, it hides again.
        Emulator.press("DOWN");
        waitPlayer("stood up", 1);
        Emulator.press("DOWN");
        waitPlayer("crouched", 8);
        Emulator.press("DOWN");
        waitPlayer("hidden again", 20);
    }

    @Test
    public void t7_continueLoadsTheHighestUnlockedLevel() {
        // UP brings the player out of the hole (state 1) before pausing.
        Emulator.press("UP");
        waitPlayer("out", 1);
        Emulator.press("SOFT1");
        Steps.waitState(2, 2000);
        // UP from the first pause entry wraps to the last, "quit".
        Emulator.press("UP");
        Emulator.press("SELECT");
        Steps.waitState(3, 5000);
        Steps.showItem("chơi tiếp");
        Emulator.press("SELECT");
        Steps.waitState(1, 5000);
        // Continue loads unlockedLevel, not the level just quit.
        assertEquals(2, GameWorld.currentLevel);
    }

    @Test
    public void t8_theLastLevelEndsInCongratulations() {
        // Set directly, so continue and the level list reach levels 6 and 7 without playing 3 to
        // 5.
        GameWorld.unlockedLevel = 7;
        Emulator.press("SOFT1");
        Steps.waitState(2, 2000);
        // The pause menu keeps its last entry, "quit".
        Emulator.press("SELECT");
        Steps.waitState(3, 5000);
        // The level list holds levels 1 to 6; continue gives level 7.
        Steps.showItem("chọn màn");
        Emulator.press("SELECT");
        Steps.slide("LEFT");
        // ResourceManager.level counts from 0: 5 loads level 6.
        assertEquals(5, ResourceManager.level);
        Emulator.press("SELECT");
        Steps.waitState(1, 5000);
        assertEquals(6, GameWorld.currentLevel);
        assertEquals(79, GameWorld.mapCols);
        Emulator.press("SOFT1");
        Steps.waitState(2, 2000);
        Emulator.press("SELECT");
        Steps.waitState(3, 5000);
        // The menu reopens in the level list; up leaves it.
        Emulator.press("UP");
        Steps.showItem("chơi tiếp");
        Emulator.press("SELECT");
        Steps.waitState(1, 5000);
        assertEquals(7, GameWorld.currentLevel);
        // The key is given directly; SELECT at column 3 uses it.
        GameWorld.hasKey = true;
        // The dog patrolling before the exit is taken away.
        GameWorld.dogCount = 0;
        place(3 * 24, 264, -1);
        Emulator.press("SELECT");
        Emulator.waitFor("exit open", 3000, new Emulator.Condition() {
            public boolean holds() {
                return GameWorld.exitState == 2;
            }
        });
        Emulator.press("UP");
        Steps.waitState(6, 3000);
        assertTrue(ImageLoader.isFinalLevel);
        // unlockedLevel stays 7 after the last level.
        assertEquals(7, GameWorld.unlockedLevel);
        Emulator.press("SELECT");
        // After the last level, SELECT goes to the main menu (state 3), not to a next level.
        Steps.waitState(3, 5000);
    }
}
