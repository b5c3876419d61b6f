/*
 * Keeps either a scene2d actor or Android layout params, one per constructor, in a Runnable.
 */
package ru.dalnoto.colors;

import android.view.ViewGroup;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class ERunnable implements Runnable {

	Actor actor;
	ViewGroup.LayoutParams layoutParams;

	public ERunnable(Actor a) {
		this.actor = a;
	}
	
	public ERunnable(ViewGroup.LayoutParams layoutParams) {
		this.layoutParams = layoutParams;
	}

	@Override
	public void run() {
	}

}
