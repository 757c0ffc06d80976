/*
 * Follows two pointers through a raw MotionEvent stream and reports a two-finger transform to a
 * MultiTouchListener through begin, transform and end callbacks. processTouch is fed every event;
 * it keeps owned copies of a baseline event (prevEvent) and the latest one (currEvent), and
 * updateState measures the vector between the tracked pointers in both, its midpoint and their
 * summed pressure. The span, scale, focus and delta getters read what the last updateState
 * produced. The listener's onTransform result decides whether the baseline moves up to each event
 * or stays at the begin event. When a tracked pointer lifts while others remain, another pointer
 * takes its place and the transform restarts.
 */
package com.draladex.photoframes.gesture;

import android.view.MotionEvent;
import android.view.View;

public class MultiTouchDetector {
    /**
     * Ids of the two tracked pointers; MotionEvent.INVALID_POINTER_ID after reset.
     */
    private int pointerId1;
    private int pointerId2;
    /**
     * Chooses which old pointer survives when a new pointer lands mid-transform: true keeps
     * pointerId1, false promotes pointerId2 to pointer one.
     */
    private boolean pointerSwapped;

    /**
     * Copies made with MotionEvent.obtain and owned here; each is recycled before it is replaced
     * and in reset.
     */
    private MotionEvent prevEvent;
    private MotionEvent currEvent;

    /**
     * Vector from pointer one to pointer two, in the current event and in the baseline event.
     */
    private float currVecX;
    private float currVecY;
    private float prevVecX;
    private float prevVecY;
    /**
     * Midpoint of the two pointers, or the remaining pointer's position when the gesture drops to
     * one finger.
     */
    private float focusX;
    private float focusY;
    /**
     * Summed pressure of both tracked pointers, compared in processTouch to gate move events.
     */
    private float prevPressure;
    private float currPressure;
    /**
     * A value of -1 means not yet computed; a real span or span ratio is never negative, so -1
     * cannot be mistaken for a result.
     */
    private float currSpanCache;
    private float prevSpanCache;
    private float scaleFactorCache;
    /**
     * Holds the same values as currVec in a single instance that is reused, and getDeltaVector
     * hands it out directly.
     */
    private Vector2 deltaVector;

    /**
     * Set when a tracked pointer is missing from either event; processTouch then ignores events
     * until the next ACTION_DOWN resets it.
     */
    private boolean invalidated;
    /**
     * True from a begin the listener accepted until the transform ends or the detector is reset.
     */
    private boolean inProgress;

    private final MultiTouchListener listener;

    public MultiTouchDetector(MultiTouchListener listener) {
        this.listener = listener;
        deltaVector = new Vector2();
    }


    /**
     * The second argument is treated as a pointer id and turned into an index; the result is the
     * first index that is neither excludeIndex nor that pointer's index, so with three pointers,
     * the other at index 0 and excludeIndex 1, it returns 2.
     */
    private int findNewPointerIndex(MotionEvent curr, int prevIndex, int excludeIndex) {
        int index = 0;
        int count = curr.getPointerCount();

        int otherIndex = curr.findPointerIndex(prevIndex);
        for (index = 0; index < count; index++) {
            if (index != excludeIndex && index != otherIndex) {
                break;
            }
        }

        // Every index was ruled out, which happens when no third pointer is available.
        if (index == count) {
            // could not find another pointer
            return -1;
        }

        return index;
    }

    /**
     * Replaces currEvent with a copy of curr, clears the cached values and, if both tracked ids
     * are present in both events, recomputes vectors, focus and pressures; otherwise it marks the
     * detector invalidated and ends a running transform.
     */
    private void updateState(View view, MotionEvent curr) {
        if (currEvent != null) {
            currEvent.recycle();
        }
        currEvent = MotionEvent.obtain(curr);
        // Cleared so the getters recompute from this event's vectors on their next call.
        currSpanCache = -1;
        prevSpanCache = -1;
        scaleFactorCache = -1;
        deltaVector.set(0, 0);

        MotionEvent prev = prevEvent;
        int prevIndex1 = prev.findPointerIndex(pointerId1);
        int prevIndex2 = prev.findPointerIndex(pointerId2);
        int currIndex1 = curr.findPointerIndex(pointerId1);
        int currIndex2 = curr.findPointerIndex(pointerId2);

        if (prevIndex1 < 0 || prevIndex2 < 0 || currIndex1 < 0 || currIndex2 < 0) {
            invalidated = true;
            if (inProgress) {
                listener.onTransformEnd(view, this);
            }
            return;
        }

        float px0 = prev.getX(prevIndex1);
        float py0 = prev.getY(prevIndex1);
        float px1 = prev.getX(prevIndex2);
        float py1 = prev.getY(prevIndex2);
        float cx0 = curr.getX(currIndex1);
        float cy0 = curr.getY(currIndex1);
        float cx1 = curr.getX(currIndex2);
        float cy1 = curr.getY(currIndex2);

        float pvx = px1 - px0;
        float pvy = py1 - py0;
        float cvx = cx1 - cx0;
        float cvy = cy1 - cy0;
        deltaVector.set(cvx, cvy);
        prevVecX = pvx;
        prevVecY = pvy;
        currVecX = cvx;
        currVecY = cvy;

        // Midpoint as pointer one plus half the vector: pointers at (100, 200) and (300, 400) give
        // vector (200, 200) and focus (200, 300).
        focusX = cx0 + cvx * 0.5f;
        focusY = cy0 + cvy * 0.5f;

        currPressure = curr.getPressure(currIndex1) + curr.getPressure(currIndex2);
        prevPressure = prev.getPressure(prevIndex1) + prev.getPressure(prevIndex2);
    }

