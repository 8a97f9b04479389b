/*
 * Divides a width by height source into a grid of tiles for one quality level. At that level each
 * tile is tileWidth by tileHeight bitmap pixels and covers 2^quality times as many source pixels
 * on each side. Tiles are numbered row by row. getTiles uses the grid to list the tiles that a
 * display rectangle touches under a given matrix. getTileOnBitmap gives the matrix from a tile's
 * bitmap to source coordinates.
 */
package com.fenlerel.msgs.geometry;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class TileUtil {
	private int width;
	private int height;
	private int quality;
	private int tileWidth;
	private int tileHeight;

	public TileUtil(int quality, int width, int height, int tileWidth, int tileHeight) {
		this.quality = quality;
		this.width = width;
		this.height = height;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
	}

	public int getHorTiles() {
		// For example, width 5000 with tileWidth 512 at quality 1 gives a span of 1024, so
		// ceil(4.88) is 5 columns.
		return (int) Math.ceil(width / (float) (tileWidth * getInSampleSize()));
	}

	public int getInSampleSize() {
		return (int) Math.pow(2, quality);
	}

	public int getVerTiles() {
		return (int) Math.ceil(height / (float) (tileHeight * getInSampleSize()));
	}

	public int getNumTiles() {
		return getHorTiles() * getVerTiles();
	}

	/**
	 * Numbers tiles row by row. The last column and row are clipped to the source size: in a
	 * 5-column grid with a span of 1024, index 4 covers 4096 to 5000.
	 */
	public Rect getTile(int i) {
		int tx = i % getHorTiles();
		int ty = i / getHorTiles();
		int tw = tileWidth * getInSampleSize();
		int th = tileHeight * getInSampleSize();
		Rect ret = new Rect(tx * tw, ty * th, Math.min((tx + 1) * tw, width), Math.min((ty + 1) * th, height));
		ret.right = Math.min(ret.right, width);
		ret.bottom = Math.min(ret.bottom, height);
		return ret;
	}

	/**
	 * Checks both directions, the tile mapped onto the canvas against canvasRect, and canvasRect
	 * mapped back into source space against the tile.
	 */
	public boolean intersects(int idx, RectF canvasRect, Matrix sourceOnCanvas) {
		Rect tile = getTile(idx);
		Matrix canvasOnSource = MatrixUtils.invert(sourceOnCanvas);
		return GeometryUtils.canvasContainsObj(GeometryUtils.toRectF(tile), sourceOnCanvas, canvasRect)
				|| GeometryUtils.canvasContainsObj(canvasRect, canvasOnSource, GeometryUtils.toRectF(tile));
	}

	/**
	 * Returns the smallest q at which a single tile covers the whole source. For example,
	 * 5000x3000 with 512 tiles goes through grids of 60, 15, 6 and 2 tiles, then 1, so it returns
	 * 4.
	 */
	public static int getWorstQuality(int width, int height, int tileWidth,
			int tileHeight) {
		int q = 0;
		for (; ; q++) {
			int ht = (int) Math.ceil((float) width / (tileWidth * Math.pow(2, q)));
			int vt = (int) Math.ceil((float) height / (tileHeight * Math.pow(2, q)));
			if (ht * vt == 1)
				break;
		}
		return q;
	}

	public Matrix getTileOnBitmap(int index) {
		Rect tile = getTile(index);
		// The bitmap rectangle is the tile divided by the sample size, so the matrix scales bitmap
		// pixels up and moves them to the tile's place in the source.
		Rect rect = new Rect(0, 0, tile.width() / getInSampleSize(), tile.height() / getInSampleSize());
		return MatrixUtils.poly2poly(rect, tile);
	}

	public List<Integer> getTiles(Rect display, Matrix resOnDisplay) {
		int n = getNumTiles();
		List<Integer> ret = new ArrayList<Integer>();
		for (int i = 0; i < n; i++) {
			if (intersects(i, GeometryUtils.toRectF(display), resOnDisplay)) {
				ret.add(i);
			}
		}
		return ret;
	}

	public int getTileWidth() {
		return tileWidth;
	}
	public int getTileHeight() {
		return tileHeight;
	}
}
