package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.lang.reflect.Method;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * As Android does, showDialog(id, args) builds the dialog with onCreateDialog(id, args): Robolectric's
 * ShadowActivity calls onCreateDialog(id) and drops the arguments. Built dialogs are not kept.
 */
@Implements(Activity.class)
public class ShadowDialogArgsActivity extends ShadowActivity {
    @RealObject private Activity realActivity;

    @Override
    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        try {
            Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
            create.setAccessible(true);
            Dialog dialog = (Dialog) create.invoke(realActivity, id, args);
            if (dialog == null) {
                return false;
            }
            dialog.show();
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
