// Stand-in for the AdMob SDK's banner view (com.google.android.gms.ads): a plain view the size of its
// AdSize. A load fetches nothing and succeeds at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private AdSize adSize;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xff303030);
	}

	public void setAdSize(AdSize size) {
		adSize = size;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public void setAdUnitId(String id) {
	}

	public void setAdListener(AdListener l) {
		listener = l;
	}

	public void loadAd(AdRequest request) {
		if (listener != null) listener.onAdLoaded();
	}

	public void destroy() {
		listener = null;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		float dp = getResources().getDisplayMetrics().density;
		int w = adSize.getWidth() < 0 ? MeasureSpec.getSize(widthSpec) : (int) (adSize.getWidth() * dp);
		int h = (int) ((adSize.getHeight() < 0 ? 50 : adSize.getHeight()) * dp);
		setMeasuredDimension(w, h);
	}
}
