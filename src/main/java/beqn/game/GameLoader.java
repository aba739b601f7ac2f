/*
 * Loads one level on a worker thread. run() raises LoadStatus.progressTarget step by step while it
 * calls the GameWorld loaders in a fixed order. It then works out the view size, tile counts,
 * scroll limits and starting camera from the screen size, and fills the spawn and hint tables for
 * the level. It finishes by calling initWorld and switching GameCanvas.screenState to 1. Every
 * step writes shared static fields of GameWorld, HelpScreen and LoadStatus. Any exception stops
 * the load quietly, so screenState and the later fields keep their old values.
 */
package beqn.game;

final class GameLoader implements Runnable {

    /**
     * The level number is handed to most loaders, and it chooses the spawn and hint tables below.
     */
    private final int level;

    GameLoader(int level) {
        this.level = level;
    }

    public final void run() {
        // Minimum priority lets the other threads, such as the one drawing the loading screen, run
        // ahead of this long load.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        try {
            // progressTarget climbs through 20, 30, 40, 60, 80, 90 and 100 as the stages finish.
            // LoadStatus.progress itself is never set here.
            LoadStatus.progressTarget = 20;
            // currentLevel is set before the loaders that take no level argument run.
            GameWorld.currentLevel = level;
            Thread.sleep(100L);

            GameWorld.loadMapData();
            LoadStatus.progressTarget = 30;

            GameWorld.setStage(level);
            LoadStatus.progressTarget = 40;

            GameWorld.loadTiles();
            GameWorld.loadSprites();
            GameWorld.loadEnemies();
            LoadStatus.progressTarget = 60;

            GameWorld.loadBackground();
            LoadStatus.progressTarget = 80;

            GameWorld.loadGround();
            GameWorld.loadTraps(level);
            LoadStatus.progressTarget = 90;
            Thread.sleep(100L);

            GameWorld.loadWalls(level);
            GameWorld.loadBoxes(level);
            GameWorld.loadPickups(level);
            GameWorld.loadSwitches(level);
            GameWorld.loadGates(level);
            GameWorld.loadLights(level);
            GameWorld.loadRails(level);
            GameWorld.loadBarrels(level);
            GameWorld.loadFurniture(level);
            GameWorld.loadCrates(level);
            LoadStatus.progressTarget = 100;
            Thread.sleep(100L);

            GameWorld.loadSigns(level);
            GameWorld.loadPipes(level);
            GameWorld.loadVents(level);
            GameWorld.loadLamps(level);
            GameWorld.loadCeilings(level);
            GameWorld.loadFloors(level);
            GameWorld.loadRoofs(level);

            // The bottom 20 pixels are kept out of the view, and the HUD row starts there. For
            // example, a 176x208 screen gives viewHeight 188 and hudY 188.
            GameWorld.viewWidth = GameCanvas.screenWidth;
            GameWorld.viewHeight = GameCanvas.screenHeight - 20;
            GameWorld.hudY = GameCanvas.screenHeight - 20;

            // For a 176-wide, 188-high view these give halfWidth 88, vanishY 94, lowerY 141 and
            // sixthWidth 29. vanishX (176 >> 1 = 88) equals halfWidth for any non-negative width.
            GameWorld.halfWidth = GameWorld.viewWidth / 2;
            GameWorld.vanishY = GameWorld.viewHeight / 2;
            GameWorld.lowerY = 3 * GameWorld.viewHeight / 4;
            GameWorld.sixthWidth = GameWorld.viewWidth / 6;
            GameWorld.vanishX = GameWorld.viewWidth >> 1;

            // The count covers the view plus one tile, and one more when the size is not a
            // multiple of 24. For example, a 176-wide view with a tileSize of 24 gives 7 + 1 = 8,
            // and 176 % 24 = 8 raises it to 9.
            GameWorld.tilesX = GameWorld.viewWidth / GameWorld.tileSize + 1;
            GameWorld.tilesY = GameWorld.viewHeight / GameWorld.tileSize + 1;

            if (GameWorld.viewWidth % 24 != 0) {
                GameWorld.tilesX++;
            }
            if (GameWorld.viewHeight % 24 != 0) {
                GameWorld.tilesY++;
            }

            // Scroll limits subtract the screen size from the map size. The Y limit uses the full
            // screen height, not viewHeight. A map smaller than the screen gives a negative limit.
            GameWorld.maxScrollX = (GameWorld.mapCols - 1) * GameWorld.tileSize - GameCanvas.screenWidth;
            GameWorld.maxScrollY = (GameWorld.mapRows - 1) * GameWorld.tileSize - GameCanvas.screenHeight;

            // Centres the player horizontally, then shifts by a sixth of the view per dir.
            // Both cameraX and camTargetX get the unclamped value; only cameraX is clamped below.
            GameWorld.cameraX = GameWorld.camTargetX = GameWorld.playerX - GameWorld.halfWidth + GameWorld.sixthWidth * GameWorld.dir;
            // Puts the player at lowerY, three quarters of the way down the view. For example,
            // playerY 500 with lowerY 141 gives cameraY 359.
            GameWorld.cameraY = GameWorld.camTargetY = GameWorld.playerY - GameWorld.lowerY;

            if (GameWorld.cameraX < 0) {
                GameWorld.cameraX = 0;
            }
            // The upper-limit check runs after the zero check. When maxScrollX is negative,
            // cameraX therefore ends at that negative value, not 0. The Y clamp works the same
            // way.
            if (GameWorld.cameraX > GameWorld.maxScrollX) {
                GameWorld.cameraX = GameWorld.maxScrollX;
            }
            if (GameWorld.cameraY < 0) {
                GameWorld.cameraY = 0;
            }
            if (GameWorld.cameraY > GameWorld.maxScrollY) {
                GameWorld.cameraY = GameWorld.maxScrollY;
            }

            // These are the first tile column and row under the clamped camera. They are derived
            // only after clamping, so they always match cameraX and cameraY.
            GameWorld.tileStartX = GameWorld.cameraX / GameWorld.tileSize;
            GameWorld.tileStartY = GameWorld.cameraY / GameWorld.tileSize;

            // A fresh array of 550 zeroes replaces the flags of any earlier level.
            GameWorld.tileFlags = new int[550];
            GameWorld.hudDirty = true;

            // OptionsMenu opens help at hintPage, so after each load the pause-menu help starts at
            // page 0.
            HelpScreen.hintPage = 0;
            // Spawn points are given in tiles and all start not reached. A level without a case here
            // keeps the arrays of the level loaded before it.
            switch (level) {
                case 1:
                    GameWorld.spawnCount = 1;
                    GameWorld.spawnReached = new boolean[1];
                    GameWorld.spawnX = new int[GameWorld.spawnCount];
                    GameWorld.spawnY = new int[GameWorld.spawnCount];
                    GameWorld.spawnReached[0] = false;
                    GameWorld.spawnX[0] = 17;
                    GameWorld.spawnY[0] = 11;
                    break;
                // Each case builds new arrays whose length matches spawnCount, so the index stays
                // in bounds for 0..spawnCount-1.
                case 2:
                    GameWorld.spawnCount = 1;
                    GameWorld.spawnReached = new boolean[1];
                    GameWorld.spawnX = new int[GameWorld.spawnCount];
                    GameWorld.spawnY = new int[GameWorld.spawnCount];
                    GameWorld.spawnReached[0] = false;
                    GameWorld.spawnX[0] = 22;
                    GameWorld.spawnY[0] = 12;
                    break;
                case 3:
                    GameWorld.spawnCount = 3;
                    GameWorld.spawnReached = new boolean[3];
                    GameWorld.spawnX = new int[GameWorld.spawnCount];
                    GameWorld.spawnY = new int[GameWorld.spawnCount];
                    GameWorld.spawnReached[0] = false;
                    GameWorld.spawnX[0] = 12;
                    GameWorld.spawnY[0] = 5;
                    GameWorld.spawnReached[1] = false;
                    GameWorld.spawnX[1] = 6;
                    GameWorld.spawnY[1] = 4;
                    GameWorld.spawnReached[2] = false;
                    GameWorld.spawnX[2] = 14;
                    GameWorld.spawnY[2] = 17;
                    break;
                case 4:
                    GameWorld.spawnCount = 2;
                    GameWorld.spawnReached = new boolean[2];
                    GameWorld.spawnX = new int[GameWorld.spawnCount];
                    GameWorld.spawnY = new int[GameWorld.spawnCount];
                    GameWorld.spawnReached[0] = false;
                    GameWorld.spawnX[0] = 20;
                    GameWorld.spawnY[0] = 11;
                    GameWorld.spawnReached[1] = false;
                    GameWorld.spawnX[1] = 35;
                    GameWorld.spawnY[1] = 3;
                    break;
                case 5:
                    GameWorld.spawnCount = 3;
                    GameWorld.spawnReached = new boolean[3];
                    GameWorld.spawnX = new int[GameWorld.spawnCount];
                    GameWorld.spawnY = new int[GameWorld.spawnCount];
                    GameWorld.spawnReached[0] = false;
                    GameWorld.spawnX[0] = 11;
                    GameWorld.spawnY[0] = 14;
                    GameWorld.spawnReached[1] = false;
                    GameWorld.spawnX[1] = 17;
                    GameWorld.spawnY[1] = 5;
                    GameWorld.spawnReached[2] = false;
                    GameWorld.spawnX[2] = 6;
                    GameWorld.spawnY[2] = 14;
                    break;
                // Level 6 has the most spawn points, five, spread across tile columns 24 to 77.
                case 6:
                    GameWorld.spawnCount = 5;
                    GameWorld.spawnReached = new boolean[5];
                    GameWorld.spawnX = new int[GameWorld.spawnCount];
                    GameWorld.spawnY = new int[GameWorld.spawnCount];
                    GameWorld.spawnReached[0] = false;
                    GameWorld.spawnX[0] = 24;
                    GameWorld.spawnY[0] = 10;
                    GameWorld.spawnReached[1] = false;
                    GameWorld.spawnX[1] = 38;
                    GameWorld.spawnY[1] = 6;
                    GameWorld.spawnReached[2] = false;
                    GameWorld.spawnX[2] = 54;
                    GameWorld.spawnY[2] = 4;
                    GameWorld.spawnReached[3] = false;
                    GameWorld.spawnX[3] = 68;
                    GameWorld.spawnY[3] = 9;
                    GameWorld.spawnReached[4] = false;
                    GameWorld.spawnX[4] = 77;
                    GameWorld.spawnY[4] = 3;
                    break;
                case 7:
                    GameWorld.spawnCount = 3;
                    GameWorld.spawnReached = new boolean[3];
                    GameWorld.spawnX = new int[GameWorld.spawnCount];
                    GameWorld.spawnY = new int[GameWorld.spawnCount];
                    GameWorld.spawnReached[0] = false;
                    GameWorld.spawnX[0] = 35;
                    GameWorld.spawnY[0] = 4;
                    GameWorld.spawnReached[1] = false;
                    GameWorld.spawnX[1] = 25;
                    GameWorld.spawnY[1] = 18;
                    GameWorld.spawnReached[2] = false;
                    GameWorld.spawnX[2] = 7;
                    GameWorld.spawnY[2] = 10;
                    break;
            }

            // Levels not listed here, 3 and 4, keep hintCount at 0. The hint arrays are not
            // replaced, so they still hold the values of an earlier level, but the loop below does
            // not touch them.
            GameWorld.hintCount = 0;

            // Each hint entry has a tile position and a page number. hintActive is a new array
            // sized to hintCount, so the loop below can index it up to hintCount - 1.
            if (level == 1) {
                GameWorld.hintCount = 3;
                GameWorld.hintActive = new boolean[3];
                GameWorld.hintPages = new int[GameWorld.hintCount];
                GameWorld.hintTileX = new int[GameWorld.hintCount];
                GameWorld.hintTileY = new int[GameWorld.hintCount];
                GameWorld.hintTileX[0] = 3;
                GameWorld.hintTileY[0] = 13;
                GameWorld.hintPages[0] = 0;
                GameWorld.hintTileX[1] = 23;
                GameWorld.hintTileY[1] = 11;
                GameWorld.hintPages[1] = 1;
                GameWorld.hintTileX[2] = 23;
                GameWorld.hintTileY[2] = 7;
                GameWorld.hintPages[2] = 3;
            } else if (level == 2) {
                GameWorld.hintCount = 3;
                GameWorld.hintActive = new boolean[3];
                GameWorld.hintPages = new int[GameWorld.hintCount];
                GameWorld.hintTileX = new int[GameWorld.hintCount];
                GameWorld.hintTileY = new int[GameWorld.hintCount];
                GameWorld.hintTileX[0] = 13;
                GameWorld.hintTileY[0] = 12;
                GameWorld.hintPages[0] = 5;
                GameWorld.hintTileX[1] = 22;
                GameWorld.hintTileY[1] = 12;
                GameWorld.hintPages[1] = 2;
                GameWorld.hintTileX[2] = 19;
                GameWorld.hintTileY[2] = 5;
                GameWorld.hintPages[2] = 4;
            } else if (level == 5) {
                GameWorld.hintCount = 1;
                GameWorld.hintActive = new boolean[1];
                GameWorld.hintPages = new int[GameWorld.hintCount];
                GameWorld.hintTileX = new int[GameWorld.hintCount];
                GameWorld.hintTileY = new int[GameWorld.hintCount];
                GameWorld.hintTileX[0] = 19;
                GameWorld.hintTileY[0] = 21;
                GameWorld.hintPages[0] = 6;
            } else if (level == 6) {
                GameWorld.hintCount = 1;
                GameWorld.hintActive = new boolean[1];
                GameWorld.hintPages = new int[GameWorld.hintCount];
                GameWorld.hintTileX = new int[GameWorld.hintCount];
                GameWorld.hintTileY = new int[GameWorld.hintCount];
                GameWorld.hintTileX[0] = 54;
                GameWorld.hintTileY[0] = 4;
                GameWorld.hintPages[0] = 8;
            } else if (level == 7) {
                GameWorld.hintCount = 1;
                GameWorld.hintActive = new boolean[1];
                GameWorld.hintPages = new int[GameWorld.hintCount];
                GameWorld.hintTileX = new int[GameWorld.hintCount];
                GameWorld.hintTileY = new int[GameWorld.hintCount];
                GameWorld.hintTileX[0] = 36;
                GameWorld.hintTileY[0] = 4;
                GameWorld.hintPages[0] = 7;
            }

            // Every hint of the level starts active. hintIndex is a shared static field, so its
            // value after the loop equals hintCount.
            for (GameWorld.hintIndex = 0; GameWorld.hintIndex < GameWorld.hintCount; GameWorld.hintIndex++) {
                GameWorld.hintActive[GameWorld.hintIndex] = true;
            }

            // initWorld runs after the spawn and hint tables are in place.
            GameWorld.initWorld();
            // The short sleep runs before the state switch, so initWorld has finished before
            // screenState becomes 1.
            Thread.sleep(100L);

            // Playing state. levelTime is taken only here, so loading time is not counted in the
            // level timer.
            GameCanvas.screenState = 1;
            GameWorld.levelTime = System.currentTimeMillis();

        } catch (Exception e) {
        }
    }
}
