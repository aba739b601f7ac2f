/*
 * Runs a ball-moving puzzle: the player moves a ball along a path of empty cells, and when a move
 * makes a match for the current mode (lines of five, 2x2 squares, or same-color regions of seven
 * or more), those cells are cleared for points; otherwise three previewed balls drop in. update
 * turns key and pointer input into cursor moves and calls selectOrMove, which finds a path by
 * breadth-first search and starts a move animation. paint draws each frame and also advances the
 * move, clear and pause counters, so landing, matching, clearing, placing new balls and saving
 * history all happen from paint. Cells are packed as (row << 4) + col throughout. Undo uses a
 * 10-slot circular buffer of 97-byte snapshots in the same layout that saveState and loadState
 * use.
 */
package app.ui;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Reads input from the inherited keys array and the static pointer fields, and sets the inherited
 * leftText and rightText soft-key labels.
 */
public final class ColorLinesBoard extends Scene {
    /**
     * Pixel size of one cell and one ball image, chosen per screen tier in the constructor; all
     * cell-to-pixel mapping multiplies by it.
     */
    private static int cellSize = 26;
    /**
     * Right edge of the score; the digits are drawn right to left starting at scoreX - 10.
     */
    private static int scoreX;
    private static int scoreY;
    /**
     * When true, paint shows the three upcoming balls on their target cells using image variant 3,
     * on cells that are still empty.
     */
    public static boolean showNext;
    
    private SpriteSheet scoreDigits;
    private int boardSize;
    /**
     * Best stored score for the mode, or -1 once this game's score has passed it; clearMatched
     * sets it to -1 and requests a redraw the first time that happens.
     */
    private int targetScore = -1;
    /**
     * Indexed [variant][color]: variant 0 is the plain ball, variants 0 to 2 are the pulse frames
     * of the selected ball, and variant 3 is the preview; color 0 is the empty-cell image.
     */
    private Image[][] ballImages;
    private boolean running;
    private boolean finished;
    private int score;
    /**
     * Score shown in the HUD; drawHud raises it by one per frame until it reaches score, while
     * restores set it to score directly.
     */
    private int displayScore;
    private int mode;
    private int level;
    private static boolean bonusMode;
    /**
     * Indexed [row][col]; 0 is empty, 1 to 8 are ball colors, and 8 is the blast ball in bonus
     * mode. Only the first boardSize rows and columns are in play.
     */
    private int[][] board = new int[9][9];
    /**
     * Scratch list of packed empty cells, rebuilt by placeBalls and commitNext whenever they need
     * one.
     */
    private int[] emptyCells = new int[81];
    /**
     * Packed cells to clear, matchCount entries. addMatchedCell keeps them free of duplicates, and
     * in mode 2 the flood-fill marks keep regions disjoint.
     */
    private int[] matchedCells = new int[81];
    private int[] explodeCells = new int[81];
    /**
     * A locked ball cannot be selected; clearCell removes the lock together with the ball.
     */
    private boolean[][] locked = new boolean[9][9];
    /**
     * Flood-fill marks for mode 2, indexed row * 9 + col: 0 means not visited, -1 means in the
     * region being counted, 1 means already counted.
     */
    private byte[] matchMarks = new byte[81];
    private int emptyCount;
    private int matchCount;
    private int explodeCount;
    private int comboCount;
    /**
     * Points for the current match, as computed by findMatches and then multiplied by the combo
     * count.
     */
    private int points;
    private String popupText;
    private int popupX;
    private int popupY;
    private int popupAge;
    /**
     * Move path with the target at index 0 and the start cell at pathLength - 1.
     */
    private int[] pathCells = new int[81];
    private int pathLength;
    /**
     * Ball lifted off its start cell while it is drawn moving along the path.
     */
    private int savedBall;
    private int cursorX;
    private int cursorY;
    /**
     * -1 means no ball is selected; selectedY only matters when selectedX is not -1.
     */
    private int selectedX;
    private int selectedY;
    /**
     * Pixel position of the board's top-left cell, set when a game starts or loads.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Counts from 0 up to 4 * animSpeed - 1 and wraps while a ball is selected; paint turns it
     * into a pulse frame.
     */
    private int selectPulse = -1;
    /**
     * Blink countdown from 11 to 0 for matched cells; -1 means idle.
     */
    private int clearAnimStep = -1;
    /**
     * Index into pathCells of the cell where the moving ball is drawn this frame; -1 means idle.
     * Game starts and loads set it to -1.
     */
    private int moveAnimStep = -2;
    /**
     * Frames left in the pause after a blast; -1 means idle. Selecting and undo are ignored while
     * it runs.
     */
    private int pauseTimer = -1;
    private boolean needsRedraw;
    private static Random random = new Random();
    /**
     * Packed target cells of the three preview balls; a slot holds a negative value once its ball
     * has been placed.
     */
    private int[] nextCells;
    private int[] nextColors;
    private Image ballSheet;
    /**
     * Frames per animation step; it scales the selection pulse and the blast pause.
     */
    private int animSpeed;

    // BFS pathfinding buffers
    private int[] bfsQueue;
    /**
     * bfsParent[i] holds the packed cell of the queue entry that first reached bfsQueue[i].
     */
    private int[] bfsParent;
    private boolean[][] bfsVisited;

