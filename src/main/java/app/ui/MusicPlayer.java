/*
 * Plays music through the Mobile Media API in two ways: one looping background track opened by
 * play(), and two prefetched short clips that a polling thread starts once setPendingTrack picks
 * one. The shared volume gates both and is scaled by 20 into a VolumeControl level. pause, resume
 * and setVolume act only on the looping track. init() must run before setPendingTrack has any
 * effect, and cleanup() stops the thread and closes every player so that init() can build them
 * again.
 */
package app.ui;

import java.io.IOException;

import app.ResourceLoader;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements Runnable{
	private static Player [] players;
	/**
	 * Index into players of the clip the thread should start next; -1 means none.
	 */
	private static int pendingTrack = -1;
	private static Player currentPlayer;
	private static Thread musicThread;
	public static int volume;
	private static MusicPlayer instance;
	private static boolean running;

	public static void init() {
		// Guarded so that repeated calls build the players and the thread only once, until
		// cleanup() clears instance.
		if (instance == null) {
			players = new Player[2];
			try {
				players[0] = Manager.createPlayer(ResourceLoader.openResource("".getClass(), "/put.mid", -26, 0), "audio/midi");
				players[0].prefetch();
				players[1] = Manager.createPlayer(ResourceLoader.openResource("".getClass(), "/score.mid", -26, 0), "audio/midi");
				players[1].prefetch();
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (MediaException ex) {
				ex.printStackTrace();
			}
			instance = new MusicPlayer();
			running = true;
			musicThread = new Thread(instance);
			musicThread.start();
		}
	}

	public static void setPendingTrack(int track) {
		MusicPlayer.pendingTrack = track;
	}

	public static void pause() {
		if (currentPlayer != null && currentPlayer.getState() == Player.STARTED) {
			try {
				currentPlayer.stop();
			} catch (MediaException ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void resume() {
		if (currentPlayer != null) {
			try {
				if (volume > 0) {
					currentPlayer.start();
				}
			} catch (MediaException ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void release() {
		if (currentPlayer != null) {
			if (currentPlayer.getState() == Player.STARTED) {
				try {
					currentPlayer.stop();
				} catch (MediaException ex) {
					ex.printStackTrace();
				}
			}
			currentPlayer.close();
			currentPlayer = null;
		}
	}

	public static void play(String resource) {
		// Closing the previous track first keeps at most one looping player open.
		release();
		try {
			currentPlayer = Manager.createPlayer(ResourceLoader.openResource("".getClass(), resource, -26, 0), "audio/midi");
			// A count of -1 makes the track repeat until it is stopped.
			currentPlayer.setLoopCount(-1);
			// At volume 0 the track is created but left stopped; otherwise it starts and volume *
			// 20 sets the level, so volume 3 gives 60 and 5 gives 100.
			if (volume > 0) {
				currentPlayer.start();
                ((VolumeControl) currentPlayer.getControl("VolumeControl")).setLevel(volume * 20);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (MediaException ex) {
			ex.printStackTrace();
		}
	}

	public static void setVolume(int volume) {
		if (currentPlayer != null && currentPlayer.getState() != Player.CLOSED) {
			try {
				if (volume > 0) {
					currentPlayer.start();
                    ((VolumeControl) currentPlayer.getControl("VolumeControl")).setLevel(volume * 20);
				} else {
					currentPlayer.stop();
				}
			} catch (MediaException ex) {
				ex.printStackTrace();
			}
		}
		// Stored after the player is adjusted; later play() and resume() calls read it.
		MusicPlayer.volume = volume;
	}

	public void run() {
		while (running) {
			// Only indices inside players are played, and any other value stays pending without
			// effect.
			if (pendingTrack > -1 && pendingTrack < players.length) {
				try {
					if (volume > 0) {
                        ((VolumeControl) players[pendingTrack].getControl("VolumeControl")).setLevel(volume * 20);
						// Rewinding lets a clip that is still playing, or already finished,
						// restart from its beginning.
						players[pendingTrack].setMediaTime(0L);
						players[pendingTrack].start();
					}
					// Cleared even at volume 0, so a clip asked for while muted is dropped rather
					// than played later; if start throws, this line is skipped and the next poll
					// tries again.
					pendingTrack = -1;
				} catch (MediaException ex) {
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) {
			}
		}
	}

	/**
	 * Ends the thread and closes every player, so the next init() starts afresh.
	 */
	public static void cleanup() {
		running = false;
		if (musicThread != null) {
			try {
				// Waits for run() to see running cleared, which takes at most about one 50 ms
				// sleep plus a play attempt.
				musicThread.join();
			} catch (InterruptedException ex) {
			}
		}
		if (players != null) {
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					players[i].close();
				}
			}
		}
		if (currentPlayer != null) {
			currentPlayer.close();
		}
		players = null;
		currentPlayer = null;
		pendingTrack = -1;
		volume = 0;
		instance = null;
		musicThread = null;
	}
}
