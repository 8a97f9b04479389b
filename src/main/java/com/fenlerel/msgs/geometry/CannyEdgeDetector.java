/*
 * Traces the outlines of colored regions in a bitmap, where a pixel counts as colored when its
 * alpha exceeds 125. Outlines run along a lattice of pixel corners, (width+1) by (height+1)
 * points. Each unit edge is flagged in vertical or horisontal once it has been tried, and those
 * flags are never reset, so later traces never walk that edge again. follow() scans lattice
 * points, traces from candidates, and collects a SerializablePath for each trace that found an
 * outline.
 */
package com.fenlerel.msgs.geometry;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import com.fenlerel.msgs.serialize.SerializablePath;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.util.ArrayList;
import java.util.List;

public class CannyEdgeDetector {
	public static final MsgsLogger logger = MsgsLogger.get(CannyEdgeDetector.class);
    
	private int width;
	private int height;
	private int[] pixels;
	/**
	 * One flag per vertical edge from point (x,y) down to (x,y+1), stored at y*(width+1)+x.
	 */
	private boolean[] vertical;
	/**
	 * One flag per horizontal edge from point (x,y) right to (x+1,y), stored at y*width+x.
	 */
	private boolean[] horisontal;

	public CannyEdgeDetector(Bitmap bitmap) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i=0;i<pixels.length;i++) pixels[i] = Color.alpha(pixels[i]);
        vertical = new boolean[height * (width + 1)];
        horisontal = new boolean[width * (height + 1)];
	}
	
	private int pixel(int x,int y){
        // Pixels outside the bitmap read as 0 and so count as uncolored, which lets outlines close
        // along the image border.
        if (x<0||x>=width||y<0||y>=height) return 0;
        return pixels[y*width+x];
    }
	
	/**
	 * Maps a step from a in direction d to the flag of the edge it crosses. Callers check the
	 * destination with validate first, which keeps x-1 and y-1 from going negative.
	 */
	private boolean isProcessed(Point a, Direction d) {
        final int x = a.x;
        final int y = a.y;
        switch(d) {
        case left: {
            return horisontal[width * y + (x - 1)];
        }   
        case right: {
            return horisontal[width * y + x];
        }   
        case top: {
            return vertical[(y - 1) * (width + 1) + x];
        }   
        case bottom: {
            return vertical[(width + 1) * y + x];
        }
        default: return true;
        }
    }

    private void setProcessed(Point a, Direction d) {
        int x = a.x;
        int y = a.y;
        switch(d) {
        case left: {
            horisontal[width * y + (x - 1)] = true;
        }   
            break;
        case right: {
            horisontal[width * y + x] = true;
        }   
            break;
        case top: {
            vertical[(y - 1) * (width + 1) + x] = true;
        }   
            break;
        case bottom: {
            vertical[(width + 1) * y + x] = true;
        }
        }
    }

    /**
     * True when the two pixels on either side of the edge differ in colored state. For example,
     * for right from (x,y) those are pixel (x,y-1) above and pixel (x,y) below.
     */
    private boolean isCorner(Point a,Direction d) {
        int x = a.x;
        int y = a.y;
        switch(d) {
        case left: {
            return isColored(x - 1, y) != (isColored(x - 1, y - 1));
        }   
        case right: {
            return isColored(x, y) != isColored(x, y - 1);
        }   
        case top: {
            return isColored(x - 1, y - 1) != (isColored(x, y - 1));
        }   
        case bottom: {
            return isColored(x - 1, y) != (isColored(x, y));
        }
        default: {
            return false;
        }
        }
    }

	
	public List<SerializablePath> follow(){
        List<SerializablePath> paths=new ArrayList<SerializablePath>();

        // Points on row 0 and column 0 are always traced; other points only when checkPoint finds
        // a color change among the four pixels touching them.
        for(int y=0;y<height+1;y++){
            for(int x=0;x<width+1;x++){
                if(x > 0 && y > 0) { 
                    if(!checkPoint(x,y))continue;
                }
                SerializablePath s=follow(x,y);
                if(s!=null){
                    paths.add(s);
                }
            }
        }

        return paths;
    }
    

	private boolean checkPoint(int x, int y) {
	    boolean isCheck = isColored(x, y);

	    return (isColored(x - 1, y) != isCheck) || isColored(x, y - 1) != isCheck || ((isColored(x - 1, y - 1)) != isCheck);
    }

    public enum Direction {
		right(1,0),bottom(0,1),left(-1,0),top(0,-1);

	    int dx,dy;

		Direction(int x,int y){
			dx=x;
			dy=y;
		}
		
		/**
		 * For ordinal k this returns k-1, k, k+1, k+2 modulo 4, so right.order() gives top, right,
		 * bottom, left: with y pointing down, that tries a left turn first, then straight, then
		 * right, then back.
		 */
		public Direction[] order(){
			return new Direction[]{
					values()[(ordinal()+values().length-1)%values().length]
					,values()[(ordinal()+values().length)%values().length],
					values()[(ordinal()+values().length+1)%values().length]
					,values()[(ordinal()+values().length+2)%values().length]};
		}

        /**
         * Returns k+1, k, k-1, k-2, so right.reverse() gives bottom, right, top, left and tries
         * the right turn first. Adding values().length keeps the sum non-negative before the
         * modulo.
         */
        public Direction[] reverse(){
            return new Direction[]{
                                   values()[(ordinal()+values().length+1)%values().length]
                                   ,values()[(ordinal()+values().length)%values().length],
                                   values()[(ordinal()+values().length-1)%values().length]
                                   ,values()[(ordinal()+values().length-2)%values().length]};
        }
	}
	
	private SerializablePath follow(int x,int y) {
	    long time = System.currentTimeMillis();
        // left,bottom,right,top
        SerializablePath totalPath = new SerializablePath();
        totalPath.moveTo(x, y);

        int count = 0;
        Point a = new Point(x, y);
        // A colored start pixel selects a leftward first try and reverse() turning; otherwise the
        // trace uses a rightward first try and order().
        boolean isReverse = isColored(x, y);
        Direction[] directions;
        if (isReverse) {
            directions = new Direction[] {Direction.left, Direction.bottom,Direction.right,Direction.top};
        } else {
            directions = new Direction[] {Direction.right, Direction.bottom, Direction.left, Direction.top};
        }
        while (a != null) {
            Point next = null;
            for (Direction r : directions) {
                Point n = new Point(a.x + r.dx, a.y + r.dy);
                if (validate(n) == null) {
                    continue;
                }
                if (isProcessed(a, r)) {
                    continue;
                }
                // The edge is flagged as soon as it is tried, even when it is not on an outline.
                setProcessed(a, r);
                if (isCorner(a, r)) {
                    count++;
                    // Only every fifth boundary step adds a vertex; steps after the last multiple
                    // of five add none.
                    if (count % 5 == 0) {
                        totalPath.lineTo(n.x, n.y);                        
                    }
                    next = n;
                    if (isReverse) {
                        directions = r.reverse();
                    } else {
                        directions = r.order();
                    }
                
                    break;
                }
            }

            a = next;

        }
        if (count == 0) {
            // No boundary step was taken, so the caller drops this start point.
            return null;
        }
        return totalPath;
		
		
	}

	private Point validate(Point n) {
        // Lattice coordinates run from 0 to width and from 0 to height inclusive.
        if (n.x < 0 || n.x > width) {
            return null;
        }
        if (n.y < 0 || n.y > height) {
            return null;
        }

        return n;
    }

    private boolean isColored(int x,int y){
		return pixel(x, y)>125;
	}
}
