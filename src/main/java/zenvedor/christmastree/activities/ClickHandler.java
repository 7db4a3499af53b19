/*
 * Adapts a Kotlin no-argument function to SingleClickListener, so that a view click runs the
 * stored action through onSingleClick.
 */
package zenvedor.christmastree.activities;

import android.view.View;

import nb.SingleClickListener;

import kotlin.jvm.functions.Function0;

public final class ClickHandler extends SingleClickListener {
    /**
     * Action to invoke on click
     */
    final Function0 action;

    ClickHandler(final Function0 c) {
        this.action = c;
    }

    @Override
    public void onSingleClick(final View v) {
        action.invoke();
    }
}
