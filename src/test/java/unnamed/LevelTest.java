/*
 * Plays levels to their end in the emulator. It checks that the clock closes level 1 and that
 * SELECT builds level 2 with its lift, rain animation and tiles, and that ending a game saved at
 * level 18 leads to game over instead of another intro.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Handset.*;

import javax.microedition.lcdui.game.Sprite;

import org.junit.After;
import org.junit.Test;

public class LevelTest {
    private Handset h;

    @After
    public void close() {
        h.close();
    }

    @Test
    public void theClockEndsTheLevelAndSelectBuildsTheNext() throws Exception {
        h = new Handset();
        h.newGame();
        set(h.canvas, "levelStartTime", System.currentTimeMillis() - 61000);
        h.await(10);
        h.press(SELECT);
        h.await(14);
        assertEquals(2, h.canvas.level);
        h.press(SELECT);
        h.await(6);
        Sprite[] lifts = (Sprite[]) get(h.canvas, "liftSprites");
        assertEquals(1, lifts.length);
        assertEquals(588, lifts[0].getX());
        for (Sprite rain : (Sprite[]) get(h.canvas, "rainSprites")) {
            assertEquals(6, rain.getFrameSequenceLength());
        }
        assertEquals(4, h.canvas.platformLayer.getCell(15, 13));
    }

    @Test
    public void theLastLevelEndsInGameOver() throws Exception {
        // POUND ends the level at once, so from here SELECT goes to state 15 and the level stays
        // at 18.
        h = new Handset(savedAt(18));
        h.continueGame();
        h.press(POUND);
        h.await(10);
        h.press(SELECT);
        h.await(15);
        assertEquals(18, h.canvas.level);
    }
}
