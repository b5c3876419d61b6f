package ru.dalnoto.colors;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.dalnoto.colors.phone.Phone;

/** Runs MainActivity on the phone stand-in; taps go where the screen's config puts the buttons. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected Phone phone;
	protected MainActivity activity;
	protected ColorsGame game;

	@After
	public void stopPhone() throws InterruptedException {
		if (phone != null) phone.stop();
	}

	/** Starts the app on a display of the given size (null: 1280x800) and waits for the main menu. */
	protected MenuScreen start(String size) throws Exception {
		phone = new Phone(size);
		activity = phone.activity;
		game = (ColorsGame) activity.getApplicationListener();
		return showing(MenuScreen.class, 30);
	}

	/** Waits until a screen of the given type shows and has drawn a frame. */
	protected <T> T showing(Class<T> type, double seconds) {
		assertTrue("expected " + type.getSimpleName() + ", showing " + phone.screen() + ", crash " + phone.crash,
				phone.until(() -> type.isInstance(phone.screen()), seconds));
		return onGl(() -> type.cast(phone.screen()));
	}

	protected <T> T showing(Class<T> type) {
		return showing(type, 3);
	}

	/** Runs the call on the GL thread at the start of the next frame and returns its result. */
	@SuppressWarnings("unchecked")
	protected <T> T onGl(Callable<T> call) {
		Object pending = new Object();
		AtomicReference<Object> result = new AtomicReference<Object>(pending);
		activity.postRunnable(() -> {
			try {
				result.set(call.call());
			} catch (Throwable t) {
				result.set(t);
			}
		});
		assertTrue("GL thread did not run the call", phone.until(() -> result.get() != pending, 5));
		if (result.get() instanceof Throwable) throw new AssertionError((Throwable) result.get());
		return (T) result.get();
	}

	/** Lets the frame after the current one finish, so that queued input has been handled. */
	protected void settle() {
		onGl(() -> null);
		onGl(() -> null);
	}

	protected Actor actor(String name) {
		Actor a = onGl(() -> ((AbstractScreen) phone.screen()).stage.getRoot().findActor(name));
		assertNotNull(name, a);
		return a;
	}

	/** Taps the middle of the actor. */
	protected void tap(Actor a) {
		Vector2 p = onGl(() -> ((AbstractScreen) phone.screen()).stage
				.stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2))));
		phone.tap(p.x, p.y);
		settle();
	}

	protected void tap(String name) {
		tap(actor(name));
	}

	protected void key(int code) {
		phone.key(code);
		settle();
	}

	/** The sound the game's music manager played last. */
	protected String lastSound() {
		return onGl(() -> {
			for (Map.Entry<String, Music> e : game.mm.sounds.entrySet())
				if (e.getValue() == game.mm.music2) return e.getKey();
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
