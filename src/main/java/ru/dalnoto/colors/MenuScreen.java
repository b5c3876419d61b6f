/*
 * Main menu screen. The constructor localizes the config path, loads the settings, applies the
 * "admob" block and starts the looping background music. Each resize picks a touch scale and calls
 * initLevel, which builds one button per JSON "items" entry on the stage. A button's name decides
 * what a click does: it opens another game screen, starts a purchase or opens a URL. touchDown and
 * touchDragged divide the coordinates by scale before passing them on.
 */
package ru.dalnoto.colors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuScreen extends AbstractScreen {

	private int width;
	private int height;
	/**
	 * Replaced by the result of game.loc.getString before settings are loaded from it.
	 */
	private String config_file = "data/mainmenu.json";
    private Music music;
    /**
     * Divides incoming touch coordinates. It stays 1 unless resize sees a width below STAGE_WIDTH.
     */
    private float scale = 1f;
    private Skin skin;

	public MenuScreen(ColorsGame game) {
		super(game);
        Gdx.app.log( ColorsGame.LOG, "Create MenuScreen" );
        
        game.loc.init();
        config_file = game.loc.getString(config_file);
        loadSettings(config_file);

		// A missing or invalid "admob" block is only logged, and construction continues.
		try {
			changeAdmobState(settings.getJSONObject("admob"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        init();
        
		// If "snd_bg" is missing, music stays null and nothing plays. If only "snd_vol" is
		// missing, music already exists and still plays at its default volume.
		try {
	        music = Gdx.audio.newMusic(Gdx.files.internal(settings.getString("snd_bg")));
	        music.setVolume((float)settings.getDouble("snd_vol"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
        if( music != null ) {
            music.setLooping(true);
            music.play();
        }
	}
	
	@Override
	public void show() {
		Gdx.app.log( ColorsGame.LOG, "Call show()" );
		
		super.show();
				
		// The back key is not caught, so the system handles it.
		Gdx.input.setCatchBackKey(false);
	}
	
	@Override
	public void render(float delta) {
		super.render(delta);
	}
	
	@Override
	public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        // On narrow screens the base class gets a fixed 1280x800 size. Scale then fits by height
        // when the ratio is wider than ASPECT_RATIO, and by width otherwise.
        if( width < STAGE_WIDTH ) {
        	this.width = 1280;
        	this.height = 800;
        	float ratio = (float)width / height;
        	if( ratio > ASPECT_RATIO ) {
        		scale = height / STAGE_HEIGHT;
        	} else if( ratio < ASPECT_RATIO ) {
        		scale = width / STAGE_WIDTH;
        	} else { //1280x800
        		scale = width / STAGE_WIDTH;
        	}
        }
        Gdx.app.log( ColorsGame.LOG, "SCALE " + scale );

        // Buttons are built here, on every resize, rather than in the constructor.
        initLevel(1);
		
		super.resize(this.width, this.height);
	}
	
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}
	
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Converts screen pixels to stage units with the scale chosen in resize.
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
        if( music != null ) music.dispose();
        // skin is set only in initLevel, so resize must have run before dispose.
        skin.dispose();
		super.dispose();
	}
    
    /**
     * Returns the "url" of the first item whose "img" equals "i"+i. For example, i=3 matches "i3".
     * The result is an empty string when nothing matches or the JSON is invalid.
     */
    public String getAppUrl(int i){
    	String sUrl = ""; 
		try {
	        JSONArray tmp = settings.getJSONArray("items");
	        for( int j = 0;j < tmp.length(); j++ ){
	        	JSONObject itm = (JSONObject)tmp.get(j);
	        	if( itm.getString("img").compareTo("i"+i) == 0 ){
	        		sUrl = itm.getString("url");
	        		break;
	        	}
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	return sUrl;
    }
    
    public void initLevel( int level ) {
		CString fcs = new CString();
        
        // fcs gets a 1280x800 Size before it converts each item's "pos" string into a point.
        CPoint ps = new CPoint(1280, 800);
		fcs.setParam("Size", ps);
		
        skin = new Skin(Gdx.files.internal("data/uiskin.json"));
        
        int n = 0;
        try {
            // optInt gives 0 when "ecnt" is absent, which leaves no pause between pulses.
            int ecnt = settings.optInt("ecnt");
            JSONArray tmp = settings.getJSONArray("items");
            for( int i = 0;i < tmp.length(); i++ ){
            	JSONObject itm = (JSONObject)tmp.get(i);
                String sFile = itm.getString("img");
                String sName = sFile;
                // The button name falls back to the image name when "name" is empty or absent.
                if( itm.optString("name").length() != 0 ) sName = itm.optString("name");
        		ps = fcs.CalcCoord(itm.optString("pos"));
        		int itmx = ps.x;
        		int itmy = ps.y;
                
                TextureAtlas.AtlasRegion bgRegion = atlas.findRegion(sFile);
                Button button1 = new Button(new Image(bgRegion), skin);
                button1.setName(sName);
                button1.setTransform(true);
                // A centred origin makes the pulse scale around the middle. The position then
                // centres the button on the computed point.
                button1.setOrigin(button1.getWidth()/2f, button1.getHeight()/2f);
                button1.setPosition(itmx-button1.getWidth()/2f, itmy-button1.getHeight()/2f);
                ClickListener listener = new ClickListener() {
                    @Override
                    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
            	    	Gdx.app.log(ColorsGame.LOG, "TOUCH BTN:"+event.getListenerActor().getName());

        				Actor btn_pressed = event.getListenerActor();
        				// Actions match on name prefixes, so "stop2" triggers the purchase just as
        				// "stop" does.
        				if( btn_pressed.getName().length() >= 4 &&
        					btn_pressed.getName().substring(0, 4).compareTo("stop") == 0 ) {
        					game.urlfetch.onBuyButtonClicked();
        				}
        				
        				if( btn_pressed.getName().length() >= 4 &&
        					btn_pressed.getName().substring(0, 4).compareTo("logo") == 0 ) {
        					game.urlfetch.openURL(game.urlfetch.getParameter("home_url"));
        				}
        				
        				if( btn_pressed.getName().length() >= 6 &&
       					btn_pressed.getName().substring(0, 6).compareTo("colors") == 0 ) {
       					game.setScreen(new BoardScreen(game));
       				}
        				if( btn_pressed.getName().length() >= 5 &&
       					btn_pressed.getName().substring(0, 5).compareTo("stars") == 0 ) {
       					game.setScreen(new ColoringScreen(game));
       				}
        				if( btn_pressed.getName().length() >= 5 &&
       					btn_pressed.getName().substring(0, 5).compareTo("balls") == 0 ) {
       					game.setScreen(new BalloonsScreen(game));
       				}
        				if( btn_pressed.getName().length() >= 4 &&
       					btn_pressed.getName().substring(0, 4).compareTo("dots") == 0 ) {
       					game.setScreen(new DotsConnectedScreen(game));
       				}
        				
        				// Only two-character names like "i3" count as app icons. The digit after
        				// "i" selects the URL through getAppUrl.
        				if( btn_pressed.getName().length() == 2 &&
            					btn_pressed.getName().substring(0, 1).compareTo("i") == 0 ) {
        					
        					int nn = Integer.parseInt(btn_pressed.getName().substring(1));
        					
        					String sUrl = getAppUrl(nn);
        					
        					game.urlfetch.openURL(sUrl);
        				}

        				// Returning true marks the touch as handled for every button, whatever its
        				// name.
        				return true;
                    }
				};
                button1.addListener(listener);
                
                if( game.urlfetch.isPremium() ) {
                    // Premium users do not see the button named exactly "stop2".
                    if( sName.compareTo("stop2") == 0 ) {
                    	button1.setVisible(false);
                    }
                }

                // app icons pulse one after another, each waiting for the others
                float dt = 0.5f;
                // With dt=0.5 and ecnt=3, icon n waits n seconds, then grows for 0.5s, shrinks for
                // 0.5s and rests 3s. That gives a 4s cycle per icon, with the icons 1s apart.
                if( sName.length() == 2 && sName.substring(0, 1).compareTo("i") == 0 ) {
                    button1.addAction(Actions.sequence(Actions.delay(n*2*dt),
                            Actions.forever(Actions.sequence(Actions.scaleTo(1.07f, 1.07f, dt),
                            Actions.scaleTo(1f, 1f, dt), Actions.delay(ecnt*2*dt)))));
                    n++;
                }

                stage.addActor(button1);
        		Gdx.app.log( ColorsGame.LOG, "Create ITEM "+i+": "+sFile );
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
                
		Gdx.app.log( ColorsGame.LOG, "Actors cnt: "+stage.getActors().size );
    }
}
