/*
 * Scanline flood fill over an abstract Pixels grid that recolors the 4-connected region sharing
 * the seed's color. Each pass walks left to the start of the run, fills rightward, and queues one
 * seed for each target-colored run it passes in the rows just above and below. Passes continue
 * until the queue is empty.
 */
package com.fenlerel.msgs.geometry;

import android.graphics.Point;

import java.util.LinkedList;
import java.util.Queue;

public class FloodFill {
    public interface Pixels {
        int get(int x, int y);
        int set(int x, int y, int color);
        int width();
        int height();
    }

    public void floodFill(Pixels data, Point node, int replacementColor) {
        if (node.x < 0 || node.x >= data.width() || node.y < 0 || node.y >= data.height()) return;
        int targetColor = data.get(node.x, node.y);
        // This also prevents an endless loop, since with equal colors the filled pixels would
        // still match the target.
        if (targetColor == replacementColor) return;
        final int width = data.width();
        final int height = data.height();
        final Queue<Point> queue = new LinkedList<Point>();
        do {
            int x = node.x;
            int y = node.y;
            while (x > 0 && data.get(x - 1, y) == targetColor) {
                x--;
            }
            boolean spanUp = false;
            boolean spanDown = false;
            while (x < width && data.get(x, y) == targetColor) {
                data.set(x, y, replacementColor);
                // spanUp stays true across a run above, so each run gets one seed; for example,
                // target pixels above at x=2..4 and x=7 queue (2,y-1) and (7,y-1).
                if (!spanUp && y > 0 && data.get(x, y - 1) == targetColor) {
                    queue.add(new Point(x, y - 1));
                    spanUp = true;
                } else if (spanUp && y > 0 && data.get(x, y - 1) != targetColor) {
                    spanUp = false;
                }
                if (!spanDown && y < height - 1 && data.get(x, y + 1) == targetColor) {
                    queue.add(new Point(x, y + 1));
                    spanDown = true;
                } else if (spanDown && y < height - 1 && data.get(x, y + 1) != targetColor) {
                    spanDown = false;
                }
                x++;
            }
            node = queue.poll();
        } while (node != null);
    }
};
