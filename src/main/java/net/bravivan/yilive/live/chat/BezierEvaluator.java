/*
 * Animator evaluator that moves a point along a cubic Bezier curve from the start value to the end
 * value, bent by two control points fixed at construction. evaluate returns a new PointF for each
 * fraction t.
 */
package net.bravivan.yilive.live.chat;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {

    private PointF controlPoint1;
    private PointF controlPoint2;

    public BezierEvaluator(PointF controlPoint1, PointF controlPoint2) {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
    }

    @Override
    public PointF evaluate(float t, PointF startValue, PointF endValue) {
        // These are the cubic Bernstein weights: t of 0 gives the start point and t of 1 the end
        // point. At t of 0.5 the four weights are 0.125, 0.375, 0.375 and 0.125.
        float unitT = 1 - t;
        PointF point = new PointF();
        point.x = unitT * unitT * unitT * (startValue.x)
                + 3 * unitT * unitT * t * (controlPoint1.x)
                + 3 * unitT * t * t * (controlPoint2.x)
                + t * t * t * (endValue.x);
        point.y = unitT * unitT * unitT * (startValue.y)
                + 3 * unitT * unitT * t * (controlPoint1.y)
                + 3 * unitT * t * t * (controlPoint2.y)
                + t * t * t * (endValue.y);
        return point;
    }
}
