/*
 * Checks what CONTINUE restores. The level and score saved when a level ends carry over to a new
 * emulator on the same record store. After a game is quit mid-level, CONTINUE starts the saved
 * level afresh, with score 0, new bones and a running clock.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Handset.*;

import java.util.Arrays;

import org.junit.Test;

public class SaveTest {
    @Test
    public void continueResumesTheLevelReachedWithItsScore() throws Exception {
        Handset first = new Handset();
        first.newGame();
        first.pickUp(first.bone(0));
        first.press(POUND);
        first.await(10);
        first.press(SELECT);
        first.await(14);
        first.close();

        // A new Handset on the first one's store already shows level 2 before any menu is used.
        Handset h = new Handset(first.records());
        assertEquals(2, h.canvas.level);
        h.continueToIntro();
        assertEquals(2, h.canvas.level);
        assertEquals(5, h.canvas.score);
        h.close();
    }

    @Test
    public void continueAfterPlayingStartsTheSavedLevelAfresh() throws Exception {
        Handset h = new Handset(savedAt(2));
        h.newGame();
        ButterflySprite taken = h.bone(0);
        h.pickUp(taken);
        h.press(RIGHT_SOFT);
        h.await(3);
        Thread.sleep(1500);
        h.choose(0);
        h.await(6);
        h.press(RIGHT_SOFT);
        h.await(3);
        h.quitFromPause();
        h.continueToIntro();
        assertEquals(2, h.canvas.level);
        // The score picked up before quitting is not kept, since the save holds score 0.
        assertEquals(0, h.canvas.score);
        h.press(SELECT);
        h.await(6);
        // Rebuilding the level makes new bone objects, so the one taken earlier is not among them.
        assertFalse(Arrays.asList(h.canvas.bones).contains(taken));
        Thread.sleep(1300);
        assertTrue(h.canvas.elapsedSeconds >= 1);
        h.close();
    }
}