    // Undo history
    private byte[][] history;
    private int historyHead; // latest entry (circular buffer index)
    private int historyTop;  // undo steps available
    private int undoSteps;   // steps back from current

    // Key repeat
    private int heldKey;
    /**
     * Frames until a held direction key repeats; it works together with heldKey, the index of the
     * direction key that last moved the cursor, or -1.
     */
    private int keyRepeatTimer;

    /**
     * Picks the cell size and ball sheet by screen size, then cuts the sheet into one image per
     * variant and color, so paint only has to blit whole cells.
     */
    public ColorLinesBoard() {
        animSpeed = 2;
        nextCells = new int[3];
        nextColors = new int[3];
        bfsQueue = new int[81];
        bfsParent = new int[81];
        bfsVisited = new boolean[9][9];
        history = new byte[10][97];
        int[] palette = new int[8];
        palette[0] = 16711680;
        palette[1] = 16750157;
        palette[2] = 16703565;
        palette[3] = 2095132;
        palette[4] = 2596093;
        palette[5] = 2830077;
        palette[6] = 14820093;
        
        // For example, a 176x220 screen fails the first test and passes the second, so it gets
        // 19-pixel cells and the 176x220 sheet.
        if (GameCanvas.screenWidth >= 240 && GameCanvas.screenHeight > 240) {
            scoreX = GameCanvas.screenWidth - 4;
            scoreY = 10;
            cellSize = 26;
            ballSheet = Resources.loadImage("/ball.png");
        } else if (GameCanvas.screenWidth >= 176 && GameCanvas.screenHeight > 176) {
            scoreX = GameCanvas.screenWidth - 4;
            scoreY = 4;
            cellSize = 19;
            ballSheet = Resources.loadImage("/176x220/ball.png");
        } else {
            scoreX = GameCanvas.screenWidth - 4;
            scoreY = 2;
            cellSize = 14;
            ballSheet = Resources.loadImage("/128x160/ball.png");
        }
        
        // Each image shows the tile at column j, row i of the sheet, drawn with the sheet shifted
        // left and up. For color 0, every variant takes the top-left tile.
        ballImages = new Image[4][9];
        int i = 0;
        do {
            if (i >= 4) {
                break;
            }
            for (int j = 0; j < 9; j++) {
                ballImages[i][j] = Image.createImage(cellSize, cellSize);
                if (j > 0) {
                    ballImages[i][j].getGraphics().drawImage(ballSheet, -j * cellSize, -i * cellSize, 0);
                } else {
                    ballImages[i][j].getGraphics().drawImage(ballSheet, 0, 0, 0);
                }
            }
            i++;
        } while (true);
        
        scoreDigits = new SpriteSheet(Resources.loadImage("/num.png"), 10, 15);
        leftText = Texts.menuLabel;
        rightText = Texts.undoLabel;
    }

