/*
 * Calls a screen can make into the host Android activity to show, place, scale and enable ad
 * banners, and to read the screen size as a CPoint.
 */
package ru.dalnoto.colors;

import android.widget.RelativeLayout;

public interface IActivityRequestHandler {
	public void showAds(final boolean show);

	public void showAdMob( final int bannerSize,
							final RelativeLayout.LayoutParams adParams,
							final int gravity,
							final int[] margins);
	
	public void changeAdsLayout();

	public void changeAdsLayout(final RelativeLayout.LayoutParams rlParams);

	public void changeAdsGravity(final int adsGravity);

	public void changeAdsScale(int scale);

	public void changeAdEnabled2(final boolean enabled);
	
	public void changeMargin(final int top, final int right, final int bottom,
							 final int left);
	
	public  CPoint getScreenSize();

}
