/*
 * Owns one media player per game sound, the looping MIDI tune at index 0 and two WAV effects,
 * built from jar resources in the constructor. playSound rebuilds a closed player and passes it to
 * playMedia, which starts it at the canvas volume and keeps its volume control for setVolume.
 * stopSounds stops and closes whatever is playing, so later playSound calls rebuild those players.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements PlayerListener {
    private LostTommyCanvas screen;
    public Player[] players;
    private VolumeControl volume;
    private String[] resourcePaths = {
        "/mgsong1.mid",
        "/prizes.wav",
        "/jump.wav"
    };
    private String midiExtension = "mid";
    private int loadIndex;
    private int currentIndex;

    public SoundManager( LostTommyCanvas parent) {
        currentIndex = -1;
        screen = parent;
        players = new Player[3];
        loadPlayers();

    }

    /**
     * Players are built in index order with the MIME type taken from the extension; the first
     * failure ends the loop and leaves that player and every later one null.
     */
    private void loadPlayers() {
        try {
            loadIndex = 0;
            while (loadIndex < players.length) {
                InputStream in = getClass().getResourceAsStream(resourcePaths[loadIndex]);
                if (resourcePaths[loadIndex].endsWith(midiExtension)) {
                    players[loadIndex] = Manager.createPlayer(in, "audio/midi");
                }
                else {  players[loadIndex] = Manager.createPlayer(in, "audio/X-wav");}
                players[loadIndex].realize();
                loadIndex++;
            }
            
        }
        catch (MediaException e) {
            System.out.println(" caught in initialization" + e);
        } catch (Exception e) {
            System.out.println("Media file not found : " + e);
        }
    }

    /**
     * Acts only on the control captured by the most recent playMedia; level 0 mutes rather than
     * setting zero, and other levels unmute first.
     */
    public final void setVolume(int level) {
        if (level == 0) {
            volume.setMute(true);
            return;
        }
        if (volume.isMuted()) {
            volume.setMute(false);
        }
        volume.setLevel(level);
    }
    public final void playSound(int index) {
        try {
            if (players[index].getState() == Player.CLOSED) {
                InputStream in = getClass().getResourceAsStream(resourcePaths[index]);
                if (resourcePaths[index].endsWith(midiExtension)) {
                    players[index] = Manager.createPlayer(in, "audio/midi");

                } 
                else {
                    players[index] = Manager.createPlayer(in, "audio/X-wav");
                }
                players[index].realize();
            }
            if (index == 0) {
                // A loop count of -1 makes the tune repeat until it is stopped.
                players[index].setLoopCount(-1);
            }
            playMedia(index);

        }  catch (Exception e) {
            System.out.println("caught in playSoundEffect : " + e);
        }
    }

    public final void playerUpdate(Player player, String event, Object obj) {
    }


    private void playMedia(int index) {
        try {
            currentIndex = index;
            // A prefetched or started player is not in REALIZED state, so realize runs again;
            // MMAPI returns at once in that case, and likewise for prefetch on a started player.
            if (players[currentIndex].getState() != Player.REALIZED) {
                players[currentIndex].realize();
            }
            if (players[currentIndex].getState() != Player.PREFETCHED) {
                players[currentIndex].prefetch();
            }
            volume = (VolumeControl) players[currentIndex].getControl("VolumeControl");
            volume.setLevel(screen.volume);
            players[currentIndex].start();

        } catch (Exception e) {
            System.out.println("caught in playMedia: " + e);
            return;
        }
    }
     public final void stopSounds() {
        try {
            // Every started player is stopped, the looping music too; one left null by a failed
            // load has never played and is passed over.
            for (int i = 0; i < players.length; i++) {
                if (players[i] != null && players[i].getState() == Player.STARTED) {
                    players[i].stop();
                    // Closing here is why playSound checks for CLOSED and rebuilds the player from
                    // its resource on the next call.
                    players[i].close();
                }
            }
        } catch (Exception e) {
            System.out.println(" caught in stop sounds : " + e);
        }
    }

}
