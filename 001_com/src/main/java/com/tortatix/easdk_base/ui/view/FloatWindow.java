/*
 * Shows a draggable floating ball as an extra window through WindowManager, and tucks it half past
 * a screen edge once it has rested for a while. showFloatWindow inflates the layout, adds it at
 * one of the preset spots and schedules the delayed half-hide animation. The touch listener then
 * moves the window while dragging and, on release, treats the gesture as a tap or slides the ball
 * to an edge. Every position change writes mWindowParams and calls updateViewLayout, and the
 * animators and the listener share those params plus the display size and ball diameter measured
 * when the ball was shown. hideFloatWindow removes the window and drops the shared instance, so
 * the next getInstance builds a fresh one.
 */
package com.tortatix.easdk_base.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.utils.Logger;

import java.lang.reflect.Field;

/**
 * One instance is shared through getInstance; it keeps at most one ball window, which is up while
 * mFloatLayout is non-null and has a parent.
 */
public class FloatWindow {

    private Context mContext;
    private WindowManager mWindowManager;
    /**
     * Layout params of the ball window; x and y are its top-left corner in pixels because gravity
     * is START|TOP, and every drag and animation frame writes them before calling
     * updateViewLayout.
     */
    private WindowManager.LayoutParams mWindowParams;
    private View mFloatLayout;
    private ImageView mTouchBall;
    /**
     * Most recent delayed half-hide animator; held so a touch down or hideFloatWindow can cancel
     * it before or while it runs.
     */
    private ValueAnimator mHideHalfAnim;
    /**
     * Offset subtracted from every vertical bound and raw Y reading; initFloatWindow sets it to 0,
     * so the vertical bounds use the full display height as the code stands.
     */
    private int mSysBarHeight;
    private OnClickListener mOnClickListener;

    /**
     * Touch point relative to the ball's own top-left, captured on down, so dragging keeps the
     * same grip point under the finger.
     */
    private float mInViewX;
    private float mInViewY;

    /**
     * Screen position of the down event; compared with the up position to tell a tap from a drag.
     */
    private float mDownInScreenX;
    private float mDownInScreenY;

    /**
     * Latest finger position on screen after the rotation and bar corrections, from the last move
     * or the release.
     */
    private float mInScreenX;
    private float mInScreenY;

    private int mDisplayHeight;
    private int mDisplayWidth;
    /**
     * Measured width of the inflated layout, used as both width and height of the window; half of
     * it is how far the ball sits past an edge when tucked.
     */
    private int mFlowWindowDiameter;

    private static final String TAG = "----FloatWindow-----";
    /**
     * Tags telling the animators which coordinate to drive; any value other than ParamsX drives y.
     */
    private static int ParamsX = 1001;
    private static int ParamsY = 1002;

    private static FloatWindow sFloatWindow;

    /**
     * Lazily creates the shared instance; there is no synchronization, so calls are expected from
     * one thread such as the UI thread.
     */
    public static FloatWindow getInstance() {
        if (sFloatWindow == null) {
            sFloatWindow = new FloatWindow();
        }

        return sFloatWindow;
    }

