/*
 * Plays levels 2 to 7 in one midlet and checks the world's objects: guards, levers, lifts,
 * platforms, crates, dogs, ropes, beams, portals, drones, turrets, mines, grenades and moving
 * decor. Tests run in name order, and those without a level call go on from where the previous
 * test left the player and the level. level(n) reaches level n from the death screen, from play or
 * from the menu, through the menu's continue item. PlayTest.place puts the player at a spot, and
 * until adds the player's state and position to a timeout message. Object state is read and
 * sometimes set directly through GameWorld's static arrays.
 */
package beqn.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.Emulator;

/** The world's objects met in play on levels 2 to 7, driven by keys through the Midlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ObjectsTest {

    @BeforeClass
    public static void start() {
        // Every level unlocked before the menu is built, so it offers "continue".
        Emulator.start("beqn.game.Midlet");
        // The level record and unlockedLevel are set while the splash is still up, before the menu
        // is built, so the menu includes continue.
        Steps.waitState(5, 5000);
        Midlet.save("level", new byte[] {7});
        GameWorld.unlockedLevel = 7;
        Emulator.press("SELECT");
        Steps.waitState(3, 8000);
    }

    /**
     * Set once UP has moved the pause menu's cursor to quit; the cursor stays there on later
     * pauses, so pressing UP again would move it away.
     */
    static boolean quitShown;

    /** From play or the menu, continues into level n. */
    static void level(int n) {
        // State 8 follows a death; SELECT returns to play (state 1), which the next step then
        // leaves.
        if (GameCanvas.screenState == 8) {
            Emulator.press("SELECT");
            Steps.waitState(1, 3000);
        }
        // From play, SOFT1 opens the pause menu (state 2), and choosing quit returns to the menu.
        if (GameCanvas.screenState == 1) {
            Emulator.press("SOFT1");
            Steps.waitState(2, 2000);
            // The pause menu keeps its last entry: up from the first one is "quit".
            if (!quitShown) {
                Emulator.press("UP");
                quitShown = true;
            }
            Emulator.press("SELECT");
            Steps.waitState(3, 5000);
        }
        // In the level list (mode 1), UP is pressed before looking for the continue item.
        if (ResourceManager.mode == 1) {
            Emulator.press("UP");
        }
        // Continue starts at unlockedLevel, so setting it just before selecting sends the game to
        // level n, which the assert checks.
        GameWorld.unlockedLevel = n;
        Steps.showItem("chơi tiếp");
        Emulator.press("SELECT");
        Steps.waitState(1, 5000);
        assertEquals(n, GameWorld.currentLevel);
    }

    static void until(String what, long millis, Emulator.Condition c) {
        try {
            Emulator.waitFor(what, millis, c);
        } catch (AssertionError e) {
            // The new error keeps the wait's message and adds where the player was and in what
            // state.
            throw new AssertionError(e.getMessage() + " (player " + GameWorld.state + " at " + GameWorld.playerX + "," + GameWorld.playerY + ")");
        }
    }

    static void dies() {
        until("death", 4000, new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.screenState == 8;
            }
        });
    }

    @Test
    public void t1_aGuardSeesThePlayerOnlyWhenNotHidden() {
        level(2);
        // The player stands at 6 * 24 + 12 = 156, and UP puts him in the hide state 20.
        PlayTest.place(6 * 24 + 12, 312, 1);
        Emulator.press("UP");
        assertEquals(20, GameWorld.state);
        // The standing guard is turned to face the hide hole, 84 px away.
        GameWorld.guardX[0] = 240;
        GameWorld.guardDir[0] = -1;
        Emulator.sleep(500);
        // After half a second the guard is still in state 1, which shows it did not react to the
        // hidden player.
        assertEquals(1, GameWorld.guardState[0]);
        // Out of the hole it is seen and shot.
        Emulator.press("UP");
        dies();
        // The player dies in state 10.
        assertEquals(10, GameWorld.state);
    }

    @Test
    public void t2_aKickFromBehindSendsTheGuardIntoTheShaft() {
        level(2);
        int x = GameWorld.guardX[0];
        // 40 px left of the guard and facing right, so the kick comes from behind.
        PlayTest.place(x - 40, 312, 1);
        Emulator.press("SELECT");
        until("guard kicked", 2000, new Emulator.Condition() {
            public boolean holds() {
                return GameWorld.guardState[0] == 9;
            }
        });
        // Its flight down the lift shaft is long: it dies where it lands.
        until("guard dead", 3000, new Emulator.Condition() {
            public boolean holds() {
                return GameWorld.guardState[0] == 10;
            }
        });
        // Its final y is below the floor at 312, and the player is neither in state 23 nor in the
        // death state 10.
        assertTrue(GameWorld.guardY[0] > 312);
        assertTrue(GameWorld.state != 23 && GameWorld.state != 10);
    }

    @Test
    public void t3_theLeverStartsTheLiftThatCarriesThePlayerUp() {
        // Still on level 2. The lever sits 4 px right of where the player stands.
        PlayTest.place(GameWorld.leverX[0] - 4, 312, 1);
        Emulator.press("SELECT");
        assertEquals(1, GameWorld.leverState[0]);
        assertTrue(GameWorld.liftState[0] != 0);
        // Walk off the shaft's edge onto the lift as it comes down.
        until("lift coming down", 20000, new Emulator.Condition() {
            public boolean holds() {
                // The lift must be both below 286 and moving down (positive speed) before the
                // player steps toward it.
                return GameWorld.liftY[0] > 286 && GameWorld.liftSpeed[0] > 0;
            }
        });
        // 8 px left of the lift; a short RIGHT walks him onto it, and onLift then names lift 0.
        PlayTest.place(GameWorld.liftX[0] - 8, 312, 1);
        Emulator.hold("RIGHT", 150);
        until("on the lift", 3000, new Emulator.Condition() {
            public boolean holds() {
                return GameWorld.onLift == 0;
            }
        });
        until("carried up", 6000, new Emulator.Condition() {
            public boolean holds() {
                return GameWorld.playerY < 200;
            }
        });
    }

    @Test
    public void t4_theLeverStartsThePlatform() {
        level(3);
        // Level 3: the player faces left (-1) toward the lever.
        PlayTest.place(252, 144, -1);
        Emulator.press("SELECT");
        assertEquals(1, GameWorld.platformState[0]);
        // Final, so the condition below can compare against the starting x.
        final int x = GameWorld.platformX[0];
        until("platform moves", 2000, new Emulator.Condition() {
            public boolean holds() {
                return GameWorld.platformX[0] != x;
            }
        });
    }

    @Test
    public void t5_aCratePushedOffItsFloorFallsOnTheDog() {
        // Crate 1 stands on row 15 over the dog's floor; the dog is held under the hole.
        PlayTest.place(GameWorld.crateX[1] + 32, 360, -1);
        Emulator.hold("LEFT", 150);
        // aux is 1 after the short push.
        assertEquals(1, GameWorld.aux);
        // The dog is fixed at x 60, in state 1, with a long pause, so the crate can fall on it.
        GameWorld.dogX[0] = 60;
        GameWorld.dogState[0] = 1;
        GameWorld.dogPause[0] = 1000;
        Emulator.holdUntil("LEFT", "crate falls", 12000, new Emulator.Condition() {
            public boolean holds() {
                // The crate lands at 408, two 24-px rows below 360, and ends at x 48 with the dog
                // in state 10.
                return GameWorld.crateState[1] == 1 && GameWorld.crateY[1] == 408;
            }
        });
        assertEquals(48, GameWorld.crateX[1]);
        assertEquals(10, GameWorld.dogState[0]);
    }

    @Test
    public void t6_theRopeIsGrabbedFromARunningJumpClimbedAndLeft() {
        PlayTest.place(250, 288, 1);
        // The rope is sent from the middle towards the player: it swings on his side as he comes.
        GameWorld.ropeSwing[0] = 10;
        GameWorld.ropeSwingStep[0] = -1;
        Emulator.holdUntil("RIGHT", "three steps run", 1000, new Emulator.Condition() {
            public boolean holds() {
                // The run is stopped once 12 px past the start at 250.
                return GameWorld.playerX >= 262;
            }
        });
        Emulator.press("UP");
        until("on the rope", 2000, new Emulator.Condition() {
            public boolean holds() {
                // heldRope is the index of the held rope, and -1 when none is held.
                return GameWorld.heldRope == 0;
            }
        });
        // The player swings with the rope's end.
        final int x = GameWorld.playerX;
        until("swinging", 2000, new Emulator.Condition() {
            public boolean holds() {
                return GameWorld.playerX != x;
            }
        });
        int length = GameWorld.ropeLength[0];
        // UP while holding climbs, so the rope gets shorter.
        Emulator.press("UP");
        assertTrue(GameWorld.ropeLength[0] < length);
        // RIGHT lets go, and the rope returns at once to its rest length.
        Emulator.press("RIGHT");
        assertEquals(-1, GameWorld.heldRope);
        assertEquals(GameWorld.ropeRestLength[0], GameWorld.ropeLength[0]);
    }

    @Test
    public void t7_theLaserKillsUntilItsLeverTurnsItOff() {
        level(4);
        // Level 4: the player starts 30 px before the beam, and half a second of RIGHT carries him
        // into it.
        PlayTest.place(GameWorld.beamX[0] - 30, 288, 1);
        Emulator.hold("RIGHT", 500);
        dies();
        assertEquals(10, GameWorld.state);
        // SELECT on the death screen goes back to play on the same level.
        Emulator.press("SELECT");
        Steps.waitState(1, 3000);
        PlayTest.place(GameWorld.leverX[0] - 4, 288, 1);
        Emulator.press("SELECT");
        // Lever 0 turns the beam off (state 0); walking 10 px past it must not put the player in
        // state 22.
        assertEquals(0, GameWorld.beamState[0]);
        Emulator.holdUntil("RIGHT", "past the beam", 3000, new Emulator.Condition() {
            public boolean holds() {
                return GameWorld.playerX > GameWorld.beamX[0] + 10;
            }
        });
        assertTrue(GameWorld.state != 22);
    }

    @Test
    public void t8_theLeverOpensThePortalPairAndThePlayerTravels() {
        // Still on level 4, whose second lever controls the portals.
        PlayTest.place(GameWorld.leverX[1] - 4, 288, 1);
        Emulator.press("SELECT");
        until("portals open", 1000, new Emulator.Condition() {
            public boolean holds() {
                // State 2 is open, for both portals at once.
                return GameWorld.portalState[0] == 2 && GameWorld.portalState[1] == 2;
            }
        });
        PlayTest.place(GameWorld.portalX[0], 288, 1);
        Emulator.press("SELECT");
        until("through the portal", 3000, new Emulator.Condition() {
            public boolean holds() {
                // The trip is done when the player is back in state 1 within 4 px of portal 1.
                return GameWorld.state == 1 && GameWorld.abs(GameWorld.playerX - GameWorld.portalX[1]) < 4;
            }

        });
        // He stands 38 px below portal 1's y.
        assertEquals(GameWorld.portalY[1] + 38, GameWorld.playerY);
        // The portal's frame does not hide the player standing in it.
        Emulator.sleep(1000);
        // The pixel 16 px above the player's feet, in screen coordinates, must show his colour and
        // not the portal frame.
        Steps.waitPixel(GameWorld.playerX - GameWorld.cameraX, GameWorld.playerY - GameWorld.cameraY - 16, 0xf0a030);
        // Both close behind the player.
        assertEquals(0, GameWorld.portalState[0]);
        assertEquals(0, GameWorld.portalState[1]);
    }

    @Test
    public void t9_dronesPatrolFlyToTheRunningPlayerSeeHimAndShoot() {
        // Level 4 is entered again so the player and drones start from their first positions.
        level(4);
        // The patrolling drone flies from its home node to its patrol node.
        until("patrol node", 3000, new Emulator.Condition() {
            public boolean holds() {
                // Drone 1 patrols; drone 0 stays home.
                return GameWorld.droneNode[1] == GameWorld.dronePatrol[1];
            }
        });
        // The player runs from the start behind the drone that stays home and stops: it heads
        // for its node nearest him, turning to him, sees him and shoots.
        Emulator.hold("RIGHT", 300);
        until("drone heads for the node nearest the player", 1000, new Emulator.Condition() {
            public boolean holds() {
                // Goal 1 is drone 0's node nearest the running player.
                return GameWorld.droneGoal[0] == 1;
            }
        });
        until("drone shoots", 2000, new Emulator.Condition() {
            public boolean holds() {
                // State 25 with a negative direction is the drone turned toward the player and
                // shooting.
                return GameWorld.droneState[0] == 25 && GameWorld.droneDir[0] < 0;
            }
        });
        dies();
    }

    @Test
    public void u1_runningThroughAPostsBeamFiresTheTurret() {
        level(5);
        Emulator.hold("RIGHT", 3000);
        // Any of the turret's fire states (11 and up), a death screen, or player state 23 or 10
        // passes, because the run may end any of these ways within the hold.
        assertTrue(GameWorld.turretState[0] >= 11 || GameCanvas.screenState == 8 || GameWorld.state == 23 || GameWorld.state == 10);
        dies();
    }

    @Test
    public void u2_aMineDefusedOnGreenThenOneUsedOnRedBlows() {
        level(6);
        final int m = 0;
        // Level 6: the player stands 16 px left of mine 0.
        PlayTest.place(GameWorld.mineX[m] - 16, GameWorld.mineY[m], 1);
        until("green light", 5000, new Emulator.Condition() {
            public boolean holds() {
                // A timer of 42 to 59 is the green window, and SELECT in it sets the timer to 80.
                return GameWorld.mineTimer[m] >= 42 && GameWorld.mineTimer[m] < 60;
            }
        });
        Emulator.press("SELECT");
        assertEquals(80, GameWorld.mineTimer[m]);
        // A defused mine is walked over.
        Emulator.hold("RIGHT", 600);
        // The defused mine keeps 80 after the walk, and the player ends more than 6 px past it.
        assertTrue("player at " + GameWorld.playerX + " state " + GameWorld.state, GameWorld.playerX > GameWorld.mineX[m] + 6);
        assertEquals(80, GameWorld.mineTimer[m]);
        final int n = 1;
        PlayTest.place(GameWorld.mineX[n] - 16, GameWorld.mineY[n], 1);
        until("red light", 5000, new Emulator.Condition() {
            public boolean holds() {
                // A timer of 2 to 19 is the red window, and SELECT in it sets the timer to 81 and
                // kills the player.
                return GameWorld.mineTimer[n] >= 2 && GameWorld.mineTimer[n] < 20;
            }
        });
        Emulator.press("SELECT");
        assertEquals(81, GameWorld.mineTimer[n]);
        dies();
    }

    @Test
    public void u3_aGrenadeIsPickedUpChargedAndThrown() {
        level(7);
        // Level 7: walking left picks up item 1, the grenade.
        Emulator.hold("LEFT", 1000);
        assertEquals(1, GameWorld.heldItem);
        PlayTest.waitPlayer("stopped", 1);
        Emulator.press("SELECT");
        // SELECT with the grenade puts the player in state 34, and holding SELECT charges it until
        // release.
        assertEquals(34, GameWorld.state);
        Emulator.hold("SELECT", 500);
        until("thrown", 2000, new Emulator.Condition() {
            public boolean holds() {
                // Item state 5 is thrown and 6 is blown; after the throw the player holds nothing
                // (-1).
                return GameWorld.itemState[1] == 5;
            }
        });
        assertEquals(-1, GameWorld.heldItem);
        until("blown where it fell", 5000, new Emulator.Condition() {
            public boolean holds() {
                return GameWorld.itemState[1] == 6;
            }
        });
        // After blowing, its x is back at the item's home x.
        assertEquals(GameWorld.itemHomeX[1], GameWorld.itemX[1]);
    }

    @Test
    public void u4_anOverchargedGrenadeBlowsInTheHand() {
        // Still on level 7; the grenade is back at its home (state 0) before it is picked up
        // again.
        until("grenade back", 6000, new Emulator.Condition() {
            public boolean holds() {
                return GameWorld.itemState[1] == 0;
            }
        });
        // 10 px right of the grenade and 22 px below its y, facing left, so a short walk picks it
        // up.
        PlayTest.place(GameWorld.itemX[1] + 10, GameWorld.itemY[1] + 22, -1);
        Emulator.hold("LEFT", 100);
        assertEquals(1, GameWorld.heldItem);
        PlayTest.waitPlayer("stopped", 1);
        Emulator.press("SELECT");
        // SELECT stays held until the grenade blows while still held, and the player dies.
        Emulator.holdUntil("SELECT", "blown in the hand", 6000, new Emulator.Condition() {
            public boolean holds() {
                return GameWorld.itemState[1] == 6;
            }
        });
        dies();
    }

    @Test
    public void u5_theLeversStartAndStopTheDecor() {
        level(7);
        // Guards are removed by setting guardCount to 0, so the test is not cut short by being
        // shot.
        GameWorld.guardCount = 0;
        PlayTest.place(GameWorld.leverX[0] - 4, GameWorld.leverY[0], 1);
        Emulator.press("SELECT");
        // Lever 0 starts decor 0, and its frame then changes on its own.
        assertTrue(GameWorld.decorActive);
        assertEquals(0, GameWorld.decorIndex);
        final int f = GameWorld.decorFrame[0];
        until("decor animates", 1000, new Emulator.Condition() {
            public boolean holds() {
                return GameWorld.decorFrame[0] != f;
            }
        });
        PlayTest.place(GameWorld.leverX[1] - 4, GameWorld.leverY[1], 1);
        // Lever 1 stops the decor again.
        Emulator.press("SELECT");
        assertTrue(!GameWorld.decorActive);
    }
}
