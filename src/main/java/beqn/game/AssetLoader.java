/*
 * Background task that prepares the start menu. It writes the sound and 3D on/off labels into two
 * item arrays, builds level labels from the unlocked level and loads the menu images, then sets
 * the canvas screen state to 3. LoadStatus.progressTarget is raised to 50 at the start and to 100
 * once the images are loaded. Any exception ends the task silently, and screenState is left
 * unchanged.
 */
package beqn.game;

import app.ResourceLoader;

import javax.microedition.lcdui.Image;

final class AssetLoader implements Runnable {
   public final void run() {
      try {
         Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
         LoadStatus.progressTarget = 50;
         Thread.sleep(400L);
         if (GameCanvas.soundEnabled) {
            ResourceManager.items[0][2] = "âm: bật";
            ResourceManager.items[1][3] = "âm: bật";
         } else {
            ResourceManager.items[0][2] = "âm: tắt";
            ResourceManager.items[1][3] = "âm: tắt";
         }

         if (GameWorld.mode3D) {
            ResourceManager.items[0][3] = "3D: bật";
            ResourceManager.items[1][4] = "3D: bật";
         } else {
            ResourceManager.items[0][3] = "3D: tắt";
            ResourceManager.items[1][4] = "3D: tắt";
         }

         // With unlocked level 4, menuLabels gets three entries for levels 1 to 3 and menuIndex is
         // 1; with only level 1 unlocked, no list is built.
         if (GameWorld.unlockedLevel != 1) {
            ResourceManager.menuIndex = 1;
            ResourceManager.menuLabels = new String[GameWorld.unlockedLevel - 1];

            for(int i = 1; i < GameWorld.unlockedLevel; ++i) {
               ResourceManager.menuLabels[i - 1] = new StringBuffer("màn ").append(i).toString();
            }
         } else {
            ResourceManager.menuIndex = 0;
         }

         ResourceManager.arrowImages = new Image[2];
         ResourceManager.arrowImages[0] = ResourceLoader.loadImage("/u/arr0.png", -27, 0);
         ResourceManager.arrowImages[1] = ResourceLoader.loadImage("/u/arr1.png", -27, 0);
         ResourceManager.titleImage = ResourceLoader.loadImage("/u/tt.png", -27, 0);
         ResourceManager.logoImage = ResourceLoader.loadImage("/u/bg.png", -27, 0);
         LoadStatus.progressTarget = 100;
         // Size code 1 scales the background to 160 and code 2 to 120; any other code keeps the
         // image as loaded.
         if (GameCanvas.screenSize == 1) {
            ResourceManager.logoImage = ResourceManager.scaleImage(ResourceManager.logoImage, 160);
         } else if (GameCanvas.screenSize == 2) {
            ResourceManager.logoImage = ResourceManager.scaleImage(ResourceManager.logoImage, 120);
         }

         GameCanvas.screenState = 3;
      } catch (Exception ignored) {
      }

   }
}
