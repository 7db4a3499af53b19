/*
 * Stand-in for Groupie (com.xwray.groupie, not served by any registry here): a run of items in a
 * GroupAdapter's list, either a single Item or a Section of further groups.
 */
package com.xwray.groupie;

public interface Group {
    int getItemCount();

    Item getItem(int position);
}
