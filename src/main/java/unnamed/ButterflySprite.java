/*
 * A moving pickup sprite whose kind decides its colour block, its flight and what collecting it is
 * worth. reset and chooseKind put it at a random spot and pick its frames. fly moves it one step
 * per call inside a fixed box and lets kind 1 settle on the canvas decorations. collect applies
 * the score, time and sound effects to canvas fields. wingFrames is static, so all instances share
 * the sequence the last constructor stored.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ButterflySprite extends Sprite {
    private int posX, posY;
    private int speed;
    int kind;
    int variant;
    private static int[] wingFrames = {0, 1, 2, 3, 2, 1};
    private static int frameCols = 4;
    private int heading;
    boolean collected = false;
    private LostTommyCanvas screen;
    private boolean flying = true;
    private Random rng;

    public ButterflySprite(Image image, int kind, int speed, LostTommyCanvas parent) {
        super(image, 25, 22);
        this.kind = kind;
        this.speed = speed;
        screen = parent;
        frameCols = image.getWidth() / 25;

        // Frames are 25 by 22 pixels; this 12-step sequence shows each wing frame for two ticks
        // and replaces the shared wingFrames.
        int[] frames = {0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1};
        wingFrames = frames;
        rng = new Random();
        collected = false;
    }

    /**
     * Kind 4 keeps the base wing frames and a taller band, y 50 to 169; the other kinds get a
     * colour variant and y 50 to 129, with x 0 to 749 for all.
     */
    public final void reset(int seed) {
        if (kind == 4) {
            setFrameSequence(wingFrames);
            posX = Math.abs(rng.nextInt() % 750);
            posY = 50 + Math.abs(rng.nextInt() % 120);

        }
        else {
            try {
                int[] frames = new int[wingFrames.length];

                switch (kind) {
                    case 0:
                        // Math.abs keeps a negative seed in range: seed -7 gives -7 % 3 = -1, so
                        // variant 1.
                        variant = Math.abs(seed % 3);
                        break;

                    case 1:
                        variant = 3 + Math.abs(seed % 3);
                        break;

                    case 2:
                        variant = 6;
                        break;

                    case 3:
                        // Kind 1 also gets variant 5 when its seed leaves remainder 2, so both
                        // show the same frames and match as the same variant.
                        variant = 5;
                        break;

                    default:
                        variant = 0;
                        break;
                }

                // each colour variant occupies four consecutive frames
                for (int i = 0; i < wingFrames.length; i++) {
                    frames[i] = wingFrames[i] + variant * 4;
                }
                // For variant 6 the sequence becomes 24, 24, 25, 25, 26, 26, 27, 27, 26, 26, 25,
                // 25.
                this.setFrameSequence(frames);
            } catch (Exception e) {
                System.out.println(" caught in set frames butterfly " + e);
            }
            posX = Math.abs(rng.nextInt() % 750);
            posY = 50 + Math.abs(rng.nextInt() % 80);

        }
        setPosition(posX, posY);
        flying = true;

    }

    public final void fly(int timer) {
        if (!collected && flying) {
            // Headings 0 to 7 are right, left, up, down, down-right, down-left, up-left and
            // up-right, each moving speed pixels on the axes it uses.
            switch (heading) {
                case 0:
                    posX += speed;
                    break;
                case 1:
                    posX -= speed;
                    break;
                case 2:
                    posY -= speed;
                    break;
                case 3:
                    posY += speed;
                    break;
                case 4:
                    posX += speed;
                    posY += speed;
                    break;
                case 5:
                     posX -= speed;
                    posY += speed;
                    break;
                case 6:
                    posX -= speed;
                    posY -= speed;
                    break;
                case 7:
                    posX += speed;
                    posY -= speed;
                    break;
                default:
                    System.out.println("Invalid direction: " + heading);
                    break;
            }
            // Every 19th tick picks a heading from the timer: timer 38 gives 38 % 8 = 6, up-left.
            // The edge checks come after, so a heading they set overrides it.
            if (timer % 19 == 0) {
                heading = Math.abs(timer % 8);
            }

            // The box is x -96 to 695 and y 12 to 184; a butterfly past an edge is put back on it
            // and turned straight away, the vertical check winning at a corner.
            if (posX < -96) {
                posX = -96;
                heading = 0;
            }  else if (posX >= 695) {
                posX = 695;
                heading = 1;
            }
            if (posY < 12) {
                posY = 12;
                heading = 3;
            }
            else if (posY >= 184) {
                posY = 184;
                heading = 2;
            }
            setPosition(posX, posY);
        }
        // The wings animate and decorations are checked even when collected or stopped.
        nextFrame();
        landOnDecorations();
    }

    public final void hide() {
        setVisible(false);
    }
    /**
     * Tests run in order, so 24 and 48, also multiples of 12, give kind 1 and only 12 and 36 give
     * kind 3; any other second, a kind 4 butterfly included, gives kind 0 before reset.
     */
    public final void chooseKind(int t) {

            if(screen.elapsedSeconds ==8||screen.elapsedSeconds==16||screen.elapsedSeconds==24||screen.elapsedSeconds==32||screen.elapsedSeconds==40||screen.elapsedSeconds==48||screen.elapsedSeconds==56) {
                kind = 1;
            }
            else {
                if(screen.elapsedSeconds==15||screen.elapsedSeconds==30||screen.elapsedSeconds==45||screen.elapsedSeconds==55){
                    kind = 2;
                }

                else {
                    if(screen.elapsedSeconds==12||screen.elapsedSeconds==24||screen.elapsedSeconds==36||screen.elapsedSeconds==48) {
                        kind = 3;
                    }
                    else {
                        kind = 0;
                    }

                }

            }
            this.reset(t);


    }
    /**
     * Kinds 0 and 1 add 5 and 10 points, kind 2 adds five seconds and shows bonusSprite, kind 3
     * takes off ten seconds, and kind 4 only raises respawnCount.
     */
    public final void collect() {
        collected = true;
        screen.respawnCount++;
        if (kind == 0) {

            screen.soundManager.playSound(1);
            screen.score =screen.score+ 5;
        }  else if (kind == 1) {
            screen.soundManager.playSound(1);
            screen.score =screen.score+ 10;
        } else if (kind == 2) {
            screen.bonusSprite.setVisible(true);
            screen.bonusSprite.setFrame(0);

            screen.soundManager.playSound(1);
            screen.timeLimit += 5;
        } else if (kind == 3) {

            screen.soundManager.playSound(1);
            screen.timeLimit -= 10;
        }
        // At comboCount 2 the pickup adds five more seconds, so a kind 2 pickup completing a combo
        // adds ten.
        if (screen.comboCount == 2) {
            screen.bonusSprite.setVisible(true);
            screen.bonusSprite.setFrame(0);
            screen.soundManager.playSound(1);
            screen.timeLimit += 5;
        }

    }
    /**
     * A kind 1 butterfly touching a decoration either flies up away from the player or is placed
     * at that decoration's level position and stops flying.
     */
    private void landOnDecorations() {
        // A stopped butterfly still runs this on each fly call, so it takes off again once the
        // player is 50 or more pixels to either side.
        for (int j = 0; j < screen.decorationSprites.length; j++) {
            if (kind == 1 &&collidesWith(screen.decorationSprites[j], true)) {
                if(screen.player.getRefPixelX()<=posX-50)
                {
                    flying = true;
                    heading = 7;
                }
                else {
                    if(screen.player.getRefPixelX()>=posX+50)
                    {
                        flying = true;
                        heading = 6;
                    }
                    else {
                        setRefPixelPosition(screen.positionsX[screen.level - 1][j], screen.positionsY[screen.level - 1][j]);
                        flying = false;
                    }}

            }
        }
    }
}
