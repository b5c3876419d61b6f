/*
 * Turns an "x,y" position string into a CPoint. Each part is either a plain integer or one of the
 * words center, top, bottom, left or right with an optional +N or -N offset. Words resolve against
 * a CPoint stored under the "Size" key of the parameter table.
 */
package ru.dalnoto.colors;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CString {
	public Hashtable ht;
	
	public CString() {
		ht = new Hashtable();
	}
	
	public void setParam(Object key, Object value){
		ht.put(key, value);
	}
	
	public CPoint CalcCoord(String s){
		Pattern pattern;
	    Matcher matcher;
	    CPoint res = new CPoint(0,0);
	    int k=0;
	    // An empty string gives one empty part, which fails parseInt below, so the result stays
	    // (0,0).
	    String[] arr = s.trim().split(",");

	    for (int i=0; i<arr.length; i++){
	    	arr[i] = arr[i].trim();
	    	if (arr[i].matches("^[^\\-0-9].*")){
	    		// Splits a part into a word, an optional sign run and the rest; with Size
	    		// (1280,800), "center+10" gives x = 640+10 = 650 and "top-50" gives y = 800-50 =
	    		// 750.
	    		pattern = Pattern.compile("([^\\+|-]*)(\\+|\\-+)*(.*)");
	    		matcher = pattern.matcher(arr[i]);
	        	int znak=1;
	        	while (matcher.find()) {
	        	    if (matcher.group(1).equalsIgnoreCase("center")){
	        	    	// Keyword parts need "Size" set through setParam beforehand, or the lookup
	        	    	// and cast fail.
	        	    	if (i==0) k = ((CPoint)ht.get("Size")).x/2;
	        	    	else k = ((CPoint)ht.get("Size")).y/2;
	        	    }
	        	    if (matcher.group(1).equalsIgnoreCase("top")) k = ((CPoint)ht.get("Size")).y;
	        	    if (matcher.group(1).equalsIgnoreCase("bottom")) k = 0;
	        	    if (matcher.group(1).equalsIgnoreCase("left")) k = 0;
	        	    if (matcher.group(1).equalsIgnoreCase("right")) k = ((CPoint)ht.get("Size")).x;

	        	    if (matcher.group(2)!=null) {
	        	    	if (matcher.group(2).equals("-")) znak = -1;
	        	    	k += Integer.parseInt(matcher.group(3))*znak;
	        	    }
	        	    if (i==0) res.x = k;
	        	    else res.y = k;
	        	}

	    	} else {
	    		try {
		    		if (i==1) res.y = Integer.parseInt(arr[i]);
		    		else res.x = Integer.parseInt(arr[i]);
				} catch (Exception e) {
					e.printStackTrace();
				}

	    	}
	    }
	    return res;
	}
	
}
