// Stand-in for org.byteam.superadapter.ViewHelper (SuperAdapter library, not served by a registry):
// the chainable view setters that the tree's SuperViewHolder implements.
package org.byteam.superadapter;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHelper<T> {
    T setAdapter2(int viewId, Adapter adapter);

    T setRecyclerViewAdapter(int viewId, RecyclerView.Adapter adapter);

    T setAlpha(int viewId, float value);

    T setBackgroundColor2(int viewId, int color);

    T setBackgroundResource2(int viewId, int backgroundRes);

    T setChecked2(int viewId, boolean isChecked);

    T setColorFilterColor(int viewId, int color);

    T setColorFilter2(int viewId, ColorFilter colorFilter);

    T setEnabled2(int viewId, boolean enabled);

    T setImageBitmap2(int viewId, Bitmap bm);

    T setImageDrawable2(int viewId, Drawable drawable);

    T setImageResource2(int viewId, int resId);

    T setImageUri(int viewId, Uri uri);

    T setMax2(int viewId, int max);

    T setMovementMethod2(int viewId, MovementMethod movementMethod);

    T setOnClickListener2(int viewId, View.OnClickListener listener);

    T setOnLongClickListener2(int viewId, View.OnLongClickListener listener);

    T setOnTouchListener2(int viewId, View.OnTouchListener listener);

    T setProgress5(int viewId, int progress);

    T setRating2(int viewId, float rating);

    T setScaleType2(int viewId, ImageView.ScaleType scaleType);

    T setKeyedTag(int viewId, int key, Object tag);

    T setTag2(int viewId, Object tag);

    T setText2(int viewId, CharSequence text);

    T setTextColor2(int viewId, int textColor);

    T setTextColorStateList(int viewId, ColorStateList textColor);

    T setVisibility2(int viewId, int visibility);
}
