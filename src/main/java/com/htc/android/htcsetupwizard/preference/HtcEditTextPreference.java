/*
 * Preference that binds one EditText from a fixed layout and keeps its hint, initial text and an
 * optional client TextWatcher in fields so they survive rebinding. Setters write the field and,
 * when a view is already bound, the edit field too; onBindView reapplies everything to each newly
 * bound view, attaches an EditTextWatcher and a keyboard-toggling click listener, and requests
 * focus.
 */
package com.htc.android.htcsetupwizard.preference;

import android.content.Context;
import android.preference.Preference;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.htc.android.htcsetupwizard.R;

public class HtcEditTextPreference extends Preference {
    private CharSequence hintText;
    private int hintRes;

    private TextWatcher textWatcher;
    private TextWatcher editTextWatcher;
    private EditText editText;

    /**
     * Package-visible value pushed into the field on bind when it is non-null.
     */
    CharSequence text;

    public HtcEditTextPreference(Context context) {
        this(context, null);
    }

    public HtcEditTextPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.specific_edittext_preference);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        editText = (EditText) view.findViewById(android.R.id.edit);
        if (editText != null) {
            // Literal hint text takes precedence over the resource id.
            if (hintText != null) {
                editText.setHint(hintText);
            } else if (hintRes != 0) {
                editText.setHint(hintRes);
            }
            // Removing before adding keeps a rebind of the same view from registering the watcher
            // twice.
            if (textWatcher != null) {
                editText.removeTextChangedListener(textWatcher);
                editText.addTextChangedListener(textWatcher);
            }
            if (text != null) {
                editText.setText(text);
            }
            // One EditTextWatcher is created lazily and reused across binds, with the same
            // remove-then-add guard.
            if (editTextWatcher == null) {
                editTextWatcher = new EditTextWatcher(this);
            }
            editText.removeTextChangedListener(editTextWatcher);
            editText.addTextChangedListener(editTextWatcher);
            editText.setOnClickListener(new EditTextClickListener(this));

            editText.requestFocus();
        }
    }

    /**
     * Clears any hint text so a later bind falls back to this resource id.
     */
    public void setHintRes(int hintRes) {
        this.hintText = null;
        this.hintRes = hintRes;
        if (editText != null) {
            editText.setHint(hintRes);
        }
    }

    /**
     * Detaches the previous watcher from the bound field before attaching the new one, so only the
     * latest stays on it.
     */
    public void setTextWatcher(TextWatcher watcher) {
        if (editText != null && textWatcher != null) {
            editText.removeTextChangedListener(textWatcher);
        }
        this.textWatcher = watcher;
        if (editText != null) {
            editText.addTextChangedListener(watcher);
        }
    }

    public void setText(CharSequence text) {
        this.text = text;
        if (editText != null) {
            editText.setText(text);
        }
    }
}
