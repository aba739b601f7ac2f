/*
 * Single shared text box for a name of up to five characters. OK with non-empty text runs the
 * attached callback, and any command ResourceLoader does not take returns the display to the game
 * canvas in full-screen mode.
 */
package bejt.game;

import app.DisplayUtil;
import app.ResourceLoader;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
* TextBox singleton nhập tên, thêm lệnh OK/Cancel và Listener.
*/
public final class NameInputBox extends TextBox
  implements CommandListener
{
  public Callback listener;
  private static NameInputBox instance;

  public static NameInputBox getInstance()
  {
    if (instance == null) {
      instance = new NameInputBox();
    }
    return instance;
  }

  private NameInputBox()
  {
    // Maximum size 5, constraint 0 (any text).
    super("Ten ban:", "", 5, 0);

    addCommand(new Command("OK", Command.OK, 0));
    addCommand(new Command("Cancel", Command.CANCEL, 0));
    setCommandListener(this);
  }

  public final void commandAction(Command cmd, Displayable displayable)
  {
    // Commands consumed here end without switching screens.
    if (ResourceLoader.handleCommand(this, cmd, displayable))
      return;
    if ((cmd.getLabel().equals("OK")) && (this.listener != null))
    {
      // An empty name keeps the box on screen, because returning also skips the switch back to the
      // canvas.
      if (getString().equals("")) {
        return;
      }
      this.listener.invoke();
    }

    DisplayUtil.getDisplay(GameMidlet.instance).setCurrent(GameMidlet.gameCanvas);
    GameMidlet.gameCanvas.setFullScreenMode(true);
  }

  public static void cleanup()
  {
    instance = null;
  }
}
