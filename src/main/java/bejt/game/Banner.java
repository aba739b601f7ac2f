package bejt.game;

import javax.microedition.lcdui.Graphics;

/**
* Thông báo hai dòng hiện trên màn hình trong một số nhịp: show() bật, tick() đếm nhịp và tắt khi hết thời gian, paint() vẽ.
*/
public final class Banner
{
  private static String title;
  private static String subtitle;
  private static int timer;
  private static int duration;

  /**
   * The timer counts up from 1 while shown and drops to 0 once it reaches duration. With duration
   * 100, paint shows the text for 99 ticks.
   */
  public static void tick()
  {
    if (timer > 0)
    {
      timer += 1;
    }

    if (timer >= duration)
    {
      timer = 0;
    }
  }

  public static void paint(Graphics g)
  {
    if (timer == 0)
    {
      return;
    }

    // Undoes any camera translation so the text lands at fixed screen positions.
    g.translate(-g.getTranslateX(), -g.getTranslateY());

    MenuFont.drawText(g, title, RaceScene.halfViewWidth, RaceScene.thirdViewHeight - 20, 2);
    FontRenderer.drawText(g, subtitle, RaceScene.halfViewWidth, RaceScene.thirdViewHeight - 5 , 2);
  }

  public static void show(String title, String subtitle, int duration)
  {
    Banner.title = title;
    Banner.subtitle = subtitle;

    Banner.duration = duration;

    timer = 1;
  }

  static
  {
    duration = 100;
  }

  public static void cleanup()
  {
    title = subtitle = null;
    timer = 0;
    duration = 100;
  }
}
