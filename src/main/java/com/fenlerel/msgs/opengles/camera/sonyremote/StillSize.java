/*
 * Holds a still-image size as aspect and size strings, with a copy constructor, equality on both
 * fields, and a "size aspect" text form that fromString parses back.
 */
package com.fenlerel.msgs.opengles.camera.sonyremote;

public class StillSize {
	public StillSize() {
		aspect = "";
		size = "";
	}
	
	public StillSize(StillSize src) {
		aspect = src.aspect;
		size = src.size;
	}
	
    public String aspect;
    public String size;
    
    @Override
    public String toString() {
    	return size + " " + aspect;
    }
    
    @Override
    public boolean equals(Object o) {
    	if(o.getClass() == this.getClass()) {
    		StillSize ss = (StillSize)o;
    		return aspect.equals(ss.aspect) && size.equals(ss.size);
    	} else {
    		return false;
    	}
    }
    
    static public StillSize fromString(String s) {
    	StillSize ret = new StillSize();
    	// Splits at the first space, so any later spaces stay in aspect. A string with no space
    	// gives -1 here, and substring then throws StringIndexOutOfBoundsException.
    	int spacepos = s.indexOf(' ');
    	ret.size = s.substring(0, spacepos);
    	ret.aspect = s.substring(spacepos + 1, s.length());
    	
    	return ret;
    }
}
