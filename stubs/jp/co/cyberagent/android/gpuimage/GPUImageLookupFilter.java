/*
 * Stand-in for GPUImage 1.x's lookup filter (see GPUImage): the colour lookup table is 8x8 tiles,
 * read at the table's own size; blue picks the tile (64 levels, blended between the two nearest),
 * red and green the place within it.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GPUImageLookupFilter extends GPUImageFilter {

    private Bitmap bitmap;
    private int[] table;
    private int tileSize;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        int size = bitmap.getWidth();
        tileSize = size / 8;
        table = new int[size * size];
        bitmap.getPixels(table, 0, size, 0, 0, size, size);
    }

    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    @Override
    protected int filterColor(int color) {
        float blue = Color.blue(color) / 255f * 63f;
        int low = (int) Math.floor(blue);
        int high = (int) Math.ceil(blue);
        float mix = blue - low;
        int x = Math.round(Color.red(color) / 255f * (tileSize - 1));
        int y = Math.round(Color.green(color) / 255f * (tileSize - 1));
        int first = lookup(low, x, y);
        int second = lookup(high, x, y);
        return rgb(Color.alpha(color),
                Color.red(first) + (Color.red(second) - Color.red(first)) * mix,
                Color.green(first) + (Color.green(second) - Color.green(first)) * mix,
                Color.blue(first) + (Color.blue(second) - Color.blue(first)) * mix);
    }

    private int lookup(int tile, int x, int y) {
        int size = tileSize * 8;
        return table[((tile / 8) * tileSize + y) * size + (tile % 8) * tileSize + x];
    }
}
