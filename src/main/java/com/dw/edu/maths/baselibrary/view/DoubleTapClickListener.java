package com.dw.edu.maths.baselibrary.view;

import android.view.GestureDetector;

/**
 * Gesture listener for views that tell a single tap from a double tap: hand it to a
 * GestureDetector both as gesture and as double-tap listener and override onSingleTapConfirmed
 * and onDoubleTap.
 */
public class DoubleTapClickListener extends GestureDetector.SimpleOnGestureListener {
}
