/**
 * Front end for music: sound starts off unless the Default-Sound app property is ON, and each
 * request stops the current track before asking the shared MidiPlayer to play. playSoundIfIdle
 * plays nothing while the intro runs or while a queued track is recorded; within this class only
 * stopAll clears that record, whether called directly or through playSound.
 */
public final class SoundManager {
    public boolean soundEnabled;
    public int currentSound;
    public int queuedSound;
    public static MidiPlayer player;

    public SoundManager(GameMidlet midlet) {
        this.soundEnabled = true;
        this.currentSound = -1;
        this.queuedSound = -1;

        String val = midlet.getAppProperty("Default-Sound");
        this.soundEnabled = val != null && val.trim().equals("ON");

        player = new MidiPlayer();
    }

    public final void playSound(int trackIndex) {
        if (this.soundEnabled) {
            this.stopAll();
            this.currentSound = trackIndex;
            player.play(trackIndex);
        }
    }

    public final void playSoundIfIdle(int trackIndex) {
        if (JeopardyApplet.introRunning) {
            return;
        }
        if (this.soundEnabled && this.queuedSound == -1) {
            this.stopAll();
            this.currentSound = trackIndex;
            this.queuedSound = trackIndex;
            player.play(trackIndex);
        }
    }

    public final void stopAll() {
        this.currentSound = -1;
        this.queuedSound = -1;
        MidiPlayer.stopPlayback();
    }
}
