/*
 * Makes a view draggable with one finger and movable, scalable and rotatable with two by changing
 * its translation, pivot, scale and rotation properties. Every event first goes to a
 * MultiTouchDetector whose inner TransformGestureListener applies the two-finger changes. The
 * listener's own switch then drags the view with its single active pointer, but only while no
 * two-finger transform is in progress. The enable flags and scale limits are public fields read on
 * each event.
 */
package com.draladex.photoframes.gesture;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

public class TransformTouchListener implements View.OnTouchListener {

    /**
     * Checked on each transform; clearing translationEnabled also turns off single-finger
     * dragging.
     */
    public boolean rotationEnabled;
    public boolean translationEnabled;
    public boolean scaleEnabled;
    private MultiTouchDetector detector;
    /**
     * Touch position at ACTION_DOWN in the view's own coordinates; it is not updated on move
     * because the view follows the finger, which brings the finger's local position back toward
     * this point.
     */
    private float lastX;
    private float lastY;
    /**
     * Limits for the absolute scale applied to the view, 0.05 and 10 by default.
     */
    public float minScale;
    public float maxScale;

    /**
     * The pointer whose motion drives single-finger dragging.
     */
    private int activePointerId;
    /**
     * downTime stamps each press; each release adds the press length to pressDuration, and both
     * counters restart after every second tap.
     */
    long downTime;
    long pressDuration = 0;




    public TransformTouchListener(Activity activity) {
        rotationEnabled = true;
        translationEnabled = true;
        scaleEnabled = true;
        minScale = 0.05f;
        maxScale = 10f;
        activePointerId = MotionEvent.INVALID_POINTER_ID;

        detector = new MultiTouchDetector(new TransformGestureListener());
    }

    int tapCount = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector runs first so its in-progress state reflects this event before the move
        // case decides whether to drag.
        detector.processTouch(v, event);

        // Single-pointer dragging is handled only when translation is enabled.
        if (!translationEnabled)
            return true;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                downTime = System.currentTimeMillis();
                tapCount = tapCount + 1;
                activePointerId = event.getPointerId(0);
                break;

            case MotionEvent.ACTION_POINTER_UP: {
                // Decodes the lifting pointer's index from the action bits, the same value
                // getActionIndex returns.
                int pointerIndex =
                        (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // The replacement is index 1 when index 0 lifted and index 0 otherwise, so
                    // with three fingers lifting index 2 hands control to index 0.
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex == -1)
                    break;

                float x = event.getX(pointerIndex);
                float y = event.getY(pointerIndex);

                // Dragging is skipped during a two-finger transform so the view is not moved twice
                // for one gesture.
                if (!detector.isInProgress()) {
                    translateView(v, x - lastX, y - lastY);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                long curTime = System.currentTimeMillis();
                long diff = curTime - downTime;

                pressDuration = pressDuration + diff;
                // Every second tap zeroes both counters.
                if (tapCount == 2) {
                    tapCount = 0;
                    pressDuration = 0;
                }

                break;

            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }

        return true;
    }


    /**
     * Applies at most one 360 degree shift, so inputs from -540 to 540 end between -180 and 180:
     * 190 becomes -170 and -200 becomes 160.
     */
    private static float normalizeAngle(float angle) {
        if (angle > 180) {
            angle -= 360;
        } else if (angle < -180) {
            angle += 360;
        }
        return angle;
    }

    /**
     * Touch deltas are in the view's own coordinates; mapping them through the view matrix
     * converts them to the parent's space, so at scale 2 a local move of (10, 0) adds 20 to
     * translationX.
     */
    private static void translateView(View view, float dx, float dy) {
        float[] mappedVector = { dx, dy };
        view.getMatrix().mapVectors(mappedVector);
        view.setTranslationX(view.getTranslationX() + mappedVector[0]);
        view.setTranslationY(view.getTranslationY() + mappedVector[1]);
    }

    /**
     * Moves the pivot without a visible jump: it records where the local origin lands before and
     * after the pivot change and subtracts that shift from the translation.
     */
    private static void setPivot(View view, float focusX, float focusY) {
        if (view.getPivotX() == focusX && view.getPivotY() == focusY) {
            return;
        }

        float[] mappedPoint = { 0, 0 };
        view.getMatrix().mapPoints(mappedPoint);
        view.setPivotX(focusX);
        view.setPivotY(focusY);

        float[] mappedPoint2 = { 0, 0 };
        view.getMatrix().mapPoints(mappedPoint2);
        float dx = mappedPoint2[0] - mappedPoint[0];
        float dy = mappedPoint2[1] - mappedPoint[1];
        view.setTranslationX(view.getTranslationX() - dx);
        view.setTranslationY(view.getTranslationY() - dy);
    }

    /**
     * Applies pivot first so scale and rotation happen around the gesture's start focus, then
     * translation, then scale and rotation.
     */
    private static void applyTransform(View view, TransformParams params) {
        setPivot(view, params.pivotX, params.pivotY);
        translateView(view, params.dx, params.dy);

        float scale = view.getScaleX() * params.scaleFactor;
        // The resulting scale is clamped, so a current scale of 8 times a factor of 1.5 gives 10
        // with the default maximum.
        scale = Math.max(params.minScaleValue, Math.min(params.maxScaleValue, scale));
        view.setScaleX(scale);
        view.setScaleY(scale);

        view.setRotation(normalizeAngle(view.getRotation() + params.rotationDelta));
    }

    /**
     * Records the focus and the finger vector at begin and derives every later change relative to
     * them.
     */
    private class TransformGestureListener extends MultiTouchDetector.SimpleMultiTouchListener {

        private float startX;
        private float startY;

        private Vector2 startVector = new Vector2();





        @Override
        public boolean onTransformBegin(View view, MultiTouchDetector detector) {
            startX = detector.getFocusX();
            startY = detector.getFocusY();
            // Copies the coordinates so later updates to the detector's shared vector leave the
            // start direction unchanged.
            startVector.set(detector.getDeltaVector());
            return true;
        }

        @Override
        public boolean onTransform(View view, MultiTouchDetector detector) {
            TransformParams params = new TransformParams();
            params.scaleFactor = (scaleEnabled ? detector.getScaleFactor() : 1.0f);

            // angleBetween normalizes both vectors in place, which leaves the angle unchanged
            // since atan2 depends only on direction.
            params.rotationDelta = (rotationEnabled ? Vector2.angleBetween(startVector,
                    detector.getDeltaVector()) : 0);
            // Translation is the focus offset from the begin focus, in the view's coordinates.
            params.dx = (translationEnabled ? detector.getFocusX() - startX : 0);
            params.dy = (translationEnabled ? detector.getFocusY() - startY : 0);
            params.pivotX = startX;
            params.pivotY = startY;
            params.minScaleValue = minScale;
            params.maxScaleValue = maxScale;
            applyTransform(view, params);
            // Returning false keeps the detector's baseline at the begin event, matching the start
            // values held here.
            return false;
        }
    }

    /**
     * Values computed by one onTransform call and consumed by applyTransform; rotationDelta is in
     * degrees and the pivot is in view coordinates.
     */
    private class TransformParams {

        public float dx;
        public float dy;
        public float scaleFactor;
        public float pivotX;
        public float pivotY;
        public float minScaleValue;
        public float maxScaleValue;
        public float rotationDelta;



    }
}
