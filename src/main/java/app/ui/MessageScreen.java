/*
 * Shows a centred prompt on black and takes key flag 6 as yes and flag 7 as no. setText stores the
 * prompt, converts it once into font bytes for painting and makes the scene current. An answer to
 * the sound prompt sets the volume and returns to the menu; an answer to the exit prompt either
 * shuts the MIDlet down or returns to the menu.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Yes/no prompt; the prompt string is compared by reference against the Texts prompts to pick the
 * action.
 */
public final class MessageScreen extends Scene {
   private int textX;
   private int textY;
   private int lineHeight;
   private String prompt;
   private byte[] textBytes;
   private BitmapFont font = Resources.font;

   public MessageScreen() {
      this.lineHeight = this.font.lineHeight();
      // Centres a block four text lines tall vertically.
      this.textY = GameCanvas.screenHeight - 4 * this.lineHeight >> 1;
      this.textX = GameCanvas.screenWidth >> 1;
      this.leftText = Texts.yesLabel;
      this.rightText = Texts.noLabel;
   }

   public final void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      this.font.drawBytes(this.textBytes, this.textX, this.textY, 2, g);
      g.setColor(12615936);
   }

   public final void update() {
      if (keys[6]) {
         this.handleKey(true);
      }

      if (keys[7]) {
         this.handleKey(false);
      }

      clearKeys();
   }

   private void handleKey(boolean yes) {
      // Any prompt other than the two known ones is dismissed with no action.
      if (this.prompt == Texts.soundPrompt) {
         if (yes) {
            // Yes keeps any volume already chosen and only restores 3 when sound is off; no mutes
            // it.
            if (MusicPlayer.volume == 0) {
               MusicPlayer.volume = 3;
            }
         } else {
            MusicPlayer.volume = 0;
         }

         GameCanvas.menuScene.activate();
      } else if (this.prompt == Texts.exitPrompt) {
         if (yes) {
            CMidlet.shutdown();
         } else {
            GameCanvas.menuScene.activate();
         }
      }

   }

   public final void setText(String prompt) {
      this.prompt = prompt;
      this.textBytes = Resources.font.toBytes(prompt);
      this.activate();
   }
}
