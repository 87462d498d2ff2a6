// Stand-in for the FloatWindow library's window implementation (not served by a registry): adds
// the view to WindowManager as an overlay, shows, hides and moves it, lets the user drag it, and
// hides it while the app is in the background unless desktop show was asked for.
package com.yhao.floatwindow;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

class FloatWindowImpl extends IFloatWindow {
    private final FloatWindow.Builder b;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private boolean added;
    private boolean showing;
    private int startedActivities;

    FloatWindowImpl(FloatWindow.Builder builder) {
        b = builder;
        windowManager = (WindowManager) b.context.getSystemService(Context.WINDOW_SERVICE);
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = b.width == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : b.width;
        params.height = b.height == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : b.height;
        params.x = b.x;
        params.y = b.y;
        if (b.moveType != 1) {
            b.view.setOnTouchListener(new DragListener());
        }
        if (!b.desktopShow && b.context instanceof Application) {
            ((Application) b.context).registerActivityLifecycleCallbacks(new ForegroundWatcher());
        }
    }

    static int screenPart(Context context, int screenType, float ratio) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) ((screenType == 0 ? dm.widthPixels : dm.heightPixels) * ratio);
    }

    @Override
    public void show() {
        if (!added) {
            // Without the overlay permission, this stub only reports onFail and returns, and it
            // does not ask for the permission. The FloatWindow library instead opens its own
            // screen to request the permission and adds the view once the user grants it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(b.context)) {
                if (b.permissionListener != null) {
                    b.permissionListener.onFail();
                }
                return;
            }
            windowManager.addView(b.view, params);
            added = true;
            if (b.permissionListener != null) {
                b.permissionListener.onSuccess();
            }
        }
        b.view.setVisibility(View.VISIBLE);
        if (!showing) {
            showing = true;
            if (b.viewStateListener != null) {
                b.viewStateListener.onShow();
            }
        }
    }

    @Override
    public void hide() {
        if (added) {
            b.view.setVisibility(View.GONE);
        }
        if (showing) {
            showing = false;
            if (b.viewStateListener != null) {
                b.viewStateListener.onHide();
            }
        }
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public View getView() {
        return b.view;
    }

    @Override
    public void updateX(int x) {
        params.x = x;
        relayout(false);
    }

    @Override
    public void updateY(int screenType, float ratio) {
        params.y = screenPart(b.context, screenType, ratio);
        relayout(false);
    }

    // Moves made by the user's drag are reported to the listener; moves asked for by code are not.
    private void relayout(boolean byUser) {
        if (added) {
            windowManager.updateViewLayout(b.view, params);
        }
        if (byUser && b.viewStateListener != null) {
            b.viewStateListener.onPositionUpdate(params.x, params.y);
        }
    }

    private class DragListener implements View.OnTouchListener {
        private float downX;
        private float downY;
        private int startX;
        private int startY;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    dragging = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    if (!dragging && Math.hypot(dx, dy) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                        dragging = true;
                        v.setPressed(false);
                        v.cancelLongPress();
                    }
                    if (dragging) {
                        params.x = startX + (int) dx;
                        params.y = startY + (int) dy;
                        relayout(true);
                    }
                    return dragging;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        slideToSide(v);
                        return true;
                    }
                    return false;
                default:
                    return dragging;
            }
        }

        private void slideToSide(View v) {
            int screenWidth = v.getResources().getDisplayMetrics().widthPixels;
            int end = params.x + v.getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - v.getWidth();
            ValueAnimator animator = ValueAnimator.ofInt(params.x, end);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    params.x = (Integer) animation.getAnimatedValue();
                    relayout(true);
                }
            });
            animator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    if (b.viewStateListener != null) {
                        b.viewStateListener.onMoveAnimEnd();
                    }
                }
            });
            if (b.viewStateListener != null) {
                b.viewStateListener.onMoveAnimStart();
            }
            animator.start();
        }
    }

    // Hides the view while no activity of the app is started, and brings it back with the app.
    private class ForegroundWatcher implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            if (startedActivities++ == 0 && added && showing) {
                b.view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--startedActivities == 0 && added && showing) {
                b.view.setVisibility(View.GONE);
                if (b.viewStateListener != null) {
                    b.viewStateListener.onBackToDesktop();
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
