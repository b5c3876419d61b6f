package ru.dalnoto.colors;

import android.util.Log;

import com.badlogic.gdx.Gdx;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends AbstractScreen {

    public static Timer timer = new Timer();
    public ColorsGame gm;
    private String config_file = "data/splash.json";

    public SplashScreen(ColorsGame game) {
        super(game);
        Gdx.app.log(ColorsGame.LOG, "Create SplashScreen");
        gm = game;
        setDefaultUncaughtExceptionHandler();
        loadSettings(config_file);
        init();
    }

    @Override
    public void show() {
        Gdx.app.log(ColorsGame.LOG, "Call show()");
        super.show();

        // Switch to the main menu on the render thread after a short delay
        TimerTask t = new TimerTask() {
            @Override
            public void run() {

                Gdx.app.log(ColorsGame.LOG, "TimerTask run");

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            showMainMenu();
                        }
                    });

                // Cancelling ends this timer for good; each show() schedules on a new one.
                timer.cancel();
                timer.purge();
            }
        };

        // Fires once, 2000 ms after the screen is shown.
        timer = new Timer();
        timer.schedule(t, 2000);

    }

    public void showMainMenu() {
        Gdx.app.log(ColorsGame.LOG, "Create showMainMenu");
        MenuScreen screen = new MenuScreen(gm);
        gm.setScreen(screen);
    }

    private static void setDefaultUncaughtExceptionHandler() {
        try {
            // Replaces the process-wide handler: uncaught exceptions in every thread are logged,
            // then handed on to the handler installed before.
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    Log.d("ERROR", "Uncaught Exception detected in thread: " + t.getName() + " => " + e.getMessage());
                    if (previous != null) previous.uncaughtException(t, e);
                }
            });
        } catch(SecurityException e) {
            Log.d("ERROR", "Could not set the Default Uncaught Exception Handler: " + e.getMessage());
        }
    }

}
