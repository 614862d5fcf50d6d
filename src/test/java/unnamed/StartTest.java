/*
 * Starts a fresh emulator and checks the first run: the splash (state -1) gives way to the main
 * menu, the first music player starts, and both record stores are created with defaults.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashOpensTheMainMenuWithMusicAndFreshRecords() throws Exception {
        Handset h = new Handset();
        assertEquals(-1, h.state());
        h.await(0);
        h.waitFor("the music", () -> h.canvas.soundManager.players[0].getState() == Player.STARTED);

        // The save record holds level 1, score 0 and volume 20.
        assertArrayEquals(new int[] {1, 0, 20}, h.saved());

        RecordStore scores = h.records().openRecordStore("HighScore", false);
        // Five high-score records, each with score 0 and name XXXXXX.
        assertEquals(5, scores.getNumRecords());
        RecordEnumeration e = scores.enumerateRecords(null, null, false);
        while (e.hasNextElement()) {
            DataInputStream entry = new DataInputStream(new ByteArrayInputStream(e.nextRecord()));
            assertEquals(0, entry.readInt());
            assertEquals("XXXXXX", entry.readUTF());
        }
        h.close();
    }
}
