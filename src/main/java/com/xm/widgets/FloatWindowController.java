/*
 * Manages a draggable overlay ball: the constructor measures the screen, builds two overlay
 * layouts (the ball and a hide target), and adds the ball window hidden until show() is called.
 * Touch events flow through onTouch: a drag moves the ball and adds the hide target, and a release
 * checks whether the ball sits fully inside the target (hiding it and setting
 * SYRIVIOData.mIsUserHidenFloat), removes the target, animates the ball to the nearer side via
 * DockAnimatorListener and schedules a HideTask five seconds later. The moved flag links onTouch
 * with FloatClickListener, which ignores taps that ended a drag.
 */
package com.xm.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.xm.sdk.SYRIVIOData;
import com.xm.util.ResourceUtil;
import com.xm.util.XMUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮球：可拖动，松手后贴边，拖入删除区域后隐藏。
 */
public final class FloatWindowController implements View.OnTouchListener {
    /**
     * Layout of the ball window; package-visible so DockAnimatorListener can move it, and read
     * back by onTouch for the hit test and the docking side.
     */
    WindowManager.LayoutParams floatParams;
    /**
     * Layout of the hide target window, which the constructor centres horizontally and places
     * about two thirds down the screen.
     */
    private WindowManager.LayoutParams hiddenParams;
    View floatView;
    private View hiddenView;
    WindowManager windowManager;
    private Context context;
    /**
     * True while hiddenView is attached to the window manager; it guards addView on drag and
     * removeView on release so each runs once per gesture.
     */
    private boolean hintAdded;
    private Timer timer;
    /**
     * Ball edge in pixels (50 dp); the hit test treats the ball as a floatSize square starting at
     * floatParams x and y.
     */
    private int floatSize;
    /**
     * Side of the square hide area, three ball sizes.
     */
    private int hiddenSize;
    private TimerTask hideTask;
    /**
     * Offset of 35 dp used both to place the target window and to centre the hide area on it.
     */
    private int floatRadius;
    /**
     * Status bar height in pixels, or -1 when the platform dimen is not found; subtracted from the
     * y of each drag.
     */
    private int statusBarHeight;
    private int screenWidth;
    private int screenHeight;
    private boolean hideScheduled;
    /**
     * Touch point inside the ball at ACTION_DOWN; subtracting it from raw coordinates keeps the
     * same grab point of the ball under the finger while dragging.
     */
    private float touchStartX;
    private float touchStartY;
    /**
     * Set when a move passes the 3 px threshold and cleared on each ACTION_DOWN;
     * FloatClickListener reads it to tell drags from taps.
     */
    boolean moved;
    /**
     * Side chosen on the last release; it picks the animation target 0 or screenWidth.
     */
    private boolean dockedRight;
    private static int FLOAT_PERMISSION_REQUEST_CODE;
    /**
     * Built without a looper argument, so it binds to the looper of the thread that creates the
     * controller; HideTask posts message 0 here from the timer thread.
     */
    Handler handler = new Handler() {
        private FloatWindowController controller;
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    public FloatWindowController(Context context) {
        this.context = context;
        floatRadius =  XMUtils.dpToPx(this.context, 35);
        floatSize =  XMUtils.dpToPx(this.context, 50);
        hiddenSize = floatSize * 3;
        // Looks up the platform status_bar_height dimen; an identifier of 0 means not found and
        // leaves -1.
        statusBarHeight = context.getResources().getIdentifier("status_bar_height", "dimen", "android") > 0 ? context.getResources().getDimensionPixelSize(context.getResources().getIdentifier("status_bar_height", "dimen", "android")) : -1;
        timer = new Timer();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Screen size is read before createLayoutParams, whose default y is screenHeight / 2; with
        // the calls reversed both windows would start at y 0.
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        floatParams = createLayoutParams();
        hiddenParams = createLayoutParams();
        floatView = View.inflate(this.context, ResourceUtil.getIdentifier(this.context, "layout", "xm_layout_float_view"), null);
        hiddenView = View.inflate(this.context, ResourceUtil.getIdentifier(this.context, "layout", "xm_layout_float_hiden"), null);
        // The ball window is attached once here and afterwards only toggled between GONE and
        // VISIBLE; the hide target is attached per drag instead.
        windowManager.addView(floatView, floatParams);
        floatView.setVisibility(View.GONE);
        // Places the target so its centre, offset by floatRadius, sits at half width and two
        // thirds height: on a 1080×1920 screen with floatRadius 70 this gives x 470 and y 1280 −
        // 70 = 1210.
        hiddenParams.x = screenWidth / 2 - floatRadius;
        hiddenParams.y = (screenHeight / 3 << 1) - floatRadius;
        // onTouch returns false, so after a release the view still runs its own click handling and
        // FloatClickListener fires.
        floatView.setOnTouchListener(this);
        floatView.setOnClickListener(new FloatClickListener(this));
    }

    /**
     * Repeats the constructor's setup, but takes the status bar height from XMUtils.
     */
    private void init(Context context) {
        floatRadius =  XMUtils.dpToPx(this.context, 35);
        floatSize =  XMUtils.dpToPx(this.context, 50);
        hiddenSize = floatSize * 3;
        statusBarHeight = XMUtils.getStatusBarHeight(this.context);
        timer = new Timer();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        floatParams = createLayoutParams();
        hiddenParams = createLayoutParams();
        floatView = View.inflate(this.context, ResourceUtil.getIdentifier(this.context, "layout", "xm_layout_float_view"), null);
        hiddenView = View.inflate(this.context, ResourceUtil.getIdentifier(this.context, "layout", "xm_layout_float_hiden"), null);
        windowManager.addView(floatView, floatParams);
        floatView.setVisibility(View.GONE);
        hiddenParams.x = screenWidth / 2 - floatRadius;
        hiddenParams.y = (screenHeight / 3 << 1) - floatRadius;
        floatView.setOnTouchListener(this);
        floatView.setOnClickListener(new FloatClickListener(this));
    }

    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // Window type by API level: application overlay from Android O, toast type from KitKat,
        // phone type below that.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the app's own windows beneath the overlay.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Top-left gravity makes x and y plain pixel offsets from the top-left corner, which the
        // drag and hit-test math assume.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = screenHeight / 2;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Raw coordinates are screen-absolute, while getX and getY below are relative to the ball
        // view.
        int touchX = (int) event.getRawX();
        int touchY = (int) event.getRawY();
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartY = event.getY();
                // Each press restores full opacity before any move.
                floatParams.alpha = 1.0F;
                windowManager.updateViewLayout(floatView, floatParams);
                moved = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL://	event系统取消
                // The hit test runs only while the ball has not been hidden by the user; once it
                // succeeds the flag stays set and later releases skip it.
                if (SYRIVIOData.mIsUserHidenFloat == false) {
                    int floatLeft = floatParams.x;
                    int floatRight = floatLeft + floatSize;
                    int floatTop = floatParams.y;
                    int floatBottom = floatTop + floatSize;
                    // Hide area is a hiddenSize square centred on the target: with floatSize 100,
                    // floatRadius 70 and the target at (470, 1210) it spans x 390..690 and y
                    // 1130..1430, so the ball hides only when its x lies in 391..589 and its y in
                    // 1131..1329.
                    int hideLeft = hiddenParams.x + floatRadius - floatSize * 3/2;
                    int hideRight = hideLeft + hiddenSize;
                    int hideTop = hiddenParams.y + floatRadius - floatSize * 3/2;
                    int hideBottom = hideTop + hiddenSize;
                    if(hideLeft < floatLeft && floatRight < hideRight && hideTop < floatTop && hideBottom > floatBottom) {
                        hide();
                        SYRIVIOData.mIsUserHidenFloat = true;
                    }
                }
                // Removes the target only if a move added it, so a plain tap does not call
                // removeView on a view that is not attached.
                if (hintAdded) {
                    windowManager.removeView(hiddenView);
                    hintAdded = !hintAdded;
                }

                // Ball x left of mid-screen docks left, otherwise right; the animation runs 200 ms
                // from the current x to 0 or screenWidth, stepped by DockAnimatorListener.
                if (floatParams.x < screenWidth / 2) {
                    dockedRight = false;
                } else if (floatParams.x >= screenWidth / 2) {
                    dockedRight = true;
                }
                ValueAnimator animator = ValueAnimator.ofInt(floatParams.x, dockedRight ? screenWidth : 0);
                int duration = 200;
                animator.setDuration(duration);
                animator.addUpdateListener(new DockAnimatorListener(this));
                animator.start();
                hideScheduled = true;
                // Any pending HideTask is cancelled first, so repeated releases leave one
                // countdown pending; a fresh task is built because a TimerTask cannot be scheduled
                // twice.
                if (hideTask != null) {
                    try {
                        hideTask.cancel();
                        hideTask = null;
                    } catch (Exception e) {
                    }
                }

                hideTask = new HideTask(this);
                if (hideScheduled) {
                    long delay = 5000L;
                    timer.schedule(hideTask, delay);
                }
                // Clearing the grab offsets leaves the next ACTION_DOWN to set them again.
                touchStartY = 0F;
                touchStartX = 0F;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveStartX = event.getX();
                float moveStartY = event.getY();
                // The hide target appears on the first move event of a gesture, even before the
                // move threshold is passed.
                if (!hintAdded) {
                    windowManager.addView(hiddenView, hiddenParams);
                    hintAdded = !hintAdded;
                }

                // Only when both the x and the y offset from the press point exceed 3 px does the
                // ball move and count as dragged; smaller jitter keeps the gesture a tap.
                if (Math.abs(touchStartX - moveStartX) > 3 && Math.abs(touchStartY - moveStartY) > 3) { //防止按下去后，出现updateViewLayout的内侧
                    moved = true;
                    floatParams.x = (int) (touchX - touchStartX);
                    floatParams.y = (int) (touchY - touchStartY - statusBarHeight);
                    windowManager.updateViewLayout(floatView, floatParams);
                }
                break;
        }
        // Returning false lets the view's own touch handling still see the events, which is how
        // the click listener fires.
        return false;
    }

    /**
     * Same countdown as the release path in onTouch: cancels any pending HideTask and schedules a
     * new one 5000 ms later on the shared timer.
     */
    private void scheduleHide() {
        hideScheduled = true;
        if (hideTask != null) {
            try {
                hideTask.cancel();
                hideTask = null;
            } catch (Exception e) {
            }
        }

        hideTask = new HideTask(this);
        if (hideScheduled) {
            long delay = 5000L;
            timer.schedule(hideTask, delay);
        }
    }


    /**
     * The ball window stays attached throughout, so show and hide only toggle its visibility and
     * can be called in any order.
     */
    public final void show() {
        if (floatView != null) {
            floatView.setVisibility(View.VISIBLE);
        }
    }
    public final void hide() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }


    public static void reset() {
    }

    /**
     * 动画到屏幕边缘
     */
    private void animateToEdge() {
        // Uses dockedRight as already stored instead of recomputing it, so the side must be set
        // before this runs, as the release path does.
        int startX = floatParams.x;
        int targetX = dockedRight ? screenWidth : 0;

        ValueAnimator animator = ValueAnimator.ofInt(startX, targetX);
        int duration = 200;
        animator.setDuration(duration);
        animator.addUpdateListener(new DockAnimatorListener(this));
        animator.start();
    }
    /*
     * Helpers
     */

    /**
     * 检查浮球是否已完全进入删除区域，并做出对应的处理。
     */
    private void checkHideArea() {
        // Same test as the release path in onTouch; the half side hiddenSize / 2 equals floatSize
        // * 3 / 2 because hiddenSize is floatSize * 3.
        int floatViewRectLeft = floatParams.x;
        int floatViewRectRight = floatViewRectLeft + floatSize;
        int floatViewRectTop = floatParams.y;
        int floatViewRectBottom = floatViewRectTop + floatSize;
        // 删除区域的边界
        int hideCircleRectLeft = hiddenParams.x  + floatRadius - hiddenSize / 2;
        int hideCircleRectRight = hideCircleRectLeft + hiddenSize;
        int hideCircleRectTop = hiddenParams.y + floatRadius - hiddenSize / 2;
        int hideCircleRectBottom = hideCircleRectTop + hiddenSize;

        if (hideCircleRectLeft < floatViewRectLeft && floatViewRectRight < hideCircleRectRight
                && hideCircleRectTop < floatViewRectTop && hideCircleRectBottom > floatViewRectBottom) {
            //完全在区域内
            hide();
            SYRIVIOData.mIsUserHidenFloat = true;
        }
    }


}
