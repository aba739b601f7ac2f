/*
 * Handles commands on the ad splash. ResourceLoader gets the first chance at each command, and a
 * command labelled "Co" also asks the platform to open a page. Every command that ResourceLoader
 * does not consume ends in an ExitTask.
 */
package app.game;

import app.ResourceLoader;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class CommandHandler implements CommandListener {
    final AdSplashCanvas splash;
    CommandHandler(AdSplashCanvas owner) {
        splash = owner;
    }

    public final void commandAction(Command c, Displayable d) {
        if(ResourceLoader.handleCommand(this, c, d)) return;
        if(c.getLabel().equals("Co"))
            try {
                splash.midlet.platformRequest("http://wap.games.example");
            } catch (ConnectionNotFoundException ex) {
            }
        // A new thread keeps the one-second exit wait off the UI thread.
        Thread t = new Thread(new ExitTask(this));
        t.start();
    }
}