    /**
     * Draws one frame and also moves the game forward: each paint call advances the move, clear
     * and pause counters by one step.
     */
    public final void paint(Graphics g) {
        // Draws only while running, and after game over only when needsRedraw is set.
        if (!finished || needsRedraw) {
            if (!running) {
                return;
            }
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

            int i;
            for (i = 0; i < boardSize; i++) {
                for (int j = 0; j < boardSize; j++) {
                    drawBall(board[i][j], 0, j, i, g);
                }
            }

            if (showNext) {
                for (i = 0; i < 3; i++) {
                    // Unpacks a preview cell. A placed slot holds a negative value whose high part
                    // is negative, so the loop stops at the first placed slot.
                    int nx = nextCells[i] & 15;
                    int ny = nextCells[i] >> 4;
                    int drawX = nx * cellSize + offsetX;
                    int drawY = ny * cellSize + offsetY;
                    if (nx < 0 || ny < 0) {
                        break;
                    }
                    if (board[ny][nx] == 0) {
                        g.drawImage(ballImages[3][nextColors[i]], drawX, drawY, 0);
                    }
                }
            }

            if (selectedX > -1) {
                // Maps the pulse counter onto frames 0, 1, 2, 1. With animSpeed 2, counts 0 to 7
                // give frames 0,0,1,1,2,2,1,1.
                int frame = selectPulse / animSpeed == 3 ? 1 : selectPulse / animSpeed;
                drawBall(board[selectedY][selectedX], frame, selectedX, selectedY, g);
                selectPulse = (selectPulse + 1) % (4 * animSpeed);
            }

            int k = 0;

            if (moveAnimStep > -1) {
                // The start cell is already empty on the board, so only this copy of the ball is
                // visible as it moves one cell per frame.
                drawBall(savedBall, 0, pathCells[moveAnimStep] & 15, pathCells[moveAnimStep] >> 4, g);
                landing: {
                    // Step 0 is the target cell, where the ball is written back onto the board and
                    // the move is resolved.
                    if (moveAnimStep == 0) {
                        board[pathCells[0] >> 4][pathCells[0] & 15] = savedBall;
                        // In bonus mode a value-8 ball clears itself and every occupied cell next
                        // to one, orthogonally. A blast ends the move there, with a pause.
                        if (bonusMode) {
                            // All blast cells are collected before any is cleared, so clearing one
                            // blast ball does not hide the cells around it from the check.
                            explodeCount = 0;
                            for (k = 0; k < boardSize; k++) {
                                for (i = 0; i < boardSize; i++) {
                                    if (board[k][i] == 0) continue;
                                    int inBlast = 0;
                                    if (board[k][i] == 8) {
                                        inBlast = 1;
                                    }
                                    if (k - 1 > -1 && board[k - 1][i] == 8) {
                                        inBlast = 1;
                                    }
                                    if (k + 1 < boardSize && board[k + 1][i] == 8) {
                                        inBlast = 1;
                                    }
                                    if (i - 1 > -1 && board[k][i - 1] == 8) {
                                        inBlast = 1;
                                    }
                                    if (i + 1 < boardSize && board[k][i + 1] == 8) {
                                        inBlast = 1;
                                    }
                                    if (inBlast == 0) continue;
                                    explodeCells[explodeCount++] = (k << 4) + i;
                                }
                            }
                            for (k = 0; k < explodeCount; k++) {
                                clearCell(explodeCells[k] & 15, explodeCells[k] >> 4);
                            }
                            if (explodeCount > 0) {
                                pauseTimer = 7 * animSpeed;
                                // Leaving the block here skips matching and the new-ball drop, but
                                // moveAnimStep is still decremented below.
                                break landing;
                            }
                        }
                        if (findMatches() > 0) {
                            // The combo carries over between moves until a move clears nothing.
                            // For example, a second scoring move in a row that clears 5 balls gets
                            // 5 * 2 = 10 points.
                            comboCount++;
                            points *= comboCount;
                            clearAnimStep = 11;
                            MusicPlayer.setPendingTrack(1);
                            CMidlet.vibrate(200);
                            popupX = 0;
                            popupY = 0;
                            for (k = 0; k < matchCount; k++) {
                                popupX += matchedCells[k] & 15;
                                popupY += matchedCells[k] >> 4;
                            }
                            // Puts the popup at the centre of the matched cells. A row of 5 at
                            // columns 2 to 6 on row 4 with 26-pixel cells gives 20 * 26 / 5 = 104,
                            // plus offsetX plus 13.
                            popupX = popupX * cellSize / matchCount + offsetX + cellSize / 2;
                            popupY = popupY * cellSize / matchCount + offsetY + cellSize / 2;
                            popupAge = 0;
                            popupText = new StringBuffer("+ ").append(points).toString();

                            if (comboCount > 1) {
                                popupText = new StringBuffer(String.valueOf(popupText)).append(" COMBO x ").append(comboCount).toString();
                            }
                        } else {
                            // No match after the move, so the previewed balls drop in; they can
                            // complete a line on their own, which scores and counts toward the
                            // combo the same way.
                            commitNext();
                            if (findMatches() > 0) {
                                comboCount++;
                                points *= comboCount;
                                clearAnimStep = 11;
                                MusicPlayer.setPendingTrack(1);
                                CMidlet.vibrate(200);
                                popupX = 0;
                                popupY = 0;
                                for (k = 0; k < matchCount; k++) {
                                    popupX += matchedCells[k] & 15;
                                    popupY += matchedCells[k] >> 4;
                                }
                                popupX = popupX * cellSize / matchCount + offsetX + cellSize / 2;
                                popupY = popupY * cellSize / matchCount + offsetY + cellSize / 2;
                                popupAge = 0;
                                popupText = new StringBuffer("+ ").append(points).toString();

                                if (comboCount > 1) {
                                    popupText = new StringBuffer(String.valueOf(popupText)).append(" COMBO x ").append(comboCount).toString();
                                }
                            } else {
                                MusicPlayer.setPendingTrack(0);
                                comboCount = 0;
                                // Saves a snapshot after a move that cleared nothing. Moves that
                                // do clear save from clearMatched once the blink ends.
                                navigateHistory(0);
                            }
                        }
                    }
                }
                moveAnimStep--;
            }

            if (clearAnimStep > -1) {
                for (int m = 0; m < matchCount; m++) {
                    // Even steps draw the empty image and odd steps draw the ball, so the cells
                    // blink six times across steps 11 down to 0.
                    if (clearAnimStep % 2 == 0) {
                        drawBall(0, 0, matchedCells[m] & 15, matchedCells[m] >> 4, g);
                    } else {
                        drawBall(board[matchedCells[m] >> 4][matchedCells[m] & 15], 0, matchedCells[m] & 15, matchedCells[m] >> 4, g);
                    }
                }
                if (clearAnimStep == 0) {
                    // Cells are removed and points are added only on the last blink step, so the
                    // board keeps the balls while they blink.
                    clearMatched();
                }
                clearAnimStep--;
            }

            if (pauseTimer > -1) {
                pauseTimer--;
            }

            g.setColor(43520);
            // Outlines the cursor cell one pixel inside its bounds.
            g.drawRect(cursorX * cellSize + offsetX, cursorY * cellSize + offsetY, cellSize - 1, cellSize - 1);
            drawHud(g);
            return;
        }
    }

