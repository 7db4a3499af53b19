/*
 * Stand-in for Groupie's GroupieViewHolder (not served here): the RecyclerView view holder of a
 * GroupAdapter, which remembers the item last bound to it.
 */
package com.xwray.groupie;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GroupieViewHolder extends RecyclerView.ViewHolder {
    Item item;

    public GroupieViewHolder(View itemView) {
        super(itemView);
    }
}
