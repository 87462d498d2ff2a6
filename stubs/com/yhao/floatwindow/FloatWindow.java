// Stand-in for com.yhao.floatwindow.FloatWindow (FloatWindow library, not served by a registry):
// builds float windows keyed by tag and finds them again by tag.
package com.yhao.floatwindow;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class FloatWindow {
    private static final String DEFAULT_TAG = "default_float_window_tag";
    private static final Map<String, IFloatWindow> WINDOWS = new HashMap<>();
    // The windows belong to one process; a new Application (a new process on a phone, a new
    // test in Robolectric's shared class loader) starts with none.
    private static Context owner;

    private FloatWindow() {
    }

    public static IFloatWindow get(String tag) {
        return WINDOWS.get(tag == null ? DEFAULT_TAG : tag);
    }

    public static Builder with(Context context) {
        if (owner != context.getApplicationContext()) {
            owner = context.getApplicationContext();
            WINDOWS.clear();
        }
        return new Builder(owner);
    }

    public static class Builder {
        final Context context;
        View view;
        int width;
        int height;
        int x;
        int y;
        boolean desktopShow = true;
        // 1: the window stays where it is put; otherwise it can be dragged and, when let go,
        // slides to the nearer side of the screen.
        int moveType = 3;
        ViewStateListener viewStateListener;
        PermissionListener permissionListener;
        String tag = DEFAULT_TAG;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        // screenType 0 takes the ratio of the screen width, 1 of the screen height.
        public Builder setWidth(int screenType, float ratio) {
            this.width = FloatWindowImpl.screenPart(context, screenType, ratio);
            return this;
        }

        public Builder setHeight(int screenType, float ratio) {
            this.height = FloatWindowImpl.screenPart(context, screenType, ratio);
            return this;
        }

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        public Builder setY(int screenType, float ratio) {
            this.y = FloatWindowImpl.screenPart(context, screenType, ratio);
            return this;
        }

        public Builder setDesktopShow(boolean desktopShow) {
            this.desktopShow = desktopShow;
            return this;
        }

        public Builder setMoveType(int moveType) {
            this.moveType = moveType;
            return this;
        }

        public Builder setViewStateListener(ViewStateListener listener) {
            this.viewStateListener = listener;
            return this;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.permissionListener = listener;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        // The window starts hidden; show() puts it on screen.
        public void build() {
            if (WINDOWS.containsKey(tag)) {
                throw new IllegalArgumentException("FloatWindow of this tag has been added, Please set a new tag for the new FloatWindow");
            }
            if (view == null) {
                throw new IllegalArgumentException("View has not been set!");
            }
            WINDOWS.put(tag, new FloatWindowImpl(this));
        }
    }
}
