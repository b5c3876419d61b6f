/*
 * Serves as the libGDX entry point and opens the splash screen on create. Screens reach the shared
 * music manager, localization, URL fetcher and platform request handler through this game object.
 * It also has its own simpler sound cache, separate from mm, with addSound, playSound and
 * clearSounds. dispose releases both caches.
 */
package ru.dalnoto.colors;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

import java.util.HashMap;
import java.util.Map;

public class ColorsGame extends Game {
	public static final String LOG = ColorsGame.class.getSimpleName();
	private Music music2;
	public HashMap<String,Music> sounds = new HashMap<String,Music>();
	public CMusicManager mm = new CMusicManager();
	public CLocalization loc;
	public URLfetch urlfetch;
	public IActivityRequestHandler requestHandler;
	public String lang;

	public ColorsGame(URLfetch activity, String lang) {
        this.lang = lang;
        urlfetch = activity;
        // The same activity object must also implement IActivityRequestHandler, or this cast
        // throws.
        requestHandler = (IActivityRequestHandler)activity;
        loc = new CLocalization(lang);
    }

	@Override
	public void create() {		
		Gdx.app.log(LOG, "Screen size: " + Gdx.graphics.getWidth() + "x" + Gdx.graphics.getHeight());

		this.setScreen(new SplashScreen(this));
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// Frees this class's own cache and then the manager's; ColoringScreen.dispose also calls
		// clearSounds on this same map.
		clearSounds();
        mm.dispose();
	}

	@Override
	public void render() {
		super.render();
	}

	@Override
	public void resize(int width, int height) {				
		// super.resize is not called, so the active screen's resize is not invoked from here.
		Gdx.app.log(LOG, "Game resize");
	}

	@Override
	public void pause() {
		Gdx.app.log(LOG, "Game pause");
		super.pause();
	}

	@Override
	public void resume() {
		Gdx.app.log(LOG, "Game resume");
		super.resume();
	}
	
	// Add file to sounds hashlist
    public Music addSound(String filename) {
        Gdx.app.log(LOG, "Call addSound: " + filename);
        music2 = Gdx.audio.newMusic(Gdx.files.internal(filename));
        sounds.put(filename, music2);
        return music2;
    }
    
    // Playing sound
    public Music playSound(String filename) {        
        Gdx.app.log(LOG, "Call playSound: " + filename);
        
    	try {
    		// Unlike CMusicManager, this stops only a sound that is still playing, and leaves
    		// volume and looping at their current settings.
    		if (music2 != null && music2.isPlaying()) music2.stop();
    		music2 = sounds.get(filename);
    		if (music2 == null) music2 = addSound(filename);
    		music2.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return music2;
    }

    public void clearSounds() {
        Gdx.app.log(LOG, "Call clearSounds");        
        for (Map.Entry<String,Music> i : sounds.entrySet()) {
            i.getValue().dispose();
        }
        sounds.clear();
    }

}
