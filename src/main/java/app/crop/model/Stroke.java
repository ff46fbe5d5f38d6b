/*
 * One drawn line: its points in the order they were added, plus the EditMode and width it was made
 * with.
 */
package app.crop.model;

import android.graphics.PointF;

import java.util.ArrayList;

public class Stroke {
    public ArrayList<PointF> points;
    public EditMode mode;
    public float width;

    public Stroke(EditMode mode, float width) {
        this.points = new ArrayList<>();
        this.mode = mode;
        this.width = width;
    }

    public void addPoint(PointF point) {
        this.points.add(point);
    }
}
