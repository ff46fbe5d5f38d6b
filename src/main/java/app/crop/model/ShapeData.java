/*
 * Parses a JSON shape description into integer point lists and turns them into one Android Path.
 * The JSON holds width, height and a shape_list of objects whose point_list entries are "x,y"
 * strings. Each Shape becomes a closed subpath, and toPath appends every shape in list order.
 */
package app.crop.model;

import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShapeData {
    public static class Shape {
        public ArrayList<Point> points = new ArrayList<>();

        /**
         * Points are joined in list order, and each segment uses the previous point as its control
         * point. close() joins the last point back to the first.
         */
        public Path toPath() {
            Path path = new Path();

            Point previous = new Point();
            for (int i = 0; i < points.size(); i++) {
                Point point = points.get(i);

                if (i==0) {
                    path.moveTo(point.x, point.y);
                }
                else {
                    path.quadTo(previous.x, previous.y, point.x, point.y);
                }
                previous = point;
            }

            path.close();

            return path;
        }
    }

    public final ArrayList<Shape> shapes = new ArrayList<>();
    public int width;
    public int height;

    /**
     * Any exception from parsing is caught here, so width, height and shapes keep whatever was
     * read before the failure.
     */
    public ShapeData(String json) {
        try {
            parseJson(json);
        }
        catch (Exception e) {
        }
    }

    public Path toPath() {
        Path path = new Path();
        for (int i = 0; i < shapes.size(); i++) {
            path.addPath(shapes.get(i).toPath());
        }
        return path;
    }

    public final void parseJson(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        this.width  = root.getInt("width");
        this.height = root.getInt("height");

        JSONArray shapeList = root.getJSONArray("shape_list");
        for (int i=0; i < shapeList.length(); i++) {
            Shape shape = new Shape();
            JSONObject shapePoints = shapeList.getJSONObject(i);
            JSONArray pointList = shapePoints.getJSONArray("point_list");
            for (int p=0; p < pointList.length(); p++) {
                String strPoint = pointList.getString(p);
                String[] pointCoords = strPoint.split(",");
                // Each entry must be two comma-separated integers; a decimal or a missing part
                // throws, and the constructor catches it.
                Point point = new Point(Integer.parseInt(pointCoords[0]), Integer.parseInt(pointCoords[1]));
                shape.points.add(point);
            }
            shapes.add(shape);
        }
    }
}
