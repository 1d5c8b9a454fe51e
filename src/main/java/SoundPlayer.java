import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * This class plays one clip at a time. Clip id and the number of loops should
 * be supplied when requesting playback. If the same clip is already playing,
 * the new play request is ignored
 */
public class SoundPlayer implements PlayerListener {

    private Player player = null;
    private boolean enabled = false;
    private boolean playing = false;
    private int currentSound = -1;
    private int loopCount = -1;

    /** Creates a new instance of SoundPlayer */
    public SoundPlayer() {
        
        player = null;
        enabled = true;
        playing = false;
    }   

    // does nothing
    public void setVolume(int level) {
    }

    public void setEnabled(boolean n) {
        enabled = n;
        if (!enabled) {
            stop();
        }
    }

    public void play(int index, int loops) {

        if (!enabled || index == -1) return;
        if (currentSound == index) return;

        if (player != null) {
            closePlayer();
        }

        playing = true;
        startPlayback(index, loops);
    }

    // loads and starts playing the selected sound
    private void startPlayback(int index, int loops) {
        
        try {
           
            currentSound = index;
            loopCount = loops;

            String name = "/" + index + ".mid";

            player = Manager.createPlayer(this.getClass().getResourceAsStream(name),
                    "audio/midi");

            player.addPlayerListener(this);

            player.prefetch();

            VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
            if (volume != null) {
                volume.setLevel(150);
            }

            player.setLoopCount(loops);
            
            player.start();
        } catch (Exception e) {
            System.out.println("play sound " + index + " error: " + e);
        }
    }

    public void stop() {
        playing = false;
        currentSound = -1;
        loopCount = -1;

        if (player != null) {
            closePlayer();
        }
    }

    public void playerUpdate(Player player, String event, Object eventData) {
        // a clip that has played to its end may be asked for again
        if (event.equals(END_OF_MEDIA) && player == this.player) {
            currentSound = -1;
        }
    }

    private void closePlayer() {
        player.close();
        player = null;
    }
}
