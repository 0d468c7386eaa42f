/*
 * Part of the small stand-in for the chart library that StatsFragment draws with (the library
 * can't be had here): a scatter chart view. Each set's points go at x from their index and y
 * from their value between the left axis' minimum and maximum, in the set's shape, size and
 * colour; saveToPath() saves the chart as a PNG under external storage.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterDataSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Has only the Context constructor, so unlike the library's chart it cannot be inflated from a
 * layout file.
 */
public class ScatterChart extends View {

    /**
     * Only two shapes; the library's enum also has SQUARE, CROSS and others.
     */
    public enum ScatterShape { CIRCLE, TRIANGLE }

    public ChartData data;
    public String description = "";
    public final ComponentBase legend = new ComponentBase();
    public final YAxis axisLeft = new YAxis();
    public final YAxis axisRight = new YAxis();
    public final AxisBase xAxis = new AxisBase();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScatterChart(Context context) {
        super(context);
    }

    public void setData(ChartData data) {
        this.data = data;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public AxisBase getXAxis() {
        return xAxis;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = canvas.getWidth(), height = canvas.getHeight();
        float left = 40, top = 20, right = width - 20, bottom = height - (legend.enabled ? 60 : 40);
        canvas.drawColor(Color.WHITE);
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(axisLeft.lineWidth);
        canvas.drawLine(left, top, left, bottom, paint);
        if (axisRight.enabled) {
            canvas.drawLine(right, top, right, bottom, paint);
        }
        paint.setStrokeWidth(xAxis.lineWidth);
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(14);
        canvas.drawText(String.valueOf((int) axisLeft.axisMinimum), 4, bottom, paint);
        canvas.drawText(String.valueOf((int) axisLeft.axisMaximum), 4, top + 10, paint);
        if (data == null) {
            return;
        }
        int count = Math.max(1, data.xValues.size());
        float step = (right - left) / count;
        for (int i = 0; i < data.xValues.size(); i += Math.max(1, count / 8)) {
            canvas.drawText(data.xValues.get(i), left + i * step, bottom + 16, paint);
        }
        float legendX = left;
        for (DataSet set : data.dataSets) {
            ScatterDataSet scatter = (ScatterDataSet) set;
            paint.setColor(set.colors.isEmpty() ? Color.BLACK : set.colors.get(0));
            float size = scatter.scatterShapeSize;
            for (Entry entry : set.entries) {
                float x = left + (entry.xIndex + 0.5f) * step;
                float y = bottom - (entry.value - axisLeft.axisMinimum) / (axisLeft.axisMaximum - axisLeft.axisMinimum) * (bottom - top);
                drawShape(canvas, scatter.scatterShape, x, y, size);
                if (set.drawValues) {
                    canvas.drawText(String.valueOf((int) entry.value), x + size, y, paint);
                }
            }
            if (legend.enabled) {
                drawShape(canvas, scatter.scatterShape, legendX, height - 20, size);
                canvas.drawText(set.label, legendX + size, height - 15, paint);
                legendX += 80;
            }
        }
        if (description.length() > 0) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText(description, right - paint.measureText(description), bottom - 4, paint);
        }
    }

    public void drawShape(Canvas canvas, ScatterShape shape, float x, float y, float size) {
        if (shape == ScatterShape.TRIANGLE) {
            Path path = new Path();
            path.moveTo(x, y - size / 2);
            path.lineTo(x + size / 2, y + size / 2);
            path.lineTo(x - size / 2, y + size / 2);
            path.close();
            canvas.drawPath(path, paint);
        } else {
            canvas.drawCircle(x, y, size / 2, paint);
        }
    }

    /**
     * Renders the chart at its laid-out size (or its layout params before layout) into
     * external storage + pathOnSD + "/" + title + ".png".
     */
    public boolean saveToPath(String title, String pathOnSD) {
        int width = getWidth(), height = getHeight();
        ViewGroup.LayoutParams params = getLayoutParams();
        if ((width <= 0 || height <= 0) && params != null) {
            width = params.width;
            height = params.height;
        }
        if (width <= 0 || height <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        onDraw(new Canvas(bitmap));
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + pathOnSD, title + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
