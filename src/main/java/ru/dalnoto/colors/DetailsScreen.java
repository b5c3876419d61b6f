/*
 * Shows one entry of the colors list from a localized JSON config. Fixed navigation buttons come
 * from items, and the entry's sub-images from colors[num-1] become buttons that pulse and play a
 * sound named by their snd key when touched. Construction loads settings, then resize builds the
 * stage through initLevel, which calls showDetails, which starts a Timer chain through playNext
 * that touches the first sub-images in turn. Home, next, prev and the Back key stop sound and
 * cancel the shared timer before switching screens, and next and prev wrap around at the list
 * ends.
 */
package ru.dalnoto.colors;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsScreen extends AbstractScreen{
	/**
	 * 1-based position in the colors array; showDetails reads index num-1.
	 */
	private int num=0;
	private Music music,music2;
	private TextureAtlas atlas2;
	private String config_file="data/details.json";
	private Skin skin;
	private int width;
	private int height;
	private float scale=1.0f;
	/**
	 * Index into buttons of the next sub-image to auto-play; only playNext advances it.
	 */
	private int cur_item=0;
	/**
	 * Holds only the sub-image buttons added by showDetails, in config order, not the navigation
	 * items.
	 */
	public ArrayList<Button> buttons = new ArrayList<Button>();
	/**
	 * Static, so one Timer is shared by all instances; each constructor replaces it with a fresh
	 * one, which matters because a cancelled Timer rejects new tasks.
	 */
	public static Timer timer;
	
	public DetailsScreen(final ColorsGame game, final int num) {
		super(game);
		Gdx.app.log(ColorsGame.LOG, "Create DetailsScreen");
		// The locale is initialised first so the config path can be swapped for its localized
		// variant before settings are loaded from it.
		game.loc.init();
		config_file=game.loc.getString(config_file);
    	setDefaultUncaughtExceptionHandler();       
		timer = new Timer();
		this.num=num;
		loadSettings(config_file);
		try {
			// A missing admob object only prints the JSONException; construction carries on to
			// init.
			changeAdmobState(settings.getJSONObject("admob"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		init();		
	}
	

	@Override
	public void show() {
		Gdx.app.log(ColorsGame.LOG, "Call show()");
		super.show();
	}

  @Override
  public boolean keyDown (int keycode) {
    Gdx.app.log(ColorsGame.LOG, "keyDown: "+keycode);
    if (keycode == Keys.BACK) {
      Gdx.app.log(ColorsGame.LOG, "Back key pressed");
      timer.cancel();
      timer.purge();
      stopAllSound();
      game.setScreen(new BoardScreen(game));
    }
    // Returns false even for Back, so the key is not reported as handled.
    return false;
  }	
	
	@Override 
	public void resize(int width, int height)
	{
		this.width=width;
		this.height=height;
		// Narrower than the stage: the stage is sized at a fixed 1280x800 instead of the real
		// window, and the scale is derived from the real dimensions; wider windows pass their own
		// size through.
		if (width<STAGE_WIDTH)
		{
			this.width=1280;
			this.height=800;			
			float aspectRatio = (float) width / height;
			if (aspectRatio > ASPECT_RATIO)				
			{
				this.scale = height / STAGE_HEIGHT;
			}else if(aspectRatio < ASPECT_RATIO)
			{
	    	this.scale = width / STAGE_WIDTH;
			}else
			{
	    	this.scale = width / STAGE_WIDTH;
			}
		}
		// Buttons are built here rather than in the constructor, so the stage is populated on each
		// resize call.
		initLevel(1);
		super.resize(this.width,this.height);
	}
	 
	public void initLevel(int level)
	{    	
    skin = new Skin(Gdx.files.internal("data/uiskin.json"));    	
		CString fcs=new CString();
		CPoint p=new CPoint(1280, 800);
		fcs.setParam("Size",p);
    try {
			JSONArray items = settings.getJSONArray("items");
			for(int i=0;i<items.length();i++)
			{
				JSONObject o = (JSONObject) items.get(i);
				String img=o.getString("img");
				// An empty or absent name falls back to the image name, which then drives the
				// prefix checks below.
				String s=(!o.optString("name").isEmpty() ? o.optString("name") : img );
				p=fcs.CalcCoord(o.optString("pos"));
				int x,y;
				x=p.x;
				y=p.y;
			  TextureAtlas.AtlasRegion ar = atlas.findRegion(img);
			  Button button1 = new Button(new Image(ar),skin);
			  button1.setName(s);
			  button1.setTransform(true);
			  button1.setOrigin(button1.getWidth()/2,button1.getHeight()/2);
			  button1.setPosition(x-(button1.getWidth()/2), y-(button1.getHeight()/2));
		    button1.addListener(new ClickListener(){   	  
		      @Override
		      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
		    		Gdx.app.log(ColorsGame.LOG, "TOUCH BTN:"+event.getListenerActor().getName());
		    		Actor a=event.getListenerActor();
      			
		    		// Only the first four characters are compared, so a name like home2 also
		    		// navigates; names shorter than four characters trigger nothing.
		    		if (a.getName().length()>=4 && a.getName().substring(0,4).compareTo("home")==0)
		    		{
		    			stopAllSound();
		    			game.setScreen(new BoardScreen(game));
		    		}	    			      	
		    		if (a.getName().length()>=4 && a.getName().substring(0,4).compareTo("next")==0) {
		    			stopAllSound();
      			
		    			a.addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.3f),Actions.scaleTo(1.0f, 1.0f, 0.3f)));
		    			try {
		    				// Wraps forward: with 5 colors, num 5 goes to 1, and any other num
		    				// goes to num+1.
		    				game.setScreen(
											new DetailsScreen(game, num<settings.getJSONArray("colors").length() ? num+1 : 1)
										);
									} catch (JSONException e) {
										e.printStackTrace();
									}
		    		}

		    		if (a.getName().length()>=4 && a.getName().substring(0,4).compareTo("prev")==0)
		    		{
		    			stopAllSound();
      			
		    			a.addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.3f),Actions.scaleTo(1.0f, 1.0f, 0.3f)));
		    			try {
		    				// Wraps backward: num 1 goes to the last entry, for example 5 when
		    				// there are 5 colors.
		    				game.setScreen(
											new DetailsScreen(game, num>1 ? num-1 : settings.getJSONArray("colors").length())
										);
									} catch (JSONException e) {
										e.printStackTrace();
									}
		    		}
		      	  return true;
		        }
		   });
			  stage.addActor(button1);
			  Gdx.app.log(ColorsGame.LOG, "ITEM "+i+": "+img);
			}			
			// Sub-images are added after the navigation items, so they are drawn above them.
			showDetails(num);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Schedules one touch after interval milliseconds; the task reschedules itself, so the single
	 * call from showDetails plays up to three buttons in sequence.
	 */
	public void playNext(long interval)
	{				
		TimerTask t = new TimerTask() {
			@Override
			public void run() {
				int l;
				Gdx.app.log(ColorsGame.LOG,"TimerTask run");
				Gdx.app.log(ColorsGame.LOG,"cur_item: "+cur_item+" buttons: "+buttons.toString());
				// This runs on the Timer thread, not the render thread, so the touch itself is
				// handed to the render thread. cur_item is only ever advanced here, so each screen
				// instance plays its buttons from index 0.
				final Button b=buttons.get(cur_item);
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						actorTouch(b);
					}
				});
				// The chain stops after index 2, or at the last sub-image if there are fewer, so at
				// most the first three are played automatically. Each next one is delayed by the mp3
				// duration of the one just played.
				if (cur_item<2 && cur_item<buttons.size()-1)
				{
					 l=game.urlfetch.getMp3Duration(b.getName());
					 cur_item++;
					 playNext(l);
				}
			}
		};
		Gdx.app.log(ColorsGame.LOG,"Schedule timer "+interval);
		try{
			// Scheduling on a cancelled Timer throws IllegalStateException, which is caught here,
			// so once a sub-image is touched or the screen is left, the chain ends quietly.
			timer.schedule(t, interval);			  
		}catch (Exception e){
			e.printStackTrace();
		}				
	}
	
	public void actorTouch(Actor a)
	{
		// the button's base scale is kept in its left padding
		float scale=((Button) a).getPadLeft(); 
		// Pulses up by 0.1 from the base scale and back, 0.3 s each way, so a base of 0.8 goes to
		// 0.9 and returns to 0.8; the button name is then played as a sound through game.mm.
		a.addAction(Actions.sequence(Actions.scaleTo(scale+0.1f, scale+0.1f, 0.3f),Actions.scaleTo(scale, scale, 0.3f)));
		Gdx.app.log(ColorsGame.LOG, "SND: "+a.getName());
		playSound2(a.getName());
	}
	
	public void stopAllSound()
	{
		Gdx.app.log(ColorsGame.LOG, "stopAllSound()");
		try {
			if (music!=null)
			{
				music.stop();
			}
			game.mm.stopSound();
			// Cancelling the shared timer here drops any pending auto-play task before another
			// screen is created.
			timer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showDetails(int n)
	{
		Gdx.app.log(ColorsGame.LOG, "showDetails: "+n);
		CString fcs=new CString();
		CPoint p=new CPoint(1280, 800);
		fcs.setParam("Size",p);
		try {
			// n is 1-based; an n outside 1 to length makes get throw, which lands in the catch
			// below and leaves the sub-images unbuilt.
			JSONObject o1=(JSONObject) settings.getJSONArray("colors").get(n-1);
			atlas2= new TextureAtlas(Gdx.files.internal(o1.getString("atlas")));
			JSONArray arr=o1.getJSONArray("imgs");
			for(int i=0;i < arr.length(); i++)
			{
				JSONObject o2=(JSONObject) arr.get(i);
				String img=o2.getString("img");
				String s=o2.getString("snd");
				// A missing scale defaults to 1.
				float scale=(float) o2.optDouble("scale",1f);
				Gdx.app.log(ColorsGame.LOG, "Subimages: "+img+" scale: "+scale);
				// The pos string is turned into a point by CalcCoord, set up with a 1280x800 size,
				// and the button is centred on that point.
				p=fcs.CalcCoord(o2.optString("pos"));
				int x,y;
				x=p.x;
				y=p.y;
			  TextureAtlas.AtlasRegion ar = atlas2.findRegion(img);
			  Button button1 = new Button(new Image(ar),skin);
			  button1.setName(s);
			  button1.padLeft(scale);
			  button1.setTransform(true);
			  // Origin at the centre so setScale and the touch pulse grow the image around its
			  // middle rather than its corner.
			  button1.setOrigin(button1.getWidth()/2,button1.getHeight()/2);
			  button1.setPosition(x-(button1.getWidth()/2), y-(button1.getHeight()/2));
			  button1.setScale(scale);			  
		    button1.addListener(new ClickListener(){   	  
		      @Override
		      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
		    		Gdx.app.log(ColorsGame.LOG, "TOUCH BTN:"+event.getListenerActor().getName());
		    		Actor a=event.getListenerActor();
		    		actorTouch(a);
		    		try{
		    			// A manual touch cancels the shared timer, ending the automatic sequence
		    			// for this screen.
		    			timer.cancel();		    			  
		    		}catch (Exception e){
		    						    		
		    		}
		    		
		      	  return true;
		        }
		   });
			  stage.addActor(button1);
			  buttons.add(button1);
			} 
			// Auto-play starts immediately at index 0; an exception earlier in the loop skips it,
			// leaving any buttons already added on the stage.
			playNext(0);		
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	public void dispose() {
		if (music!=null)
		{
			music.dispose();
		}
		if (atlas2!=null)
		{
			atlas2.dispose();
		}
		// skin is only created in initLevel, so this relies on resize having run before dispose.
		skin.dispose();
		super.dispose();
	}
	
	public void playSound(String filename)
	{
		// Stops the previous track before the reference is replaced.
		if (music!=null)
		{
			music.stop();
		}
		music=Gdx.audio.newMusic(Gdx.files.internal(filename));
		music.play();
	}

	public void playSound2(String filename)
	{
		// Sounds go through game.mm, which stopAllSound also stops.
		game.mm.playSound(filename);		
	}
	
	public void playSound1(String filename)
  {
    music2=game.playSound(filename);
  }
	
	/**
	 * This replaces the process-wide default handler. Uncaught exceptions on any thread are logged,
	 * then handed on to the handler that was there before.
	 */
	private static void setDefaultUncaughtExceptionHandler() {
	  try {
		  // Captured before replacement so the new handler can delegate to it; without this the
		  // earlier handler would never run.
		  final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		  Thread.setDefaultUncaughtExceptionHandler(
				  new Thread.UncaughtExceptionHandler() {
			  @Override
			  public void uncaughtException(Thread t, Throwable e) {
				  Log.d("ERROR", "Uncaught Exception detected in thread: " + t.getName()
					+ " => " + e.getMessage());
				  if (previous != null) previous.uncaughtException(t, e);
			  }
		  });
	  } catch(SecurityException se) {
  	  Log.d("ERROR", "Could not set the Default Uncaught Exception Handler: "
  			  + se.getMessage());
	  }
	}
}
