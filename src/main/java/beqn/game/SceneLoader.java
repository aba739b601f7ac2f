/*
 * Loads stage 0 on a minimum-priority thread, raising LoadStatus.progressTarget to 30, 50 and 80
 * between loader calls. It then sets the view geometry the way GameLoader does, but with a fixed
 * tilesY of 6 and a scroll height of 100 pixels. It places the camera at (696, 0), clamps it to
 * the map, and finally switches to screenState 9 with input cleared.
 */
package beqn.game;

final class SceneLoader implements Runnable {

    SceneLoader() {
    }

    public final void run() {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        LoadStatus.progressTarget = 30;
        GameWorld.setStage(0);
        LoadStatus.progressTarget = 50;
        GameWorld.loadObjects();
        GameWorld.loadBackground();
        GameWorld.loadVents(0);
        LoadStatus.progressTarget = 80;
        GameWorld.loadEnemiesTable(0);
        GameWorld.loadPlayer();
        GameWorld.viewWidth = GameCanvas.screenWidth;
        GameWorld.viewHeight = GameCanvas.screenHeight - 20;
        GameWorld.halfWidth = GameWorld.viewWidth / 2;
        GameWorld.vanishY = GameWorld.viewHeight / 2;
        GameWorld.lowerY = 3 * GameWorld.viewHeight / 4;
        GameWorld.sixthWidth = GameWorld.viewWidth / 6;
        GameWorld.tilesX = GameWorld.viewWidth / GameWorld.tileSize + 1;
        // The tile row count is fixed at 6 and does not depend on viewHeight.
        GameWorld.tilesY = 6;
        if (GameWorld.viewWidth % 24 != 0) {
            ++GameWorld.tilesX;
        }

        GameWorld.maxScrollX = (GameWorld.mapCols - 1) * GameWorld.tileSize - GameCanvas.screenWidth;
        // The Y scroll limit assumes a visible height of 100 pixels, not the screen or view
        // height.
        GameWorld.maxScrollY = (GameWorld.mapRows - 1) * GameWorld.tileSize - 100;
        // Fixed starting scroll. The clamps below change only cameraX and cameraY, not the
        // camTarget copies.
        GameWorld.camTargetX = GameWorld.cameraX = 696;
        GameWorld.camTargetY = GameWorld.cameraY = 0;
        if (GameWorld.cameraX < 0) {
            GameWorld.cameraX = 0;
        }

        // As in GameLoader, the upper-limit check runs last, so on a map narrower than the screen
        // cameraX ends at a negative maxScrollX.
        if (GameWorld.cameraX > GameWorld.maxScrollX) {
            GameWorld.cameraX = GameWorld.maxScrollX;
        }

        if (GameWorld.cameraY < 0) {
            GameWorld.cameraY = 0;
        }

        if (GameWorld.cameraY > GameWorld.maxScrollY) {
            GameWorld.cameraY = GameWorld.maxScrollY;
        }

        GameWorld.tileStartX = GameWorld.cameraX / GameWorld.tileSize;
        GameWorld.tileStartY = GameWorld.cameraY / GameWorld.tileSize;
        GameCanvas.screenState = 9;
        // Input is cleared after the state switch, so key presses made while loading do not carry
        // into screenState 9.
        GameCanvas.clearJustPressed();
        GameCanvas.clearHeld();
    }
}
