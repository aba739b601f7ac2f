/*
 * Holds a shared static index and image, which cleanup() puts back to zero and null.
 */
package bejt.game;

import javax.microedition.lcdui.Image;

public final class Assets {
    public static int index;
    public static Image image;

    public static void cleanup() {
        index = 0;
        image = null;
    }
}
