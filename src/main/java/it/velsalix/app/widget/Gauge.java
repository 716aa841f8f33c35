/*
 * Compound view that wraps a CustomGauge with value, max-value and unit labels inflated from
 * gauge_view. setValue animates the gauge's point color from its stroke color to colorPrimary for
 * positive values, and resets it to the stroke color for zero so an empty gauge blends into its
 * track.
 */
package it.velsalix.app.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import it.velsalix.app.R;

import pl.pawelkleczkowski.customgauge.CustomGauge;

public class Gauge extends FrameLayout {
    private CustomGauge gauge;
    private TextView maxValueView;
    private TextView unitView;
    private TextView valueView;
    /**
     * Kept so the next setValue can cancel a still-running animation; otherwise two animators
     * would keep overwriting the point colors.
     */
    private ValueAnimator animator;

    public Gauge(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initViews(context);
    }

    private void initViews(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.gauge_view, this);

        gauge = findViewById(R.id.gauge);
        valueView = findViewById(R.id.text_view_value);
        maxValueView = findViewById(R.id.text_view_max_value);
        unitView = findViewById(R.id.text_view_unit);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions are measured with the height spec, so the view's width follows its
        // height.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }

    public void setMaxValueText(String text) {
        maxValueView.setText(text);
    }

    public void setUnitText(String text) {
        unitView.setText(text);
    }

    /**
     * A running color animation is cancelled first. For example, setValue(100) fades the point
     * color from the stroke color to colorPrimary over the platform's medium animation time, while
     * the gauge value is set immediately.
     */
    public void setValue(int value) {
        if (animator != null) {
            animator.cancel();
        }

        final int primary = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        if (value > 0) {
            animator = ValueAnimator.ofObject(new ArgbEvaluator(), gauge.getStrokeColor(), primary);
            animator.setDuration(getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int color = (int) animator.getAnimatedValue();
                    gauge.setPointStartColor(color);
                    gauge.setPointEndColor(color);
                    gauge.invalidate();
                }
            });
            animator.start();

            gauge.setValue(value);
        } else {
            // For zero or negative values the colors are set at once without animation, matching
            // the track so no filled arc shows.
            gauge.setPointStartColor(gauge.getStrokeColor());
            gauge.setPointEndColor(gauge.getStrokeColor());

            gauge.setValue(0);
        }
    }

    public void setValueText(String text) {
        valueView.setText(text);
    }
}
