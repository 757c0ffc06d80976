/*
 * PointF with in-place normalization and a signed angle, in degrees, from one vector's direction
 * to another's, used for two-finger rotation.
 */
package com.draladex.photoframes.gesture;

import android.graphics.PointF;

public class Vector2 extends PointF {

    public static float angleBetween(Vector2 from, Vector2 to) {
        from.normalize();
        to.normalize();
        return (float) ((Math.atan2(to.y, to.x) - Math.atan2(from.y, from.x)) * (180 / Math.PI));
    }

    public void normalize() {
        float k = (float) Math.sqrt(x * x + y * y);
        x = x / k;
        y = y / k;
    }
}
