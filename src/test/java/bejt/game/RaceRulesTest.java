/*
 * Tests the race rules by calling RaceScene's updates directly. start() waits for the main menu
 * (state 4), then parks screenState at 2, and release() restores that and clears every key after
 * each test. load() builds four lobby slots and runs one loading pass of GameMidlet. Tests then
 * place racers by hand, set key flags and step frames: index 6 runs right, 4 runs left, 2 jumps
 * and a press of 5 uses the held item.
 */
package bejt.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import app.Emulator;

/**
 * The race rules, run frame by frame on the test thread. The MIDlet is started only for its images and record
 * stores; its loop is parked on the loading state, which updates nothing.
 */
public class RaceRulesTest {

	@BeforeClass
	public static void start() {
		Emulator.start("bejt.game.GameMidlet");
		Emulator.waitFor("main menu", 8000, new Emulator.Condition() {
			public boolean holds() {
				return GameCanvas.screenState == 4;
			}
		});
		GameCanvas.screenState = 2;
	}

	@After
	public void release() {
		GameCanvas.screenState = 2;
		// All 14 held flags are cleared so a key held in one test cannot drive the next.
		for (int i = 0; i < 14; i++) {
			GameCanvas.keysHeld[i] = false;
		}
		GameCanvas.clearKeys();
		GameCanvas.hideDialog();
	}

	/** Loads a track as a practice or career race does; slot values 2 human, 0 AI, 1 empty. */
	static void load(int track, int local, int[] values) {
		// A fresh array each time, so no slot from an earlier test survives.
		LobbyScreen.slots = new SlotInfo[4];
		for (int i = 0; i < 4; i++) {
			LobbyScreen.slots[i] = new SlotInfo();
			LobbyScreen.slots[i].value = values[i];
			LobbyScreen.slots[i].character = i;
			LobbyScreen.slots[i].name = "r" + i;
		}
		LobbyScreen.localSlot = local;
		RaceScene.gameMode = 2;
		GameMidlet.level = track;
		// With nextState 2, run() loads the track on this thread and returns; phase is then forced
		// to 1 for updateRace.
		GameMidlet.nextState = 2;
		GameMidlet.instance.run();
		RaceScene.phase = 1;
	}

