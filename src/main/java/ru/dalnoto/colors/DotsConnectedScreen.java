/*
 * Runs a connect-the-dots round: settings come from a JSON file chosen by screen width and
 * localized, and background music loops from construction. resize builds the fixed buttons in
 * initLevel and then a random task in showStars, which loads a background, a target color, a
 * hidden reward object, numbered dots of that color and distractor dots of other colors. Tapping a
 * numbered dot disables it, and checkValidPoint rebuilds the segment list that render2 draws as
 * red lines. When every numbered dot is found, the reward fades in with its sound, and the next
 * touch anywhere calls resetGame, which picks a task other than the previous one.
 */
package ru.dalnoto.colors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DotsConnectedScreen extends AbstractScreen {
	private int width;
	private int height;
	private Group container;
	private Music music;
	private Music music2;
	private String 	snd;
	TextureAtlas bgatlas;
	private Button belka;
	private Button object;
	private int color;
	private Skin skin;
	private String config_file = "data/dots.json";
	private float scale = 1.0f;
	private int task_n = 1;
	/**
	 * Starts at -1 so the first random pick is accepted at once; afterwards it holds the last task
	 * index so showStars does not repeat it.
	 */
	private int prev_n = -1; 
	/**
	 * Flat list of segment endpoints in stage coordinates, read two at a time by render2 and
	 * rebuilt from scratch by each checkValidPoint call.
	 */
	private ArrayList<CPoint> points;
	/**
	 * Numbered dot buttons in the order of the task's "dots" array; each one's name is its index
	 * as a decimal string.
	 */
	private ArrayList<Button> valids;
	private ShapeRenderer shapeRenderer;
	
	
	public DotsConnectedScreen(ColorsGame g) {
		super(g);
		container = new Group();
		shapeRenderer = new ShapeRenderer();
		points = new ArrayList<CPoint>();
		valids = new ArrayList<Button>();
		Gdx.app.log(ColorsGame.LOG, "Create DotsConnectedScreen");
		// Narrower screens switch to the alternate layout file before the name is passed through
		// localization.
		if (game.urlfetch.getScreenSize().x < 1200) {
			config_file = "data/dots2.json";	
		}
		g.loc.init();
		config_file = g.loc.getString(config_file);
		loadSettings(config_file);
		try {
			changeAdmobState(settings.getJSONObject("admob"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		init();
		container.setZIndex(20);
        try {
    		// If "snd_bg" is missing the exception leaves music null, and the null check below
    		// then skips playback.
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
	public void render2() {
		// Nothing is drawn until at least one segment exists.
		if (points.size() == 0) return;
		
		Gdx.gl10.glLineWidth(25);
		// Uses the stage camera so that segment endpoints, taken from button positions, line up
		// with the buttons on screen.
		shapeRenderer.setProjectionMatrix(stage.getCamera().combined);  
		shapeRenderer.begin(ShapeType.Line); 
		shapeRenderer.setColor(1,0,0,.9f);  

		// points are stored in pairs: each pair is one segment
		for (int i=0; i < points.size(); i+=2) {
			// The index i+1 is always valid because checkValidPoint adds points in twos.
			shapeRenderer.line(points.get(i).x, points.get(i).y, points.get(i+1).x, points.get(i+1).y);
		}
		shapeRenderer.end();

	}
	
	@Override
	public void render(float delta) {
		super.render(delta);
	}

	@Override
	public void resize(int w, int h) {
		width = w;
		height = h;
		// Screens narrower than the stage are laid out as 1280x800, with scale taken from the
		// limiting dimension; initLevel then replaces scale with the settings value, and that
		// value is what showStars uses for dots.
		if (width < STAGE_WIDTH) {
			width = 1280;
			height = 800;
	        float aspectRatio = (float) w / h;
			if (aspectRatio > ASPECT_RATIO) {
				scale = h/STAGE_HEIGHT;
			} else if (aspectRatio < ASPECT_RATIO) {
				scale = w/STAGE_WIDTH;
			} else 
				scale = w/STAGE_WIDTH;
		}
		Gdx.app.log(ColorsGame.LOG, "SCALE "+scale);
		// initLevel must run first because showStars needs the skin and the belka button it
		// creates.
		initLevel();
		showStars();
		super.resize(width, height);
	}

	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Keys.BACK) {
			Gdx.app.log(ColorsGame.LOG, "Back key pressed");
			stopAllSound();
			game.setScreen(new MenuScreen(game));
		}
		
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		Gdx.app.log(ColorsGame.LOG, String.format("touchDown (%d,%d)", x, y));
		// While the reward object is showing, any touch starts a new task; object is only set once
		// showStars has run.
		if (object.isVisible()) 
			resetGame();
		return super.touchDown(x, y, pointer, button);
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		Gdx.app.log(ColorsGame.LOG, String.format("touchUp (%d,%d)", x, y));
		
		return super.touchUp(x, y, pointer, button);
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		Gdx.app.log(ColorsGame.LOG, String.format("touchDragged (%d,%d)", x, y));

		return super.touchDragged(x, y, pointer);
	}

	@Override
	public void dispose() {
		bgatlas.dispose();
		if (music != null) music.dispose();
		skin.dispose();
		shapeRenderer.dispose();
		super.dispose();
	}	
	
	public void initLevel() {
		CString fcs = new CString();
		CPoint point = new CPoint(1280, 800);
		fcs.setParam("Size", point);
		
		skin = new Skin(Gdx.files.internal("data/uiskin.json"));	
		try {
			// Overrides whatever scale resize computed.
			scale = (float)settings.getDouble("scale");
			JSONArray items = settings.getJSONArray("items");
			for (int pos=0; pos<items.length(); pos++) {
				JSONObject jobj = (JSONObject) items.get(pos);
				String img = jobj.getString("img");
				// Falls back to the image name when "name" is absent or empty.
				String name = (!jobj.optString("name").isEmpty()) ? jobj.optString("name") : img;
				point = fcs.CalcCoord(jobj.optString("pos"));
				int x = point.x;
				int y = point.y;
				AtlasRegion r = atlas.findRegion(img);
				Button btn = new Button(new Image(r), skin);
				btn.setName(name);
				btn.setTransform(true);
				btn.setOrigin(btn.getWidth()/2, btn.getHeight()/2);
				btn.setPosition(x - btn.getWidth()/2, y - btn.getHeight()/2);
				btn.addListener(new ClickListener() {
				    @Override
				    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				    	Gdx.app.log(ColorsGame.LOG, "TOUCH BTN:"+event.getListenerActor().getName());
				    	Actor binst = event.getListenerActor();
				    	// Buttons act by name prefix, so "home2" also opens the menu; a name
				    	// matching none of the three prefixes only logs.
				    	if (binst.getName().length() >= 4 && binst.getName().substring(0,4).compareTo("home") == 0) {
							stopAllSound();
							game.setScreen(new MenuScreen(game));
				    	}
				    	if (binst.getName().length() >= 7 && binst.getName().substring(0,7).compareTo("refresh") == 0) {
				    		binst.addAction(Actions.sequence(Actions.scaleTo(1.1f,1.1f, 0.3f), Actions.scaleTo(1.0f,1.0f, 0.3f)));
				    		resetGame();  
				    	}
				    	if (binst.getName().length() >= 5 && binst.getName().substring(0,5).compareTo("belka") == 0) {
				    		playTask();
				    	}
				    	return true;
				    }
				});
				// The -1 default means "no scale given"; only positive values are applied.
				if (jobj.optDouble("scale", -1) > 0) {
					btn.setScale((float) jobj.optDouble("scale"));
				}
				// Kept for playTask's pulse and as the parent of the task color badge.
				if (name.equalsIgnoreCase("belka")) { belka = btn; }
				stage.addActor(btn);
				Gdx.app.log(ColorsGame.LOG, "Create ITEM "+pos+": "+img);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Added after the fixed items so the stars are drawn above them.
		stage.addActor(container);
		Gdx.app.log(ColorsGame.LOG, "Actors cnt: "+stage.getActors().size);
		
	}
	
	public void playTask() {
		try {
			belka.addAction(Actions.sequence(Actions.scaleTo(1.0f,1.0f, 0.3f), Actions.scaleTo(0.9f,0.9f, 0.3f)));
			// Builds the clip name from the task color, e.g. color 3 gives path + "d3.mp3".
			playSound2(String.format(settings.getString("path")+"d%d.mp3", color));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Walks valids as a ring, starting with prev set to the last dot, so the closing pair (last,
	 * first) is checked first; valids must be non-empty. Both dots of a pair must be disabled
	 * (found) to add a segment; for five dots, found dots 4 and 0 differ by 4 = size-1, which
	 * gives the closing edge. Each adjacent pair is visited once per call, so no segment is added
	 * twice.
	 */
	public void checkValidPoint() {
		int unfound = 0;
		points.clear();
		Button prev = valids.get(valids.size()-1);
		for (int i=0; i< valids.size(); i++) {
			Button curr = valids.get(i);
			if (curr.getTouchable() == Touchable.disabled && prev.getTouchable() == Touchable.disabled) {
				// Names are the dot indices set by addStar, so adjacency is by index difference.
				if (Math.abs(Integer.parseInt(curr.getName()) - Integer.parseInt(prev.getName())) == 1) {
					points.add(new CPoint((int)(curr.getX()+curr.getWidth()/2), (int)(curr.getY()+curr.getHeight()/2)));
					points.add(new CPoint((int)(prev.getX()+prev.getWidth()/2), (int)(prev.getY()+prev.getHeight()/2)));
				}
				else if (Math.abs(Integer.parseInt(curr.getName()) - Integer.parseInt(prev.getName())) == (valids.size()-1)) {
					points.add(new CPoint((int)(curr.getX()+curr.getWidth()/2), (int)(curr.getY()+curr.getHeight()/2)));
					points.add(new CPoint((int)(prev.getX()+prev.getWidth()/2), (int)(prev.getY()+prev.getHeight()/2)));
				}
			}
			if (curr.getTouchable() == Touchable.enabled) unfound ++;
			prev = curr;  
		}
		// With no enabled numbered dot left, stars and lines are cleared and the reward object
		// fades in.
		if (unfound == 0) {
			Gdx.app.log(ColorsGame.LOG, "FINISHED");
			container.clear();
			points.clear();
			object.setVisible(true);
			object.addAction(Actions.fadeIn(.5f));
			playSound2(snd);
		}
	}

	/**
	 * Creates one star button in container. Numbered dots take index n as their name, join valids,
	 * and are disabled on tap. Distractors keep the image name without its first character (e.g.
	 * "d7" becomes "7") and play a sound on each tap.
	 */
	public void addStar(int x, int y, String img, boolean center, boolean valid, final int n) {
		Button btn = new Button(new Image(atlas.findRegion(img)), skin);
		btn.setName(img.substring(1));
		btn.setTransform(true);
		btn.setOrigin(btn.getWidth()/2, btn.getHeight()/2);
		if (center) 
			btn.setPosition(x - btn.getWidth()/2, y - btn.getHeight()/2);
		else
			btn.setPosition(x, y);
		if (valid) {			
			btn.setName(Integer.toString(n));
			btn.addListener(new ClickListener() {
			    @Override
			    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
			    	Gdx.app.log(ColorsGame.LOG, "TOUCH BTN:"+event.getListenerActor().getName());
			    	Actor binst = event.getListenerActor();
			    	// The endless pulse-and-turn marks a found dot; each cycle rotates it by 72
			    	// degrees.
			    	binst.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.2f,1.2f, 0.3f), Actions.scaleTo(1.0f,1.0f, 0.3f), Actions.rotateBy(72f, 0.3f))));
			    	// Disabled touchability is the "found" flag that checkValidPoint reads.
			    	binst.setTouchable(Touchable.disabled);

			    	Gdx.app.log(ColorsGame.LOG, "Active color:"+color+" selected star: "+binst.getName());
			    	playSound2("data/mp3/crystal.mp3");
			    	checkValidPoint();
			    	return true;
			    }
			});
			valids.add(btn);
		}
		else {
			btn.addListener(new ClickListener() {
			    @Override
			    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
			    	Gdx.app.log(ColorsGame.LOG, "TOUCH BTN:"+event.getListenerActor().getName());
			    	Actor binst = event.getListenerActor();
			    	binst.addAction(Actions.sequence(Actions.scaleTo(1.2f,1.2f, 0.3f), Actions.scaleTo(1.0f,1.0f, 0.3f)));

			    	Gdx.app.log(ColorsGame.LOG, "Active color:"+color+" selected star: "+binst.getName());
			    	try {
						// Formats the sound template with the color number taken from the name,
						// e.g. "7".
						playSound2(String.format(settings.getString("snd_tpl"), binst.getName()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
			    	return true;
			    }
			});
		}
		container.addActor(btn);
	}
	
	public void showStars() {
		try {
			Random rand = new Random();
			// Retries until the index differs from the previous task.
			do {
				task_n = rand.nextInt(settings.getJSONArray("tasks").length());    		
			} while (task_n == prev_n);
			// The previous background atlas is released before a new one is loaded.
			if (bgatlas != null) {
				bgatlas.dispose();
			}
			JSONArray bgs = settings.getJSONArray("backgrounds");
			int bgrnd = rand.nextInt(bgs.length());
			bgatlas = this.addBgTexture(bgs.getString(bgrnd));
			CString fcs = new CString();
			CPoint point = new CPoint(1280, 800);
			fcs.setParam("Size", point);
			JSONObject jobj = this.settings.optJSONArray("tasks").getJSONObject(task_n);
			color = jobj.optInt("color");
			playTask();
			
			Button bstar = new Button(new Image(atlas.findRegion(String.format("d%d", color))), skin);
	        bstar.setTransform(true);
	        bstar.setScale(1.4f);
	        bstar.setPosition(50, -10);
			// resetGame removes belka's child at index 1, expecting it to be this badge.
			this.belka.addActor(bstar);
			JSONObject objectJson = jobj.getJSONObject("object");
			point = fcs.CalcCoord(objectJson.optString("pos"));
			object = new Button(new Image(atlas.findRegion(objectJson.optString("img"))), skin);
			object.setPosition(point.x - object.getWidth()/2, point.y - object.getHeight()/2);
			object.setName("object");
			object.setTransform(true);
			object.setOrigin(object.getWidth()/2, object.getHeight()/2);
			// Hidden and fully transparent until checkValidPoint reveals it.
			object.setVisible(false);
			object.addAction(Actions.fadeOut(0));
			stage.addActor(object);
			snd = settings.getString("path")+objectJson.optString("snd");
			int dx = jobj.optInt("dx");
			int dy = jobj.optInt("dy");
				
			JSONArray items = jobj.getJSONArray("dots");
			for (int pos=0; pos<items.length(); pos++) {
			   JSONArray dt = (JSONArray) items.get(pos);
			   // Offsets and then scales, e.g. dot (100,40) with dx 20, dy 0 and scale 0.5 lands
			   // at (60,20).
			   int x = (int) (scale*(dt.getInt(0)+dx));
			   int y = (int) (scale*(dt.getInt(1)+dy));
			   String img = String.format("d%d", color);
			   // The array position becomes the dot's number, which checkValidPoint uses for
			   // adjacency.
			   addStar(x, y, img, true, true, pos);			   
			}
			int rcolor;
			items = jobj.getJSONArray("other");
			for (int pos=0; pos<items.length(); pos++) {
			   JSONArray dt = (JSONArray) items.get(pos);
			   int x = (int) (scale*(dt.getInt(0)+dx));
			   int y = (int) (scale*(dt.getInt(1)+dy));
			   // distractor stars use any color except the task's one
			   do {
				   // Draws a color from 1 to 11, retrying while it equals the task color.
				   rcolor = rand.nextInt(11)+1;
			   } while (rcolor == jobj.getInt("color"));
			   String img = String.format("d%d", rcolor);
			   // Distractors are not added to valids, so they never count toward finishing.
			   addStar(x, y, img, true, false, pos);
			}
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Updated even when JSON parsing failed partway.
		prev_n = task_n;
	}
	
	   /**
	    * Clears the current round and builds a new one; object and belka must already exist, so it
	    * needs a prior showStars.
	    */
	   public void resetGame() {
		   container.clear();
		   object.remove();
		   belka.getChildren().get(1).remove();
		   valids.clear();
		   points.clear();
		   showStars();
	   }
	   
	public void stopAllSound() {
		if (music != null) music.stop();
		// Stops both the looping music and any effect played through game.mm.
		game.mm.stopSound();
	}
	
	public void playSound2(final String filename) {
		game.mm.playSound(filename);
	}

	
}
