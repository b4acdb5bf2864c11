// Stand-in for the UI control library's alert dialog: the framework's own AlertDialog, which shows
// its title, message, view and buttons and calls their listeners, plus an optional check box shown
// below the view.
package com.htc.lib1.cc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class HtcAlertDialog extends AlertDialog {
    private HtcCheckBox checkBox;
    /** Holds the dialog's view above the check box, once a check box is set. */
    private LinearLayout panel;

    protected HtcAlertDialog(Context context) {
        super(context);
    }

    /** The check box (id android.R.id.checkbox) sits in a row inside a wrapper below the view. */
    void setCheckBox(CharSequence text, boolean checked,
            CompoundButton.OnCheckedChangeListener listener, boolean enabled) {
        Context context = getContext();
        checkBox = new HtcCheckBox(context);
        checkBox.setId(android.R.id.checkbox);
        checkBox.setText(text);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(listener);
        checkBox.setEnabled(enabled);
        FrameLayout row = new FrameLayout(context);
        row.addView(checkBox);
        FrameLayout wrapper = new FrameLayout(context);
        wrapper.addView(row);
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.addView(wrapper);
        super.setView(panel);
    }

    @Override
    public void setView(View view) {
        if (panel == null) {
            super.setView(view);
        } else {
            panel.addView(view, 0);
        }
    }

    public boolean isCheckBoxChecked() {
        return checkBox != null && checkBox.isChecked();
    }

    public void setCheckBoxChecked(boolean checked) {
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private int iconId;
        private boolean cancelable = true;
        /** Button texts and listeners, indexed by -1 - which (positive, negative, neutral). */
        private final CharSequence[] buttonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
        private DialogInterface.OnKeyListener onKeyListener;
        private DialogInterface.OnCancelListener onCancelListener;
        private DialogInterface.OnDismissListener onDismissListener;
        private CharSequence checkBoxText;
        private boolean checkBoxChecked;
        private boolean checkBoxEnabled;
        private CompoundButton.OnCheckedChangeListener checkBoxListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            title = context.getText(titleId);
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setIcon(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCheckBox(CharSequence text, boolean checked,
                CompoundButton.OnCheckedChangeListener listener, boolean enabled) {
            checkBoxText = text;
            checkBoxChecked = checked;
            checkBoxListener = listener;
            checkBoxEnabled = enabled;
            return this;
        }

        private Builder setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
            buttonTexts[-1 - which] = text;
            buttonListeners[-1 - which] = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setButton(BUTTON_POSITIVE, context.getText(textId), listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setButton(BUTTON_NEGATIVE, context.getText(textId), listener);
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(context.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(BUTTON_NEUTRAL, text, listener);
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            onKeyListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            onCancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            onDismissListener = listener;
            return this;
        }

        public HtcAlertDialog create() {
            HtcAlertDialog dialog = new HtcAlertDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            if (iconId != 0) {
                dialog.setIcon(iconId);
            }
            for (int i = 0; i < buttonTexts.length; i++) {
                if (buttonTexts[i] != null) {
                    dialog.setButton(-1 - i, buttonTexts[i], buttonListeners[i]);
                }
            }
            if (checkBoxText != null) {
                dialog.setCheckBox(checkBoxText, checkBoxChecked, checkBoxListener, checkBoxEnabled);
            }
            if (view != null) {
                dialog.setView(view);
            }
            dialog.setCancelable(cancelable);
            dialog.setOnKeyListener(onKeyListener);
            dialog.setOnCancelListener(onCancelListener);
            dialog.setOnDismissListener(onDismissListener);
            return dialog;
        }

        public HtcAlertDialog show() {
            HtcAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
