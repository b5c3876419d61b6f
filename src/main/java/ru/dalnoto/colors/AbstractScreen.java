/*
 * Provides a base libGDX screen that sets up a fixed 1280x800 stage, a sprite batch, a background
 * sprite and a fading full-screen overlay, and routes input through a multiplexer. The expected
 * order is loadSettings to read the JSON settings, init to load the atlas and background named
 * there, show to install input, and then render each frame. Subclasses draw their own content
 * through the render2 hook, between the background and the stage. Ad banner placement is read from
 * a JSON object and passed to the game's request handler.
 */
package ru.dalnoto.colors;

import android.os.Build;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import org.json.JSONException;
import org.json.JSONObject;

public class AbstractScreen implements Screen,InputProcessor
{
	public TextureAtlas atlas;
	public String config_file;
	public JSONObject settings;
	public Sprite background;
	
	// The reference to our game, so we can call SetScreen() and
	// access the resources stored in the Game object
	public final ColorsGame game;
	
	// The stage is used to show the ui an other objects
	public Stage stage;
	
	// Keep the scaling the same independant of resolution
	protected static final float STAGE_WIDTH = 1280;
	protected static final float STAGE_HEIGHT = 800;
	protected static final float ASPECT_RATIO = STAGE_WIDTH/STAGE_HEIGHT;
	
	protected SpriteBatch batch;
	
	/**
	 * Built with this screen as its first processor, so the logging handlers below see each event
	 * before the stage that show adds later.
	 */
	protected InputMultiplexer inputMultiplexer = new InputMultiplexer(this);
	
	public AbstractScreen(ColorsGame g) {
		
		Gdx.app.log( ColorsGame.LOG , "Create AbstractScreen" );

		game = g;
		
		// Set up a stage for this screen using explizit default sizes
		stage = new Stage(STAGE_WIDTH, STAGE_HEIGHT, true);
		
		// Creates the batch now, so render can call begin on it without a null check.
		getBatch();
		
		// Full-screen overlay that fades out and then hides itself
		overlayTexture = new Texture(Gdx.files.internal("data/imgs/1x1y.jpg"));
        overlay = new Image(overlayTexture);
        overlay.setFillParent(true);
        // The overlay fades out over 0.3 seconds, then the custom action hides it; returning true
        // marks that action done, so it runs once.
        overlay.addAction(Actions.sequence(Actions.fadeOut(0.3f), new Action(){
			@Override
			public boolean act(float delta) {
				overlay.setVisible(false);
				return true;
			}}));
        stage.addActor(overlay);

	}

	public Image overlay;
	private Texture overlayTexture;

	
	/**
	 * Needs settings to be loaded first; if settings is null or a key is missing, the exception is
	 * caught and printed, and the atlas or background stays unset.
	 */
	protected void init() {
		// Catch the menu and back keys
		Gdx.input.setCatchMenuKey(true);
	    Gdx.input.setCatchBackKey(true);

	    // Load the atlas file for this screen
		try {
			String bg = settings.getString("atlas");
			if (bg!=null) {
				// The atlas has to exist before the next block, because addBackground looks its
				// region up in it.
				atlas = new TextureAtlas(Gdx.files.internal(bg));
			}
			
		} catch (Exception e){
			e.printStackTrace();
		}
		
		// Set the stage bg if available
		try {
			addBackground(settings.getString("background"));
		}catch (Exception e){
			e.printStackTrace();
		}

		
	}
	
	// Returns the name of the Screen derived class
	protected String getName() {
		return getClass().getSimpleName();
	}
	
	
	// Returns the sprite batch, creating it on first use
	public SpriteBatch getBatch() {
		if (batch==null) {
			batch = new SpriteBatch();
		}
		return batch;
	}

	
	// From interface Screen
	@Override
	public void dispose() {
		Gdx.app.log( ColorsGame.LOG , "Disposing screen: " + getName() );
		stage.dispose();
		if (atlas!=null) {
			atlas.dispose();
		}
		if (batch!=null) { batch.dispose(); }
		// The overlay texture is made in the constructor, so it is disposed with no null check.
		overlayTexture.dispose();
	}
	
	@Override
	public void hide() {
		Gdx.app.log( ColorsGame.LOG , "Hiding screen: " + getName() );
		// Hiding a screen also frees its stage, atlas, batch and overlay texture, so a hidden
		// instance is not meant to be shown again.
		dispose();
	}

