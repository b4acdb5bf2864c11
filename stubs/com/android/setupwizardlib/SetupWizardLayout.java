/* Stand-in for the setup-wizard layout library's SetupWizardLayout: a template (header, title,
 * progress bar, content area, NavigationBar) inflated into this frame; children go to the content. */
package com.android.setupwizardlib;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.setupwizardlib.view.NavigationBar;

public class SetupWizardLayout extends FrameLayout {
    private ViewGroup content;

    public SetupWizardLayout(Context context) {
        this(context, R.layout.suw_template);
    }

    public SetupWizardLayout(Context context, int template) {
        super(context);
        inflateTemplate(template);
    }

    public SetupWizardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In this stub the XML attributes never choose the template, so suw_template is always
        // inflated; the library's layout can take its template from its android:layout attribute.
        inflateTemplate(R.layout.suw_template);
    }

    private void inflateTemplate(int template) {
        LayoutInflater.from(getContext()).inflate(template, this);
        content = (ViewGroup) findViewById(R.id.suw_layout_content);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (content == null) {
            super.addView(child, index, params);
        } else {
            content.addView(child, index, params);
        }
    }

    public NavigationBar getNavigationBar() {
        return (NavigationBar) findViewById(R.id.suw_layout_navigation_bar);
    }

    public void setHeaderText(int resId) {
        setHeaderText(getContext().getText(resId));
    }

    public void setHeaderText(CharSequence text) {
        TextView title = (TextView) findViewById(R.id.suw_layout_title);
        if (title != null) {
            title.setText(text);
        }
    }

    /** Tiles the header with the first drawable, or with the second when the first is 0. */
    public void a(int resId, int fallbackResId) {
        View header = findViewById(R.id.suw_layout_header);
        if (header != null) {
            header.setBackground(tile(resId != 0 ? resId : fallbackResId));
        }
    }

    public void setBackgroundTile(int resId) {
        setBackground(tile(resId));
    }

    private Drawable tile(int resId) {
        Drawable d = getContext().getDrawable(resId);
        if (d instanceof BitmapDrawable) {
            ((BitmapDrawable) d).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        return d;
    }

    /** Shows the progress bar. */
    public void c() {
        setProgressVisibility(VISIBLE);
    }

    /** Hides the progress bar. */
    public void d() {
        setProgressVisibility(GONE);
    }

    private void setProgressVisibility(int visibility) {
        View progress = findViewById(R.id.suw_layout_progress);
        if (progress != null) {
            progress.setVisibility(visibility);
        }
    }
}
