package com.htc.android.htcsetupwizard;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable span that keeps ClickableSpan's default link styling but turns off the underline;
 * subclasses supply onClick.
 */
public abstract class NoUnderlineClickableSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
    }
}