    /**
     * Draws the score, the mode title and the rising points popup, and eases the displayed score
     * toward the real one.
     */
    private void drawHud(Graphics g) {
        int x = scoreX;
        if (displayScore < score) {
            displayScore++;
        }

        int rest = displayScore;
        x -= 10;
        // Shows exactly five digits, lowest first. For example, 1234 appears as 01234, and scores
        // above 99999 show only their low five digits.
        for (int i = 0; i < 5; i++) {
            scoreDigits.drawRow(rest % 10, x, scoreY, 0, g);
            x -= 10;
            rest /= 10;
        }

        // After the loop, x is scoreX - 60, just left of the digits.
        Resources.font.drawString(Texts.scoreLabel, x, scoreY, 1, g);
        Resources.titleFont.drawString(Texts.menuItems[Texts.gameTypeMenu][mode], 4, scoreY, 0, g);

        // The popup rises one pixel per frame and disappears after 20 frames.
        if (popupText != null && popupAge < 20) {
            g.setColor(16711680);
            g.drawString(popupText, popupX, popupY - popupAge, Graphics.TOP | Graphics.HCENTER);
            popupAge++;
        }
    }

    private void drawBall(int colorIndex, int variant, int x, int y, Graphics g) {
        g.drawImage(ballImages[variant][colorIndex], x * cellSize + offsetX, y * cellSize + offsetY, 0);
    }

    /**
     * nextInt() % max lies between -(max - 1) and max - 1, so negating a negative result gives a
     * value from 0 to max - 1. max must be positive.
     */
    private static int randomInt(int max) {
        int v = random.nextInt() % max;
        if (v < 0) v = -v;
        return v;
    }

    /**
     * Records the score for the mode in the score scene. Clearing running then stops paint from
     * drawing the board.
     */
    public final void gameOver() {
        GameCanvas.scoreScene.insertScore(score, mode);
        finished = true;
        running = false;
        needsRedraw = true;
    }

    /**
     * Chooses three distinct random empty cells and colors for the next drop, and in bonus mode
     * may lock a random cell.
     */
    private void placeBalls() {
        emptyCount = 0;
        int i = 0;
        do {
            if (i >= boardSize) {
                break;
            }
            for (int j = 0; j < boardSize; j++) {
                if (board[i][j] == 0) {
                    emptyCells[emptyCount++] = (i << 4) + j;
                }
            }
            i++;
        } while (true);

        int n = 0;
        do {
            if (n >= 3) {
                break;
            }
            if (emptyCount > 0) {
                int nextIdx = randomInt(emptyCount);
                nextCells[n] = emptyCells[nextIdx];
                // Shifting the rest of the list down removes the chosen cell, so later picks
                // cannot repeat it.
                for (int j = nextIdx; j < emptyCount - 1; j++) {
                    emptyCells[j] = emptyCells[j + 1];
                }
                emptyCount--;
            } else {
                // With fewer than three empty cells, the remaining slots point at row 0, column 0.
                // commitNext finds that cell occupied and picks again.
                nextCells[n] = 0;
            }
            n++;
        } while (true);

        // Colors run from 1 to level + 4: 1 to 4 at the start, 1 to 6 from level 2 and 1 to 7 from
        // level 3.
        int colorCount = level + 4;
        for (n = 0; n < 3; n++) {
            int color = randomInt(colorCount);
            if (bonusMode && randomInt(6) == 0 && n == 0) {
                color = 7;
            }
            nextColors[n] = color + 1;
        }

        // The locked cell may be empty or hold a ball. Either way, a ball there cannot be selected
        // until the cell is cleared.
        if (bonusMode && randomInt(3) == 0) {
            int col = randomInt(boardSize);
            int row = randomInt(boardSize);
            locked[row][col] = true;
        }
    }

    /**
     * Drops the previewed balls, then either ends the game or prepares the next preview.
     */
    private void commitNext() {
        for (int k = 0; k < 3; k++) {
            // A slot whose cell is still empty gets its ball where the preview showed it.
            if (board[nextCells[k] >> 4][nextCells[k] & 15] == 0) {
                board[nextCells[k] >> 4][nextCells[k] & 15] = nextColors[k];
                nextCells[k] = -1;
            }
        }

        // A slot whose cell was taken, for example by the ball just moved, moves to a random empty
        // cell. Placement stops once no empty cell is left.
        for (int k = 0; k < 3; k++) {
            if (nextCells[k] <= -1) continue;
            boolean found = false;
            emptyCount = 0;
            int j = 0;
            do {
                if (j >= boardSize) {
                    break;
                }
                for (int p = 0; p < boardSize; p++) {
                    if (board[j][p] == 0) {
                        emptyCells[emptyCount++] = (j << 4) + p;
                    }
                }
                j++;
            } while (true);

            if (emptyCount == 0) {
                found = false;
            } else {
                j = randomInt(emptyCount);
                nextCells[k] = emptyCells[j];
                found = true;
            }
            if (!found) break;
            board[nextCells[k] >> 4][nextCells[k] & 15] = nextColors[k];
            nextCells[k] = -1;
        }

        int row;
        // The inner loop stops at the first empty column. Leaving the outer loop early means an
        // empty cell exists, while reaching row == boardSize means the board is full.
        for (row = 0; row < boardSize; row++) {
            int col;
            for (col = 0; col < boardSize && board[row][col] != 0; col++) {
            }
            if (col < boardSize) {
                break;
            }
        }

        if (row == boardSize) {
            gameOver();
        } else {
            // placeBalls refills all three preview slots, replacing the -1 markers set above.
            placeBalls();
        }
        needsRedraw = true;
    }

    /**
     * True only for five equal non-empty cells.
     */
    private static boolean isMatchLine(int a, int b, int c, int d, int e) {
        if (a != 0 && a == b && b == c && c == d && d == e) {
            return true;
        }
        return false;
    }

