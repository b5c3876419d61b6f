/*
 * Runs the coloring level. The constructor reads a localized JSON config into settings, applies
 * its admob block and starts looping background music. resize then builds the scene: it adds the
 * star container, creates the level buttons and scatters stars. Buttons whose names start with "l"
 * set the active color, and touching a star replaces it with a copy whose image name carries that
 * color's number. Short effects go through the game's shared CMusicManager, the background track
 * is owned here, and touch coordinates are divided by scale before reaching the base screen.
 */
package ru.dalnoto.colors;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColoringScreen extends AbstractScreen {
	private int width;
	private int height;
	private String config_file = "data/coloring.json";
	private Music music2;
	private Button active;
	private float scale = 1.0f;
	private Group container = new Group(); 
	private Skin skin;
	
	private Music music;

	public ColoringScreen(final ColorsGame game) {		
		super(game);
		Gdx.app.log(ColorsGame.LOG, "Create ColoringScreen");

		game.loc.init();
		// The path is passed through the localization lookup, and its result is the file actually
		// loaded.
		config_file = game.loc.getString(config_file);

		loadSettings(config_file);
		try {
			changeAdmobState(settings.getJSONObject("admob"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		init();

		try {
			// A missing snd_bg leaves music null and the check below skips playback; a missing
			// snd_vol still plays the track at its default volume.
			music = Gdx.audio.newMusic(Gdx.files.internal(settings.getString("snd_bg")));
			music.setVolume((float)settings.getDouble("snd_vol"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (music != null) {
			music.setLooping(true);
			music.play();
		}

	}

	@Override
	public void show() {
		Gdx.app.log(ColorsGame.LOG, "Call show()");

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

		// Only screens narrower than STAGE_WIDTH get a new scale. The logical size is then fixed
		// at 1280x800, and the scale follows height when the screen is wider than ASPECT_RATIO and
		// width otherwise.
		if (width < STAGE_WIDTH) {
			this.width = 1280; this.height = 800;
			float ks = (float)width/height;
			// Калькулируем коэф. скейла
			if (ks > ASPECT_RATIO) {
				scale = height/STAGE_HEIGHT;
			} else if (ks < ASPECT_RATIO) {
				scale = width/STAGE_WIDTH;
			} else {
				// Просто ресайз
				scale = width/STAGE_WIDTH;
			}

		}
		Gdx.app.log(ColorsGame.LOG, "SCALE "+scale);

		// The scene is built on every resize call, before the base class receives the width and
		// height chosen above.
		stage.addActor(container);
		initLevel(1);
		showStars();
		super.resize(this.width, this.height);

	}

	@Override
	public boolean keyDown(int keycode) {
	    if(keycode == Keys.BACK) {
	        Gdx.app.log(ColorsGame.LOG, "Back key pressed");
			// Останавливаем всю музыку
			stopAllSound();

			game.setScreen(new MenuScreen(game));
	    }
	    return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		Gdx.app.log(ColorsGame.LOG, String.format("touchDown (%d,%d)", x, y));
		
		x = (int)(x/scale);
		y = (int)(y/scale);
		// x1 and y1 are only logged: halved coordinates re-centered on (640,400) with y pointing
		// up, e.g. x=1600, y=400 give (160,200).
		int x1 = (int)(x/2 > 640f ? x/2-640f : -(640f-x/2));
	    int y1 = (int)(y/2 > 400f ? -(y/2-400f) : 400f-y/2);
		Gdx.app.log(ColorsGame.LOG, String.format("CENTER (%d,%d)", x1, y1));

		return super.touchDown(x, y, pointer, button);
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		Gdx.app.log(ColorsGame.LOG, String.format("touchUp (%d,%d)", x, y));

		// Unlike touchDown and touchDragged, touchUp forwards unscaled coordinates.
		return super.touchUp(x, y, pointer, button);
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		Gdx.app.log(ColorsGame.LOG, String.format("touchDragged (%d,%d)", x, y));

		return super.touchDragged((int)(x/scale), (int)(y/scale), pointer);
	}

	@Override
	public void dispose() {
	    if (music != null) music.dispose();
	    // game.clearSounds releases ColorsGame's own sound map; effects cached in game.mm are not
	    // touched here.
	    skin.dispose();
		game.clearSounds();
		super.dispose();
	}

	public void showSelected(Actor a){
		// Clear previous
		if (active != null) active.clearActions();

		// The pulse and full turn repeat until another button becomes active and clearActions
		// stops them.
		a.addAction(forever(sequence(
				scaleTo(1.1f, 1.1f, 0.3f),
			    scaleTo(1.0f, 1.0f, 0.3f),
			    rotateBy(-360, 0.9f)
		 )));

		active = (Button)a;

		try {
			// The sound path comes from the snd_tpl format with the button name minus its first
			// letter, so "l3" fills in "3".
			playSound2(String.format(settings.getString("snd_tpl"), a.getName().substring(1)));
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	public void initLevel(int level){
		// Calculate coordinates
		CString fcs = new CString();
		CPoint p = new CPoint(1280, 800); // Size
		// Keyword positions in the JSON resolve against a 1280x800 logical stage.
		fcs.setParam("Size", p);


		// One skin serves the level buttons and every star; dispose() releases it.
		skin = new Skin(Gdx.files.internal("data/uiskin.json"));

		try {
			JSONArray items = settings.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject o = (JSONObject) items.get(i);

				String img = o.getString("img");
				// optString returns an empty string for a missing name, so the button falls back
				// to its image name.
				String s = (!o.optString("name").isEmpty()) ? o.optString("name") : img;
				p = fcs.CalcCoord(o.optString("pos"));
				int x = p.x;
				int y = p.y;

				TextureAtlas.AtlasRegion ar = atlas.findRegion(img);

				Button button1 = new Button(new Image(ar), skin);

				button1.setName(s);
				button1.setTransform(true);
				button1.setOrigin(button1.getWidth()/2, button1.getHeight()/2);
				// pos names the button's center; subtracting half its size turns that into the
				// bottom-left corner Scene2D positions by.
				button1.setPosition(x-button1.getWidth()/2,y-button1.getHeight()/2);

				button1.addListener(new ClickListener() {
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						Gdx.app.log(ColorsGame.LOG, "TOUCH BTN:"+event.getListenerActor().getName());
						Actor a = event.getListenerActor();

						// Нажатие дом
						if (a.getName().length()>=4 && a.getName().substring(0,4).compareTo("home")==0) {
							// Останавливаем всю музыку
							stopAllSound();

							game.setScreen(new MenuScreen(game));
						}
						if (a.getName().length()>=7 && a.getName().substring(0,7).compareTo("refresh")==0) {
							a.addAction(sequence(
									scaleTo(1.1f, 1.1f, 0.3f),
									scaleTo(1.0f, 1.0f, 0.3f)
							));
							resetGame();
						}
						// Any name starting with "l" marks a color button.
						if (a.getName().substring(0,1).compareTo("l")==0) {
							showSelected(a);
						}
						return true;
					}
				});
				
				stage.addActor(button1);

				// The star listener in addStar reads active, so this preselection of an item named
				// l1 gives it a value before any star is touched.
				if (button1.getName().compareTo("l1")==0) showSelected(button1);

				Gdx.app.log(ColorsGame.LOG, "Create ITEM "+i+": "+img);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// playSound stops the current sound by default, so this level sound cuts off the one
			// started by selecting l1 above.
			playSound2(settings.getString("snd"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Gdx.app.log(ColorsGame.LOG, "Actors cnt: " + stage.getActors().size);

	}

	public void addStar(int x, int y, String img, boolean centring) {
		Button button1 = new Button(new Image(atlas.findRegion(img)), skin);
			button1.setName(img);
			button1.setTransform(true);
			button1.setOrigin(button1.getWidth()/2, button1.getHeight()/2);
		
			// Config stars are centered on their point; recolored stars reuse an existing
			// bottom-left corner and are placed as is.
			if (centring) button1.setPosition(x-button1.getWidth()/2, y-button1.getHeight()/2);
			else button1.setPosition(x, y);
	
			button1.addListener(new ClickListener() {
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					Gdx.app.log(ColorsGame.LOG, "TOUCH BTN:"+event.getListenerActor().getName());
					Actor a = event.getListenerActor();
					Gdx.app.log(ColorsGame.LOG, "Active color:"+active.getName());
					try {
						// The sound path uses the snd_tpl1 format filled with the active color's
						// number.
						playSound2(String.format(settings.getString("snd_tpl1"), active.getName().substring(1)));
					} catch (Exception e) {
						e.printStackTrace();
					}

					float x1 = a.getX();
					float y1 = a.getY();
					// Recolor the star with the active color
					String img = a.getName().replaceAll("x[0-9]+$", "x"+active.getName().substring(1));
					// The old star is removed and a fresh one is added at its current position,
					// which includes whatever offset its bobbing had reached.
					a.remove();
					addStar((int)x1, (int)y1, img, false);
					return true;
				}
			});

		int sign = 1;

		// Each star bobs up or down at random by 10 to 19 units, one second each way, then pauses
		// 0, 1/6, 2/6 or 3/6 of a second; the delay is drawn once per star.
		if (new Random().nextInt(2) != 0) sign = -1;

		int amp = new Random().nextInt(10) + 10;

		button1.addAction(forever(sequence(
				moveBy(0, sign*amp, 1.0f),
				moveBy(0, -amp*sign, 1.0f),
				delay(new Random().nextInt(4)/6f)
		 )));

		
		container.addActor(button1);
	}

	public void showStars(){
		try {
			// Calculate coordinates
			CString fcs = new CString();
			CPoint p = new CPoint(1280, 800); // Size
			fcs.setParam("Size", p);

			JSONArray items = settings.getJSONArray("stars");
			for(int i = 0; i< items.length(); i++){
				JSONObject o = (JSONObject)items.get(i);
				
				// Every star starts with x4 and a random z number from 1 to 6, e.g. "z5x4".
				String img = String.format("z%dx4", new Random().nextInt(6)+1);
				p = fcs.CalcCoord(o.optString("pos"));
				int x = p.x;
				int y = p.y;
			
				addStar(x, y, img, true);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each reset draws new random images, directions and amplitudes for the stars.
	 */
	public void resetGame(){
		// Clear all stars
		container.clear();
		// Show them again
		showStars();
	}

	public void stopAllSound() {
		try {
			// Only the manager's current sound, the one in its music2, is stopped; other cached
			// effects keep playing.
			if (music != null) music.stop();

			// Ещё нужно остановить музыку
			game.mm.stopSound();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void playSound2(String filename){
		// Uses the manager's defaults: its default volume, stopping the previous sound, and no
		// looping.
		game.mm.playSound(filename);
	}

}
