/*
 * Binds PrivacidadActivity's edit and checkBox fields to the views with ids edit and check,
 * failing with an exception if either is missing or has the wrong type. unbind nulls both fields
 * and works only once; a second call throws IllegalStateException.
 */
package com.pritelio.turismo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritelio.turismo.R;

public class PrivacidadActivity_ViewBinding implements Unbinder {
    private PrivacidadActivity target;

    @UiThread
    public PrivacidadActivity_ViewBinding(PrivacidadActivity target) {
        // Without an explicit view, the search runs in the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PrivacidadActivity_ViewBinding(PrivacidadActivity target, View source) {
        this.target = target;

        target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", TextView.class);
        target.checkBox = Utils.findRequiredViewAsType(source, R.id.check, "field 'checkBox'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PrivacidadActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first is what makes a second unbind call fail the null check.
        this.target = null;

        target.edit = null;
        target.checkBox = null;
    }
}
