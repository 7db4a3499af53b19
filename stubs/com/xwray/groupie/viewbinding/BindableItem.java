/*
 * Stand-in for Groupie's view-binding item (com.xwray.groupie.viewbinding, not served here): an
 * item whose view holder carries the item's ViewBinding, made once per view by
 * initializeViewBinding and handed to bind on every bind.
 */
package com.xwray.groupie.viewbinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.xwray.groupie.Item;

public abstract class BindableItem<T extends ViewBinding> extends Item<GroupieViewHolder<T>> {
    protected abstract T initializeViewBinding(View view);

    public abstract void bind(T viewBinding, int position);

    @Override
    protected GroupieViewHolder<T> createViewHolder(View itemView) {
        return new GroupieViewHolder<>(initializeViewBinding(itemView));
    }

    @Override
    protected void bindViewHolder(GroupieViewHolder<T> viewHolder, int position) {
        bind(viewHolder.binding, position);
    }
}
