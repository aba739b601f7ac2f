package bejt.game;

import app.ResourceLoader;

/**
* Nhật ký kết nối, ghi ra luồng gỡ lỗi.
*/
public final class LogScreen
{
  private static LogScreen instance;

  /**
   * Built on first call. After cleanup, the next call makes a fresh one.
   */
  public static LogScreen getInstance()
  {
    if (instance == null) {
      instance = new LogScreen();
    }
    return instance;
  }

  public final void log(String s)
  {
    ResourceLoader.out.println(s);
  }

  public static void cleanup()
  {
    instance = null;
  }
}
