/*
 * Drives the player sprite through three public steps: handleInput turns key bits into state
 * changes and sideways moves, updatePhysics carries jumps, spins and falls and lands the sprite on
 * the canvas platform layer, and checkCollisions takes pickups and bee hits. Every sideways move
 * goes through scrollScreen, which refuses to step into an occupied tile and hands motion to the
 * canvas camera near mid-view. The collision box switches between a foot strip for landing and a
 * full-height column for pickups and head bumps. Score, lives, counters and helper sprites are
 * canvas fields these methods change directly.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class TommySprite extends Sprite {

    
    /**
     * Mode of the player: 0 idle, 1 running, 2 rising from a jump, 3 falling, 4 spinning, 5 hit by
     * a bee; each change also swaps the frame sequence.
     */
    int state;
    /**
     * Index into stepSizes; advance only ever leaves it at 0, 2 or 4.
     */
    private int animStep;
    private int jumpStep;
    public static int[] runFrames = {0, 0, 1, 1, 2, 2, 3, 3};
    private static int[] kickFrames = {5};
    private static int[] spinFrames = {7, 8, 9, 10};
    private static int[] fallFrames = {6};
    public static int[] stillFrames = {15};
    private static int[] idleFrames = {15, 15, 15, 15, 15, 15, 15, 15,
        15, 15, 15, 15, 15, 15, 15,
        13, 13, 14, 14, 14, 14, 13, 13, 14, 14, 14, 15, 15, 15, 15,
        15, 15, 15, 15, 16, 16, 17, 17, 16, 16, 17, 17, 16, 16, 17, 17, 16, 16, 17, 17,};
    private static int[] hitFrames;
    public static int[] deathFrames;
    boolean facingRight = true;
    /**
     * Upward pixels per updatePhysics call: a jump climbs 30+25+15+10+5 = 85 pixels over six
     * calls, a spin with spinHeights 95.
     */
    private int[] jumpHeights = {30, 25, 15, 10, 5, 0};
    private int[] stepSizes = {3, 5, 6, 8, 10, 12};
    private int[] spinHeights = {40, 25, 15, 10, 5, 0};
    private int spinStep;
    private int fallSpeed = 0;
    private int gravity = 3;
    private LostTommyCanvas screen;
    boolean landed = false;
    /**
     * Set by checkCollisions after a bone pickup so the next platform contact in updatePhysics
     * puts runFrames back after the hit animation.
     */
    private boolean pendingReset = false;
    /**
     * Point 40 pixels above the last bone taken as kind 2 or as a combo.
     */
    int hitX, hitY;

    static {
        hitFrames = new int[]{11, 12, 0};
        deathFrames = new int[]{18, 18, 18, 18, 18, 18, 18, 18,};
    }

    public TommySprite(LostTommyCanvas parent, Image image, int width, int height) {
        super(image, width, height);
        screen = parent;
        // The reference pixel is the frame centre, and the box starts as a 12 by 6 strip at the
        // bottom edge, the one used for landing.
        defineReferencePixel(width / 2, height / 2);
        defineCollisionRectangle(15, height - 8, 12, 6);
        state = 1;
        setFrameSequence(runFrames);
        setFrame(0);
        setRefPixelPosition(52 / 2, 220 / 2);
    }

    /**
     * animStep rises by two and wraps: 0 goes to 2, 2 to 4, and 4 to 5 then 0, so walking steps
     * are 3, 6 and 10 pixels in turn. A falling sprite holds frame 0 instead of animating.
     */
    private void advance(boolean moveLeft) {
        if (state != 3) {
            nextFrame();
        }   else {
            setFrame(0);
        }
        animStep++;
        if (animStep < stepSizes.length - 1) {
            animStep++;
        }    else {
            animStep = 0;
        }
        scrollScreen(moveLeft);
    }

    /**
     * LEFT_PRESSED moves left, RIGHT_PRESSED moves right and UP_PRESSED jumps; left is tested
     * first, so it wins when both are set.
     */
    public final void handleInput(int input) {
        if ((input & GameCanvas.LEFT_PRESSED) != 0) {
            if (state == 0) {
                state = 1;
                setFrameSequence(runFrames);
            }

            // The press that changes facing only mirrors the sprite and restarts its steps; it
            // moves nothing, so walking starts on the next press.
            if (facingRight) {
                facingRight = false;
                setTransform(TRANS_MIRROR);
                setFrame(0);
                animStep = 0;
                return;
            }

            advance(true);

        }   else if ((input & GameCanvas.RIGHT_PRESSED) != 0) {
            if (state == 0) {
                state = 1;
                setFrameSequence(runFrames);
            }
            if (!facingRight) {
                facingRight = true;
                setTransform(TRANS_NONE);
                animStep = 0;
                setFrame(0);
                return;
            }

            advance(false);

        }   else if ((input & GameCanvas.UP_PRESSED) != 0) {
            // A jump starts only from the ground; pressing again while falling starts a spin, and
            // only while screen.spinRequested is set and no spin has been used since landing.
            if (state != 3) {
                if (state != 2 && state != 4) {
                    state = 2;
                    setFrameSequence(kickFrames);
                    setFrame(0);
                    jumpStep = 0;
                    landed = false;
                    screen.jumpKeyHeld = true;
                    screen.soundManager.playSound(2);
                    animStep = 0;
                }

            }   else {
                if (state != 2 && !landed && state != 4 && screen.spinRequested) {
                    state = 4;
                    setFrameSequence(spinFrames);
                    setFrame(0);
                    spinStep = 0;
                    landed = true;
                    screen.spinRequested = false;
                    screen.soundManager.playSound(2);
                    animStep = 0;
                }
            }

            // Each up press also nudges the player one step the way it faces, through the same
            // tile and camera checks as walking.
            if (facingRight) {
                scrollScreen(false);
            }   else {
                scrollScreen(true);
            }

        }   else if (state == 2 || state == 3 || state == 4 || state == 5) {
            return;
        }   else if (state == 0 || state == 5) {
            if (screen.lifeBonusSprite != null && screen.lifeBonusSprite.isVisible()) {
                nextFrame();
                if (getFrame() == hitFrames.length - 1) {
                    setFrameSequence(idleFrames);
                }
            }   else {
                if (getFrame() == hitFrames.length - 1) {
                    setFrameSequence(idleFrames);
                }
                nextFrame();
            }
        }  else {
            // A running player with no key pressed becomes idle.
            state = 0;
            setFrameSequence(idleFrames);
        }
    }

    /**
     * Rises a jump or spin, tests the ground, applies the fall and checks the head; an exception
     * skips the rest of these steps, but autoWalk still runs.
     */
    public final void updatePhysics() {
        try {
            if (state == 2) {
                if (facingRight) {
                    setRefPixelPosition(getRefPixelX() + 1, getRefPixelY() - jumpHeights[jumpStep]);
                }    else {

                    setRefPixelPosition(getRefPixelX() - 1, getRefPixelY() - jumpHeights[jumpStep]);
                }

                jumpStep++;
                if (jumpStep >= jumpHeights.length) {
                    state = 3;
                    fallSpeed = 0;
                    setFrameSequence(fallFrames);
                    setFrame(0);
                }
                // With the reference pixel at the frame centre, setting it to half the height puts
                // the top edge at 0; this applies once the top edge is less than half a frame
                // below the screen top.
                if (getY() < getHeight() / 2) {
                    setRefPixelPosition(getRefPixelX(), getHeight() / 2);
                }

            }   else if (state == 4) {
                nextFrame();
                if (facingRight) {
                    setRefPixelPosition(getRefPixelX() + 2, getRefPixelY() - spinHeights[spinStep]);
                }   else {
                    setRefPixelPosition(getRefPixelX() - 2, getRefPixelY() - spinHeights[spinStep]);
                }
                spinStep++;
                if (spinStep >= spinHeights.length) {
                    state = 3;
                    fallSpeed = 0;
                    setFrameSequence(fallFrames);
                    setFrame(0);
                }
                if (getY() < getHeight() / 2) {
                    setRefPixelPosition(getRefPixelX(), getHeight() / 2);
                }
            }
            // Touching the platform while falling pushes the player up until clear and back down
            // one pixel, so it rests overlapping by a pixel and keeps colliding while it stands.
            if (collidesWith(screen.platformLayer, true) || state == 2 || state == 4) {
                if (collidesWith(screen.platformLayer, true)) {
                    if (state == 3) {
                        while (collidesWith(screen.platformLayer, true)) {
                            setRefPixelPosition(getRefPixelX(), getRefPixelY() - 1);
                        }
                        setRefPixelPosition(getRefPixelX(), getRefPixelY() + 1);
                        state = 1;
                        setFrameSequence(runFrames);
                        setFrame(0);
                        landed = true;
                    }
                    if (pendingReset) {
                        setFrameSequence(runFrames);
                        setFrame(0);
                        pendingReset = false;
                    }
                }
            }   else if (state != 3) {
                state = 3;
                fallSpeed = 0;
            }
            if (state == 3) {
                // Speed grows by 3 up to 15, and with the one-pixel drop after the push-out the
                // player sinks 4, 7, 10, 13, then 16 pixels per call; that pixel leaves it
                // overlapping a platform it reached, so the next call lands it.
                fallSpeed += gravity;
                if (fallSpeed >= 15) {
                    fallSpeed = 15;
                }
                setRefPixelPosition(getRefPixelX(), getRefPixelY() + fallSpeed);
                while (collidesWith(screen.platformLayer, true)) {
                    setRefPixelPosition(getRefPixelX(), getRefPixelY() - 1);
                }
                setRefPixelPosition(getRefPixelX(), getRefPixelY() + 1);
                // No life is taken while lifeLostSprite is visible.
                if (getRefPixelY() > screen.getHeight() + getHeight() && !screen.lifeLostSprite.isVisible()) {
                    screen.lives--;
                    screen.createLifeLost();
                }
            }
            // && binds tighter, so this is state 2, or state 4 with landed false; a spin started
            // from handleInput has already set landed and skips this.
            if (state == 2 || state == 4 && !landed) {

                // A full-height box catches the head meeting a platform from below.
                defineCollisionRectangle(15, 0, 12, getHeight());
                if (collidesWith(screen.platformLayer, true)) {

                    if (state == 4 && !landed) {
                        landed = true;
                    }

                    state = 3;
                    fallSpeed = 0;
                    setFrameSequence(fallFrames);

                    // The player is pushed down until clear; if that ends below 220 it is instead
                    // moved 6 pixels against its facing, back to its old height after the final
                    // one-pixel lift, and set running.
                    int groundLevel = getRefPixelY();
                    while (collidesWith(screen.platformLayer, true)) {
                        setRefPixelPosition(getRefPixelX(), getRefPixelY() + 1);
                    }
                    if (getRefPixelY() > 220) {
                        int direction = 1;
                        if (facingRight) {
                            direction = -1;
                        }
                        setRefPixelPosition(getRefPixelX() + direction * 6, groundLevel + 1);
                        state = 1;
                        setFrameSequence(runFrames);
                    }
                    setRefPixelPosition(getRefPixelX(), getRefPixelY() - 1);
                }

                // The box stays full height after this; checkCollisions ends by restoring the foot
                // strip.
                defineCollisionRectangle(15, 0, 12, getHeight());
            }
        }  catch (Exception e) {
            System.out.println(" caught in detect collision : " + e);
        }
        autoWalk();

    }

    /**
     * Steps the player sideways unless the column beside it holds a tile, then either moves the
     * sprite or, once it is 88 pixels into a view the canvas can scroll, moves the camera and
     * shifts the sprite by baseSpeed.
     */
    private void scrollScreen(boolean moveLeft) {
        try {
            int tileDirection = -1;
            if (!moveLeft) {
                tileDirection = 1;
            }
            // tiles are 12 pixels wide; column is relative to the scrolled platform layer
            int row, col = (this.getRefPixelX() + (4 * tileDirection)) / 12 - screen.getPlatformX() / 12;
            // For refX 100 moving right with platform x -24, (100 + 4) / 12 = 8 minus -24 / 12 =
            // -2 gives column 10, so column 11 is tested; rows outside 0 to 19 fall back to row 0.
            row = this.getRefPixelY() / 12;
            if (row < 0 || row >= 20) {
                row = 0;
            }

            try {
                int tileId = 0;
                if (moveLeft) {
                    if (col > 0) {
                        tileId = screen.platformLayer.getCell(col - 1, row);
                    }   else {
                        tileId = screen.platformLayer.getCell(0, row);
                    }
                }   else {

                    if (col < 71) {
                        tileId = screen.platformLayer.getCell(col + 1, row);
                    }   else {
                        tileId = screen.platformLayer.getCell(71, row);
                    }
                }
                // Neighbour columns are clamped to 0 and 71; a TiledLayer cell of 0 is empty, so
                // any other value blocks the step, while a failed cell read lets the step go
                // ahead.
                if (tileId != 0) {
                    return;

                }
            } catch (Exception e) {
                System.out.println("caught " + e);
            }

            // baseSpeed is the sprite's own shift while the camera scrolls: 2 while falling, 8
            // otherwise.
            int baseSpeed = 0;
            if (moveLeft) {
                if (state == 3) {
                    baseSpeed = 2;
                }   else {
                    baseSpeed = 8;
                }

                if (screen.canScrollLeft()) {
                    if (getRefPixelX() > screen.viewX + 176 - 88) {
                        setRefPixelPosition(getRefPixelX() - stepSizes[animStep], getRefPixelY());
                    }   else {
                        screen.updateCamera(true);
                        setRefPixelPosition(getRefPixelX() - baseSpeed, getRefPixelY());
                    }
                }   else {
                    // Where the view cannot scroll left, the sprite walks by its step size and is
                    // held at x -96.
                    setRefPixelPosition(getRefPixelX() - stepSizes[animStep], getRefPixelY());
                    if (getRefPixelX() <= -96) {
                        setRefPixelPosition(-96, getRefPixelY());
                    }

                }

            }   else {
                if (screen.canScrollRight()) {
                    if (state == 3) {
                        baseSpeed = 2;
                    }   else {
                        baseSpeed = 8;
                    }

                    if (getRefPixelX() < screen.viewX + 88) {
                        setRefPixelPosition(getRefPixelX() + stepSizes[animStep], getRefPixelY());
                    }  else {
                        screen.updateCamera(false);
                        setRefPixelPosition(getRefPixelX() + baseSpeed, getRefPixelY());
                    }

                }   else {
                    setRefPixelPosition(getRefPixelX() + stepSizes[animStep], getRefPixelY());
                    // On the right it is held a third of its width short of the view's 176-pixel
                    // edge.
                    if (getRefPixelX() > screen.viewX + 176 - getWidth() / 3) {
                        setRefPixelPosition(screen.viewX + 176 - getWidth() / 3, getRefPixelY());
                    }

                }
            }
        } catch (Exception e) {
            System.out.println("caught in screen scroll" + e);
        }

    }

    /**
     * Tests with the full-height box and restores the foot strip at the end. The break allows at
     * most one bone per call, while any number of butterflies and bees are handled.
     */
    public final void checkCollisions() {
        defineCollisionRectangle(15, 0, 12, getHeight());
        for (int j = 0; j < screen.bones.length; j++) {
            if (collidesWith(screen.bones[j], true) && !screen.bones[j].collected) {
                if (state != 3) {
                    setFrameSequence(hitFrames);
                }
                // Each bone kind bumps its own canvas counter; kind 2 also records hitX and hitY.
                if (screen.bones[j].kind == 2) {
                    hitX = screen.bones[j].getX();
                    hitY = screen.bones[j].getY() - 40;
                    screen.timeBonusPoints++;
                }  else if (screen.bones[j].kind == 0) {
                    screen.caughtCount++;
                }   else if (screen.bones[j].kind == 1) {
                     screen.hitCount++;
                }   else if (screen.bones[j].kind == 3) {
                    screen.penaltyPoints++;
                }
                pendingReset = true;
                // comboVariant -1 means no combo yet; a second pickup of the same variant in a row
                // gives comboCount 2 and the combo bonus, and any other variant starts a new run.
                if (screen.comboVariant == -1) {
                    screen.comboCount = 1;
                    screen.comboVariant = screen.bones[j].variant;
                } else {
                    if (screen.bones[j].variant == screen.comboVariant) {
                        screen.comboCount++;
                        screen.comboBonusPoints++;
                    }  else {
                        screen.bonusSprite.setVisible(false);
                        screen.comboCount = 1;
                        screen.comboVariant = screen.bones[j].variant;
                    }
                }
                // The combo is settled before collect is called, so collect sees this pickup's
                // comboCount.
                if (screen.comboCount == 2) {
                    screen.createComboBonus();
                    hitX = screen.bones[j].getX();
                    hitY = screen.bones[j].getY() - 40;
                }
                screen.bones[j].collect();
                break;
            }
        }

        for (int m = 0; m < screen.butterflyCount; m++) {
            if (collidesWith(screen.butterflies[m], true) && !screen.butterflies[m].collected) {
                if (state != 3) {
                    setFrameSequence(hitFrames);
                }
                screen.butterflies[m].collect();
                // A butterfly is worth 50 points and a life; the life bonus display is created
                // only when none is showing.
                screen.score += 50;
                screen.lives++;
                if (screen.lifeBonusSprite == null || screen.lifeBonusSprite != null && !screen.lifeBonusSprite.isVisible()) {
                    screen.createLifeBonus();
                }
            }
        }
        for (int n = 0; n < screen.beeCount; n++) {
            // Each touching bee costs a life and switches to state 5 with deathFrames, but only
            // while no lifeLostSprite is showing.
            if (collidesWith(screen.bees[n], true) && (screen.lifeLostSprite == null || screen.lifeLostSprite != null && !screen.lifeLostSprite.isVisible())) {
                screen.lives--;
                state = 5;
                setFrameSequence(deathFrames);
                screen.createLifeLost();
            }
        }
        defineCollisionRectangle(15, getHeight() - 8, 12, 6);
    }

    /**
     * Start positions per level, all on the 12-pixel tile grid; levels outside 1 to 18 keep the
     * current position.
     */
    public final void placeAtStart() {
        switch (screen.level) {
            case 1:
                setRefPixelPosition(36, 96);
                break;
            case 2:
                setRefPixelPosition(48, 144);
                break;
            case 3:
                setRefPixelPosition(72, 144);
                break;
            case 4:
                setRefPixelPosition(48, 144);
                break;
            case 5:
                setRefPixelPosition(48, 120);
                break;
            case 6:
                setRefPixelPosition(72, 144);
                break;
            case 7:
                setRefPixelPosition(84, 144);
                break;
            case 8:
                setRefPixelPosition(36, 144);
                break;
            case 9:
                setRefPixelPosition(48, 144);
                break;
            case 10:
                setRefPixelPosition(36, 144);
                break;
            case 11:
                setRefPixelPosition(48, 96);
                break;
            case 12:
                setRefPixelPosition(132, 120);
                break;
            case 13:
                setRefPixelPosition(60, 144);
                break;
            case 14:
                setRefPixelPosition(48, 120);
                break;
            case 15:
                setRefPixelPosition(60, 120);
                break;
            case 16:
                setRefPixelPosition(108, 144);
                break;
            case 17:
                setRefPixelPosition(12, 144);
                break;
            case 18:
                setRefPixelPosition(24, 132);
                break;
        }

    }

    /**
     * On levels 7, 8, 10 and 12 a running player whose left edge lies in the level's band moves
     * right 2 pixels at a time until it leaves: getX -95 in the -100 to -90 band goes to -93, -91,
     * then -89 and stops. The state tests reduce to state 1.
     */
    private void autoWalk() {
        switch (screen.level) {
            case 7:
            case 8:
                if (state == 1 && state != 2 && state != 3) {
                    while (getX() >= -100 && getX() <= -90) {
                        setRefPixelPosition(getRefPixelX() + 2, getRefPixelY());
                    }
                }   break;
            case 10:
                if (state == 1 && state != 2 && state != 3) {
                    while (getX() >= -90 && getX() <= -80) {
                        setRefPixelPosition(getRefPixelX() + 2, getRefPixelY());
                    }
                }
                // falls through to the level 12 check
            case 12:
                if (state == 1 && state != 2 && state != 3) {
                    while (getX() >= -68 && getX() <= -52) {
                        setRefPixelPosition(getRefPixelX() + 2, getRefPixelY());
                    }
                }   break;
        }
    }

}
