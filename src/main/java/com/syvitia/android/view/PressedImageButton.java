/*
 * An ImageView that paints a flat background color while pressed or focused and, once
 * setTintDisabled(true) has been called, lays a shared color filter over the image while disabled.
 * Press and focus both go through setTint, which swaps the background between the stored color and
 * transparent. setEnabled goes through setDimmed, which changes the image's color filter instead,
 * so the two effects do not interfere.
 */
package com.syvitia.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PressedImageButton extends ImageView {

    /**
     * Gates whether selection changes touch the background; it starts false.
     */
    private boolean mTintSelected = false;
    private boolean mTintDisabled = false;
    /**
     * Handed straight to setBackgroundColor, so it holds a packed ARGB color, not a resource
     * reference; left at 0 it paints the same as transparent.
     */
    private int pressColorId;

    public PressedImageButton(Context context) {
        super(context);
    }

    public PressedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        setTint(gainFocus);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Focus and press write the same background, so the last event decides it: releasing a
        // press sets transparent even while the view keeps focus.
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
            // Inverted so that setEnabled(false) dims and setEnabled(true) clears; the flag is
            // read only here, at call time.
            setDimmed(!enabled);
        }
    }
    
    private void setDimmed(boolean apply){
    	// Passing null removes the filter entirely, including any other filter set on this view.
    	setColorFilter(apply?colorFilter:null);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    private void setTint(boolean apply) {
        if (apply) {
            setBackgroundColor(pressColorId);
        } else {
            // Transparent replaces any background the view had before.
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    // Darken the image with the color filter while disabled
    public void setTintDisabled(boolean tint) {
        mTintDisabled = tint;
    }
    
    public void setPressColorId(int pressColorId) {
        this.pressColorId = pressColorId;
    }
    
    /**
     * One static filter is shared by every instance; SRC_ATOP draws its color only over the
     * image's non-transparent pixels.
     */
    static ColorFilter colorFilter=new PorterDuffColorFilter(0x33000000, PorterDuff.Mode.SRC_ATOP);
}
