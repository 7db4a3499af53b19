/*
 * Supplies the settings screen's view binding on demand. Each invoke inflates a new
 * SettingsScreenBinding with the held activity's layout inflater, and Settings wraps this in a
 * lazy delegate so inflation runs only once.
 */
package zenvedor.christmastree.activities;

import app.binding.SettingsScreenBinding;

import android.app.Activity;
import android.view.LayoutInflater;

import androidx.viewbinding.ViewBinding;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class BindingInflater extends Lambda implements Function0 {
    final Activity activity;

    public BindingInflater(Activity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public final ViewBinding invoke() {
        LayoutInflater li = activity.getLayoutInflater();

        return SettingsScreenBinding.inflate(li);
    }
}
