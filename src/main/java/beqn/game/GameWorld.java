/*
 * Holds the whole state of one level or of the intro in static fields, shared by the canvas, the
 * loaders and the paint passes. setStage opens /m/<n>.bin, and readStage fills the map, the player
 * start, the key, the exit and the object lists in a fixed order, sizing each array by a count
 * byte read just before its records. initWorld then resets the player and the per-level timers,
 * and restartLevel re-reads the stage while keeping the last checkpoint. updateCamera eases the
 * view toward a target and clamps it; the draw methods paint in world coordinates, offset by the
 * camera. unloadLevel drops the level's arrays and images, and cleanup also restores the declared
 * defaults.
 */
package beqn.game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ResourceLoader;

/**
 * The world of one level or of the intro: map, view, player and every object, all static, shared by
 * GameCanvas (rules and paint), GameLoader and SceneLoader.
 */
public final class GameWorld {

    // ----- progress
    static int currentLevel;
    static int unlockedLevel;
    static long levelTime;
    static boolean mode3D;
    static boolean hudDirty;
    static int hintPending;
    static int idx;
    static int drawIndex;

    // ----- map and view
    static int tileSize = 24;
    static int raisedTileSize = 26;
    /**
     * mapCols and mapRows come from the stage's first two unsigned bytes, so a map is at most 255
     * by 255 tiles; flagsAt and getTileFlags answer 0 outside them.
     */
    static int mapCols, mapRows, viewWidth, viewHeight, hudY, halfWidth, lowerY, sixthWidth, vanishX, vanishY;
    /**
     * updateCamera moves cameraX/Y toward camTargetX/Y, keeps the last step in camShiftX/Y and
     * clamps to 0..maxScrollX/Y.
     */
    static int tilesX, tilesY, maxScrollX, maxScrollY, cameraX, cameraY, camTargetX, camTargetY, camShiftX, camShiftY;
    /**
     * First tile column and row in view, recomputed by updateCamera as camera / tileSize; with
     * tileSize 24 a cameraX of 100 gives column 4.
     */
    static int tileStartX, tileStartY;
    /**
     * One value per cell in row-major order, index ty * mapCols + tx; drawOverviewScreen uses the
     * value minus one as the tileImages index.
     */
    static int[] tileMap;
    static int[] tileFlags;
    /**
     * 16-bit flags per cell at the same index as tileMap, read after all of tileMap.
     */
    static int[] mapFlags;
    /**
     * loadTiles fills only slots 0, 1, 26, 27, 28 and 36 of 37 here; the other slots stay null and
     * the tile loop skips them.
     */
    static Image[] tileImages;
    static Image[] tileTopImages;

    // ----- paint scratch
    static int tileEndX, tileEndY, tileValue, relX, relY, offsetX, offsetY, scaledX, scaledY, projX, projY;

    // ----- player
    static int playerX, playerY, playerScreenX, playerScreenY, touchDX, touchDY, state, stateTimer, frame, dir;
    static int velX, velY, aux, bodyHeight, onLift, onPlatform, onCrate, heldItem, heldRope, kickedGuard;
    static int usedLever, usedMine, usedPortal, charge, chargeMax, effectColor;
    static boolean hasKey;
    /**
     * Ten entries; cleanup builds a fresh array with the same values.
     */
    static int[] unlockFrames = {43, 44, 45, 45, 45, 45, 45, 45, 44, 43};
    /**
     * The checkpoint: readStage sets it to the stage start, reachMarker moves it to the player,
     * and restartLevel carries it across a re-read of the stage.
     */
    static int restartX, restartY, restartDir;

    // ----- player geometry
    static int sideReach = 8;
    static int wideReach = 12;
    static int footReach = 6;
    static int pushReach = 10;

    // ----- checkpoints and hint tiles
    static int spawnCount, hintCount, hintIndex;
    static boolean[] spawnReached, hintActive;
    static int[] spawnX, spawnY, hintPages, hintTileX, hintTileY;

    // ----- key, exit door, HUD
    static int keyX, keyY, keyState, keyBob, keyBobStep, keyScreenX, keyScreenY;
    /**
     * drawBackground leaves a hole 38 px tall from exitY down and exitHalfWidth + 28 px to each
     * side of exitX; initWorld sets exitHalfWidth to 0.
     */
    static int exitState, exitX, exitY, exitHalfWidth, score;
    static Image[] keyImages, exitImages, hudImages;
    static Image keyIcon;

    // ----- intro
    static int introTick, introScene, introFade, introLine, introChar, introTextY;
    static String[] introText;
    /**
     * Two slots each; readStage writes the stage's intro actor records into them from slot 0, and
     * loadPlayer clears the shown, done and shift entries.
     */
    static int[] introActorX = new int[2];
    static int[] introActorY = new int[2];
    static int[] introActorShift = new int[2];
    static int[] introActorFrame = new int[2];
    static boolean[] introActorShown = new boolean[2];
    static boolean[] introActorDone = new boolean[2];

    // ----- guards
    static int guardCount;
    static int sightRange = 120;
    static int[] guardX, guardY, guardDir, guardState, guardMode, guardHomeY, guardMinX, guardMaxX, guardTimer;
    static int[] guardAnim, guardFrame, guardPose, guardLegs, guardShiftX, guardPrevState, guardVelX, guardVelY;

    // ----- dogs
    static int dogCount;
    static int[] dogX, dogY, dogDir, dogState, dogHomeY, dogMinX, dogMaxX;
    static int[] dogPause, dogAnim, dogFrame, dogFall;

    // ----- drones
    static int droneCount;
    static int[] droneX, droneY, droneDir, droneState, dronePrevState, droneFrame, droneBlink, droneBob;
    /**
     * droneNode and droneGoal both start at droneHome, an index into that drone's node list.
     */
    static int[] droneFireTimer, droneShotX, droneShotY, droneNode, droneGoal, droneGoalWait, droneGoalDir;
    static int[] droneWait, droneStep, droneStepDir, droneHome, dronePatrol, droneMode;
    /**
     * Per drone, the x and y of each node, as many as the stage record gives.
     */
    static int[][] droneNodeX, droneNodeY;
    /**
     * Per drone and per segment j, the points from node j toward node j + 1, built by readStage.
     */
    static int[][][] dronePathX, dronePathY;

    // ----- turrets
    static int turretCount;
    static int[] turretX, turretY, turretDir, turretState;

    // ----- infrared posts
    static int rollerCount;
    static int[] rollerY, rollerMinX, rollerMaxX, rollerTurret, activatorMidHeight, activatorTopHeight;
    /**
     * Per post, one x and speed per moving item; rollerPressed starts all 0.
     */
    static int[][] rollerX, rollerSpeed, rollerPressed;
    static Image activatorImage;

    // ----- lifts
    static int liftCount;
    static int[] liftX, liftY, liftState, liftMinY, liftMaxY, liftSpeed;
    static Image[] liftImages;

