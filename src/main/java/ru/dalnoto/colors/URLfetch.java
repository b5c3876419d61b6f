/*
 * Platform services for links, purchases, premium state, screen size, audio length and parameters.
 */
package ru.dalnoto.colors;

public interface URLfetch {
	
	public void openURL(String url);
	public boolean isPremium();
	public void onBuyButtonClicked();
	CPoint getScreenSize();
	public int getMp3Duration(String s_mp3_file);
	public String getParameter(String key);
		
}
