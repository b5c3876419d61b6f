/*
 * Builds a screen of image buttons from a localized JSON config, centres each button on a point
 * that CString computes from its pos entry, and loops background music from the same config.
 * Tapping a button whose name starts with c opens DetailsScreen with the number after the c, and a
 * name starting with home returns to MenuScreen; both stop all sound first. On screens narrower
 * than 1280 px, resize keeps a 1280x800 stage, and touchDown and touchDragged divide the raw
 * coordinates by the computed scale before passing them on.
 */
package ru.dalnoto.colors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardScreen extends AbstractScreen {
	
	private String config_file="data/board.json";
	
	private float scale = 1.0f;
	private int width;
	private int height;
	
	
	private Music music;
	private Music music2;
	private Skin skin;
	
	
	public BoardScreen(ColorsGame game) {
		
		super(game);
		
		Gdx.app.log(ColorsGame.LOG,"Create BoardScreen");
		game.loc.init();
		// The path is looked up as a localization key, so a locale may point to its own board
		// config; an unknown key returns the path unchanged.
		config_file = game.loc.getString(config_file);
		loadSettings(config_file);
		try {
			changeAdmobState(settings.getJSONObject("admob"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		init();
		
		try {
		music = Gdx.audio.newMusic(Gdx.files.internal(settings.getString("snd_bg")));
		music.setVolume((float)settings.getDouble("snd_vol"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		
		// music is null when snd_bg was missing, and then playback is skipped.
		if(music!=null) {
			music.setLooping(true);
			music.play();
		}
	}

	

	

	@Override
	public void show() {
		Gdx.app.log(ColorsGame.LOG,"Call show()");
		
		
		super.show();
	}

	

	
	@Override
	public void render(float delta) {
		super.render(delta);
	}

	

	@Override
	public void resize(int width, int height) {
		this.width = width;
		this.height = height;
		// Below 1280 px wide the stage stays 1280x800 and the tighter side sets scale; for
		// example, a width-limited 960 px screen gives 960/1280 = 0.75.
		if(width<STAGE_WIDTH) {
			this.width = 1280;
			this.height = 800;
			float aspect = (float)width/height;
			if(aspect>ASPECT_RATIO) {
				//высота 800
				scale = height/STAGE_HEIGHT;
			} else if(aspect<ASPECT_RATIO){
				//ширина 1280
				scale = width/STAGE_WIDTH;
				
			} else {
				scale = width/STAGE_WIDTH;
			}
		}
		Gdx.app.log(ColorsGame.LOG, "SCALE "+scale);
		
		// Buttons are rebuilt on every resize.
		initLevel(1);
		
		super.resize(this.width, this.height);
	}

	
	@Override
	public boolean keyDown(int keycode) {
		
		if(keycode==Keys.BACK) {
			Gdx.app.log(ColorsGame.LOG,"Back key pressed");
			stopAllSound();
			
			game.setScreen(new MenuScreen(game));
		}
		return false;
	}
	
	
	
	
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		
		// Turns screen coordinates into stage units, so x 300 at scale 0.75 becomes 400; touchUp
		// below passes its coordinates on unchanged.
		return super.touchDown((int)(x/scale), (int)(y/scale), pointer, button);
		 
	}
	
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		return super.touchUp(x, y, pointer, button);
	}



	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		 return super.touchDragged((int)(x/scale), (int)(y/scale), pointer);
	}



	@Override
	public void dispose() {
		if(music!=null) {
			music.dispose();
		}
		skin.dispose();
		super.dispose();
	}
	
	public void initLevel(int level) {
		try {
			// snd plays each time the buttons are built, which includes every resize.
			playSound2(settings.getString("snd"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}	
		
		
		
		// A CString sized to the 1280x800 stage turns each item's pos string into a point.
		CString fcs = new CString();		
		fcs.setParam("Size", new CPoint(1280,800));
		
		
		skin = new Skin(Gdx.files.internal("data/uiskin.json"));
		
		
		try {
			
			JSONArray items = settings.getJSONArray("items");

			for (int i = 0; i<items.length(); i++) {
				JSONObject o = (JSONObject) items.get(i);
				
				String img = o.getString("img");
				// An empty or missing name falls back to the image name, which the listener's
				// prefix tests read.
				String s1 = (!o.optString("name").isEmpty())?o.optString("name"):img;
				CPoint p1 = fcs.CalcCoord(o.optString("pos"));
				int x = p1.x;
				int y = p1.y;

				
		        TextureAtlas.AtlasRegion ar = atlas.findRegion(img);
		        Button button = new Button(new Image(ar),skin);
		        
		        
		        button.setName(s1);
		        
		        button.setTransform(true);
		        button.setOrigin(button.getWidth()/2, button.getHeight()/2);
		        
		        
		        // pos gives the button's centre, so half its size is subtracted.
		        button.setPosition(x-button.getWidth()/2, y-button.getHeight()/2);
		        
		        button.addListener(new ClickListener(){
					@Override
				    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {		
						Gdx.app.log(ColorsGame.LOG, "TOUCH BTN:"+event.getListenerActor().getName());
						Actor a = event.getListenerActor();
					
						if(a.getName().length()>=4&&a.getName().substring(0, 4).compareTo("home")==0) {

        					stopAllSound();
        					game.setScreen(new MenuScreen(game));
			        	}
        				// Only the first character is tested, so c12 opens DetailsScreen(12); the
        				// rest of the name must parse as an int.
        				if(a.getName().substring(0, 1).compareTo("c")==0) {

        					stopAllSound();
        					game.setScreen(new DetailsScreen(game,Integer.parseInt(a.getName().substring(1))));
			        	}

		        		
			        	
						return true;
					}
				});
		        
		        
				stage.addActor(button);
				
				
				
				Gdx.app.log(ColorsGame.LOG, "Create ITEM "+i+": "+img);
				
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
			
        
        Gdx.app.log(ColorsGame.LOG, "Actors cnt: "+stage.getActors().size);	
		
	}

	
	
	
	
	/**
	 * Stops this screen's music and the shared manager's sound; both are stopped before each
	 * screen change.
	 */
	public void stopAllSound() {
		if(music!=null) {
			music.stop();
		}
		game.mm.stopSound();
	}
	
	public void playSound2(String filename) {
		game.mm.playSound(filename);
	}
	
	
}