	@Override
	public void pause() {
		Gdx.app.log( ColorsGame.LOG , "Pausing screen: " + getName() );
	}
	
	public void render2(){}
	
	@Override
	public void render(float delta) {
		// Let the stage calculate states of ui objects, moves etc.
		stage.act( delta );
	    // Clear the screen
		Gdx.gl.glClearColor(0.45f, 0.62f, 0.81f, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		// Draw the background
		batch.begin();
		// Draws the background sprite before render2 and the stage, so both paint over it.
		background.draw(batch);
		batch.end();
		// draw the outputs in the inner class
		render2();
	    // Draw the stage on the screen
	    stage.draw();
	}
	
	@Override
	public void resize(int width, int height) {
		Gdx.app.log( ColorsGame.LOG , "Resizing screen: " + getName() + " to: " + width + " x " + height );
		// Screens wider than the stage get a viewport scaled down to stage units
		if (Gdx.graphics.getWidth()>STAGE_WIDTH) {
			float nw = width / (Gdx.graphics.getWidth()/STAGE_WIDTH);
			float nh = height / (Gdx.graphics.getHeight()/STAGE_HEIGHT);
			stage.setViewport(nw, nh, true);
			stage.getCamera().position.set(nw/2, nh/2, 0);    
		} else {
			stage.setViewport(width, height, true);
			// Centering the camera puts the stage origin at the lower-left corner of the viewport.
			stage.getCamera().position.set(width/2, height/2, 0);    			
		}
	}

	@Override
	public void resume() {
		Gdx.app.log( ColorsGame.LOG , "Resuming screen: " + getName() );
	}

	@Override
	public void show() {
		Gdx.app.log( ColorsGame.LOG , "Showing screen: " + getName() );
	    // Set the stage as the input processor
		inputMultiplexer.addProcessor(stage);
		Gdx.input.setInputProcessor(inputMultiplexer);
	    // Keeps the fading overlay above any actors that subclasses added after the constructor
	    // ran.
	    overlay.toFront();
	}

	@Override
	public boolean keyDown(int keycode) {
		Gdx.app.log( ColorsGame.LOG , "keyDown: " + getName() + " key: " + keycode );
		return false;
	}

	@Override
	public boolean keyTyped(char keycode) {
		Gdx.app.log( ColorsGame.LOG , "keyTyped: " + getName() + " key: " + keycode );
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		Gdx.app.log( ColorsGame.LOG , "keyUp: " + getName() + " key: " + keycode );
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		Gdx.app.log( ColorsGame.LOG , "touchDown: " + getName() + " x: " + x + " y: " + y );
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		Gdx.app.log( ColorsGame.LOG , "touchDragged: " + getName() + " x: " + x + " y: " + y );
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		Gdx.app.log( ColorsGame.LOG , "touchUp: " + getName() + " x: " + x + " y: " + y );
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}
	
	
	public String getFileContent(String filename){
		Gdx.app.log( ColorsGame.LOG , "getFileContent: " + filename );
		FileHandle fh = Gdx.files.internal(filename);
		return fh.readString();
	}
	
	public void loadSettings(){
		loadSettings(config_file);
	}
	
	// Load settings from JSON, preferring a resolution-specific file
	public void loadSettings(String config_file){
		Gdx.app.log( ColorsGame.LOG , "loadSettings: " + config_file );
		
		CPoint size = game.requestHandler.getScreenSize();
		String s;
		
		try {
			// Inserts the screen size after every slash: on a 1280x800 screen "data/menu.json"
			// becomes "data/1280x800/menu.json". A path with two slashes gets the size inserted
			// twice.
			String f = config_file.replace("/", "/"+size.x+"x"+size.y+"/");
			Gdx.app.log( ColorsGame.LOG , "find: " + f );
			s = getFileContent(f) ;
		} catch (Exception e) {
			Gdx.app.log( ColorsGame.LOG , "not found" );
			Gdx.app.log( ColorsGame.LOG , "load: " + config_file );
			s = getFileContent(config_file);
		}

		try {
			settings = new JSONObject(s);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	public void addBackground(String bg) {
		
		// Scale so the background covers the whole screen
		float coverScale = Gdx.graphics.getHeight()/STAGE_HEIGHT>Gdx.graphics.getWidth()/STAGE_WIDTH ? Gdx.graphics.getHeight()/STAGE_HEIGHT : Gdx.graphics.getWidth()/STAGE_WIDTH;
		
		TextureAtlas.AtlasRegion tr = atlas.findRegion(bg);
		
		background = new Sprite(tr);
		background.setScale(coverScale);
		// Origin (0,0) makes the scale grow the sprite up and right from the lower-left corner,
		// not around its center.
		background.setOrigin(0,0);
	}
	
	/**
	 * Takes a string of the form "atlasPath#regionName". The atlas is built locally and returned
	 * rather than stored in the field, so the caller owns it and must dispose it.
	 */
	public TextureAtlas addBgTexture(String atl){
		String[] a = atl.split("#");
		
		float coverScale = Gdx.graphics.getHeight()/STAGE_HEIGHT>Gdx.graphics.getWidth()/STAGE_WIDTH ? Gdx.graphics.getHeight()/STAGE_HEIGHT : Gdx.graphics.getWidth()/STAGE_WIDTH;
		
		TextureAtlas atlas = new TextureAtlas(Gdx.files.internal(a[0]));
		background = new Sprite(atlas.findRegion(a[1]));
		background.setScale(coverScale);
		background.setOrigin(0,0);
		
		return atlas;
	}
	
	
	public void changeAdmobState(JSONObject o){

		Gdx.app.log( ColorsGame.LOG , "changeAdmobState: " + o.toString() );
		
		try {
			
			boolean state = o.getBoolean("enabled");

			if (state) {
				
				// "pos" is a comma list: a[0] is "horizontal|vertical" alignment, a[1] to a[4] are
				// four margins, a[5] is the scale, and a[6] is the first argument to showAdMob. A
				// list with fewer fields throws and is caught below.
				String[] a = o.getString("pos").split(",");
				String[] pos = a[0].split("\\|"); 
				
				RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
	            		RelativeLayout.LayoutParams.WRAP_CONTENT,
	            		RelativeLayout.LayoutParams.WRAP_CONTENT );
				
				// Each axis word accepts "center", "left" or "right", and "center", "top" or
				// "bottom", ignoring case; an unknown word adds no rule.
				if (pos[0].equalsIgnoreCase("center")) { adParams.addRule(RelativeLayout.CENTER_HORIZONTAL); }
				if (pos[0].equalsIgnoreCase("left")) { adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT); }
				if (pos[0].equalsIgnoreCase("right")) { adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); }
				
				if (pos[1].equalsIgnoreCase("center")) { adParams.addRule(RelativeLayout.CENTER_VERTICAL); }
				if (pos[1].equalsIgnoreCase("top")) { adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP); }
				if (pos[1].equalsIgnoreCase("bottom")) { adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); }
				
				// The same alignment is also encoded as Android gravity flags, so the handler gets
				// both forms.
				int gravity = 0;
				if (pos[0].equalsIgnoreCase("center")) { gravity = gravity | Gravity.CENTER_HORIZONTAL; }
				if (pos[0].equalsIgnoreCase("left")) { gravity = gravity | Gravity.LEFT; }
				if (pos[0].equalsIgnoreCase("right")) { gravity = gravity | Gravity.RIGHT; }
				
				if (pos[1].equalsIgnoreCase("center")) { gravity = gravity | Gravity.CENTER_VERTICAL; }
				if (pos[1].equalsIgnoreCase("top")) { gravity = gravity | Gravity.TOP; }
				if (pos[1].equalsIgnoreCase("bottom")) { gravity = gravity | Gravity.BOTTOM; }
				
				
				int[] margins = {Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4])};
				
				game.requestHandler.showAdMob(Integer.parseInt(a[6]), adParams, gravity, margins);
				
				int scale = Integer.parseInt(a[5]);

				// Ad scaling is applied only on API level 11 or newer; on older devices the scale
				// is parsed but not used.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					Gdx.app.log( ColorsGame.LOG , "CHANGE ADMOB SCALE: " + scale );
					game.requestHandler.changeAdsScale(scale);
				} 
				
			} 

			// Runs for both states, but any parse failure above jumps to the catch and skips it,
			// so the ad visibility stays unchanged.
			game.requestHandler.showAds(state);
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
}
