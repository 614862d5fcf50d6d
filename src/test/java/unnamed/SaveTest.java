package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveTest {
    @Test
    public void continueResumesTheLevelReachedWithItsScore() throws Exception {
        Handset first = new Handset();
        first.newGame();
        first.pickUp(first.bone(0));
        first.press(Handset.POUND);
        first.await(10);
        first.press(Handset.SELECT);
        first.await(14);
        first.close();

        Handset h = new Handset(first.records());
        assertEquals(2, h.canvas.level);
        h.clearPickups();
        h.continueGame();
        assertEquals(2, h.canvas.level);
        assertEquals(5, h.canvas.score);
        h.close();
    }
}
