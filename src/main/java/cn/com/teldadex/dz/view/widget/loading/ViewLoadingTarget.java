/*
 * Implements LoadingTarget by replacing the target view inside its parent with whatever view show
 * receives, at the same child index and with the target's layout parameters. The parent, index and
 * parameters are captured lazily on the first show or restore, so the target should be in its
 * final place by then.
 */
package cn.com.teldadex.dz.view.widget.loading;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

final class ViewLoadingTarget implements LoadingTarget {
    private View targetView;
    private ViewGroup.LayoutParams layoutParams;
    private ViewGroup parentGroup;
    private View currentView;
    private int childIndex;

    public ViewLoadingTarget(View view) {
        this.targetView = view;
    }

    private void initParent() {
        layoutParams = targetView.getLayoutParams();
        if (targetView.getParent() != null) {
            parentGroup = (ViewGroup) targetView.getParent();
        } else {
            // A detached target falls back to the activity content frame found through its root
            // view.
            parentGroup = (ViewGroup) targetView.getRootView().findViewById(android.R.id.content);
        }

        int count = parentGroup.getChildCount();
        // If the target is not among the children, childIndex keeps its default of 0.
        for (int i = 0; i < count; i++) {
            if (targetView == parentGroup.getChildAt(i)) {
                childIndex = i;
                break;
            }
        }

        currentView = targetView;
    }

    @Override
    public View inflate2(int resId) {
        // Inflating with no parent leaves the view's own layout params unset; show supplies the
        // target's saved params instead.
        return LayoutInflater.from(targetView.getContext()).inflate(resId, null);
    }

    @Override
    public void restore() {
        show(targetView);
    }

    @Override
    public void show(View view) {
        if (parentGroup == null) {
            initParent();
        }

        currentView = view;
        // If the requested view already fills the slot, nothing is moved. Otherwise it is first
        // detached from any old parent, since a view that has a parent cannot be added again.
        if (parentGroup.getChildAt(childIndex) != view) {
            final ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            parentGroup.removeViewAt(childIndex);
            parentGroup.addView(view, childIndex, layoutParams);
        }
    }


    @Override
    public View getCurrentView() {
        return currentView;
    }

    @Override
    public Context getContext() {
        return targetView.getContext();
    }

    @Override
    public View getView() {
        return targetView;
    }
}
