/*
 * Part of the small stand-in for the chart library that StatsFragment draws with (the library
 * can't be had here): a scatter chart view. Each set's points go at x from their index and y
 * from their value between the left axis' m and n, in the set's shape, size and colour; k()
 * saves the chart as a PNG under external storage.
 */
package b.b.a.a.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import b.b.a.a.d.b_2;
import b.b.a.a.d.g;
import b.b.a.a.e.f_2;
import b.b.a.a.e.h;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class e_2 extends View {

    public enum a_2 { CIRCLE, TRIANGLE }

    public f_2 data;
    public String description = "";
    public final b.b.a.a.d.a_2 legend = new b.b.a.a.d.a_2();
    public final g axisLeft = new g();
    public final g axisRight = new g();
    public final b_2 xAxis = new b_2();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public e_2(Context context) {
        super(context);
    }

    public void setData(f_2 data) {
        this.data = data;
    }

    public b.b.a.a.d.a_2 getLegend() {
        return legend;
    }

    public g getAxisLeft() {
        return axisLeft;
    }

    public g getAxisRight() {
        return axisRight;
    }

    public b_2 getXAxis() {
        return xAxis;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = canvas.getWidth(), height = canvas.getHeight();
        float left = 40, top = 20, right = width - 20, bottom = height - (legend.a ? 60 : 40);
        canvas.drawColor(Color.WHITE);
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(axisLeft.lineWidth);
        canvas.drawLine(left, top, left, bottom, paint);
        if (axisRight.a) {
            canvas.drawLine(right, top, right, bottom, paint);
        }
        paint.setStrokeWidth(xAxis.lineWidth);
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(14);
        canvas.drawText(String.valueOf((int) axisLeft.m), 4, bottom, paint);
        canvas.drawText(String.valueOf((int) axisLeft.n), 4, top + 10, paint);
        if (data == null) {
            return;
        }
        int count = Math.max(1, data.xValues.size());
        float step = (right - left) / count;
        for (int i = 0; i < data.xValues.size(); i += Math.max(1, count / 8)) {
            canvas.drawText(data.xValues.get(i), left + i * step, bottom + 16, paint);
        }
        float legendX = left;
        for (b.b.a.a.e.g set : data.m) {
            b.b.a.a.e.l scatter = (b.b.a.a.e.l) set;
            paint.setColor(set.a.isEmpty() ? Color.BLACK : set.a.get(0));
            float size = scatter.p;
            for (h entry : set.entries) {
                float x = left + (entry.xIndex + 0.5f) * step;
                float y = bottom - (entry.value - axisLeft.m) / (axisLeft.n - axisLeft.m) * (bottom - top);
                drawShape(canvas, scatter.q, x, y, size);
                if (set.i) {
                    canvas.drawText(String.valueOf((int) entry.value), x + size, y, paint);
                }
            }
            if (legend.a) {
                drawShape(canvas, scatter.q, legendX, height - 20, size);
                canvas.drawText(set.label, legendX + size, height - 15, paint);
                legendX += 80;
            }
        }
        if (description.length() > 0) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText(description, right - paint.measureText(description), bottom - 4, paint);
        }
    }

    public void drawShape(Canvas canvas, a_2 shape, float x, float y, float size) {
        if (shape == a_2.TRIANGLE) {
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
    public boolean k(String title, String pathOnSD) {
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
