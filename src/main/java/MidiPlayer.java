/*
 * Plays the game's music tracks through the MIDP media API. The constructor reads every track file
 * into memory. play records the request and starts a new thread on this object, whose run replaces
 * any current Player with one built from the pending track's bytes. The Player and the track
 * indexes are static, so all instances and the static stopPlayback share one playing track.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer implements Runnable {
    public static ByteArrayInputStream musicStream = null;
    public static byte[][] midiData;

    /**
     * Every play call sets currentTrack, even for an out-of-range index; pendingTrack is set only
     * for a valid one, and it selects the bytes that run plays.
     */
    public static int currentTrack = -1;
    public static int pendingTrack = -1;

    public static String[] trackFiles = {
        "/1.ott", "/2.ott", "/3.ott", "/4.ott", "/5.ott",
        "/6.ott", "/7.ott", "/8.ott", "/10.ott"
    };

    /**
     * Used as both the read chunk size and the initial buffer capacity; files longer than this are
     * still read in full.
     */
    public static int maxTrackBytes = 20000;
    public static Player player = null;

    public MidiPlayer() {
        System.out.println("multiplayer cons");
        try {
            midiData = new byte[trackFiles.length][];
        } catch (Exception e) {
        }
        try {
            // An exception while reading stops the loop, leaving that track and all later ones
            // null.
            for (byte i = 0; i < midiData.length; i++) {
                System.out.println(new StringBuffer().append("Index =").append(i).toString());
                midiData[i] = readResource(trackFiles[i], maxTrackBytes);
            }
        } catch (Exception e) {
            System.out.println("Constructor Exception");
        }
    }

    @Override
    public final synchronized void run() {
        try {
            if (player != null) {
                player.stop();
                player.close();
                player = null;
            }
            try {
                musicStream = new ByteArrayInputStream(midiData[pendingTrack]);
            } catch (Exception e) {
                System.out.println("One");
            }
            try {
                player = Manager.createPlayer(musicStream, "audio/midi");
            } catch (Exception e) {
                System.out.println("Two");
            }
            try {
                if (player != null) {
                    // Track 6 loops without end (a loop count of -1); every other track plays
                    // once.
                    if (currentTrack == 6) {
                        player.setLoopCount(-1);
                    } else {
                        player.setLoopCount(1);
                    }
                    player.start();
                }
            } catch (Exception e) {
                System.out.println("Three");
            }
            try {
                musicStream = null;
            } catch (Exception e) {
                System.out.println("Four");
            }
            Thread.yield();
        } catch (Exception e) {
            System.out.println("Run Method Exception");
        }
    }

    public final void play(int index) {
        System.out.println(new StringBuffer().append("multiplayer index=").append(index).toString());
        currentTrack = index;
        try {
            if (index >= 0 && index < midiData.length) {
                pendingTrack = index;
                new Thread(this).start();
            }
        } catch (Exception e) {
        }
    }

    public static final void stopPlayback() {
        try {
            // Only a Player in the STARTED state is released; a stopped or unstarted one is kept.
            if (null != player && Player.STARTED == player.getState()) {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
            }
        } catch (Exception e) {
            System.out.println("Stop Sound Exception.");
        }
    }

    private byte[] readResource(String path, int size) throws Exception {
        byte[] buf = new byte[size];
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        InputStream is = getClass().getResourceAsStream(path);
        try {
            int n;
            // Appends each chunk until read returns -1 at the end of the stream.
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            is.close();
        }
        return out.toByteArray();
    }
}
