/*
 * Draws red, green and blue histograms of a rasterized project preview, refreshed only when the
 * project or its clip region changes. onProjectContextChange asks needsUpdate whether the last
 * raster is stale and, if so, marks the view dirty and invalidates it. The next onDraw then
 * rasterizes the preview, counts pixel levels through HistogramNative and rebuilds the three
 * filled paths, all on the drawing thread. The paths are drawn with LIGHTEN blending so
 * overlapping channels mix, and a view with no preview is filled solid green.
 */
package com.fenlerel.msgs.editor.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import com.fenlerel.msgs.editor.classic.Project;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectContextListener;
import com.fenlerel.msgs.filter.util.HistogramNative;
import com.fenlerel.msgs.serialize.SerializablePaint;
import com.fenlerel.msgs.serialize.SerializableRegion;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class HistogramView extends View implements ProjectContextListener {
    public static final MsgsLogger logger = MsgsLogger.get(HistogramView.class);
    private HistogramCalc histogram = null;
    /**
     * Starts true so the first onDraw builds the histogram; set under the view's lock by
     * onProjectContextChange and cleared in onDraw.
     */
    private boolean isDirty = true;
    private Paint wallpaint = new Paint();
    private Path pathR = new Path();
    private Path pathG = new Path();
    private Path pathB = new Path();
    /**
     * Points at whichever of pathR, pathG or pathB calculatePaths is currently rebuilding.
     */
    private Path wallpath;
    
    /**
     * Clip and time of the last rasterization, compared by needsUpdate against the project's
     * current clip and modification time.
     */
    private SerializableRegion clipper;
	private long lastRasterized;

    public HistogramView(Context context) {
        super(context);

        setBackgroundColor(Color.rgb(51, 51, 51));
        ProjectContext.addListner(getContext(), this);
    }

    private void calculatePaths() {
        if (histogram != null) {
        	long start = System.currentTimeMillis();
            int LEVELS = 256, NUMBER_OF_COLOURS = 3; // R,G,B
            float xfactor = 1.0f;
            int height = getHeight(), width = getWidth();
            int[] values = null;
            double space = width / (double) (LEVELS + 1); //fit into width
            boolean doScalingTypeA = false;
            boolean doScalingTypeB = true;

            for (int i = 0; i < NUMBER_OF_COLOURS; i++) {
                if (i == 0) {
                    values = histogram.histR;
                    wallpath = pathR;
                } else if (i == 1) {
                    values = histogram.histG;
                    wallpath = pathG;
                } else if (i == 2) {
                    values = histogram.histB;
                    wallpath = pathB;
                } else if (i == 3) {
                    values = histogram.histL;
                }

                int maxvalue = histogram.maxValues[i];
                int newmaxvalue = maxvalue;

                if (doScalingTypeB) {
                    // find the first level where the filled share of the area up to it drops below 16%
                    int numValuesInLevel = 0;
                    int startfound = 0;
                    // The count is not reset between passes, so after pass t it equals the sum
                    // over levels of min(value, t + 1). Example: 255 levels holding 1 and one
                    // holding 1000 give ratios 256/256, 257/512, 258/768, 259/1024, 260/1280,
                    // 261/1536, then 262/1792 ≈ 0.146, so the loop stops at 6. Without a break it
                    // ends at maxvalue.
                    for (startfound = 0; startfound < maxvalue; startfound++) {
                        for (int j = 0; j < LEVELS; j++) {
                            int val = values[j];
                            if (val > startfound) {
                                numValuesInLevel++;
                            }
                        }

                        int wholeSpace = (startfound + 1) * LEVELS;
                        if (((double) numValuesInLevel) / wholeSpace < 0.16) {
                            break;
                        }
                    }

                    newmaxvalue = startfound;
                    // ground with height
                    if (newmaxvalue < height) {
                        newmaxvalue = height;
                    }
                }

                if (doScalingTypeA) {
                    int[] sortedvalues = new int[256];
                    System.arraycopy(values, 0, sortedvalues, 0, values.length);
                    Arrays.sort(sortedvalues);

                    float[] newValues = new float[256];

                    int min, max;
                    max = sortedvalues[sortedvalues.length - 1];
                    min = sortedvalues[0];
                    for (int j = 0; j < 256; j++) {
                        float old = values[j];
                        float minusMin = (old - min);
                        float minusMaxmin = (max - min);

                        float ratio = minusMin / minusMaxmin;
                        newValues[j] = ratio;
                    }

                    Map<Integer, Integer> sortedMapFor = new HashMap<Integer, Integer>();

                    for (int j = 0; j < sortedvalues.length; j++)
                        sortedMapFor.put(sortedvalues[j], j);
                }

                // Each path starts and ends on the bottom edge, so the fill closes along the
                // baseline.
                wallpath.reset();
                wallpath.moveTo(0, height);

                for (int j = 0; j < LEVELS; j++) {
                    if (doScalingTypeB == false) {
                        int current = values[j];
                        current = (int) (height / ((double) maxvalue) * current);
                        wallpath.lineTo((int) (j * space * xfactor), (height - current));
                    } else {
                        double current = values[j];
                        double dbheight = height;

                        // Counts scale so that newmaxvalue reaches the top; any level above it is
                        // capped at the top edge, which is how tall outlier levels get clipped.
                        current = current * dbheight / newmaxvalue;
                        double currentYPosition = height - current;

                        if (current > dbheight) {
                            currentYPosition = 0;
                            current = dbheight;
                        }

                        // Level j sits at j/255 of the width, putting level 0 on the left edge and
                        // level 255 on the right.
                        wallpath.lineTo((float) (j / 255.0d * width), (float) currentYPosition);
                    }
                }
                wallpath.lineTo(width, height);
            }
            
            long end = System.currentTimeMillis();
            logger.debug("Paths calculated in: " + (end - start));
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // onProjectContextChange takes the same lock, and update plus path building run while it
        // is held, so a change notice waits for the rebuild to finish.
        synchronized (this) {
            if (isDirty) {
                isDirty = false;
                update();
                calculatePaths();
            }
        }

        if (histogram != null) {
            // LIGHTEN keeps the brighter value per channel, so where red, green and blue areas
            // overlap they combine toward white instead of the last path hiding the others.
            wallpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
            wallpaint.setStyle(Paint.Style.FILL);

            wallpaint.setColor(Color.RED);
            canvas.drawPath(pathR, wallpaint);

            wallpaint.setColor(Color.GREEN);
            canvas.drawPath(pathG, wallpaint);

            wallpaint.setColor(Color.BLUE);
            canvas.drawPath(pathB, wallpaint);
        } else {
            canvas.drawRect(new RectF(0, 0, getWidth(), getHeight()), SerializablePaint.fill(Color.GREEN).getPaint());
        }
    }

    @Override
    public void onProjectContextChange() {
    	if (needsUpdate()) {
            synchronized (this) {
                isDirty = true;
            }
            invalidate();
        }
    }

    private void update() {
        ProjectContext projectContext = ProjectContext.get(getContext());
        SerializableRegion newClip = projectContext.getClipper();
		Bitmap bitmap = projectContext.getDrawHelper().buildProjectPreview(256 * 1024, newClip);
		// The clip and time are recorded even when no bitmap comes back, so a failed raster is not
		// retried until the project or clip changes.
		clipper = newClip;
		lastRasterized = System.currentTimeMillis();
        if (bitmap == null) {
            histogram = null;
        } else {
            long start = System.currentTimeMillis();
			histogram = new HistogramCalc(bitmap, bitmap.getWidth(), bitmap.getHeight());
            long end = System.currentTimeMillis();
            logger.debug("Calculated in: ",  end - start, " for (w,h):", bitmap.getWidth(), ",", bitmap.getHeight());
        }
    }
    
    /**
     * Stale means that exactly one of the old and new clips is null, their ids differ, or the
     * project was modified after the last rasterization. With no project context it reports up to
     * date.
     */
    private boolean needsUpdate() {
    	ProjectContext projectContext = ProjectContext.get(getContext());
    	
    	if (projectContext == null) {
    		return false;
    	}
    	Project project = projectContext.getProject();
    	
    	SerializableRegion newClip = projectContext.getClipper();
    	// True when both clips are null or both are set; the short-circuit on newClip == null
    	// keeps getId off a null clipper.
    	if ((newClip == null) == (clipper == null)) {
    		if (newClip == null || newClip.getId().equals(clipper.getId())) {
    			if (lastRasterized >= project.getLastModifiedTimestamp()) {
    				return false;
    			}
    		}
    	} 
    	return true;
    }

    /**
     * Holds per-level pixel counts for red, green, blue and the L channel, plus the largest count
     * of each, all filled by the native call; calculatePaths pairs maxValues[0..2] with histR,
     * histG and histB.
     */
    private class HistogramCalc {
        public final static int RED = 0, GREEN = 1, BLUE = 2, GRAY = 3;
        
        public int totalPixCount;
        public int[] histR, histG, histB, histL;
        public int[] maxValues;
        int[] buffer;

        public HistogramCalc(Bitmap bitmap, int w, int h) {
            totalPixCount = w * h;
            this.histR = new int[256];
            this.histG = new int[256];
            this.histB = new int[256];
            this.histL = new int[256];
            this.maxValues = new int[4];
        	buffer = new int[bitmap.getWidth() * bitmap.getHeight()];
        	// Copies every pixel of the bitmap into one packed ARGB int per pixel, row by row.
        	bitmap.getPixels(buffer, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        	HistogramNative.createRGBLHistogram(buffer, histR, histG, histB, histL, maxValues, bitmap.getWidth(), bitmap.getHeight(), 0, 0);
        }
    }
}