    // ----- moving platforms
    static int platformCount;
    static int[] platformX, platformY, platformMinX, platformMaxX, platformSpeed, platformState, platformPause;

    // ----- crates
    static int crateCount;
    static int[] crateX, crateY, crateState, crateFall;
    static Image crateImage;

    // ----- ropes
    static int ropeCount;
    static int[] ropeAnchorX, ropeAnchorY, ropeEndX, ropeEndY, ropeLength, ropeRestLength, ropeMaxLength;
    static int[] ropeSwing, ropeSwingStep, ropeCurve, ropeTilt, ropeShortening;
    /**
     * Three curves of 21 entries; readStage picks one per rope by length.
     */
    static int[][] swingCurves = new int[3][21];
    static Image[] ropeImages;

    // ----- laser beams
    static int beamCount;
    /**
     * beamState comes straight from the stage.
     */
    static int[] beamX, beamY, beamState;
    static Image[] beamImages;

    // ----- mines
    static int mineCount;
    /**
     * drawTraps reads the timer: 81 is not drawn, 80 is grey, 40 to 79 green, anything below 40
     * red; readStage leaves it at 0.
     */
    static int[] mineX, mineY, mineTimer;

    // ----- blast and bullets
    static int blastX, blastY, blastTimer;
    /**
     * Twenty fixed bullet slots: state 0 is free, spawnShot sets 1, drawBullets shows -1 as a wall
     * hit and every other non-zero state as a flying bullet.
     */
    static int[] bulletX = new int[20];
    static int[] bulletY = new int[20];
    static int[] bulletVelX = new int[20];
    static int[] bulletVelY = new int[20];
    static int[] bulletState = new int[20];

    // ----- portals
    static int portalCount;
    /**
     * portalState runs 1 to 2 and 3 to 0 in updateScenery; drawEffects shows 0 dark and 2 bright.
     */
    static int[] portalX, portalY, portalLink, portalState;

    // ----- levers
    static int leverCount;
    /**
     * leverState 0 is upright, 1 right and 2 left in drawForeground; readStage leaves it at 0.
     */
    static int[] leverX, leverY, leverState, leverAction, leverTarget, leverPair;

    // ----- grenades
    static int itemCount;
    /**
     * itemState 0 lies bobbing by itemBob, 4 and 5 are drawn at itemY, other states are not drawn;
     * itemHomeX/Y keep the stage position.
     */
    static int[] itemX, itemY, itemState, itemBob, itemBobStep, itemVelX, itemVelY, itemHomeX, itemHomeY;
    static int[] itemScreenX, itemScreenY;
    static Image grenadeIcon;

    // ----- decor
    static boolean decorActive;
    static int decorIndex;
    /**
     * Sized by the stage's decor count; decorFrame 0, 1 and other values pick three colours in
     * drawDecals.
     */
    static int[] decorFrame, decorX, decorY;

    // ----- drawn by GameCanvas.paint, never set
    static boolean bossActive;
    static int bossPhase;
    static int[][] bossLinks;
    static int[] bossNodeX, bossNodeY, bossNodeFrame;
    static Image[] bossNodeImages;
    static int pillarCount;
    static int[] pillarX, pillarY;
    static Image[] pillarImages;

    static {
        // Three swing curves of 21 entries, 0 in the middle, steeper for longer ropes.
        for (int k = 0; k < 3; k++) {
            for (int i = 0; i < 21; i++) {
                // Entry i of curve k is (i - 10) * (k + 1): curve 0 runs -10 to 10 in steps of 1,
                // curve 2 runs -30 to 30 in steps of 3, and index 10 is 0 in all three.
                swingCurves[k][i] = (i - 10) * (k + 1);
            }
        }
    }

    private GameWorld() {
    }

    /**
     * Negating Integer.MIN_VALUE overflows back to itself, so that one input comes back negative.
     */
    static int abs(int value) {
        return value < 0 ? -value : value;
    }

    // Fills the quadrilateral 1-2-3-4 as the two triangles 1-2-3 and 1-3-4.
    static void fillQuad(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int colour, Graphics g) {
        // One colour covers both triangles; they share the diagonal 1-3, so the corners must be
        // given in order around the shape.
        g.setColor(colour);
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
        g.fillTriangle(x1, y1, x3, y3, x4, y4);
    }

    // ----- level and world

    // Colour behind the map; air, hide hole and lock tiles are transparent over it.
    static final int BACKGROUND = 0x18202c;

    /**
     * Gives null on an IOException, so each slot filled by it may be null and must be checked
     * before drawing.
     */
    static Image image(String path) {
        try {
            return ResourceLoader.loadImage(path, -27, 0);
        } catch (IOException e) {
            return null;
        }
    }

    // An intro actor: a flat guard standing on (x, y).
    static void drawActor(Graphics g, int x, int y) {
        // A 12 x 32 body rising from y, centred on x, with a 8 x 6 head patch 2 px below its top.
        g.setColor(0x3050c0);
        g.fillRect(x - 6, y - 32, 12, 32);
        g.setColor(0xc0c0c0);
        g.fillRect(x - 4, y - 30, 8, 6);
    }

