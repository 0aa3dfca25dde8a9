/*
 * Unit tests for standalone library classes under Robolectric: the interval sequence of a p
 * instance, RtlCompat's locale-aware formatting and layout helpers, WebViewHelper, FrameEvent
 * merging, the pressed-state views, the keyboard resize workaround and CallbackHolder's
 * registration with a recycler. Each test builds its own objects. The default Locale and the
 * WebViewHelper singleton are shared state; the locale is restored in finally.
 */
package com.syvitia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spannable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.collection.ArrayMap;

import com.google.api.client.util.p;
import com.syvitia.android.view.PressedImageButton;
import com.syvitia.android.view.PressedRelativeLayout;
import com.syvitia.android.view.RtlCompat;
import com.syvitia.android.web.AndroidBug5497Workaround;
import com.syvitia.android.web.WebViewHelper;
import com.syvitia.callback.ResultCallback;
import com.syvitia.libstatistics.control.model.FrameEvent;
import com.syvitia.recycler.CallbackHolder;
import com.syvitia.recycler.DefaultApiRecycler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    @Test
    public void backOffGrowsWithinItsRandomizationUpToTheMaximumThenStops() throws Exception {
        // The clock reads from a one-element array, so the test can move time forward; it starts
        // at zero nanoseconds.
        long[] nanos = {0};
        p backOff = new p.Builder().setInitialIntervalMillis(100).setRandomizationFactor(0.5).setMultiplier(2.0)
                .setMaxIntervalMillis(1000).setMaxElapsedTimeMillis(5000).setNanoClock(() -> nanos[0]).build();
        // The expected base intervals start at 100 ms, double on each call and stop at the 1000 ms
        // maximum: 100, 200, 400, 800, then 1000 twice. With a randomization of 0.5, each value
        // must lie within half to one and a half times its base; for example, 400 allows 200 to
        // 600.
        for (int interval : new int[]{100, 200, 400, 800, 1000, 1000}) {
            long next = backOff.nextBackOffMillis();
            assertTrue(interval + ": " + next, next >= interval / 2 && next <= interval * 3 / 2);
        }
        // 5001 ms of elapsed time is past the 5000 ms limit, so the next call gives -1. After
        // reset the interval is back at 100 and the next call is no longer -1, even though the
        // clock stays at 5001 ms.
        nanos[0] = 5001_000_000L;
        assertEquals(-1, backOff.nextBackOffMillis());
        backOff.reset();
        assertEquals(100, backOff.getCurrentIntervalMillis());
        assertTrue(backOff.nextBackOffMillis() != -1);
    }

    @Test
    public void rtlCompatOrdersCountsSpansAndRules() {
        Object current = new Object();
        Object total = new Object();
        // In the default locale the text reads current/total: current ends at index 1 and total
        // begins at index 1, the slash.
        Spannable ltr = RtlCompat.getCountFormat(3, 12, current, total);
        assertEquals("3/12", ltr.toString());
        assertEquals(1, ltr.getSpanEnd(current));
        assertEquals(1, ltr.getSpanStart(total));
        Locale before = Locale.getDefault();
        // An Arabic default locale reverses the order to total/current, so in "12/3" current
        // starts and total ends at index 3, the slash. The locale is JVM-wide, so it is put back
        // in finally.
        Locale.setDefault(new Locale("ar"));
        try {
            Spannable rtl = RtlCompat.getCountFormat(3L, 12L, current, total);
            assertEquals("12/3", rtl.toString());
            assertEquals(3, rtl.getSpanStart(current));
            assertEquals(3, rtl.getSpanEnd(total));
            assertEquals("12/3", RtlCompat.getCountFormat(3, 12));
            // In a right-to-left locale, dateFormat prefixes the pattern with RTL_RLM.
            assertEquals(RtlCompat.RTL_RLM + "yyyy", RtlCompat.dateFormat("yyyy"));
        } finally {
            Locale.setDefault(before);
        }

        ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(1, 1);
        RtlCompat.setMarginStart(margins, 7);
        RtlCompat.setMarginEnd(margins, 9);
        assertEquals(7, RtlCompat.getMarginStart(margins));
        assertEquals(9, RtlCompat.getMarginEnd(margins));

        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(1, 1);
        // Adding LEFT_OF also sets START_OF to the same anchor, while BELOW is set alone and
        // END_OF stays 0.
        RtlCompat.addRules(layout, RelativeLayout.LEFT_OF, 5);
        RtlCompat.addRules(layout, RelativeLayout.BELOW, 6);
        assertEquals(5, layout.getRules()[RelativeLayout.START_OF]);
        assertEquals(5, layout.getRules()[RelativeLayout.LEFT_OF]);
        assertEquals(6, layout.getRules()[RelativeLayout.BELOW]);
        assertEquals(0, layout.getRules()[RelativeLayout.END_OF]);
    }

    @Test
    public void webViewHelperMakesAConfiguredWebView() {
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        // initWeb keeps the WebView it creates, so getWebView returns the same instance; it also
        // enables JavaScript, blocks network images and sets the height to match the parent.
        WebView web = WebViewHelper.getInstance().initWeb(context);
        assertSame(web, WebViewHelper.getInstance().getWebView());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getBlockNetworkImage());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().height);
    }

    @Test
    public void frameEventsCombineIntoAWeightedMean() {
        FrameEvent event = new FrameEvent("e1");
        // The first argument is the weight: merging (2,10) and (2,4) gives count 4 and mean (2*10
        // + 2*4) / 4 = 7, written as e1*7*4+.
        event.conbindFrameEvent(2, 10);
        event.conbindFrameEvent(2, 4);
        assertEquals("e1*7*4+", event.toString());
    }

    @Test
    public void pressedViewsPaintThePressedStateAndDimWhenDisabled() {
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        PressedImageButton button = new PressedImageButton(context);
        // The colour value itself is passed here; pressing paints it as a ColorDrawable
        // background, and releasing sets the colour to 0.
        button.setPressColorId(0xFF546E7A);
        button.setPressed(true);
        assertEquals(0xFF546E7A, ((ColorDrawable) button.getBackground()).getColor());
        button.setPressed(false);
        assertEquals(0, ((ColorDrawable) button.getBackground()).getColor());
        // Disabling adds a colour filter only after setTintDisabled(true), and enabling again
        // removes it.
        button.setEnabled(false);
        assertNull(button.getColorFilter());
        button.setTintDisabled(true);
        button.setEnabled(false);
        assertNotNull(button.getColorFilter());
        button.setEnabled(true);
        assertNull(button.getColorFilter());

        PressedRelativeLayout layout = new PressedRelativeLayout(context);
        layout.setPressColorId(0xFFBDBDBD);
        layout.setPressed(true);
        assertEquals(0xFFBDBDBD, ((ColorDrawable) layout.getBackground()).getColor());
        layout.setPressed(false);
        assertEquals(0, ((ColorDrawable) layout.getBackground()).getColor());
    }

    /** A content view whose visible frame the test sets, as a keyboard would. */
    static class Content extends FrameLayout {
        int visibleHeight;

        Content(Context context) {
            super(context);
        }

        @Override
        public void getWindowVisibleDisplayFrame(Rect outRect) {
            outRect.set(0, 0, getRootView().getWidth(), visibleHeight);
        }
    }

    @Test
    public void keyboardWorkaroundShrinksTheContentWhileTheKeyboardShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Content content = new Content(activity);
        activity.setContentView(content);
        shadowOf(Looper.getMainLooper()).idle();
        List<Boolean> states = new ArrayList<>();
        // Every change in keyboard state is appended to states, so the list records the order of
        // shown and hidden reports.
        AndroidBug5497Workaround workaround = AndroidBug5497Workaround.assistActivity(activity, states::add);
        int root = content.getRootView().getHeight();

        // A visible frame one third of the root height counts as the keyboard showing: the content
        // height is set to that value and a layout is requested. Restoring the full height grows
        // the content back above half the root and reports false.
        content.visibleHeight = root / 3;
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(root / 3, content.getLayoutParams().height);
        assertTrue(content.isLayoutRequested());
        content.visibleHeight = root;
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(content.getLayoutParams().height > root / 2);
        assertEquals("[true, false]", states.toString());

        // The screen goes off and on again: the pass right after screen-on is skipped, then the
        // keyboard resizes the content again.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idling delivers both broadcasts before the layout passes. The first pass after screen-on
        // adds nothing to states; the next pass, with a third-height frame, adds true.
        shadowOf(Looper.getMainLooper()).idle();
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        content.visibleHeight = root / 3;
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("[true, false, true]", states.toString());
        // Unregisters from the same activity it was attached to.
        workaround.unregister(activity);
    }

    @Test
    public void callbackHolderRegistersAndReleasesOnce() {
        DefaultApiRecycler recycler = new DefaultApiRecycler();
        ResultCallback<String> callback = new ResultCallback<String>(recycler) {
            @Override
            public void onResult(int code, String result) {
            }
        };
        // Wrapping registers the callback in the recycler's callbacks map. release returns the
        // callback and removes that entry, so a second release returns null, and wrapping null
        // yields null.
        CallbackHolder<String> holder = CallbackHolder.wrap(callback);
        ArrayMap<?, ?> held = ReflectionHelpers.getField(recycler, "callbacks");
        assertEquals(1, held.size());
        assertSame(callback, holder.release());
        assertEquals(0, held.size());
        assertNull(holder.release());
        assertNull(CallbackHolder.wrap(null));
    }
}
