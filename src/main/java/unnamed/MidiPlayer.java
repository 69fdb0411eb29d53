/*
 * Plays MIDI resources from the class path through one MMAPI Player, one track at a time, chosen
 * by index into the paths given to setResources. play and setLoop load a track only when the index
 * differs from the current one, and loading closes the previous player first. The paused and
 * suspended flags each stop playback. A track starts only when neither flag is set, so resume and
 * unsuspend each restart it only if the other flag is clear. Exceptions are swallowed, and a
 * failed call leaves the player null or unchanged.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MidiPlayer {

    /**
     * -1 means no track is loaded, so the first play or setLoop call with any index loads one.
     */
    private int currentIndex = -1;
    private Player player = null;
    private boolean playing, paused, suspended;
    private String[] resourcePaths;
    
    public void setResources(String[] paths) {
        this.resourcePaths = paths;
    }
    
    public void clearResources(String[] paths) {
    }
   
    public void release(){
        if (player!=null){
            player.close();
            player = null;
            currentIndex = -1;
        }
        playing = false;
    }   
    
    private void loadTrack(int index){
        // The previous track is closed first, so a failed load leaves no player behind.
        release();
        try {
            if (index>=0 && index<resourcePaths.length) {
                player = Manager.createPlayer(
                        getClass().getResourceAsStream("/" + resourcePaths[index]),
                        "audio/midi");
                player.realize();
                player.prefetch();
            } else
                player = null;
            
            // This is set even for an out-of-range index, so later calls with that same index skip
            // reloading and find the player null.
            currentIndex = index;
        } catch (Exception e) {}
    }

    public int play(int index, boolean loop) {
        try {
            if (currentIndex!=index)
                loadTrack(index);   
            
            if (player!=null) {
                // A loop count of -1 repeats forever, and 1 plays once.
                player.setLoopCount( loop ? -1 : 1);
                if (!paused && !suspended)
                    player.start();
            }
        } catch (Exception e) {}
        // Returns the given index whether or not loading or starting worked.
        return index;
    }

    public int setLoop(int index, boolean loop) {
        try {
            if (currentIndex!=index)
                loadTrack(index);   
            
            if (player!=null) 
                player.setLoopCount( loop ? -1 : 1);
        } catch (Exception e) {}
        return index;
    }
           

    public int position(int index, boolean loop) {
        return 0;
    }

    public void pause() {
        try {
            paused = true;
            if (player!=null) 
                player.stop();
        } catch (Exception e) {}
    }

    public void resume() {
        try {
            paused = false;
            if (!suspended && player!=null) {
                player.start();
                playing = true;
            }
        } catch (Exception e) {}
    }

    public void suspend() {
        suspended = true;
        try {
            if (player!=null) 
                player.stop();
        } catch (Exception e) {}
    }

    public void unsuspend() {
        suspended = false;
        try {
            if (!paused && player!=null) {
                player.start();
                playing = true;
            }
        } catch (Exception e) {}
    }

	public boolean isSuspended() {
		return suspended;
	}

}