    /**
     * Skips cells already listed. Six in a row produces two overlapping windows, but only six
     * cells are listed.
     */
    private void addMatchedCell(int x, int y) {
        int val = (y << 4) + x;
        for (int i = 0; i < matchCount; i++) {
            if (matchedCells[i] == val) {
                return;
            }
        }
        matchedCells[matchCount++] = val;
    }

    /**
     * Clears the matched cells, adds the points, raises the level past 1000 and 5000, and saves a
     * history snapshot.
     */
    private void clearMatched() {
        for (int i = 0; i < matchCount; i++) {
            clearCell(matchedCells[i] & 15, matchedCells[i] >> 4);
        }
        selectedX = -1;
        score += points;
        if (score > 1000 && level < 2) {
            level = 2;
        }
        if (score > 5000 && level < 3) {
            level = 3;
        }
        if (score > targetScore && targetScore >= 0) {
            targetScore = -1;
            needsRedraw = true;
        }
        navigateHistory(0);
    }

    /**
     * Fills matchedCells and points for the current mode and returns points. Callers treat only a
     * result above 0 as a match.
     */
    private int findMatches() {
        matchCount = 0;
        points = 0;

        if (mode == 0) {
            for (int row = 0; row < boardSize; row++) {
                // Each pass tests the horizontal window starting at (row, col) and, with the
                // indices swapped, the vertical window starting at (col, row).
                for (int col = 0; col < boardSize - 4; col++) {
                    if (isMatchLine(board[row][col], board[row][col + 1],
                                   board[row][col + 2], board[row][col + 3], board[row][col + 4])) {
                        addMatchedCell(col, row);
                        addMatchedCell(col + 1, row);
                        addMatchedCell(col + 2, row);
                        addMatchedCell(col + 3, row);
                        addMatchedCell(col + 4, row);
                    }
                    if (isMatchLine(board[col][row], board[col + 1][row],
                                   board[col + 2][row], board[col + 3][row], board[col + 4][row])) {
                        addMatchedCell(row, col);
                        addMatchedCell(row, col + 1);
                        addMatchedCell(row, col + 2);
                        addMatchedCell(row, col + 3);
                        addMatchedCell(row, col + 4);
                    }
                }
            }
            // Tests each 5x5 block for a falling diagonal and then a rising diagonal.
            for (int row = 0; row < boardSize - 4; row++) {
                for (int col = 0; col < boardSize - 4; col++) {
                    if (isMatchLine(board[row][col], board[row + 1][col + 1],
                                   board[row + 2][col + 2], board[row + 3][col + 3], board[row + 4][col + 4])) {
                        addMatchedCell(col, row);
                        addMatchedCell(col + 1, row + 1);
                        addMatchedCell(col + 2, row + 2);
                        addMatchedCell(col + 3, row + 3);
                        addMatchedCell(col + 4, row + 4);
                    }
                    if (isMatchLine(board[row + 4][col], board[row + 3][col + 1],
                                   board[row + 2][col + 2], board[row + 1][col + 3], board[row][col + 4])) {
                        addMatchedCell(col, row + 4);
                        addMatchedCell(col + 1, row + 3);
                        addMatchedCell(col + 2, row + 2);
                        addMatchedCell(col + 3, row + 1);
                        addMatchedCell(col + 4, row);
                    }
                }
            }
            // 5 cells give 5 points, 6 give 8, and two lines of 5 that cross at one cell give 9 +
            // 8 = 17. With no match the result is -10, which counts as no match.
            points = matchCount + (matchCount - 5 << 1);
        }

        if (mode == 1) {
            // Every 2x2 block of equal balls is matched. Two overlapping squares in a 2x3 block
            // list 6 cells, which gives 6 + 4 = 10 points; with no match the result is -8.
            for (int row = 0; row < boardSize - 1; row++) {
                for (int col = 0; col < boardSize - 1; col++) {
                    int v = board[row][col];
                    int right = board[row][col + 1];
                    int below = board[row + 1][col];
                    int belowRight = board[row + 1][col + 1];
                    boolean match = v != 0 && v == right && right == below && below == belowRight;
                    if (match) {
                        addMatchedCell(col, row);
                        addMatchedCell(col + 1, row);
                        addMatchedCell(col, row + 1);
                        addMatchedCell(col + 1, row + 1);
                    }
                }
            }
            points = matchCount + (matchCount - 4 << 1);
        }

        if (mode == 2) {
            // Clears all marks before the scan, so every region is counted once per call, starting
            // from its first cell in row-major order.
            for (int i = 0; i < 81; i++) {
                matchMarks[i] = 0;
            }

            for (int row = 0; row < boardSize; row++) {
                for (int col = 0; col < boardSize; col++) {
                    if (board[row][col] != 0) {
                        int count = countConnected(row, col, board[row][col]);
                        if (count >= 7) {
                            // Regions of 7 or more same-color balls score count + (count-7)*2, so
                            // 8 balls give 10. Each such region found adds its points.
                            points += count + (count - 7 << 1);
                            for (int i = 0; i < 81; i++) {
                                if (matchMarks[i] == -1) {
                                    matchedCells[matchCount++] = (i / 9 << 4) + i % 9;
                                }
                            }
                        }
                        // Marks the region just counted as done, so its other cells return 0 when
                        // the scan reaches them.
                        for (int i = 0; i < 81; i++) {
                            if (matchMarks[i] == -1) {
                                matchMarks[i] = 1;
                            }
                        }
                    }
                }
            }
        }

        return points;
    }

