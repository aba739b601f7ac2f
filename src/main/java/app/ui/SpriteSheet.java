/*
 * Draws one 10 by 15 pixel cell from a vertical strip image that holds one cell per row.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
    private Image image;
    private int imageHeight;
    private int cellWidth, cellHeight;
    private int rowCount;
    private int [] rowOffsets;

    public SpriteSheet(Image image, int rows, int columns) {
        this.image = image;
        cellWidth = 10;
        cellHeight = 15;
        imageHeight = image.getHeight();
        // A partial row at the bottom is dropped: a 100-pixel-tall image gives 6 rows at offsets 0
        // to 75.
        rowCount = imageHeight / 15;
        rowOffsets = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rowOffsets[i] = 15 * i;
        }
    }

    public final void drawRow(int row, int x, int y, int anchor, Graphics graphics) {
        // Rows out of range draw nothing; the cell is placed with its top-left corner at x, y.
        if (row >= 0 && row < rowCount) {
            graphics.drawRegion(image, 0, rowOffsets[row], cellWidth, cellHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
