/*
 * Stand-in for GPUImage 1.x's grayscale filter (see GPUImage): each channel becomes the pixel's
 * luminance.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    @Override
    protected int filterColor(int color) {
        float luminance = 0.2125f * Color.red(color) + 0.7154f * Color.green(color) + 0.0721f * Color.blue(color);
        return rgb(Color.alpha(color), luminance, luminance, luminance);
    }
}
