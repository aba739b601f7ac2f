/*
 * Keeps three high-score tables of five entries each in one 15-entry array, with table t in
 * entries 5t to 5t + 4, best first. The constructor reads them from a 120-byte record or fills
 * them with "..." and 100. insertScore shifts lower entries down and, when the score qualifies,
 * asks CMidlet for a name. saveName then stores that name and rewrites the whole record. Key flag
 * 6 pages through the tables and flag 7 returns to the menu.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public final class ScoreScreen extends Scene {
   private String[] names;
   private int[] scores;
   private int page;
   private String storageKey = "linehs";

   // Each stored entry takes 8 bytes: a 5-byte name followed by a 3-byte big-endian score.
   public ScoreScreen() {
      byte[] record = Resources.loadBytes(this.storageKey);
      this.names = new String[15];
      this.scores = new int[15];
      int i;
      // A record of any other length is ignored; names are decoded with the platform's default
      // character encoding.
      if (record != null && record.length == 120) {
         for(i = 0; i < 15; ++i) {
            this.names[i] = new String(record, i << 3, 5);
            this.scores[i] = (record[(i << 3) + 5] & 0xFF) << 16 | (record[(i << 3) + 6] & 0xFF) << 8 | record[(i << 3) + 7] & 0xFF;
         }
      } else {
         for(i = 0; i < 15; ++i) {
            this.names[i] = "...";
            this.scores[i] = 100;
         }
      }

      this.leftText = Texts.nextLabel;
      this.rightText = Texts.backLabel;
   }

   public final void insertScore(int score, int table) {
      int slot;
      // Starts at the fourth entry, so the last one is dropped. For table 1 holding 500, 400, 300,
      // 200 and 100, a score of 350 moves entries 8 and 7 down, stops at entry 6 and lands in
      // entry 7.
      for(slot = 5 * table + 3; slot >= 5 * table && this.scores[slot] < score; --slot) {
         this.scores[slot + 1] = this.scores[slot];
         this.names[slot + 1] = this.names[slot];
      }

      // A score not above the fifth entry fails here and is not recorded, and a score equal to an
      // entry is placed below it.
      if (this.scores[slot + 1] < score) {
         this.scores[slot + 1] = score;
         this.names[slot + 1] = "...";
         CMidlet.showInput(slot + 1);
         this.activate();
      }

   }

   public final void saveName(String name, int slot) {
      // Names are trimmed and upper-cased; at most 5 bytes of each are stored, and a shorter name
      // leaves the rest of its 5 bytes zero.
      this.names[slot] = name.trim().toUpperCase();
      byte[] record = new byte[120];

      int i;
      int j;
      byte[] nameBytes;
      for(i = 0; i < 15; ++i) {
         nameBytes = this.names[i].getBytes();

         for(j = 0; j < this.names[i].length() && j < 5; ++j) {
            record[(i << 3) + j] = nameBytes[j];
         }

         record[(i << 3) + 5] = (byte)(this.scores[i] >> 16);
         record[(i << 3) + 6] = (byte)(this.scores[i] >> 8);
         record[(i << 3) + 7] = (byte)this.scores[i];
      }

      Resources.saveBytes(record, this.storageKey);
   }

   public final int getScore(int table) {
      // Entry 5t holds the top score of table t.
      return this.scores[table * 5];
   }

   public final void paint(Graphics g) {
      int left = GameCanvas.screenWidth - 90 >> 1;
      int height = GameCanvas.screenHeight;
      int rowHeight = Resources.font.lineHeight();
      int y = (height - 7 * rowHeight >> 1);
      g.setColor(Resources.backgroundColor);
      g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      g.setColor(Resources.highlightColor);
      Resources.titleFont.drawString(Texts.menuItems[Texts.gameTypeMenu][this.page], GameCanvas.screenWidth >> 1, y, 2, 1, g);
      y += Resources.titleFont.lineHeight() + 5;

      // Draws the five entries of the current page's table, with names at the left and scores 90
      // pixels further right.
      for(int i = this.page * 5; i < this.page * 5 + 5; ++i) {
         Resources.font.drawString(this.names[i], left, y, 0, g);
         Resources.font.drawString(String.valueOf(this.scores[i]), left + 90, y, 1, g);
         y += Resources.font.lineHeight();
      }

   }

   public final void update() {
      if (keys[6]) {
         // Pages cycle 0, 1, 2 and back to 0, one per game type, whose label is drawn as the
         // title.
         this.page = (this.page + 1) % 3;
         keys[6] = false;
      }

      if (keys[7]) {
         GameCanvas.menuScene.activate();
         keys[7] = false;
      }

   }
}
