/*
 * Stand-in for Groupie's GroupAdapter (not served here): a RecyclerView adapter over a list of
 * groups. Each item's layout id is its view type; the view holder comes from the item, for the
 * view inflated from that layout. For a GridLayoutManager it offers a SpanSizeLookup that asks each
 * item its span out of spanCount.
 */
package com.xwray.groupie;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Flattens its groups into one list of positions, taking each item's layout as its view type and
 * inflating that layout for the item's holder; a Section's changes reach it only as
 * notifyDataSetChanged, unlike Groupie, whose adapter observes every added group and gets ranged
 * insert, remove and change notices.
 */
public class GroupAdapter<VH extends GroupieViewHolder> extends RecyclerView.Adapter<VH> {
    private final List<Group> groups = new ArrayList<>();
    private int spanCount = 1;
    private Item lastItemForViewType;

    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return getItem(position).getSpanSize(spanCount, position);
        }
    };

    public void add(Group group) {
        int start = getItemCount();
        groups.add(group);
        if (group instanceof Section) {
            ((Section) group).setOnChanged(this::notifyDataSetChanged);
        }
        notifyItemRangeInserted(start, group.getItemCount());
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Group group : groups) {
            count += group.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        Item item = getItem(position);
        lastItemForViewType = item;
        return item.getLayout();
    }

    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        Item item = itemForViewType(viewType);
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return (VH) item.createViewHolder(itemView);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(VH holder, int position) {
        Item item = getItem(position);
        holder.item = item;
        item.bindViewHolder(holder, position);
    }

    private Item getItem(int position) {
        int start = 0;
        for (Group group : groups) {
            int count = group.getItemCount();
            if (position < start + count) {
                return group.getItem(position - start);
            }
            start += count;
        }
        throw new IndexOutOfBoundsException("Position " + position + " of " + start + " items");
    }

    private Item itemForViewType(int layout) {
        if (lastItemForViewType != null && lastItemForViewType.getLayout() == layout) {
            return lastItemForViewType;
        }
        for (int i = 0; i < getItemCount(); i++) {
            Item item = getItem(i);
            if (item.getLayout() == layout) {
                return item;
            }
        }
        throw new IllegalStateException("No item with layout " + layout);
    }
}
