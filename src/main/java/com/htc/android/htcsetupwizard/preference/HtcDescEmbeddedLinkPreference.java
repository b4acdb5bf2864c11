/*
 * Description preference that fills an icon, a text line, a summary line and a title into its
 * bound view, and turns annotated spans in the title into bold clickable links. Setters store
 * resource ids and, once onBindView has recorded the view, also apply them at once; onBindView
 * replays the stored values, so values set before binding still appear. A link tap travels from
 * SpanClickListener to LinkClickForwarder, which reads linkListener at tap time, so the listener
 * may be set or replaced after binding. Top and bottom margins sit in static fields shared by
 * every instance.
 */
package com.htc.android.htcsetupwizard.preference;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.activity.HtcDescPreference;

public class HtcDescEmbeddedLinkPreference extends HtcDescPreference {

    /**
     * Row view from the latest onBindView; null until then, so the setters touch views only after
     * checking it.
     */
    private View boundView;
    private Context context;

    /**
     * Resource ids kept so onBindView can reapply them; 0 means unset and is skipped.
     */
    private int iconRes;
    private int textRes;
    private int summaryRes;
    private boolean summaryBold = false;
    /**
     * When true, applyMargins leaves the bottom margin untouched and a title-only row gets the
     * secondary text style.
     */
    private boolean compactLayout;

    /**
     * Pixel margins cached for all instances; a value of 0 in marginTop makes the next constructor
     * read both again.
     */
    private static int marginTop;
    private static int marginBottom;

    /**
     * Client callback read by LinkClickForwarder on each link tap; while it is null, taps do
     * nothing.
     */
    LinkClickListener linkListener = null;

    public HtcDescEmbeddedLinkPreference(Context context) {
        this(context, null);
    }

    public HtcDescEmbeddedLinkPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcDescEmbeddedLinkPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // Reads both dimensions only while marginTop is still 0, so later instances reuse the
        // cached values.
        if (marginTop == 0) {
            marginTop = this.context.getResources().getDimensionPixelOffset(R.dimen.suw_description_margin_top);
            marginBottom = this.context.getResources().getDimensionPixelOffset(R.dimen.suw_description_margin_bottom);
        }
    }

    public void setLinkListener(LinkClickListener linkListener) {
        this.linkListener = linkListener;
    }

    public void setDescription(int textRes, int summaryRes) {
        setDescriptionStyled(textRes, summaryRes, false);
    }

    /**
     * Stores all three values first, so a call made before binding is not lost; views are changed
     * only when bound and summaryRes is nonzero. With summaryRes 0 the text line is not shown even
     * if textRes is set.
     */
    public void setDescriptionStyled(int textRes, int summaryRes, boolean summaryBold) {
        this.textRes = textRes;
        this.summaryRes = summaryRes;
        this.summaryBold = summaryBold;
        if (boundView != null && summaryRes != 0) {
            applyMargins();
            if (this.textRes != 0) {
                TextView textView = (TextView) boundView.findViewById(android.R.id.text1);
                if (textView != null) {
                    textView.setText(this.textRes);
                    textView.setVisibility(View.VISIBLE);
                }
            }
            TextView summaryView = (TextView) boundView.findViewById(android.R.id.text2);
            if (summaryView != null) {
                summaryView.setText(this.summaryRes);
                if (summaryBold) {
                    summaryView.setTypeface(null, Typeface.BOLD);
                }
                summaryView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Remembers the id and shows it in image_1 of the bound view; an id of 0 leaves the current
     * image, and margins are reapplied only when the image view exists.
     */
    @Override
    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
        if (boundView != null && iconRes != 0) {
            ImageView imageView = (ImageView) boundView.findViewById(R.id.image_1);
            if (imageView != null) {
                imageView.setImageResource(this.iconRes);
                applyMargins();
            }
        }
    }

    /**
     * Records the view before replaying the stored icon and description, since both setters skip
     * view work while boundView is null; title links are applied last.
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        boundView = view;
        setIcon(iconRes);
        setDescriptionStyled(textRes, summaryRes, summaryBold);
        applyTitleLinks();
    }

    /**
     * Called only after boundView is set. The first preference (order 0) gets marginTop above it
     * and any other gets marginBottom above it; e.g. order 2 gets marginBottom on both sides
     * unless compactLayout. Expects the layout view's params to be MarginLayoutParams.
     */
    private void applyMargins() {
        View layoutView = boundView.findViewById(R.id.layout);
        if (layoutView != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layoutView.getLayoutParams();
            lp.topMargin = (getOrder() == 0) ? marginTop : marginBottom;
            if (!compactLayout) {
                lp.bottomMargin = marginBottom;
            }
        }
    }

    /**
     * Reloads the title with getText so styled annotations in the resource survive, picks a text
     * appearance from what else the row shows, then enables link movement so clickable spans
     * receive taps.
     */
    private void applyTitleLinks() {
        if (boundView != null) {
            int titleRes = getTitleRes();
            if (titleRes != 0) {
                TextView textView = (TextView) boundView.findViewById(android.R.id.title);
                if (textView != null) {
                    textView.setText(context.getText(titleRes));
                    // A row with an icon or summary uses the content style; a title-only compact
                    // row uses the smaller secondary style and recomputes margins.
                    if (iconRes != 0 || summaryRes != 0) {
                        textView.setTextAppearance(R.style.textAppearance_content);
                    } else if (compactLayout) {
                        textView.setTextAppearance(R.style.fixed_list_secondary_s);
                        applyMargins();
                    }
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    // Links go through a forwarder instead of linkListener itself, so the current
                    // listener is looked up at tap time.
                    linkifySpans(textView, new LinkClickForwarder(this));
                    textView.setFocusable(false);
                }
            }
        }
    }

    /**
     * Copies the text into a SpannableString and, for each Annotation whose key is "id", adds a
     * click span carrying the annotation value plus a bold span with the same range and flags.
     * E.g. an annotation with key id and value x makes its range bold and reports x on tap;
     * annotations with other keys stay plain.
     */
    private void linkifySpans(TextView textView, LinkClickListener linkListener) {
        CharSequence text = textView.getText();
        SpannableString cursor = new SpannableString(text);
        Annotation[] annotations = cursor.getSpans(0, cursor.length(), Annotation.class);
        for (Annotation annotation : annotations) {
            if ("id".equals(annotation.getKey())) {
                int start = cursor.getSpanStart(annotation);
                int end = cursor.getSpanEnd(annotation);
                int flags = cursor.getSpanFlags(annotation);
                String linkValue = annotation.getValue();
                cursor.setSpan(new SpanClickListener(this, linkListener, linkValue), start, end,
                        flags);
                cursor.setSpan(new StyleSpan(Typeface.BOLD), start, end, flags);
            }
            textView.setText(cursor);
        }
    }
}
