package ru.dalnoto.colors;

import android.widget.RelativeLayout;

/**
 * Requests from the game to the hosting Android activity about ads and layout. getScreenSize
 * decides which dots layout is loaded.
 */
public interface IActivityRequestHandler {
	public void showAds(final boolean show);

	public void showAdMob( final int disposeEventType,
							final RelativeLayout.LayoutParams rlParams,
							final int adsGravity_top,
							final int[] adsIDs);
	
	public void changeAdsLayout();

	public void changeAdsLayout(final RelativeLayout.LayoutParams rlParams);

	public void changeAdsGravity(final int adsGravity);

	public void changeAdsScale(int topSpaceRelative);

	public void changeAdEnabled2(final boolean enabled);
	
	public void changeMargin(final int New_x, final int New_y, final int new_altwidth,
							 final int new_altheight);
	
	public  CPoint getScreenSize();

}
