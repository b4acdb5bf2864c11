/* Stand-in for the setup-wizard layout library's VzwNavigationBar: a NavigationBar with a middle
 * button, hidden until a page gives it text. */
package com.android.setupwizardlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.android.setupwizardlib.R;

public class VzwNavigationBar extends NavigationBar {
    private final Button middleButton;

    public VzwNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        middleButton = button(R.id.suw_navbar_middle, 0, indexOfChild(stuff) + 1);
        middleButton.setVisibility(GONE);
    }

    public Button getMiddleButton() {
        return middleButton;
    }

    public View getStuff() {
        return stuff;
    }
}
