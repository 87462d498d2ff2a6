/*
 * Builds a small red rounded text badge that stays hidden until it is given a positive count.
 * setTargetView puts the badge over another view. It takes the target out of its parent and puts a
 * FrameLayout holder in the same slot, with the target's own layout params. The target then fills
 * the holder, and the badge is added after it so it draws on top. The holder is tagged with the
 * badge, so setting the same kind of target again reuses the holder instead of nesting a new one.
 */
package cn.com.teldadex.dz.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small round count badge laid over a target view: setTargetView wraps the target in a
 * FrameLayout that also holds the badge at the badge gravity.
 */
public class MyBadgeView extends TextView {

    public MyBadgeView(Context context) {
        this(context, null);
    }

    public MyBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int pad = dp(4);
        setPadding(pad, 0, pad, 0);
        setMinWidth(dp(16));
        setHeight(dp(16));
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(8));
        bg.setColor(Color.RED);
        setBackground(bg);
        // FrameLayout params are set from the start because setBadgeGravity casts to that type;
        // the default gravity puts the badge at the top end corner.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        setVisibility(View.GONE);
    }

    private int dp(int v) {
        // Rounds to the nearest pixel. At density 2.75, dp(4) is 4 * 2.75 + 0.5 = 11.5, which
        // truncates to 11.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        // Zero or a negative count hides the badge but still stores its text.
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void setBadgeGravity(int gravity) {
        // Relies on the params still being FrameLayout.LayoutParams, as set in the constructor and
        // kept when the badge is added to a holder.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    public void setTargetView(View target) {
        // The badge is detached from any earlier holder first, so on an early return below it ends
        // up shown nowhere.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // The tag marks a holder built for this badge, so the badge only needs to go back in and
        // no second wrapper is made.
        if (parent instanceof FrameLayout && parent.getTag() == this) {
            parent.addView(this);
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout holder = new FrameLayout(getContext());
        holder.setTag(this);
        // The holder takes the target's index and params, so the surrounding layout sees no change
        // in position or size.
        parent.addView(holder, index, targetParams);
        holder.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added last, so the badge is drawn above the target.
        holder.addView(this);
    }
}
