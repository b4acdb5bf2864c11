/* Stand-in for the setup-wizard layout library's NavigationBar: back, more (hidden at first) and
 * next buttons; back and next clicks go to the listener. */
package com.android.setupwizardlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.setupwizardlib.R;

/**
 * Builds back, more and next as plain framework Buttons in code, with side padding and labels
 * only, where the library's NavigationBar inflates them from its own themed layout; back and next
 * clicks reach the listener as there.
 */
public class NavigationBar extends LinearLayout implements View.OnClickListener {
    private final Button backButton;
    private final Button moreButton;
    private final Button nextButton;
    /** Spacer between the back button and the others. */
    final View stuff;
    private c listener;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int side = getResources().getDimensionPixelSize(R.dimen.suw_navbar_padding_sides);
        setPaddingRelative(side, 0, side, 0);
        backButton = button(R.id.suw_navbar_back, R.string.suw_back_button_label, -1);
        stuff = new View(context);
        addView(stuff, new LayoutParams(0, 0, 1f));
        moreButton = button(R.id.suw_navbar_more, R.string.suw_more_button_label, -1);
        moreButton.setVisibility(GONE);
        nextButton = button(R.id.suw_navbar_next, R.string.suw_next_button_label, -1);
    }

    final Button button(int id, int text, int index) {
        Button button = new Button(getContext());
        button.setId(id);
        if (text != 0) {
            button.setText(text);
        }
        button.setOnClickListener(this);
        addView(button, index);
        return button;
    }

    public Button getBackButton() {
        return backButton;
    }

    public Button getMoreButton() {
        return moreButton;
    }

    public Button getNextButton() {
        return nextButton;
    }

    public void setNavigationBarListener(c listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        if (view == backButton) {
            listener.a();
        } else if (view == nextButton) {
            listener.b();
        }
    }
}
