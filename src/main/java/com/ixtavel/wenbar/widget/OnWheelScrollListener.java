/*
 * Callbacks a WheelView reports when scrolling starts and when it finishes.
 */
package com.ixtavel.wenbar.widget;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
