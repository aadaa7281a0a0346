/*
 * Only the order of FRAMES decides what each position shows and reports, so the list is fixed at
 * build time. onCreateViewHolder makes a bare holder, and onBindViewHolder gives it its image and
 * a click handler for the frame at that position.
 */
package com.torremex.photoeffects.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.photoeffects.template.R;

/**
 * One item per frame drawable, each showing its frame. A tap hands that drawable's id to the
 * listener.
 */
public class FramesAdapter extends RecyclerView.Adapter<FramesAdapter.FrameHolder> {

    /**
     * The order here is the list order: position 1 shows and reports frame2, which ChooseFrameTest
     * checks.
     */
    private static final int[] FRAMES = {R.drawable.frame1, R.drawable.frame2, R.drawable.frame3};

    private final LayoutInflater inflater;
    private final FramesListener listener;

    public FramesAdapter(Context context, FramesListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @NonNull
    @Override
    public FrameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast needs item_frame's root view to be an ImageView. attachToRoot is false because
        // RecyclerView attaches item views itself.
        return new FrameHolder((ImageView) inflater.inflate(R.layout.item_frame, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final FrameHolder holder, int position) {
        // The id is held in a final local, so each click reports the frame bound to this holder.
        // Rebinding a recycled holder replaces the click listener with one for its new position.
        final int resId = FRAMES[position];
        holder.imgFrame.setImageResource(resId);
        holder.imgFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so the constructor must be given
                // one.
                listener.frameSelected(resId);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the array, so adding a drawable to FRAMES is enough to grow the list.
        return FRAMES.length;
    }

    public interface FramesListener {
        void frameSelected(int resId);
    }

    static class FrameHolder extends RecyclerView.ViewHolder {
        final ImageView imgFrame;

        FrameHolder(ImageView itemView) {
            super(itemView);
            imgFrame = itemView;
        }
    }
}
