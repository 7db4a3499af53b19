/*
 * Stand-in for Groupie's Item (not served here): one row of a GroupAdapter, made from its layout
 * and bound to a view holder; it spans the whole row of a grid unless getSpanSize says otherwise.
 */
package com.xwray.groupie;

import android.view.View;

public abstract class Item<VH extends GroupieViewHolder> implements Group {
    public abstract int getLayout();

    public int getSpanSize(int spanCount, int position) {
        return spanCount;
    }

    /** Wraps a view inflated from getLayout(). */
    protected abstract VH createViewHolder(View itemView);

    protected abstract void bindViewHolder(VH viewHolder, int position);

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public Item getItem(int position) {
        if (position != 0) {
            throw new IndexOutOfBoundsException("Item has one position, not " + position);
        }
        return this;
    }
}
