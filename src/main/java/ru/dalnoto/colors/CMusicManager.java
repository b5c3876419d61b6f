/*
 * Caches libGDX Music objects by internal file path and plays them one at a time. playSound looks
 * the path up in the sounds map, loads and caches it through addSound on a miss, and records the
 * result in music2. music2 is the shared current track, so a no-argument stopSound, or playing
 * with stop set, acts on whichever sound was last played or added. The shorter playSound overloads
 * fill in the default volume from setDefaultVolume, stop=true and loop=false. clearSounds and
 * dispose release every cached Music and empty the map.
 */
package ru.dalnoto.colors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

import java.util.HashMap;
import java.util.Map;

public class CMusicManager {
	public final static String LOG = CMusicManager.class.getSimpleName();
	
	public Music music2;
    /**
     * Default volume for the overloads that take no vol; it starts at 1, the top of the 0.0 to 1.0
     * range.
     */
    private float volume = 1;
    public HashMap<String,Music> sounds = new HashMap<String,Music>();
    
    public void setDefaultVolume(float v){
    	volume = v;
    }
    
    // Add file to sounds hashlist
    public Music addSound(String filename) {
        Gdx.app.log(LOG, "Call addSound: " + filename);
        // Overwrites music2, so a later no-argument stopSound targets this newly loaded sound even
        // if it was never played.
        music2 = Gdx.audio.newMusic(Gdx.files.internal(filename));
        sounds.put(filename, music2);
        return music2;
    }
    
    public Music playSound(String filename){
    	return playSound(filename, volume, true, false);
    }
    
    public Music playSound(String filename, boolean stop){
    	return playSound(filename, volume, stop, false);
    }
    
    public Music playSound(String filename, float vol){
    	return playSound(filename, vol, true, false);
    }
    
    public Music playSound(String filename, float vol, boolean stop){
    	return playSound(filename, vol, stop, false);
    }

    // Playing sound
    // Params: filename - file link, vol - start volume (from 0.0 to 1.0)
    // stop - is need stop previous sound, loop - loop sound
    public Music playSound(String filename, float vol, boolean stop, boolean loop) {
       	Gdx.app.log(LOG, "Call playSound: " + filename + " vol: " + vol + " stop:" + stop + " loop:" + loop);

       	if (stop) {
       		try {
       			// Stops the previous current sound before music2 is reassigned below; a failure
       			// here is printed and playback still goes ahead.
       			if (music2 != null) music2.stop();
       		} catch (Exception e) {
       			e.printStackTrace();
       		}
       	}

       	try {
       		music2 = sounds.get(filename);
       		// If the file cannot be loaded, music2 is already null from the failed lookup and
       		// addSound throws before assigning it, so the method prints the error and returns
       		// null.
       		if (music2 == null) music2 = addSound(filename);
       		
   			music2.setVolume(vol);
   			music2.setLooping(loop);
   			music2.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
			    	
        return music2;
    }

    // Stopping sound
    public void stopSound(){
    	Gdx.app.log(LOG, "Call stopSound");
    	stopSound(music2);
    }
    
    public void stopSound(String filename) {
        Gdx.app.log(LOG, "Call stopSound(filename)");
        try {
        	Music m = sounds.get(filename);
        	if (m != null) stopSound(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void stopSound(Music m) {
        Gdx.app.log(LOG, "Call stopSound(m)");
        if (m != null) {
			try {
				m.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
    
    public void stopAllSound(){
    	Gdx.app.log(LOG, "Call stopAllSound");
    	for (Map.Entry<String,Music> i : sounds.entrySet()) {
    		stopSound(i.getValue());
    	}
    }
    
    public void clearSounds() {
    	Gdx.app.log(LOG, "Call clearSounds");
    	
        for (Map.Entry<String,Music> i : sounds.entrySet()) {
            i.getValue().dispose();
        }
        sounds.clear();
    }
    
    public void dispose(){
        clearSounds();
    }
}
