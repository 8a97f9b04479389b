package com.fenlerel.msgs.editor.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.common.serialize.SerializablePaint;
import com.fenlerel.msgs.utils.MsgsLogger;

/**
 * A layer in the item tree that holds one Data plus optional mask and effect; lastModified tracks
 * content changes and lastPaintModified tracks anything that alters how it is painted.
 */
public class Layer extends Item implements Base.Layer {
	public final static MsgsLogger logger = MsgsLogger.get(Layer.class);

	private boolean visible = true;
    private Data data;
    private Effect effect;
    private Mask mask;
    private long lastModified;
    private long lastPaintModified;
    private int opacity;
    private boolean opacityEnabled;
    private BlendMode blend;
    private boolean blendEnabled;

    private boolean effectEnabled;
    private boolean maskEnabled;
    private boolean isBackground;


	@Override
	public boolean isVisible() {
		return visible;
	}
	
	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
		markPaintDirty();
	}

    /**
     * Starts fully opaque with normal blending and with effect, opacity, blend and mask all
     * enabled; both timestamps begin at creation time.
     */
    public Layer(String name, Data data) {
        super(name);
        lastModified = System.currentTimeMillis();
        lastPaintModified = System.currentTimeMillis();
        opacity = 100;
        opacityEnabled = true;
        blend = BlendMode.norm;
        blendEnabled = true;
        effectEnabled = true;
        maskEnabled = true;
        this.data = data;
    }
    @Override
    public Layer duplicate() {
    	// Data and mask are deep-copied so edits to the duplicate never touch this layer's pixels;
    	// the effect is copied through its copy constructor.
    	Data dataCopy = getData().duplicate();
    	Mask maskCopy = (getMask() != null ? getMask().duplicate() : null);
    	return copyProperties(dataCopy, maskCopy);
    }
    private Layer copyProperties(Data dataCopy, Mask maskCopy) {
        Layer dup = new Layer(getName(), dataCopy);
        dup.setMask(maskCopy);
        dup.setMaskEnabled(isMaskEnabled());
        dup.setBlend(getBlend());
        dup.setBlendEnabled(isBlendEnabled());
        dup.setEffect(getEffect() == null ? null : new Effect(getEffect()));
        dup.setEffectEnabled(isEffectEnabled());
        dup.setOpacity(getOpacity());
        dup.setOpacityEnabled(isOpacityEnabled());
        dup.setVisible(isVisible());
        // The timestamps are set last because every setter above marks the copy dirty with the
        // current time, which would otherwise replace the source's values.
        dup.lastModified = lastModified;
        dup.lastPaintModified = lastPaintModified;
        return dup;
     }

     /**
      * Crop the contents in this layer and adjust the position, so the
      * contents still aligns properly. The crop area is treated as
      * world/image coordinates.
      */
     public void crop(Rect crop, Matrix matrix) {
         // The mask is cropped with the same rectangle and matrix so it stays aligned with the
         // data.
         this.setData(this.data.crop(crop, matrix));
         if (mask != null) {
             this.setMask(mask.crop(crop, matrix));
         }
     }

    public boolean useOpacity() {
        // Opacity is stored as a percentage, so 100 means no opacity pass is needed.
        return isOpacityEnabled() && getOpacity() != 100;
    }

    @Override
    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        if (this.opacity != opacity) {
            this.opacity = opacity;
            markDirty();
    		markPaintDirty();
        }
    }

    @Override
    public boolean isOpacityEnabled() {
        return opacityEnabled;
    }

    public void setOpacityEnabled(boolean enabled) {
        if (opacityEnabled != enabled) {
            opacityEnabled = enabled;
            markDirty();
    		markPaintDirty();
        }
    }

    public boolean useBlend() {
        // A null blend is treated the same as normal blending.
        return isBlendEnabled() && getBlend() != null && getBlend() != BlendMode.norm;
    }

    @Override
    public BlendMode getBlend() {
        return blend;
    }

    public void setBlend(BlendMode blend) {
        // Unlike the other setters, this marks dirty even when the value does not change.
        this.blend = blend;
        markDirty();
		markPaintDirty();
    }

    @Override
    public boolean isBlendEnabled() {
        return blendEnabled;
    }

    public void setBlendEnabled(boolean enabled) {
        if (blendEnabled != enabled) {
            blendEnabled = enabled;
            markDirty();
			markPaintDirty();
        }
    }

    public boolean useEffect() {
    	return isEffectEnabled() && getEffect() != null && !getEffect().isIdentity();
    }

    @Override
    public Effect getEffect() {
        return effect;
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
        markDirty();
		markPaintDirty();
    }

    @Override
    public boolean isEffectEnabled() {
        return effectEnabled;
    }

    public void setEffectEnabled(boolean enabled) {
        if (effectEnabled != enabled) {
            effectEnabled = enabled;
            markDirty();
			markPaintDirty();
        }
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long time) {
        this.lastModified = time;
    }

    public void markDirty() {
        setLastModified(System.currentTimeMillis());
    }

    public void markPaintDirty() {
        lastPaintModified = System.currentTimeMillis();
    }

    public long getLastPaintModified() {
        return lastPaintModified;
    }

    @Override
    public boolean isBackground() {
        return isBackground;
    }

    public void setBackground(boolean isBackground) {
        this.isBackground = isBackground;
    }
    public Data getData(){
        return this.data;
    }
    public void setData(Data data) {
        this.data = data;
        // Changing data only bumps lastModified, not lastPaintModified.
        markDirty();
    }

    /**
     * Copy a region into a new bitmap. The new bitmap
     * will be ARGB_8888 and will be the bounds of the
     * target area.
     */
    public Pixels copy(Region target) {
        Rect bounds = target.getBounds();

        Pixels copy = new Pixels(bounds);
        Canvas c = new Canvas(copy.getBitmap());
        // The bitmap covers only the target bounds, so drawing is mapped from world space into it;
        // the clip path goes through the same matrix, so it takes the target in world space.
        c.setMatrix(copy.getWorldOnData());
        c.clipPath(target.getBoundaryPath());
        this.getData().draw(c);
        return copy;
    }

    /**
     * Cut the region out of the bitmap without
     * filling in any background color.
     */
    public void cut(Region target) {

        Data data = getData();
        // The new data covers the old world bounds minus the cut area. When that leaves nothing,
        // the bitmap is null and the layer gets empty data.
        Region result = new Region(data.getWorldBounds());
        result.op(target, Region.Op.DIFFERENCE);
        Rect newBounds = result.getBounds();

        Pixels newData = new Pixels(newBounds);
        if (newData.getBitmap() != null) {
            Canvas worldCanvas = newData.createWorldCanvas();
            data.draw(worldCanvas);
            // SRC with a transparent colour overwrites pixels inside the cut outline with full
            // transparency instead of blending over them.
            worldCanvas.drawPath(target.getBoundaryPath(), SerializablePaint.fill(Color.TRANSPARENT, PorterDuff.Mode.SRC).getPaint());
        }
        setData(newData);
    }

    /**
     * Paste pixels onto this layer.
     */
    public void paste(Pixels pixels) {

        Region newBounds = new Region(pixels.getWorldBounds());
        Data data = getData();
        // Empty current data is left out of the union so the result is not stretched to include
        // the origin.
        if (!data.getWorldBounds().isEmpty()) {
            newBounds.union(data.getWorldBounds());
        }
        Pixels newData = new Pixels(newBounds.getBounds());
        Canvas c = newData.createWorldCanvas();
        data.draw(c);
        pixels.draw(c);
        setData(newData);
    }

    /**
     * Cut out the path and paste it in a new place, creating
     * a new data for this layer in the process.
     */
    public void cutAndPaste(Size size, Region clipboard, Matrix matrix) {
        cutAndPaste(size, clipboard.getBoundaryPath(), matrix);
    }

    /**
     * Cut out the path and paste it in a new place, creating
     * a new data for this layer in the process.
     */
    public void cutAndPaste(Size size, Path clipPath, Matrix matrix) {
        // Create the cut region, limited to the project size.
        Region cutRegion = new Region();
        // Both the cut area and the paste area are clipped to the project rectangle, so nothing is
        // pasted outside it.
        cutRegion.setPath(clipPath, new Region(size.getRect()));

        // Get our current data. We'll draw it twice into the
        // new data.
        Data previous = getData();

        // First, create the region we're pasting to:
        // the path moved by the matrix, limited to the
        // project size.
        Path pasteClipPath = MatrixUtils.transform(clipPath, matrix);
        Region pasteClipRegion = new Region();
        pasteClipRegion.setPath(pasteClipPath, new Region(size.getRect()));

        // Then, we need to figure out the bounds
        // of the new data. This is the data bounds,
        // minus the cut path, plus the path where
        // the data will move to, clipped to the
        // project size.
        Region combinedRegion = new Region(previous.getWorldBounds());
        combinedRegion.op(cutRegion, Region.Op.DIFFERENCE);
        combinedRegion.op(pasteClipRegion, Region.Op.UNION);
        // New bounds = (old bounds − cut) ∪ paste area, then limited to the project size.
        combinedRegion.op(size.getRect(), Region.Op.INTERSECT);

        // Create the new data
        Rect combinedRect = combinedRegion.getBounds();
        Pixels newBits = new Pixels(combinedRect);

        // Draw all the things we need to draw into it.
        // First, clip out the path and draw
        // like normal
        Canvas clipCanvas = newBits.createWorldCanvas();
        // The first pass draws everything except the cut area, so the moved pixels leave a hole
        // behind.
        clipCanvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        previous.draw(clipCanvas);

        // Then, clip to the moved path and concat
        // the motion matrix onto the canvas matrix.
        Canvas translateCanvas = newBits.createWorldCanvas();
        translateCanvas.clipPath(pasteClipPath);
        // The second pass is clipped to the moved outline in world space before the motion matrix
        // is applied, so only pixels that land inside the pasted shape are drawn.
        translateCanvas.setMatrix(MatrixUtils.concat(matrix, translateCanvas));
        // Now draw any pixels that are within the clip
        // path
        previous.draw(translateCanvas);

        // Then, change the data to our new stuff
        setData(newBits);
    }

    /**
     * Convert this layer to an ImageLayer so
     * it can be rendered to.
     */
    public void convertToImageLayer() {
        // Non-bitmap data is rasterised at its world bounds onto a transparent bitmap; Pixels data
        // is left unchanged.
        if (!(data instanceof Pixels)) {
            Rect bounds = data.getWorldBounds();
            Pixels pixels = new Pixels(bounds, Color.TRANSPARENT);
            data.draw(pixels.createWorldCanvas());
            data = pixels;
        }
    }

    public void createMask(Region region, Mask.Type type) {

        // Create an area larger than the region
        // to account for the boundary. Just expand by 2dp.
        Rect bounds = region.getBounds();
        // Padding by 2dp keeps anti-aliased edges of the outline inside the bitmap.
        bounds = GeometryUtils.expand(bounds, GeometryUtils.dpToPx(2));

        Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.setMatrix(MatrixUtils.poly2poly(bounds, bitmap));

        c.clipPath(region.getBoundaryPath());
        // The mask is opaque black inside the region and transparent elsewhere; the
        // bitmap-to-bounds matrix places it back in world space.
        c.drawColor(Color.BLACK);

        Mask mask = new Mask(type, bitmap);
        mask.setDataOnWorld(MatrixUtils.poly2poly(bitmap, bounds));
        setMask(mask);
    }


    public void createMask(Mask.Type type) {
        setMask(new Mask(type));
    }

    public Layer getBottomLayer() {

        // Returns the item directly below in the same parent, only when it is a visible Layer; the
        // first item, groups and hidden layers give null.
        int index = getInParentIndex();

        Layer bottomLayer = null;
        if (index != 0) {

            Group parent = getParent();
            Item item = parent.getItems().get(index - 1);

            if (!(item instanceof Group)) {
                bottomLayer = (Layer) item;
                if (!bottomLayer.isVisible()) {
                    bottomLayer = null;
                }
            }
        }
        return bottomLayer;
    }

    @Override
	public boolean isMaskEnabled() {
		return maskEnabled;
	}
    @Override
	public boolean hasMask() {
		return getMask() != null;
	}

	public void setMaskEnabled(boolean maskEnabled) {
		if (this.maskEnabled != maskEnabled) {
			this.maskEnabled = maskEnabled;
            // Toggling the mask does not mark paint dirty, unlike the other enable flags.
            markDirty();
		}
	}

    public Mask getMask() {
		return mask;
	}


	public void setMask(Mask mask) {
		this.mask = mask;
        markDirty();
	}

    @Override
	public boolean useMask() {
		return getMask() != null && isMaskEnabled();
	}

    @Override
	public String toString() {
        String classname = getData().getClass().getSimpleName();
        String id = getId();
        // Uses the last four characters of the id, so the id must be at least four long.
        return classname + "(" + id.substring(id.length()-4) + ")";
    }
    public void release(){
    	if(getData() != null){
    		getData().release(); 
    	}
    }
    /**
     * Compute the matrix that maps the frame bounds onto
     * the corners of this layer's data in world coordinates.
     */
    public Matrix computeFramePosition(RectF imageSize, RectF croppedSize) {
        // Data with empty own bounds falls back to the image size, so the frame still maps to a
        // usable area.
        RectF bounds = data.getAbsoluteBounds();
        if (bounds.isEmpty()) {
            bounds = imageSize;
        }
        PointF[] startPoly = GeometryUtils.getCorners(bounds);
        PointF[] world = MatrixUtils.transform(startPoly, getData().getDataOnWorld());
        // Maps the corners of croppedSize onto the data's corners in world space.
        Matrix matrix = MatrixUtils.poly2poly(GeometryUtils.getCorners(croppedSize), world);
        return matrix;
    }
}
