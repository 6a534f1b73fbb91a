/*
 * STAND-IN for the engine's OpenGL renderer: a plain view that draws the loaded triangles as a
 * wireframe, turned a little so that depth shows, fitted to the view, each triangle in its
 * material colour where it has one.
 */
package com.norrarel.engine3dviewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.norrarel.engine3dviewer.model.Object3DData;

import java.util.List;

public class ModelSurfaceView extends View {

    private static final double YAW = Math.toRadians(30);
    private static final double PITCH = Math.toRadians(20);
    private final Object3DData model;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The corners turned once, as x, y of each of a triangle's three corners, and their bounds. */
    private final float[][] screen;
    private float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;

    public ModelSurfaceView(Context context, Object3DData model) {
        super(context);
        this.model = model;
        setBackgroundColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.STROKE);
        List<float[]> triangles = model.getTriangles();
        screen = new float[triangles.size()][6];
        for (int t = 0; t < screen.length; t++) {
            float[] triangle = triangles.get(t);
            for (int c = 0; c < 3; c++) {
                double x = triangle[c * 3], y = triangle[c * 3 + 1], z = triangle[c * 3 + 2];
                double depth = -x * Math.sin(YAW) + z * Math.cos(YAW);
                float sx = (float) (x * Math.cos(YAW) + z * Math.sin(YAW));
                float sy = (float) (y * Math.cos(PITCH) - depth * Math.sin(PITCH));
                screen[t][c * 2] = sx;
                screen[t][c * 2 + 1] = sy;
                minX = Math.min(minX, sx);
                maxX = Math.max(maxX, sx);
                minY = Math.min(minY, sy);
                maxY = Math.max(maxY, sy);
            }
        }
    }

    public Object3DData getModel() {
        return model;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float scale = 0.9f * Math.min(getWidth(), getHeight()) / Math.max(Math.max(maxX - minX, maxY - minY), 1e-6f);
        float centreX = (minX + maxX) / 2, centreY = (minY + maxY) / 2;
        for (int t = 0; t < screen.length; t++) {
            Integer color = model.getColor(t);
            paint.setColor(color == null ? Color.WHITE : color);
            for (int c = 0; c < 3; c++) {
                int d = (c + 1) % 3;
                canvas.drawLine(getWidth() / 2f + (screen[t][c * 2] - centreX) * scale,
                        getHeight() / 2f - (screen[t][c * 2 + 1] - centreY) * scale,
                        getWidth() / 2f + (screen[t][d * 2] - centreX) * scale,
                        getHeight() / 2f - (screen[t][d * 2 + 1] - centreY) * scale, paint);
            }
        }
    }
}