    /**
     * Recycles both event copies and clears the ids and flags; pointerSwapped and the cached
     * measurements are left as they are.
     */
    private void reset() {
        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }
        if (currEvent != null) {
            currEvent.recycle();
            currEvent = null;
        }
        inProgress = false;
        pointerId1 = MotionEvent.INVALID_POINTER_ID;
        pointerId2 = MotionEvent.INVALID_POINTER_ID;
        invalidated = false;
    }

    /**
     * Euclidean length of the current vector, so (30, 40) gives 50.
     */
    public float getCurrentSpan() {
        if (currSpanCache == -1) {
            currSpanCache = (float) Math.sqrt(currVecX * currVecX + currVecY * currVecY);
        }
        return currSpanCache;
    }

    public float getPreviousSpan() {
        if (prevSpanCache == -1) {
            prevSpanCache = (float) Math.sqrt(prevVecX * prevVecX + prevVecY * prevVecY);
        }
        return prevSpanCache;
    }

    /**
     * Current span over baseline span: 150 over 100 gives 1.5, meaning the fingers are half as far
     * apart again as at the baseline.
     */
    public float getScaleFactor() {
        if (scaleFactorCache == -1) {
            scaleFactorCache = getCurrentSpan() / getPreviousSpan();
        }
        return scaleFactorCache;
    }

    /**
     * Returns true for every event handled while not invalidated and false while invalidated.
     */
    public boolean processTouch(View view, MotionEvent motionEvent) {
        boolean handled = false;
        int action = motionEvent.getActionMasked();

        // A fresh gesture always starts clean, which is also the only point where invalidation is
        // cleared.
        if (action == MotionEvent.ACTION_DOWN) {
            reset();
        }
        if (!invalidated) {
            if (!inProgress) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        // The first finger becomes pointer one, and pointerSwapped is set so it
                        // stays pointer one if a transform later restarts.
                        this.pointerId1 = motionEvent.getPointerId(0);
                        pointerSwapped = true;
                    }
                    break;

                    // A second finger starts a transform: this event becomes the baseline, the new
                    // pointer becomes pointer two, and pointer one is replaced if it is missing or
                    // is the pointer that just landed.
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        if (prevEvent != null) {
                            prevEvent.recycle();
                        }
                        prevEvent = MotionEvent.obtain(motionEvent);

                        int pointerIndex = motionEvent.getActionIndex();
                        int index1 = motionEvent.findPointerIndex(pointerId1);
                        this.pointerId2 = motionEvent.getPointerId(pointerIndex);
                        if (index1 < 0 || index1 == pointerIndex) {
                            this.pointerId1 = motionEvent.getPointerId(
                                    findNewPointerIndex(motionEvent, pointerId2, -1));
                        }

                        pointerSwapped = false;
                        updateState(view, motionEvent);

                        // If the listener declines, inProgress stays false and the next pointer
                        // down tries again.
                        inProgress = listener.onTransformBegin(view, this);
                    }
                    break;

                    case MotionEvent.ACTION_UP:
                        reset();
                        break;
                }
            } else {
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        updateState(view, motionEvent);

                        // The listener is called only while summed pressure stays above 67 percent
                        // of the baseline's: baseline 1.0 and current 0.6 skips the event and
                        // keeps the baseline.
                        float pressureRatio = currPressure / prevPressure;
                        // A true return moves the baseline to this event so the next measurements
                        // are incremental; a false return keeps the begin event as the baseline.
                        if (pressureRatio > 0.67f && listener.onTransform(view, this)) {
                            prevEvent.recycle();
                            prevEvent = MotionEvent.obtain(motionEvent);
                        }

                        break;

                    // A cancelled gesture always ends the transform before the state is cleared.
                    case MotionEvent.ACTION_CANCEL:
                        listener.onTransformEnd(view, this);
                        reset();
                        break;

                    // A further finger while transforming ends the current transform and starts a
                    // new one pairing one old pointer with the newcomer.
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        listener.onTransformEnd(view, this);
                        // Local copies are needed because reset sets both ids to
                        // INVALID_POINTER_ID.
                        int pointerId1 = this.pointerId1;
                        int pointerId2 = this.pointerId2;

                        reset();
                        prevEvent = MotionEvent.obtain(motionEvent);
                        // With pointerSwapped false the old pointer two becomes pointer one, so
                        // the newest two fingers form the pair.
                        this.pointerId1 = pointerSwapped ? pointerId1 : pointerId2;
                        this.pointerId2 = motionEvent.getPointerId(motionEvent.getActionIndex());
                        pointerSwapped = false;

                        int index1 = motionEvent.findPointerIndex(this.pointerId1);
                        if (index1 < 0 || this.pointerId1 == this.pointerId2) {
                            this.pointerId1 = motionEvent.getPointerId(
                                    findNewPointerIndex(motionEvent, this.pointerId2, -1));
                        }

                        updateState(view, motionEvent);
                        inProgress = listener.onTransformBegin(view, this);
                    }
                    break;

                    case MotionEvent.ACTION_UP:
                        reset();
                        break;

                    case MotionEvent.ACTION_POINTER_UP: {
                        int pointerCount = motionEvent.getPointerCount();
                        int pointerIndex = motionEvent.getActionIndex();
                        int pointerId = motionEvent.getPointerId(pointerIndex);
                        boolean numPointersLessThan2 = false;
                        // With more than two fingers down, losing a tracked pointer swaps in
                        // another remaining pointer, excluding the one lifting, and restarts the
                        // transform.
                        if (pointerCount > 2) {
                            if (pointerId == pointerId1) {
                                int newPointerIndex = findNewPointerIndex(
                                        motionEvent, pointerId2, pointerIndex);
                                if (newPointerIndex < 0) {
                                    numPointersLessThan2 = true;
                                } else {
                                    listener.onTransformEnd(view, this);
                                    this.pointerId1 = motionEvent.getPointerId(newPointerIndex);
                                    pointerSwapped = true;

                                    prevEvent.recycle();
                                    prevEvent = MotionEvent.obtain(motionEvent);
                                    updateState(view, motionEvent);
                                    inProgress = listener.onTransformBegin(view, this);
                                }
                            } else if (pointerId == pointerId2) {
                                int newPointerIndex = findNewPointerIndex(
                                        motionEvent, pointerId1, pointerIndex);
                                if (newPointerIndex < 0) {
                                    numPointersLessThan2 = true;
                                } else {
                                    listener.onTransformEnd(view, this);
                                    this.pointerId2 = motionEvent.getPointerId(newPointerIndex);
                                    pointerSwapped = false;

                                    prevEvent.recycle();
                                    prevEvent = MotionEvent.obtain(motionEvent);
                                    updateState(view, motionEvent);
                                    inProgress = listener.onTransformBegin(view, this);
                                }
                            }

                            // Reached for any lifted pointer among three or more, tracked or not,
                            // so the baseline is reset to the event where the pointer set changed.
                            prevEvent.recycle();
                            prevEvent = MotionEvent.obtain(motionEvent);
                            updateState(view, motionEvent);

                        } else {
                            numPointersLessThan2 = true;
                        }

                        // Dropping to one tracked finger ends the transform but keeps the
                        // remaining pointer as pointer one, so a later second finger pairs with
                        // it.
                        if (numPointersLessThan2) {
                            // The lifting pointer is still part of an ACTION_POINTER_UP event, so
                            // both tracked ids are found here.
                            updateState(view, motionEvent);
                            int remainingPointerId = pointerId1;
                            if (pointerId == remainingPointerId) {
                                remainingPointerId = this.pointerId2;
                            }
                            int pointerIndex2 = motionEvent.findPointerIndex(remainingPointerId);
                            // The focus is set to the remaining finger's position so
                            // onTransformEnd sees where the gesture finished.
                            focusX = motionEvent.getX(pointerIndex2);
                            focusY = motionEvent.getY(pointerIndex2);

                            listener.onTransformEnd(view, this);
                            reset();
                            this.pointerId1 = remainingPointerId;
                            this.pointerSwapped = true;
                        }
                    }
                    break;
                }
            }

            handled = true;
        }

        return handled;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Returns the live instance that updateState overwrites, not a copy.
     */
    public Vector2 getDeltaVector() {
        return deltaVector;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    /**
     * onTransformBegin decides whether tracking starts, onTransform decides whether the baseline
     * advances, and onTransformEnd reports the finish.
     */
    public interface MultiTouchListener {
        boolean onTransformBegin(View view, MultiTouchDetector detector);
        boolean onTransform(View view, MultiTouchDetector detector);
        void onTransformEnd(View view, MultiTouchDetector detector);
    }

    /**
     * Supplies an empty onTransformEnd; subclasses still implement begin and transform.
     */
    public static abstract class SimpleMultiTouchListener implements MultiTouchListener {
        @Override
        public void onTransformEnd(View view, MultiTouchDetector detector) {
        }
    }
}
