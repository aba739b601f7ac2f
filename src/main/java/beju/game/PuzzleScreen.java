/*
 * Runs a pair-matching tile puzzle on a dim×dim grid whose outer ring stays empty. Two picked
 * tiles of the same type are removed when a path through empty cells joins them with at most two
 * turns. startLevel fills and shuffles the grid and sets the time limit. update runs each frame:
 * it moves the cursor, handles picks through findPath, tracks time and advances the level once
 * minPairs pairs are cleared. paint draws the grid through a camera that updateCamera eases and
 * cleanup resets; that camera state is static and shared by all instances.
 */
package beju.game;

import app.ResourceLoader;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PuzzleScreen extends Scene 
{
    /**
     * Camera target in pixels, set so the selected cell sits at the screen centre; it may lie
     * outside the range updateCamera clamps to.
     */
    private static int targetX,  targetY;
    private static int deltaX, deltaY;
    /**
     * Fixed-point accumulators in 1/16 pixel; only the low four bits carry over between frames.
     */
    private static int cameraVx, cameraVy;
    private static int cameraX,  cameraY;
    /**
     * Largest camera offset, set by the constructor from the board size; cleanup sets it to zero,
     * and only a new constructor call changes it again.
     */
    private static int maxCameraX, maxCameraY;

    private GlyphSheet tiles;
    public  int[][]    grid;

    private int    tileTypes = 24;
    int   dim = 12;
    Random     rng       = new Random();

    private Point firstPick;
    private Point secondPick;
    /**
     * Cells from secondPick back to firstPick, kept after a match so paint can flash the link.
     */
    private Vector connectPath;

    private long  timeStart;
    private long  timeLimit;
    private int progress;

    private int selX,   selY;
    private int matchFlashTimer;
    int       score;
    private boolean isOver;
    public int       level;

    private String  levelInfo;
    /**
     * matchedPairs counts removals in this level; minPairs is the number of pairs that fill the
     * inner cells.
     */
    private int matchedPairs;
    private int minPairs;

    private int blinkTimer;
    private int infoScrollX;

    public PuzzleScreen() 
    {
        try 
        {
            // Sheet of 24×24 glyphs; if loading throws, tiles stays null.
            tiles = new GlyphSheet(ResourceLoader.loadImage("/item.png", 54, 0), 24, 24);
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
        // The board is dim*24 minus 4 pixels wide, so with dim 12 on a 240-wide screen maxCameraX
        // is 284 - 240 = 44.
        maxCameraX = (dim * 24 - 4) - GameCanvas.width;
        maxCameraY = (dim * 24 - 4) - GameCanvas.height;
        if (maxCameraX < 0) maxCameraX = 0;
        if (maxCameraY < 0) maxCameraY = 0;
    }

    public final void startLevel(int levelNum) 
    {
        infoScrollX = GameCanvas.width;
        levelInfo = "LEVEL " + (levelNum + 1) + " - " + Strings.tutorialText;
        // With dim 12 the inner 10×10 area holds 50 pairs, so clearing 50 pairs ends the level.
        minPairs = (dim - 2) * (dim - 2) / 2;

        rng.setSeed(System.currentTimeMillis());
        grid = new int[dim][dim];

        // Tạo ma trận đối xứng theo tâm
        for (int r = 0; r < dim; r++) 
        {
            for (int c = 0; c < dim; c++) 
            {
                if (r == 0 || c == 0 || r == dim - 1 || c == dim - 1) 
                {
                    // Viền ngoài luôn trống
                    grid[r][c] = -1;
                } 
                else if (c < (dim >> 1)) 
                {
                    // nextInt may be negative, so the remainder lies in -23..23, and abs maps it
                    // to 0..23.
                    int tile = abs(rng.nextInt() % tileTypes);
                    grid[r][c] = tile;
                    // Each tile left of the middle column is copied to its point-mirrored cell, so
                    // every type appears an even number of times; with dim 12, cell [1][1] pairs
                    // with [10][10].
                    grid[(dim - 1) - r][(dim - 1) - c] = tile;
                }
            }
        }

        // Xáo trộn vị trí
        for (int k = 0; k < dim * dim; k++) 
        {
            // Swaps only inner cells, so the border stays empty and the pairing is kept.
            int r1  = abs(rng.nextInt() % (dim - 2)) + 1, c1 = abs(rng.nextInt() % (dim - 2)) + 1;
            int r2  = abs(rng.nextInt() % (dim - 2)) + 1, c2 = abs(rng.nextInt() % (dim - 2)) + 1;
            int tmp = grid[r1][c1]; grid[r1][c1] = grid[r2][c2]; grid[r2][c2] = tmp;
        }

        timeStart  = System.currentTimeMillis() / 1000L;
        // Time allowed drops by 40 s per level, e.g. level 0 gives 200+800 = 1000 s; from level 25
        // on no time is left, and the level is over within a second.
        timeLimit  = timeStart + 200L + (20 - levelNum) * 40;
        isOver     = false;
        matchedPairs = 0;
        selY = selX = dim / 2;
        targetX = selX * 24 - (GameCanvas.width  >> 1);
        targetY = selY * 24 - (GameCanvas.height >> 1);
        updateCamera();
    }

    public static int abs(int n) { return (n > 0) ? n : -n; }

    /**
     * Depth-first search from cur toward dst. dir is the direction of the step into cur (0 -x, 1
     * +x, 2 -y, 3 +y), and flips counts the turns so far. A branch never reverses, and it adds a
     * turn when it changes direction. On success the Vector is built while the recursion unwinds,
     * so dst is element 0 and each cur is appended after it. Each of at most three straight runs
     * ends at the grid edge or an occupied cell, so the depth stays within about 3*dim.
     */
    private Vector findPath(Point src, Point dst, Point cur, int flips, int dir, int depth) 
    {
        String indent = "";
        for (int k = 0; k < depth; k++) indent += "-";

        // dst is tested before the emptiness check because dst always holds a tile.
        if (cur.x == dst.x && cur.y == dst.y && flips < 3) 
        {
            Vector path = new Vector(); path.addElement(cur);
            return path;
        }

        if (cur.x < 0 || cur.y < 0 || cur.x >= dim || cur.y >= dim) return null;
        if (grid[cur.x][cur.y] != -1)                                return null;
        if (flips >= 3)                                              return null;

        Vector path = null;

        if (cur.x > 0       && dir != 1) { int f = (dir == 0) ? flips : flips + 1; if ((path = findPath(src, dst, new Point(cur.x - 1, cur.y), f, 0, depth + 1)) != null) { path.addElement(cur); return path; } }
        if (cur.x < dim - 1 && dir != 0) { int f = (dir == 1) ? flips : flips + 1; if ((path = findPath(src, dst, new Point(cur.x + 1, cur.y), f, 1, depth + 1)) != null) { path.addElement(cur); return path; } }
        if (cur.y > 0       && dir != 3) { int f = (dir == 2) ? flips : flips + 1; if ((path = findPath(src, dst, new Point(cur.x, cur.y - 1), f, 2, depth + 1)) != null) { path.addElement(cur); return path; } }
        if (cur.y < dim - 1 && dir != 2) { int f = (dir == 3) ? flips : flips + 1; if ((path = findPath(src, dst, new Point(cur.x, cur.y + 1), f, 3, depth + 1)) != null) { path.addElement(cur); return path; } }

        return null;
    }

    private static void updateCamera() 
    {
        // A target past the clamp never matches, so this exit does not fire for it. For example,
        // column 1 on a 240-wide screen gives targetX = 24 - 120 = -96, and the camera stays
        // pinned at 10 and is clamped again every frame.
        if (cameraX == targetX && cameraY == targetY) return;

        // Adds twice the remaining distance in 1/16 units, so each frame covers about one eighth
        // of it. Example: camera 10, target 100 and velocity 0 give 180, a move of 11 to 21, and a
        // remainder of 180 & 15 = 4.
        deltaX = (targetX - cameraX) << 1; 
        deltaY = (targetY - cameraY) << 1;

        cameraVx += deltaX; cameraX += (cameraVx >> 4); cameraVx &= 0x0F;
        cameraVy += deltaY; cameraY += (cameraVy >> 4); cameraVy &= 0x0F;

        // The lower bound 10 is applied first, so when maxCameraX is below 10 the camera ends at
        // maxCameraX.
        if (cameraX < 10)         cameraX = 10;
        if (cameraX > maxCameraX) cameraX = maxCameraX;
        if (cameraY < 10)         cameraY = 10;
        if (cameraY > maxCameraY) cameraY = maxCameraY;
    }

    public final void update() 
    {
        // The level banner scrolls 2 pixels a frame and restarts at the right edge once it has
        // moved 1500 pixels past the left edge.
        infoScrollX -= 2;
        if (infoScrollX < -1500) infoScrollX = GameCanvas.width;

        // Màn hoàn thành: chỉ xử lý nút OK (phím mềm trái)
        if (isOver) 
        {
            // Once the level is over only the left soft key is handled: it submits the score and
            // switches to the high-score screen.
            if (GameCanvas.pressedKeys[12]) 
            {
                GameCanvas.pressedKeys[12] = false;
                GameCanvas.highScoreScreen.addScore(score);
                GameCanvas.current = GameCanvas.highScoreScreen;
            }
            GameCanvas.clearKeys();
            return;
        }

        // Cập nhật đồng hồ thời gian
        long nowSec = System.currentTimeMillis() / 1000L; 
        // Percentage of the allowed time used. When the limit equals the start, as from level 25
        // on, the bar is full at once.
        progress = timeLimit > timeStart ? (int)(((nowSec - timeStart) * 100L) / (timeLimit - timeStart)) : 100;
        if (nowSec > timeLimit) { isOver = true; progress = 100; }

        // Nút MENU (phím mềm trái): tạm dừng game
        if (GameCanvas.pressedKeys[12]) 
        {
            GameCanvas.pressedKeys[12] = false;
            GameCanvas.current = GameCanvas.menu;
            GameCanvas.menu.enterMenu(Strings.MENU_PAUSE, 0);
        }

        if (++blinkTimer > 10000) blinkTimer = 0;
        if (matchFlashTimer > 0)   matchFlashTimer--;

        updateCamera();

        // Di chuyển con trỏ
        if (GameCanvas.pressedKeys[4]) 
        { GameCanvas.pressedKeys[4] = false; 
            selX--; 
            // The cursor wraps within the inner cells 1..dim-2 and never reaches the empty border.
            if (selX < 1) selX = dim - 2; 
            targetX = selX * 24 - (GameCanvas.width >> 1); 
        }
        if (GameCanvas.pressedKeys[6]) 
        { GameCanvas.pressedKeys[6] = false; 
            selX++; 
            if (selX >= dim - 1) selX = 1;    
                targetX = selX * 24 - (GameCanvas.width >> 1); 
        }
        if (GameCanvas.pressedKeys[2]) 
        { GameCanvas.pressedKeys[2] = false; 
            selY--; 
            if (selY < 1) selY = dim - 2; 
            targetY = selY * 24 - (GameCanvas.height >> 1); 
        }
        if (GameCanvas.pressedKeys[8]) 
        { GameCanvas.pressedKeys[8] = false; 
            selY++; 
            if (selY >= dim - 1) selY = 1;    
                targetY = selY * 24 - (GameCanvas.height >> 1); 
        }

        // Nhấn phím chọn gạch
        if (GameCanvas.pressedKeys[5]) 
        {
            GameCanvas.pressedKeys[5] = false;

            if (secondPick != null) { firstPick = null; secondPick = null; connectPath = null; }
            if (firstPick == null) 
            {
                // Only a non-empty cell can become the first pick; the early return skips the rest
                // of this frame.
                if (grid[selX][selY] != -1) 
                { 
                    firstPick = new Point(selX, selY); 
                    ResourceLoader.out.println("START " + selX + " " + selY); 
                    return;
                }
            } 
            else if (grid[selX][selY] == grid[firstPick.x][firstPick.y]) 
            {
                // Picking the first cell again also lands here, but findPath cannot get back to
                // its start without a reversal or a third turn, so it reports no path.
                secondPick = new Point(selX, selY); 
                ResourceLoader.out.println("END " + selX + " " + selY);
                
                // Tìm đường nối hai quân (tối đa 2 lần rẽ)
                Vector path;
                // Neighbouring tiles need no search: the path is just the two cells.
                if (abs(firstPick.x - secondPick.x) + abs(firstPick.y - secondPick.y) == 1) 
                {
                    path = new Vector(); path.addElement(secondPick);
                } 
                else 
                {
                    // Tries the four neighbours of firstPick as first steps, with no turn counted,
                    // in the order -x, +x, -y, +y. The first path found is used, not the shortest.
                    path = findPath(firstPick, secondPick, new Point(firstPick.x - 1, firstPick.y), 0, 0, 0);
                    if (path == null) path = findPath(firstPick, secondPick, new Point(firstPick.x + 1, firstPick.y), 0, 1, 0);
                    if (path == null) path = findPath(firstPick, secondPick, new Point(firstPick.x, firstPick.y - 1), 0, 2, 0);
                    if (path == null) path = findPath(firstPick, secondPick, new Point(firstPick.x, firstPick.y + 1), 0, 3, 0);
                }
                if (path != null) path.addElement(firstPick);
                connectPath = path;

                if (connectPath == null) 
                { 
                    firstPick = null; secondPick = null; 
                    ResourceLoader.out.println("NOT FOUND"); 
                }
                else
                {
                    ResourceLoader.out.println("FOUND");
                    grid[firstPick.x][firstPick.y] = -1; 
                    grid[secondPick.x][secondPick.y] = -1;
                    // Score grows by the Manhattan distance between the pair, e.g. (2,3) and (5,3)
                    // add 3. startLevel does not reset score, so it carries into the next level.
                    score += abs(firstPick.x - secondPick.x) + abs(firstPick.y - secondPick.y); 
                    firstPick = null; secondPick = null; 
                    matchFlashTimer = 20;
                    
                    // Kiểm tra hoàn thành màn
                    if (++matchedPairs >= minPairs) 
                    { 
                        level++; startLevel(level); 
                    }
                }
            } 
            else 
            { 
                // A tile of a different type drops the first pick and leaves nothing selected.
                firstPick = null; 
                ResourceLoader.out.println("NOT MATCH"); 
            }
        }
    }

    public final void paint(Graphics graphics) 
    {
        graphics.drawImage(Resources.background, GameCanvas.width >> 1, GameCanvas.height >> 1, Graphics.HCENTER | Graphics.VCENTER);

        Resources.smallFont.drawString(levelInfo, infoScrollX, 1, 0, graphics);

        // Vẽ vùng chơi
        graphics.setClip(0, 12, GameCanvas.width, GameCanvas.height - 32);
        // The clip leaves the top 12 pixels for the banner and the bottom 20 for the status row.
        // Translating by the camera offset lets tiles draw at their board positions.
        graphics.translate(-cameraX, -cameraY);

        for (int r = 0; r < dim; r++) 
        {
            for (int c = 0; c < dim; c++) 
            {
                if (grid[r][c] >= 0) 
                {
                    tiles.drawGlyph(grid[r][c], r * 24, c * 24, 0, graphics);
                }
            }
        }

        // Vẽ đường kết nối trắng
        graphics.setColor(0x0FFFFFFF);
        if (connectPath != null && matchFlashTimer > 0) 
        {
            Point prev = (Point)connectPath.elementAt(0);
            int   px   = prev.x, py = prev.y;
            for (int k = 1; k < connectPath.size(); k++) 
            {
                Point cur = (Point)connectPath.elementAt(k);
                // Segments join cell centres, 12 pixels into each 24-pixel cell.
                graphics.drawLine(px * 24 + 12, py * 24 + 12, cur.x * 24 + 12, cur.y * 24 + 12);
                px = cur.x; py = cur.y;
            }
        }

        // Vẽ khung chọn đỏ
        graphics.setColor(0x00FF0000);
        graphics.drawRect(selX * 24 - 1, selY * 24 - 1, 24 + 1, 24 + 1);

        // Vẽ khung xanh nhấp nháy (quân đã chọn)
        if (firstPick != null && (blinkTimer % 10) > 7) 
        {
            // Shown in 2 of every 10 frames (remainders 8 and 9), as two nested green frames.
            graphics.setColor(0x000066 << 8);
            graphics.drawRect(firstPick.x * 24, firstPick.y * 24, 24 - 1, 24 - 1);
            graphics.setColor(0x0000FF << 8);
            graphics.drawRect(firstPick.x * 24 + 1, firstPick.y * 24 + 1, 24 - 3, 24 - 3);
        }

        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);

        // Phím trái/phải và điểm số
        if (isOver) 
        {
            graphics.drawImage(Resources.finishedImage, GameCanvas.width >> 1, GameCanvas.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
            Resources.smallFont.drawString("OK", 3, GameCanvas.height - 14, 0, graphics);
        } 
        else 
        {
            Resources.smallFont.drawString("MENU", 3, GameCanvas.height - 14, 0, graphics);
        }

        Resources.smallFont.drawString("\u0110I\u1EC2M: " + score, GameCanvas.width - 3, GameCanvas.height - 14, 1, graphics);

        // Thanh tiến độ thời gian
        graphics.setColor(0x00E965DB);
        // The bar is width-90 pixels wide from x 30, filled in proportion to progress 0..100.
        graphics.fillRect(30, GameCanvas.height - 9, progress * (GameCanvas.width - 90) / 100, 6);
        graphics.setColor(0x00FFFFFF);
        graphics.drawRect(30, GameCanvas.height - 9, GameCanvas.width - 90, 6);
    }

    /**
     * Resets only the static camera state shared across instances.
     */
    public static void cleanup() {
        targetX = targetY = 0;
        deltaX = deltaY = 0;
        cameraVx = cameraVy = 0;
        cameraX = cameraY = 0;
        maxCameraX = maxCameraY = 0;
    }
}
