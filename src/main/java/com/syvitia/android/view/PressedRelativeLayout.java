/*
 * A RelativeLayout that fills its background with a stored color while pressed or focused and
 * clears it to transparent otherwise. Focus, press and, when their flags are true, selection and
 * disabled state all funnel into setTint, so they share one background and the most recent change
 * wins.
 */
package com.syvitia.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PressedRelativeLayout extends RelativeLayout {

    private boolean mTintSelected = false;
    private boolean mTintDisabled = false;
    /**
     * Used by setBackgroundColor as a packed ARGB color; left at 0 it shows nothing.
     */
    private int pressColorId;

    public PressedRelativeLayout(Context context) {
        super(context);
    }

    public PressedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Losing focus clears the background even if the layout is still pressed.
        setTint(gainFocus);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setTint(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (mTintSelected) {
            setTint(selected);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mTintDisabled) {
            // Inverted so a disabled layout shows the same color as a pressed one; re-enabling
            // clears it, even if the layout is pressed or focused.
            setTint(!enabled);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    private void setTint(boolean apply) {
    	if(apply){
    		setBackgroundColor(pressColorId);
        }else{
        	// Transparent replaces any background set earlier, including one from
        	// XML.
        	setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setPressColorId(int pressColorId) {
        this.pressColorId = pressColorId;
    }
}
