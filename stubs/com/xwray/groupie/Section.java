/*
 * Stand-in for Groupie's Section (not served here): a group of groups, whose items follow one
 * another in order. Changes reach the adapter (through any enclosing sections) as they happen.
 */
package com.xwray.groupie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Section implements Group {
    private final List<Group> children = new ArrayList<>();
    private Runnable onChanged;

    public Section() {
    }

    public Section(Collection<? extends Group> groups) {
        for (Group group : groups) {
            adopt(group);
        }
    }

    public void add(Group group) {
        adopt(group);
        changed();
    }

    public void addAll(Collection<? extends Group> groups) {
        for (Group group : groups) {
            adopt(group);
        }
        changed();
    }

    public void clear() {
        for (Group child : children) {
            if (child instanceof Section) {
                ((Section) child).onChanged = null;
            }
        }
        children.clear();
        changed();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Group child : children) {
            count += child.getItemCount();
        }
        return count;
    }

    @Override
    public Item getItem(int position) {
        int start = 0;
        for (Group child : children) {
            int count = child.getItemCount();
            if (position < start + count) {
                return child.getItem(position - start);
            }
            start += count;
        }
        throw new IndexOutOfBoundsException("Position " + position + " of " + start + " items");
    }

    /** Called by the adapter or section that holds this one. */
    void setOnChanged(Runnable listener) {
        onChanged = listener;
    }

    private void adopt(Group group) {
        children.add(group);
        if (group instanceof Section) {
            ((Section) group).onChanged = this::changed;
        }
    }

    private void changed() {
        if (onChanged != null) {
            onChanged.run();
        }
    }
}
