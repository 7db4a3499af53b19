/*
 * Stand-in for Groupie's view-binding view holder (com.xwray.groupie.viewbinding, not served
 * here): a view holder for a binding's root view, keeping the binding.
 */
package com.xwray.groupie.viewbinding;

import androidx.viewbinding.ViewBinding;

public class GroupieViewHolder<T extends ViewBinding> extends com.xwray.groupie.GroupieViewHolder {
    final T binding;

    public GroupieViewHolder(T binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
