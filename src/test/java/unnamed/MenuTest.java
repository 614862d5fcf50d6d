/*
 * Drives the menus from the keypad: cursor wrap, the screens behind items 2 to 4 and the way back,
 * help wrapping and scrolling, the volume setting and its save, the exit question, and what an
 * interrupting screen does to play and to help. The checks read private canvas fields by
 * reflection.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Handset.*;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    private Handset h;

    @After
    public void close() {
        h.close();
    }

    private int cursor() {
        return (Integer) get(h.canvas, "menuCursor");
    }

    @Test
    public void menusWrapAndLeadToTheirScreensAndBack() throws Exception {
        h = new Handset();
        h.await(0);
        h.press(UP);
        // UP on the first item wraps to index 5, the last, and DOWN from there wraps back to 0.
        assertEquals(5, cursor());
        h.press(DOWN);
        assertEquals(0, cursor());
        // Indexed by menu item; entries 2 to 4 name the screens those items open, each left again
        // with RIGHT_SOFT.
        int[] screens = {0, 0, 4, 7, 8};
        for (int item = 2; item <= 4; item++) {
            h.choose(item);
            h.await(screens[item]);
            h.press(RIGHT_SOFT);
            h.await(0);
        }
        h.choose(0);
        h.await(1);
    }

    @Test
    public void helpIsWrappedAndScrollsWithinItsEnds() throws Exception {
        h = new Handset();
        h.await(0);
        h.choose(3);
        h.await(7);
        String[] lines = (String[]) get(h.canvas, "wrappedLines");
        int count = (Integer) get(h.canvas, "lineCount");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // At 8 pixels a character, 152 pixels allow at most 19 characters a line.
            assertTrue(lines[i], lines[i].length() * 8 <= 152);
            text.append(lines[i]);
        }
        assertEquals(((String) get(h.canvas, "helpText")).replace("~", ""), text.toString());
        int page = (Integer) get(h.canvas, "linesPerPage");
        for (int i = 0; i < count; i++) {
            h.press(DOWN);
        }
        // Pressing DOWN once per line overshoots, so scrolling must stop at the last full page.
        assertEquals(count - page, get(h.canvas, "firstLine"));
        for (int i = 0; i < count; i++) {
            h.press(UP);
        }
        assertEquals(0, get(h.canvas, "firstLine"));
    }

    @Test
    public void wrapTextBreaksAtTildesAndSplitsLongWords() throws Exception {
        h = new Handset();
        Method wrap = LostTommyCanvas.class.getDeclaredMethod("wrapText", String.class, int.class);
        wrap.setAccessible(true);
        // Width 150 fits 18 characters of 8 pixels: tildes force breaks, a longer word is cut
        // after 18 characters, and a line broken after a word keeps its trailing space.
        assertEquals(3, wrap.invoke(h.canvas, "ONE~TWO THREE~FOUR", 150));
        String[] lines = (String[]) get(h.canvas, "wrappedLines");
        assertEquals("ONE", lines[0]);
        assertEquals("TWO THREE", lines[1]);
        assertEquals("FOUR", lines[2]);
        assertEquals(2, wrap.invoke(h.canvas, "ABCDEFGHIJKLMNOPQRSTUVWXYZ", 150));
        lines = (String[]) get(h.canvas, "wrappedLines");
        assertEquals("ABCDEFGHIJKLMNOPQR", lines[0]);
        assertEquals("STUVWXYZ", lines[1]);
        assertEquals(2, wrap.invoke(h.canvas, "CATCH THE BONES BEFORE TIME", 150));
        lines = (String[]) get(h.canvas, "wrappedLines");
        assertEquals("CATCH THE BONES ", lines[0]);
        assertEquals("BEFORE TIME", lines[1]);
    }

    @Test
    public void soundVolumeStepsWithinItsRangeAndIsStored() throws Exception {
        h = new Handset();
        h.await(0);
        h.choose(1);
        h.await(12);
        // From the default of 20, three LEFT steps of 10 would pass 0, and eleven RIGHTs from 0
        // would pass 100, so both ends must be clamped.
        for (int i = 0; i < 3; i++) {
            h.press(LEFT);
        }
        assertEquals(0, h.canvas.volume);
        for (int i = 0; i < 11; i++) {
            h.press(RIGHT);
        }
        assertEquals(100, h.canvas.volume);
        h.press(LEFT);
        h.press(RIGHT_SOFT);
        h.await(0);
        // Leaving the sound screen saves volume 90 beside level 1 and score 0.
        assertArrayEquals(new int[] {1, 0, 90}, h.saved());
    }

    @Test
    public void exitAsksThenEndsTheMidlet() throws Exception {
        h = new Handset();
        h.await(0);
        h.choose(5);
        h.await(5);
        h.press(RIGHT_SOFT);
        h.await(0);
        h.choose(5);
        h.await(5);
        h.tap(LEFT_SOFT);
        // Once destroyed, the MIDlet has no context in MIDletBridge, but its record store can
        // still be read.
        h.waitFor("the MIDlet destroyed", () -> MIDletBridge.getMIDletContext(h.midlet) == null);
        assertArrayEquals(new int[] {1, 0, 20}, h.saved());
    }

    @Test
    public void anInterruptionPausesPlayAndHoldsOtherScreens() throws Exception {
        h = new Handset();
        h.newGame();
        h.interrupt();
        assertEquals(3, h.state());
        h.choose(2);
        h.await(5);
        h.press(LEFT_SOFT);
        h.await(0);
        h.choose(3);
        h.await(7);
        h.interrupt();
        // Play goes to the pause screen (3), but help goes to state 13, which SELECT leaves for
        // help again.
        assertEquals(13, h.state());
        h.press(SELECT);
        h.await(7);
    }
}
