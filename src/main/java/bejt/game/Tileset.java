package bejt.game;

import javax.microedition.lcdui.Image;

/**
* Vật phẩm nhặt trên đường đua: kind 0 bom, 1 tên lửa, 2 tăng tốc; cooldown là số nhịp còn ẩn.
*/
public final class Tileset
{
  public static Image[] images;
  public int x;
  public int y;
  public int kind;
  public int cooldown;

  /**
   * Drops the shared images so they can be collected; nothing here reloads them.
   */
  public static void cleanup()
  {
    images = null;
  }
}
