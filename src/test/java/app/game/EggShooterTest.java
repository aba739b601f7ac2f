/*
 * Drives one egg shooter session from start to exit as a chain of tests. JUnit's name order runs
 * j01 to j28 and then the two z tests, and each test starts on the screen the one before left.
 * Keys go through the emulator's named buttons or straight into the display and canvas. The game's
 * private state is read and set through Egg's reflection helpers, and pictures are checked by
 * pixel colour in the last frame. Egg.calm and freeze park the loop so a test can place eggs
 * before resuming it.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import app.DisplayUtil;
import app.Emulator;

/** The jobs of the egg shooter, played in order through its MIDlet with MicroEmulator's keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EggShooterTest {

	/**
	 * Egg.start runs once for the class, so all tests share one MIDlet and its statics, and the
	 * game's link and exit requests land in Egg.requests and Egg.destroyed.
	 */
	@BeforeClass
	public static void startGame() {
		Egg.start();
	}

	/**
	 * Counts pixels of exactly the given RGB in the last frame over the half-open box x0..x1-1 by
	 * y0..y1-1; an empty box gives 0. For example 40..136 by 60..160 covers 96 * 100 = 9600
	 * pixels.
	 */
	private static int count(int color, int x0, int y0, int x1, int y1) {
		int n = 0;
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				if (Emulator.pixel(x, y) == color) n++;
			}
		}
		return n;
	}

	/**
	 * Reaches the running MIDlet's display so a test can send raw key codes that no named device
	 * button produces.
	 */
	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	@Test
	public void j01_partnerSplashOnWhite() {
		Emulator.waitFor("partner logo on white", 3000, new Emulator.Condition() {
			public boolean holds() {
				// The null check comes first because pixel reads the stored frame, which stays
				// null until the first repaint.
				return Emulator.frame() != null && Emulator.pixel(88, 110) == 0x2040A0 && Emulator.pixel(2, 2) == 0xFFFFFF;
			}
		});
	}

	@Test
	public void j02_logoSplashThenScreensBuilt() {
		// Waits for the second splash, then takes helpScreen as the sign that the screens are
		// built and checks the other three right after.
		Emulator.waitFor("logo on black", 5000, new Emulator.Condition() {
			public boolean holds() {
				return Emulator.pixel(88, 110) == 0x3060C0 && Emulator.pixel(2, 2) == 0;
			}
		});
		Emulator.waitFor("screens built", 5000, new Emulator.Condition() {
			public boolean holds() {
				return GameCanvas.helpScreen != null;
			}
		});
		assertNotNull(GameCanvas.menuScreen);
		assertNotNull(GameCanvas.playScreen);
		assertNotNull(GameCanvas.scoreScreen);
	}

	@Test
	public void j03_soundPromptYes() {
		// The prompt text is compared by identity with Strings.soundPrompt, and its left label is
		// the Vietnamese yes since no settings are stored; SOFT1 answers yes and must leave sound
		// enabled.
		Egg.waitScreen("sound prompt", GameCanvas.dialogScreen);
		assertSame(Strings.soundPrompt, Egg.get(GameCanvas.dialogScreen, "text"));
		assertEquals("CÓ", GameCanvas.dialogScreen.leftLabel);
		Emulator.press("SOFT1");
		Egg.waitScreen("menu after YES", GameCanvas.menuScreen);
		assertFalse(CMidlet.soundDisabled);
	}

	@Test
	public void j04_menuIntroThenInput() {
		// The menu intro runs first: a DOWN pressed while the whole egg shows leaves the selection
		// at 0. Only after introActive goes false does DOWN then UP move it from 0 to 1 and back.
		assertTrue(((Boolean) Egg.get(GameCanvas.menuScreen, "introActive")).booleanValue());
		Emulator.waitFor("whole egg", 2000, new Emulator.Condition() {
			public boolean holds() {
				return count(0xFFF0C0, 40, 60, 136, 160) > 2000;
			}
		});
		Emulator.press("DOWN");
		assertEquals(0, Egg.selected());
		Emulator.waitFor("cracked egg", 10000, new Emulator.Condition() {
			public boolean holds() {
				return count(0xC09060, 40, 60, 136, 160) > 2000;
			}
		});
		Egg.waitIntro();
		Emulator.press("DOWN");
		assertEquals(1, Egg.selected());
		Emulator.press("UP");
		assertEquals(0, Egg.selected());
	}

	@Test
	public void j05_menuNavigationSkipsBlanksAndGoesBack() {
		// SELECT on row 0 opens the play page. Two DOWNs land on row 3 and one UP returns to row
		// 1, so row 2 is skipped both ways, and choosing row 3 goes back to page 0.
		Emulator.press("SELECT");
		assertEquals(Strings.PLAY_MENU, Egg.menuPage());
		Emulator.press("DOWN");
		Emulator.press("DOWN");
		assertEquals(3, Egg.selected());
		Emulator.press("UP");
		assertEquals(1, Egg.selected());
		Egg.choose(3);
		assertEquals(0, Egg.menuPage());
	}

	@Test
	public void j06_newGameOpensModePage() {
		// Row 0 of the main menu opens the mode page, whose first row is the straight mode in
		// Vietnamese.
		Egg.choose(0);
		assertEquals(Strings.PLAY_MENU, Egg.menuPage());
		assertEquals("BẮN THẲNG", Strings.menuTexts[Strings.PLAY_MENU][0]);
	}

	@Test
	public void j07_straightShotGoesUp() {
		// The gun starts at Ball.bound / 2. After LEFT moves it, the shot leaves from the gun's
		// new x with dx 0 and is already above the gun when checked.
		Egg.choose(0);
		assertSame(GameCanvas.playScreen, GameCanvas.screen);
		int x = Egg.gun().x;
		assertEquals(Ball.bound / 2, x);
		Emulator.hold("LEFT", 300);
		assertTrue(Egg.gun().x < x);
		x = Egg.gun().x;
		Emulator.press("SELECT");
		assertTrue(Egg.shotFlying());
		assertEquals(0, Egg.shot().dx);
		assertEquals(x, Egg.shot().x);
		assertTrue(Egg.shot().y < Egg.gun().y);
	}

	@Test
	public void j08_slantingShotBouncesOffWall() {
		// SOFT1 in play opens the pause menu, whose row 1 leads to the main menu; rows 0 then 1
		// start the slanting mode. calm sets aim to 1, so the first shot heads right until the
		// wall turns dx negative.
		Emulator.press("SOFT1");
		Egg.choose(1);
		Egg.choose(0);
		Egg.choose(1);
		assertSame(GameCanvas.playScreen, GameCanvas.screen);
		Egg.calm();
		GameCanvas.resumeUpdates();
		Emulator.press("SELECT");
		assertTrue("aimed right at first", Egg.shot().dx > 0);
		Emulator.waitFor("bounce off the right wall", 2000, new Emulator.Condition() {
			public boolean holds() {
				return Egg.shot().dx < 0;
			}
		});
		assertTrue(Egg.shot().x <= Ball.bound);
	}

	@Test
	public void j09_specialEggToolCaught() {
		// Hitting the special egg (kind 1) turns it into a tool (kind 2) and scores 10. Holding
		// RIGHT until the score reaches 110 catches the tool for 100 more and frees its slot to
		// -1.
		Egg.calm();
		Ball gun = Egg.gun();
		// Still the slanting game: the shot meets the egg 60 px right of the gun.
		Egg.putEgg(0, 1, gun.x + 60, gun.y - 60, 0, 0);
		GameCanvas.resumeUpdates();
		Emulator.press("SELECT");
		Emulator.waitFor("tool released", 2000, new Emulator.Condition() {
			public boolean holds() {
				return Egg.kind(0) == 2;
			}
		});
		assertEquals(10, Egg.score());
		Emulator.holdUntil("RIGHT", "tool caught", 3000, new Emulator.Condition() {
			public boolean holds() {
				return Egg.score() == 110;
			}
		});
		assertEquals(-1, Egg.kind(0));
	}

	@Test
	public void j10_scoreShown() {
		// Counts black pixels in the top-right strip 130..173 by 2..15, where the score from j09
		// should be drawn.
		int dark = count(0, 130, 2, 174, 16);
		assertTrue("score digits drawn", dark > 10);
	}

	@Test
	public void j11_undoTakesBackLastShot() {
		// Hitting the plain egg in slot 2 raises the score from 110 to 120. SOFT2 undoes that
		// shot, putting the slot back as kind 0 at its old y and the score back to 110.
		Egg.calm();
		Ball gun = Egg.gun();
		Egg.putEgg(2, 0, gun.x + 60, gun.y - 60, 0, 0);
		GameCanvas.resumeUpdates();
		Emulator.press("SELECT");
		Emulator.waitFor("egg hit", 2000, new Emulator.Condition() {
			public boolean holds() {
				return Egg.kind(2) == -1;
			}
		});
		assertEquals(120, Egg.score());
		Emulator.press("SOFT2");
		assertEquals(0, Egg.kind(2));
		assertEquals(gun.y - 60, Egg.egg(2).y);
		assertEquals(110, Egg.score());
	}

	@Test
	public void j12_gameOverEntersTable() {
		Egg.calm();
		// An egg dropped with dy 1024 from 30 px above the gun ends the game. The 110 must top the
		// score table and be highlighted as row 0, and SOFT2 returns to main menu page 0.
		Egg.putEgg(3, 0, 0, Egg.gun().y - 30, 0, 1024);
		GameCanvas.resumeUpdates();
		Egg.waitScreen("high score table", GameCanvas.scoreScreen);
		assertEquals(110, ((int[]) Egg.get(GameCanvas.scoreScreen, "scores"))[0]);
		assertEquals(0, Egg.getInt(GameCanvas.scoreScreen, "highlight"));
		Emulator.press("SOFT2");
		assertSame(GameCanvas.menuScreen, GameCanvas.screen);
		assertEquals(0, Egg.menuPage());
	}

	@Test
	public void j13_pauseAndResume() {
		// With no game kept, LOAD GAME opens the play page instead. Row 0 there starts a straight
		// game whose score is set to 30, and pausing and then choosing row 0 resumes it with 30
		// intact.
		Egg.choose(1);
		assertEquals("LOAD GAME with none kept", Strings.PLAY_MENU, Egg.menuPage());
		Egg.choose(0);
		Egg.calm();
		Egg.set(GameCanvas.playScreen, "score", Integer.valueOf(30));
		GameCanvas.resumeUpdates();
		Emulator.press("SOFT1");
		assertSame(GameCanvas.menuScreen, GameCanvas.screen);
		assertEquals(Strings.PAUSE_MENU, Egg.menuPage());
		Egg.choose(0);
		assertSame(GameCanvas.playScreen, GameCanvas.screen);
		assertEquals(30, Egg.score());
	}

	@Test
	public void j14_loadGameContinuesKeptGame() {
		// Leaving through the pause menu keeps the game, so Images.saveExists turns true. LOAD
		// GAME then restores the score of 30 and clears the flag, and the last two steps go back
		// to the main menu.
		Emulator.press("SOFT1");
		Egg.choose(1);
		assertEquals(0, Egg.menuPage());
		assertTrue(Images.saveExists);
		Egg.choose(1);
		assertSame(GameCanvas.playScreen, GameCanvas.screen);
		assertEquals(30, Egg.score());
		assertFalse(Images.saveExists);
		Emulator.press("SOFT1");
		Egg.choose(1);
	}

	@Test
	public void j15_highScorePage() {
		// Row 2 of the main menu shows the score table, and SOFT2 leaves it.
		Egg.choose(2);
		assertSame(GameCanvas.scoreScreen, GameCanvas.screen);
		Emulator.press("SOFT2");
		assertSame(GameCanvas.menuScreen, GameCanvas.screen);
	}

	@Test
	public void j16_highScoresKept() {
		// The stored table is 20 bytes with 110 in byte 3, and a newly built HighScoreScreen reads
		// 110 back as its first score, so the table outlives the screen object.
		byte[] data = GameAssets.loadBytes("EggHS");
		assertEquals(20, data.length);
		assertEquals(110, data[3] & 0xFF);
		assertEquals(110, ((int[]) Egg.get(new HighScoreScreen(), "scores"))[0]);
	}

	@Test
	public void j17_volumeToggle() {
		// Row 3 opens settings, and row 0 there flips CMidlet.soundDisabled, so two picks end with
		// sound back on.
		Egg.choose(3);
		assertEquals(Strings.SETTINGS_MENU, Egg.menuPage());
		Egg.choose(0);
		assertTrue(CMidlet.soundDisabled);
		Egg.choose(0);
		assertFalse(CMidlet.soundDisabled);
	}

	@Test
	public void j18_vibrationToggle() {
		// Vibration starts on, and row 1 of settings switches it off.
		assertTrue(CMidlet.vibrationOn);
		Egg.choose(1);
		assertFalse(CMidlet.vibrationOn);
	}

	@Test
	public void j19_languageRelabels() {
		// Row 2 switches the language from 1 to 0, and the soft-key labels of screens already
		// built and the menu texts turn English at once.
		Egg.choose(2);
		assertEquals(0, Strings.language);
		assertEquals("UNDO", GameCanvas.playScreen.rightLabel);
		assertEquals("YES", GameCanvas.dialogScreen.leftLabel);
		assertEquals("NEW GAME", Strings.menuTexts[0][0]);
	}

	@Test
	public void j20_settingsSavedAndReadAtStart() {
		// Leaving settings writes a 5-byte config whose bytes 1 and 3 are zero. With the loop
		// frozen, the statics are set to other values, and a new MenuScreen puts back vibration
		// off and language 0 from the store before updates resume.
		Egg.choose(3);
		assertEquals(0, Egg.menuPage());
		byte[] data = GameAssets.loadBytes("EggCfg");
		assertEquals(5, data.length);
		assertEquals(0, data[1]);
		assertEquals(0, data[3]);
		Egg.freeze();
		CMidlet.vibrationOn = true;
		Strings.language = 1;
		new MenuScreen();
		assertFalse(CMidlet.vibrationOn);
		assertEquals(0, Strings.language);
		GameCanvas.resumeUpdates();
	}

	@Test
	public void j21_helpPagesWrap() {
		// Row 4 opens help. One SOFT1 makes pageIndex 2, the next brings it back to 0, and SOFT2
		// returns to the menu.
		Egg.choose(4);
		assertSame(GameCanvas.helpScreen, GameCanvas.screen);
		Emulator.press("SOFT1");
		assertEquals(2, Egg.getInt(GameCanvas.helpScreen, "pageIndex"));
		Emulator.press("SOFT1");
		assertEquals(0, Egg.getInt(GameCanvas.helpScreen, "pageIndex"));
		Emulator.press("SOFT2");
		assertSame(GameCanvas.menuScreen, GameCanvas.screen);
	}

	@Test
	public void j22_moreGamesOpensLink() {
		// Row 5 asks the platform to open a link, which Egg records instead of opening, and the
		// menu stays current.
		Egg.choose(5);
		assertEquals("http://wap.games.example", Egg.requests.get(0));
		assertSame(GameCanvas.menuScreen, GameCanvas.screen);
	}

	@Test
	public void j25_menuMusicLoaded() {
		// By this point the menu music player exists and track 0 is the current one.
		assertNotNull(Egg.get(CMidlet.class, "player"));
		assertEquals(0, Egg.getInt(CMidlet.class, "currentTrack"));
	}

	@Test
	public void j26_appPauseFreezesLoop() {
		// The sparkY array is fetched once and checked in place: while paused its first entry must
		// not change over 300 ms, and after startApp it must.
		MIDletBridge.getMIDletAccess().pauseApp();
		int[] sparkY = (int[]) Egg.get(GameCanvas.menuScreen, "sparkY");
		int before = sparkY[0];
		Emulator.sleep(300);
		assertEquals(before, sparkY[0]);
		try {
			MIDletBridge.getMIDletAccess().startApp();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Emulator.sleep(300);
		assertTrue(before != sparkY[0]);
	}

	@Test
	public void j27_otherSoftKeyCodesAndKeyZero() {
		// On help, raw code -21 turns the page like SOFT1 and -22 leaves like SOFT2. Code 48, the
		// MIDP code for key 0, keeps keys[5] true only while it is held.
		Egg.choose(4);
		display().keyPressed(-21);
		Emulator.sleep(150);
		display().keyReleased(-21);
		assertEquals(2, Egg.getInt(GameCanvas.helpScreen, "pageIndex"));
		display().keyPressed(48);
		Emulator.sleep(100);
		assertTrue(Screen.keys[5]);
		display().keyReleased(48);
		Emulator.sleep(100);
		assertFalse(Screen.keys[5]);
		display().keyPressed(-22);
		Emulator.sleep(150);
		display().keyReleased(-22);
		assertSame(GameCanvas.menuScreen, GameCanvas.screen);
	}

	@Test
	public void j28_touchRowsPlayAndSoftCorners() {
		// Aims a touch inside menu row 2, taking seven 24-pixel rows centred in the 220-pixel
		// screen: (220 - 168) / 2 = 26, plus 2 * 24 = 74, plus 5 gives y 79.
		int rowY = (220 - 24 * 7) / 2 + 2 * 24 + 5;
		// A press selects the row and its release acts on it, opening the score table.
		GameCanvas.instance.pointerPressed(88, rowY);
		Emulator.sleep(150);
		assertEquals(2, Egg.selected());
		GameCanvas.instance.pointerReleased(88, rowY);
		Egg.waitScreen("table by touch", GameCanvas.scoreScreen);
		// A release near the bottom-right corner works as the right soft key; later one near the
		// bottom-left works as the left soft key, which pauses play.
		GameCanvas.instance.pointerReleased(170, 215);
		Egg.waitScreen("back by right corner", GameCanvas.menuScreen);
		Egg.choose(0);
		Egg.choose(0);
		Egg.calm();
		GameCanvas.resumeUpdates();
		// In play a press moves the gun so its sprite is centred on the touch, x = 40 - frameWidth
		// / 2, and the release fires.
		GameCanvas.instance.pointerPressed(40, 150);
		Emulator.sleep(150);
		assertEquals(40 - Images.eggSprites.frameWidth / 2, Egg.gun().x);
		GameCanvas.instance.pointerReleased(40, 150);
		Emulator.sleep(150);
		assertTrue(Egg.shotFlying());
		GameCanvas.instance.pointerReleased(5, 215);
		Emulator.sleep(150);
		assertEquals(Strings.PAUSE_MENU, Egg.menuPage());
		// Row 1 of the pause menu leaves play for the main menu, where the z tests begin.
		Egg.choose(1);
	}

	@Test
	public void z23_exitPromptNoThenYes() {
		// The z prefix sorts both exit tests after every j test, because they end the MIDlet. Row
		// 6 asks to exit: SOFT2 says no and keeps the menu, while SOFT1 says yes, stops the loop
		// and shows an Alert.
		Egg.choose(6);
		assertSame(Strings.exitPrompt, Egg.get(GameCanvas.dialogScreen, "text"));
		Emulator.press("SOFT2");
		assertSame(GameCanvas.menuScreen, GameCanvas.screen);
		Egg.choose(6);
		Emulator.press("SOFT1");
		assertFalse(((Boolean) Egg.get(GameCanvas.class, "running")).booleanValue());
		assertTrue(DisplayUtil.getDisplay(CMidlet.instance).getCurrent() instanceof Alert);
	}

	@Test
	public void z24_exitOfferCoOpensLinkKhongExits() throws Exception {
		// The Alert is kept before answering, since the MIDlet is destroyed afterwards. SOFT2
		// picks Co, which opens the link at once but destroys only after a delay within 2 seconds.
		Displayable ad = DisplayUtil.getDisplay(CMidlet.instance).getCurrent();
		Egg.requests.clear();
		Emulator.press("SOFT2");
		assertEquals("Co opens the link", "http://wap.games.example", Egg.requests.get(0));
		assertFalse("exit waits a second", Egg.destroyed);
		Emulator.waitFor("exit after Co", 2000, new Emulator.Condition() {
			public boolean holds() {
				return Egg.destroyed;
			}
		});
		// The MIDlet is gone now; the ad's other answer is given to its listener as the emulator would.
		Egg.destroyed = false;
		// Displayable's private getCommands and getCommandListener are called by reflection to
		// find the Khong command and hand it to the listener directly.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		Command khong = null;
		for (Object c : (Vector) commands.invoke(ad)) {
			if (((Command) c).getLabel().equals("Khong")) khong = (Command) c;
		}
		((CommandListener) listener.invoke(ad)).commandAction(khong, ad);
		// Khong must also wait before exiting and must open no link, so the request list still
		// holds only the one from Co.
		Emulator.sleep(300);
		assertFalse(Egg.destroyed);
		Emulator.waitFor("exit after Khong", 2000, new Emulator.Condition() {
			public boolean holds() {
				return Egg.destroyed;
			}
		});
		assertEquals(1, Egg.requests.size());
	}
}
