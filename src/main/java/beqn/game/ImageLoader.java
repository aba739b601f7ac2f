/*
 * Loads the images for the end-of-level screen. The ending picture is /u/eg.png after level 7 and
 * /u/em.png otherwise. A title and an arrow image are loaded too, and the title is shrunk to at
 * most 120 pixels wide when screenSize is 2. cleanup drops the images and restores the counters.
 */
package beqn.game;

import javax.microedition.lcdui.Image;
import app.ResourceLoader;

public final class ImageLoader {

    public static Image endingImage;

    public static Image titleImage;

    public static Image arrowImage;

    static int bob;

    static int bobStep = 1;

    public static boolean isFinalLevel;

    public static void load() {
        // Reads currentLevel, so load must run after GameLoader has set the level being finished.
        isFinalLevel = GameWorld.currentLevel == 7;
        GameCanvas.clearJustPressed();
        GameCanvas.clearHeld();

        try {
            if (isFinalLevel) {
                endingImage = ResourceLoader.loadImage("/u/eg.png", -27, 0);
            } else {
                endingImage = ResourceLoader.loadImage("/u/em.png", -27, 0);
            }

            titleImage = ResourceLoader.loadImage("/u/h9.png", -27, 0);
            arrowImage = ResourceLoader.loadImage("/u/arr1.png", -27, 0);
        } catch (Exception ex) {
        }

        if (GameCanvas.screenSize == 2) {
            titleImage = ResourceManager.scaleImage(titleImage, 120);
        }
    }

    public static void cleanup() {
        endingImage = titleImage = arrowImage = null;
        bob = 0;
        bobStep = 1;
        isFinalLevel = false;
    }
}
