package pl.pawelkleczkowski.customgauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawing stand-in for the CustomGauge view, which no registry here serves: a 270 degree track in
 * its stroke colour, and over it an arc up to the value (0 to 100) shaded in its pointer colours.
 */
public class CustomGauge extends View {
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;
    private static final int END_VALUE = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int strokeColor = Color.LTGRAY;
    private int pointStartColor = Color.LTGRAY;
    private int pointEndColor = Color.LTGRAY;
    private int value;

    /**
     * The attributes are ignored, so angles, colours, end value and stroke width stay fixed here,
     * whereas the library's gauge reads them from its gauge attributes.
     */
    public CustomGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setPointStartColor(int color) {
        pointStartColor = color;
    }

    public void setPointEndColor(int color) {
        pointEndColor = color;
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);

        paint.setShader(null);
        paint.setColor(strokeColor);
        canvas.drawArc(rect, START_ANGLE, SWEEP_ANGLE, false, paint);

        paint.setShader(new LinearGradient(rect.left, 0, rect.right, 0, pointStartColor, pointEndColor, Shader.TileMode.CLAMP));
        canvas.drawArc(rect, START_ANGLE, SWEEP_ANGLE * Math.min(value, END_VALUE) / END_VALUE, false, paint);
    }
}
