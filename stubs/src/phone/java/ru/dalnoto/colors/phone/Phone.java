// Stand-in for the phone that runs MainActivity under Robolectric, where there is no GPU, display
// thread or audio decoder: a GL10 whose calls do nothing, a GL thread that drives libGDX's renderer
// the way GLSurfaceView's thread does, touches and keys sent to the game view, and media info for
// every asset so that MediaPlayer can prepare it.
package ru.dalnoto.colors.phone;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ru.dalnoto.colors.MainActivity;
import ru.dalnoto.colors.R;

public class Phone {
	/** A GL10 with no GPU behind it: each call does nothing and returns its type's default. */
	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				if (type == String.class) return "stand-in";
				if (method.getName().equals("equals")) return proxy == args[0];
				if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
				return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
			});

	/** MPEG-1 Layer III bit rates in kbit/s, by the header's bit rate index. */
	private static final int[] KBPS = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };

	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final AndroidGraphics graphics;
	public final View view;
	public final int width;
	public final int height;
	public volatile Throwable crash;
	private volatile boolean on = true;
	private final Thread glThread;

	/** Starts MainActivity on a display of size "WxH" (null: the qualifiers' default) and its GL thread. */
	public Phone(String size) throws IOException {
		if (size != null) {
			String[] wh = size.split("x");
			RuntimeEnvironment.setQualifiers("+w" + wh[0] + "dp-h" + wh[1] + "dp");
		}
		ConfigServer.start(RuntimeEnvironment.getApplication().getString(R.string.extra_config));
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		addMediaInfo(RuntimeEnvironment.getApplication().getAssets(), "data");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		graphics = (AndroidGraphics) activity.getGraphics();
		view = graphics.getView();
		Point p = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(p);
		width = p.x;
		height = p.y;
		glThread = new Thread(this::draw, "GLThread stand-in");
		glThread.start();
	}

	private void draw() {
		try {
			graphics.onSurfaceCreated(GL, null);
			graphics.onSurfaceChanged(GL, width, height);
			while (on) {
				graphics.onDrawFrame(GL);
				Thread.sleep(15);
			}
		} catch (Throwable t) {
			crash = t;
			t.printStackTrace();
		}
	}

	/**
	 * Each asset's duration follows from its length and its first frame's bit rate. Assets are told
	 * apart by their start offset in the resource APK.
	 */
	private static void addMediaInfo(AssetManager assets, String dir) throws IOException {
		for (String name : assets.list(dir)) {
			String path = dir + "/" + name;
			if (!name.endsWith(".mp3")) {
				if (!name.contains(".")) addMediaInfo(assets, path);
				continue;
			}
			byte[] header = new byte[4];
			try (InputStream in = assets.open(path)) {
				in.read(header);
			}
			try (AssetFileDescriptor fd = assets.openFd(path)) {
				int duration = (int) (fd.getLength() * 8 / KBPS[(header[2] >> 4) & 15]);
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
						fd.getLength()), new ShadowMediaPlayer.MediaInfo(duration, 0));
			}
		}
	}

	/** Lets the GL thread draw for the given time while the main looper runs what is posted to it. */
	public void run(double seconds) {
		until(() -> false, seconds);
	}

	/** Runs as run() does until the condition holds or the time is up; tells whether it holds. */
	public boolean until(BooleanSupplier condition, double seconds) {
		long end = System.nanoTime() + (long) (seconds * 1e9);
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end || crash != null) return false;
			// the main looper's clock keeps pace with the GL thread's, which is real time
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/** A finger down and up at screen pixels x, y (y down), as the display reports them. */
	public void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	public void key(int keyCode) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	public Screen screen() {
		return ((Game) activity.getApplicationListener()).getScreen();
	}

	/** Stops the GL thread, as the device does when the process ends. */
	public void stop() throws InterruptedException {
		on = false;
		glThread.join();
	}
}
