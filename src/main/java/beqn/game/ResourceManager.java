/*
 * Holds the main-menu state and starts the loading threads. startLoading clears input and runs
 * AssetLoader. newGame shows the loading screen (screenState 4), releases the menu images and runs
 * SceneLoader. scaleImage shrinks an image, for example the end-screen title. cleanup restores
 * every field to its static starting value.
 */
package beqn.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main menu state. Index 0 of items has no "continue" item and index 1 does; menuIndex
 * selects between them.
 */
public final class ResourceManager {

    public static String[][] items;

    public static String[] menuLabels;

    public static int selected;

    public static int menuIndex = 0;

    public static Image titleImage;

    public static Image[] arrowImages;

    public static Image logoImage;

    static int bob;

    static int bobStep;

    static int mode;

    static int level;

    public static int slide;

    public static int slideStep;

    static int buttonY;

    static {
        // The rows hold 5 and 6 labels; selected must stay below the length of the row chosen by
        // menuIndex.
        items = new String[][]{{"chơi mới", "chỉ dẫn", "âm: bật", "3D: bật", "thoát"}, {"chơi tiếp", "chọn màn", "chỉ dẫn", "âm: bật", "3D: bật", "thoát"}};
        bobStep = 1;
        // Worked out again from the screen height when the splash hands over.
        buttonY = GameCanvas.screenHeight * 6 / 7;
    }

    public static void startLoading() {
        GameCanvas.clearJustPressed();
        GameCanvas.clearHeld();
        new Thread(new AssetLoader()).start();
    }

    public static void releaseImages() {
        titleImage = null;
        arrowImages = null;
        logoImage = null;
        System.gc();
    }

    static void newGame() {
        LoadStatus.progressTarget = 0;
        LoadStatus.progress = 0;
        GameCanvas.screenState = 4;
        releaseImages();
        LoadStatus.text = "Đang tải..";
        GameCanvas.clearJustPressed();
        GameCanvas.clearHeld();
        // The menu images are dropped before the loader thread starts, so their memory can be
        // reclaimed while the scene loads.
        new Thread(new SceneLoader()).start();
    }

    // Shrinks the image to at most maxWidth, keeping the aspect ratio, by copying one pixel at a time through a 1x1 clip.
    public static Image scaleImage(Image image, int maxWidth) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int scaledWidth;
        // Width is capped at maxWidth, and the height is scaled by the same ratio. For example,
        // 200x100 at maxWidth 120 gives 120x60. An image already narrower than maxWidth keeps its
        // size.
        int scaledHeight = (scaledWidth = imageWidth < maxWidth ? imageWidth : maxWidth) * imageHeight / imageWidth;

        Image scaled;
        Graphics graphics = (scaled = Image.createImage(scaledWidth, scaledHeight)).getGraphics();

        for (int row = 0; row < scaledHeight; ++row) {
            for (int col = 0; col < scaledWidth; ++col) {
                graphics.setClip(col, row, 1, 1);
                // Drawing the source at col - srcX puts source pixel srcX under the one-pixel clip
                // at col. For example, col 60 with widths 200 and 120 gives srcX 100, so the image
                // is drawn at -40.
                graphics.drawImage(image, col - col * imageWidth / scaledWidth, row - row * imageHeight / scaledHeight, 0);
            }
        }

        // Returns an immutable copy of the mutable buffer that was drawn into.
        return Image.createImage(scaled);
    }

    public static void cleanup() {
        items = new String[][]{{"chơi mới", "chỉ dẫn", "âm: bật", "3D: bật", "thoát"}, {"chơi tiếp", "chọn màn", "chỉ dẫn", "âm: bật", "3D: bật", "thoát"}};
        menuLabels = null;
        titleImage = logoImage = null;
        arrowImages = null;
        selected = menuIndex = mode = level = slide = slideStep = bob = 0;
        bobStep = 1;
        buttonY = GameCanvas.screenHeight * 6 / 7;
    }
}