    /**
     * Recursive four-way flood fill that counts unmarked cells of the given color and marks each
     * one -1. The bounds checks assume a 9x9 grid.
     */
    private int countConnected(int row, int col, int color) {
        int count = 0;
        if (matchMarks[row * 9 + col] == 0 && board[row][col] == color) {
            matchMarks[row * 9 + col] = -1;
            count = 1;
            if (row > 0) {
                count += countConnected(row - 1, col, color);
            }
            if (row < 8) {
                count += countConnected(row + 1, col, color);
            }
            if (col > 0) {
                count += countConnected(row, col - 1, color);
            }
            if (col < 8) {
                count += countConnected(row, col + 1, color);
            }
        }
        return count;
    }

    private void moveCursor(int dx, int dy) {
        if (!finished) {
            // Adding boardSize keeps the remainder non-negative, so the cursor wraps around:
            // column 0 moved left becomes (9 + 0 - 1) % 9 = 8.
            cursorX = (boardSize + cursorX + dx) % boardSize;
            cursorY = (boardSize + cursorY + dy) % boardSize;
        }
    }

    private void clearCell(int x, int y) {
        board[y][x] = 0;
        locked[y][x] = false;
    }

    /**
     * Either selects the unlocked ball under the cursor or moves the selected ball to the cursor
     * by the shortest path through empty cells.
     */
    private void selectOrMove() {
        if (finished) {
            return;
        }
        // Input is ignored while an animation or pause is still changing the board.
        if (clearAnimStep > -1 || moveAnimStep > -1 || pauseTimer > -1) {
            return;
        }
        if (cursorX == selectedX && cursorY == selectedY) {
            return;
        }

        // Pointing at another movable ball changes the selection instead of moving the current
        // one.
        if (board[cursorY][cursorX] > 0 && !locked[cursorY][cursorX]) {
            selectedX = cursorX;
            selectedY = cursorY;
            selectPulse = 0;
        } else {
            if (selectedX == -1) {
                return;
            }

            // Breadth-first search for path to target cell
            int targetX = cursorX;
            int targetY = cursorY;
            int startX = selectedX;
            int startY = selectedY;
            // Direction d steps up, left, right or down in that order; the unset entries stay 0.
            int qHead = 0, qTail = 1;
            int[] dxs = new int[4];
            dxs[1] = -1;
            dxs[2] = 1;
            int[] dys = new int[4];
            dys[0] = -1;
            dys[3] = 1;
            boolean found = false;

            for (int i = 0; i < boardSize; i++) {
                for (int j = 0; j < boardSize; j++) {
                    // Occupied cells start out as walls. The start cell holds a ball, so it counts
                    // as visited, and a locked ball at the target can never be reached.
                    bfsVisited[i][j] = board[i][j] > 0;
                }
            }

            bfsQueue[0] = (startY << 4) + startX;
            while (!found && qHead < qTail) {
                int cx = bfsQueue[qHead] & 15;
                int cy = bfsQueue[qHead] >> 4;

                for (int d = 0; d < 4 && !found; d++) {
                    int nx = cx + dxs[d];
                    int ny = cy + dys[d];
                    if (nx >= 0 && nx < boardSize && ny >= 0 && ny < boardSize && !bfsVisited[ny][nx]) {
                        bfsParent[qTail] = bfsQueue[qHead];
                        bfsQueue[qTail++] = (ny << 4) + nx;
                        bfsVisited[ny][nx] = true;
                        // The search stops as soon as the target is queued, so it is always the
                        // last queue entry.
                        if (targetX == nx && targetY == ny) {
                            found = true;
                        }
                    }
                }
                qHead++;
            }

            pathLength = 0;
            if (found) {
                // Walks back from the target by finding each parent in the queue. Every cell
                // enters the queue at most once, so the match is unique and the walk ends at the
                // start, index 0.
                int idx = qTail - 1;
                pathCells[pathLength++] = bfsQueue[idx];
                while (idx > 0) {
                    for (int k = 0; k < qTail; k++) {
                        if (bfsQueue[k] == bfsParent[idx]) {
                            idx = k;
                            pathCells[pathLength++] = bfsQueue[idx];
                            break;
                        }
                    }
                }
            }

            if (found) {
                savedBall = board[selectedY][selectedX];
                board[selectedY][selectedX] = 0;
                // The start cell at pathLength - 1 is skipped. An adjacent target gives pathLength
                // 2, so the ball lands on the next paint.
                moveAnimStep = pathLength - 2;
            }
            // The selection is dropped even when no path exists; the ball then stays where it was.
            selectedX = -1;
        }
    }

