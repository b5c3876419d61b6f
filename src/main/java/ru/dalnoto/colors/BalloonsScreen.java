/*
 * Runs a color-finding balloon game on a 1280x800 stage. A background timer picks a balloon number
 * every 1.8 seconds and hands creation to the render thread, where each balloon rises from the
 * bottom in a random column. Tapping a balloon whose number equals the task color l_num pops it
 * and earns a star, while a wrong tap shakes it and plays a random sound from the results bad
 * list. Once stars reach total_stars a new task is drawn, and every third completed task fades in
 * a gift that stops spawning until it is tapped. The settings loaded in the constructor supply
 * sounds, item buttons and positions, and initLevel, run from resize, creates the slon and panda
 * buttons that playTask and showSuccess use.
 */
package ru.dalnoto.colors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalloonsScreen extends AbstractScreen {
	
	/**
	 * Seconds between timer ticks; each tick can launch at most one balloon.
	 */
	private static final float BALL_START_INTERVAL = 1.8f;
	/**
	 * Seconds a balloon takes to rise from just below the bottom edge to just above the top.
	 */
	private static final float BALL_FLY_INTERVAL = 6f;
	/**
	 * Cap on balloons in flight; a posted launch that finds bcnt at this value does nothing.
	 */
	private static final int MAX_BALLOONS_COUNT = 5;

	private String config_file="data/balloons.json";
	/**
	 * Last wrong-tap sound path, kept so that two wrong taps in a row get different sounds.
	 */
	private String prev_bad;
	/**
	 * Balloon number from the previous tick; the next tick rerolls until it differs, before the
	 * one-in-five switch to l_num.
	 */
	private int prev;
	private float scale = 1.0f;
	private int width;
	private int height;
	/**
	 * Current task color, which updateTaskInfo keeps within 1..10.
	 */
	private int l_num;
	private int stars;
	/**
	 * Stars needed for the current task, 2 or 3; stars counts the correct taps so far.
	 */
	private int total_stars;
	public Timer timer;
	private Music music;
	private Music music2;
	private long sndid = -1;
	private Sound sound;
	/**
	 * Set by initLevel from the items named exactly slon and panda; both stay null until resize
	 * has run initLevel.
	 */
	private Button slon;
	private Button podarok;
	/**
	 * Tasks started since the last gift; updateTaskInfo shows the gift when it was above 2 before
	 * its increment.
	 */
	private int counter;
	
	private boolean paused;
	
	/**
	 * Holds only the task indicator; each balloon gets its own group added straight to the stage.
	 */
	private Group container;
	private int bcnt;
	private Skin skin;
	private CString fcs;
	
	
	public BalloonsScreen(ColorsGame game) {
		
		super(game);		
		Gdx.app.log(ColorsGame.LOG,"Create BalloonsScreen");
		
		container = new Group();
		l_num = 1;
		stars = 0;
		total_stars = 1;
		counter = 0;
		timer = new Timer();
		paused = false;
		bcnt = 0;
		
		// The language data is reloaded, then the config path is looked up as a key, so a locale
		// may map it to its own file; without an entry the path stays unchanged.
		game.loc.init();
		config_file = game.loc.getString(config_file);
		
		fcs = new CString();
		fcs.setParam("Size", new CPoint(1280,800));
		
		loadSettings(config_file);	
		
		try {
			changeAdmobState(settings.getJSONObject("admob"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}			
		// init reads the task position, sounds and music from settings, so loadSettings must come
		// first.
		init();
	}




	@Override
	public boolean keyDown(int keycode) {
		Gdx.app.log(ColorsGame.LOG, "keyDown: "+keycode);
		if(keycode==Keys.BACK) {
			Gdx.app.log(ColorsGame.LOG,"Back key pressed");
			game.mm.stopSound();
			
			game.setScreen(new MenuScreen(game));
		}
			// Returns false even after switching screens, so the key is reported as not handled.
			return false;
	}




	@Override
	public void resize(int width, int height) {
		this.width = width;
		this.height = height;
		// Below 1280 px wide the stage keeps 1280x800, and scale fits it by the tighter side.
		// Example: 1024x600 has aspect 1.71, so scale = 600/800 = 0.75.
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
		// Each call rebuilds the item buttons and the skin from the settings loaded in the
		// constructor.
		initLevel();
		super.resize(this.width, this.height);
	}
	
	@Override
	public void resume() {
		Gdx.app.log(ColorsGame.LOG,"BalloonsScreen resume");
		
		// A gift on screen keeps the game paused until its tap; counter is 0 only while it waits.
		paused = counter==0;
		
	}




	@Override
	public void pause() {
		Gdx.app.log(ColorsGame.LOG,"BalloonsScreen pause");
		// Blocks both the timer's posting and startNewBalloon until resume clears it.
		paused = true;
	}




	@Override
	public void init() {
		super.init();
		
		// Zeroed before updateTaskInfo, whose post-increment makes this the first of three tasks
		// before a gift.
		counter = 0;
		
		// From the constructor slon is still null, so playTask inside does nothing and the spoken
		// task comes from initLevel instead.
		updateTaskInfo();
		
		addTaskItems();
		
		
		TimerTask t = new TimerTask() {
			
			public void run() {
				Gdx.app.log(ColorsGame.LOG,"TimerTask run");
				int bn;
				do {
					// Numbers 1..11 with no immediate repeat; 11 can never equal l_num, so such a
					// balloon only ever counts as a wrong tap.
					bn = new Random().nextInt(11)+1;
				} while(bn==prev);
				
				prev = bn;
				
				// occasionally launch a balloon of the requested color
				if(new Random().nextInt(5)==0) {
					// This override may repeat prev, because prev already holds the rolled number.
					bn = l_num;
				}
				
				// bcnt counts balloons in flight; it drops when one is popped or leaves the top.
				// The balloon is built on the render thread, which owns the stage and bcnt. None is
				// queued while paused, so a resumed game does not launch a burst at once.
				final int ball = bn;
				if(!paused) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							// Checked again on the render thread when the runnable runs, since
							// balloons may have popped or left after it was posted.
							if(bcnt<MAX_BALLOONS_COUNT) {
								startNewBalloon(ball);
							}
						}
					});
				}
				
				Gdx.app.log(ColorsGame.LOG,"Balloons started: "+bcnt);
				
			}
		};
		// First tick after 200 ms, then every 1800 ms, on the Timer's own thread until
		// timer.cancel is called.
		timer.schedule(t, 200, (long)(BALL_START_INTERVAL*1000f));
		

		try {
			// A missing snd_bg leaves music null, which dispose allows for; a missing snd_vol
			// leaves it created but not playing.
			music = Gdx.audio.newMusic(Gdx.files.internal(settings.getString("snd_bg")));
			music.setVolume((float)settings.getDouble("snd_vol"));
			music.setLooping(true);
			music.play();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		
		// While paused, this listener reacts only after showSuccess has renamed the gift to ready,
		// that is, once the fade-in has finished.
		stage.addListener(new ClickListener(){
			@Override
		    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				Gdx.app.log(ColorsGame.LOG, "stage touchDown");
				event.stop();
				if(paused==true) {
					if(podarok.getName().compareTo("ready")==0) {
						// Renamed straight away so a second tap during the fade-out cannot start
						// another task.
						podarok.setName("panda");
						paused = false;
						podarok.setColor(new Color(1,1,1,0));
						
						podarok.addAction(Actions.fadeOut(0.5f));
						// counter is 0 here after showSuccess, so this call begins a new cycle of
						// three tasks.
						updateTaskInfo();
						addTaskItems();
					}
				}
					
		        return false;
		    }
			
			@Override
		    public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				Gdx.app.log(ColorsGame.LOG, "stage touchUp");
				event.stop();
			}

		    public boolean touchDragged (InputEvent event, float x, float y, int pointer, int button) {
		    	Gdx.app.log(ColorsGame.LOG, "stage touchDragged");
		    	event.stop();
		        return false;
		    }
		});
		
		
		// Balloon groups and item buttons are added later, so they draw over this indicator.
		stage.addActor(container);
		
	}
	
	public void updateTaskInfo() {
		stars = 0;
        // Gives 2 or 3 stars per task.
        total_stars = new Random().nextInt(2)+2;
        int i;
        
        // pick a new color, different from the current one
        for(i=0;i==0||i==l_num;i=new Random().nextInt(10)+1){}
        l_num = i;
        
        
        // Trace: init takes counter from 0 to 1, and finished tasks take it to 2 and then 3; the
        // third finished task sees 3 > 2 and shows the gift.
        if(counter++ > 2) {
        	Gdx.app.log(ColorsGame.LOG, "Show podarok");
        	// Set before showSuccess so no balloon starts while the gift fades in.
        	paused = true;
        	
        	
        	showSuccess();
        } else {
        	playTask();
        }
		
	}
	
	public void startNewBalloon(int bn) {
		if(!paused) {
			
			// A fresh group for each balloon that shadows the indicator field; its name is the
			// balloon number, which the tap listener reads.
			Group container = new Group();
			container.setName(Integer.toString(bn));
			container.addListener(new ClickListener(){
				@Override
			    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {		
					Gdx.app.log(ColorsGame.LOG, "TOUCH BALLOON:"+event.getListenerActor().getName());
					Actor a = event.getListenerActor();
					// Compared with l_num at tap time, not at launch, so a task change alters
					// which balloons in flight are correct.
					if(Integer.parseInt(a.getName())==l_num) {
						try {
							playSound2(settings.getString("snd_ball"),0.25f);
							// Removing the group also stops its rising action, so the
							// end-of-flight action never runs and bcnt drops only once.
							a.remove();
							
							bcnt--;
							
							
							// Pre-increment: with total_stars 3, the third correct tap makes stars
							// 3 and starts a new task, which resets stars to 0.
							if(++stars==total_stars) {
								updateTaskInfo();
							}
							// Redrawn after every correct tap so the indicator shows the new
							// filled star or the new task.
							addTaskItems();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					} else {
						// A shake of -10, +20 and -10 px over 0.2 s leaves the balloon where it
						// was, still rising.
						a.addAction(Actions.sequence(Actions.moveBy(-10, 0,0.05f),Actions.moveBy(20, 0,0.1f),Actions.moveBy(-10, 0,0.05f)));
						try {
							JSONObject o = settings.getJSONObject("results");
							
							String s;
							// Rerolls from the bad list until the path differs from the previous
							// wrong-tap sound.
							do {
								s = o.getString("path")+o.getJSONArray("bad").getString(new Random().nextInt(o.getJSONArray("bad").length()));
							} while(prev_bad!=null&&prev_bad.equals(s));
							playSound2(s);
							
							
							prev_bad = s;
							return true;
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					
					return true;
				}
			});
			 
	        TextureAtlas.AtlasRegion ar = atlas.findRegion(String.format("b%d", bn));
	        
	        
	        try {
		        Button button = new Button(new Image(ar),skin);
		        
		        
		        float x;
		        float y;
		        float padding = 60;
		        
		        // Columns are the balloon width plus 60 px wide: a 200 px balloon gives
		        // ceil(1080/260)-1 = 4, so x is 260, 520, 780 or 1040, and its right edge reaches
		        // at most 1240.
		        int cnt = (int) Math.ceil((STAGE_WIDTH-button.getWidth())/(button.getWidth()+padding))-1;
		        
		        x = (new Random().nextInt(cnt)+1)*(button.getWidth()+padding);
		        // Starts with only its top 5 px showing above the bottom edge.
		        y = 0-button.getHeight()+5;
		        
		        
		        button.setName(Integer.toString(bn));
		        
		        button.setTransform(true);
		        button.setOrigin(button.getWidth()/2, button.getHeight()/2);
		        
		        button.setPosition(x, y);
		        
		        container.addActor(button);
		        
		        // Rises STAGE_HEIGHT plus its own height, so it ends 5 px above the top; the
		        // custom action then removes the group and frees its place in bcnt.
		        container.addAction(Actions.sequence(Actions.moveBy(0, STAGE_HEIGHT+button.getHeight(), BALL_FLY_INTERVAL),new Action(){

					@Override
					public boolean act(float delta) {
						Gdx.app.log(ColorsGame.LOG, "remove balloon "+actor.getName());
						actor.remove();
						
						bcnt--;
						
						
						return true;
					}
		        	
		        }));

	        
		        stage.addActor(container);
	        } catch(Exception e) {
	        	e.printStackTrace();
	        }
	        
	        // This sits outside the try, so the count rises even when building the button threw.
	        bcnt++;
	        
	        
		}
	       
	}
	
	public void addTaskItems() {
		
		
		Gdx.app.log(ColorsGame.LOG, "addTaskItems: ("+stars+","+total_stars+")");
		
		// Clears the previous indicator so all its images are redrawn from scratch on every call.
		container.clear();
		
		int padding = 3;
		

		
		// task_pos defaults to "0,0" and shifts the whole indicator.
		CPoint p = fcs.CalcCoord(settings.optString("task_pos","0,0"));
		

		TextureAtlas.AtlasRegion ar = atlas.findRegion(String.format("b%d", l_num));
		Image img = new Image(ar);
		
		img.setScale(0.3f);
		img.setOrigin(img.getWidth()/2, img.getHeight()/2);
		
		img.setPosition(p.x-19, STAGE_HEIGHT-img.getHeight()+65+p.y);
		
		container.addActor(img);
		
		float x;
		// The star row starts 98 px in, or 143 px in for color 10.
		x = padding+(l_num==10?140:95);
		
		
		Gdx.app.log(ColorsGame.LOG, "2. x: "+x);
		
		// Empty slots are drawn first and filled ones go on top at the same positions; for
		// example, stars 1 of total 3 shows one filled star and two empty ones.
		for(int i=0;i<total_stars;i++) {
			
			Image img2 = new Image(atlas.findRegion("award0"));
	        img2.setOrigin(img2.getWidth()/2, img2.getHeight()/2);
	        img2.setPosition(x+(i*(img2.getWidth()+3))+p.x, STAGE_HEIGHT-img2.getHeight()-padding-26+p.y);
	        container.addActor(img2);
			
		}
		
		for(int i=0;i<stars;i++) {
			
			Image img2 = new Image(atlas.findRegion("award"));
	        img2.setOrigin(img2.getWidth()/2, img2.getHeight()/2);
	        img2.setPosition(x+(i*(img2.getWidth()+3))+p.x, STAGE_HEIGHT-img2.getHeight()-padding-26+p.y);
	        container.addActor(img2);
			
		}
		
		
		
	}
	
	
	public void initLevel() {
		
		skin = new Skin(Gdx.files.internal("data/uiskin.json"));
		
				
		try {
			
			JSONArray items = settings.getJSONArray("items");

			for (int i = 0; i<items.length(); i++) {
				JSONObject o = (JSONObject) items.get(i);
				
				String img = o.getString("img");
				// An empty or missing name falls back to the image name, which the listener and
				// the slon and panda checks then read.
				String s1 = (!o.optString("name").isEmpty())?o.optString("name"):img;
				int x = o.getInt("x");
				int y = o.getInt("y");

				
		        TextureAtlas.AtlasRegion ar = atlas.findRegion(img);
		        Button button = new Button(new Image(ar),skin);
		        
		        
		        button.setName(s1);
		        
		        button.setTransform(true);
		        button.setOrigin(button.getWidth()/2, button.getHeight()/2);
		        
		        
		        button.setPosition(x, y);
		        
		        button.addListener(new ClickListener(){
					@Override
				    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {		
						Gdx.app.log(ColorsGame.LOG, "TOUCH BTN:"+event.getListenerActor().getName());
						Actor a = event.getListenerActor();
						
			        	// Tests only the first four characters, so a name such as home2 acts like
			        	// home; names shorter than four characters match neither test.
			        	if(a.getName().length()>=4&&a.getName().substring(0, 4).compareTo("home")==0) {		        		
			        		// Cancelled before leaving so the balloon timer stops posting
			        		// launches.
			        		timer.cancel();
			        		game.mm.stopSound();
			        		game.setScreen(new MenuScreen(game));
			        	}
			        	if(a.getName().length()>=4&&a.getName().substring(0, 4).compareTo("slon")==0) {
			        		
			        		playTask();
			        	}
			        	
			        	
						return true;
					}
				});
		        
			    
		        // Exact match; if several items are named slon, the last one keeps the reference.
		        if(s1.compareTo("slon")==0) {
		        	slon = button;
		        	slon.setScale(0.56f);
		        }
		        
		        if(s1.compareTo("panda")==0) {
		        	podarok = button;
		        	
		        	// The gift starts fully transparent, and showSuccess fades it in.
		        	podarok.setColor(new Color(1,1,1,0));
		        	
		        	
		        }
		        
				stage.addActor(button);
				
				
				
				Gdx.app.log(ColorsGame.LOG, "ITEM "+i+": "+img);
				
			}
			
			
			// Speaks the current task now that slon exists.
			playTask();
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
			
	}
	
	public void playTask() {
		if(slon!=null) {
			
			// Pulses slon from 0.56 to 0.66 and back over 0.4 s while it plays snd at once and,
			// 2.7 s later, path plus c<l_num>.mp3 (c4.mp3 for color 4); l_num is read when the
			// clip starts.
			slon.addAction(Actions.parallel(
					Actions.sequence(
							Actions.scaleTo(0.66f, 0.66f, 0.2f),
							Actions.scaleTo(0.56f, 0.56f, 0.2f)
						),
					Actions.sequence(
							Actions.run(new Runnable() {
							
						        @Override
						        public void run () {
						        	
						        	try {
										playSound2(settings.getString("snd"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
						        	
						        }
						        
						    }),
							Actions.delay(2.7f),
							Actions.run(new Runnable() {
								
						        @Override
						        public void run () {
						        	try {
										playSound2(settings.getString("path")+String.format("c%d.mp3", l_num));
									} catch (JSONException e) {
										e.printStackTrace();
									}
						        }
						        
						    })
							
						)		   
					));
			

		}
		
		
		
	}
	
	
	
	public void resetGame() {
	
		
		container.clear();

	}
	
	
	
	public void showSuccess() {
		
		Gdx.app.log(ColorsGame.LOG,"SUPER FINISH");
		
		// Reset here so the gift tap's updateTaskInfo starts a fresh cycle.
		counter = 0;
		
		// Needs podarok from initLevel; toFront raises it above balloons that were added earlier.
		podarok.toFront();
		
		podarok.addAction(Actions.sequence(Actions.fadeIn(0.5f),Actions.run(new Runnable() {
			
	        @Override
	        public void run () {
	        	// Renamed only after the 0.5 s fade-in, so the stage listener ignores taps until
	        	// the gift is fully shown.
	        	podarok.setName("ready"); 
	        	Gdx.app.log(ColorsGame.LOG,"AAAAAAA: "+this);
	  
	        	
	        }
	        
	    })));
		
		try {
			JSONObject o = settings.getJSONObject("results");
			
			
			
			// A random entry of the results ok list, prefixed with its path.
			String s = o.getString("path")+o.getJSONArray("ok").getString(new Random().nextInt(o.getJSONArray("ok").length()));
			playSound2(s);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		
		
		
	}
	
	
	

	@Override
	public void dispose() {
		timer.cancel();
		
		if(sound!=null) {
		sound.dispose();
		}
		if(music!=null) {
			music.dispose();
		}
		// skin is created by initLevel, so resize must have run before dispose.
		skin.dispose();
		super.dispose();
	}
	
	public void playSound(String filename) {
		// sndid stays -1 until the first play; after that the previous instance is stopped before
		// the next file loads, so sounds from this method do not overlap.
		if(sndid!=-1){
			sound.stop(sndid);
		}
		
		sound = Gdx.audio.newSound(Gdx.files.internal(filename));
		sndid = sound.play(1.0f);
	}
	
	public void playSound2(String filename) {
		playSound2(filename,1);
	}
	
	/**
	 * Plays through the game's shared sound manager, so the sound field and sndid are not
	 * involved.
	 */
	public void playSound2(String filename, float vol) {
		game.mm.playSound(filename,vol);
	
	}
	
	
	

}
