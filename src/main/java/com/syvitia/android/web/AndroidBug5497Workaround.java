/*
 * Resizes an activity's content view so that it shrinks to the visible window area when the soft
 * keyboard opens and grows back when the keyboard closes. Construction takes the first child of
 * the android.R.id.content frame, attaches a global-layout listener to it and registers a receiver
 * for screen-on, screen-off and user-present broadcasts. On each layout pass the listener skips
 * work while the flags set by that receiver are raised. Otherwise it compares the visible display
 * frame with the root height, sets the child's layout height and reports the keyboard state to an
 * optional Listener. The receiver stays registered until unregister is called.
 */
package com.syvitia.android.web;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.syvitia.android.util.DisplayUtil;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.WeGamersUtil;

public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    private View mChildOfContent;
    /**
     * Height of the visible frame at the last resize. It starts at 0, so the first layout pass
     * with a non-zero frame always resizes.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private Activity activity;
    private Listener mListener;
    private OnScreenListener mScreenListener;
    /**
     * Raised by the screen-on and user-present broadcasts. A layout pass that finds it raised
     * lowers it and skips resizing. A pass skipped because WeGamersUtil reports a lock raises it
     * instead, so the next pass is skipped too.
     */
    private boolean isLockScreen;
    /**
     * True from a screen-off broadcast until the next screen-on broadcast.
     */
    private boolean isLockScreenOff;
    private ScreenBroadcastReceiver mReceiver;

    /**
     * Construction registers both the layout listener and the broadcast receiver straight away.
     */
    public static AndroidBug5497Workaround assistActivity (Activity activity) {
        return new AndroidBug5497Workaround(activity);
    }

    /**
     * setListener runs initGlobal again, which detaches the listener and attaches it again to the
     * same child.
     */
    public static AndroidBug5497Workaround assistActivity (Activity activity, Listener listener) {
        AndroidBug5497Workaround ret = new AndroidBug5497Workaround(activity);
        ret.setListener(listener);
        return  ret;
    }

    private AndroidBug5497Workaround(Activity activity)
    {
        this.activity = activity;
        initGlobal();
        // The cast expects FrameLayout params because the child's parent is the content
        // FrameLayout. possiblyResizeChildOfContent changes this same object's height.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        mReceiver = new ScreenBroadcastReceiver();
        startScreenBroadcastReceiver(activity, mReceiver);
    }

    /**
     * The first call creates the listener. Later calls detach it from the current child before
     * fetching the child again, so it is attached once, not stacked.
     */
    private void initGlobal() {
        if (globalLayoutListener == null) {
            globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // While the screen is off every layout pass returns here without resizing; the
                    // screen-on broadcast sets the flag back to false.
                    if (isLockScreenOff) {
                        MLog.d("AndroidBug5497Workaround is lock screen off1");
                        return ;
                    }
                    if (WeGamersUtil.isLockScreen(activity) || isLockScreen) {
                        MLog.d("AndroidBug5497Workaround is lock screen");
                        isLockScreen = !isLockScreen;
                        return;
                    }
                    MLog.d("AndroidBug5497Workaround onGlobalLayout");
                    possiblyResizeChildOfContent();
                }
            };
        } else {
            if (mChildOfContent != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mChildOfContent.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
                } else {
                    mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                }
            }
        }
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Example in portrait: root 1920 minus a status bar of 60 gives screenHeight 1860. A visible
     * frame of 1000 gives a difference of 860, which is more than 1860/4 = 465, so the keyboard
     * counts as open and the height becomes 1000. A visible frame of 1860 gives a difference of 0,
     * so the height returns to 1860. In landscape the threshold is half the height.
     */
    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int screenHeight = getRootShowHeight();
            int heightDifference = screenHeight - usableHeightNow;
            int diff = screenHeight / 4;
            boolean isLandscape;
            int orientation = activity.getResources().getConfiguration().orientation;
            if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                diff = screenHeight / 2;
                isLandscape = true;
            } else {
                isLandscape = false;
            }
            // Returns without updating usableHeightPrevious, so the next layout pass tries again
            // while the two orientations disagree.
            if (mScreenListener != null && isLandscape != mScreenListener.isLandscape()) {
                MLog.d("AndroidBug5497Workaround is lock screen off2");
                return;
            }

            if (heightDifference > diff) {
                // keyboard probably just became visible
                frameLayoutParams.height = screenHeight - heightDifference;
                if (mListener != null) {
                    mListener.onkeyboardState(true);
                }
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = screenHeight;
                if (mListener != null) {
                    mListener.onkeyboardState(false);
                }
            }
            mChildOfContent.requestLayout();
            // Stored only after a resize, so later passes with the same visible height do nothing.
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * 获取根视图显示高度
     */
    private int getRootShowHeight() {
        // In landscape this is the full root height; in portrait the status bar height is
        // subtracted first.
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return mChildOfContent.getRootView().getHeight();
        } else {
            return mChildOfContent.getRootView().getHeight() - getStatusBarHeight();
        }
    }

    /**
     * 获取可用高度
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        // The visible display frame leaves out the area covered by the keyboard and system bars,
        // so its height drops while the keyboard is shown.
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Looks up the system status bar dimension. If the lookup fails or gives zero, 20dp is
        // used instead.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        if (statusBarHeight == 0) {
            statusBarHeight = DisplayUtil.dp2px(20.0F);
        }
        return statusBarHeight;
    }

    /**
     * Only a non-null listener runs initGlobal again; passing null just clears mListener.
     */
    public void setListener(Listener listener) {
        if (listener != null) {
            initGlobal();
        }
        mListener = listener;
    }

    public interface Listener {
        void onkeyboardState(boolean open);
    }

    public void setScreenListener (OnScreenListener screenListener) {
        mScreenListener = screenListener;
    }

    public interface OnScreenListener {
        boolean isLandscape();
    }

    /**
     * The receiver was registered on the activity given at construction, so pass that same
     * context.
     */
    public void unregister (Context context) {
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
        }
    }

    // 接收屏幕广播
    class ScreenBroadcastReceiver extends BroadcastReceiver {

        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-on lowers the off flag and raises the lock flag. User-present raises the lock
            // flag, so one or more layout passes after unlocking are skipped.
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
                isLockScreen = true;
                isLockScreenOff = false;
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                isLockScreenOff = true;
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                isLockScreen = true;
            }
            MLog.d("AndroidBug5497Workaround action " + action);
        }

    }

    // 注册屏幕广播
    private void startScreenBroadcastReceiver(Context context, ScreenBroadcastReceiver receiver) {
        // Screen on and off broadcasts reach only receivers registered at runtime, which is why
        // registration happens here.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
    }


}
