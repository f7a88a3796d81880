/*
 * Pairs a frame drawable resource id with the view type that sets its grid cell shape and, on a
 * tap, AppState.orientation.
 */
package com.mivovel.butterflyphotoframes.model;

public class FrameItem {

    private int resId;
    private int viewType;//0,1,2


    public FrameItem(int resId, int viewType) {
        this.resId = resId;
        this.viewType = viewType;
    }

    public int getResId() {
        return resId;
    }

    public int getViewType() {
        return viewType;
    }
}
