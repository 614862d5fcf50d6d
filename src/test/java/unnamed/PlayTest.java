/*
 * Plays level 1 and saved later levels in the emulator, moving Tommy with held, pressed and tapped
 * keys or by putting sprites on him. It checks the built level, running, jumping, spinning and
 * falling, the pickups and their scoring, the pause screen and the lifts. Timing comes from real
 * sleeps and from polls against the game loop's thread, so most checks wait for a state instead of
 * counting ticks.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Handset.*;

import javax.microedition.lcdui.game.Sprite;

import org.junit.After;
import org.junit.Test;

public class PlayTest {
    private Handset h;

    @After
    public void close() {
        h.close();
    }

    @Test
    public void newGameBuildsLevelOne() throws Exception {
        h = new Handset();
        h.newGame();
        LostTommyCanvas c = h.canvas;
        assertEquals(1, c.level);
        assertEquals(5, c.lives);
        assertEquals(0, c.score);
        assertEquals(60, c.timeLimit);
        // Sampled cells of the platform map by column and row; a cell of 0 is empty.
        assertEquals(4, c.platformLayer.getCell(0, 17));
        assertEquals(8, c.platformLayer.getCell(12, 15));
        assertEquals(0, c.platformLayer.getCell(28, 19));
        assertEquals(4, c.platformLayer.getCell(71, 17));
        assertEquals(14, c.bones.length);
        for (ButterflySprite bone : c.bones) {
            assertTrue(bone.isVisible());
            // Every bone starts visible, at y 50 or below, and clear of platform tiles pixel by
            // pixel.
            assertTrue(bone.getY() >= 50);
            assertFalse(bone.collidesWith(c.platformLayer, true));
        }
    }

    @Test
    public void tommyRunsScrollsJumpsSpinsAndFalls() throws Exception {
        h = new Handset();
        h.newGame();
        TommySprite tommy = h.canvas.player;
        h.waitFor("landing", () -> tommy.state == 0);
        int x = tommy.getRefPixelX();
        h.hold(RIGHT);
        Thread.sleep(300);
        h.release(RIGHT);
        assertTrue(tommy.getRefPixelX() > x);
        assertTrue(h.canvas.viewX > 0);
        x = tommy.getRefPixelX();
        // A tap on the other key turns Tommy round while moving him by at most one pixel.
        h.tap(LEFT);
        assertFalse(tommy.facingRight);
        assertEquals(x, tommy.getRefPixelX(), 1);
        h.tap(RIGHT);

        int ground = tommy.getRefPixelY();
        h.hold(UP);
        // Holding UP must lift him at least 80 pixels before he falls in state 3; the key is let
        // go only once the fall starts.
        h.waitFor("the top of the jump", () -> tommy.state == 2 && tommy.getRefPixelY() <= ground - 80);
        h.waitFor("the fall", () -> tommy.state == 3);
        h.release(UP);
        h.waitFor("landing", () -> tommy.landed && tommy.state <= 1);
        h.tap(UP);
        // A one-tick tap of UP must reach the same 80 pixels.
        h.waitFor("the top of a tapped jump", () -> tommy.state == 2 && tommy.getRefPixelY() <= ground - 80);
        h.waitFor("landing", () -> tommy.landed && tommy.state <= 1);

        h.press(UP);
        // A full press starts a jump, and UP held again while in the air brings state 4, the spin.
        h.hold(UP);
        h.waitFor("the spin", () -> tommy.state == 4);
        h.release(UP);
        h.waitFor("landing", () -> tommy.landed && tommy.state <= 1);

        h.fallIntoGap();
        h.waitFor("a life lost", () -> h.canvas.lifeLostSprite.isVisible());
        h.waitFor("the overlay to end", () -> !h.canvas.lifeLostSprite.isVisible());
        // After the life-lost overlay, Tommy is back at x 36 with one of his five lives gone.
        assertEquals(36, tommy.getRefPixelX());
        assertEquals(4, h.canvas.lives);
    }

    @Test
    public void bonesScoreTimeAndCombosThenComeBack() throws Exception {
        h = new Handset();
        h.newGame();
        LostTommyCanvas c = h.canvas;
        ButterflySprite first = h.bone(0);
        ButterflySprite[] pair = pairOfOneVariant(first);
        // In kind order 0 to 3: kind 0 adds 5 points, kind 1 adds 10, kind 2 adds 5 seconds and
        // kind 3 takes 10 seconds away.
        int[] expectedScore = {5, 15, 15, 15};
        int[] expectedTime = {60, 60, 65, 55};
        for (int kind = 0; kind < 4; kind++) {
            ButterflySprite bone = kind == 0 ? first : h.bone(kind);
            h.pickUp(bone);
            assertEquals(expectedScore[kind], c.score);
            assertEquals(expectedTime[kind], c.timeLimit);
            // Each bone must vanish before the next pickup, once it has gone to the score.
            h.waitFor("the bone at the score", () -> !bone.isVisible());
        }
        h.pickUp(pair[0]);
        h.waitFor("the hidden bones back in the level",
                () -> first.isVisible() && !first.collected && first.getY() >= 50);
        h.pickUp(pair[1]);
        // Together the pair adds 10 points, 15 to 25, and 5 seconds, 55 to 60.
        assertEquals(25, c.score);
        assertEquals(60, c.timeLimit);

        h.press(POUND);
        h.await(10);
        // The end-of-level tallies count these pickups: three caught, one hit, and one each of
        // time bonus, penalty and combo.
        assertEquals(3, c.caughtCount);
        assertEquals(1, c.hitCount);
        assertEquals(1, c.timeBonusPoints);
        assertEquals(1, c.penaltyPoints);
        assertEquals(1, c.comboBonusPoints);
    }

    /** Two kind-0 bones of one variant other than the given bone's. */
    private ButterflySprite[] pairOfOneVariant(ButterflySprite other) {
        ButterflySprite[] bones = h.canvas.bones;
        for (int i = 1; i < bones.length; i++) {
            for (int j = i + 1; j < bones.length; j++) {
                if (bones[i].kind == 0 && bones[j].kind == 0 && bones[i].variant == bones[j].variant
                        && bones[i].variant != other.variant) {
                    return new ButterflySprite[] {bones[i], bones[j]};
                }
            }
        }
        throw new AssertionError("no two bones of one variant");
    }

    @Test
    public void aButterflyGivesALifeAndABeeTakesOne() throws Exception {
        h = new Handset(savedAt(5));
        h.continueGame();
        LostTommyCanvas c = h.canvas;
        h.waitFor("landing", () -> c.player.landed && c.player.state <= 1);
        int lives = c.lives;
        int score = c.score;
        // On level 5, after landing, the first butterfly adds 50 points and a life.
        h.pickUp(c.butterflies[0]);
        assertEquals(score + 50, c.score);
        assertEquals(lives + 1, c.lives);
        assertNotNull(c.lifeBonusSprite);
        h.touch(c.bees[0]);
        // A bee takes that life back and leaves Tommy in state 5 while the life-lost overlay
        // shows.
        h.waitFor("the bee", () -> c.lifeLostSprite.isVisible());
        assertEquals(lives, c.lives);
        assertEquals(5, c.player.state);
    }

    @Test
    public void pauseStopsTheClockAndLeadsBackOrToTheMenu() throws Exception {
        h = new Handset(savedAt(3));
        // The store holds a game saved at level 3, yet NEW GAME restarts at level 1, and the saved
        // record still reads level 3 at the end.
        h.newGame();
        h.pickUp(h.bone(0));
        Thread.sleep(1200);
        h.press(RIGHT_SOFT);
        h.await(3);
        // After 2.5 seconds of pause, the clock may be at most one second on when play resumes, so
        // paused time is not counted.
        int elapsed = h.canvas.elapsedSeconds;
        Thread.sleep(2500);
        h.choose(0);
        h.await(6);
        Thread.sleep(200);
        assertTrue(h.canvas.elapsedSeconds <= elapsed + 1);
        h.press(RIGHT_SOFT);
        h.await(3);
        // Pause item 1 opens the sound screen (12), which RIGHT_SOFT leaves for the pause screen.
        h.choose(1);
        h.await(12);
        h.press(RIGHT_SOFT);
        h.await(3);
        assertEquals(1, h.canvas.level);
        assertEquals(5, h.canvas.score);
        assertArrayEquals(new int[] {3, 0, 20}, h.saved());
        // Item 2 asks whether to exit; RIGHT_SOFT declines and returns to pause before
        // quitFromPause accepts.
        h.choose(2);
        h.await(5);
        h.press(RIGHT_SOFT);
        h.await(3);
        h.quitFromPause();
    }

    @Test
    public void aLiftCarriesTommy() throws Exception {
        h = new Handset(savedAt(2));
        h.continueGame();
        Sprite lift = ((Sprite[]) get(h.canvas, "liftSprites"))[0];
        TommySprite tommy = h.canvas.player;
        // Drops Tommy from 40 pixels above the lift, 12 pixels in from its left edge; he rests on
        // it in state 1.
        tommy.setRefPixelPosition(lift.getX() + 12, lift.getY() - 40);
        h.waitFor("Tommy on the lift", () -> tommy.state == 1);
        int start = lift.getY();
        h.waitFor("the lift moving on", () -> Math.abs(lift.getY() - start) >= 40);
        // After the lift has moved 40 pixels, Tommy's reference point must still sit 21 pixels
        // above its top, within 8 pixels.
        assertEquals(lift.getY() - 21, tommy.getRefPixelY(), 8);
    }
}