    // Reads a stage file into the map, the player start, the key, the exit
    // door and every object list, with each object's first runtime values.
    static void readStage(DataInputStream in) throws IOException {
        // Cells are read as all tile bytes first, then all flag shorts, so the two blocks must be
        // written in that order.
        mapCols = in.readUnsignedByte();
        mapRows = in.readUnsignedByte();
        int cells = mapCols * mapRows;
        tileMap = new int[cells];
        mapFlags = new int[cells];
        for (int i = 0; i < cells; i++) {
            tileMap[i] = in.readUnsignedByte();
        }
        for (int i = 0; i < cells; i++) {
            mapFlags[i] = in.readUnsignedShort();
        }
        // Positions are signed 16-bit values; the player start also becomes the checkpoint and the
        // start direction the restart direction.
        restartX = playerX = in.readShort();
        restartY = playerY = in.readShort();
        restartDir = dir = in.readByte();
        keyX = in.readShort();
        keyY = in.readShort();
        exitX = in.readShort();
        exitY = in.readShort();

        // Each object list is a count byte (0 to 255) then that many records; arrays are sized to
        // the count, so a count of 0 gives empty arrays and every loop over them does nothing.
        int n = guardCount = in.readUnsignedByte();
        guardX = new int[n]; guardY = new int[n]; guardMinX = new int[n]; guardMaxX = new int[n];
        guardDir = new int[n]; guardMode = new int[n]; guardState = new int[n]; guardHomeY = new int[n];
        guardTimer = new int[n]; guardAnim = new int[n]; guardFrame = new int[n]; guardPose = new int[n];
        guardLegs = new int[n]; guardShiftX = new int[n]; guardPrevState = new int[n];
        guardVelX = new int[n]; guardVelY = new int[n];
        for (int i = 0; i < n; i++) {
            guardX[i] = in.readShort();
            guardHomeY[i] = guardY[i] = in.readShort();
            guardMinX[i] = in.readShort();
            guardMaxX[i] = in.readShort();
            guardDir[i] = in.readShort();
            // A guard's state and mode both start at the stage value.
            guardState[i] = guardMode[i] = in.readShort();
            guardLegs[i] = 8;
        }

        n = dogCount = in.readUnsignedByte();
        dogX = new int[n]; dogY = new int[n]; dogMinX = new int[n]; dogMaxX = new int[n];
        dogDir = new int[n]; dogState = new int[n]; dogHomeY = new int[n]; dogPause = new int[n];
        dogAnim = new int[n]; dogFrame = new int[n]; dogFall = new int[n];
        for (int i = 0; i < n; i++) {
            dogX[i] = in.readShort();
            dogHomeY[i] = dogY[i] = in.readShort();
            dogMinX[i] = in.readShort();
            dogMaxX[i] = in.readShort();
            dogDir[i] = in.readShort();
            // Every dog starts in state 24, whatever the file holds.
            dogState[i] = 24;
        }

        n = droneCount = in.readUnsignedByte();
        droneX = new int[n]; droneY = new int[n]; droneDir = new int[n]; droneState = new int[n];
        dronePrevState = new int[n]; droneFrame = new int[n]; droneBlink = new int[n]; droneBob = new int[n];
        droneFireTimer = new int[n]; droneShotX = new int[n]; droneShotY = new int[n]; droneNode = new int[n];
        droneGoal = new int[n]; droneGoalWait = new int[n]; droneGoalDir = new int[n]; droneWait = new int[n];
        droneStep = new int[n]; droneStepDir = new int[n]; droneHome = new int[n]; dronePatrol = new int[n];
        droneMode = new int[n];
        droneNodeX = new int[n][]; droneNodeY = new int[n][];
        dronePathX = new int[n][][]; dronePathY = new int[n][][];
        for (int i = 0; i < n; i++) {
            // droneHome indexes this drone's nodes, so it must be below k or the lookup further
            // down throws ArrayIndexOutOfBoundsException.
            droneHome[i] = in.readShort();
            dronePatrol[i] = in.readShort();
            droneMode[i] = in.readShort();
            // k is a signed short; a negative k throws NegativeArraySizeException on the next
            // line.
            int k = in.readShort();
            droneNodeX[i] = new int[k];
            droneNodeY[i] = new int[k];
            for (int j = 0; j < k; j++) {
                droneNodeX[i][j] = in.readShort();
                droneNodeY[i][j] = in.readShort();
            }
            // Segment j runs from node j to node j+1 in steps of at most 4 px, its last step on
            // node j+1; the last node's segment is the node alone.
            dronePathX[i] = new int[k][];
            dronePathY[i] = new int[k][];
            for (int j = 0; j < k; j++) {
                int x0 = droneNodeX[i][j];
                int y0 = droneNodeY[i][j];
                int x1 = j + 1 < k ? droneNodeX[i][j + 1] : x0;
                int y1 = j + 1 < k ? droneNodeY[i][j + 1] : y0;
                // Rounds up so no step exceeds 4 px: from (0, 0) to (10, 3) the larger gap is 10,
                // (10 + 3) / 4 = 3 steps, and the points are (3, 1), (6, 2), (10, 3).
                int steps = (Math.max(abs(x1 - x0), abs(y1 - y0)) + 3) / 4;
                // A zero-length segment, which the last node always is, still gets one point, the
                // node itself, so no segment array is empty.
                if (steps == 0) {
                    steps = 1;
                }
                dronePathX[i][j] = new int[steps];
                dronePathY[i][j] = new int[steps];
                // t starts at 1 so a segment does not repeat its start node, which ends the
                // segment before it; integer division truncates, and t == steps lands exactly on
                // the end node.
                for (int t = 1; t <= steps; t++) {
                    dronePathX[i][j][t - 1] = x0 + (x1 - x0) * t / steps;
                    dronePathY[i][j][t - 1] = y0 + (y1 - y0) * t / steps;
                }
            }
            // The drone is placed on its home node's coordinates, with node and goal both equal to
            // home, in state 1 facing direction 1.
            droneNode[i] = droneGoal[i] = droneHome[i];
            droneX[i] = droneNodeX[i][droneHome[i]];
            droneY[i] = droneNodeY[i][droneHome[i]];
            droneState[i] = 1;
            droneDir[i] = 1;
        }

        n = turretCount = in.readUnsignedByte();
        turretX = new int[n]; turretY = new int[n]; turretDir = new int[n]; turretState = new int[n];
        for (int i = 0; i < n; i++) {
            turretX[i] = in.readShort();
            turretY[i] = in.readShort();
            turretDir[i] = in.readShort();
        }

        n = rollerCount = in.readUnsignedByte();
        rollerY = new int[n]; rollerMinX = new int[n]; rollerMaxX = new int[n]; rollerTurret = new int[n];
        activatorMidHeight = new int[n]; activatorTopHeight = new int[n];
        rollerX = new int[n][]; rollerSpeed = new int[n][]; rollerPressed = new int[n][];
        for (int i = 0; i < n; i++) {
            rollerY[i] = in.readShort();
            rollerMinX[i] = in.readShort();
            rollerMaxX[i] = in.readShort();
            rollerTurret[i] = in.readShort();
            // m items on this post, a signed short like the drone node count.
            int m = in.readShort();
            rollerX[i] = new int[m];
            rollerSpeed[i] = new int[m];
            rollerPressed[i] = new int[m];
            for (int j = 0; j < m; j++) {
                rollerX[i][j] = in.readShort();
                rollerSpeed[i][j] = in.readShort();
            }
            // Both activator heights start at 47 for every post.
            activatorMidHeight[i] = activatorTopHeight[i] = 47;
        }

        n = liftCount = in.readUnsignedByte();
        liftX = new int[n]; liftY = new int[n]; liftMinY = new int[n]; liftMaxY = new int[n];
        liftSpeed = new int[n]; liftState = new int[n];
        for (int i = 0; i < n; i++) {
            liftX[i] = in.readShort();
            liftY[i] = in.readShort();
            liftMinY[i] = in.readShort();
            liftMaxY[i] = in.readShort();
            liftSpeed[i] = in.readShort();
            // Lift and platform states are read from the stage, unlike crates, which all start in
            // state 1.
            liftState[i] = in.readShort();
        }

        n = platformCount = in.readUnsignedByte();
        platformX = new int[n]; platformY = new int[n]; platformMinX = new int[n]; platformMaxX = new int[n];
        platformSpeed = new int[n]; platformState = new int[n]; platformPause = new int[n];
        for (int i = 0; i < n; i++) {
            platformX[i] = in.readShort();
            platformY[i] = in.readShort();
            platformMinX[i] = in.readShort();
            platformMaxX[i] = in.readShort();
            platformSpeed[i] = in.readShort();
            platformState[i] = in.readShort();
        }

        n = crateCount = in.readUnsignedByte();
        crateX = new int[n]; crateY = new int[n]; crateState = new int[n]; crateFall = new int[n];
        for (int i = 0; i < n; i++) {
            crateX[i] = in.readShort();
            crateY[i] = in.readShort();
            crateState[i] = 1;
        }

        n = ropeCount = in.readUnsignedByte();
        ropeAnchorX = new int[n]; ropeAnchorY = new int[n]; ropeEndX = new int[n]; ropeEndY = new int[n];
        ropeLength = new int[n]; ropeRestLength = new int[n]; ropeMaxLength = new int[n]; ropeSwing = new int[n];
        ropeSwingStep = new int[n]; ropeCurve = new int[n]; ropeTilt = new int[n]; ropeShortening = new int[n];
        for (int i = 0; i < n; i++) {
            // The rope starts hanging straight down: its end shares the anchor's x and lies
            // ropeLength below the anchor.
            ropeEndX[i] = ropeAnchorX[i] = in.readShort();
            ropeAnchorY[i] = in.readShort();
            ropeRestLength[i] = ropeLength[i] = in.readShort();
            ropeMaxLength[i] = in.readShort();
            // Lengths below 40 use curve 0, 40 to 59 curve 1, 60 and up curve 2; a rope of 50 px
            // gets curve 1, and ropeSwing starts at 10, the index where every curve holds 0.
            ropeCurve[i] = ropeLength[i] < 40 ? 0 : ropeLength[i] < 60 ? 1 : 2;
            ropeSwing[i] = 10;
            ropeSwingStep[i] = 1;
            ropeEndY[i] = ropeAnchorY[i] + ropeLength[i];
        }

        n = beamCount = in.readUnsignedByte();
        beamX = new int[n]; beamY = new int[n]; beamState = new int[n];
        for (int i = 0; i < n; i++) {
            beamX[i] = in.readShort();
            beamY[i] = in.readShort();
            beamState[i] = in.readShort();
        }

        n = mineCount = in.readUnsignedByte();
        mineX = new int[n]; mineY = new int[n]; mineTimer = new int[n];
        for (int i = 0; i < n; i++) {
            mineX[i] = in.readShort();
            // Mines start with timer 0, which drawTraps shows red.
            mineY[i] = in.readShort();
        }

        n = portalCount = in.readUnsignedByte();
        portalX = new int[n]; portalY = new int[n]; portalLink = new int[n]; portalState = new int[n];
        for (int i = 0; i < n; i++) {
            portalX[i] = in.readShort();
            portalY[i] = in.readShort();
            portalLink[i] = in.readShort();
            portalState[i] = in.readShort();
        }

        n = leverCount = in.readUnsignedByte();
        leverX = new int[n]; leverY = new int[n]; leverState = new int[n]; leverAction = new int[n];
        leverTarget = new int[n]; leverPair = new int[n];
        for (int i = 0; i < n; i++) {
            leverX[i] = in.readShort();
            leverY[i] = in.readShort();
            leverAction[i] = in.readShort();
            leverTarget[i] = in.readShort();
            // leverAction, leverTarget and leverPair come straight from the stage; leverState
            // stays 0, upright.
            leverPair[i] = in.readShort();
        }

        n = itemCount = in.readUnsignedByte();
        itemX = new int[n]; itemY = new int[n]; itemState = new int[n]; itemBob = new int[n];
        itemBobStep = new int[n]; itemVelX = new int[n]; itemVelY = new int[n]; itemHomeX = new int[n];
        itemHomeY = new int[n]; itemScreenX = new int[n]; itemScreenY = new int[n];
        for (int i = 0; i < n; i++) {
            // Each grenade remembers its stage position as home, starts in state 0 lying there,
            // and bobs with step 1.
            itemHomeX[i] = itemX[i] = in.readShort();
            itemHomeY[i] = itemY[i] = in.readShort();
            itemBobStep[i] = 1;
        }

        // The decor count is kept only as the arrays' length, which drawDecals loops over.
        n = in.readUnsignedByte();
        decorX = new int[n]; decorY = new int[n]; decorFrame = new int[n];
        for (int i = 0; i < n; i++) {
            decorX[i] = in.readShort();
            decorY[i] = in.readShort();
        }

        // Intro actor records go into the two fixed slots of the intro arrays.
        n = in.readUnsignedByte();
        for (int i = 0; i < n; i++) {
            introActorX[i] = in.readShort();
            introActorY[i] = in.readShort();
        }
    }

