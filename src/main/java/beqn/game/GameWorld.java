package beqn.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
    static int mapCols, mapRows, viewWidth, viewHeight, hudY, halfWidth, lowerY, sixthWidth, vanishX, vanishY;
    static int tilesX, tilesY, maxScrollX, maxScrollY, cameraX, cameraY, camTargetX, camTargetY, camShiftX, camShiftY;
    static int tileStartX, tileStartY;
    static int[] tileMap;
    static int[] tileFlags;
    static int[] mapFlags;
    static Image[] tileImages;
    static Image[] tileTopImages;

    // ----- paint scratch
    static int tileEndX, tileEndY, tileValue, relX, relY, offsetX, offsetY, scaledX, scaledY, projX, projY;

    // ----- player
    static int playerX, playerY, playerScreenX, playerScreenY, touchDX, touchDY, state, stateTimer, frame, dir;
    static int velX, velY, aux, bodyHeight, onLift, onPlatform, onCrate, heldItem, heldRope, kickedGuard;
    static int usedLever, usedMine, usedPortal, charge, chargeMax, effectColor;
    static boolean hasKey;
    static int[] unlockFrames = {43, 44, 45, 45, 45, 45, 45, 45, 44, 43};
    static int restartX, restartY, restartDir;

    // ----- player geometry
    static int sideReach = 8;
    static int wideReach = 12;
    static int footReach = 6;
    static int pushReach = 10;

    // ----- checkpoints and hint tiles
    static int spawnCount, hintCount, itemIndex;
    static boolean[] spawnAlive, hintActive;
    static int[] spawnX, spawnY, hintPages, hintTileX, hintTileY;

    // ----- key, exit door, HUD
    static int keyX, keyY, keyState, keyBob, keyBobStep, keyScreenX, keyScreenY;
    static int exitState, flameX, flameY, flameHalfWidth, score;
    static Image[] pickupImages, flameImages, hudImages;
    static Image pickupIcon;

    // ----- intro
    static int introTick, introScene, introFade, introLine, introChar, introTextY;
    static String[] introText;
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
    static int crawlerCount;
    static int[] crawlerX, crawlerY, crawlerDir, crawlerState, crawlerHomeY, crawlerMinX, crawlerMaxX;
    static int[] crawlerPause, crawlerAnim, crawlerFrame, crawlerFall;

    // ----- drones
    static int droneCount;
    static int[] droneX, droneY, droneDir, droneState, dronePrevState, droneFrame, droneBlink, droneBob;
    static int[] droneFireTimer, droneShotX, droneShotY, droneNode, droneGoal, droneGoalWait, droneGoalDir;
    static int[] droneWait, droneStep, droneStepDir, droneHome, dronePatrol, droneMode;
    static int[][] droneNodeX, droneNodeY;
    static int[][][] dronePathX, dronePathY;

    // ----- turrets
    static int turretCount;
    static int[] turretX, turretY, turretDir, turretState;

    // ----- infrared posts
    static int rollerCount;
    static int[] rollerY, rollerMinX, rollerMaxX, rollerTurret, activatorMidHeight, activatorTopHeight;
    static int[][] rollerX, rollerSpeed, rollerPressed;
    static Image activatorImage;

    // ----- lifts
    static int doorCount;
    static int[] doorX, doorY, doorState, liftMinY, liftMaxY, liftSpeed;
    static Image[] doorImages;

    // ----- moving platforms
    static int platformCount;
    static int[] platformX, platformY, platformMinX, platformMaxX, platformSpeed, platformState, platformPause;

    // ----- crates
    static int crateCount;
    static int[] crateX, crateY, crateState, crateFall;
    static Image blockImage;

    // ----- ropes
    static int ropeCount;
    static int[] ropeAnchorX, ropeAnchorY, ropeEndX, ropeEndY, ropeLength, ropeRestLength, ropeMaxLength;
    static int[] ropeSwing, ropeSwingStep, ropeCurve, ropeTilt, ropeShortening;
    static int[][] swingCurves = new int[3][21];
    static Image[] ropeImages;

    // ----- laser beams
    static int beamCount;
    static int[] beamX, beamY, beamState;
    static Image[] itemImages;

    // ----- mines
    static int mineCount;
    static int[] mineX, mineY, mineTimer;

    // ----- blast and bullets
    static int blastX, blastY, blastTimer;
    static int[] bulletX = new int[20];
    static int[] bulletY = new int[20];
    static int[] bulletVelX = new int[20];
    static int[] bulletVelY = new int[20];
    static int[] bulletState = new int[20];

    // ----- portals
    static int portalCount;
    static int[] portalX, portalY, portalLink, portalState;

    // ----- levers
    static int leverCount;
    static int[] leverX, leverY, leverState, leverAction, leverTarget, leverPair;

    // ----- grenades
    static int itemCount;
    static int[] itemX, itemY, itemState, itemBob, itemBobStep, itemVelX, itemVelY, itemHomeX, itemHomeY;
    static int[] itemScreenX, itemScreenY;
    static Image ballIcon;

    // ----- decor
    static boolean decorActive;
    static int decorIndex;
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
                swingCurves[k][i] = (i - 10) * (k + 1);
            }
        }
    }

    private GameWorld() {
    }

    static int abs(int value) {
        return value < 0 ? -value : value;
    }

    // Fills the quadrilateral 1-2-3-4 as the two triangles 1-2-3 and 1-3-4.
    static void fillQuad(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int colour, Graphics g) {
        g.setColor(colour);
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
        g.fillTriangle(x1, y1, x3, y3, x4, y4);
    }

    // ----- level and world: part B ("Platformer part B") writes these bodies

    static int flagsAt(int px, int py) {
        return 0; // part B
    }

    static int getTileFlags(int tx, int ty) {
        return 0; // part B
    }

    static void loadLevel(int n) {
        // part B: starts GameLoader
    }

    static void setStage(int n) {
        // part B: reads /m/<n>.bin
    }

    static void initWorld() {
        // part B
    }

    static void loadTiles() {
        // part B
    }

    static void loadSprites() {
        // part B
    }

    static void loadObjects() {
        // part B
    }

    static void loadPlayer() {
        // part B
    }

    static void loadMapData() {
        // part B
    }

    static void loadBackground() {
        // part B
    }

    static void loadGround() {
        // part B
    }

    static void loadEnemiesTable(int n) {
        // part B
    }

    static void loadTraps(int n) {
        // part B
    }

    static void loadWalls(int n) {
        // part B
    }

    static void loadBoxes(int n) {
        // part B
    }

    static void loadPickups(int n) {
        // part B
    }

    static void loadSwitches(int n) {
        // part B
    }

    static void loadGates(int n) {
        // part B
    }

    static void loadLights(int n) {
        // part B
    }

    static void loadRails(int n) {
        // part B
    }

    static void loadBarrels(int n) {
        // part B
    }

    static void loadFurniture(int n) {
        // part B
    }

    static void loadCrates(int n) {
        // part B
    }

    static void loadSigns(int n) {
        // part B
    }

    static void loadPipes(int n) {
        // part B
    }

    static void loadVents(int n) {
        // part B
    }

    static void loadLamps(int n) {
        // part B
    }

    static void loadCeilings(int n) {
        // part B
    }

    static void loadFloors(int n) {
        // part B
    }

    static void loadRoofs(int n) {
        // part B
    }

    static void restartLevel() {
        // part B
    }

    static void reachMarker() {
        // part B
    }

    static void unloadLevel() {
        // part B
    }

    static void updateCamera() {
        // part B
    }

    static void endIntro() {
        // part B
    }

    static void setIntroScene(int s) {
        // part B
    }

    static void drawBackground(Graphics g) {
        // part B
    }

    static void drawPlayer(Graphics g) {
        // part B
    }

    static void drawOverviewScreen(Graphics g) {
        // part B
    }

    // ----- world objects: part C ("Platformer part C") writes these bodies

    static void loadEnemies() {
        // part C
    }

    static void updateScenery() {
        // parts B and C
    }

    static void explode(int x, int y) {
        // part C
    }

    static void spawnShot(int x, int y, int vx, int vy) {
        // part C
    }

    static void toggleTarget(int i) {
        // part C
    }

    static void triggerSwitch() {
        // part C
    }

    static void drawEnemies(Graphics g) {
        // part C
    }

    static void drawBullets(Graphics g) {
        // part C
    }

    static void drawSparks(Graphics g) {
        // part C
    }

    static void drawPlatforms(Graphics g) {
        // part C
    }

    static void drawCrates(Graphics g) {
        // part C
    }

    static void drawTraps(Graphics g) {
        // part C
    }

    static void drawEffects(Graphics g) {
        // part C
    }

    static void drawParticles(Graphics g) {
        // part C
    }

    static void drawForeground(Graphics g) {
        // part C
    }

    static void drawDecals(Graphics g) {
        // part C
    }
}
