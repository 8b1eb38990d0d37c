/*
 * Draws three filled circles side by side and pulses each between full size and 0.3 scale.
 * onCreateAnimators builds one looping animator per circle; each animator's updates write that
 * circle's entry in scaleFloats and request a redraw. draw reads the same array to scale each
 * circle about its own centre.
 */
package com.brivitor.global.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * 三个小球缩放动画
 */
public class BallPulseIndicator extends Indicator {
    public static final float SCALE = 1.0f;

    private float[] scaleFloats = new float[]{SCALE, SCALE, SCALE};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        final float circleSpacing = 4;
        // Three diameters plus two 4-unit gaps fill the shorter side. A 60x60 view gives radius 52
        // / 6 ≈ 8.67 and centres near 8.67, 30 and 51.33, so the middle circle sits on the view
        // centre.
        float radius = (Math.min(getWidth(), getHeight()) - circleSpacing * 2) / 6;
        float x = getWidth() / 2 - (radius * 2 + circleSpacing);
        float y = getHeight() / 2;

        for (int i = 0; i < 3; i++) {
            // save and restore keep one circle's translate and scale from carrying over to the
            // next.
            canvas.save();
            float translateX = x + radius * 2 * i + circleSpacing * i;
            canvas.translate(translateX, y);
            canvas.scale(scaleFloats[i], scaleFloats[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        int[] delays = new int[]{120, 240, 360};
        for (int i = 0; i < 3; i++) {
            final int index = i;
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(-1);
            // Start delays of 120, 240 and 360 ms on a shared 750 ms cycle offset the circles, so
            // the shrink runs left to right and repeats without end (count -1).
            scaleAnim.setStartDelay(delays[i]);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnim) {
                    scaleFloats[index] = (Float) valueAnim.getAnimatedValue();
                    postInvalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }
}