    /**
     * Resets the board for the mode and places the first balls.
     */
    public final void startGame(int gameMode, int modeSelection) {
        mode = gameMode;
        bonusMode = false;
        level = 0;

        if (mode == 1) {
            boardSize = 8;
        } else {
            boardSize = 9;
        }

        // Centers the board horizontally and puts two thirds of the spare height above it. On
        // 240x320 with 26-pixel cells and a 9x9 board: offsetX = 6 >> 1 = 3, offsetY = 86 * 2 / 3
        // = 57.
        offsetX = GameCanvas.screenWidth - boardSize * cellSize >> 1;
        offsetY = (GameCanvas.screenHeight - boardSize * cellSize << 1) / 3;
        score = 0;
        displayScore = 0;
        targetScore = GameCanvas.scoreScene.getScore(mode);

        for (int row = 0; row < boardSize; row++) {
            for (int col = 0; col < boardSize; col++) {
                board[row][col] = 0;
                locked[row][col] = false;
            }
        }

        // placeBalls picks the first three cells, and commitNext puts balls there and prepares the
        // first preview.
        placeBalls();
        commitNext();
        cursorX = boardSize / 2;
        cursorY = boardSize / 2;
        selectedX = -1;
        needsRedraw = true;
        running = true;
        finished = false;
        comboCount = 0;
        clearAnimStep = moveAnimStep = -1;
        // Empties the history, so the save below makes the opening position the oldest entry, with
        // no undo steps.
        historyHead = -1;
        undoSteps = 0;
        historyTop = -1;
        navigateHistory(0);
    }

