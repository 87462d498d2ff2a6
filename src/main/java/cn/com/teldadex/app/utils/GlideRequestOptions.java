package cn.com.teldadex.app.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * @description  某个图片配置项
 */
public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
    /**
     * These six fields cache the preset options. Each stays null until its factory is first called
     * and is then reused for every later call.
     */
    private static GlideRequestOptions centerCropOptions;
    private static GlideRequestOptions noAnimationOptions;
    private static GlideRequestOptions fitCenterOptions;
    private static GlideRequestOptions noTransformOptions;
    private static GlideRequestOptions centerInsideOptions;
    private static GlideRequestOptions circleCropOptions;
    /**
     * Every factory below that takes an argument starts from a fresh instance, so its setting
     * never carries over into another call's options.
     */
    public GlideRequestOptions() {
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions noTransform() {
        // The object is built on the first call only. Every later caller gets this same shared
        // object, not a copy of its own.
        if (noTransformOptions == null) {
            noTransformOptions = new GlideRequestOptions().e().b();
        }

        return noTransformOptions;
    }
    /**
     * The 0..1 range annotation is only a lint check. A value outside it is not rejected here and
     * goes to F0 unchanged.
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions sizeMultiplier(@androidx.annotation.FloatRange(from = 0.0D,to = 1.0D) float sizeMultiplier) {
        return (new GlideRequestOptions()).F0(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (new GlideRequestOptions()).G0(onlyRetrieveFromCache);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions resourceClass(@NonNull Class<?> resourceClass) {
        return (new GlideRequestOptions()).m(resourceClass);
    }

    /**
     * The lower bound of 0 is only checked by lint. A negative timeout still reaches I0.
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions timeout(@androidx.annotation.IntRange(from = 0L) int timeout) {
        return (new GlideRequestOptions()).I0(timeout);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (new GlideRequestOptions()).q(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions downsample(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (new GlideRequestOptions()).u(strategy);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (new GlideRequestOptions()).v(format);
    }

    /**
     * Lint checks the 0..100 bound, but nothing here clamps the value before it is passed to w.
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions encodeQuality(@androidx.annotation.IntRange(from = 0L,to = 100L) int quality) {
        return (new GlideRequestOptions()).w(quality);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions placeholder(@DrawableRes int resourceId) {
        return (new GlideRequestOptions()).x(resourceId);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions placeholderDrawable(@Nullable Drawable drawable) {
        return (new GlideRequestOptions()).y(drawable);
    }

    /**
     * This uses the same lazy, shared caching as noTransform(). The first call fixes the instance
     * returned from then on.
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions centerCrop() {
        if (centerCropOptions == null) {
            centerCropOptions = new GlideRequestOptions().B().b();
        }

        return centerCropOptions;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions signature(@NonNull com.bumptech.glide.load.Key signature) {
        return (new GlideRequestOptions()).C(signature);
    }

    /**
     * The value is in microseconds, as the parameter name says: one second is 1_000_000.
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions frameTime(@androidx.annotation.IntRange(from = 0L) long frameTimeMicros) {
        return (new GlideRequestOptions()).D(frameTimeMicros);
    }

    /**
     * This is built once and shared, like the other parameterless presets.
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions circleCrop() {
        if (circleCropOptions == null) {
            circleCropOptions = new GlideRequestOptions().r().b();
        }

        return circleCropOptions;
    }

    /**
     * This is built once and shared, like the other parameterless presets.
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions centerInside() {
        if (centerInsideOptions == null) {
            centerInsideOptions = new GlideRequestOptions().s().b();
        }

        return centerInsideOptions;
    }

    /**
     * The type parameter ties value to the option's type, so a mismatched pair fails at compile
     * time instead of at load time.
     */
    @CheckResult
    @NonNull
    public static <T> GlideRequestOptions set(@NonNull com.bumptech.glide.load.Option<T> option, @NonNull T value) {
        return (new GlideRequestOptions()).D0(option, value);
    }

    /**
     * The single-argument form calls u0, and the two-argument form below calls v0 with width and
     * height kept separate.
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions overrideSize(int size) {
        return (new GlideRequestOptions()).u0(size);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions overrideSize(int width, int height) {
        return (new GlideRequestOptions()).v0(width, height);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions error(@DrawableRes int resourceId) {
        return (new GlideRequestOptions()).w0(resourceId);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions errorDrawable(@Nullable Drawable drawable) {
        return (new GlideRequestOptions()).x0(drawable);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (new GlideRequestOptions()).J0(transformation);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions priority(@NonNull com.bumptech.glide.Priority priority) {
        return (new GlideRequestOptions()).y0(priority);
    }

    /**
     * This is cached on first use, like centerCrop().
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions fitCenter() {
        if (fitCenterOptions == null) {
            fitCenterOptions = new GlideRequestOptions().c().b();
        }

        return fitCenterOptions;
    }

    /**
     * This is cached on first use, like centerCrop().
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions noAnimation() {
        if (noAnimationOptions == null) {
            noAnimationOptions = new GlideRequestOptions().d().b();
        }

        return noAnimationOptions;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions encoder(@NonNull com.bumptech.glide.load.Encoder encoder) {
        return (new GlideRequestOptions()).E0(encoder);
    }

    /**
     * The cast relies on super.clone() keeping the runtime class, as Object.clone does. A parent
     * clone that built a plain RequestOptions would throw ClassCastException here.
     */
    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        return (GlideRequestOptions)super.clone();
    }

    /**
     * Each override from here on only narrows the return type: it calls the parent method and
     * casts, so chained calls stay typed as GlideRequestOptions. If the parent ever returns an
     * object of another class, the cast throws ClassCastException.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions G0(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions)super.G0(onlyRetrieveFromCache);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions m(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions)super.m(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions H0(@Nullable Resources.Theme theme) {
        return (GlideRequestOptions)super.H0(theme);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions n() {
        return (GlideRequestOptions)super.n();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions I0(@androidx.annotation.IntRange(from = 0L) int timeout) {
        return (GlideRequestOptions)super.I0(timeout);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions q(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions)super.q(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions J0(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequestOptions)super.J0(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions r() {
        return (GlideRequestOptions)super.r();
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequestOptions M0(@NonNull Class<Y> resourceClass, @NonNull com.bumptech.glide.load.Transformation<Y> transformation) {
        return (GlideRequestOptions)super.M0(resourceClass, transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions s() {
        return (GlideRequestOptions)super.s();
    }

    @Override
    @SafeVarargs
    @CheckResult
    @NonNull
    public final GlideRequestOptions O0(@NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        return (GlideRequestOptions)super.O0(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions u(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (GlideRequestOptions)super.u(strategy);
    }

    @Override
    @Deprecated
    @SafeVarargs
    @CheckResult
    @NonNull
    public final GlideRequestOptions P0(@NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        return (GlideRequestOptions)super.P0(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions Q0(boolean isTransformationRequired) {
        return (GlideRequestOptions)super.Q0(isTransformationRequired);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions v(@NonNull Bitmap.CompressFormat format) {
        return (GlideRequestOptions)super.v(format);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions R0(boolean transformationAllowed) {
        return (GlideRequestOptions)super.R0(transformationAllowed);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions w(@androidx.annotation.IntRange(from = 0L,to = 100L) int quality) {
        return (GlideRequestOptions)super.w(quality);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions x(@DrawableRes int resourceId) {
        return (GlideRequestOptions)super.x(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions y(@Nullable Drawable drawable) {
        return (GlideRequestOptions)super.y(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions z(@DrawableRes int resourceId) {
        return (GlideRequestOptions)super.z(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions A(@Nullable Drawable drawable) {
        return (GlideRequestOptions)super.A(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions B() {
        return (GlideRequestOptions)super.B();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions C(@NonNull com.bumptech.glide.load.Key key) {
        return (GlideRequestOptions)super.C(key);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions D(@androidx.annotation.IntRange(from = 0L) long frameTimeMicros) {
        return (GlideRequestOptions)super.D(frameTimeMicros);
    }

    @Override
    @NonNull
    public GlideRequestOptions k0() {
        return (GlideRequestOptions)super.k0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions l0(boolean isAutoCloneEnabled) {
        return (GlideRequestOptions)super.l0(isAutoCloneEnabled);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions m0() {
        return (GlideRequestOptions)super.m0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions n0() {
        return (GlideRequestOptions)super.n0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions o0() {
        return (GlideRequestOptions)super.o0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions p0() {
        return (GlideRequestOptions)super.p0();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions r0(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequestOptions)super.r0(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequestOptions t0(@NonNull Class<Y> resourceClass, @NonNull com.bumptech.glide.load.Transformation<Y> transformation) {
        return (GlideRequestOptions)super.t0(resourceClass, transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions u0(int size) {
        return (GlideRequestOptions)super.u0(size);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions v0(int width, int height) {
        return (GlideRequestOptions)super.v0(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions w0(@DrawableRes int resourceId) {
        return (GlideRequestOptions)super.w0(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions x0(@Nullable Drawable drawable) {
        return (GlideRequestOptions)super.x0(drawable);
    }

    /**
     * The argument may be any BaseRequestOptions subtype. The cast applies only to the returned
     * object, not to other.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions a(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> other) {
        return (GlideRequestOptions)super.a(other);
    }

    @Override
    @NonNull
    public GlideRequestOptions b() {
        return (GlideRequestOptions)super.b();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions y0(@NonNull com.bumptech.glide.Priority priority) {
        return (GlideRequestOptions)super.y0(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions c() {
        return (GlideRequestOptions)super.c();
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequestOptions D0(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        return (GlideRequestOptions)super.D0(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions d() {
        return (GlideRequestOptions)super.d();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions E0(@NonNull com.bumptech.glide.load.Encoder encoder) {
        return (GlideRequestOptions)super.E0(encoder);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions e() {
        return (GlideRequestOptions)super.e();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions F0(@androidx.annotation.FloatRange(from = 0.0D,to = 1.0D) float sizeMultiplier) {
        return (GlideRequestOptions)super.F0(sizeMultiplier);
    }
}
