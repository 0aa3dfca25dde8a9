/*
 * Static helpers that make layout rules, margins, compound drawables and count strings follow
 * right-to-left direction. The no-argument isRtlLayout reads the default Locale, while the View,
 * Configuration and Context overloads read the resolved layout direction and answer false below
 * JELLY_BEAN_MR1. Margin and drawable helpers use relative APIs on KITKAT and newer and absolute
 * left and right below it. Count formatters swap their two numbers under an RTL default locale and
 * can style each part.
 */
package com.syvitia.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.MarginLayoutParamsCompat;

import java.util.Locale;

public class RtlCompat {

    /**
     * Each is one invisible Unicode directional mark, U+200F and U+200E respectively; they affect
     * ordering of nearby text but draw nothing.
     */
    public static final String RTL_LRM = "\u200f";
    public static final String RTL_RLM = "\u200e";

    /**
     * Exactly one character; getSpannable adds 1 for it, so a longer separator would misplace both
     * spans.
     */
    private static final String COUNT_SEPARATOR = "/";

    /**
     * Follows the default Locale only, so it can disagree with a view or configuration that sets
     * its own direction.
     */
    public static boolean isRtlLayout() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static int getLayoutDirection() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault());
    }

    public static boolean isRtlLayout(View view) {
        // The && short-circuits, so getLayoutDirection is never called below JELLY_BEAN_MR1.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                View.LAYOUT_DIRECTION_RTL == view.getLayoutDirection();
    }

    public static boolean isRtlLayout(Configuration config) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRtlLayout(Context context) {
        try {
            // Any failure reading the configuration, such as a null context, is caught and
            // reported as left-to-right.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                    context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        } catch (Throwable e) {
            return false;
        }
    }

    public static String dateFormat(String format) {
        // Under an RTL default locale the RTL_RLM mark goes in front of the pattern; otherwise the
        // pattern is returned unchanged.
        if (isRtlLayout()) {
            return RTL_RLM + format;
        }
        return format;
    }

    public static void setMarginStart(ViewGroup.MarginLayoutParams marginParams, int margin) {
        MarginLayoutParamsCompat.setMarginStart(marginParams, margin);
        // Below KITKAT the value is also written to leftMargin, which is the field getMarginStart
        // reads back there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            marginParams.leftMargin = margin;
        }
    }

    public static void setMarginEnd(ViewGroup.MarginLayoutParams marginParams, int margin) {
        MarginLayoutParamsCompat.setMarginEnd(marginParams, margin);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            marginParams.rightMargin = margin;
        }
    }

    public static int getMarginStart(ViewGroup.MarginLayoutParams marginParams) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return marginParams.getMarginStart();
        }
        return marginParams.leftMargin;
    }

    public static int getMarginEnd(ViewGroup.MarginLayoutParams marginParams) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return marginParams.getMarginEnd();
        }
        return marginParams.rightMargin;
    }

    /**
     * On JELLY_BEAN_MR1 and newer the six left and right verbs also get a matching start or end
     * rule, and the original verb is always added afterwards, so LEFT_OF anchor yields START_OF
     * anchor plus LEFT_OF anchor. Other verbs, such as BELOW, get only the original rule.
     */
    public static void addRules(RelativeLayout.LayoutParams layout, int verb, int anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {//17
            switch (verb) {
                case RelativeLayout.LEFT_OF://0
                    layout.addRule(RelativeLayout.START_OF, anchor);
                    break;
                case RelativeLayout.RIGHT_OF://1
                    layout.addRule(RelativeLayout.END_OF, anchor);
                    break;
                case RelativeLayout.ALIGN_PARENT_LEFT://9
                    layout.addRule(RelativeLayout.ALIGN_PARENT_START, anchor);
                    break;
                case RelativeLayout.ALIGN_PARENT_RIGHT://11
                    layout.addRule(RelativeLayout.ALIGN_PARENT_END, anchor);
                    break;
                case RelativeLayout.ALIGN_LEFT://5
                    layout.addRule(RelativeLayout.ALIGN_START, anchor);
                    break;
                case RelativeLayout.ALIGN_RIGHT://7
                    layout.addRule(RelativeLayout.ALIGN_END, anchor);

                    break;
            }
        }
        layout.addRule(verb, anchor);
    }

    public static Drawable[] getCompoundDrawables(TextView textView) {
        // On KITKAT and newer the array runs start, top, end, bottom; below it left, top, right,
        // bottom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return textView.getCompoundDrawablesRelative();
        } else {
            return textView.getCompoundDrawables();
        }
    }

    public static void setCompoundDrawablesWithIntrinsicBounds(TextView textView,
                                                               @DrawableRes int start, @DrawableRes int top,
                                                               @DrawableRes int end, @DrawableRes int bottom) {
        // Below KITKAT start and end are used as left and right, so they do not mirror under RTL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);
        }
    }

    public static void setCompoundDrawablesWithIntrinsicBounds(TextView textView,
                                                               @Nullable Drawable start, @Nullable Drawable top,
                                                               @Nullable Drawable end, @Nullable Drawable bottom) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);
        }
    }

    public static void setCompoundDrawables(TextView textView,
                                            @Nullable Drawable start, @Nullable Drawable top,
                                            @Nullable Drawable end, @Nullable Drawable bottom) {
        // Bounds are not computed here, so non-null drawables need their bounds set beforehand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            textView.setCompoundDrawablesRelative(start, top, end, bottom);
        } else {
            textView.setCompoundDrawables(start, top, end, bottom);
        }
    }

    /**
     * Under an RTL default locale the numbers swap: current 3 and total 10 give 10/3 instead of
     * 3/10.
     */
    public static String getCountFormat(int current, int total) {
        if (isRtlLayout()) {
            return total + COUNT_SEPARATOR + current;
        }
        return current + COUNT_SEPARATOR + total;
    }

    public static String getCountFormat(long current, long total) {
        if (isRtlLayout()) {
            return total + COUNT_SEPARATOR + current;
        }
        return current + COUNT_SEPARATOR + total;
    }

    public static Spannable getCountFormat(int current, int total, Object currentSpan, Object totalSpan) {
        return getSpannable(currentSpan, totalSpan, String.valueOf(current), String.valueOf(total));
    }

    public static Spannable getCountFormat(long current, long total, Object currentSpan, Object totalSpan) {
        return getSpannable(currentSpan, totalSpan, String.valueOf(current), String.valueOf(total));
    }

    /**
     * Passes a null totalSpan, so only the current number is styled.
     */
    public static Spannable getCountFormat(int current, int total, Object currentSpan) {
        return getSpannable(currentSpan, null, String.valueOf(current), String.valueOf(total));
    }

    public static Spannable getCountFormat(long current, long total, Object currentSpan) {
        return getSpannable(currentSpan, null, String.valueOf(current), String.valueOf(total));
    }

    private static Spannable getSpannable(Object currentSpan, Object totalSpan,
                                          String current, String total) {
        boolean isRtl = isRtlLayout();
        String formatStr;
        if (isRtl) {
            formatStr = total + COUNT_SEPARATOR + current;
        } else {
            formatStr = current + COUNT_SEPARATOR + total;
        }
        Spannable span = new SpannableString(formatStr);
        int currentLen = current.length();
        int totalLen = total.length();

        // Example with current "3" and total "10": LTR text 3/10 gives current [0,1) and total
        // [1,4), covering "/10"; RTL text 10/3 gives total [0,3), covering "10/", and current
        // [3,4).
        int currentStart = 0;
        int totalStart = 0;
        if (isRtl) {
            currentStart = totalLen + 1;
        } else {
            totalStart = currentLen;
        }
        int currentEnd = currentStart + currentLen;
        // The total span also covers the separator
        int totalEnd = totalStart + totalLen + 1;
        // A null span is skipped, leaving that part unstyled.
        if (currentSpan != null) {
            span.setSpan(currentSpan, currentStart, currentEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (totalSpan != null) {
            span.setSpan(totalSpan, totalStart, totalEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
