package app.favorites;

import android.view.View;

import app.binding.EmptyBinding;

import zenvedor.christmastree.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Adapter for the empty-favorites row; it has a layout and nothing to bind.
 */
public final class FavoriteEmptyAdapter extends com.xwray.groupie.viewbinding.BindableItem {
    @Override
    public int getLayout() {
        return R.layout.item_favorite_empty;
    }

    @Override
    public int getSpanSize(int span, int position) {
        return span;
    }

    @Override
    public void bind(androidx.viewbinding.ViewBinding binding, int position) {
        bindItem((EmptyBinding) binding, position);
    }

    /**
     * Nothing to fill in; position is ignored.
     */
    public void bindItem(EmptyBinding emptyBinding, int position) {
        Intrinsics.checkNotNullParameter(emptyBinding, "viewBinding");
    }

    @Override
    protected EmptyBinding initializeViewBinding(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        EmptyBinding emptyBindingBind = EmptyBinding.bind(view);
        Intrinsics.checkNotNullExpressionValue(emptyBindingBind, "bind(...)");
        return emptyBindingBind;
    }
}
