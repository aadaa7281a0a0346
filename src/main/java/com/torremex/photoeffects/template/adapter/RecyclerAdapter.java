package com.torremex.photoeffects.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.photoeffects.template.R;

/**
 * One item per filter, in ChooseFilter's initFilters order, showing the filter's name. Taps are
 * handled by ChooseFilter's touch listener. ChooseFilter sets filters to null to free them, which
 * empties the list.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.FilterHolder> {

    public String[] filters;
    private final LayoutInflater inflater;

    public RecyclerAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.filters = context.getResources().getStringArray(R.array.filter_names);
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterHolder((TextView) inflater.inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        holder.txtFilterName.setText(filters[position]);
    }

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.length;
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        final TextView txtFilterName;

        FilterHolder(TextView itemView) {
            super(itemView);
            txtFilterName = itemView;
        }
    }
}
