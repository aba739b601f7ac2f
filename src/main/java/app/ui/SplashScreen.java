/*
 * Shows a centred logo on black for 50 updates, then initialises the game canvas and opens the
 * sound prompt.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Scene {
   private Image logo = Resources.loadImage("/logo.png");
   private int timer = 50;

   public final void paint(Graphics g) {
      int width = GameCanvas.instance.getWidth();
      int height = GameCanvas.instance.getHeight();
      g.setColor(0);
      g.fillRect(0, 0, width, height);
      g.drawImage(this.logo, width - this.logo.getWidth() >> 1, height - this.logo.getHeight() >> 1, 0);
   }

   public final void update() {
      --this.timer;
      // Compared with exactly 0, so the setup runs at most once even if updates continue.
      if (this.timer == 0) {
         GameCanvas.init();
         GameCanvas.messageScene.setText(Texts.soundPrompt);
      }

   }
}
