/*
 * Shows help a page at a time from helpTexts, read as consecutive title and body pairs. Key flag 6
 * steps two entries forward and wraps to the start, and flag 7 returns to the menu scene.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends Scene {
   private int pageIndex;
   private int textX;
   private int textY;

   public HelpScreen() {
      // Centres a 120-pixel square text block on the screen.
      this.textY = GameCanvas.screenHeight - 120 >> 1;
      this.textX = GameCanvas.screenWidth - 120 >> 1;
      this.leftText = Texts.nextLabel;
      this.rightText = Texts.backLabel;
   }

   public final void paint(Graphics g) {
      g.setColor(Resources.backgroundColor);
      g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      g.setColor(Resources.highlightColor);
      Resources.titleFont.drawString(Texts.helpTexts[this.pageIndex], GameCanvas.screenWidth >> 1, this.textY, 2, 1, g);
      Resources.font.drawString(Texts.helpTexts[this.pageIndex + 1], this.textX, this.textY + 20, 0, g);
   }

   public final void activate() {
      super.activate();
      this.pageIndex = 0;
   }

   public final void update() {
      if (keys[6]) {
         // With 6 entries, pageIndex goes 0, 2, 4 and then back to 0, so for an even-length array
         // pageIndex + 1 stays in range.
         if (this.pageIndex < Texts.helpTexts.length - 2) {
            this.pageIndex += 2;
         } else {
            this.pageIndex = 0;
         }

         keys[6] = false;
      }

      if (keys[7]) {
         GameCanvas.menuScene.activate();
         keys[7] = false;
      }

   }
}
