package app;

import javax.microedition.midlet.MIDlet;

/**
 * Base of every game's MIDlet: keeps the game id and group that the game passes to the runtime,
 * and resets the game's statics through ButtonAction when constructed.
 */
public abstract class BaseMidlet extends MIDlet {
	protected final int gameId;
	protected final int group;

	/**
	 * gameId and group are kept so later calls into the runtime can pass them on.
	 */
	protected BaseMidlet(int gameId, int group) {
		this.gameId = gameId;
		this.group = group;
		// Puts the game's statics back to their first values, so a game started again in the
		// same VM starts from its first state. Indexes run to 20, the end of the largest block;
		// an index a block lacks does nothing.
		for (int index = 0; index <= 20; index++) {
			// The low byte of gameId is placed under 0x5000. For game 51 this gives 0x5033, and
			// for -26 it gives 0x50E6.
			ButtonAction.dispatchCleanup(0x5000 | (gameId & 0xFF), group, index);
		}
	}
}
