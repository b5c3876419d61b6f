/*
 * Mutable pair of integer x and y coordinates, defaulting to (0,0).
 */
package ru.dalnoto.colors;

public class CPoint {
	public int x;
	public int y;
	
	public CPoint(){}
	public CPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
}
