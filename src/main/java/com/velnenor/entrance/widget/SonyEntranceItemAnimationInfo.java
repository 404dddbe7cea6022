package com.velnenor.entrance.widget;

/** Screen bounds of the item the app was launched from. */
public class SonyEntranceItemAnimationInfo {

    public int mWidth;
    public int mHeight;
    public int mX;
    public int mY;

    public SonyEntranceItemAnimationInfo(int width, int height, int x, int y) {
        mWidth = width;
        mHeight = height;
        mX = x;
        mY = y;
    }
}
