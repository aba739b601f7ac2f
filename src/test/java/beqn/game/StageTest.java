/*
 * Checks that GameWorld.setStage fills the shared static map and object state from a stage file,
 * and that flagsAt, which takes pixel coordinates, and getTileFlags, which takes tile coordinates
 * on 24 px tiles, agree with that map. Each test calls setStage first because each call replaces
 * the previous stage's state, so the test order does not matter.
 */
package beqn.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The stage files read by GameWorld.setStage, and the map lookups on them. */
public class StageTest {

    @Test
    public void aStageFileFillsTheMapFlagsStartAndObjects() {
        GameWorld.setStage(1);
        assertEquals(25, GameWorld.mapCols);
        assertEquals(16, GameWorld.mapRows);
        // The tunnel roof at (7,12) is a wall with its under face; open air above the start; lock
        // cells under the exit door.
        assertEquals(1, GameWorld.tileMap[12 * 25 + 7]);
        assertEquals(0xF, GameWorld.getTileFlags(7, 12) & 0xF);
        // 2 * 24 + 12 and 13 * 24 are the pixel (60, 312), inside tile (2,13); the mask demands
        // bit 0x2000 set and bit 0x1 clear.
        assertEquals(0x2000, GameWorld.flagsAt(2 * 24 + 12, 13 * 24) & 0x2001);
        // exitY + 37 is a pixel row inside the 38 rows counted down from exitY.
        assertEquals(0x200, GameWorld.flagsAt(GameWorld.exitX, GameWorld.exitY + 38 - 1) & 0x200);
        assertEquals(60, GameWorld.playerX);
        assertEquals(336, GameWorld.playerY);
        assertEquals(1, GameWorld.dir);
        assertEquals(GameWorld.playerX, GameWorld.restartX);
        assertEquals(1, GameWorld.guardCount);
        assertEquals(24, GameWorld.guardState[0]);
        assertEquals(24, GameWorld.guardMode[0]);
        assertEquals(8, GameWorld.guardLegs[0]);
        assertEquals(0, GameWorld.crateCount);
    }

    @Test
    public void flagsOutsideTheMapAreZero() {
        GameWorld.setStage(1);
        assertEquals(0, GameWorld.flagsAt(-1, 100));
        assertEquals(0, GameWorld.flagsAt(100, -12));
        // 25 * 24 = 600 is the first pixel past the last column, and 16 * 24 = 384 is the first
        // pixel past the last row.
        assertEquals(0, GameWorld.flagsAt(25 * 24, 100));
        assertEquals(0, GameWorld.flagsAt(100, 16 * 24));
        assertEquals(0, GameWorld.getTileFlags(25, 0));
        assertEquals(0, GameWorld.getTileFlags(0, -1));
        // Guards against a lookup that returns zero everywhere, which would pass all the checks
        // above.
        assertTrue(GameWorld.flagsAt(0, 0) != 0);
    }

    @Test
    public void theSevenLevelsHoldEveryObjectKindWithItsFirstValues() {
        // One slot per object kind in the order of c below; the last slot counts decorations by
        // decorX's length.
        int[] counts = new int[15];
        for (int n = 1; n <= 7; n++) {
            GameWorld.setStage(n);
            int[] c = {GameWorld.guardCount, GameWorld.dogCount, GameWorld.droneCount, GameWorld.turretCount,
                GameWorld.rollerCount, GameWorld.liftCount, GameWorld.platformCount, GameWorld.crateCount,
                GameWorld.ropeCount, GameWorld.beamCount, GameWorld.mineCount, GameWorld.portalCount,
                GameWorld.leverCount, GameWorld.itemCount, GameWorld.decorX.length};
            for (int i = 0; i < c.length; i++) {
                counts[i] += c[i];
            }
            if (n == 3) {
                assertEquals(24, GameWorld.dogState[0]);
                assertEquals(1, GameWorld.crateState[0]);
                assertEquals(GameWorld.ropeAnchorY[0] + 40, GameWorld.ropeEndY[0]);
                assertEquals(1, GameWorld.ropeCurve[0]);
            }
            if (n == 4) {
                // A drone starts on its home node; each path step is at most 4 px and the last
                // step of a segment is the next node.
                assertEquals(GameWorld.droneNodeX[1][0], GameWorld.droneX[1]);
                int[] path = GameWorld.dronePathX[1][0];
                assertEquals(GameWorld.droneNodeX[1][1], path[path.length - 1]);
                assertTrue(path[0] - GameWorld.droneNodeX[1][0] <= 4);
            }
        }
        // The counts are summed over all seven stages, so each kind must appear in at least one of
        // them.
        for (int i = 0; i < counts.length; i++) {
            assertTrue("object kind " + i, counts[i] > 0);
        }
    }
}
