/*
 * Wraps one list row and caches its child views by id. Each setter fetches a child through
 * findView, casts it to the widget type it needs, applies one property and returns the holder, so
 * calls can be chained. The class serves RecyclerView as a ViewHolder, and serves list adapters
 * through from(), which keeps the holder in the row's tag so a recycled row brings back the same
 * holder and cache. A setter throws if the id is absent from the row or names a view of another
 * type.
 */
package org.byteam.superadapter;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.method.MovementMethod;
import android.util.SparseArray;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.FloatRange;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class SuperViewHolder extends RecyclerView.ViewHolder implements ViewHelper<SuperViewHolder> {
    /**
     * Found children keyed by view id, kept for the holder's lifetime; an id that findViewById
     * misses is never stored, so it is searched again on every call.
     */
    private SparseArray<View> views;

    /**
     * Package-private, so code outside this package gets holders through from(); the cache starts
     * empty.
     */
    SuperViewHolder(View itemView) {
        super(itemView);
        this.views = new SparseArray<>();
    }

    // Reuses the holder stored in the recycled view's tag, or creates one for a fresh layout.
    public static SuperViewHolder from(View convertView, View itemLayout) {
        SuperViewHolder superViewHolder;
        // A null convertView means the row is new, so the holder is tied to itemLayout's tag here.
        // Later reuse recovers it only from that tag, and itemLayout is ignored on that path.
        if (convertView == null) {
            superViewHolder = new SuperViewHolder(itemLayout);
            itemLayout.setTag(superViewHolder);
        } else {
            // Throws ClassCastException if the recycled view's tag was replaced by something other
            // than a holder.
            superViewHolder = (SuperViewHolder) convertView.getTag();
        }
        return superViewHolder;
    }

    // Looks up a child view once and caches it by id.
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        // A miss falls back to findViewById on the row, which also matches the row itself when its
        // id equals viewId.
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        // The cast is unchecked here, so a wrong widget type fails with ClassCastException where
        // the caller assigns the result. A missing id returns null, which every setter then
        // dereferences.
        return (T) view;
    }

    /**
     * Alias that behaves exactly like findView.
     */
    @Deprecated
    public <T extends View> T getView(int viewId) {
        return findView(viewId);
    }

    @Override
    public SuperViewHolder setAdapter2(int viewId, Adapter adapter) {
        // Accepts any AdapterView, such as a ListView or Spinner, since setAdapter is declared
        // there.
        AdapterView adapterView = findView(viewId);
        adapterView.setAdapter(adapter);
        return this;
    }

    @Override
    public SuperViewHolder setRecyclerViewAdapter(int viewId, RecyclerView.Adapter adapter) {
        RecyclerView recyclerView = findView(viewId);
        recyclerView.setAdapter(adapter);
        return this;
    }

    @Override
    public SuperViewHolder setAlpha(int viewId, @FloatRange(from = 0.0, to = 1.0) float value) {
        View view = findView(viewId);
        ViewCompat.setAlpha(view, value);
        return this;
    }

    @Override
    public SuperViewHolder setBackgroundColor2(int viewId, int color) {
        View view = findView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    @Override
    public SuperViewHolder setBackgroundResource2(int viewId, int backgroundRes) {
        findView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    @Override
    public SuperViewHolder setChecked2(int viewId, boolean isChecked) {
        // Casting to the Checkable interface rather than a class lets any checkable widget work,
        // for example a CheckBox or a custom view that implements it.
        Checkable view = findView(viewId);
        view.setChecked(isChecked);
        return this;
    }

    @Override
    public SuperViewHolder setColorFilterColor(int viewId, int color) {
        ImageView imageView = findView(viewId);
        // This int overload tints with a plain color; setColorFilter2 takes a ready ColorFilter
        // instead.
        imageView.setColorFilter(color);
        return this;
    }

    @Override
    public SuperViewHolder setColorFilter2(int viewId, ColorFilter colorFilter) {
        ImageView imageView = findView(viewId);
        imageView.setColorFilter(colorFilter);
        return this;
    }

    @Override
    public SuperViewHolder setEnabled2(int viewId, boolean enabled) {
        View view = findView(viewId);
        view.setEnabled(enabled);
        return this;
    }

    @Override
    public SuperViewHolder setImageBitmap2(int viewId, Bitmap bm) {
        ImageView view = findView(viewId);
        view.setImageBitmap(bm);
        return this;
    }

    @Override
    public SuperViewHolder setImageDrawable2(int viewId, Drawable drawable) {
        ImageView view = findView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    @Override
    public SuperViewHolder setImageResource2(int viewId, int resId) {
        ImageView view = findView(viewId);
        view.setImageResource(resId);
        return this;
    }

    @Override
    public SuperViewHolder setImageUri(int viewId, Uri uri) {
        ImageView view = findView(viewId);
        view.setImageURI(uri);
        return this;
    }

    @Override
    public SuperViewHolder setMax2(int viewId, int max) {
        ProgressBar view = findView(viewId);
        // ProgressBar clamps progress to the current max, so set the max first. With max 100,
        // setProgress5 of 150 stores 100, and raising the max to 200 afterwards leaves it at 100.
        view.setMax(max);
        return this;
    }

    @Override
    public SuperViewHolder setMovementMethod2(int viewId, MovementMethod movementMethod) {
        TextView view = findView(viewId);
        view.setMovementMethod(movementMethod);
        return this;
    }

    @Override
    public SuperViewHolder setOnClickListener2(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    @Override
    public SuperViewHolder setOnLongClickListener2(int viewId, View.OnLongClickListener listener) {
        View view = findView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }

    @Override
    public SuperViewHolder setOnTouchListener2(int viewId, View.OnTouchListener listener) {
        View view = findView(viewId);
        view.setOnTouchListener(listener);
        return this;
    }

    @Override
    public SuperViewHolder setProgress5(int viewId, int progress) {
        ProgressBar view = findView(viewId);
        view.setProgress(progress);
        return this;
    }

    @Override
    public SuperViewHolder setRating2(int viewId, float rating) {
        RatingBar view = findView(viewId);
        view.setRating(rating);
        return this;
    }

    @Override
    public SuperViewHolder setScaleType2(int viewId, ImageView.ScaleType scaleType) {
        ImageView view = findView(viewId);
        view.setScaleType(scaleType);
        return this;
    }

    @Override
    public SuperViewHolder setKeyedTag(int viewId, int key, Object tag) {
        View view = findView(viewId);
        // Android requires key to be a resource id; other ints make View.setTag throw
        // IllegalArgumentException.
        view.setTag(key, tag);
        return this;
    }

    @Override
    public SuperViewHolder setTag2(int viewId, Object tag) {
        View view = findView(viewId);
        // If viewId names the row root, this overwrites the tag that from() reads the holder back
        // from.
        view.setTag(tag);
        return this;
    }

    @Override
    public SuperViewHolder setText2(int viewId, CharSequence text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

    @Override
    public SuperViewHolder setTextColor2(int viewId, int textColor) {
        TextView view = findView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    @Override
    public SuperViewHolder setTextColorStateList(int viewId, ColorStateList textColor) {
        TextView view = findView(viewId);
        // The ColorStateList overload lets the text color follow states such as pressed or
        // disabled, unlike the plain int of setTextColor2.
        view.setTextColor(textColor);
        return this;
    }

    @Override
    public SuperViewHolder setVisibility2(int viewId, int visibility) {
        View view = findView(viewId);
        // Expects View.VISIBLE, View.INVISIBLE or View.GONE.
        view.setVisibility(visibility);
        return this;
    }
}
