/*
 * Routes a numeric game id, a group and an index to one static cleanup() call, so a caller can
 * reset the static state of one class from one of five game packages. The dispatch is three nested
 * switches: the outer one picks the package by id, the middle one accepts only group 0, and the
 * inner one picks the class. Any combination with no matching case falls through every switch and
 * returns without calling anything. The method keeps no state of its own; every effect comes from
 * the cleanup methods it calls, and the caller sets their order by the sequence of its calls.
 */
package app;

/**
 * Holds only a static dispatcher; no instance is created.
 */
public abstract class ButtonAction {

	/**
	 * Runs the static cleanup of the class selected by game id, group and index.
	 */
	public static void dispatchCleanup(int type, int group, int index) {
		// Five ids are handled, 20709, 20531, 20534, 20533 and 20710; any other type does nothing.
		switch (type) {
			// Indexes run 0 to 8 for this id, all in the beqn.game package.
			case 20709: {
				// Group 0 is the only group under every id, so a nonzero group is a silent no-op.
				switch (group) {
					case 0: {
						// An index beyond the table reaches no case and leaves every class
						// untouched.
						switch (index) {
							case 0: {
								beqn.game.HelpScreen.cleanup();
								break;
							}
							case 1: {
								beqn.game.ResourceManager.cleanup();
								break;
							}
							case 2: {
								beqn.game.OptionsMenu.cleanup();
								break;
							}
							case 3: {
								beqn.game.GameWorld.cleanup();
								break;
							}
							case 4: {
								beqn.game.ImageLoader.cleanup();
								break;
							}
							case 5: {
								beqn.game.Midlet.cleanup();
								break;
							}
							case 6: {
								// Each package has its own GameCanvas; this is the beqn.game one,
								// a separate class from those called under the other ids.
								beqn.game.GameCanvas.cleanup();
								break;
							}
							case 7: {
								beqn.game.Benchmark.cleanup();
								break;
							}
							case 8: {
								beqn.game.LoadStatus.cleanup();
								break;
							}
						}
						break;
					}
				}
				break;
			}
			// Indexes run 0 to 7 for this id, all in the app.game package; index 5 is that
			// package's CMidlet, whose cleanup closes its music player.
			case 20531: {
				switch (group) {
					case 0: {
						switch (index) {
							case 0: {
								// Replaces the shared splash canvas and loads its logo again.
								app.game.AdSplashCanvas.cleanup();
								break;
							}
							case 1: {
								app.game.Ball.cleanup();
								break;
							}
							case 2: {
								app.game.GameAssets.cleanup();
								break;
							}
							case 3: {
								app.game.Images.cleanup();
								break;
							}
							case 4: {
								app.game.Screen.cleanup();
								break;
							}
							case 5: {
								app.game.CMidlet.cleanup();
								break;
							}
							case 6: {
								app.game.Strings.cleanup();
								break;
							}
							case 7: {
								// Index 7 is the last entry for this id; 8 or more does nothing
								// here.
								app.game.GameCanvas.cleanup();
								break;
							}
						}
						break;
					}
				}
				break;
			}
			// Indexes run 0 to 5 for this id; index 5 is this game's own CMidlet.
			case 20534: {
				switch (group) {
					case 0: {
						switch (index) {
							case 0: {
								beju.game.Strings.cleanup();
								break;
							}
							case 1: {
								beju.game.GameCanvas.cleanup();
								break;
							}
							case 2: {
								beju.game.Scene.cleanup();
								break;
							}
							case 3: {
								beju.game.Resources.cleanup();
								break;
							}
							case 4: {
								beju.game.PuzzleScreen.cleanup();
								break;
							}
							case 5: {
								// Each id cleans up its own game's CMidlet; no class is shared
								// between ids.
								beju.game.CMidlet.cleanup();
								break;
							}
						}
						break;
					}
				}
				break;
			}
			// The largest table, with indexes 0 to 20; all entries come from the bejt.game
			// package.
			case 20533: {
				switch (group) {
					case 0: {
						switch (index) {
							case 0: {
								bejt.game.FontRenderer.cleanup();
								break;
							}
							case 1: {
								bejt.game.NameInputBox.cleanup();
								break;
							}
							case 2: {
								bejt.game.Dogs.cleanup();
								break;
							}
							case 3: {
								bejt.game.GameMidlet.cleanup();
								break;
							}
							case 4: {
								bejt.game.Player2.cleanup();
								break;
							}
							case 5: {
								bejt.game.Banner.cleanup();
								break;
							}
							case 6: {
								bejt.game.LobbyScreen.cleanup();
								break;
							}
							case 7: {
								bejt.game.DeviceScanner.cleanup();
								break;
							}
							case 8: {
								bejt.game.Background.cleanup();
								break;
							}
							case 9: {
								bejt.game.Elephant.cleanup();
								break;
							}
							case 10: {
								bejt.game.TileMap.cleanup();
								break;
							}
							case 11: {
								bejt.game.Barrier.cleanup();
								break;
							}
							case 12: {
								bejt.game.MenuFont.cleanup();
								break;
							}
							case 13: {
								bejt.game.ConnectScreen.cleanup();
								break;
							}
							case 14: {
								bejt.game.ImageRegion.cleanup();
								break;
							}
							case 15: {
								bejt.game.Assets.cleanup();
								break;
							}
							case 16: {
								bejt.game.RaceScene.cleanup();
								break;
							}
							case 17: {
								bejt.game.Bomb.cleanup();
								break;
							}
							case 18: {
								// Index 18 is bejt.game.GameCanvas, which shares its simple name
								// with the canvases of the other ids but is a separate class.
								bejt.game.GameCanvas.cleanup();
								break;
							}
							case 19: {
								bejt.game.LogScreen.cleanup();
								break;
							}
							case 20: {
								bejt.game.Tileset.cleanup();
								break;
							}
						}
						break;
					}
				}
				break;
			}
			// Indexes run 0 to 6; index 5 is this game's own CMidlet.
			case 20710: {
				switch (group) {
					case 0: {
						switch (index) {
							case 0: {
								app.ui.GameCanvas.cleanup();
								break;
							}
							case 1: {
								app.ui.Scene.cleanup();
								break;
							}
							case 2: {
								app.ui.MusicPlayer.cleanup();
								break;
							}
							case 3: {
								app.ui.ColorLinesBoard.cleanup();
								break;
							}
							case 4: {
								app.ui.Resources.cleanup();
								break;
							}
							case 5: {
								// This game's own CMidlet, not the one of id 20531.
								app.ui.CMidlet.cleanup();
								break;
							}
							case 6: {
								app.ui.Texts.cleanup();
								break;
							}
						}
						break;
					}
				}
				break;
			}
		}
	}
}