    /**
     * Direction -1 redoes, 0 saves the current state and 1 undoes. Slots are reached as
     * (historyHead - undoSteps + 10) % 10, where the + 10 keeps the index non-negative: head 0
     * with one step back gives slot 9.
     */
    private void navigateHistory(int direction) {
        switch (direction) {
            case -1: // redo
                if (undoSteps > 0) {
                    undoSteps--;
                    int idx = (historyHead - undoSteps + 10) % 10;
                    restoreState(history[idx]);
                }
                break;

            case 0: // save
                // Saving after an undo throws away the redo steps. For example, head 5 with two
                // steps undone moves head to 3 and reduces historyTop by 2, and the new state is
                // written to slot 4.
                if (undoSteps > 0) {
                    historyTop -= undoSteps;
                    historyHead = (historyHead - undoSteps + 10) % 10;
                    undoSteps = 0;
                }
                historyHead = (historyHead + 1) % 10;
                saveState(history[historyHead]);
                // Ten slots hold the current state plus at most nine earlier ones.
                if (historyTop < 9) {
                    historyTop++;
                }
                break;

            case 1: // undo
                // After three saves, head is 2 and historyTop is 2, so two undos restore slots 1
                // and 0 and a third is refused.
                if (undoSteps < historyTop) {
                    undoSteps++;
                    int idx = (historyHead - undoSteps + 10) % 10;
                    restoreState(history[idx]);
                    if (comboCount > 0) {
                        comboCount = 0;
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Restores board, locks, preview, level and score from a snapshot, but keeps the mode and the
     * history position.
     */
    private void restoreState(byte[] data) {
        int i = 0;
        for (; i < 81; i++) {
            // Cell bytes hold the color plus 9 when locked, so % 9 gives the color and / 9 gives
            // the lock.
            board[i / 9][i % 9] = data[i] % 9;
            locked[i / 9][i % 9] = data[i] / 9 > 0;
        }

        int n = 0;
        for (; i < 90; i += 3) {
            // Bytes 81 to 89 hold (x, y, color) for each slot. Coordinates of 9 or more come back
            // as -1, and colors above 8 come back as 0.
            byte nx = data[i] < 9 ? data[i] : -1;
            byte ny = data[i + 1] < 9 ? data[i + 1] : -1;
            byte color = data[i + 2] <= 8 ? data[i + 2] : 0;
            nextCells[n] = (ny << 4) + nx;
            nextColors[n++] = color;
        }

        level = data[92];
        // The score is stored in 24 bits, big-endian. Masking with 0xff stops signed bytes from
        // setting high bits.
        score = (data[93] & 0xff) << 16 | (data[94] & 0xff) << 8 | data[95] & 0xff;
        displayScore = score;

        selectedX = -1;
        needsRedraw = true;
    }

    /**
     * Writes the 97-byte layout: 81 cell bytes, three preview triplets, level at 92, score at 93
     * to 95 and mode at 96. It writes nothing unless a game is running.
     */
    public final void saveState(byte[] data) {
        if (running) {
            int i = 0;
            for (; i < 81; i++) {
                data[i] = (byte) board[i / 9][i % 9];
                if (locked[i / 9][i % 9]) {
                    data[i] = (byte) (data[i] + 9);
                }
            }

            int n = 0;
            for (; i < 90; i += 3) {
                // A placed slot (-1) is written as x 15 and y -1, which restoreState reads back as
                // negative coordinates.
                data[i] = (byte) (nextCells[n] & 15);
                data[i + 1] = (byte) (nextCells[n] >> 4);
                data[i + 2] = (byte) nextColors[n++];
            }

            data[92] = (byte) level;
            // For example, score 70000 is 0x011170 and is stored as the bytes 0x01, 0x11, 0x70.
            data[93] = (byte) (score >> 16);
            data[94] = (byte) (score >> 8);
            data[95] = (byte) score;
            data[96] = (byte) mode;
        }
    }

    /**
     * Starts a game from a saved snapshot, including its mode, and makes that snapshot the only
     * history entry.
     */
    public final void loadState(byte[] data) {
        int i = 0;
        for (; i < 81; i++) {
            board[i / 9][i % 9] = data[i] % 9;
            locked[i / 9][i % 9] = data[i] / 9 > 0;
        }

        int n = 0;
        for (; i < 90; i += 3) {
            byte nx = data[i] < 9 ? data[i] : -1;
            byte ny = data[i + 1] < 9 ? data[i + 1] : -1;
            byte color = data[i + 2] <= 8 ? data[i + 2] : 0;
            nextCells[n] = (ny << 4) + nx;
            nextColors[n++] = color;
        }

        level = data[92];
        score = (data[93] & 0xff) << 16 | (data[94] & 0xff) << 8 | data[95] & 0xff;
        displayScore = score;
        mode = data[96];

        targetScore = GameCanvas.scoreScene.getScore(mode);
        // If the loaded score already reaches the record, no record-passing redraw will happen
        // later in this game.
        if (targetScore <= score) {
            targetScore = -1;
        }

        // Mode 1 (SQUARES) uses the 8x8 board, as in startGame.
        bonusMode = false;
        if (mode == 1) {
            boardSize = 8;
        } else {
            boardSize = 9;
        }

        offsetX = GameCanvas.screenWidth - boardSize * cellSize >> 1;
        offsetY = (GameCanvas.screenHeight - boardSize * cellSize << 1) / 3;
        cursorX = boardSize / 2;
        cursorY = boardSize / 2;
        selectedX = -1;
        needsRedraw = true;
        running = true;
        finished = false;
        comboCount = 0;
        clearAnimStep = moveAnimStep = -1;
        historyHead = -1;
        undoSteps = 0;
        historyTop = -1;
        navigateHistory(0);
    }

    /**
     * Runs once per frame to handle the pause menu, undo, cursor keys and pointer input. Keys 4, 6
     * and 7 are cleared once handled; the direction keys act while held.
     */
    public final void update() {
        if (keys[6]) {
            GameCanvas.menuScene.activate();
            GameCanvas.menuScene.openMenu(Texts.pauseMenu, 0);
            GameCanvas.menuScene.fadeFrames = 10;
            keys[6] = false;
        }

        // Undo is ignored, like a move, while an animation still writes to the board.
        if (keys[7]) {
            if (clearAnimStep == -1 && moveAnimStep == -1 && pauseTimer == -1) {
                navigateHistory(1);
            }
            keys[7] = false;
        }

        if (keyRepeatTimer > 0) {
            keyRepeatTimer--;
        }

        if (keys[0]) {
            // A new press moves the cursor at once and sets a 4-frame delay; while the key is held
            // it repeats when the timer reaches 0 and then every 2 frames. Releasing resets
            // heldKey, so the next press counts as new.
            if (keyRepeatTimer != 0 && heldKey == 0) {
            } else {
                keyRepeatTimer = heldKey != 0 ? 4 : 2;
                moveCursor(0, -1);
                heldKey = 0;
            }
        } else if (heldKey == 0) {
            heldKey = -1;
        }

        if (keys[1]) {
            if (keyRepeatTimer != 0 && heldKey == 1) {
            } else {
                keyRepeatTimer = heldKey != 1 ? 4 : 2;
                moveCursor(0, 1);
                heldKey = 1;
            }
        } else if (heldKey == 1) {
            heldKey = -1;
        }

        if (keys[2]) {
            if (keyRepeatTimer != 0 && heldKey == 2) {
            } else {
                keyRepeatTimer = heldKey != 2 ? 4 : 2;
                moveCursor(-1, 0);
                heldKey = 2;
            }
        } else if (heldKey == 2) {
            heldKey = -1;
        }

        if (keys[3]) {
            if (keyRepeatTimer != 0 && heldKey == 3) {
            } else {
                keyRepeatTimer = heldKey != 3 ? 4 : 2;
                moveCursor(1, 0);
                heldKey = 3;
            }
        } else if (heldKey == 3) {
            heldKey = -1;
        }

        if (keys[4]) {
            selectOrMove();
            keys[4] = false;
        }

        // Pressing only moves the cursor; releasing moves it and acts, and each handled state is
        // advanced so it is processed once.
        if (Scene.pointerState == 1) {
            int dx = (Scene.pointerX - offsetX) / cellSize;
            int dy = (Scene.pointerY - offsetY) / cellSize;
            // The pixel checks are needed because integer division truncates toward zero: offsetX
            // - 5 with 26-pixel cells gives -5 / 26 = 0, which would wrongly hit column 0.
            if (Scene.pointerY >= offsetY && dy < boardSize && Scene.pointerX >= offsetX && dx < boardSize) {
                cursorX = dx;
                cursorY = dy;
            }
            Scene.pointerState = 2;
        }

        if (Scene.pointerState == 3) {
            int dx = (Scene.pointerX - offsetX) / cellSize;
            int dy = (Scene.pointerY - offsetY) / cellSize;
            if (Scene.pointerY >= offsetY && dy < boardSize && Scene.pointerX >= offsetX && dx < boardSize) {
                cursorX = dx;
                cursorY = dy;
                selectOrMove();
            }
            Scene.pointerState = 0;
        }
    }

    public final void activate() {
        super.activate();
        MusicPlayer.release();
    }

    /**
     * Resets the static fields to their starting values, including a new random generator.
     */
    public static void cleanup() {
        cellSize = 26;
        scoreX = scoreY = 0;
        showNext = false;
        bonusMode = false;
        random = new Random();
    }
}