	static Player2 alone(int track) {
		load(track, 0, new int[] {2, 1, 1, 1});
		return RaceScene.racers[0];
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			RaceScene.updateRace();
		}
	}

	static void place(Player2 p, int x, int y, int dir) {
		p.x = x;
		p.y = y;
		p.dir = dir;
		p.state = 1;
		p.velX = 0;
		p.velY = 0;
	}

	/** Top solid row of a column on the racing line. */
	static int surface(int col) {
		// Tiles are 24 px: this probes the column's centre one pixel into each row, from row 4
		// down, until a tile with flag 2; for column 16 that is x 396.
		int row = 4;
		while (!TileMap.hasFlag(col * 24 + 12, row * 24 + 1, 2)) {
			row++;
		}
		return row;
	}

	@Test
	public void terrainSetsTheRunSpeedOfEachCharacter() {
		Player2 p = alone(1);
		boolean[] seen = new boolean[4];
		for (int col = 16; col < 286; col++) {
			int row = surface(col);
			int x = col * 24 + 12;
			place(p, x, row * 24, 1);
			// Flag 16 or 32 on the ground tile, or 64 on the tile above, picks the step table;
			// every type must match it, and all four terrains must occur in columns 16 to 285.
			int kind = TileMap.hasFlag(x, row * 24 + 1, 16) ? 1 : TileMap.hasFlag(x, row * 24 + 1, 32) ? 2
					: TileMap.hasFlag(x, row * 24 - 1, 64) ? 3 : 0;
			seen[kind] = true;
			for (int type = 0; type < 4; type++) {
				p.type = type;
				int[] table = kind == 1 ? Player2.stepUp : kind == 2 ? Player2.stepFall
						: kind == 3 ? Player2.stepDown : Player2.stepNormal;
				assertEquals("col " + col, table[type], p.getStep());
			}
		}
		for (int k = 0; k < 4; k++) {
			assertTrue("terrain " + k, seen[k]);
		}
		p.type = 0;
		int col = 40;
		// Looks for ground with the same surface three columns on and no 16 or 32 flag; from
		// column 40 two running frames must reach 960 + 2 * stepNormal[0].
		while (surface(col) != surface(col + 3) || TileMap.hasFlag(col * 24, surface(col) * 24 + 1, 16 | 32)) {
			col++;
		}
		place(p, col * 24, surface(col) * 24, 1);
		GameCanvas.keysHeld[6] = true;
		frames(2);
		assertEquals(col * 24 + 2 * Player2.stepNormal[0], p.x);
	}

	@Test
	public void wallsStopRunnersAndEveryCharacterJumpsThem() {
		Player2 p = alone(2);
		int wall = 32;
		// A flag-4 column whose surface is higher than the previous one is a wall; racers start 40
		// px before it on the lower ground, one row below its top.
		while (!(TileMap.hasFlag(wall * 24 + 12, surface(wall) * 24 + 1, 4) && surface(wall) < surface(wall - 1))) {
			wall++;
		}
		int top = surface(wall) * 24;
		for (int type = 0; type < 4; type++) {
			p.type = type;
			place(p, wall * 24 - 40, top + 24, 1);
			GameCanvas.keysHeld[6] = true;
			frames(20);
			assertTrue(p.x < wall * 24);
			assertEquals(top + 24, p.y);
			// Key 2 held for 3 frames jumps; within 40 frames each type must be above the wall's
			// top and past its column, and end more than one tile beyond it.
			GameCanvas.keysHeld[2] = true;
			frames(3);
			GameCanvas.keysHeld[2] = false;
			GameCanvas.keysHeld[6] = false;
			boolean over = false;
			for (int i = 0; i < 40; i++) {
				frames(1);
				over |= p.x > wall * 24 && p.y <= top;
			}
			assertTrue("character " + type, over);
			assertTrue("character " + type, p.x > wall * 24 + 24);
		}
		p.type = 0;
		int edge = 32;
		// An edge is a column with flag 8 but no flag 4; a racer running left from 60 px past it
		// on the ground below must stop at its right side, at the same height.
		while (TileMap.hasFlag(edge * 24 + 12, surface(edge) * 24 + 1, 4)
				|| !TileMap.hasFlag(edge * 24 + 12, surface(edge) * 24 + 1, 8)) {
			edge++;
		}
		int low = (surface(edge) + 1) * 24;
		place(p, edge * 24 + 60, low, -1);
		GameCanvas.keysHeld[4] = true;
		frames(20);
		assertTrue(p.x >= (edge + 1) * 24);
		assertEquals(low, p.y);
	}

	@Test
	public void lapsCountAtTheWrapAndTheThirdFinishes() {
		Player2 p = alone(2);
		// Near x 6860 one running frame wraps the racer to x 384..420 and counts a lap; running
		// back left over the wrap takes the lap away again.
		place(p, 6860, surface(285) * 24, 1);
		GameCanvas.keysHeld[6] = true;
		frames(1);
		assertEquals(1, p.lap);
		assertTrue(p.x > 384 && p.x < 420);
		GameCanvas.keysHeld[6] = false;
		place(p, 390, surface(16) * 24, -1);
		GameCanvas.keysHeld[4] = true;
		frames(2);
		assertEquals(0, p.lap);
		assertTrue(p.x > 6800);
		GameCanvas.keysHeld[4] = false;
		// With lap 2 the next crossing finishes the racer and the race, ranking racer 0 first.
		p.lap = 2;
		place(p, 6860, surface(285) * 24, 1);
		GameCanvas.keysHeld[6] = true;
		frames(1);
		assertTrue(p.finished);
		assertTrue(RaceScene.raceFinished);
		assertEquals(0, RaceScene.rankings[0]);
	}

	@Test
	public void itemsArePickedUpAndEachHasItsEffect() {
		load(2, 0, new int[] {2, 2, 1, 1});
		Player2 p = RaceScene.racers[0];
		Player2 other = RaceScene.racers[1];
		other.x = 5000;
		Tileset item = RaceScene.items[0];
		// 5 px off the item still picks it up; its cooldown reads 199 after that frame, and a
		// second racer on the same spot then gets nothing.
		place(p, item.x + 5, item.y, 1);
		frames(1);
		assertEquals(item.kind, p.heldItem);
		assertEquals(199, item.cooldown);
		place(other, item.x, item.y, 1);
		frames(1);
		assertEquals(-1, other.heldItem);

		int col = 100;
		int ground = surface(col) * 24;
		place(p, col * 24, ground, 1);
		place(other, col * 24 - 20, ground, 1);
		// Item 0 drops a bomb behind the user, which must knock the racer 20 px behind into state
		// 5 within 100 frames.
		p.heldItem = 0;
		GameCanvas.keysPressed[5] = true;
		frames(1);
		assertEquals(-1, p.heldItem);
		assertEquals(1, RaceScene.bombs[0].state);
		assertTrue(RaceScene.bombs[0].x < p.x);
		for (int i = 0; i < 100 && other.state != 5; i++) {
			frames(1);
		}
		assertEquals(5, other.state);

		place(p, col * 24, ground, 1);
		place(other, col * 24 + 60, ground, 1);
		// Item 1 fires a bullet forward that must hit the racer 60 px ahead within 5 frames.
		p.heldItem = 1;
		GameCanvas.keysPressed[5] = true;
		frames(1);
		assertTrue(RaceScene.bullets[0].velX > 0);
		frames(4);
		assertEquals(5, other.state);

		other.x = 5000;
		place(p, col * 24, ground, 1);
		// Item 2 starts a boost: two running frames cover 4 * getStep(), twice the plain two
		// steps.
		p.heldItem = 2;
		GameCanvas.keysPressed[5] = true;
		GameCanvas.keysHeld[6] = true;
		frames(2);
		assertTrue(p.boostTimer > 0);
		assertEquals(col * 24 + 4 * p.getStep(), p.x);
	}

	@Test
	public void animalsKnockRacersBack() {
		Player2 p = alone(1);
		Dogs dog = RaceScene.dogs[0];
		// A dog knocks the racer back at velX -8 and an elephant at -2; the ostrich leaves a racer
		// on the ground running, but knocks one 24 px higher in state 4.
		place(p, dog.x, dog.y - 2, 1);
		frames(1);
		assertEquals(5, p.state);
		assertEquals(-8, p.velX);
		Elephant elephant = RaceScene.elephants[0];
		place(p, elephant.x, elephant.y - 2, 1);
		frames(1);
		assertEquals(5, p.state);
		assertEquals(-2, p.velX);
		Barrier ostrich = RaceScene.barriers[0];
		place(p, ostrich.x, ostrich.y - 2, 1);
		frames(1);
		assertEquals(1, p.state);
		place(p, ostrich.x, ostrich.y - 26, 1);
		p.state = 4;
		frames(1);
		assertEquals(5, p.state);
	}

	@Test
	public void everyTrackIsRacedThreeLapsAndFinishersRankInOrder() {
		for (int track = 1; track <= 9; track++) {
			// The human in slot 3 holds run and jump against three AI racers; finishers are logged
			// by the first frame they show finished, ties in index order, and within 8000 frames
			// all four must finish in the order of rankings.
			load(track, 3, new int[] {0, 0, 0, 2});
			GameCanvas.keysHeld[6] = true;
			GameCanvas.keysHeld[2] = true;
			int[] order = new int[4];
			int done = 0;
			for (int frame = 0; frame < 8000 && done < 4; frame++) {
				frames(1);
				for (int i = 0; i < 4; i++) {
					if (RaceScene.racers[i].finished && indexOf(order, done, i) < 0) {
						order[done++] = i;
					}
				}
			}
			assertEquals("track " + track, 4, done);
			for (int i = 0; i < 4; i++) {
				assertEquals("track " + track, order[i], RaceScene.rankings[i]);
			}
		}
	}

	static int indexOf(int[] a, int n, int v) {
		for (int i = 0; i < n; i++) {
			if (a[i] == v) {
				return i;
			}
		}
		return -1;
	}

	static void subMode(int value) throws Exception {
		// subMode is a private static field of RaceScene, so it is set by reflection.
		Field f = RaceScene.class.getDeclaredField("subMode");
		f.setAccessible(true);
		f.setInt(null, value);
	}

	@Test
	public void careerWinPaysThePrizeAndUnlocksUpToTheLastTrack() throws Exception {
		RaceScene.trackIndex = 0;
		RaceScene.money = 50;
		RaceScene.highestUnlocked = 0;
		// A career win on index 0 pays 100 (50 becomes 150), unlocks and moves to index 1, and
		// stores money as decimal text in xbmoney and the level as one byte in xblv; invoke
		// changes screenState, so it is parked at 2 again.
		new ChargeAction().invoke();
		GameCanvas.screenState = 2;
		assertEquals(150, RaceScene.money);
		assertEquals(1, RaceScene.highestUnlocked);
		assertEquals(1, RaceScene.trackIndex);
		assertEquals("150", new String(GameMidlet.readRecord("xbmoney")));
		assertEquals(1, GameMidlet.readRecord("xblv")[0]);

		// On index 8 the index stays put; the track menu must still update and paint on a 176 x
		// 220 image without error.
		RaceScene.trackIndex = 8;
		new ChargeAction().invoke();
		GameCanvas.screenState = 2;
		assertEquals(8, RaceScene.trackIndex);
		subMode(1);
		RaceScene.updateTrackMenu();
		RaceScene.paintTrackMenu(Image.createImage(176, 220).getGraphics());
	}

	@Test
	public void aFeeIsRefusedWhenMoneyIsShort() throws Exception {
		subMode(1);
		// With 60 the fee is refused: a dialog naming 60 opens and money and screen stay. With 100
		// the dialog shows 70 and no 60; indexOf > 0 needs the number after the first character.
		RaceScene.money = 60;
		RaceScene.highestUnlocked = 1;
		RaceScene.trackIndex = 1;
		GameCanvas.keysPressed[5] = true;
		RaceScene.updateTrackMenu();
		assertNotNull(GameCanvas.dialogText);
		assertTrue(GameCanvas.dialogText.indexOf("60") > 0);
		assertEquals(60, RaceScene.money);
		assertEquals(2, GameCanvas.screenState);
		GameCanvas.hideDialog();
		RaceScene.money = 100;
		GameCanvas.keysPressed[5] = true;
		RaceScene.updateTrackMenu();
		assertTrue(GameCanvas.dialogText.indexOf("70") > 0);
		assertFalse(GameCanvas.dialogText.indexOf("60") > 0);
	}
}
