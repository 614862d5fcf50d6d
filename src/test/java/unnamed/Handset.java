package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Starts the real MIDlet in MicroEmulator's headless mode, in-process, and drives it with the
 * device's keys.
 */
final class Handset {
    /**
     * Key codes as the emulated device sends them: the negative values are its soft, select, arrow
     * and clear keys, and POUND is the character code of '#'.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3,
            RIGHT = -4, CLEAR = -8, POUND = 35;

    final Common emulator;
    final MIDlet midlet;
    final LostTommyCanvas canvas;

    /** A new MIDlet; given the store of an earlier one, it opens over that one's records. */
    Handset(RecordStoreManager records) throws Exception {
        // Headless is never run; only its Common is taken, by reflection, so the MIDlet runs in
        // this JVM and its fields can be read and set.
        emulator = (Common) get(new Headless(), "emulator");
        List<String> args = new ArrayList<String>();
        // With the system class loader, the game's classes are the ones this test links against,
        // so the cast to LostTommyCanvas below can succeed.
        args.add("--usesystemclassloader");
        args.add("--rms");
        args.add("memory");
        args.add("rz2.mobilegames.LostTommy.TommyMidlet");
        emulator.initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        // Set after initParams, which picked the memory store, and before initMIDlet, so the
        // MIDlet opens over the given records.
        if (records != null) {
            emulator.setRecordStoreManager(records);
        }
        emulator.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        // The MIDlet shows its canvas only after starting; the cast below relies on that canvas
        // being the first screen set.
        waitFor("the canvas shown", () -> Display.getDisplay(midlet).getCurrent() != null);
        canvas = (LostTommyCanvas) Display.getDisplay(midlet).getCurrent();
    }

    Handset() throws Exception {
        this(null);
    }

    /** A record store that holds a saved game at the level, as a handset's does. */
    static RecordStoreManager savedAt(int level) throws Exception {
        // The save is one record of three ints: level, score and volume. For example, savedAt(5)
        // writes 12 bytes holding 5, 0 and 20, the layout saved() reads back.
        RecordStoreManager records = new MemoryRecordStoreManager();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(level);
        out.writeInt(0);
        out.writeInt(20);
        records.openRecordStore("db2", true).addRecord(bytes.toByteArray(), 0, bytes.size());
        return records;
    }

    /** From the start, with a saved game: past the splash, START and CONTINUE to the level intro. */
    void continueToIntro() throws Exception {
        await(0);
        choose(0);
        choose(1);
        await(14);
    }

    /** From the start, with a saved game: CONTINUE and the level intro into play. */
    void continueGame() throws Exception {
        continueToIntro();
        press(SELECT);
        await(6);
    }

    /** From the pause menu: EXIT, answered YES, back to the main menu. */
    void quitFromPause() throws Exception {
        choose(2);
        await(5);
        press(LEFT_SOFT);
        await(0);
    }

    /** The saved game's level, score and volume. */
    int[] saved() throws Exception {
        // Record 1 is the first record added to a store, so this reads the save written by savedAt
        // or by the game.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                records().openRecordStore("db2", false).getRecord(1)));
        return new int[] {in.readInt(), in.readInt(), in.readInt()};
    }

    RecordStoreManager records() {
        return emulator.getRecordStoreManager();
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses a key for a tenth of a second, as a thumb does, then lets the game loop take it. */
    void press(int key) throws Exception {
        display().keyPressed(key);
        Thread.sleep(100);
        display().keyReleased(key);
        Thread.sleep(60);
    }

    /** Presses and releases a key at once: the game loop sees it for one tick. */
    void tap(int key) throws Exception {
        display().keyPressed(key);
        display().keyReleased(key);
        Thread.sleep(120);
    }

    void hold(int key) {
        display().keyPressed(key);
    }

    void release(int key) {
        display().keyReleased(key);
    }

    /** Moves the menu cursor down to the item and selects it. */
    void choose(int item) throws Exception {
        // Steps down from wherever the cursor is, so it lands on the item only when the menu opens
        // on item 0.
        for (int i = 0; i < item; i++) {
            press(DOWN);
        }
        press(SELECT);
    }

    /** From the start: past the splash, START, NEW GAME and the level intro into play. */
    void newGame() throws Exception {
        await(0);
        choose(0);
        choose(0);
        await(14);
        press(SELECT);
        await(6);
    }

    /** The first bone of the kind that is in play. */
    ButterflySprite bone(int kind) {
        for (ButterflySprite b : canvas.bones) {
            if (b.kind == kind && b.isVisible() && !b.collected) {
                return b;
            }
        }
        throw new AssertionError("no bone of kind " + kind);
    }

    /** Puts the sprite over the player, for the game loop to find the touch. */
    void touch(Sprite sprite) {
        sprite.setPosition(canvas.player.getX() + 12, canvas.player.getY() + 14);
    }

    /** Hides the pickups, so that none is met by chance. */
    void clearPickups() {
        for (ButterflySprite b : canvas.bones) {
            b.setVisible(false);
        }
        canvas.butterflyCount = 0;
        canvas.beeCount = 0;
    }

    /** Drops the player into the gap after the fourth platform of level 1. */
    void fallIntoGap() {
        // A reference-pixel position in level 1's map only; in other levels it lands elsewhere.
        canvas.player.setRefPixelPosition(250, 100);
    }

    /** Another screen takes the display for a moment, as a call does on a handset. */
    void interrupt() throws Exception {
        // Replacing the canvas hides it, as an incoming call would. Each sleep gives the game loop
        // time to react before the canvas returns and before the test goes on.
        Display.getDisplay(midlet).setCurrent(new Form("Call"));
        Thread.sleep(200);
        Display.getDisplay(midlet).setCurrent(canvas);
        Thread.sleep(200);
    }

    /** Touches the pickup and waits for the tick that takes it to end. */
    void pickUp(ButterflySprite pickup) throws Exception {
        touch(pickup);
        waitFor("the pickup", () -> pickup.collected);
        // A short wait after collected turns true lets the rest of that tick run.
        Thread.sleep(60);
    }

    void await(int state) throws Exception {
        waitFor("screen state " + state, () -> state() == state);
    }

    /** Polls, at most fifteen seconds, until the condition holds. */
    void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Polls every 10 ms. On timeout the message carries the current screen state, which shows
        // where the flow stopped.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (screen state "
                        + state() + ")");
            }
            Thread.sleep(10);
        }
    }

    int state() {
        // Read by reflection; the cast needs screenState to be an int field.
        return (Integer) get(canvas, "screenState");
    }

    /** Ends the game loop, which then destroys the MIDlet. */
    void close() {
        set(canvas, "stopped", true);
    }

    static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner);
        } catch (Exception e) {
            // Reflection failures become unchecked, so callers and lambdas need not declare them.
            throw new IllegalStateException(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        // getDeclaredField sees only a class's own fields, private ones included, so the search
        // climbs superclasses. Once the class with no superclass is reached, the
        // NoSuchFieldException is rethrown. The loop ends only by return or throw.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
