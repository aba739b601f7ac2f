/*
 * Splits an image into equal frames stacked top to bottom and draws one frame by index.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    private Image image; //圖檔物件
    private int frameCount; //動畫張數
    public int frameWidth, frameHeight;
    private int imageHeight;
    private int[] frameOffsets;


    public SpriteSheet(Image image, int frameWidth, int frameHeight) { //建構子
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;

        imageHeight = image.getHeight();
        // Leftover rows are dropped: a 100 px tall sheet of 25 px frames has 4 frames, and a 110
        // px sheet still has 4.
        frameCount = imageHeight / frameHeight;
        frameOffsets = new int[frameCount];
        for(int i=0;i<frameCount;i++) frameOffsets[i] = i * frameHeight;
    }

    public final void drawFrame(int idx, int x, int y, int flags, Graphics g) {
        //繪製第idx張畫格(畫格由上而下排列)
        //x       -> X軸位置
        //y       -> Y軸位置
        if(idx < 0 || idx >= frameCount) return;
        // Each frame is cut from x 0 at its stored offset and drawn untransformed with its
        // top-left at x, y; bad indexes return early above.
        g.drawRegion(image, 0, frameOffsets[idx], frameWidth, frameHeight, 0, x,y, Graphics.TOP|Graphics.LEFT);
    }
}
