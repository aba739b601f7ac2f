package beju.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GlyphSheet {

    /**
     * glyph size constants
     */
    private int glyphWidth, glyphHeight, glyphCount;

    /**
     * initial drawing offsets for each glyph
     */
    private final int[] rowOffsets;

    /**
     * source image
     */
    private Image image;

    /**
     * original image height
     */
    private final int imageHeight;

    /**
     * Constructs new glyph sheet from image
     *
     * @param image image containing glyphs stacked vertically
     * @param charSpacing unused
     * @param rowSpacing unused
     */
    public GlyphSheet(final Image image, final int charSpacing, final int rowSpacing) {
        // store references
        this.image = image;

        // set size constants
        glyphWidth = 24;
        glyphHeight = 24;

        // compute total glyph count
        imageHeight = image.getHeight();
        // Glyphs are 24px squares stacked in a single column. Any leftover rows shorter than 24px
        // are ignored.
        glyphCount = imageHeight / 24;

        rowOffsets = new int[glyphCount];

        // initialise offsets
        for (int i = 0; i < glyphCount; i++) {
            rowOffsets[i] = i * 24;
        }
    }

    /**
     * draws single glyph
     *
     * @param glyphIndex index of glyph to draw
     * @param px target X coordinate
     * @param py target Y coordinate
     * @param anchor unused
     * @param g target graphics object
     */
    public final void drawGlyph(final int glyphIndex, final int px, final int py, final int anchor, final Graphics g) {
        // Out-of-range indices draw nothing instead of throwing.
        if (glyphIndex < 0 || glyphIndex >= glyphCount) {
            return;
        }

        // px and py give the top-left corner of the glyph.
        g.drawRegion(image, 0, rowOffsets[glyphIndex], glyphWidth, glyphHeight, Sprite.TRANS_NONE, px, py, Graphics.TOP | Graphics.LEFT);
    }
}
