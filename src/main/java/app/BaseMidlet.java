package app;

import javax.microedition.midlet.MIDlet;

/**
 * Base of every game's MIDlet: keeps the game id and group that the game passes to the runtime.
 */
public abstract class BaseMidlet extends MIDlet {
	protected final int gameId;
	protected final int group;

	protected BaseMidlet(int gameId, int group) {
		this.gameId = gameId;
		this.group = group;
	}
}
