/*
 * Starts the game: the constructor records itself, builds the game canvas and passes both to the
 * splash, which shows the canvas when it finishes. The lifecycle callbacks pause and resume canvas
 * updates through GameCanvas statics. Music comes from one static MIDI Player, which is replaced
 * whenever a different track number is requested. The soundDisabled flag, set by the user prompt
 * or by a failed load, turns the start and stop calls into no-ops.
 */
package app.game;

import app.BaseMidlet;
import app.ResourceLoader;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class CMidlet extends BaseMidlet {
	static CMidlet instance;
	private static GameCanvas canvas;
	static boolean vibrationOn;
	public static boolean soundDisabled;
	private static Player player;
	/**
	 * -1 is the starting value, so the first playTrack call with any other number loads a track.
	 */
	private static int currentTrack = -1;

	public CMidlet() {
		super(51, 0);
		instance = this;
		canvas = new GameCanvas();
		AdSplashCanvas.instance.showSplash(this, canvas);
	}

	protected void startApp() {
		GameCanvas.resumeUpdates();
	}

	protected void pauseApp() {
		GameCanvas.freezeUpdates();
		// Tells the platform the pause is done, after updates are frozen.
		notifyPaused();
	}

	protected void destroyApp(boolean unconditional) {
	}

	public static void exitGame() {
		GameCanvas.stopLoop();
		AdSplashCanvas.instance.showAd();
	}

	public static void resumePlayer() {
		if (soundDisabled) return;
		try {
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stopPlayer() {
		if (soundDisabled) return;
		try {
			player.stop();
		} catch (Exception e) {
		}
	}

	public static void playTrack(int track) {
		// Asking for the current track again is a no-op, so the tune that is playing does not
		// restart.
		if (track == currentTrack) return;
		try {
			if (player != null) {
				player.stop();
				player.deallocate();
				player.close();
				player = null;
				// The old player is closed and collected before the next one is created, so two
				// players never hold resources at the same time.
				System.gc();
			}
			InputStream is = ResourceLoader.openResource(
					"".getClass(), "/" + track + ".mid", 51, 0);
			player = Manager.createPlayer(is, "audio/midi");
			player.realize();
			((VolumeControl) player.getControl("VolumeControl")).setLevel(100);
			player.prefetch();
			player.setLoopCount(1000);
			currentTrack = track;
		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
			// Any failure turns sound off. currentTrack keeps its old value, so a later call with
			// the same number tries to load again.
			soundDisabled = true;
		}
	}

	/**
	 * Closes the music player and puts every static back to its first value.
	 */
	public static void cleanup() {
		if (player != null) {
			player.close();
			player = null;
		}
		currentTrack = -1;
		instance = null;
		canvas = null;
		vibrationOn = soundDisabled = false;
	}
}
