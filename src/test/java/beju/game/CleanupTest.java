/*
 * Starts the puzzle, answers the sound question and reaches the menu, then restarts it with
 * Emulator.restart and checks that its statics were reset: a new canvas, no menu, board or player,
 * track -1, language 0, and no loaded strings or background. The splash must then draw its logo.
 */
package beju.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import app.Emulator;

/** The gift puzzle started again in the same VM starts from its first state (ButtonAction block 20534). */
public class CleanupTest {

    @BeforeClass
    public static void start() {
        Emulator.start("beju.game.CMidlet");
    }

    @Test
    public void startedAgainFromItsSplashWithFirstState() throws Exception {
        Emulator.waitFor("sound question", 10000, new Emulator.Condition() {
            public boolean holds() {
                return GameCanvas.current instanceof TextScreen;
            }
        });
        Emulator.press("SOFT1");
        CMidletTest.waitCurrent(GameCanvas.menu);
        assertEquals(Strings.LANG_VIETNAMESE, Strings.language); // nothing stored: Vietnamese
        assertEquals(0, CMidletTest.track());
        Object canvas = GameCanvas.instance;

        Emulator.restart();

        assertTrue(GameCanvas.current instanceof SplashScreen);
        assertNotSame(canvas, GameCanvas.instance);
        assertNull(GameCanvas.menu);
        assertNull(GameCanvas.board);
        assertNull(CMidletTest.field(CMidlet.class, "player"));
        assertEquals(-1, CMidletTest.track());
        assertEquals(0, Strings.language);
        assertNull(Strings.yesText);
        assertNull(Resources.background);
        // The alpha byte is masked off so only RGB is compared; pixel (50, 25) of logo.png must
        // appear at (88, 110), the middle of the 176 x 220 screen.
        final int logo = ImageIO.read(getClass().getResourceAsStream("/logo.png")).getRGB(50, 25) & 0xFFFFFF;
        Emulator.waitFor("the splash logo", 2000, new Emulator.Condition() {
            public boolean holds() {
                return Emulator.pixel(88, 110) == logo;
            }
        });
    }
}
