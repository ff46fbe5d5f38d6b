/*
 * Reads the mask once into an inside flag per pixel, then scans it row by row. It flood-fills each
 * unseen opaque region to measure its size and traces the edge of regions of at least 16 pixels.
 * Size, flags and outlines are state shared by both public methods, so traceOutlines must run
 * before toLayoutJson; otherwise the outline list is empty and the JSON is null.
 */
package com.draveto.module.imagelayout;

import android.graphics.Bitmap;
import android.graphics.Point;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a mask (opaque where the subject is) into the outline layout that ShapeData parses:
 * traceOutlines() traces the outer edge of each opaque region, toLayoutJson() writes them as JSON
 * with the mask's size.
 */
public class BitmapToLayout {
    private static final int MIN_REGION_PIXELS = 16;
    private static final int MAX_POINTS = 400;
    /**
     * Neighbour offsets run clockwise on screen from east: 0 is east, 2 south, 4 west and 6 north,
     * and (dir + 4) % 8 is the opposite direction.
     */
    private static final int[] DX = {1, 1, 0, -1, -1, -1, 0, 1};
    private static final int[] DY = {0, 1, 1, 1, 0, -1, -1, -1};

    private final Bitmap bitmap;
    private final List<List<Point>> outlines = new ArrayList<>();
    private int width;
    private int height;
    private boolean[] inside;

    public BitmapToLayout(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void traceOutlines() {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        inside = new boolean[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            // The unsigned shift yields alpha from 0 to 255, where a signed shift would be
            // negative for alpha of 128 and up.
            inside[i] = (pixels[i] >>> 24) > 127;
        }
        boolean[] seen = new boolean[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            // markRegion marks the whole region as seen, so its other pixels are skipped and each
            // region is traced once.
            if (inside[i] && !seen[i] && markRegion(i, seen) >= MIN_REGION_PIXELS) {
                outlines.add(trace(i % width, i / width));
            }
        }
    }

    public String toLayoutJson() {
        try {
            JSONArray shapes = new JSONArray();
            for (List<Point> outline : outlines) {
                JSONArray points = new JSONArray();
                // Keeps every step-th point; with 1000 points the step is 2 and 500 remain, while
                // outlines of up to 799 points keep them all.
                int step = Math.max(1, outline.size() / MAX_POINTS);
                for (int i = 0; i < outline.size(); i += step) {
                    points.put(outline.get(i).x + "," + outline.get(i).y);
                }
                shapes.put(new JSONObject().put("point_list", points));
            }
            if (shapes.length() == 0) return null;
            return new JSONObject().put("width", width).put("height", height).put("shape_list", shapes).toString();
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isInside(int x, int y) {
        // Bounds are checked first, so an x of -1 or width can't wrap onto a neighbouring row of
        // the flat array.
        return x >= 0 && y >= 0 && x < width && y < height && inside[y * width + x];
    }

    /** Marks the 8-connected region of a pixel as seen and returns its size. */
    private int markRegion(int start, boolean[] seen) {
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(start);
        // Pixels are marked when queued, not when polled, so none is queued twice and count equals
        // the region's size.
        seen[start] = true;
        int count = 0;
        while (!queue.isEmpty()) {
            int index = queue.poll();
            count++;
            for (int d = 0; d < 8; d++) {
                int x = index % width + DX[d];
                int y = index / width + DY[d];
                if (isInside(x, y) && !seen[y * width + x]) {
                    seen[y * width + x] = true;
                    queue.add(y * width + x);
                }
            }
        }
        return count;
    }

    /**
     * Moore-neighbour tracing from the region's first pixel in scan order, whose left neighbour
     * is outside; ends when it is back at the start.
     */
    private List<Point> trace(int startX, int startY) {
        List<Point> outline = new ArrayList<>();
        int x = startX;
        int y = startY;
        // Direction 4 treats the walk as arriving from the outside west neighbour, so the first
        // search starts at the north-west.
        int from = 4;
        do {
            outline.add(new Point(x, y));
            int d = 0;
            for (; d < 8; d++) {
                int dir = (from + 1 + d) % 8;
                if (isInside(x + DX[dir], y + DY[dir])) {
                    x += DX[dir];
                    y += DY[dir];
                    from = (dir + 4) % 8;
                    break;
                }
            }
            if (d == 8) break;
        } while ((x != startX || y != startY) && outline.size() <= 4 * (width + height) * 4);
        return outline;
    }
}
