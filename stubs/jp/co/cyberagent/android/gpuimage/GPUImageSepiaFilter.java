/*
 * Stand-in for GPUImage 1.x's sepia filter (see GPUImage): the sepia colour matrix at full
 * intensity.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

public class GPUImageSepiaFilter extends GPUImageFilter {

    @Override
    protected int filterColor(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        return rgb(Color.alpha(color),
                0.3588f * r + 0.7044f * g + 0.1368f * b,
                0.2990f * r + 0.5870f * g + 0.1140f * b,
                0.2392f * r + 0.4696f * g + 0.0912f * b);
    }
}
