package app.favorites;

import android.view.View;

import app.binding.EmptyBinding;

import zenvedor.christmastree.R;

import w9.l_2;

/**
 * Adapter for the empty-favorites row; it has a layout and nothing to bind.
 */
public final class FavoriteEmptyAdapter extends z6.a_2 {
    @Override
    public int h() {
        return R.layout.item_favorite_empty;
    }

    @Override
    public int i(int span, int position) {
        return span;
    }

    @Override
    public void q(androidx.viewbinding.ViewBinding binding, int position) {
        bindItem((EmptyBinding) binding, position);
    }

    /**
     * Nothing to fill in; position is ignored.
     */
    public void bindItem(EmptyBinding emptyBinding, int position) {
        l_2.e(emptyBinding, "viewBinding");
    }

    @Override
    protected EmptyBinding u(View view) {
        l_2.e(view, "view");
        EmptyBinding emptyBindingBind = EmptyBinding.bind(view);
        l_2.d(emptyBindingBind, "bind(...)");
        return emptyBindingBind;
    }
}
