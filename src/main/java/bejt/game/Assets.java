package bejt.game;

import javax.microedition.lcdui.Image;

public final class Assets {
    public static int index;
    public static Image image;
}
