/*
 * Groupie item for a row that has a fixed layout and no data. It spans the full grid width and
 * binds nothing.
 */
package app.favorites;

import android.view.View;

import app.binding.EmptyBinding;

import com.xwray.groupie.viewbinding.BindableItem;

import zenvedor.christmastree.R;

/**
 * Item for the empty-favorites row; it has a layout and nothing to bind.
 */
public final class FavoriteEmptyItem extends BindableItem<EmptyBinding> {
    @Override
    public int getLayout() {
        return R.layout.item_favorite_empty;
    }

    @Override
    public int getSpanSize(int span, int position) {
        // Returning the whole span count fills the row, for example 3 of 3 columns in a
        // three-column grid.
        return span;
    }

    @Override
    public void bind(EmptyBinding binding, int position) {
        // Delegates to bindItem, which is empty, so a reused view stays as inflated.
        bindItem(binding, position);
    }

    public void bindItem(EmptyBinding emptyBinding, int position) {
    }

    @Override
    protected EmptyBinding initializeViewBinding(View view) {
        return EmptyBinding.bind(view);
    }
}
