/*
 * Stand-in for GPUImage 1.x's base filter (see GPUImage): it leaves each pixel as it is.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

public class GPUImageFilter {

    public GPUImageFilter() {
    }

    /** Maps one ARGB colour; subclasses compute their filter here. */
    protected int filterColor(int color) {
        return color;
    }

    static int rgb(int alpha, float red, float green, float blue) {
        return Color.argb(alpha, clamp(red), clamp(green), clamp(blue));
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