    /**
     * Returns the app's display height from the default display metrics, or 0 when no
     * WindowManager is available, since a fresh DisplayMetrics starts at zero.
     */
    private int getDisplayHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }

        return dm.heightPixels;
    }

    /**
     * Same as getDisplayHeight but for the app's display width, which can be smaller than the
     * value getRealDisplayWidth returns.
     */
    private int getDisplayWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }

        return dm.widthPixels;
    }

    /**
     * Returns the full physical width from getRealMetrics; below API 17 or without a WindowManager
     * the fresh metrics are returned untouched, giving 0.
     */
    private int getRealDisplayWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        if (wm != null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealMetrics(dm);
            }
        }

        return dm.widthPixels;
    }

    /**
     * True when the default display is rotated 270 degrees; the touch handler uses it to shift raw
     * X readings.
     */
    private boolean isRotation270() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();

        return rotation == Surface.ROTATION_270;
    }

    /**
     * Looks up the status_bar_height dimension id by reflection on the internal R$dimen class and
     * converts it to pixels; any failure along the way is printed and yields 0.
     */
    private int getSysBarHeight() {
        int height = 0;

        try{
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            height = mContext.getResources().getDimensionPixelSize(x);
        } catch(Exception e){
            e.printStackTrace();
        }

        return height;
    }

    /**
     * Animates one coordinate from from to to after a 6000 ms delay, pushing the layout on each
     * frame, and dims the ball to half opacity when it starts. Example: width 1080, diameter 120,
     * a ball at x 960 moves to 1020, leaving half of it past the right edge. Each call replaces
     * mHideHalfAnim, so only the latest animator can be cancelled through that field.
     */
    private void hideHalfAnim(final int param, int from, int to) {
        mHideHalfAnim = ValueAnimator.ofInt(from, to);
        mHideHalfAnim.setStartDelay(6000);
        mHideHalfAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();

                if (param == ParamsX) {
                    mWindowParams.x = value;
                } else {
                    mWindowParams.y = value;
                }
                updateViewLayout();
            }
        });
        mHideHalfAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mFloatLayout.setAlpha(0.5f);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mHideHalfAnim.start();
    }

    /**
     * Reads the display size, inflates the ball layout with the touch listener attached, measures
     * it to get the diameter and builds window params sized to that diameter; it does not add the
     * window. Without an inflater it returns early and mFloatLayout stays null.
     */
    private void initFloatWindow() {
        mDisplayHeight = getDisplayHeight();
        mDisplayWidth = getDisplayWidth();
        mSysBarHeight = 0;

        LayoutInflater inflater = LayoutInflater.from(mContext);

        if (inflater == null) return;

        mFloatLayout = inflater.inflate(ResourceHelper.getLayout(mContext, "ea_float_layout"), null);
        mTouchBall = mFloatLayout.findViewById(ResourceHelper.getId(mContext, "touch_ball"));
        mFloatLayout.setOnTouchListener(new FloatViewListener());
        // Measuring with UNSPECIFIED lets the layout report its natural size before it has a
        // parent, which fixes the diameter before the window is added.
        mFloatLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mFlowWindowDiameter = mFloatLayout.getMeasuredWidth();

        mWindowParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mWindowParams.format = PixelFormat.RGBA_8888;
        // Not focusable leaves key input to the window underneath, and no layout limits lets x and
        // y go negative or past the screen, which the half-hidden positions need.
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        mWindowParams.gravity = Gravity.START | Gravity.TOP;
        mWindowParams.width = mFlowWindowDiameter;
        mWindowParams.height = mFlowWindowDiameter;

        Logger.log("mDisplayHeight:" + mDisplayHeight);
        Logger.log("mReaDisplayHeight:" + getRealDisplayWidth());
        Logger.log("mDisplayWidth:" + mDisplayWidth);
        Logger.log("mFlowWindowDiameter:" + mFlowWindowDiameter);
    }

    /**
     * Resets full opacity, places the window at (x, y), adds it, then schedules the half-hide
     * along the given coordinate from from to to.
     */
    private void initFloatWindowParams(int param, int x, int y, int from, int to) {
        mFloatLayout.setAlpha(1f);
        mWindowParams.x = x;
        mWindowParams.y = y;

        try {
            // If addView fails, the layout is dropped, so that a later show builds it again.
            mWindowManager.addView(mFloatLayout, mWindowParams);
        } catch (Exception e) {
            Logger.log("error addView:" + e.getMessage());
            mFloatLayout = null;
            mTouchBall = null;
            return;
        }

        hideHalfAnim(param, from, to);
    }

    /**
     * Moves one coordinate to an edge in 100 ms; when that ends it swaps in the normal drawable
     * and schedules the half-hide from wherever the ball stopped.
     */
    private void slideAnim(final int param, final int from, final int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();

                if (param == ParamsX) {
                    mWindowParams.x = value;
                } else {
                    mWindowParams.y = value;
                }
                updateViewLayout();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The window may have been hidden while the ball slid.
                if (mTouchBall == null) {
                    return;
                }
                mTouchBall.setImageResource(ResourceHelper.getDrawable(mContext, "ea_dot_n"));

                int pFrom;
                int pTo;

                // The slide's direction picks the tuck edge: moving toward larger values ends half
                // past the right or bottom edge, otherwise half past the left or top. Example: a
                // slide of y from 300 to 0 has from greater than to, so pTo is minus half the
                // diameter.
                if (param == ParamsX) {
                    if (from <= to) {
                        pFrom = mWindowParams.x;
                        pTo = mDisplayWidth - mFlowWindowDiameter / 2;
                    } else {
                        pFrom = mWindowParams.x;
                        pTo = - mFlowWindowDiameter / 2;
                    }
                } else {
                    if (from <= to) {
                        pFrom = mWindowParams.y;
                        pTo = mDisplayHeight - mSysBarHeight - mFlowWindowDiameter / 2;
                    } else {
                        pFrom = mWindowParams.y;
                        pTo = - mFlowWindowDiameter / 2;
                    }
                }

                hideHalfAnim(param, pFrom, pTo);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Pushes mWindowParams to the window; exceptions, such as when the view is no longer attached
     * after hideFloatWindow, are logged and ignored.
     */
    private void updateViewLayout() {
        try {
            mWindowManager.updateViewLayout(mFloatLayout, mWindowParams);
        } catch (Exception e) {
            Logger.log("error updateViewLayout:" + e.getMessage());
        }
    }

    /**
     * Stores the context and builds and adds the ball only when none exists; calling it again
     * while a ball is up changes nothing, even with a different preset.
     */
    public void showFloatWindow(Context context, final FloatWindowParams floatWindowParams) {
        mContext = context;

        if (mFloatLayout == null || mTouchBall == null) {
            initFloatWindow();

            DisplayMetrics outMetrics = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getMetrics(outMetrics);

            int param;
            int x;
            int y;
            int from;
            int to;

            // Each preset sets the start corner and the half-hide along one axis: side and corner
            // presets tuck sideways on x, while MidTop and MidBottom tuck on y. Example with width
            // 1080, height 1920, diameter 120: RightMid starts at x 960, y 900 and tucks x from
            // 960 to 1020.
            switch (floatWindowParams){
                case LeftTop:
                    param = ParamsX;
                    x = 0;
                    y = 0;
                    from = 0;
                    to = -mFlowWindowDiameter / 2;
                    break;
                case MidTop:
                    param = ParamsY;
                    x = mDisplayWidth / 2 - mFlowWindowDiameter / 2;
                    y = 0;
                    from = 0;
                    to = -mFlowWindowDiameter / 2;
                    break;
                case RightTop:
                    param = ParamsX;
                    x = mDisplayWidth - mFlowWindowDiameter;
                    y = 0;
                    from = mDisplayWidth - mFlowWindowDiameter;
                    to = mDisplayWidth - mFlowWindowDiameter / 2;
                    break;
                case LeftMid:
                    param = ParamsX;
                    x = 0;
                    y = (mDisplayHeight - mSysBarHeight) / 2 - mFlowWindowDiameter / 2;
                    from = 0;
                    to = -mFlowWindowDiameter / 2;
                    break;
                case RightMid:
                    param = ParamsX;
                    x = mDisplayWidth - mFlowWindowDiameter;
                    y = (mDisplayHeight - mSysBarHeight) / 2 - mFlowWindowDiameter / 2;
                    from = mDisplayWidth - mFlowWindowDiameter;
                    to = mDisplayWidth - mFlowWindowDiameter / 2;
                    break;
                case LeftBottom:
                    param = ParamsX;
                    x = 0;
                    y = mDisplayHeight - mSysBarHeight - mFlowWindowDiameter;
                    from = 0;
                    to = -mFlowWindowDiameter / 2;
                    break;
                case MidBottom:
                    param = ParamsY;
                    x = mDisplayWidth / 2 - mFlowWindowDiameter / 2;
                    y = mDisplayHeight - mSysBarHeight  - mFlowWindowDiameter;
                    from = mDisplayHeight - mSysBarHeight  - mFlowWindowDiameter;
                    to = mDisplayHeight - mSysBarHeight - mFlowWindowDiameter/ 2;
                    break;
                case RightBottom:
                    param = ParamsX;
                    x = mDisplayWidth - mFlowWindowDiameter;
                    y = mDisplayHeight - mSysBarHeight - mFlowWindowDiameter;
                    from = mDisplayWidth - mFlowWindowDiameter;
                    to = mDisplayWidth - mFlowWindowDiameter / 2;
                    break;
                default:
                    return;
            }

            initFloatWindowParams(param, x, y, from, to);
        }
    }

    /**
     * Brings the ball back after a tap set it GONE; does nothing unless the layout is currently
     * attached.
     */
    public void setFloatLayoutVisibility() {
        if (mFloatLayout != null && mFloatLayout.getParent() != null) {
            mFloatLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels the pending half-hide first so it stops writing params for a view about to go, then
     * removes the window at once and clears the fields and the shared instance. If removal throws,
     * everything stays set and the error is only logged.
     */
    public void hideFloatWindow() {
        if (mHideHalfAnim != null) {
            mHideHalfAnim.cancel();
            mHideHalfAnim = null;
        }

        if (mFloatLayout != null && mFloatLayout.getParent() != null) {
            try {
                mWindowManager.removeViewImmediate(mFloatLayout);
                mFloatLayout = null;
                mTouchBall = null;
                mOnClickListener = null;
                sFloatWindow = null;
            } catch (Exception e) {
                Logger.log("error removeView:" + e.getMessage());
            }
        }
    }

    /** Whether the ball is on the screen (it may be hidden by a tap meanwhile). */
    public boolean isShowing() {
        return mFloatLayout != null && mFloatLayout.getParent() != null;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void addOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * Callback run when a touch ends within 10 pixels of where it began on both axes.
     */
    public interface OnClickListener {
        public void click();
    }

    /**
     * Drives drag, tap and snap for the ball, reading and writing the outer instance's params and
     * state directly.
     */
    public class FloatViewListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Returning true for every action keeps the move and up events of the same gesture
            // coming to this listener.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stops any pending or running half-hide so it does not fight the drag; full
                    // opacity and the pressed drawable follow.
                    if (mHideHalfAnim != null) {
                        mHideHalfAnim.cancel();
                    }

                    mFloatLayout.setAlpha(1f);

                    mTouchBall.setImageResource(ResourceHelper.getDrawable(mContext, "ea_dot_p"));

                    //触摸点距离当前view(ball图标)的坐标
                    mInViewX = event.getX();
                    mInViewY = event.getY();
                    //触摸点按下去的位置
                    mDownInScreenX = isRotation270() ? event.getRawX() - (getRealDisplayWidth() - getDisplayWidth()) : event.getRawX();
                    mDownInScreenY = event.getRawY() - mSysBarHeight;
                    //触摸点距离屏幕的坐标
                    mInScreenX = mDownInScreenX;
                    mInScreenY = event.getRawY() - mSysBarHeight;

                    break;
                case MotionEvent.ACTION_MOVE:
                    mInScreenX = isRotation270() ? event.getRawX() - (getRealDisplayWidth() - getDisplayWidth()) : event.getRawX();
                    mInScreenY = event.getRawY() - mSysBarHeight;

                    // New top-left is the finger position minus the grip offset, then clamped so
                    // the whole ball stays on screen: x within 0 to width minus diameter, y within
                    // 0 to height minus bar minus diameter.
                    mWindowParams.x = (int) (mInScreenX - mInViewX);
                    mWindowParams.y = (int) (mInScreenY - mInViewY);

                    if (mWindowParams.x < 0) {
                        mWindowParams.x = 0;
                    }

                    if (mWindowParams.x > mDisplayWidth - mFlowWindowDiameter) {
                        mWindowParams.x = mDisplayWidth - mFlowWindowDiameter;
                    }

                    if (mWindowParams.y < 0) {
                        mWindowParams.y = 0;
                    }

                    if (mWindowParams.y > mDisplayHeight - mSysBarHeight - mFlowWindowDiameter) {
                        mWindowParams.y = mDisplayHeight - mSysBarHeight - mFlowWindowDiameter;
                    }

                    updateViewLayout();
                    break;
                case MotionEvent.ACTION_UP:
                    //触摸点距离当前view(ball图标)的坐标
                    mInViewX = event.getX();
                    mInViewY = event.getY();
                    //触摸点距离屏幕的坐标
                    mInScreenX = isRotation270() ? event.getRawX() - (getRealDisplayWidth() - getDisplayWidth()) : event.getRawX();
                    mInScreenY = event.getRawY() - mSysBarHeight;

                    // Unlike ACTION_MOVE, no clamping is applied to the release position before
                    // the edge checks below.
                    mWindowParams.x = (int) (mInScreenX - mInViewX);
                    mWindowParams.y = (int) (mInScreenY - mInViewY);

                    String edge = "";
                    int param;
                    int from;
                    int to;

                    // A tap is a release within 10 pixels of the down point on both axes. Example:
                    // down at (200, 400) and up at (205, 396) is a tap; up at (215, 400) is a
                    // drag.
                    if (Math.abs(mDownInScreenX - mInScreenX) < 10 && Math.abs(mDownInScreenY - mInScreenY) < 10) {
                        mTouchBall.setImageResource(ResourceHelper.getDrawable(mContext, "ea_dot_n"));

                        // After notifying the listener the tap hides the ball with GONE until
                        // setFloatLayoutVisibility shows it again; resting on an edge still
                        // schedules the half-hide, otherwise the ball is only dimmed.
                        mOnClickListener.click();
                        mFloatLayout.setVisibility(View.GONE);

                        if (mWindowParams.x ==  0) {
                            param = ParamsX;
                            from = mWindowParams.x;
                            to = -mFlowWindowDiameter / 2;
                        } else if (mWindowParams.x == mDisplayWidth - mFlowWindowDiameter) {
                            param = ParamsX;
                            from = mWindowParams.x;
                            to = mDisplayWidth - mFlowWindowDiameter / 2;
                        } else if (mWindowParams.y == 0) {
                            param = ParamsY;
                            from = mWindowParams.y;
                            to = -mFlowWindowDiameter / 2;
                        } else if (mWindowParams.y == mDisplayHeight - mSysBarHeight - mFlowWindowDiameter) {
                            param = ParamsY;
                            from = mWindowParams.y;
                            to = mDisplayHeight - mSysBarHeight - mFlowWindowDiameter / 2;
                        } else {
                            mFloatLayout.setAlpha(0.5f);
                            break;
                        }
                    } else {
                        // A drag released exactly on an edge tucks straight from there without a
                        // slide.
                        if (mWindowParams.x ==  0) {
                            mTouchBall.setImageResource(ResourceHelper.getDrawable(mContext, "ea_dot_n"));

                            param = ParamsX;
                            from = mWindowParams.x;
                            to = -mFlowWindowDiameter / 2;
                        } else if (mWindowParams.x == mDisplayWidth - mFlowWindowDiameter) {
                            mTouchBall.setImageResource(ResourceHelper.getDrawable(mContext, "ea_dot_n"));

                            param = ParamsX;
                            from = mWindowParams.x;
                            to = mDisplayWidth - mFlowWindowDiameter / 2;
                        } else if (mWindowParams.y == 0) {
                            mTouchBall.setImageResource(ResourceHelper.getDrawable(mContext, "ea_dot_n"));

                            param = ParamsY;
                            from = mWindowParams.y;
                            to = -mFlowWindowDiameter / 2;
                        } else if (mWindowParams.y == mDisplayHeight - mSysBarHeight - mFlowWindowDiameter) {
                            mTouchBall.setImageResource(ResourceHelper.getDrawable(mContext, "ea_dot_n"));

                            param = ParamsY;
                            from = mWindowParams.y;
                            to = mDisplayHeight - mSysBarHeight - mFlowWindowDiameter / 2;
                        } else {
                            // Slide to the nearer edge of the quarter of the screen the ball was released in
                            if (mWindowParams.x > (mDisplayWidth - mFlowWindowDiameter) / 2 || mWindowParams.y > (mDisplayHeight - mSysBarHeight - mFlowWindowDiameter) / 2) {
                                // Upper-right quarter: xBer is the distance to the right edge and
                                // yBer the distance to the top, each as a fraction of half the
                                // screen, and the smaller wins. Example with 1080 by 1920,
                                // diameter 120: x 900, y 300 gives xBer 0.33 and yBer 0.31, so the
                                // ball snaps to the top.
                                if (mWindowParams.x > (mDisplayWidth - mFlowWindowDiameter) / 2 && mWindowParams.y <= (mDisplayHeight - mSysBarHeight - mFlowWindowDiameter) / 2) {
                                    float yBer = (float) mWindowParams.y / ((float) (mDisplayHeight - mSysBarHeight) / 2);
                                    float xBer = (1 - (float) (mWindowParams.x - mDisplayWidth / 2) / ((float) mDisplayWidth / 2));

                                    if (xBer < yBer) {
                                        param = ParamsX;
                                        from = mWindowParams.x;
                                        to = mDisplayWidth - mFlowWindowDiameter;
                                        edge = "右上靠右";
                                    } else {
                                        param = ParamsY;
                                        from = mWindowParams.y;
                                        to = 0;
                                        edge = "右上靠上";
                                    }
                                } else if (mWindowParams.x <= (mDisplayWidth - mFlowWindowDiameter) / 2 && mWindowParams.y > (mDisplayHeight - mSysBarHeight - mFlowWindowDiameter) / 2) {
                                    // Lower-left quarter: xBer measures distance to the left edge
                                    // and 1 minus yBer distance to the bottom; a tie goes to the
                                    // bottom.
                                    float yBer = (float) (mWindowParams.y - (mDisplayHeight - mSysBarHeight) / 2) / ((float) (mDisplayHeight - mSysBarHeight) / 2);
                                    float xBer = (float) mWindowParams.x / ((float) mDisplayWidth / 2);

                                    if (xBer < 1 - yBer) {
                                        param = ParamsX;
                                        from = mWindowParams.x;
                                        to = 0;
                                        edge = "左下靠左";
                                    } else {
                                        param = ParamsY;
                                        from = mWindowParams.y;
                                        to = mDisplayHeight - mSysBarHeight - mFlowWindowDiameter;
                                        edge = "左下靠下";
                                    }
                                } else if (mWindowParams.x > (mDisplayWidth - mFlowWindowDiameter) / 2 && mWindowParams.y > (mDisplayHeight - mSysBarHeight - mFlowWindowDiameter) / 2) {
                                    // Lower-right quarter compares the right-edge fraction with
                                    // the bottom-edge fraction in the same way.
                                    float yBer = (float) (mWindowParams.y - (mDisplayHeight - mSysBarHeight) / 2) / ((float) (mDisplayHeight - mSysBarHeight) / 2);
                                    float xBer = (1 - (float) (mWindowParams.x - mDisplayWidth / 2) / ((float) mDisplayWidth / 2));

                                    if (xBer < 1 - yBer) {
                                        param = ParamsX;
                                        from = mWindowParams.x;
                                        to = mDisplayWidth - mFlowWindowDiameter;
                                        edge = "右下靠右";
                                    } else {
                                        param = ParamsY;
                                        from = mWindowParams.y;
                                        to = mDisplayHeight - mSysBarHeight - mFlowWindowDiameter;
                                        edge = "右下靠下";
                                    }
                                } else {
                                    break;
                                }
                            } else {
                                // Upper-left quarter: both fractions are distances to the left and
                                // top edges, and the left edge wins only when strictly nearer.
                                float yBer = (float) mWindowParams.y / ((float) (mDisplayHeight - mSysBarHeight) / 2);
                                float xBer = (float) mWindowParams.x / ((float) mDisplayWidth / 2);

                                if (xBer < yBer) {
                                    param = ParamsX;
                                    from = mWindowParams.x;
                                    to = 0;
                                    edge = "左上靠左";
                                } else {
                                    param = ParamsY;
                                    from = mWindowParams.y;
                                    to = 0;
                                    edge = "左上靠上";
                                }
                            }

                            // Logs a label naming the quarter and the chosen edge.
                            Logger.log(edge);

                            // The slide schedules the half-hide itself when it ends, so the break
                            // skips the shared hideHalfAnim call below.
                            slideAnim(param, from, to);
                            break;
                        }
                    }

                    // Tap on an edge or release on an edge: schedule the half-hide from the
                    // current edge with the usual 6000 ms delay.
                    hideHalfAnim(param, from, to);

                    break;
                default:
                    // Other actions, such as a cancel, are only logged; the params stay where the
                    // last move left them.
                    Logger.log(TAG + "MotionEvent" + " : " + "" + event.getAction());
            }

            return true;
        }
    }
}
