// The start on the phone stand-in: runs MainActivity with the config server, prints the game's log
// (Gdx.app.log and android Log) and reads commands from standard input: tap X Y, back, wait SECONDS,
// quit. After each one it prints which screen is showing.
package ru.dalnoto.colors.phone;

import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

public class Start {
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Session.class).wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Session {
		@Test
		public void run() throws Exception {
			ShadowLog.stream = System.out;
			Phone phone = new Phone(System.getProperty("size"));
			phone.run(1);
			show(phone);
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			for (String line; (line = in.readLine()) != null && phone.crash == null;) {
				String[] w = line.trim().split("\\s+");
				if (w[0].equals("quit")) break;
				if (w[0].equals("tap") && w.length == 3) {
					phone.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
					phone.run(0.5);
				} else if (w[0].equals("back")) {
					phone.key(KeyEvent.KEYCODE_BACK);
					phone.run(0.5);
				} else if (w[0].equals("wait") && w.length == 2) {
					phone.run(Double.parseDouble(w[1]));
				} else {
					System.out.println("Commands: tap X Y | back | wait SECONDS | quit");
				}
				show(phone);
			}
			phone.stop();
		}

		private static void show(Phone phone) {
			System.out.println("Screen: " + (phone.screen() == null ? "none" : phone.screen().getClass().getSimpleName()));
		}
	}
}
