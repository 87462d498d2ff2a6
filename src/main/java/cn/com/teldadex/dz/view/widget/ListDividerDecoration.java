/*
 * Draws a fixed-thickness strip beside each visible RecyclerView child, painted from a drawable, a
 * solid color, or both. The constructor that is called picks the source: the theme's list divider
 * alone, a color Paint drawn over that theme drawable, or a drawable resource whose intrinsic
 * height sets the thickness. onDraw picks one of two loops by orientation, and each loop places
 * every strip from a child's edge plus its margin. getItemOffsets reserves room below every item.
 */
package cn.com.teldadex.dz.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Theme attribute read by the first constructor; index 0 of the resulting TypedArray is this
     * entry.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;

    //分割线的高度，不设置的话，默认为2px
    private int dividerHeight = 2;

    /**
     * Holds only LinearLayoutManager.VERTICAL or HORIZONTAL, because the constructor rejects any
     * other value with IllegalArgumentException.
     */
    private int orientation;

    /**
     * Stays null unless the color constructor runs; when set, it fills the same rectangle after
     * the divider drawable has drawn there.
     */
    private Paint paint;

    public ListDividerDecoration(Context context, int orientation) {
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }

        this.orientation = orientation;
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        // The TypedArray is recycled as soon as its drawable is read and is not used again.
        a.recycle();
    }

    public ListDividerDecoration(Context context, int orientation, final int dividerHeight,
                                 @ColorInt final int dividerColor) {
        // Chaining keeps the theme divider, so both that drawable and this paint draw each strip.
        this(context, orientation);
        this.dividerHeight = dividerHeight;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }


    public ListDividerDecoration(Context context, int orientation, int drawableId) {
        this(context, orientation);
        // Replaces the theme drawable loaded by the chained constructor, so the paint stays null
        // and only this drawable draws.
        divider = ContextCompat.getDrawable(context, drawableId);
        // The height follows the drawable's intrinsic height. A drawable without one, such as a
        // ColorDrawable, reports -1, and then the default height is kept.
        if (divider.getIntrinsicHeight() >= 0) {
            dividerHeight = divider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // VERTICAL takes the loop that puts strips to the right of each child; the other stored
        // value, HORIZONTAL, takes the loop that puts strips below each child.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: child bottom 100, bottomMargin 8 and height 2 give a strip from y 108 to
            // 110 across the parent's padded width.
            int top = child.getBottom() + layoutParams.bottomMargin;
            int bottom = top + dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int buttom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts past the child's right margin, is dividerHeight wide and spans the
            // parent's padded height.
            int left = child.getRight() + layoutParams.rightMargin;
            int right = left + dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, right, buttom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, buttom, paint);
            }
        }
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item, the last one included and in either orientation, gets only a bottom inset of
        // dividerHeight; with the default of 2, each item has 2px below it.
        outRect.set(0, 0, 0, dividerHeight);
    }
}
