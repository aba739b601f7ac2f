/*
 * Runs the racing scene and its menus from static state: updateRace advances one frame of the
 * current phase (-1 waiting, 0 countdown, 1 racing), paintRace draws that frame, and the update
 * and paint menu pairs handle the menu screens chosen through GameCanvas.screenState. Before a
 * race, the init and load methods build the pools of four bombs, four bullets, one explosion, 20
 * dust particles and 10 splashes. They also build the per-track items, obstacles and backdrop, and
 * the racers from LobbyScreen.slots, and updateCamera sizes the view; the frame methods
 * dereference all of these, so they must run first. In a racing frame, input is applied, racers
 * move, standings are sorted, projectiles and lap wrapping are resolved, and then effects, items
 * and obstacles tick. gameMode 0 pushes events through GameMidlet.serverLink to every session,
 * MODE_NETWORK_CLIENT sends its own input and item use to the host as packets, and MODE_CONTEST
 * takes neither network branch.
 */
package bejt.game;

import java.io.IOException;
import java.util.Enumeration;

import app.DisplayUtil;
import app.ResourceLoader;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class RaceScene {

  /**
   * Visible tile window in tile units: first and last column and row, recomputed from camX and
   * camY by updateCamera, scrollCamera and centerCameraOnPlayer whenever they run.
   */
  public static int tileStartX;
  public static int tileStartY;
  /**
   * Tiles needed to cover the view plus a margin. For a 176 pixel wide view, 176 / 24 = 7, plus 2
   * gives 9, and 176 % 24 = 8 is not zero, so one more column makes 10.
   */
  private static int tileSpanX;
  private static int tileSpanY;
  public static int tileEndX;
  public static int tileEndY;
  /**
   * Size of the play area in pixels. The height is the screen height minus 20, and paintRace clips
   * to this area.
   */
  private static int viewWidth;
  private static int viewHeight;
  /**
   * Derived from the view size in updateCamera: half the width and a third of the height.
   */
  public static int halfViewWidth;
  public static int thirdViewHeight;
  /**
   * The camera keeps the local racer 3/4 of the way down the view and shifts the view by viewWidth
   * / 6 toward the racer's facing direction.
   */
  private static int cameraOffsetY;
  private static int cameraLeadX;
  /**
   * Camera position that updateRacers aims at each frame. scrollCamera eases camX and camY toward
   * it instead of jumping.
   */
  private static int targetCamX;
  private static int targetCamY;
  /**
   * Per-frame step and leftover sixteenths used by scrollCamera's 4-bit fixed point easing. Only
   * the low 4 bits of the remainders are kept between frames.
   */
  private static int camVelX;
  private static int camVelY;
  private static int camFracX;
  private static int camFracY;
  /**
   * Top-left corner of the view in world pixels, always clamped to the range 0 to maxCamX and 0 to
   * maxCamY after a change.
   */
  private static int camX;
  private static int camY;
  /**
   * Largest camera position that still keeps the view inside the tile map, set in updateCamera
   * from TileMap.width and TileMap.height.
   */
  private static int maxCamX;
  private static int maxCamY;
  private static Image skyImage;
  private static Image sunImage;
  private static Image[] bgImages;
  private static Image[] treeImages;
  /**
   * Indexed by a racer's type when the standings list is drawn. It is filled once by loadAvatars.
   */
  public static Image[] avatarImages;
  private static Image[] logoImages;
  /**
   * Top of the tiled sky strip. paintRace fills everything above it with backdropColor.
   */
  private static int waterLevelY;
  /**
   * Advances once per updateRace call and wraps to 0 after 10000. Animations, blinking and the
   * sun's height read it modulo small numbers.
   */
  public static int frameCounter;
  /**
   * A racer finishes on the wrap that brings its lap count up to this value.
   */
  private static int maxLaps = 3;
  /**
   * updateRace handles -1 (racers move, nobody steers), 0 (countdown) and 1 (racing). Any other
   * value makes it do nothing after the key 13 check.
   */
  public static int phase;
  /**
   * Frame count within the current phase. In phase 0 it drives the countdown, in phase -1 it times
   * the host start and the client packet.
   */
  public static int phaseTimer;
  private static Image cloudImage;
  private static Image stripeImage;
  private static Image backImage;
  /**
   * Racer slots in finishing order. -1 marks a place not yet taken, and initRacers resets all four
   * to -1.
   */
  public static int[] rankings;
  /**
   * Turns on the scrolling stripe grid behind the world and the cloud strip in front of it. Only
   * tracks 4 and 8 set it to true.
   */
  private static boolean showPattern = true;
  private static int waterColor;
  private static int waterTopY;
  private static int sunY;
  private static int sunX;
  /**
   * Set when the local racer finishes. paintRace then lists rankings instead of live standings.
   */
  public static boolean raceFinished;
  private static boolean hasBackImage;
  /**
   * 0 selects the branches that use GameMidlet.serverLink, MODE_NETWORK_CLIENT selects those that
   * use GameMidlet.clientLink, and the menus set MODE_CONTEST for local play.
   */
  public static int gameMode;
  public static int spareCounter = 0;
  public static int MODE_NETWORK_CLIENT = 1;
  private static int MODE_CONTEST = 2;
  /**
   * Obstacle lists built by loadObstacles. They are empty arrays, never null, on tracks without
   * obstacles, so the loops in the update and paint code can run over them safely.
   */
  public static Dogs[] dogs;
  public static Elephant[] elephants;
  public static Barrier[] barriers;
  /**
   * Pickups from loadItems. A Tileset's kind selects its image and its cooldown hides it while
   * above 0.
   */
  public static Tileset[] items;
  /**
   * Fixed pools of four. A slot with state 0 is free and spawnBomb or spawnBullet may claim it.
   */
  public static Bomb[] bombs;
  public static ImageRegion[] bullets;
  /**
   * The only explosion object. showExplosion moves and restarts it, so a new blast cuts off one
   * still playing.
   */
  private static Background explosion;
  /**
   * Camera lag behind its target, saved by centerCameraOnPlayer so the lag survives when the
   * player is moved across the wrap seam.
   */
  private static int deltaX;
  private static int deltaY;
  /**
   * Set when a direction starts in applyInput. The racing loop then sends one sendInput(false)
   * when that key is no longer held, and clears the flag.
   */
  private static boolean rightReleasePending;
  private static boolean leftReleasePending;
  /**
   * Fill color for the area above the sky strip, chosen per track in loadTrackBackground.
   */
  private static int backdropColor;
  /**
   * Current x of each menu row. Each update halves the gap to GameCanvas.screenCenterX, so rows
   * slide in. The open methods set its length, either two or five entries.
   */
  private static int[] menuOffsets;
  /**
   * Row order matters. updateMainMenu opens the new game menu for row 0, sets subMode 1 for row 1,
   * starts the host name prompt for row 2 and the client name prompt for row 3.
   */
  private static String[] mainMenuItems = {
  "t\u1EADp luy\u1EC7n", "thi \u0111\u1EA5u", "t\u1EA1o m\u1EA1ng", "v\u00E0o m\u1EA1ng"};
  private static int mainMenuIndex;
  /**
   * Four names. The index is the character number used for logo and avatar images, lobby slots and
   * the Player2 stat tables.
   */
  static String[] characterNames = {"mike", "king", "ronaldo", "bugod"};
  private static int characterIndex;
  /**
   * Row i of the stat bars pairs with case i in paintCharMenu and paintUpgradeMenu: stepNormal,
   * stepUp, stepFall, stepDown, then jumpSpeed.
   */
  private static String[] statLabels = {"\u0111\u01B0\u1EDDng t\u1ED1t:", "\u0111\u01B0\u1EDDng x\u1EA5u:", "\u0111\u01B0\u1EDDng l\u1EA7y:", "l\u1ED9i n\u01B0\u1EDBc:", "nh\u1EA3y cao:"};
  private static String[] shortStatLabels = {"\u0111.t\u1ED1t:", "\u0111.x\u1EA5u:", "\u0111.l\u1EA7y:", "l.n\u01B0\u1EDBc:", "nh\u1EA3y:"};
  /**
   * Only row 0 acts in updateUpgradeMenu. It opens the new game menu.
   */
  private static String[] upgradeItems = {"\u0111ua ngay!", "n\u00E2ng c\u1EA5p xe"};
  private static int upgradeIndex;
  /**
   * Nine tracks. trackIndex is 0-based, and GameMidlet.level gets trackIndex + 1, so the per-track
   * tables and loaders take track numbers 1 to 9.
   */
  private static String[] trackNames = {
  "s\u00E0i g\u00F2n 1", "h\u1EA1 long", "hu\u1EBF", "h\u00E0 n\u1ED9i", "b\u1EBFn tre", "ninh thu\u1EADn", "\u0111\u00E0 l\u1EA1t", "b\u00ECnh d\u01B0\u01A1ng", "s\u00E0i g\u00F2n 2"};
  public static int trackIndex;
  /**
   * First of the four track rows shown. updateTrackMenu keeps it between 0 and trackNames.length -
   * 4.
   */
  private static int trackScrollTop;
  /**
   * 0 for the free track flow, 1 for the flow with entry fees, prizes, unlocking and a saved
   * profile. The track menu and the character menu branch on it.
   */
  private static int subMode;
  private static String[] newGameItems = {"ch\u01A1i m\u1EDBi", "ch\u01A1i ti\u1EBFp"};
  private static int newGameIndex;
  /**
   * Character kept in the saved profile. startTrack makes its lobby slot the local one.
   */
  private static int selectedChar;
  /**
   * Stored as decimal text in the "xbmoney" record. Entry fees are taken from it in startTrack.
   */
  static int money;
  /**
   * Highest trackIndex the subMode 1 flow lets the player enter. It is stored as one byte in
   * "xblv".
   */
  static int highestUnlocked;
  /**
   * Both tables are indexed by trackIndex. The fee for index 0 is zero, so the first track starts
   * without a dialog.
   */
  private static int[] entryFees =
  {0, 70, 150, 300, 600, 1200, 2400, 4800, 9600};
  static int[] prizes =
  {100, 200, 400, 800, 1600, 3200, 6400, 12800, 25600};
  /**
   * Four slots matching LobbyScreen.slots. A slot whose lobby value is 1 stays null, and every
   * loop skips null racers.
   */
  static Player2[] racers;
  /**
   * The same racer objects as racers, reordered each frame by sortStandings so that the largest
   * totalMove comes first.
   */
  private static Player2[] standings;
  /**
   * Slot of the racer driven by local keys and followed by the camera and HUD.
   */
  static int playerIndex;
  /**
   * Start tile column per track (row 0 is empty, because tracks are numbered from 1) and per racer
   * slot. initRacers multiplies by 24 to get pixels.
   */
  private static int[][] startColumns =
  {
    new int[0],
    {20, 21, 20, 21},
    {17, 18, 17, 18},
    {17, 18, 19, 20},
    {16, 17, 16, 17},
    {17, 18, 19, 20},
    {17, 18, 19, 20},
    {17, 18, 17, 18},
    {17, 18, 19, 20},
    {17, 18, 17, 18}};
  /**
   * Start tile row per track and racer slot, in the same layout as startColumns.
   */
  private static int[][] startRows =
  {
    new int[0],
    {9, 9, 6, 6},
    {6, 6, 9, 9},
    {9, 9, 9, 9},
    {7, 7, 4, 4},
    {9, 9, 9, 9},
    {8, 8, 8, 8},
    {9, 9, 5, 5},
    {9, 9, 9, 9},
    {7, 7, 4, 4}};
  /**
   * Pool of 20 dust particles. particleFrame -1 marks a free slot, and particleDir selects the
   * image row and the drift side.
   */
  private static int[] particleX;
  private static int[] particleY;
  private static int[] particleFrame;
  private static int[] particleDir;
  /**
   * Indexed as [direction row][frame]: two rows of five frames, loaded once.
   */
  private static Image[][] dustImages;
  /**
   * Pool of 10 splashes. splashFrame -1 marks a free slot and otherwise indexes the four
   * splashImages.
   */
  private static int[] splashX;
  private static int[] splashY;
  private static int[] splashFrame;
  private static Image[] splashImages;
  /**
   * Each entry holds {image index, x, baseline y} in layer coordinates. Left entries scroll at a
   * quarter of the camera speed and right entries at two thirds.
   */
  private static int[][] bgDecorLeft;
  private static int[][] bgDecorRight;

  /**
   * Loads the seven explosion frames into the shared Background.images only on the first call. A
   * failed load is ignored and leaves the later frames null. A new explosion object is made on
   * every call, and its state keeps Background's default.
   */
  public static void initExplosion() {
    if (Background.images == null) {
      Background.images = new Image[7];
      try {
        for (int index = 0; index < 7; index++) {
          Background.images[index] = ResourceLoader.loadImage("/explosion_" + index + ".png", 53, 0);
        }
      } catch (IOException ex) {
      }
    }
    explosion = new Background();
  }

  /**
   * Moves the single explosion to (x, y) and restarts it from frame 0. updateRace then steps it
   * once per racing frame until it turns off.
   */
  public static void showExplosion(int x, int y) {
    explosion.x = x;
    explosion.y = y;
    explosion.state = 1;
    explosion.frame = 0;
  }

  /**
   * Loads the bomb image once and refills the pool with four new bombs, which drops any bomb left
   * from an earlier race.
   */
  public static void initBombs() {
    if (Bomb.image == null) {
      try {
        Bomb.image = ResourceLoader.loadImage("/bomb.png", 53, 0);
      } catch (IOException ex) {
      }
    }
    bombs = new Bomb[4];
    for (int i = 0; i < 4; i++)bombs[i] = new Bomb();
  }

  /**
   * Loads the bullet image once and refills the pool with four new bullet slots.
   */
  public static void initBullets() {
    if (ImageRegion.image == null) {
      try {
        ImageRegion.image = ResourceLoader.loadImage("/bl.png", 53, 0);
      } catch (IOException ex) {
      }
    }
    bullets = new ImageRegion[4];
    for (int i = 0; i < 4; i++)bullets[i] = new ImageRegion();
  }

  /**
   * Claims the first bomb with state 0 and returns its index, or -1 when all four are live. The
   * timer restarts at 0, so the fuse in updateRace counts 100 frames from this call.
   */
  public static int spawnBomb(int x, int y, int velX, int velY) {
    for (int i = 0; i < 4; i++) {
      if (bombs[i].state == 0) {
        bombs[i].timer = 0;
        bombs[i].state = 1;
        bombs[i].x = x;
        bombs[i].y = y;
        bombs[i].velX = velX;
        bombs[i].velY = 0;
        return i;
      }
    }
    return -1;
  }

  /**
   * Writes the given slot directly, without looking for a free one and without checking the index,
   * and overwrites a bomb that may still be live there.
   */
  public static void launchBomb(int index, int x, int y, int velX, int velY) {
    bombs[index].state = 1;
    bombs[index].timer = 0;
    bombs[index].x = x;
    bombs[index].y = y;
    bombs[index].velX = velX;
    bombs[index].velY = velY;
  }

  /**
   * Claims the first idle bullet of four. velY starts the vertical step at 1.
   */
  public static int spawnBullet(int x, int y, int velX) {
    // Returns the claimed slot, or -1 when all four bullets are live, and then nothing is fired.
    for (int i = 0; i < 4; i++) {
      if (bullets[i].state == 0) {
        bullets[i].timer = 0;
        bullets[i].state = 1;
        bullets[i].x = x;
        bullets[i].y = y;
        bullets[i].velX = velX;
        bullets[i].velY = 1;
        return i;
      }
    }
    return -1;
  }

  /**
   * Like spawnBullet but for a slot chosen by the caller. velY is left as it was, so the wobble
   * continues from the slot's last step.
   */
  public static void launchBullet(int index, int x, int y, int velX) {
    bullets[index].state = 1;
    bullets[index].timer = 0;
    bullets[index].x = x;
    bullets[index].y = y;
    bullets[index].velX = velX;
  }

  /**
   * Loads the three item images once, then rebuilds items for the track from tile coordinates.
   * Track numbers outside 1 to 9 keep the empty default arrays and get no items.
   */
  public static void loadItems(int track) {
    if (Tileset.images == null) {
      Tileset.images = new Image[3];
      // Placeholder until the rebuild below replaces it with the track's list.
      items = new Tileset[0];
      for (int i = 0; i < 3; i++) {
        try {
          Tileset.images[i] = ResourceLoader.loadImage("/item_" + i + ".png", 53, 0);
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }
    // Each track below lists nine items as three groups of three, with xs[i] and ys[i] as tile
    // column and tile row.
    int[] xs = new int[0];
    int[] ys = new int[0];
    if (track == 1) {
      xs = new int[]{67, 68, 69, 117, 118, 119, 212, 213, 214};
      ys = new int[]{6, 6, 6, 9, 9, 9, 8, 8, 8};
    }
    if (track == 2) {
      xs = new int[]{37, 39, 42, 134, 135, 136, 198, 199, 200};
      ys = new int[]{9, 9, 9, 9, 9, 9, 9, 9, 9};
    }
    if (track == 3) {
      xs = new int[]{33, 34, 35, 131, 135, 139, 192, 198, 204};
      ys = new int[]{9, 9, 9, 9, 9, 9, 6, 6, 6};
    }
    if (track == 4) {
      xs = new int[]{29, 30, 31, 107, 108, 109, 185, 186, 187};
      ys = new int[]{7, 7, 7, 8, 8, 8, 8, 8, 8};
    }
    if (track == 5) {
      xs = new int[]{47, 53, 67, 69, 95, 172, 174, 178, 180};
      ys = new int[]{9, 9, 9, 8, 8, 8, 8, 8, 8};
    }
    if (track == 6) {
      xs = new int[]{85, 87, 90, 139, 143, 199, 228, 232, 235};
      ys = new int[]{8, 8, 8, 9, 9, 9, 9, 9, 9};
    }
    if (track == 7) {
      xs = new int[]{28, 29, 30, 76, 77, 78, 148, 149, 150};
      ys = new int[]{6, 5, 6, 8, 7, 8, 7, 7, 7};
    }
    if (track == 8) {
      xs = new int[]{41, 44, 52, 153, 154, 155, 221, 223, 225};
      ys = new int[]{6, 9, 8, 8, 9, 8, 9, 8, 8};
    }
    if (track == 9) {
      xs = new int[]{40, 41, 42, 97, 98, 99, 192, 193, 194};
      ys = new int[]{9, 9, 9, 8, 7, 6, 10, 10, 10};
    }
    items = new Tileset[xs.length];
    for (int i = 0; i < xs.length; i++) {
      items[i] = new Tileset();
      // Kinds cycle 1, 2, 0 across the list and index Tileset.images, which holds three images.
      items[i].kind = (i + 1) % 3;
      // x is centered in the tile and y is the tile's top edge, used as the bottom anchor when
      // drawing. For track 1's first item, 67 * 24 + 12 = 1620 and 6 * 24 = 144.
      items[i].x = xs[i] * 24 + 12;
      items[i].y = ys[i] * 24;
    }
  }

  /**
   * Loads the dog, elephant and barrier images once per class, then places the obstacles for the
   * track. Only tracks 1, 3 and 4 get any, and the others end with three empty arrays.
   */
  public static void loadObstacles(int track) {
    int[] xs;
    int[] ys;
    if (Dogs.images == null) {
      Dogs.images = new Image[2];
      for (int i = 0; i < 2; i++) {
        try {
          Dogs.images[i] = ResourceLoader.loadImage("/dog_" + i + ".png", 53, 0);
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }
    if (Elephant.images == null) {
      Elephant.images = new Image[3];
      for (int i = 0; i < 3; i++) {
        try {
          Elephant.images[i] = ResourceLoader.loadImage("/elephant_" + i + ".png", 53, 0);
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }
    if (Barrier.images == null) {
      Barrier.images = new Image[2];
      for (int i = 0; i < 2; i++) {
        try {
          Barrier.images[i] = ResourceLoader.loadImage("/dadieu_" + i + ".png", 53, 0);
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }
    // All three lists are reset first, so no obstacles carry over from the previous track, and
    // tracks without a branch below leave empty arrays rather than null.
    dogs = new Dogs[0];
    elephants = new Elephant[0];
    barriers = new Barrier[0];
    // Positions are tile columns and rows times 24, moved 2 pixels down. For the first dog here,
    // 86 * 24 = 2064 and 9 * 24 + 2 = 218.
    if (track == 4) {
      xs = new int[]{86, 96, 218, 248, 272, 172};
      ys = new int[]{9, 9, 7, 8, 8, 8};
      dogs = new Dogs[xs.length];
      for (int i = 0; i < xs.length; i++) {
        dogs[i] = new Dogs();
        dogs[i].x = xs[i] * 24;
        dogs[i].y = ys[i] * 24 + 2;
      }
    }
    if (track == 3) {
      xs = new int[]{41, 98};
      ys = new int[]{9, 9};
      dogs = new Dogs[xs.length];
      for (int i = 0; i < xs.length; i++) {
        dogs[i] = new Dogs();
        dogs[i].x = xs[i] * 24;
        dogs[i].y = ys[i] * 24 + 2;
      }
    }
    if (track == 1) {
      xs = new int[]{30, 87, 116};
      ys = new int[]{9, 9, 9};
      dogs = new Dogs[xs.length];
      for (int i = 0; i < xs.length; i++) {
        dogs[i] = new Dogs();
        dogs[i].x = xs[i] * 24;
        dogs[i].y = ys[i] * 24 + 2;
      }
      xs = new int[]{71, 181, 252};
      ys = new int[]{9, 9, 8};
      elephants = new Elephant[xs.length];
      for (int i = 0; i < xs.length; i++) {
        elephants[i] = new Elephant();
        elephants[i].x = xs[i] * 24;
        elephants[i].y = ys[i] * 24 + 2;
      }
      xs = new int[]{38, 107, 218};
      ys = new int[]{9, 9, 9};
      barriers = new Barrier[xs.length];
      for (int i = 0; i < xs.length; i++) {
        barriers[i] = new Barrier();
        barriers[i].x = xs[i] * 24;
        barriers[i].y = ys[i] * 24 + 2;
      }
    }
  }

  /**
   * Recomputes all view metrics from the screen size and TileMap dimensions, so it must run after
   * the map is loaded and again if the screen size changes. For a 176 by 208 screen: viewHeight
   * 188, halfViewWidth 88, thirdViewHeight 62, cameraOffsetY 141, cameraLeadX 29, tileSpanX 10 and
   * tileSpanY 9. It also clamps the current camera into the new range.
   */
  public static final void updateCamera() {
    viewHeight = GameCanvas.screenHeight - 20;
    halfViewWidth = (viewWidth = GameCanvas.screenWidth) >> 1;
    thirdViewHeight = viewHeight / 3;
    cameraOffsetY = 3 * viewHeight / 4;
    cameraLeadX = viewWidth / 6;
    tileSpanX = viewWidth / 24 + 2;
    tileSpanY = viewHeight / 24 + 2;
    if (viewWidth % 24 != 0) tileSpanX++;
    // The last tile column and row are left out of the camera range. If the map is narrower than
    // the view, the value goes negative and the clamps below end with the camera at that negative
    // value.
    maxCamX = (TileMap.width - 1) * 24 - viewWidth;
    maxCamY = (TileMap.height - 1) * 24 - viewHeight;
    if (camX < 0) camX = 0;
    if (camX > maxCamX) camX = maxCamX;
    if (camY < 0) camY = 0;
    if (camY > maxCamY) camY = maxCamY;
    // Starts one column left of the camera, clamped to 0, so a partly visible tile on the left
    // edge is included.
    if ((tileStartX = camX / 24 - 1) < 0) tileStartX = 0;
    tileStartY = camY / 24;
    tileEndX = tileStartX + tileSpanX;
    tileEndY = tileStartY + tileSpanY;
    if (tileStartY < 0) tileStartY = 0;
    if (tileEndY > TileMap.height - 1) tileEndY = TileMap.height - 1;
  }

  public static void loadAvatars() {
    if (avatarImages == null) {
      avatarImages = new Image[4];
      for (int i = 0; i < 4; i++) {
        try {
          avatarImages[i] = ResourceLoader.loadImage("/character_avatar_" + i + ".png", 53, 0);
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * Eases the camera toward the target and then recomputes the tile window. Each frame adds twice
   * the gap in sixteenths, so the camera covers about an eighth of the remaining distance. A gap
   * of 80 gives 160 sixteenths, a move of 10 and remainder 0. A gap of -3 gives -6, a move of -1
   * from the arithmetic shift, and a remainder of 10 kept by the mask.
   */
  private static void scrollCamera() {
    if (camX != targetCamX || camY != targetCamY) {
      // ease toward the target using 4-bit fixed point remainders
      camVelX = targetCamX - camX << 1;
      camVelY = targetCamY - camY << 1;
      camFracX += camVelX;
      camX += camFracX >> 4;
      camFracX &= 15;
      camFracY += camVelY;
      camY += camFracY >> 4;
      camFracY &= 15;
      if (camX < 0) camX = 0;
      if (camX > maxCamX) camX = maxCamX;
      if (camY < 0) camY = 0;
      if (camY > maxCamY) camY = maxCamY;
    }
    // Unlike updateCamera, this start column has no one-tile margin and the end row may reach
    // TileMap.height.
    tileEndX = (tileStartX = camX / TileMap.tileSize) + tileSpanX;
    if ((tileStartY = camY / TileMap.tileSize) < 0) tileStartY = 0;
    if ((tileEndY = tileStartY + tileSpanY) > TileMap.height) tileEndY = TileMap.height;
  }

  /**
   * Advances one game frame. Key 13 leaves the race first. Otherwise the current phase runs its
   * steps in a fixed order: camera, racers, standings, then effects. Phase 1 adds input,
   * projectiles, lap wrapping, items and obstacles.
   */
  public static void updateRace() {
    if (++frameCounter > 10000) frameCounter = 0;
    // Key 13 quits to the logo menu and closes the network side for the mode: the host closes all
    // its connections and the client resets its link. Local play just leaves.
    if (GameCanvas.keysPressed[13]) {
      GameCanvas.clearKeys();
      openLogoMenu();
      if (gameMode == 0) {
        GameMidlet.serverLink.listener.closeAll();
        return;
      }
      if (gameMode == MODE_NETWORK_CLIENT)
        GameMidlet.clientLink.btClient.reset();
      return;
    }
    switch (phase) {
      // Racers are simulated but no input is applied. The host calls maybeStart once, while
      // phaseTimer is still 0, and then parks phaseTimer at 1. The other modes count phaseTimer up
      // each frame.
      case -1:
        scrollCamera();
        updateSun();
        updateRacers();
        sortStandings();
        updateParticles();
        if (gameMode == 0) {
          if (phaseTimer == 0) {
            GameMidlet.serverLink.maybeStart();
            phaseTimer = 1;
            return;
          }
          break;
        }
        // The client enqueues packet 8 once, on the frame when phaseTimer reaches 20.
        if (phaseTimer == 20 && gameMode == MODE_NETWORK_CLIENT) {
          PacketHandler handler = GameMidlet.clientLink;
          Packet packet = new Packet(8);
          handler.btClient.enqueue(packet);
        }
        phaseTimer++;
        return;
      // Countdown: banners appear at frames 20, 40 and 60, and at frame 80 the final banner shows
      // and the race switches to phase 1 with phaseTimer back at 0. Input is not applied until
      // then.
      case 0:
        if (++phaseTimer == 20) {
          Banner.show("Chu\u1ea9n b\u1ecb", "3", 1000);
        } else if (phaseTimer == 40) {
          Banner.show("Chu\u1ea9n b\u1ecb", "2", 1000);
        } else if (phaseTimer == 60) {
          Banner.show("Chu\u1ea9n b\u1ecb", "1", 1000);
        } else if (phaseTimer == 80) {
          Banner.show("Chu\u1ea9n b\u1ecb", "b\u1eaft \u0111\u1ea7u", 40);
          phase = 1;
          phaseTimer = 0;
        }
        scrollCamera();
        updateRacers();
        sortStandings();
        updateParticles();
        Banner.tick();
        return;
      case 1:
        // Kept bounded by wrapping to 0 after 200000.
        if (++phaseTimer > 200000) phaseTimer = 0;

        // Only the local slot reads the keyboard, and only controlType 0 slots are steered by the
        // rules below. Other slots get no input from this loop.
        for (int racer = 0; racer < 4; racer++) {
          if (racers[racer] != null) {
            if (playerIndex == racer) {
              // A true result from applyInput sends the current state as pressed. Otherwise,
              // releasing a direction that applyInput started sends one unpressed update, and the
              // pending flag is cleared so the update is not repeated.
              if (applyInput(GameCanvas.keysHeld, GameCanvas.keysPressed, playerIndex))
                sendInput(true);
              else if (rightReleasePending && !GameCanvas.keysHeld[6]) {
                sendInput(false);
                rightReleasePending = false;
              } else if (leftReleasePending && !GameCanvas.keysHeld[4]) {
                sendInput(false);
                leftReleasePending = false;
              }
            } else if (racers[racer].controlType == 0) {
              // Computer racers get fresh key arrays each frame: right is always held, and key 2
              // (jump) is held when the tile at 16 pixels ahead and one pixel up has flag 4.
              boolean[] pressed = new boolean[14];
              boolean[] triggered = new boolean[14];
              pressed[6] = true;
              if (TileMap.hasFlag(racers[racer].x + 16, racers[racer].y - 1, 4))
                pressed[2] = true;
              // Dog and item decisions are skipped on the network client, so its computer racers
              // only run and jump at flagged tiles.
              if (gameMode != MODE_NETWORK_CLIENT) {
                // A dog 1 to 19 pixels ahead in x also triggers key 2. The y position is not
                // compared.
                for (int other = 0; other < dogs.length; other++) {
                  int gap;
                  if ((gap = dogs[other].x - racers[racer].x) > 0 && gap < 20) {
                    pressed[2] = true;
                    break;
                  }
                }
                // Item use fires key 5 as a press. With item 0 it fires when a controlType 2 racer
                // is 51 to 199 pixels behind, with item 1 when one is 51 to 199 pixels ahead, and
                // with item 2 at once. Only x gaps are measured.
                if (racers[racer].heldItem == 0) {
                  for (int other = 0; other < 4; other++) {
                    int gap;
                    if (racers[other] != null && other != racer && racers[other].controlType == 2 && (gap = racers[racer].x - racers[other].x) > 50 && gap < 200) {
                      triggered[5] = true;
                      break;
                    }
                  }
                } else if (racers[racer].heldItem == 1) {
                  for (int other = 0; other < 4; other++) {
                    int gap;
                    if (racers[other] != null && other != racer && racers[other].controlType == 2 && (gap = racers[other].x - racers[racer].x) > 50 && gap < 200) {
                      triggered[5] = true;
                      break;
                    }
                  }
                } else if (racers[racer].heldItem == 2) {
                  triggered[5] = true;
                }
              }
              // On the host, a computer racer's accepted input is broadcast like a player's.
              if (applyInput(pressed, triggered, racer) && gameMode == 0)
                GameMidlet.serverLink.broadcastPlayer(racer, true);
            }
          }
        }

        // Racers move before standings are sorted, so the HUD order reflects this frame's
        // totalMove values.
        updateSun();
        scrollCamera();
        updateRacers();
        sortStandings();

        // Bomb flight: horizontal speed decays by 1 per frame toward plus or minus 1, vertical
        // speed grows by 1 per frame up to 20, x wraps around the map width, and a bomb below the
        // map's pixel height is freed.
        for (int bomb = 0; bomb < 4; bomb++) {
          Bomb bombRef;
          if ((bombRef = bombs[bomb]).state == 1) {
            bombRef.timer++;
            // The timer never passes 100 in practice, because the fuse check below frees the bomb
            // on the frame it reaches 100.
            if (bombRef.timer > 100) bombRef.timer = 0;
            bombRef.x += bombRef.velX;
            bombRef.y += bombRef.velY;
            if (bombRef.y >= TileMap.pixelHeight) bombRef.state = 0;
            if (bombRef.y < 0) bombRef.y = 0;
            if (bombRef.x <= 0) bombRef.x = TileMap.pixelWidth - 1;
            if (bombRef.x >= TileMap.pixelWidth) bombRef.x = 0;
            if (bombRef.velX > 1) bombRef.velX--;
            if (bombRef.velX < -1) bombRef.velX++;
            if (bombRef.velY < 20) bombRef.velY++;
            // Tiles with flag 4 or 8 just above the bomb reverse its x direction. Otherwise a flag
            // 2 tile under it bounces it with half the reversed speed, so velY 12 becomes -6, and
            // y is snapped by TileMap.snapToTile.
            if (TileMap.hasFlag(bombRef.x, bombRef.y - 2, 4) || TileMap.hasFlag(bombRef.x, bombRef.y - 2, 8))
              bombRef.velX = -bombRef.velX;
            else if (TileMap.hasFlag(bombRef.x, bombRef.y, 2)) {
              bombRef.velY = -bombRef.velY >> 1;
              bombRef.y = TileMap.snapToTile(bombRef.y);
            }
          }

          // The fuse and hit test run for any live bomb. A racer within 5 pixels in both x and y
          // is hit: the bomb explodes 8 pixels above its spot, and the racer gets state 5 and is
          // thrown back, with velX = (-dir) << 4, which is -16 when facing right, and velY -10.
          if (bombs[bomb].state > 0) {
            if (bombs[bomb].timer == 100) {
              showExplosion(bombs[bomb].x, bombs[bomb].y - 8);
              bombs[bomb].state = 0;
            }

            for (int other = 0; other < 4; other++) {
              if (racers[other] != null && absValue(racers[other].x - bombs[bomb].x) < 6 && absValue(racers[other].y - bombs[bomb].y) < 6) {
                showExplosion(bombs[bomb].x, bombs[bomb].y - 8);
                bombs[bomb].state = 0;
                racers[other].state = 5;
                racers[other].velX = -racers[other].dir << 4;
                racers[other].velY = -10;
                // The host tells every session about the hit with packet 13: racer slot, bomb
                // slot, and the racer's x and y.
                if (gameMode == 0) {
                  ClientHub server = GameMidlet.serverLink;
                  Packet packet = new Packet(13);
                  MessageCodec.writeInt(other, packet);
                  MessageCodec.writeInt(bomb, packet);
                  MessageCodec.writeInt(racers[other].x, packet);
                  MessageCodec.writeInt(racers[other].y, packet);
                  Enumeration clients = server.sessions.keys();
                  while (clients.hasMoreElements()) {
                    ConnectionAcceptor.send((ClientSession) clients.nextElement(), packet);
                  }
                }
              }
            }
          }
        }

        // A bullet's state is its live flag, timer is its age and velY is a vertical step of plus
        // or minus 1. That step
        // flips every frame, so the bullet wobbles by one pixel.
        for (int bullet = 0; bullet < 4; bullet++) {
          ImageRegion bulletRef;
          // Bullets move and wrap like bombs but have no gravity or drag. A tile with flag 4 or 8
          // ahead destroys the bullet with an explosion instead of reflecting it.
          if ((bulletRef = bullets[bullet]).state == 1) {
            bulletRef.timer++;
            if (bulletRef.timer > 100) bulletRef.timer = 0;
            bulletRef.x += bulletRef.velX;
            bulletRef.y += bulletRef.velY;
            if (bulletRef.y >= TileMap.pixelHeight) bulletRef.state = 0;
            if (bulletRef.y < 0) bulletRef.y = 0;
            if (bulletRef.x <= 0) bulletRef.x = TileMap.pixelWidth - 1;
            if (bulletRef.x >= TileMap.pixelWidth) bulletRef.x = 0;
            bulletRef.velY = -bulletRef.velY;
            if (TileMap.hasFlag(bulletRef.x, bulletRef.y - 2, 4) || TileMap.hasFlag(bulletRef.x, bulletRef.y - 2, 8)) {
              showExplosion(bulletRef.x, bulletRef.y - 8);
              bulletRef.state = 0;
            } else if (TileMap.hasFlag(bulletRef.x, bulletRef.y, 2)) {
              // A flag 2 tile under the bullet snaps its y and replaces the step with half the
              // reversed step, using an arithmetic shift.
              bulletRef.velY = -bulletRef.velY >> 1;
              bulletRef.y = TileMap.snapToTile(bulletRef.y);
            }
          }

          if (bullets[bullet].state > 0) {
            // A splash is left one step behind the bullet on every even timer value, while the
            // splash pool has room.
            if (bullets[bullet].timer % 2 == 0)
              spawnSplash(bullets[bullet].x - bullets[bullet].velX, bullets[bullet].y);
            if (bullets[bullet].timer == 100) {
              showExplosion(bullets[bullet].x, bullets[bullet].y - 8);
              bullets[bullet].state = 0;
            }

            for (int other = 0; other < 4; other++) {
              // The bullet's hit box is larger than the bomb's: under 12 pixels in x and under 16
              // in y. The knockback is the same, and the host reports it with packet 16 using the
              // same fields as packet 13.
              if (racers[other] != null && absValue(racers[other].x - bullets[bullet].x) < 12 && absValue(racers[other].y - bullets[bullet].y) < 16) {
                showExplosion(bullets[bullet].x, bullets[bullet].y - 8);
                bullets[bullet].state = 0;
                racers[other].state = 5;
                racers[other].velX = -racers[other].dir << 4;
                racers[other].velY = -10;
                if (gameMode == 0) {
                  ClientHub server = GameMidlet.serverLink;
                  Packet packet = new Packet(16);
                  MessageCodec.writeInt(other, packet);
                  MessageCodec.writeInt(bullet, packet);
                  MessageCodec.writeInt(racers[other].x, packet);
                  MessageCodec.writeInt(racers[other].y, packet);
                  Enumeration clients = server.sessions.keys();
                  while (clients.hasMoreElements()) {
                    ConnectionAcceptor.send((ClientSession) clients.nextElement(), packet);
                  }
                }
              }
            }
          }
        }

        // the track loops: passing either end wraps the racer and adjusts the lap count
        for (int racer = 0; racer < 4; racer++) {
          if (racers[racer] != null) {
            // Passing the right end moves the racer back to the left with the same overshoot: x
            // 6870 becomes 6870 - 6864 + 384 = 390, and lap goes up by one.
            if (racers[racer].x > 6864) {
              racers[racer].x -= 6864;
              racers[racer].x += 384;
              racers[racer].lap++;

              // A racer finishes the first time lap reaches maxLaps. The network client leaves
              // finishing and ranking to the host.
              if (racers[racer].lap == maxLaps) {
                // Finishing is decided once per racer by the finished flag. The racer takes the
                // first free rankings place, and the host broadcasts that place with
                // broadcastGoal.
                if (gameMode != MODE_NETWORK_CLIENT && !racers[racer].finished) {
                  racers[racer].finished = true;
                  int rank;
                  for (rank = 0; rank < 4; rank++) {
                    if (rankings[rank] == -1) {
                      rankings[rank] = racer;
                      ResourceLoader.out.println("RANK " + rank + "=char" + racer);
                      break;
                    }
                  }
                  if (gameMode == 0) GameMidlet.serverLink.broadcastGoal(racer, rank);
                  if (racer == playerIndex) {
                    Banner.show("", "v\u1ec1 \u0111\u00edch", 500);
                    raceFinished = true;

                    // Only in the fee flow (MODE_CONTEST with subMode 1) does the local finisher
                    // get a result: first place opens a dialog naming prizes[trackIndex] with
                    // ChargeAction on OK, and any other place shows a message.
                    if (gameMode == MODE_CONTEST && subMode == 1) {
                      if (rank == 0) {
                        GameCanvas.showDialog("Ch\u00fac m\u1eebng! B\u1ea1n l\u00e0 ng\u01b0\u1eddi th\u1eafng cu\u1ed9c. B\u1ea1n nh\u1eadn \u0111\u01b0\u1ee3c " + prizes[trackIndex] + " ti\u1ec1n th\u01b0\u1edfng.", null, new NameHandlerPair("OK", new ChargeAction()), null);
                      } else {
                        GameCanvas.showMessage("Thua r\u1ed3i, ch\u00fac b\u1ea1n may m\u1eafn l\u1ea7n sau!");
                      }
                    }
                  }
                }
              } else if (racer == playerIndex) Banner.show("Vòng", racers[racer].lap + 1 + "/" + maxLaps, 100);
              // From the right-end branch, only the local racer's wrap goes on to recenter the
              // camera.
              if (racer != playerIndex) continue;
            } else if (racers[racer].x < 384) {
              racers[racer].x -= 384;
              racers[racer].x += 6864;
              racers[racer].lap--;
              if (racer == playerIndex && racers[racer].lap >= 0) Banner.show("Vòng", "" + (racers[racer].lap + 1), 100);
            } else continue;

            // The wrap moved the player about 6480 pixels. centerCameraOnPlayer moves the camera
            // with the player and keeps its current lag, so the view does not scroll across the
            // whole map.
            centerCameraOnPlayer();
          }
        }

        // Dust and splashes advance after all spawns of this frame, so a new effect already shows
        // frame 1 when it is painted.
        updateParticles();
        updateSplashes();

        Background explosionFrame;
        // state 1 marks the single explosion as active. frame steps through the 7 frames
        // loaded in initExplosion, then the explosion switches off.
        if ((explosionFrame = explosion).state == 1) {
          // The explosion advances one frame per racing frame, so a blast lasts 7 frames.
          explosionFrame.frame++;
          if (explosionFrame.frame == 7) {
            explosionFrame.frame = 0;
            explosionFrame.state = 0;
          }
        }

        // Items and obstacles only animate in phase 1. They stay frozen during the wait and the
        // countdown.
        updateItems();
        updateObstacles();
        Banner.tick();
      // Phase 1 falls through to here. The other values have no work.
      default:
        return;
    }
  }

  /**
   * The sun drifts left by half the local racer's velX plus 2 pixels per frame, for example 6
   * pixels when velX is 8. After passing x -147 it comes back at the right edge, at a height of 30
   * to 89 taken from frameCounter.
   */
  private static void updateSun() {
    if ((sunX -= (racers[playerIndex].velX >> 1) + 2) < -147) {
      sunX = viewWidth;
      sunY = 30 + frameCounter % 60;
    }
  }

  /**
   * Orders standings by descending totalMove with a pass that swaps any later, larger entry into
   * place i. Totals 10, 30, 20 become 30, 10, 20 and then 30, 20, 10. A null slot is skipped and
   * nothing is moved into it, and only the first three places are compared against later ones.
   */
  private static void sortStandings() {
    for (int i = 0; i < 3; i++) {
      if (standings[i] != null) {
        for (int j = i; j < 4; j++) {
          if (standings[j] != null && standings[i].totalMove < standings[j].totalMove) {
            Player2 swap = standings[i];
            standings[i] = standings[j];
            standings[j] = swap;
          }
        }
      }
    }
  }

  /**
   * Moves the camera target to the player's new position and then puts camX and camY back at the
   * same offset from it that they had before, clamped. The easing in scrollCamera then continues
   * as if the jump had not happened.
   */
  private static void centerCameraOnPlayer() {
    deltaX = camX - targetCamX;
    deltaY = camY - targetCamY;
    camX = targetCamX = racers[playerIndex].x - halfViewWidth + cameraLeadX * racers[playerIndex].dir;
    camY = targetCamY = racers[playerIndex].y - cameraOffsetY;
    // This overwrites the assignments on the two lines above, so only the target keeps the exact
    // centered value.
    camX = targetCamX + deltaX;
    camY = targetCamY + deltaY;
    if (camX < 0) camX = 0;
    if (camX > maxCamX) camX = maxCamX;
    if (camY < 0) camY = 0;
    if (camY > maxCamY) camY = maxCamY;
    tileEndX = (tileStartX = camX / TileMap.tileSize) + tileSpanX;
    if ((tileStartY = camY / TileMap.tileSize) < 0) tileStartY = 0;
    if ((tileEndY = tileStartY + tileSpanY) > TileMap.height) tileEndY = TileMap.height;
  }

  /**
   * Reports the local racer's input. The host broadcasts it itself. The client enqueues packet 10
   * carrying slot, state, dir, x, y, velX, velY, totalMove, animTick and the pressed flag, in that
   * order, and the receiver must read the same order. MODE_CONTEST sends nothing.
   */
  public static void sendInput(boolean pressed) {
    if (gameMode == 0)
      GameMidlet.serverLink.broadcastPlayer(playerIndex, pressed);
    else if (gameMode == MODE_NETWORK_CLIENT) {
      PacketHandler handler = GameMidlet.clientLink;
      Packet packet = new Packet(10);
      MessageCodec.writeInt(playerIndex, packet);
      MessageCodec.writeInt(racers[playerIndex].state, packet);
      MessageCodec.writeInt(racers[playerIndex].dir, packet);
      MessageCodec.writeInt(racers[playerIndex].x, packet);
      MessageCodec.writeInt(racers[playerIndex].y, packet);
      MessageCodec.writeInt(racers[playerIndex].velX, packet);
      MessageCodec.writeInt(racers[playerIndex].velY, packet);
      MessageCodec.writeInt(racers[playerIndex].totalMove, packet);
      MessageCodec.writeInt(racers[playerIndex].animTick, packet);
      MessageCodec.writeBoolean(pressed, packet);
      handler.btClient.enqueue(packet);
    }
  }

  /**
   * Applies one frame of keys to a racer. held marks keys down and pressed marks new presses; both
   * are indexed by key number, and this method clears the new presses it handles in the caller's
   * array. The result is true when the change should be sent over the network: a press of key 6, 4
   * or 2, or a jump.
   */
  private static boolean applyInput(boolean[] held, boolean[] pressed, int racer) {
    boolean result = false;
    // Edge presses of keys 6, 4 and 2 are consumed here, so a later frame does not report them again.
    if (pressed[6] || pressed[4] || pressed[2]) {
      result = true;
      pressed[6] = pressed[4] = pressed[2] = false;
    }
    // Key 5 uses the held item. heldItem -1 means no item. On the network client the item is only
    // cleared, and the host is asked with packet 14 to carry it out.
    if (pressed[5]) {
      pressed[5] = false;
      // heldItem -1 means nothing is held, so pressing key 5 with no item has no effect.
      if (racers[racer].heldItem >= 0) {
        if (gameMode != MODE_NETWORK_CLIENT) {
          if (gameMode == 0) GameMidlet.serverLink.broadcastPlayer(racer, true);

          if (racers[racer].heldItem == 0) {
            racers[racer].heldItem = -1;
            // The bomb starts 8 pixels behind the racer and 10 pixels up, drifting backwards at 4
            // pixels per frame: facing right at x 1000 gives bx 992 and bvx -4. The host only
            // broadcasts it if a pool slot was free.
            int bx = racers[racer].x - (racers[racer].dir << 3);
            int by = racers[racer].y - 10;
            int bvx = -(racers[racer].dir << 2);
            int bombSlot = spawnBomb(bx, by, bvx, 0);
            ResourceLoader.out.println("bom");
            if (racer == playerIndex) Banner.show("Vừa", Player2.actionNames[0], 10);
            if (bombSlot >= 0 && gameMode == 0) GameMidlet.serverLink.broadcastBomb(racer, bombSlot, bx, by, bvx, 0);
          } else if (racers[racer].heldItem == 1) {
            racers[racer].heldItem = -1;
            // The bullet starts 16 pixels ahead and 10 up, moving 16 pixels per frame in the
            // facing direction.
            int bx = racers[racer].x + (racers[racer].dir << 4);
            int by = racers[racer].y - 10;
            int bvx = racers[racer].dir << 4;
            int bulletSlot = spawnBullet(bx, by, bvx);
            ResourceLoader.out.println("gun");
            if (racer == playerIndex) Banner.show("Vừa", Player2.actionNames[1], 10);
            if (bulletSlot >= 0 && gameMode == 0) GameMidlet.serverLink.broadcastBullet(racer, bulletSlot, bx, by, bvx);
          } else if (racers[racer].heldItem == 2) {
            ResourceLoader.out.println("fast");
            racers[racer].heldItem = -1;
            // Item 2 sets boostTimer to 50, and Player2 reads it from there. Every item branch
            // empties the hand before acting, so one press uses the item only once.
            racers[racer].boostTimer = 50;
            if (racer == playerIndex) Banner.show("Vừa", Player2.actionNames[2], 10);
            if (gameMode == 0) GameMidlet.serverLink.broadcastBoost(racer);
          }
        } else {
          // The client removes the item locally right away. The effect only appears when the host
          // acts on packet 14.
          racers[racer].heldItem = -1;
          PacketHandler handler = GameMidlet.clientLink;
          Packet packet = new Packet(14);
          MessageCodec.writeInt(racer, packet);
          handler.btClient.enqueue(packet);
        }
      }
    }

    // Movement depends on the racer's state. State 1 can start a jump or a run, and state 1 (after
    // a run start) and state 2 continue to the shared ground block below. States 3 and 4 can only
    // steer in the air. Any other state, such as 5 after a hit, ignores movement keys.
    switch (racers[racer].state) {
      case 1:
        if (held[2]) {
          racers[racer].state = 3;
          racers[racer].velY = racers[racer].getJumpSpeed();
          result = true;
          break;
        }
        if (held[6]) {
          racers[racer].state = 2;
          racers[racer].velX = racers[racer].getStep();
          racers[racer].dir = 1;
          racers[racer].stunTimer = 10;
          rightReleasePending = true;
          break;
        }
        // A run start sets stunTimer to 10 and records which direction is pending release, for
        // either direction.
        if (held[4]) {
          racers[racer].state = 2;
          racers[racer].velX = -racers[racer].getStep();
          racers[racer].dir = -1;
          racers[racer].stunTimer = 10;
          leftReleasePending = true;
        }
        break;
      case 2:
        break;
      // In the air, a held direction sets the air speed and facing, but the state and vertical
      // speed do not change.
      case 3:
      case 4:
        if (held[6]) {
          racers[racer].velX = racers[racer].getAirSpeed();
          racers[racer].dir = 1;
          rightReleasePending = true;
          return result;
        }
        if (held[4]) {
          racers[racer].velX = -racers[racer].getAirSpeed();
          racers[racer].dir = -1;
          leftReleasePending = true;
        }
        return result;
      default:
        return result;
    }

    // ground handling shared by states 1 and 2
    if (held[2]) {
      // A jump from the ground with a direction held gets the air speed along the current dir,
      // which an earlier line of this frame may already have set.
      racers[racer].state = 3;
      racers[racer].velY = racers[racer].getJumpSpeed();
      if (held[6] || held[4]) racers[racer].velX = racers[racer].dir * racers[racer].getAirSpeed();
      result = true;
    } else if (held[6]) {
      racers[racer].state = 2;
      racers[racer].velX = racers[racer].getStep();
      racers[racer].dir = 1;
      rightReleasePending = true;
    } else if (held[4]) {
      racers[racer].state = 2;
      racers[racer].velX = -racers[racer].getStep();
      racers[racer].dir = -1;
      leftReleasePending = true;
    }
    return result;
  }

  /**
   * Moves every racer, then aims the camera at the local racer: half a view left of it, shifted by
   * cameraLeadX in its facing direction, and cameraOffsetY above it.
   */
  private static void updateRacers() {
    for (int i = 0; i < 4; i++) {
      if (racers[i] != null) racers[i].update();
    }
    targetCamX = racers[playerIndex].x - halfViewWidth + cameraLeadX * racers[playerIndex].dir;
    targetCamY = racers[playerIndex].y - cameraOffsetY;
  }

  /**
   * Handles the logo menu. Rows slide toward the center each frame, keys 2 and 8 move the
   * selection with wrap-around, and key 13 clears GameCanvas.running. Key 5 or 12 opens the chosen
   * row.
   */
  public static void updateMainMenu() {
    for (int i = 0; i < 5; i++) {
      // Each step halves the remaining distance: a row at 10 with center 88 moves to 49, then to
      // 68, and so on until it stops at the center.
      if (menuOffsets[i] != GameCanvas.screenCenterX) menuOffsets[i] += GameCanvas.screenCenterX - menuOffsets[i] >> 1;
    }
    if (GameCanvas.keysPressed[2]) {
      GameCanvas.clearKeys();
      if (--mainMenuIndex < 0) mainMenuIndex = mainMenuItems.length - 1;
    } else if (GameCanvas.keysPressed[8]) {
      GameCanvas.clearKeys();
      if (++mainMenuIndex > mainMenuItems.length - 1) mainMenuIndex = 0;
    } else if (GameCanvas.keysPressed[13]) {
      GameCanvas.clearKeys();
      GameCanvas.running = false;
    }
    // The two branches that show the name box are the ones that set NameInputBox's listener. The
    // listener chosen decides whether host or client setup follows.
    if (GameCanvas.keysPressed[5] || GameCanvas.keysPressed[12]) {
      GameCanvas.clearKeys();
      if (mainMenuIndex == 0) {
        openNewGameMenu();
        subMode = 0;
      }
      if (mainMenuIndex == 1) {
        subMode = 1;
        // The contest entry skips the new or continue prompt when no saved character exists, where
        // readSavedCharacter returns -1.
        if (GameMidlet.readSavedCharacter() == -1)
          openTrackList();
        else {
          // The new or continue prompt has two rows, so two offsets are enough. Row 1 (continue)
          // is preselected and screenState 7 is set directly.
          menuOffsets = new int[]{GameCanvas.screenWidth - 10,
          GameCanvas.screenWidth + 10};
          newGameIndex = 1;
          GameCanvas.screenState = 7;
        }
      }
      if (mainMenuIndex == 2) {
        ResourceLoader.out.println(">>> I AM SERVER");
        NameInputBox.getInstance().listener = new HostStartAction();
        DisplayUtil.getDisplay(GameMidlet.instance).setCurrent(NameInputBox.getInstance());
        return;
      }
      if (mainMenuIndex == 3) {
        ResourceLoader.out.println(">>> I AM CLIENT");
        NameInputBox.getInstance().listener = new ClientConnectAction();
        DisplayUtil.getDisplay(GameMidlet.instance).setCurrent(NameInputBox.getInstance());
      }
    }
  }

  /**
   * Character picker. Keys 2 or 4 go back and 8 or 6 go forward, both wrapping through the four
   * names, and key 13 returns to the logo menu. On confirm, subMode 0 starts a race at once and
   * subMode 1 begins a new saved profile.
   */
  public static void updateModeMenu() {
    for (int i = 0; i < 5; i++) {
      if (menuOffsets[i] != GameCanvas.screenCenterX) menuOffsets[i] += GameCanvas.screenCenterX - menuOffsets[i] >> 1;
    }
    if (GameCanvas.keysPressed[2] || GameCanvas.keysPressed[4]) {
      GameCanvas.clearKeys();
      if (--characterIndex < 0) characterIndex = characterNames.length - 1;
    } else if (GameCanvas.keysPressed[8] || GameCanvas.keysPressed[6]) {
      GameCanvas.clearKeys();
      if (++characterIndex > characterNames.length - 1) characterIndex = 0;
    } else if (GameCanvas.keysPressed[13]) {
      GameCanvas.clearKeys();
      openLogoMenu();
    }
    if (GameCanvas.keysPressed[5] || GameCanvas.keysPressed[12]) {
      switch (subMode) {
        case 0:
          GameCanvas.clearKeys();
          // Slots get value 1, which initRacers treats as empty, except slot 0, which becomes the
          // local racer (value 2) with the chosen character. That race has a single racer.
          LobbyScreen.slots = new SlotInfo[4];

          for (int i = 0; i < 4; i++) {
            LobbyScreen.slots[i] = new SlotInfo();
            LobbyScreen.slots[i].value = 1;
          }

          LobbyScreen.slots[0].value = 2;
          LobbyScreen.slots[0].character = characterIndex;
          LobbyScreen.slots[0].name = characterNames[characterIndex];
          LobbyScreen.localSlot = 0;
          gameMode = MODE_CONTEST;
          GameCanvas.screenState = 2;
          GameMidlet.nextState = 1;
          // The race is built on a new thread running GameMidlet.instance, with level set from
          // trackIndex + 1 and the phase reset to a fresh countdown.
          GameMidlet.level = trackIndex + 1;
          phase = 0;
          phaseTimer = 0;
          Banner.show("", "t\u1eadp luy\u1ec7n", 100);
          new Thread(GameMidlet.instance).start();
          return;
        // A new profile starts with 50 money and only track 0 unlocked, and it is saved at once,
        // before the race setup screen opens.
        case 1:
          GameCanvas.clearKeys();
          money = 50;
          selectedChar = characterIndex;
          highestUnlocked = 0;
          saveProfile();
          openRaceSetup();
      }
    }
  }

  /**
   * Writes the profile as three records. The character and the level are each stored as a single
   * byte, so values above 127 would read back negative, and money is stored as decimal text.
   */
  private static void saveProfile() {
    int charIdx = selectedChar;
    byte[] data;
    (data = new byte[1])[0] = (byte) charIdx;
    GameMidlet.writeRecord("xbctype", data);
    int level = highestUnlocked;
    byte[] levelData;
    (levelData = new byte[1])[0] = (byte) level;
    GameMidlet.writeRecord("xblv", levelData);
    GameMidlet.writeRecord("xbmoney", (money + "").getBytes());
  }

  /**
   * Opens screenState 13 with two menu offsets, one for each row of upgradeItems.
   */
  private static void openRaceSetup() {
    menuOffsets = new int[]{GameCanvas.screenWidth - 10,
    GameCanvas.screenWidth + 10};
    GameCanvas.screenState = 13;
  }

  /**
   * Track picker. Keys 2 and 8 move through the nine tracks with wrap-around, and key 13 goes back
   * to the logo menu or to race setup depending on subMode.
   */
  public static void updateTrackMenu() {
    for (int i = 0; i < 5; i++) {
      if (menuOffsets[i] != GameCanvas.screenCenterX) menuOffsets[i] += GameCanvas.screenCenterX - menuOffsets[i] >> 1;
    }
    if (GameCanvas.keysPressed[2]) {
      GameCanvas.clearKeys();
      if (--trackIndex < 0) trackIndex = trackNames.length - 1;
    } else if (GameCanvas.keysPressed[8]) {
      GameCanvas.clearKeys();
      if (++trackIndex > trackNames.length - 1) trackIndex = 0;
    } else if (GameCanvas.keysPressed[13]) {
      GameCanvas.clearKeys();
      if (subMode == 0) openLogoMenu();
      if (subMode == 1) openRaceSetup();
    }
    // Keeps the selected track in view, normally as the second of four rows. For trackIndex 8, 7
    // is clamped to 5, showing tracks 5 to 8; for trackIndex 0 the top is 0.
    if ((trackScrollTop = trackIndex - 1) < 0) trackScrollTop = 0;
    if (trackScrollTop > trackNames.length - 4) trackScrollTop = trackNames.length - 4;
    if (GameCanvas.keysPressed[5] || GameCanvas.keysPressed[12]) {
      GameCanvas.clearKeys();
      switch (subMode) {
        case 0:
          openTrackList();
          return;
        case 1:
          // In the fee flow a track must be unlocked and affordable, and each refusal shows a
          // message and keeps the menu open.
          if (trackIndex > highestUnlocked) {
            GameCanvas.showMessage("B\u1ea1n ph\u1ea3i \u0111ua c\u00e1c v\u00f2ng kh\u00e1c tr\u01b0\u1edbc!");
            return;
          }
          if (entryFees[trackIndex] > money) {
            GameCanvas.showMessage("B\u1ea1n kh\u00f4ng \u0111\u1ee7 ti\u1ec1n tham gia. S\u1ed1 ti\u1ec1n b\u1ea1n l\u00e0 " + money + ". Vui l\u00f2ng \u0111ua nh\u1eefng v\u00f2ng kh\u00e1c.");
            return;
          }
          // A nonzero fee needs confirmation: the dialog's handlers decide what happens next, and
          // this path does not call startTrack itself. A free track, which is only index 0, starts
          // right away.
          if (entryFees[trackIndex] > 0) {
            GameCanvas.showDialog("S\u1ed1 ti\u1ec1n c\u1ee7a b\u1ea1n l\u00e0 " + money + ". B\u1ea1n c\u00f3 mu\u1ed1n n\u1ed9p l\u1ec7 ph\u00ed " + entryFees[trackIndex] + " \u0111\u1ec3 tham gia \u0111ua?", new NameHandlerPair("Có", new ResetAction()), null, new NameHandlerPair("Kh\u00f4ng", new UpdateAction()));
            return;
          }
          startTrack();
      }
    }
  }

  /**
   * Pays the entry fee and saves the profile before the race exists, so the fee is kept even if
   * the race is left early. With 100 money and a fee of 70, 30 is saved.
   */
  protected static void startTrack() {
    money -= entryFees[trackIndex];
    saveProfile();
    GameCanvas.clearKeys();
    LobbyScreen.slots = new SlotInfo[4];

    // All four slots become computer racers (value 0), each using its own character and name. The
    // profile's character slot is then switched to the local racer.
    for (int i = 0; i < 4; i++) {
      LobbyScreen.slots[i] = new SlotInfo();
      LobbyScreen.slots[i].value = 0;
      LobbyScreen.slots[i].name = characterNames[i];
      LobbyScreen.slots[i].character = i;
    }

    LobbyScreen.slots[selectedChar].value = 2;
    LobbyScreen.localSlot = selectedChar;
    gameMode = MODE_CONTEST;
    GameCanvas.screenState = 2;
    GameMidlet.nextState = 1;
    GameMidlet.level = trackIndex + 1;
    phase = 0;
    phaseTimer = 0;
    Banner.show("", trackNames[trackIndex], 100);
    new Thread(GameMidlet.instance).start();
  }

  /**
   * Draws one race frame in layers: the screen-space backdrop and parallax rows, then the world
   * shifted by the camera (tiles, items, obstacles, racers, dust, splashes, bombs, bullets,
   * explosion), then clouds and the HUD in screen space.
   */
  public static void paintRace(Graphics graphics) {
    // The clip extends one pixel past the view on each side. It is widened to the full screen only
    // before the soft key label and the banner.
    graphics.setClip(-1, -1, viewWidth + 2, viewHeight + 2);
    // The sky strip repeats every 128 pixels across the width, at waterLevelY.
    for (int x = 0; x < viewWidth; x += 128) {
      graphics.drawImage(skyImage, x, waterLevelY, 0);
    }
    graphics.setColor(backdropColor);
    graphics.fillRect(0, 0, viewWidth, waterLevelY);
    graphics.setColor(waterColor);
    graphics.fillRect(0, waterTopY, viewWidth, viewHeight - waterTopY);
    if (hasBackImage) {
      for (int x = 0; x < viewWidth; x += 110) {
        graphics.drawImage(backImage, x, waterTopY - 60, 0);
      }
    }
    // The far row scrolls at a quarter of the camera speed and the near row at two thirds: with
    // camX 400 the offsets are 100 and 266.
    int farScrollX = camX >> 2;
    for (int i = 0; i < bgDecorLeft.length; i++) {
      // An entry is drawn only if its x, padded by 40 pixels, overlaps the layer's visible span.
      // The translate is undone right after each image.
      if (bgDecorLeft[i][1] + 40 >= farScrollX && bgDecorLeft[i][1] - 40 <= farScrollX + viewWidth) {
        graphics.translate(-farScrollX, 0);
        graphics.drawImage(bgImages[bgDecorLeft[i][0]], bgDecorLeft[i][1], bgDecorLeft[i][2], Graphics.BOTTOM | Graphics.HCENTER);
        graphics.translate(farScrollX, 0);
      }
    }
    graphics.drawImage(sunImage, sunX, sunY, 0);
    int nearScrollX = (camX << 1) / 3;
    for (int i = 0; i < bgDecorRight.length; i++) {
      if (bgDecorRight[i][1] + 40 >= nearScrollX && bgDecorRight[i][1] - 40 <= nearScrollX + viewWidth) {
        graphics.translate(-nearScrollX, 0);
        graphics.drawImage(treeImages[bgDecorRight[i][0]], bgDecorRight[i][1], bgDecorRight[i][2], Graphics.BOTTOM | Graphics.HCENTER);
        graphics.translate(nearScrollX, 0);
      }
    }
    if (showPattern) {
      // The stripe grid repeats every 64 pixels. x steps from 0 to -60 in steps of 4 over 16
      // frames and y from -64 to -8 in steps of 8 over 8 frames, so the grid appears to move
      // steadily.
      int px = -(frameCounter % 16 << 2);
      int py = -64 + (frameCounter % 8 << 3);
      for (int x = px; x < viewWidth; x += 64) {
        for (int y = py; y < viewHeight; y += 64) {
          graphics.drawImage(stripeImage, x, y, 0);
        }
      }
    }
    // From here until the reset below, drawing is in world pixels.
    graphics.translate(-camX, -camY);
    TileMap.draw(graphics);
    // Items, obstacles, bombs, bullets and the explosion are skipped unless their x lies between
    // camX and camX + viewWidth.
    for (int i = 0; i < items.length; i++) {
      if (items[i].x >= camX && items[i].x <= camX + viewWidth) {
        Tileset item = items[i];
        if (item.cooldown == 0)
          graphics.drawImage(Tileset.images[item.kind], item.x, item.y, Graphics.BOTTOM | Graphics.HCENTER);
      }
    }
    for (int i = 0; i < dogs.length; i++) {
      if (dogs[i].x >= camX && dogs[i].x <= camX + viewWidth) {
        Dogs dog = dogs[i];
        // Obstacles facing right use the image as loaded, and the others are drawn mirrored with
        // Sprite.TRANS_MIRROR.
        if (dog.dir > 0)
          graphics.drawImage(Dogs.images[dog.frame], dog.x, dog.y, Graphics.BOTTOM | Graphics.HCENTER);
        else
          graphics.drawRegion(Dogs.images[dog.frame], 0, 0, Dogs.images[dog.frame].getWidth(), Dogs.images[dog.frame].getHeight(), Sprite.TRANS_MIRROR, dog.x, dog.y, Graphics.BOTTOM | Graphics.HCENTER);
      }
    }
    for (int i = 0; i < elephants.length; i++) {
      if (elephants[i].x >= camX && elephants[i].x <= camX + viewWidth) {
        Elephant elephant = elephants[i];
        if (elephant.dir > 0)
          graphics.drawImage(Elephant.images[elephant.frame], elephant.x, elephant.y, Graphics.BOTTOM | Graphics.HCENTER);
        else
          graphics.drawRegion(Elephant.images[elephant.frame], 0, 0, Elephant.images[elephant.frame].getWidth(), Elephant.images[elephant.frame].getHeight(), Sprite.TRANS_MIRROR, elephant.x, elephant.y, Graphics.BOTTOM | Graphics.HCENTER);
      }
    }
    for (int i = 0; i < barriers.length; i++) {
      if (barriers[i].x >= camX && barriers[i].x <= camX + viewWidth) {
        Barrier barrier = barriers[i];
        if (barrier.dir > 0)
          graphics.drawImage(Barrier.images[barrier.frame], barrier.x, barrier.y, Graphics.BOTTOM | Graphics.HCENTER);
        else
          graphics.drawRegion(Barrier.images[barrier.frame], 0, 0, Barrier.images[barrier.frame].getWidth(), Barrier.images[barrier.frame].getHeight(), Sprite.TRANS_MIRROR, barrier.x, barrier.y, Graphics.BOTTOM | Graphics.HCENTER);
      }
    }
    for (int i = 0; i < 4; i++) {
      if (racers[i] != null) {
        // Near the wrap seam a racer is also drawn as a copy at the other end, so both sides of
        // the seam look the same. x 500 gives a copy at 500 - 384 + 6864 = 6980, and x 6500 gives
        // one at 20.
        if (racers[i].x > 384 && racers[i].x < 720) {
          Player2 ghost;
          (ghost = racers[i].copy()).x = racers[i].x - 384 + 6864;
          if (ghost.x >= camX - 16 && ghost.x <= camX + viewWidth + 16) ghost.paint(graphics);
        }
        if (racers[i].x < 6864 && racers[i].x > 6480) {
          Player2 ghost;
          (ghost = racers[i].copy()).x = racers[i].x + 384 - 6864;
          if (ghost.x >= camX - 16 && ghost.x <= camX + viewWidth + 16) ghost.paint(graphics);
        }
        // Racers use a 16 pixel margin on each side, so a racer partly off screen is still drawn.
        if (racers[i].x >= camX - 16 && racers[i].x <= camX + viewWidth + 16) {
          racers[i].paint(graphics);
          // The "$" marker above the local racer bobs over three frames.
          if (i == playerIndex)
            FontRenderer.drawText(graphics, "$", racers[i].x, racers[i].y - 50 - frameCounter % 3, 0);
        }
      }
    }
    // Effects are drawn over the racers and centered on their points. Free slots (frame -1) are
    // skipped.
    for (int i = 0; i < 20; i++) {
      if (particleFrame[i] != -1) graphics.drawImage(dustImages[particleDir[i]][particleFrame[i]], particleX[i], particleY[i], Graphics.VCENTER | Graphics.HCENTER);
    }
    for (int i = 0; i < 10; i++) {
      if (splashFrame[i] != -1) graphics.drawImage(splashImages[splashFrame[i]], splashX[i], splashY[i], Graphics.VCENTER | Graphics.HCENTER);
    }
    for (int i = 0; i < 4; i++) {
      if (bombs[i].state != 0 && bombs[i].x >= camX && bombs[i].x <= camX + viewWidth) {
        Bomb bomb = bombs[i];
        if (bomb.state > 0) graphics.drawImage(Bomb.image, bomb.x, bomb.y, Graphics.BOTTOM | Graphics.HCENTER);
      }
    }
    for (int i = 0; i < 4; i++) {
      if (bullets[i].state != 0 && bullets[i].x >= camX && bullets[i].x <= camX + viewWidth) {
        ImageRegion bullet = bullets[i];
        if (bullet.state > 0) {
          if (bullet.velX > 0)
            graphics.drawImage(ImageRegion.image, bullet.x, bullet.y, Graphics.BOTTOM | Graphics.HCENTER);
          else
            graphics.drawRegion(ImageRegion.image, 0, 0, ImageRegion.image.getWidth(), ImageRegion.image.getHeight(), Sprite.TRANS_MIRROR, bullet.x, bullet.y, Graphics.BOTTOM | Graphics.HCENTER);
        }
      }
    }
    if (explosion.x >= camX && explosion.x <= camX + viewWidth) {
      if (explosion.state == 1)
        graphics.drawImage(Background.images[explosion.frame], explosion.x, explosion.y, Graphics.VCENTER | Graphics.HCENTER);
    }
    // Clouds are drawn in screen space, so they move with time rather than with the camera.
    if (showPattern) {
      // The minus applies before the remainder, so px runs from 0 down to -168. With frameCounter
      // 200 it is -31.
      int px = -frameCounter % 169;
      // Translating by the negated current translation puts the origin back at the screen corner.
      graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
      for (int x = px; x < viewWidth; x += 160) {
        graphics.drawImage(cloudImage, x, -15, 0);
      }
    }
    graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
    int rowIndex = 0;
    // After finishing, the HUD lists the final order from rankings. Before that it lists live
    // standings and switches every 100 frames between each racer's name and its distance, which is
    // totalMove >> 4, so 800 shows as "50m".
    if (raceFinished) {
      for (int i = 0; i < 4; i++) {
        if (rankings[i] >= 0) {
          FontRenderer.drawText(graphics, (i + 1) + ". " + racers[rankings[i]].name, viewWidth - 60, rowIndex * 15 + 10, 0);
          graphics.drawImage(avatarImages[racers[rankings[i]].type], viewWidth - 74, rowIndex * 15 + 11, 0);
          if (racers[rankings[i]].id == playerIndex) {
            FontRenderer.drawText(graphics, "/", viewWidth - 85 - frameCounter % 3, rowIndex * 15 + 10, 0);
          }
          rowIndex++;
        }
      }
    } else {
      for (int i = 0; i < 4; i++) {
        if (standings[i] != null) {
          if (frameCounter % 200 > 100)
            FontRenderer.drawText(graphics, (i + 1) + ". " + (standings[i].totalMove >> 4) + "m", viewWidth - 60, rowIndex * 15 + 10, 0);
          else FontRenderer.drawText(graphics, (i + 1) + ". " + standings[i].name, viewWidth - 60, rowIndex * 15 + 10, 0);
          graphics.drawImage(avatarImages[standings[i].type], viewWidth - 74, rowIndex * 15 + 11, 0);
          if (standings[i].id == playerIndex)
            FontRenderer.drawText(graphics, "/", viewWidth - 85 - frameCounter % 3, rowIndex * 15 + 10, 0);
          rowIndex++;
        }
      }
    }
    // The held item's icon blinks, showing on 3 of every 6 frames.
    if (frameCounter % 6 > 2 && racers[playerIndex].heldItem >= 0) graphics.drawImage(Tileset.images[racers[playerIndex].heldItem], 2, 2, 0);
    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    FontRenderer.drawText(graphics, "Thoát", GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 16, 1);
    Banner.paint(graphics);
  }

  public static void paintMainMenu(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    graphics.drawImage(Assets.image, GameCanvas.screenCenterX, GameCanvas.screenCenterY - 65, Graphics.VCENTER | Graphics.HCENTER);
    int listY = GameCanvas.screenCenterY - 30;
    graphics.setColor(3355443);
    // The highlight bar moves 22 pixels per row, matching the row spacing of the items.
    graphics.fillRect(0, listY - 3 + mainMenuIndex * 22, GameCanvas.screenWidth, 23);
    for (int i = 0; i < mainMenuItems.length; i++)
      MenuFont.drawText(graphics, mainMenuItems[i], menuOffsets[i], listY + i * 22, 2);
    FontRenderer.drawText(graphics, "Chọn", 4, GameCanvas.screenHeight - 16, 0);
    FontRenderer.drawText(graphics, "Thoát", GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 16, 1);
  }

  public static void paintCharMenu(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    int listY = GameCanvas.screenCenterY - 30;
    FontRenderer.drawText(graphics, "Chọn nhân vật", GameCanvas.screenCenterX, GameCanvas.screenCenterY - 90, 2);
    graphics.drawImage(logoImages[characterIndex], GameCanvas.screenCenterX, GameCanvas.screenCenterY - 50, Graphics.VCENTER | Graphics.HCENTER);
    FontRenderer.drawText(graphics, "*", GameCanvas.screenCenterX - 45, GameCanvas.screenCenterY - 50, 0);
    FontRenderer.drawText(graphics, "/", GameCanvas.screenCenterX + 40, GameCanvas.screenCenterY - 50, 0);
    graphics.setColor(3355443);
    graphics.fillRect(0, listY + 10, GameCanvas.screenWidth, 23);
    MenuFont.drawText(graphics, characterNames[characterIndex], GameCanvas.screenCenterX, listY + 13, 2);
    // Each bar is scaled so that a value of 8 draws 25 pixels. A value above 16 would draw past
    // the 50 pixel track.
    for (int i = 0; i < 5; i++) {
      FontRenderer.drawText(graphics, statLabels[i], GameCanvas.screenCenterX - 70, listY + 40 + i * 15, 0);
      graphics.setColor(3355443);
      graphics.fillRect(GameCanvas.screenCenterX + 10, listY + 44 + i * 15, 50, 5);
      int barWidth = 0;
      switch (i) {
        case 0:
          // Stat bars are 50 pixels wide at a value of 16. jumpSpeed is negated because a jump
          // speed is negative.
          barWidth = 50 * Player2.stepNormal[characterIndex] / 16;
          break;
        case 1:
          barWidth = 50 * Player2.stepUp[characterIndex] / 16;
          break;
        case 2:
          barWidth = 50 * Player2.stepFall[characterIndex] / 16;
          break;
        case 3:
          barWidth = 50 * Player2.stepDown[characterIndex] / 16;
          break;
        case 4:
          barWidth = 50 * -Player2.jumpSpeed[characterIndex] / 16;
      }
      graphics.setColor(16755456);
      graphics.fillRect(GameCanvas.screenCenterX + 10, listY + 44 + i * 15, barWidth, 5);
    }
    FontRenderer.drawText(graphics, "Chọn", 4, GameCanvas.screenHeight - 16, 0);
    FontRenderer.drawText(graphics, "Thoát", GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 16, 1);
  }

  public static void paintUpgradeMenu(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    int listY = GameCanvas.screenCenterY - 60;
    MenuFont.drawText(graphics, characterNames[selectedChar], GameCanvas.screenCenterX, GameCanvas.screenCenterY - 95, 2);
    graphics.drawImage(logoImages[selectedChar], GameCanvas.screenCenterX - 70, GameCanvas.screenCenterY - 60, 0);
    FontRenderer.drawText(graphics, "Tiền: " + money, GameCanvas.screenCenterX - 56, GameCanvas.screenCenterY - 5, 2);
    for (int i = 0; i < 5; i++) {
      FontRenderer.drawText(graphics, shortStatLabels[i], GameCanvas.screenCenterX - 25, listY + i * 15, 0);
      graphics.setColor(3355443);
      graphics.fillRect(GameCanvas.screenCenterX + 27, listY + 5 + i * 15, 50, 5);
      int barWidth = 0;
      switch (i) {
        case 0:
          barWidth = 50 * Player2.stepNormal[selectedChar] / 16;
          break;
        case 1:
          barWidth = 50 * Player2.stepUp[selectedChar] / 16;
          break;
        case 2:
          barWidth = 50 * Player2.stepFall[selectedChar] / 16;
          break;
        case 3:
          barWidth = 50 * Player2.stepDown[selectedChar] / 16;
          break;
        case 4:
          barWidth = 50 * -Player2.jumpSpeed[selectedChar] / 16;
      }
      graphics.setColor(16755456);
      graphics.fillRect(GameCanvas.screenCenterX + 27, listY + 5 + i * 15, barWidth, 5);
    }
    graphics.setColor(3355443);
    // The highlight sits 90 pixels below the stat list, and rows are spaced 22 pixels apart as on
    // the other menus.
    graphics.fillRect(0, listY - 3 + 90 + upgradeIndex * 22, GameCanvas.screenWidth, 23);
    for (int i = 0; i < upgradeItems.length; i++)
      MenuFont.drawText(graphics, upgradeItems[i], menuOffsets[i], listY + 90 + i * 22, 2);
    FontRenderer.drawText(graphics, "Chọn", 4, GameCanvas.screenHeight - 16, 0);
    FontRenderer.drawText(graphics, "Thoát", GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 16, 1);
  }

  public static void paintTrackMenu(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    switch (subMode) {
      case 0:
        FontRenderer.drawText(graphics, "Chọn màn tập", GameCanvas.screenCenterX, GameCanvas.screenCenterY - 55, 2);
        break;
      case 1:
        FontRenderer.drawText(graphics, "Chọn màn thi đấu", GameCanvas.screenCenterX, GameCanvas.screenCenterY - 70, 2);
        FontRenderer.drawText(graphics, "/Lệ phí: " + entryFees[trackIndex], GameCanvas.screenCenterX - 50, GameCanvas.screenCenterY - 55, 0);
        FontRenderer.drawText(graphics, "/Giải thưởng: " + prizes[trackIndex], GameCanvas.screenCenterX - 50, GameCanvas.screenCenterY - 40, 0);
    }
    int listY = GameCanvas.screenCenterY - 20;
    graphics.setColor(3355443);
    // The highlight row is trackIndex's position inside the four-row window, from 0 to 3.
    graphics.fillRect(0, listY - 3 + (trackIndex - trackScrollTop) * 22, GameCanvas.screenWidth, 23);
    int scrollY = trackScrollTop;
    int slot = 0;
    // Exactly four rows are drawn, from trackScrollTop on, and each uses menuOffsets[slot]. This
    // relies on openTrackList's five offsets.
    while (scrollY < trackScrollTop + 4) {
      String prefix = "    ";
      // In the fee flow, tracks past highestUnlocked get the "? " prefix instead of the blank
      // indent.
      if (subMode == 1 && scrollY > highestUnlocked) prefix = "? ";
      MenuFont.drawText(graphics, prefix + trackNames[scrollY], menuOffsets[slot] - 50, listY + slot * 22, 0);
      scrollY++;
      slot++;
    }
    FontRenderer.drawText(graphics, "Chọn", 4, GameCanvas.screenHeight - 16, 0);
    FontRenderer.drawText(graphics, "Thoát", GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 16, 1);
  }

  public static void paintNewGameMenu(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    graphics.drawImage(Assets.image, GameCanvas.screenCenterX, GameCanvas.screenCenterY - 65, Graphics.VCENTER | Graphics.HCENTER);
    int listY = GameCanvas.screenCenterY;
    graphics.setColor(3355443);
    graphics.fillRect(0, listY - 3 + newGameIndex * 22, GameCanvas.screenWidth, 23);
    for (int i = 0; i < newGameItems.length; i++)
      MenuFont.drawText(graphics, newGameItems[i], menuOffsets[i], listY + i * 22, 2);
    FontRenderer.drawText(graphics, "Chọn", 4, GameCanvas.screenHeight - 16, 0);
    FontRenderer.drawText(graphics, "Thoát", GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 16, 1);
  }

  /**
   * New or continue prompt. Keys 2 and 8 move through the two rows and key 13 returns to the logo
   * menu. Confirming row 0 only opens a dialog, whose handlers decide what happens next; row 1
   * loads the saved profile.
   */
  public static void updateNewGameMenu() {
    for (int i = 0; i < 2; i++) {
      if (menuOffsets[i] != GameCanvas.screenCenterX) menuOffsets[i] += GameCanvas.screenCenterX - menuOffsets[i] >> 1;
    }
    if (GameCanvas.keysPressed[2]) {
      GameCanvas.clearKeys();
      if (--newGameIndex < 0) newGameIndex = newGameItems.length - 1;
    } else if (GameCanvas.keysPressed[8]) {
      GameCanvas.clearKeys();
      if (++newGameIndex > newGameItems.length - 1) newGameIndex = 0;
    } else if (GameCanvas.keysPressed[13]) {
      GameCanvas.clearKeys();
      openLogoMenu();
    }
    if (GameCanvas.keysPressed[5] || GameCanvas.keysPressed[12]) {
      GameCanvas.clearKeys();
      if (newGameIndex == 0)
        GameCanvas.showDialog("Ch\u1ecdn ch\u01a1i m\u1edbi b\u1ea1n s\u1ebd m\u1ea5t ph\u1ea7n ch\u01a1i c\u0169. B\u1ea1n c\u00f3 ch\u1eafc ch\u01a1i m\u1edbi?", new NameHandlerPair("Có", new ExitAction()), null, new NameHandlerPair("Kh\u00f4ng", new StopAction()));
      if (newGameIndex == 1) {
        selectedChar = GameMidlet.readSavedCharacter();
        byte[] levelData;
        // A missing level record gives -1. The stored byte is read back signed.
        highestUnlocked = (levelData = GameMidlet.readRecord("xblv")) == null ? -1 : levelData[0];
        byte[] moneyData;
        // Money is kept as decimal text, so it is parsed back with Integer.parseInt before race
        // setup opens.
        money = Integer.parseInt((moneyData = GameMidlet.readRecord("xbmoney")) == null ? null : new String(moneyData));
        openRaceSetup();
      }
    }
  }

  /**
   * Builds the racers for track (1 to 9) from LobbyScreen.slots and resets rankings and the finish
   * flag. Slots with value 1 stay null; the others become racers whose controlType is the slot
   * value.
   */
  public static void initRacers(int track) {
    racers = new Player2[4];
    standings = new Player2[4];
    rankings = new int[4];
    for (int i = 0; i < 4; i++) {
      rankings[i] = -1;
      if (LobbyScreen.slots[i].value != 1) {
        racers[i] = new Player2(LobbyScreen.slots[i].character);
        racers[i].controlType = LobbyScreen.slots[i].value;
        racers[i].id = i;
        racers[i].name = LobbyScreen.slots[i].name;
        // Start tiles come from the track's tables. Racer 2 on track 3 starts at column 19, x =
        // 456.
        racers[i].x = startColumns[track][i] * 24;
        racers[i].y = startRows[track][i] * 24;
        // totalMove starts as the distance from racer 0's start, so racer 0 is at 0 and racer 2 on
        // track 3 at 456 - 408 = 48. This reads racers[0], so slot 0 must be filled.
        racers[i].totalMove = racers[i].x - racers[0].x;
        standings[i] = racers[i];
      }
    }
    // The camera and HUD follow LobbyScreen.localSlot, which must be a filled slot because
    // updateSun and the HUD dereference racers[playerIndex].
    playerIndex = LobbyScreen.localSlot;
    raceFinished = false;
  }

  /**
   * An item collected earlier stays hidden until its cooldown counts down to 0.
   */
  private static void updateItems() {
    for (int i = 0; i < items.length; i++) {
      Tileset item;
      if ((item = items[i]).cooldown > 0) item.cooldown--;
    }
  }

  /**
   * Walks every obstacle back and forth. Dogs move 4 pixels per frame and turn every 30 frames,
   * toggling frames 0 and 1. Elephants move 1 pixel and turn every 100 frames, stepping through
   * three frames every other frame. Barriers move 2 pixels and turn every 60 frames. dir is only
   * negated here, so its starting value decides the first direction.
   */
  private static void updateObstacles() {
    for (int i = 0; i < dogs.length; i++) {
      Dogs dog = dogs[i];
      dog.walkTimer++;
      dog.frame++;
      if (dog.frame > 1) dog.frame = 0;
      if (dog.walkTimer == 30) {
        dog.walkTimer = 0;
        dog.dir = -dog.dir;
      }
      dog.x += dog.dir << 2;
    }
    for (int i = 0; i < elephants.length; i++) {
      Elephant elephant = elephants[i];
      elephant.walkTimer++;
      if (frameCounter % 2 == 0) elephant.frame++;
      if (elephant.frame > 2) elephant.frame = 0;
      if (elephant.walkTimer == 100) {
        elephant.walkTimer = 0;
        elephant.dir = -elephant.dir;
      }
      elephant.x += elephant.dir;
    }
    for (int i = 0; i < barriers.length; i++) {
      Barrier barrier = barriers[i];
      barrier.walkTimer++;
      // The frame follows walkTimer in the pattern 0, 0, 1, 1, changing every two frames.
      barrier.frame = barrier.walkTimer % 4 >> 1;
      if (barrier.walkTimer == 60) {
        barrier.walkTimer = 0;
        barrier.dir = -barrier.dir;
      }
      barrier.x += barrier.dir << 1;
    }
  }

  /**
   * Starts the five rows 10 to 70 pixels past the right edge, 20 apart, so they arrive at the
   * center one after another, and switches to screenState 12.
   */
  public static void openTrackList() {
    menuOffsets = new int[]{GameCanvas.screenWidth - 10,
    GameCanvas.screenWidth + 10, GameCanvas.screenWidth + 30,
    GameCanvas.screenWidth + 50, GameCanvas.screenWidth + 70};
    GameCanvas.screenState = 12;
  }

  /**
   * Same staggered entry from the right as openTrackList, but for screenState 11.
   */
  public static void openNewGameMenu() {
    menuOffsets = new int[]{GameCanvas.screenWidth - 10,
    GameCanvas.screenWidth + 10, GameCanvas.screenWidth + 30,
    GameCanvas.screenWidth + 50, GameCanvas.screenWidth + 70};
    GameCanvas.screenState = 11;
  }

  /**
   * Rows start at the left edge or beyond, from 10 down to -70, and slide right to the center. It
   * switches to screenState 4 and loads the four character logos on the first call only.
   */
  public static void openLogoMenu() {
    menuOffsets = new int[]{10, -10, -30, -50, -70};
    GameCanvas.screenState = 4;
    if (logoImages == null) {
      logoImages = new Image[4];
      for (int i = 0; i < 4; i++) {
        try {
          logoImages[i] = ResourceLoader.loadImage("/character_logo_" + i + ".png", 53, 0);
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * Each live particle shows five frames, drifting 1 pixel per frame sideways and 1 up. After the
   * fifth frame the slot is freed.
   */
  private static void updateParticles() {
    for (int i = 0; i < 20; i++) {
      if (particleFrame[i] != -1) {
        particleFrame[i]++;
        if (particleFrame[i] >= 5) particleFrame[i] = -1;
        if (particleDir[i] == 0) particleX[i]--;
        else particleX[i]++;
        particleY[i]--;
      }
    }
  }

  /**
   * Claims the first free particle. dir 1 selects image row 0, which drifts left, and any other
   * value selects row 1, which drifts right. It returns false and drops the particle when all 20
   * slots are live.
   */
  public static final boolean spawnParticle(int dir, int x, int y) {
    for (int i = 0; i < 20; i++) {
      if (particleFrame[i] == -1) {
        particleDir[i] = dir == 1 ? 0 : 1;
        particleFrame[i] = 0;
        particleX[i] = x;
        particleY[i] = y;
        return true;
      }
    }
    return false;
  }

  /**
   * Loads the 2 x 5 dust frames once and clears the pool, marking every slot free with -1. Calling
   * it again removes any particles still live.
   */
  public static final void initParticles() {
    if (dustImages == null) {
      dustImages = new Image[2][5];
      for (int i = 0; i < 2; i++) {
        for (int j = 0; j < 5; j++) {
          try {
            dustImages[i][j] = ResourceLoader.loadImage("/d" + i + j + ".png", 53, 0);
          } catch (IOException ex) {
          }
        }
      }
    }
    particleX = new int[20];
    particleY = new int[20];
    particleDir = new int[20];
    particleFrame = new int[20];
    for (int i = 0; i < 20; i++) {
      particleFrame[i] = -1;
    }
  }

  /**
   * A splash shows frames 0 to 3 and is freed on the step after the last one.
   */
  private static void updateSplashes() {
    for (int i = 0; i < 10; i++) {
      if (splashFrame[i] != -1) {
        splashFrame[i]++;
        if (splashFrame[i] >= 4) splashFrame[i] = -1;
      }
    }
  }

  /**
   * Claims the first free splash. It returns false and shows nothing when all 10 slots are live.
   */
  public static final boolean spawnSplash(int x, int y) {
    for (int i = 0; i < 10; i++) {
      if (splashFrame[i] == -1) {
        splashFrame[i] = 0;
        splashX[i] = x;
        splashY[i] = y;
        return true;
      }
    }
    return false;
  }

  /**
   * Loads the four splash frames once and empties the pool. A failed image load prints "NO" and
   * leaves that frame null.
   */
  public static final void initSplashes() {
    if (splashImages == null) {
      splashImages = new Image[4];
      for (int i = 0; i < 4; i++) {
        try {
          splashImages[i] = ResourceLoader.loadImage("/sk" + i + ".png", 53, 0);
        } catch (IOException ex) {
          ResourceLoader.out.println("NO");
        }
      }
    }
    splashX = new int[10];
    splashY = new int[10];
    splashFrame = new int[10];
    for (int i = 0; i < 10; i++) {
      splashFrame[i] = -1;
    }
  }

  /**
   * Picks images and colors for the track, then builds the parallax rows and the sky and water
   * bands from viewWidth and viewHeight, so updateCamera must have run first. An IOException from
   * any image stops the method, and the rows and bands keep their previous values.
   */
  public static void loadTrackBackground(int track) {
    try {
      // The sun restarts at the right edge, 50 pixels down, on every track load.
      sunX = viewWidth;
      sunY = 50;
      if (track == 1) {
        backdropColor = 16755456;
        showPattern = false;
        skyImage = ResourceLoader.loadImage("/sky1.png", 53, 0);
        sunImage = ResourceLoader.loadImage("/w1.png", 53, 0);
        hasBackImage = true;
        backImage = ResourceLoader.loadImage("/back2.png", 53, 0);
        (bgImages = new Image[2])[0] = ResourceLoader.loadImage("/bg0.png", 53, 0);
        bgImages[1] = ResourceLoader.loadImage("/bg4.png", 53, 0);
        (treeImages = new Image[1])[0] = ResourceLoader.loadImage("/t1.png", 53, 0);
        waterColor = 16769192;
      }
      if (track == 2) {
        backdropColor = 32511;
        showPattern = false;
        skyImage = ResourceLoader.loadImage("/sky.png", 53, 0);
        sunImage = ResourceLoader.loadImage("/w.png", 53, 0);
        hasBackImage = true;
        backImage = ResourceLoader.loadImage("/back0.png", 53, 0);
        (bgImages = new Image[2])[0] = ResourceLoader.loadImage("/bg6.png", 53, 0);
        bgImages[1] = ResourceLoader.loadImage("/bg2.png", 53, 0);
        (treeImages = new Image[1])[0] = ResourceLoader.loadImage("/t0.png", 53, 0);
        waterColor = 11065087;
      }
      if (track == 3) {
        backdropColor = 32511;
        showPattern = false;
        skyImage = ResourceLoader.loadImage("/sky.png", 53, 0);
        sunImage = ResourceLoader.loadImage("/w.png", 53, 0);
        hasBackImage = true;
        backImage = ResourceLoader.loadImage("/back4.png", 53, 0);
        (bgImages = new Image[2])[0] = ResourceLoader.loadImage("/bg7.png", 53, 0);
        bgImages[1] = ResourceLoader.loadImage("/bg5.png", 53, 0);
        (treeImages = new Image[1])[0] = ResourceLoader.loadImage("/t0.png", 53, 0);
        waterColor = 11065087;
      }
      // Tracks 4 and 8 are the ones that also load the cloud and stripe images, which paintRace
      // needs when showPattern is true.
      if (track == 4) {
        backdropColor = 32511;
        showPattern = true;
        cloudImage = ResourceLoader.loadImage("/may.png", 53, 0);
        stripeImage = ResourceLoader.loadImage("/r.png", 53, 0);
        skyImage = ResourceLoader.loadImage("/sky.png", 53, 0);
        sunImage = ResourceLoader.loadImage("/w.png", 53, 0);
        hasBackImage = true;
        backImage = ResourceLoader.loadImage("/back1.png", 53, 0);
        (bgImages = new Image[2])[0] = ResourceLoader.loadImage("/bg3.png", 53, 0);
        bgImages[1] = ResourceLoader.loadImage("/bg5.png", 53, 0);
        (treeImages = new Image[1])[0] = ResourceLoader.loadImage("/t0.png", 53, 0);
        waterColor = 11065087;
      }
      if (track == 5) {
        backdropColor = 7471278;
        showPattern = false;
        skyImage = ResourceLoader.loadImage("/sky2.png", 53, 0);
        sunImage = ResourceLoader.loadImage("/w2.png", 53, 0);
        hasBackImage = true;
        backImage = ResourceLoader.loadImage("/back3.png", 53, 0);
        (bgImages = new Image[2])[0] = ResourceLoader.loadImage("/bg9.png", 53, 0);
        bgImages[1] = ResourceLoader.loadImage("/bg8.png", 53, 0);
        (treeImages = new Image[1])[0] = ResourceLoader.loadImage("/t2.png", 53, 0);
        waterColor = 9990830;
      }
      if (track == 6) {
        backdropColor = 16755456;
        showPattern = false;
        skyImage = ResourceLoader.loadImage("/sky1.png", 53, 0);
        sunImage = ResourceLoader.loadImage("/w1.png", 53, 0);
        hasBackImage = true;
        backImage = ResourceLoader.loadImage("/back5.png", 53, 0);
        (bgImages = new Image[2])[0] = ResourceLoader.loadImage("/bg10.png", 53, 0);
        bgImages[1] = ResourceLoader.loadImage("/bg11.png", 53, 0);
        (treeImages = new Image[1])[0] = ResourceLoader.loadImage("/t1.png", 53, 0);
        waterColor = 16769192;
      }
      if (track == 7) {
        backdropColor = 7471278;
        showPattern = false;
        skyImage = ResourceLoader.loadImage("/sky2.png", 53, 0);
        sunImage = ResourceLoader.loadImage("/w2.png", 53, 0);
        hasBackImage = true;
        backImage = ResourceLoader.loadImage("/back6.png", 53, 0);
        (bgImages = new Image[2])[0] = ResourceLoader.loadImage("/bg13.png", 53, 0);
        bgImages[1] = ResourceLoader.loadImage("/bg12.png", 53, 0);
        (treeImages = new Image[1])[0] = ResourceLoader.loadImage("/t2.png", 53, 0);
        waterColor = 9990830;
      }
      if (track == 8) {
        backdropColor = 32511;
        showPattern = true;
        cloudImage = ResourceLoader.loadImage("/may.png", 53, 0);
        stripeImage = ResourceLoader.loadImage("/r.png", 53, 0);
        skyImage = ResourceLoader.loadImage("/sky.png", 53, 0);
        sunImage = ResourceLoader.loadImage("/w.png", 53, 0);
        hasBackImage = true;
        backImage = ResourceLoader.loadImage("/back1.png", 53, 0);
        (bgImages = new Image[2])[0] = ResourceLoader.loadImage("/bg16.png", 53, 0);
        bgImages[1] = ResourceLoader.loadImage("/bg1.png", 53, 0);
        (treeImages = new Image[1])[0] = ResourceLoader.loadImage("/t0.png", 53, 0);
        waterColor = 11065087;
      }
      if (track == 9) {
        backdropColor = 16755456;
        showPattern = false;
        skyImage = ResourceLoader.loadImage("/sky1.png", 53, 0);
        sunImage = ResourceLoader.loadImage("/w1.png", 53, 0);
        hasBackImage = true;
        backImage = ResourceLoader.loadImage("/back2.png", 53, 0);
        (bgImages = new Image[2])[0] = ResourceLoader.loadImage("/bg14.png", 53, 0);
        bgImages[1] = ResourceLoader.loadImage("/bg15.png", 53, 0);
        (treeImages = new Image[1])[0] = ResourceLoader.loadImage("/t1.png", 53, 0);
        waterColor = 16769192;
      }
      // Far row: 20 entries about 120 pixels apart, staggered by (2 - i % 4) * 20. That gives x
      // 40, 140, 240, 340 and then 520. Every fourth entry uses image 0 and the others image 1,
      // all resting 20 pixels above the view bottom.
      bgDecorLeft = new int[20][3];
      for (int i = 0; i < 20; i++) {
        bgDecorLeft[i][0] = i % 4 == 0 ? 0 : 1;
        bgDecorLeft[i][1] = i * 120 + (2 - i % 4) * 20;
        bgDecorLeft[i][2] = viewHeight - 20;
      }
      bgDecorRight = new int[20][3];
      for (int i = 0; i < 20; i++) {
        bgDecorRight[i][0] = 0;
        bgDecorRight[i][1] = i * 120 + (2 - i % 4) * 20;
        // Near row: same x pattern, always tree image 0. Every third entry sits on the view bottom
        // and the others 8 pixels higher.
        bgDecorRight[i][2] = i % 3 == 0 ? viewHeight : viewHeight + 16 - 24;
      }
      // The sky strip ends 20 pixels above the view bottom, and the water fills from its lower
      // edge down. With viewHeight 188 and a 40 pixel strip, waterLevelY is 128 and waterTopY is
      // 168.
      waterLevelY = viewHeight - skyImage.getHeight() - 20;
      waterTopY = waterLevelY + skyImage.getHeight();
    } catch (IOException ex) {
      ResourceLoader.out.println("NO");
    }
  }

  /**
   * Returns the magnitude for the distance tests. Integer.MIN_VALUE has no positive counterpart,
   * so negating it gives Integer.MIN_VALUE back.
   */
  public static int absValue(int value) {
    if (value > 0) return value;
    return -value;
  }

  /**
   * Race setup menu with two rows. Keys 2 and 8 move with wrap-around and key 13 returns to the
   * logo menu. Confirming row 0 opens the new game menu, and row 1 does nothing here.
   */
  public static void updateUpgradeMenu() {
    for (int i = 0; i < 2; i++) {
      if (menuOffsets[i] != GameCanvas.screenCenterX) menuOffsets[i] += GameCanvas.screenCenterX - menuOffsets[i] >> 1;
    }
    if (GameCanvas.keysPressed[2]) {
      GameCanvas.clearKeys();
      if (--upgradeIndex < 0) upgradeIndex = upgradeItems.length - 1;
    } else if (GameCanvas.keysPressed[8]) {
      GameCanvas.clearKeys();
      if (++upgradeIndex > upgradeItems.length - 1) upgradeIndex = 0;
    } else if (GameCanvas.keysPressed[13]) {
      GameCanvas.clearKeys();
      openLogoMenu();
    }
    if (GameCanvas.keysPressed[5] || GameCanvas.keysPressed[12]) {
      GameCanvas.clearKeys();
      if (upgradeIndex == 0) openNewGameMenu();
    }
  }

  /**
   * Lets other classes in the package save the profile through saveProfile.
   */
  static void saveAllProfile() {
    saveProfile();
  }

  /** Puts every static back to its declared value; the constant tables stay. */
  public static void cleanup() {
    tileStartX = tileStartY = tileSpanX = tileSpanY = tileEndX = tileEndY = viewWidth = viewHeight = 0;
    halfViewWidth = thirdViewHeight = cameraOffsetY = cameraLeadX = targetCamX = targetCamY = camVelX = camVelY = 0;
    camFracX = camFracY = camX = camY = maxCamX = maxCamY = waterLevelY = frameCounter = 0;
    phase = phaseTimer = waterColor = waterTopY = sunY = sunX = gameMode = spareCounter = 0;
    deltaX = deltaY = backdropColor = mainMenuIndex = characterIndex = upgradeIndex = trackIndex = trackScrollTop = 0;
    subMode = newGameIndex = selectedChar = money = highestUnlocked = playerIndex = 0;
    // maxLaps and the two mode values are ordinary fields, so they are restored here too.
    maxLaps = 3;
    MODE_NETWORK_CLIENT = 1;
    MODE_CONTEST = 2;
    raceFinished = hasBackImage = rightReleasePending = leftReleasePending = false;
    showPattern = true;
    skyImage = sunImage = cloudImage = stripeImage = backImage = null;
    bgImages = treeImages = avatarImages = logoImages = splashImages = null;
    // With the pools and lists set to null, every init and load method has to run again before
    // updateRace or paintRace can be used.
    rankings = menuOffsets = particleX = particleY = particleFrame = particleDir = null;
    splashX = splashY = splashFrame = null;
    dogs = null;
    elephants = null;
    barriers = null;
    items = null;
    bombs = null;
    bullets = null;
    explosion = null;
    racers = standings = null;
    dustImages = null;
    bgDecorLeft = bgDecorRight = null;
  }
}
