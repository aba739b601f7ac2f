/*
 * Waits one second on its own thread, then destroys the splash's MIDlet; an interrupted sleep
 * still exits.
 */
package app.game;

final class ExitTask implements Runnable {
    private CommandHandler owner;
    ExitTask(CommandHandler handler)
    {
        owner = handler;
    }
    public final void run() {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException x) {
            x.printStackTrace();
        }

        owner.splash.midlet.notifyDestroyed();
    }
}
