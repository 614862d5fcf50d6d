/*
 * Ends games by losing the last life, then checks high-score naming and storage. The helper seeds
 * HighScore records as an int score followed by a UTF name, and a restarted Handset on the same
 * store shows what was kept.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.Handset.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.RecordStoreManager;
import org.microemu.util.MemoryRecordStoreManager;

public class ScoreTest {
    private Handset h;

    @After
    public void close() {
        h.close();
    }

    /** Loses the last life of a new game. */
    private void gameOver() throws Exception {
        // With the pickups hidden and a single life left, the fall into the gap ends the game with
        // the score unchanged.
        h.clearPickups();
        h.canvas.lives = 1;
        h.fallIntoGap();
        h.await(15);
    }

    /** A record store whose high-score table holds these scores. */
    private static RecordStoreManager highScores(int... scores) throws Exception {
        RecordStoreManager records = new MemoryRecordStoreManager();
        RecordStore store = records.openRecordStore("HighScore", true);
        for (int score : scores) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(score);
            out.writeUTF("S" + score);
            store.addRecord(bytes.toByteArray(), 0, bytes.size());
        }
        return records;
    }

    @Test
    public void aHighScoreIsNamedStoredAndListedAfterARestart() throws Exception {
        h = new Handset();
        h.newGame();
        ButterflySprite bone = h.bone(1);
        h.pickUp(bone);
        gameOver();
        h.press(SELECT);
        h.await(16);
        h.press(RIGHT_SOFT);
        // RIGHT_SOFT pressed before any key is entered does not leave the naming screen.
        assertEquals(16, h.state());
        // Keypad digits and then CLEAR give the name BT, which the table pads to six characters.
        for (int key : new int[] {'2', '2', '8', '1', CLEAR}) {
            h.press(key);
        }
        h.press(RIGHT_SOFT);
        h.await(4);
        Handset restarted = new Handset(h.records());
        h.close();
        h = restarted;
        // The kind-1 bone's 10 points lead a table whose other four entries are empty.
        assertArrayEquals(new int[] {10, 0, 0, 0, 0}, (int[]) get(h.canvas, "highScores"));
        assertArrayEquals(new String[] {"BT    ", "XXXXXX", "XXXXXX", "XXXXXX", "XXXXXX"},
                (String[]) get(h.canvas, "highScoreNames"));
    }

    @Test
    public void aScoreBelowTheTableGoesStraightToHighScores() throws Exception {
        // A table full of 100s leaves no place for a score of 0, so SELECT after game over goes
        // straight to the list (state 4) without naming.
        h = new Handset(highScores(100, 100, 100, 100, 100));
        h.newGame();
        gameOver();
        h.press(SELECT);
        h.await(4);
    }

    @Test
    public void scoresAreOrderedHighestFirstWhateverTheirBytes() throws Exception {
        h = new Handset(highScores(135, 200, 0, 70, 300));
        // Loaded scores are sorted highest first, whatever order they were stored in.
        assertArrayEquals(new int[] {300, 200, 135, 70, 0}, (int[]) get(h.canvas, "highScores"));
    }
}
