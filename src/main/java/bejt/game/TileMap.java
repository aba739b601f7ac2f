/*
 * A level is a fixed 300 by 11 grid stored row-major, index y * width + x, with one tile code byte
 * per cell read in that order. load turns each code into a flag bit mask once, and Player2 queries
 * those masks through hasFlag. draw covers only the tile range that RaceScene computes for the
 * camera. tileSheet stays loaded across levels until cleanup.
 */
package bejt.game;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ResourceLoader;

/**
* Bản đồ ô của level: nạp mã ô từ "/data" + level, tính cờ địa hình cho từng ô, vẽ các ô trong vùng camera, truy vấn cờ tại một điểm và làm tròn tọa độ về mép ô.
*/
public final class TileMap
{
  public static int width;
  public static int height;
  public static int pixelWidth;
  public static int pixelHeight;
  private static byte[] tiles;
  private static int[] flags;
  private static Image tileSheet;
  public static int tileSize;

  public static void load(int level)
  {
    width = 300;
    height = 11;

    // With 24-pixel tiles the map is 7200 by 264 pixels.
    pixelWidth = (width * tileSize);
    pixelHeight = (height * tileSize);
    try
    {
      InputStream is = ResourceLoader.openResource("".getClass(), "/data" + level, 53, 0);
      tiles = new byte[width * height];
      flags = new int[width * height];

      for (int i = 0; i < width * height; i++) {
        // A read past the end of the stream gives -1, which sets no flag and draws nothing.
        tiles[i] = (byte)is.read();
        // Codes map to bits: 2 for any positive code except 9, 4 for codes 4, 5 and 7, 8 for codes
        // 4, 6 and 8, 16 for code 2, 32 for code 3, and 64 for code 9. Code 4 therefore gets 2|4|8
        // = 14.
        if ((tiles[i] > 0) && (tiles[i] != 9)) flags[i] |= 2;
        if ((tiles[i] == 4) || (tiles[i] == 5) || (tiles[i] == 7)) flags[i] |= 4;
        if ((tiles[i] == 4) || (tiles[i] == 6) || (tiles[i] == 8)) flags[i] |= 8;
        if (tiles[i] == 2) flags[i] |= 16;
        if (tiles[i] == 3) flags[i] |= 32;
        if (tiles[i] == 9) flags[i] |= 64;
      }
      is.close();
    }
    catch (Exception e) {
      ResourceLoader.out.println("No");
      // A missing or unreadable level clears GameCanvas.running.
      GameCanvas.running = false;
    }

    try
    {
      // The sheet is loaded only once and reused by every later level.
      if (tileSheet == null) tileSheet = ResourceLoader.loadImage("/tilemap.png", 53, 0);
      System.gc();
    }
    catch (Exception e)
    {
      GameCanvas.running = false;
    }
  }

  public static final void draw(Graphics g) {
    for (int x = RaceScene.tileStartX; x < RaceScene.tileEndX; x++) {
      for (int y = RaceScene.tileStartY; y < RaceScene.tileEndY; y++) {
        // Code 0 is empty. Code n is drawn from the sheet's (n-1)th 24-pixel row, so code 3 comes
        // from y = 48.
        int t = tiles[(y * width + x)] - 1;
        if (t >= 0)
          g.drawRegion(tileSheet, 0, t * tileSize, tileSize, tileSize, 0, x * tileSize, y * tileSize, 0);
      }
    }
  }

  public static final boolean hasFlag(int px, int py, int flag) {
    // True only when every bit of flag is set. Pixels map to tiles by integer division, so (50,
    // 30) reads column 2, row 1, index 302. Callers must keep the point inside the map.
    if ((flags[((py / tileSize) * width + px / tileSize)] & flag) == flag) return true;
    return false;
  }

  public static final int snapToTile(int px) {
    // Rounds down to a multiple of 24, so 50 becomes 48.
    return px / tileSize * tileSize;
  }

  static
  {
    tileSize = 24;
  }

  public static void cleanup()
  {
    width = height = pixelWidth = pixelHeight = 0;
    tiles = null;
    flags = null;
    tileSheet = null;
  }
}
