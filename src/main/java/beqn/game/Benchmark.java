/*
 * Holds a splash image, a tick counter and three timing results as static fields. measure() fills
 * fillTime, drawTime and mathTime with elapsed milliseconds, and cleanup() puts every field back
 * to its starting value.
 */
package beqn.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Benchmark {

    static Image splashImage;

    static int ticks = 0;

    static long fillTime;

    static long mathTime;

    static long drawTime;

    public static int midY = GameCanvas.centerY;

    // Times triangle fills, image blits (scaled to screen area) and integer arithmetic.
    static final void measure() {
        Graphics graphics = Image.createImage(100, 100).getGraphics();
        long startTime = System.currentTimeMillis();

        int index;
        for (index = 0; index < 2000; ++index) {
            graphics.setColor(16724465);
            graphics.fillTriangle(3, 3, 30, 30, 80, 80);
        }

        fillTime = System.currentTimeMillis() - startTime;
        startTime = System.currentTimeMillis();

        for (index = 0; index < 1000; ++index) {
            graphics.drawImage(splashImage, 0, 0, 0);
        }

        // The blit time is scaled by the screen area in pixels and then divided by 1000. For
        // example, 40 ms on a 176x208 screen gives 40 * 36608 / 1000 = 1464.
        drawTime = (System.currentTimeMillis() - startTime) * (GameCanvas.screenWidth * GameCanvas.screenHeight) / 1000L;
        startTime = System.currentTimeMillis();

        for (index = 0; index < 30000; ++index) {
            // Each pass writes its result into mathTime, which keeps the arithmetic from being a
            // bare expression; the value is overwritten by the elapsed time right after the loop.
            mathTime = (322 + index) * 24 / 28 * 23 / 7;
        }

        mathTime = System.currentTimeMillis() - startTime;
    }

    public static void cleanup() {
        splashImage = null;
        ticks = 0;
        fillTime = drawTime = mathTime = 0;
        midY = GameCanvas.centerY;
    }
}
