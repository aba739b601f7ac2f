package bejt.game;

import javax.microedition.lcdui.Image;

public final class ImageRegion
{
  public int x;
  public int y;
  public int width;
  public int height;
  public int frameIndex;
  public int frameCount;

  public static Image spriteSheet;

  public static void cleanup()
  {
    spriteSheet = null;
  }
}