    /**
     * Takes pixel coordinates and divides by 24; negatives are refused first because -10 / 24 is 0
     * in Java and would read column 0. Pixel (50, 30) is column 2, row 1, index mapCols + 2.
     */
    static int flagsAt(int px, int py) {
        if (px < 0 || py < 0 || px / 24 >= mapCols || py / 24 >= mapRows) {
            return 0;
        }
        return mapFlags[py / 24 * mapCols + px / 24];
    }

    /**
     * Same lookup by tile coordinates, with 0 for any tile outside the map.
     */
    static int getTileFlags(int tx, int ty) {
        if (tx < 0 || ty < 0 || tx >= mapCols || ty >= mapRows) {
            return 0;
        }
        return mapFlags[ty * mapCols + tx];
    }

    /**
     * Runs a GameLoader on a new thread and returns at once, so the level is not ready when this
     * call returns.
     */
    static void loadLevel(int n) {
        new Thread(new GameLoader(n)).start();
    }

    static void setStage(int n) {
        try {
            // The inner finally closes the stream even when readStage throws; the outer catch
            // takes any IOException, so an unreadable or short file leaves the statics partly
            // filled and no error reaches the caller.
            DataInputStream in = new DataInputStream(ResourceLoader.openResource("".getClass(), "/m/" + n + ".bin", -27, 0));
            try {
                readStage(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Resets the player and per-level timers but not the position, map or object lists, so it runs
     * after setStage has read them.
     */
    static void initWorld() {
        state = 1;
        frame = 0;
        stateTimer = 0;
        bodyHeight = 32;
        velX = velY = aux = 0;
        // -1 means none here, since 0 is a valid object index.
        heldItem = heldRope = onLift = onPlatform = onCrate = kickedGuard = usedPortal = -1;
        hasKey = false;
        charge = chargeMax = 0;
        keyState = 0;
        keyBob = 0;
        keyBobStep = 1;
        exitState = 0;
        exitHalfWidth = 0;
        hintPending = 0;
        // A blast timer of 7 or more is no blast.
        blastTimer = 7;
        // All 20 bullet slots go back to free.
        for (int i = 0; i < 20; i++) {
            bulletState[i] = 0;
        }
        decorActive = false;
    }

    /**
     * Tile kinds 0, 1, 26, 27, 28 and 36 load /g/t<kind>.png into the slot of that number;
     * tileTopImages gets slots 0 and 1 of 26.
     */
    static void loadTiles() {
        tileImages = new Image[37];
        int[] kinds = {0, 1, 26, 27, 28, 36};
        for (int i = 0; i < kinds.length; i++) {
            tileImages[kinds[i]] = image("/g/t" + kinds[i] + ".png");
        }
        tileTopImages = new Image[26];
        tileTopImages[0] = image("/g/u0.png");
        tileTopImages[1] = image("/g/u1.png");
    }

    /**
     * Four HUD images, two key images, the key icon and two exit images; any file that cannot be
     * read leaves null in its place.
     */
    static void loadSprites() {
        hudImages = new Image[4];
        for (int i = 0; i < 4; i++) {
            hudImages[i] = image("/g/hud" + i + ".png");
        }
        keyImages = new Image[] {image("/g/key0.png"), image("/g/key1.png")};
        keyIcon = image("/g/keyi.png");
        exitImages = new Image[] {image("/g/exit0.png"), image("/g/exit1.png")};
    }

    static void loadObjects() {
        loadTiles();
        loadSprites();
    }

    /**
     * introFade 50 makes both black bars in drawOverviewScreen 0 px tall, so each scene opens with
     * the view fully shown.
     */
    static void loadPlayer() {
        introTick = 0;
        introScene = 0;
        introFade = 50;
        for (int i = 0; i < 2; i++) {
            introActorShown[i] = false;
            introActorDone[i] = false;
            introActorShift[i] = 0;
        }
        state = 1;
        frame = 0;
        dir = -1;
        bodyHeight = 32;
    }

    static void loadMapData() {
        // setStage has read everything
    }

    static void loadBackground() {
        // setStage has read everything
    }

    static void loadGround() {
        // setStage has read everything
    }

    static void loadEnemiesTable(int n) {
        // setStage has read everything
    }

    static void loadTraps(int n) {
        // setStage has read everything
    }

    static void loadWalls(int n) {
        // setStage has read everything
    }

    static void loadBoxes(int n) {
        // setStage has read everything
    }

    static void loadPickups(int n) {
        // setStage has read everything
    }

    static void loadSwitches(int n) {
        // setStage has read everything
    }

    static void loadGates(int n) {
        // setStage has read everything
    }

    static void loadLights(int n) {
        // setStage has read everything
    }

    static void loadRails(int n) {
        // setStage has read everything
    }

    static void loadBarrels(int n) {
        // setStage has read everything
    }

    static void loadFurniture(int n) {
        // setStage has read everything
    }

    static void loadCrates(int n) {
        // setStage has read everything
    }

    static void loadSigns(int n) {
        // setStage has read everything
    }

    static void loadPipes(int n) {
        // setStage has read everything
    }

    static void loadVents(int n) {
        // setStage has read everything
    }

    static void loadLamps(int n) {
        // setStage has read everything
    }

    static void loadCeilings(int n) {
        // setStage has read everything
    }

    static void loadFloors(int n) {
        // setStage has read everything
    }

    static void loadRoofs(int n) {
        // setStage has read everything
    }

    /**
     * The checkpoint is saved first because setStage's readStage overwrites restartX, restartY and
     * restartDir with the stage start; initWorld then resets the player before the saved values go
     * back.
     */
    static void restartLevel() {
        int x = restartX;
        int y = restartY;
        int d = restartDir;
        setStage(currentLevel);
        initWorld();
        playerX = restartX = x;
        playerY = restartY = y;
        dir = restartDir = d;
        // The camera is set directly, target and position equal, so updateCamera only clamps it
        // and sets the tile start; with playerX 300, halfWidth 120, sixthWidth 40 and dir 1 the
        // camera starts at 220, leading the player.
        cameraX = camTargetX = playerX - halfWidth + sixthWidth * dir;
        cameraY = camTargetY = playerY - lowerY;
        updateCamera();
    }

    /**
     * Makes the player's current spot and direction the point restartLevel returns to.
     */
    static void reachMarker() {
        restartX = playerX;
        restartY = playerY;
        restartDir = dir;
    }

    static void unloadLevel() {
        // Counts go to 0 alongside the arrays, so loops bounded by a count do nothing while the
        // arrays are null.
        guardCount = dogCount = droneCount = turretCount = rollerCount = liftCount = platformCount = 0;
        crateCount = ropeCount = beamCount = mineCount = portalCount = leverCount = itemCount = 0;
        spawnCount = hintCount = 0;
        mapCols = mapRows = 0;
        tileMap = tileFlags = mapFlags = null;
        spawnReached = hintActive = null;
        spawnX = spawnY = hintPages = hintTileX = hintTileY = null;
        tileImages = tileTopImages = keyImages = exitImages = hudImages = null;
        keyIcon = null;
        beamImages = liftImages = ropeImages = null;
        activatorImage = crateImage = grenadeIcon = null;
        guardX = guardY = guardDir = guardState = guardMode = guardHomeY = guardMinX = guardMaxX = guardTimer = null;
        guardAnim = guardFrame = guardPose = guardLegs = guardShiftX = guardPrevState = guardVelX = guardVelY = null;
        dogX = dogY = dogDir = dogState = dogHomeY = dogMinX = dogMaxX = null;
        dogPause = dogAnim = dogFrame = dogFall = null;
        droneX = droneY = droneDir = droneState = dronePrevState = droneFrame = droneBlink = droneBob = null;
        droneFireTimer = droneShotX = droneShotY = droneNode = droneGoal = droneGoalWait = droneGoalDir = null;
        droneWait = droneStep = droneStepDir = droneHome = dronePatrol = droneMode = null;
        droneNodeX = droneNodeY = null;
        dronePathX = dronePathY = null;
        turretX = turretY = turretDir = turretState = null;
        rollerY = rollerMinX = rollerMaxX = rollerTurret = activatorMidHeight = activatorTopHeight = null;
        rollerX = rollerSpeed = rollerPressed = null;
        liftX = liftY = liftState = liftMinY = liftMaxY = liftSpeed = null;
        platformX = platformY = platformMinX = platformMaxX = platformSpeed = platformState = platformPause = null;
        crateX = crateY = crateState = crateFall = null;
        ropeAnchorX = ropeAnchorY = ropeEndX = ropeEndY = ropeLength = ropeRestLength = ropeMaxLength = null;
        ropeSwing = ropeSwingStep = ropeCurve = ropeTilt = ropeShortening = null;
        beamX = beamY = beamState = null;
        mineX = mineY = mineTimer = null;
        portalX = portalY = portalLink = portalState = null;
        leverX = leverY = leverState = leverAction = leverTarget = leverPair = null;
        itemX = itemY = itemState = itemBob = itemBobStep = itemVelX = itemVelY = itemHomeX = itemHomeY = null;
        itemScreenX = itemScreenY = null;
        decorFrame = decorX = decorY = null;
        // A request to the VM to reclaim the dropped arrays and images before the next level
        // loads.
        System.gc();
    }

    static void updateCamera() {
        // The shift binds looser than the minus, so each call moves a quarter of the remaining
        // distance: from 0 toward 100 the camera goes 25, 43, 57 and on. An arithmetic shift
        // rounds down, so a gap of -3 still moves 1 px while a gap of 3 moves none.
        camShiftX = camTargetX - cameraX >> 2;
        cameraX += camShiftX;
        camShiftY = camTargetY - cameraY >> 2;
        cameraY += camShiftY;
        // Clamped after the step; when maxScrollX is below 0 the second test wins and the camera
        // sits at maxScrollX.
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraX > maxScrollX) {
            cameraX = maxScrollX;
        }
        if (cameraY < 0) {
            cameraY = 0;
        }
        if (cameraY > maxScrollY) {
            cameraY = maxScrollY;
        }
        tileStartX = cameraX / tileSize;
        tileStartY = cameraY / tileSize;
    }

    static void endIntro() {
        // With introText null, drawOverviewScreen draws no text lines.
        introText = null;
    }

    static void setIntroScene(int s) {
        // Scene 2's backdrop, the same size as scene 0's so the intro's view values hold.
        setStage(7 + s);
    }

    /**
     * Fills the view with BACKGROUND except a hole around the exit door: 38 px tall from exitY,
     * spanning exitX - exitHalfWidth - 28 to exitX + exitHalfWidth + 28, so with exitX 200 and
     * half width 0 the hole runs from 172 to 228.
     */
    static void drawBackground(Graphics g) {
        int x0 = cameraX;
        int y0 = cameraY;
        int x1 = cameraX + viewWidth;
        // One row below the view is filled as well.
        int y1 = cameraY + viewHeight + 1;
        int dl = exitX - exitHalfWidth - 28;
        int dr = exitX + exitHalfWidth + 28;
        g.setColor(BACKGROUND);
        // When the door is wholly outside the view, one rectangle covers it all.
        if (dr <= x0 || dl >= x1 || exitY + 38 <= y0 || exitY >= y1) {
            g.fillRect(x0, y0, x1 - x0, y1 - y0);
            return;
        }
        // Around the door: above, below, then left and right of it.
        g.fillRect(x0, y0, x1 - x0, exitY - y0);
        g.fillRect(x0, exitY + 38, x1 - x0, y1 - exitY - 38);
        g.fillRect(x0, exitY, dl - x0, 38);
        g.fillRect(dr, exitY, x1 - dr, 38);
    }

    static void drawPlayer(Graphics g) {
        // State 20 draws brown, 22, 23 and 10 red, any other state orange; the body rises
        // bodyHeight px above playerY.
        if (state == 20) {
            g.setColor(0x5a4a3a);
        } else if (state == 22 || state == 23 || state == 10) {
            g.setColor(0xd02020);
        } else {
            g.setColor(0xf0a030);
        }
        g.fillRect(playerX - 6, playerY - bodyHeight, 12, bodyHeight);
        // The face, on the side the player looks to.
        g.setColor(0xffe0b0);
        // Facing right puts the 4 px face at x + 2; facing left, at x - 6.
        g.fillRect(playerX + (dir > 0 ? 2 : -6), playerY - bodyHeight + 2, 4, 4);
    }

    static void drawOverviewScreen(Graphics g) {
        // Cancels any translation so the screen is cleared from its own origin, then drawing is
        // clipped to a 100 px band at the top.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameCanvas.screenWidth + 1, GameCanvas.screenHeight + 1);
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth + 1, GameCanvas.screenHeight + 1);
        g.setClip(0, 0, viewWidth, 100);
        // Intro scene 1 is drawn flat, with no map; other scenes draw the map once a stage is
        // loaded.
        if (introScene == 1) {
            g.setColor(0x202838);
            g.fillRect(0, 0, viewWidth, 100);
            g.setColor(0x303030);
            g.fillRect(0, 80, viewWidth, 20);
            drawActor(g, introActorX[0], introActorY[0] + 30);
        } else if (tileMap != null) {
            // Shifted by the camera so tiles, player and actors draw at world positions; the last
            // translate restores screen coordinates for the bars and text.
            g.translate(-cameraX, -cameraY);
            g.setColor(BACKGROUND);
            g.fillRect(cameraX, cameraY, viewWidth, 100);
            int endX = Math.min(tileStartX + tilesX, mapCols);
            // At most six rows, 144 px of 24 px tiles, which is more than the 100 px band.
            int endY = Math.min(tileStartY + 6, mapRows);
            for (int xt = tileStartX; xt < endX; xt++) {
                for (int yt = tileStartY; yt < endY; yt++) {
                    // A null image for that value is skipped, leaving BACKGROUND there.
                    Image tile = tileImages[tileMap[yt * mapCols + xt] - 1];
                    if (tile != null) {
                        g.drawImage(tile, xt * tileSize, yt * tileSize, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            drawPlayer(g);
            for (int i = 0; i < 2; i++) {
                if (introActorShown[i]) {
                    drawActor(g, introActorX[i] + introActorShift[i], introActorY[i]);
                }
            }
            g.translate(cameraX, cameraY);
        }
        // The black cover closes in from above and below as introFade falls to 0.
        g.setColor(0);
        // Each bar is 50 - introFade px tall: at introFade 50 none shows, at 0 two 50 px bars fill
        // the band.
        g.fillRect(0, 0, viewWidth, 50 - introFade);
        g.fillRect(0, 50 + introFade, viewWidth, 50 - introFade);
        g.setClip(0, 0, GameCanvas.screenWidth + 1, GameCanvas.screenHeight + 1);
        if (introText != null) {
            // Lines before introLine show whole, line introLine shows its first introChar
            // characters; the min keeps substring within the line, and lines sit 16 px apart.
            for (int i = 0; i <= introLine && i < introText.length; i++) {
                String line = i < introLine ? introText[i] : introText[i].substring(0, Math.min(introChar, introText[i].length()));
                Midlet.drawText(g, line, GameCanvas.centerX, introTextY + 16 * i, 2);
            }
        }
    }

    // ----- world objects

    static void loadEnemies() {
        // Images of the objects drawn by the paint passes, whatever mode3D is (the pause menu
        // switches 3D during play).
        beamImages = new Image[9];
        // Nine beam images, four lift images, the post, three rope images, the crate and the
        // grenade icon; each one missing stays null.
        for (int i = 0; i < 9; i++) {
            beamImages[i] = image("/g/beam" + i + ".png");
        }
        liftImages = new Image[4];
        for (int i = 0; i < 4; i++) {
            liftImages[i] = image("/g/lift" + i + ".png");
        }
        activatorImage = image("/g/post.png");
        ropeImages = new Image[3];
        for (int i = 0; i < 3; i++) {
            ropeImages[i] = image("/g/rope" + i + ".png");
        }
        crateImage = image("/g/crate.png");
        grenadeIcon = image("/g/gren.png");
    }

    static void updateScenery() {
        // A portal opening (1) is open on the next tick, one closing (3) is closed.
        for (int i = 0; i < portalCount; i++) {
            // Other portal states, 0 and 2, stay as they are.
            if (portalState[i] == 1) {
                portalState[i] = 2;
            } else if (portalState[i] == 3) {
                portalState[i] = 0;
            }
        }
        // The rope is drawn from the anchor to its end only.
        for (int i = 0; i < ropeCount; i++) {
            ropeShortening[i] = ropeLength[i];
        }
        // The hint icon blinks while a hint page waits.
        if (hintPending != 0) {
            // Counts up each tick while non-zero; 0 stops it.
            hintPending++;
        }
    }

    // Starts a blast at (x, y); its first tick deals the damage.
    static void explode(int x, int y) {
        // Damage and the growth in drawSparks follow from the timer set to 0 here.
        blastX = x;
        blastY = y;
        blastTimer = 0;
    }

    // Fires a bullet from the first free slot of 20; none free, no shot.
    static void spawnShot(int x, int y, int vx, int vy) {
        for (int i = 0; i < 20; i++) {
            // Only state 0 is free, so a slot showing a wall hit (-1) is not reused until it
            // returns to 0; the lowest free index is taken first.
            if (bulletState[i] == 0) {
                bulletX[i] = x;
                bulletY[i] = y;
                bulletVelX[i] = vx;
                bulletVelY[i] = vy;
                bulletState[i] = 1;
                return;
            }
        }
    }

    // Lever action 4: starts or stops the animation of decor i.
    static void toggleTarget(int i) {
        // decorActive flips even when i names a different decor, so choosing a new decor while one
        // animates stops the animation.
        decorIndex = i;
        decorActive = !decorActive;
    }

    // Lever action 5: starts or stops the animation of the last decor chosen.
    static void triggerSwitch() {
        decorActive = !decorActive;
    }

    static void drawEnemies(Graphics g) {
        // Guards: a uniform 12 x 30 standing on guardY, the gun on the side it faces; red while
        // shooting, tilted grey while flying from a kick.
        for (int i = 0; i < guardCount; i++) {
            // State 10 is not drawn at all, for guards and dogs alike.
            if (guardState[i] == 10) {
                continue;
            }
            int x = guardX[i];
            int y = guardY[i];
            g.setColor(guardState[i] == 9 ? 0x808890 : guardState[i] == 25 ? 0xc03030 : 0x3050c0);
            g.fillRect(x - 6, y - 30, 12, 30);
            g.setColor(0x101010);
            // The gun is 8 x 3 at mid height, from x + 6 to x + 14 facing right or from x - 14 to
            // x - 6 facing left.
            g.fillRect(guardDir[i] > 0 ? x + 6 : x - 14, y - 14, 8, 3);
            g.setColor(0xc0c0c0);
            g.fillRect(guardDir[i] > 0 ? x : x - 5, y - 28, 5, 5);
        }
        // Dogs: a low 20 x 12 body, the head forward; orange while charging.
        for (int i = 0; i < dogCount; i++) {
            if (dogState[i] == 10) {
                continue;
            }
            int x = dogX[i];
            int y = dogY[i];
            g.setColor(dogState[i] == 26 ? 0xe07010 : 0x8a5a2a);
            g.fillRect(x - 10, y - 12, 20, 8);
            // The head sits in front: x + 6 facing right, x - 12 facing left, with two 3 px legs
            // below the body.
            g.fillRect(dogDir[i] > 0 ? x + 6 : x - 12, y - 16, 6, 6);
            g.fillRect(x - 8, y - 4, 3, 4);
            g.fillRect(x + 5, y - 4, 3, 4);
        }
        // Drones: a 20 x 14 hull under droneY, a blinking light and the gun at droneY + 22.
        for (int i = 0; i < droneCount; i++) {
            // Drones have no hidden state and are all drawn; state 25 turns the hull red.
            int x = droneX[i];
            int y = droneY[i];
            g.setColor(droneState[i] == 25 ? 0xc03030 : 0x607080);
            g.fillRect(x - 10, y + 4, 20, 14);
            g.setColor(droneBlink[i] == 1 ? 0xff2020 : 0x401010);
            g.fillRect(x - 2, y, 4, 4);
            g.setColor(0x101010);
            g.fillRect(droneDir[i] > 0 ? x + 2 : x - 8, y + 18, 6, 4);
        }
    }

    static void drawBullets(Graphics g) {
        for (int i = 0; i < 20; i++) {
            // A slot at -1 draws as a 5 x 5 orange square, any other non-zero state as a 4 x 2
            // yellow streak; 0 draws nothing.
            if (bulletState[i] == -1) {
                // hit a wall
                g.setColor(0xffa040);
                g.fillRect(bulletX[i] - 2, bulletY[i] - 2, 5, 5);
            } else if (bulletState[i] != 0) {
                g.setColor(0xffff60);
                g.fillRect(bulletX[i] - 2, bulletY[i] - 1, 4, 2);
            }
        }
    }

    static void drawSparks(Graphics g) {
        // The blast grows for its 7 ticks, yellow inside orange.
        if (blastTimer < 7) {
            // The outer radius is 8 + 3 * timer, 8 at tick 0 and 26 at tick 6, and the inner one
            // is half that, 4 to 13.
            int r = 8 + blastTimer * 3;
            g.setColor(0xff6010);
            g.fillArc(blastX - r, blastY - r, r << 1, r << 1, 0, 360);
            r = r >> 1;
            g.setColor(0xffe040);
            g.fillArc(blastX - r, blastY - r, r << 1, r << 1, 0, 360);
        }
    }

    static void drawPlatforms(Graphics g) {
        for (int i = 0; i < platformCount; i++) {
            // A 24 x 6 bar centred on platformX, hanging below platformY; grey in state 0, teal
            // otherwise.
            g.setColor(platformState[i] == 0 ? 0x707070 : 0x30a0a0);
            g.fillRect(platformX[i] - 12, platformY[i], 24, 6);
        }
    }

    static void drawCrates(Graphics g) {
        // Crates are drawn by the paint's block passes.
    }

    static void drawTraps(Graphics g) {
        // Mines: a dark 16 x 6 shell on the floor, its light green while it may be defused, red
        // while it would blow, grey when defused; gone when spent.
        for (int i = 0; i < mineCount; i++) {
            int t = mineTimer[i];
            // At 81 the mine is gone; 80 shows grey, 40 and up green, below 40 red.
            if (t == 81) {
                continue;
            }
            g.setColor(0x303030);
            g.fillRect(mineX[i] - 8, mineY[i] - 6, 16, 6);
            g.setColor(t == 80 ? 0x909090 : t >= 40 ? 0x60ff60 : 0xff2020);
            g.fillRect(mineX[i] - 3, mineY[i] - 10, 6, 4);
        }
        // Turrets: a 14 x 10 box, the barrel on the side it shoots; lit while firing.
        for (int i = 0; i < turretCount; i++) {
            int x = turretX[i];
            int y = turretY[i];
            // State above 10 lights the box red.
            g.setColor(turretState[i] > 10 ? 0xc03030 : 0x506050);
            g.fillRect(x - 7, y - 4, 14, 10);
            g.setColor(0x101010);
            // Direction 0 puts the barrel left of the box; any other value, right.
            g.fillRect(turretDir[i] == 0 ? x - 14 : x + 7, y, 7, 4);
        }
    }

    static void drawEffects(Graphics g) {
        // Portals: a 24 x 38 frame over portalY, drawn after the player, who shows through it;
        // closed dark, half lit opening or closing, open bright.
        for (int i = 0; i < portalCount; i++) {
            int x = portalX[i] - 12;
            int y = portalY[i];
            // State 0 is dark, 2 bright, and 1, 3 or any other value half lit.
            g.setColor(portalState[i] == 0 ? 0x504060 : portalState[i] == 2 ? 0x40e0ff : 0x4890b0);
            for (int k = 0; k < 3; k++) {
                // Three nested outlines: each is inset k px from the left and top and its width
                // shrinks by 2k, while its height shrinks by k, so all three share the bottom edge
                // at y + 37.
                g.drawRect(x + k, y + k, 23 - 2 * k, 37 - k);
            }
        }
    }

    static void drawParticles(Graphics g) {
        // Grenades lying (bobbing), in hand and flying.
        for (int i = 0; i < itemCount; i++) {
            int s = itemState[i];
            // Only states 0, 4 and 5 are drawn; state 0 sits itemBob px above itemY.
            if (s == 0 || s == 4 || s == 5) {
                int y = s == 0 ? itemY[i] - itemBob[i] : itemY[i];
                g.setColor(0x406020);
                g.fillArc(itemX[i] - 5, y, 10, 10, 0, 360);
                g.setColor(0xd0d0d0);
                g.fillRect(itemX[i] - 1, y - 2, 3, 3);
            }
        }
    }

    static void drawForeground(Graphics g) {
        // Levers: a base at leverX..leverX + 8 and a handle upright (0), to the right (1) or
        // to the left (2).
        for (int i = 0; i < leverCount; i++) {
            int x = leverX[i] + 4;
            int y = leverY[i];
            // The handle runs from the base at x up 10 px to a tip 8 px right in state 1, 8 px
            // left in state 2, or straight up otherwise; the knob at the tip is red at 0, green
            // otherwise.
            int tip = leverState[i] == 1 ? x + 8 : leverState[i] == 2 ? x - 8 : x;
            g.setColor(0x707070);
            g.fillRect(x - 5, y - 4, 10, 4);
            g.setColor(0xa0a0a0);
            g.drawLine(x, y - 4, tip, y - 14);
            g.drawLine(x + 1, y - 4, tip + 1, y - 14);
            g.setColor(leverState[i] == 0 ? 0xe02020 : 0x20c020);
            g.fillRect(tip - 2, y - 17, 5, 4);
        }
    }

    static void drawDecals(Graphics g) {
        // Decor: a 16 x 16 lamp, its colour by frame.
        for (int i = 0; decorX != null && i < decorX.length; i++) {
            g.setColor(decorFrame[i] == 0 ? 0x806020 : decorFrame[i] == 1 ? 0xe0c040 : 0xfff0a0);
            g.fillRect(decorX[i], decorY[i], 16, 16);
        }
    }

    /** Puts every static back to its declared value; unloadLevel() clears the level's arrays and images. */
    public static void cleanup() {
        // unloadLevel runs first, clearing counts, arrays and images; the rest restores the
        // scalars and fixed-size arrays to their declared values.
        unloadLevel();
        currentLevel = unlockedLevel = hintPending = idx = drawIndex = 0;
        levelTime = 0;
        mode3D = hudDirty = hasKey = decorActive = bossActive = false;
        tileSize = 24;
        raisedTileSize = 26;
        viewWidth = viewHeight = hudY = halfWidth = lowerY = sixthWidth = vanishX = vanishY = 0;
        tilesX = tilesY = maxScrollX = maxScrollY = cameraX = cameraY = camTargetX = camTargetY = camShiftX = camShiftY = 0;
        tileStartX = tileStartY = tileEndX = tileEndY = tileValue = relX = relY = offsetX = offsetY = 0;
        scaledX = scaledY = projX = projY = 0;
        playerX = playerY = playerScreenX = playerScreenY = touchDX = touchDY = state = stateTimer = frame = dir = 0;
        velX = velY = aux = bodyHeight = onLift = onPlatform = onCrate = heldItem = heldRope = kickedGuard = 0;
        usedLever = usedMine = usedPortal = charge = chargeMax = effectColor = 0;
        // The fixed-size arrays are replaced by new ones rather than cleared in place.
        unlockFrames = new int[] {43, 44, 45, 45, 45, 45, 45, 45, 44, 43};
        restartX = restartY = restartDir = hintIndex = 0;
        sideReach = 8;
        wideReach = 12;
        footReach = 6;
        pushReach = 10;
        keyX = keyY = keyState = keyBob = keyBobStep = keyScreenX = keyScreenY = 0;
        exitState = exitX = exitY = exitHalfWidth = score = 0;
        introTick = introScene = introFade = introLine = introChar = introTextY = 0;
        introText = null;
        introActorX = new int[2];
        introActorY = new int[2];
        introActorShift = new int[2];
        introActorFrame = new int[2];
        introActorShown = new boolean[2];
        introActorDone = new boolean[2];
        sightRange = 120;
        // Rebuilt with the same formula as the static initializer, so the curves match a fresh
        // start.
        swingCurves = new int[3][21];
        for (int k = 0; k < 3; k++) {
            for (int i = 0; i < 21; i++) {
                swingCurves[k][i] = (i - 10) * (k + 1);
            }
        }
        blastX = blastY = blastTimer = 0;
        bulletX = new int[20];
        bulletY = new int[20];
        bulletVelX = new int[20];
        bulletVelY = new int[20];
        bulletState = new int[20];
        decorIndex = bossPhase = pillarCount = 0;
        bossLinks = null;
        bossNodeX = bossNodeY = bossNodeFrame = pillarX = pillarY = null;
        bossNodeImages = pillarImages = null;
    }
}
