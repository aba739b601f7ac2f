/*
 * Draws and drives every menu of the game. A bouncing title intro with a fade comes first, then a
 * scrolling tiled backdrop with menu rows that slide into place. One instance serves all menus,
 * switched by openMenu, which remembers the menu and selection it replaced so a back item can
 * return to them. The constructor restores settings from a 5-byte record, or applies defaults,
 * before loading the texts. Choosing an item opens another menu, changes a setting, reads or
 * writes a 97-byte saved game, or hands control to another scene.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LineMenu extends Scene {
   /**
    * Index into Texts.menuItems; compared with the Texts menu constants to choose the paint layout
    * and the item actions.
    */
   private int menuId;
   private BitmapFont menuFont = Resources.titleFont;
   private int selectedItem;
   private int textX;
   private int startY;
   private int lineHeight;
   /**
    * Holds only one level of history: openMenu overwrites it on each call, so restorePrevious goes
    * back one step and no further.
    */
   private int previousMenuId;
   /**
    * Current drawn row of each item; each starts at startY and paint moves it towards its resting
    * row.
    */
   private int[] itemY;
   private int previousSelection;
   private Image patternImage;
   private int patternX;
   private int patternY;
   private Image titleImage;
   private int titleX;
   private int titleY;
   private int titleSpeed;
   private boolean intro = true;
   /**
    * Countdown shared by the end of the intro and the striped reveal that follows it.
    */
   public int fadeFrames;

   public LineMenu() {
      byte[] config;
      // Settings are used only when the record has exactly 5 bytes; a missing record or any other
      // length falls back to the defaults below. The fifth byte is not read.
      if ((config = Resources.loadBytes("linecfg")) != null && config.length == 5) {
         MusicPlayer.volume = config[0];
         CMidlet.vibrationEnabled = config[1] != 0;
         ColorLinesBoard.showNext = config[2] != 0;
         Texts.language = config[3];
      } else {
         MusicPlayer.volume = 3;
         CMidlet.vibrationEnabled = true;
         ColorLinesBoard.showNext = true;
         Texts.language = 0;
      }

      // Must follow the setting of Texts.language so the texts load in the chosen language;
      // openMenu then reads menuItems from them.
      Texts.loadLanguage();
      this.openMenu(Texts.mainMenu, 0);
      this.patternImage = Resources.loadImage("/line2a.png");
      this.titleImage = Resources.loadImage("/line2b.png");
      this.titleX = GameCanvas.screenWidth - 83 >> 1;
      this.titleY = GameCanvas.screenHeight - 30 >> -99;
   }

   private void restorePrevious() {
      if (this.previousMenuId != -1) {
         // Clearing menuId first makes openMenu store -1 as the new previous menu, so a second
         // step back does nothing.
         this.menuId = -1;
         this.openMenu(this.previousMenuId, this.previousSelection);
      }

   }

   public final void openMenu(int menu, int selection) {
      this.previousMenuId = this.menuId;
      this.previousSelection = this.selectedItem;
      this.menuId = menu;
      this.selectedItem = selection;
      // Each row is the font height plus 2 pixels; the highlight bar in paint takes those 2 pixels
      // back so adjacent bars leave a gap.
      this.lineHeight = this.menuFont.lineHeight() + 2;
      this.textX = GameCanvas.screenWidth - 90 >> 1;
      // Centres the item block vertically: with lineHeight 12, 6 items and a 160-pixel screen,
      // startY is (160 - 72) / 2 = 44.
      this.startY = GameCanvas.screenHeight - this.lineHeight * Texts.menuItems[this.menuId].length >> 1;
      this.itemY = new int[Texts.menuItems[this.menuId].length];

      int i;
      // Every item starts stacked at startY, and paint spreads them out to their rows, which gives
      // the slide-in effect.
      for(i = 0; i < Texts.menuItems[this.menuId].length; ++i) {
         this.itemY[i] = this.startY;
      }

      // Slot menus list each saved game as "<game type>: <score>".
      if (this.menuId == Texts.saveMenu || this.menuId == Texts.loadMenu) {
         for(i = 0; i < Resources.saveSlotCount; ++i) {
            byte[] saved;
            // A slot counts only if its record holds exactly 97 bytes; byte 96 indexes the game
            // type label and bytes 93 to 95 form a big-endian score, so 0x00, 0x01, 0x2C reads as
            // 300.
            if ((saved = Resources.loadBytes(new StringBuffer("line").append(i).toString())) != null && saved.length == 97) {
               Texts.menuItems[this.menuId][i] = new StringBuffer(String.valueOf(Texts.menuItems[Texts.gameTypeMenu][saved[96]])).append(": ").append((saved[93] & 0xFF) << 16 | (saved[94] & 0xFF) << 8 | saved[95] & 0xFF).toString();
            } else {
               // This overwrites the label in the shared menuItems array, so a slot's text stays
               // as set here until the menu is opened again.
               Texts.menuItems[this.menuId][i] = "...";
            }
         }
      }

   }

   public final void paint(Graphics g) {
      if (this.intro) {
         g.setColor(0);
         g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         g.drawImage(this.titleImage, this.titleX, this.titleY, 0);
         // Speed grows by 3 each frame like gravity, and the title falls until it reaches the
         // vertical centre.
         this.titleSpeed += 3;
         this.titleY += this.titleSpeed;
         // Bounce: the title reverses at 4/5 of its speed. The integer division eventually yields
         // 0 or -1 (then 2 and -1 again, for ever), which starts a 30-frame fade.
         if (this.titleY >= (GameCanvas.screenHeight - 30 >> 1)) {
            this.titleY = GameCanvas.screenHeight - 30 >> 1;
            this.titleSpeed = (-this.titleSpeed << 2) / 5;
            if (this.titleSpeed >= -1 && this.fadeFrames == 0) {
               this.fadeFrames = 30;
            }

            // The countdown advances only on frames where the title is at the bottom; once the
            // bounce has stalled at speeds of -1, 0 or 2, that happens on every frame.
            if (this.fadeFrames > 0) {
               --this.fadeFrames;
            }

            // The intro ends with 10 frames still left, and the menu branch below spends them on
            // the reveal.
            if (this.fadeFrames == 10) {
               this.intro = false;
            }
         }

      } else {
         g.setColor(Resources.backgroundColor);
         g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

         // Tiles the backdrop in 120 by 60 cells, starting from a negative offset so the left and
         // top edges stay covered while it scrolls.
         for(int x = this.patternX; x < GameCanvas.screenWidth; x += 120) {
            for(int y = this.patternY; y < GameCanvas.screenHeight; y += 60) {
               g.drawImage(this.patternImage, x, y, 0);
            }
         }

         // Scrolls left 2 pixels and up 1 pixel per frame; resetting after a full cell width or
         // height keeps the pattern continuous.
         this.patternX -= 2;
         if (this.patternX <= -120) {
            this.patternX = 0;
         }

         --this.patternY;
         if (this.patternY <= -60) {
            this.patternY = 0;
         }

         g.setColor(Resources.selectionColor);
         // -1 means nothing is selected, as after a touch that hit no item.
         if (this.selectedItem > -1) {
            g.fillRect(0, this.itemY[this.selectedItem], GameCanvas.screenWidth, this.lineHeight - 2);
         }

         int targetY;
         // The settings menu appends each current value to its label, such as the volume number or
         // the on and off labels; item 4 is drawn as it stands.
         if (this.menuId != Texts.settingsMenu) {
            for(targetY = 0; targetY < Texts.menuItems[this.menuId].length; ++targetY) {
               this.menuFont.drawString(Texts.menuItems[this.menuId][targetY], this.textX, this.itemY[targetY], 0, g);
            }
         } else {
            this.menuFont.drawString(new StringBuffer(String.valueOf(Texts.menuItems[this.menuId][0])).append(MusicPlayer.volume).toString(), this.textX, this.itemY[0], 0, g);
            this.menuFont.drawString(new StringBuffer(String.valueOf(Texts.menuItems[this.menuId][1])).append(CMidlet.vibrationEnabled ? Texts.onLabel : Texts.offLabel).toString(), this.textX, this.itemY[1], 0, g);
            this.menuFont.drawString(new StringBuffer(String.valueOf(Texts.menuItems[this.menuId][2])).append(ColorLinesBoard.showNext ? Texts.onLabel : Texts.offLabel).toString(), this.textX, this.itemY[2], 0, g);
            this.menuFont.drawString(new StringBuffer(String.valueOf(Texts.menuItems[this.menuId][3])).append(Texts.languageNames[Texts.language]).toString(), this.textX, this.itemY[3], 0, g);
            this.menuFont.drawString(Texts.menuItems[this.menuId][4], this.textX, this.itemY[4], 0, g);
         }

         // Slide each item towards its resting row.
         targetY = this.startY;

         for(int i = 0; i < Texts.menuItems[this.menuId].length; ++i) {
            // Each row moves a quarter of its remaining gap, at least 1 pixel: from 0 towards a
            // target of 40 it goes 10, 17, 22 and so on, ending in single steps. A row above its
            // target is moved there in one step.
            int step = targetY - this.itemY[i];
            if (step >= 4) {
               step >>= 2;
            } else if (step > 0) {
               step = 1;
            }

            this.itemY[i] += step;
            targetY += this.lineHeight;
         }

         if (this.fadeFrames > 0) {
            g.setColor(0);

            // Draws black bands fadeFrames pixels tall every 10 pixels; as the count falls from 10
            // to 1 the bands thin and the menu shows through.
            for(int y = 0; y < GameCanvas.screenHeight; y += 10) {
               g.fillRect(0, y, GameCanvas.screenWidth, this.fadeFrames);
            }

            --this.fadeFrames;
            return;
         }

      }
   }

   public final void update() {
      // Input is ignored until the intro has finished.
      if (this.intro) {
         return;
      }
      if (keys[0] && this.selectedItem > 0) {
         --this.selectedItem;
         // An item that is the empty string literal, compared by reference, is a spacer and is
         // stepped over.
         if (Texts.menuItems[this.menuId][this.selectedItem] == "") {
            --this.selectedItem;
         }
      }

      if (keys[1] && this.selectedItem < Texts.menuItems[this.menuId].length - 1) {
         ++this.selectedItem;
         if (Texts.menuItems[this.menuId][this.selectedItem] == "") {
            ++this.selectedItem;
         }
      }

      if (keys[4]) {
         this.activateItem();
      }

      clearKeys();
      // State 1 picks the row under the pointer and moves on to state 2; state 3 activates the
      // picked row and resets to 0.
      if (pointerState == 1) {
         this.selectedItem = -1;
         if (pointerY > this.startY) {
            // With startY 44 and lineHeight 12, a pointer at y 70 gives (70 - 44) / 12 = row 2.
            // Touches at or above startY, past the last row or on a spacer leave nothing selected.
            this.selectedItem = (pointerY - this.startY) / this.lineHeight;
            if (this.selectedItem >= Texts.menuItems[this.menuId].length) {
               this.selectedItem = -1;
            } else if (Texts.menuItems[this.menuId][this.selectedItem] == "") {
               this.selectedItem = -1;
            }
         }

         pointerState = 2;
      }

      if (pointerState == 3) {
         if (this.selectedItem != -1) {
            this.activateItem();
         }

         pointerState = 0;
      }

   }

   private void activateItem() {
      // Actions are chosen first by menu and then by row position, so the cases must match the
      // item order of each menu in Texts.menuItems.
      if (this.menuId == Texts.mainMenu) {
         switch(this.selectedItem) {
         case 0:
            this.openMenu(Texts.gameTypeMenu, 0);
            return;
         case 1:
            this.openMenu(Texts.loadMenu, 0);
            return;
         case 2:
            GameCanvas.scoreScene.activate();
            return;
         case 3:
            this.openMenu(Texts.settingsMenu, 0);
            return;
         case 4:
            GameCanvas.helpScene.activate();
            return;
         case 5:
            GameCanvas.messageScene.setText(Texts.exitPrompt);
            return;
         default:
            return;
         }
      } else if (this.menuId == Texts.gameTypeMenu) {
         switch(this.selectedItem) {
         case 0:
            GameCanvas.boardScene.activate();
            GameCanvas.boardScene.startGame(0, 0);
            return;
         case 1:
            GameCanvas.boardScene.activate();
            GameCanvas.boardScene.startGame(1, 0);
            return;
         case 2:
            GameCanvas.boardScene.activate();
            GameCanvas.boardScene.startGame(2, 0);
            return;
         // Row 3 of the game type menu does nothing, and row 4 goes back.
         case 3:
         default:
            return;
         case 4:
            this.restorePrevious();
            return;
         }
      } else if (this.menuId == Texts.settingsMenu) {
         switch(this.selectedItem) {
         case 0:
            // Volume cycles from 0 to 5 and wraps back to 0.
            ++MusicPlayer.volume;
            if (MusicPlayer.volume > 5) {
               MusicPlayer.volume = 0;
            }

            MusicPlayer.setVolume(MusicPlayer.volume);
            return;
         case 1:
            CMidlet.vibrationEnabled = !CMidlet.vibrationEnabled;
            return;
         case 2:
            ColorLinesBoard.showNext = !ColorLinesBoard.showNext;
            return;
         case 3:
            // 1 - language swaps between languages 0 and 1. Scenes keep the label strings they
            // were given, so each scene's soft key labels are set again from the reloaded texts.
            Texts.language = 1 - Texts.language;
            Texts.loadLanguage();
            GameCanvas.boardScene.leftText = Texts.menuLabel;
            GameCanvas.boardScene.rightText = Texts.undoLabel;
            GameCanvas.messageScene.leftText = Texts.yesLabel;
            GameCanvas.messageScene.rightText = Texts.noLabel;
            GameCanvas.helpScene.leftText = Texts.nextLabel;
            GameCanvas.helpScene.rightText = Texts.backLabel;
            GameCanvas.scoreScene.leftText = Texts.nextLabel;
            GameCanvas.scoreScene.rightText = Texts.backLabel;
            return;
         case 4: {
            byte[] config;
            // Byte 4 stays zero; the constructor accepts the record only at this 5-byte length.
            if ((config = new byte[5]).length == 5) {
               config[0] = (byte)MusicPlayer.volume;
               config[1] = (byte)(CMidlet.vibrationEnabled ? 1 : 0);
               config[2] = (byte)(ColorLinesBoard.showNext ? 1 : 0);
               config[3] = (byte)Texts.language;
            }

            // Settings are written only when this item is chosen; changes made above take effect
            // at once but are not stored otherwise.
            Resources.saveBytes(config, "linecfg");
            this.restorePrevious();
            return;
         }
         default:
            return;
         }
      } else if (this.menuId == Texts.pauseMenu) {
         switch(this.selectedItem) {
         case 0:
            GameCanvas.boardScene.activate();
            return;
         case 1:
            this.openMenu(Texts.saveMenu, 0);
            return;
         case 2:
            GameCanvas.scoreScene.activate();
            return;
         case 3:
            this.openMenu(Texts.settingsMenu, 0);
            return;
         case 4:
            GameCanvas.helpScene.activate();
            return;
         case 5:
            // Ends the running game before showing the main menu.
            GameCanvas.boardScene.gameOver();
            this.openMenu(Texts.mainMenu, 0);
            return;
         default:
            return;
         }
      } else if (this.menuId == Texts.saveMenu) {
         switch(this.selectedItem) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4: {
            // The board fills the 97-byte layout that openMenu reads back for the slot labels; the
            // record is stored under line followed by the row number, from line0 to line4.
            byte[] state = new byte[97];
            GameCanvas.boardScene.saveState(state);
            Resources.saveBytes(state, new StringBuffer("line").append(this.selectedItem).toString());
            GameCanvas.boardScene.activate();
            return;
         }
         // Row 5 has no action, and row 6 goes back.
         case 6:
            this.restorePrevious();
            return;
         default:
            return;
         }
      } else if (this.menuId == Texts.loadMenu) {
         switch(this.selectedItem) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4: {
            byte[] saved;
            // When no record exists for the slot, nothing happens and the load menu stays current.
            if ((saved = Resources.loadBytes(new StringBuffer("line").append(this.selectedItem).toString())) != null) {
               GameCanvas.boardScene.loadState(saved);
               GameCanvas.boardScene.activate();
            }
            return;
         }
         case 6:
            this.restorePrevious();
            return;
         default:
            return;
         }
      }
   }

   public final void activate() {
      super.activate();
      // Starts the menu music each time the menu scene becomes current.
      MusicPlayer.play("/menu.mid");
   }
}
