/*
 * Pairs an array of image resource ids with a single colour value.
 */
package com.app.findmycrush.core;

public class PagarSelectionView {
    private int[] images;
    /**
     * The initial value of -1 is always replaced, because the only constructor assigns the color.
     */
    private int color = -1;

    public PagarSelectionView(int[] images, int color){
        // The array reference is kept as given, and getImages returns that same array.
        this.images = images;
        this.color = color;
    }

    public int[] getImages() {
        return images;
    }

    public int getColor() {
        return color;
    }
}
