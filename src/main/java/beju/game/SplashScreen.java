/*
 * Shows a logo centred on a black screen for 50 update calls, then calls GameCanvas.initScreens
 * and puts the sound prompt into the exit dialog.
 */
package beju.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Scene {

    private Image logo;
    private int   frames;

    public SplashScreen() 
    {
        logo   = Resources.loadImage("logo");
        frames = 50;
    }

    public final void paint(Graphics graphics) 
    {
        int canvasWidth  = GameCanvas.instance.getWidth();
        int canvasHeight = GameCanvas.instance.getHeight();

        graphics.setColor(0);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
        graphics.drawImage(logo,
            (canvasWidth  - logo.getWidth()) >> 1,
            (canvasHeight - logo.getHeight()) >> 1,
            0);
    }

    public final void update() 
    {
        // Hiển thị logo 50 khung hình rồi hỏi âm thanh
        frames--;
        // The test is for exactly zero, so it fires once; later frames make the count negative.
        if (frames == 0) 
        {
            GameCanvas.initScreens();
            GameCanvas.exitDialog.setText(Strings.soundPrompt);
        }
    }
}
