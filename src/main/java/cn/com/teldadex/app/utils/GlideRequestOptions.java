/*
 * Typed subclass of Glide's RequestOptions that lets callers build image-load settings through
 * static helpers and keep a GlideRequestOptions type through a call chain. Most static helpers
 * start from a new instance and apply one Glide setting to it. Six helpers instead build their
 * instance once, mark it auto-cloning, keep it in a static field and return that same object on
 * later calls. Every instance override calls the RequestOptions version and casts its result back,
 * so chained calls keep this type. Helpers and overrides can be mixed freely, for example
 * centerCropTransform().placeholder(id).
 */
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
     * The six static fields cache one shared preset each, built on first use by their matching
     * helper and held for the life of the class. All callers get the same object, so each is made
     * auto-cloning before it is stored.
     */
    private static GlideRequestOptions centerCropOptions;
    /**
     * Shared preset filled by noAnimation().
     */
    private static GlideRequestOptions noAnimationOptions;
    /**
     * Shared preset filled by fitCenterTransform().
     */
    private static GlideRequestOptions fitCenterOptions;
    /**
     * Shared preset filled by noTransform().
     */
    private static GlideRequestOptions noTransformOptions;
    /**
     * Shared preset filled by centerInsideTransform().
     */
    private static GlideRequestOptions centerInsideOptions;
    /**
     * Shared preset filled by circleCropTransform().
     */
    private static GlideRequestOptions circleCropOptions;
    /**
     * Starts with Glide's default settings. Every static helper builds on an instance made here.
     */
    public GlideRequestOptions() {
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions noTransform() {
        // The first call finds the field null and builds the preset. Later calls skip this and
        // return the stored object.
        if (noTransformOptions == null) {
            // autoClone() locks the preset, so a chained call such as
            // noTransform().placeholder(id) works on a copy. Without it, that placeholder would
            // leak into every later noTransform() result.
            noTransformOptions = new GlideRequestOptions().dontTransform().autoClone();
        }

        return noTransformOptions;
    }
    /**
     * The 0..1 range annotation is only a lint check. A value outside it is not rejected here and
     * goes to sizeMultiplier unchanged.
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions sizeMultiplierOf(@androidx.annotation.FloatRange(from = 0.0D,to = 1.0D) float sizeMultiplier) {
        // This helper is not cached. Each call returns a new, unlocked instance that the caller
        // owns, so further chained calls change that instance in place.
        return (new GlideRequestOptions()).sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions onlyRetrieveFromCacheOf(boolean onlyRetrieveFromCache) {
        return (new GlideRequestOptions()).onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions resourceClass(@NonNull Class<?> resourceClass) {
        // The class goes straight to decode without a null check here. @NonNull is only an
        // annotation and does not reject null at run time.
        return (new GlideRequestOptions()).decode(resourceClass);
    }

    /**
     * The lower bound of 0 is only checked by lint. A negative timeout still reaches timeout.
     */
    @CheckResult
    @NonNull
    public static GlideRequestOptions timeoutOf(@androidx.annotation.IntRange(from = 0L) int timeout) {
        return (new GlideRequestOptions()).timeout(timeout);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions diskCacheStrategyOf(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (new GlideRequestOptions()).diskCacheStrategy(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions downsampleOf(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (new GlideRequestOptions()).downsample(strategy);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions encodeFormatOf(@NonNull Bitmap.CompressFormat format) {
        return (new GlideRequestOptions()).encodeFormat(format);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions encodeQualityOf(@androidx.annotation.IntRange(from = 0L,to = 100L) int quality) {
        // As with sizeMultiplierOf, the 0 to 100 bound is a lint hint only, and the int goes to
        // encodeQuality unchanged.
        return (new GlideRequestOptions()).encodeQuality(quality);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions placeholderOf(@DrawableRes int resourceId) {
        return (new GlideRequestOptions()).placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions placeholderDrawable(@Nullable Drawable drawable) {
        // A null drawable is accepted, as @Nullable states, and is passed on to placeholder as
        // given.
        return (new GlideRequestOptions()).placeholder(drawable);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions centerCropTransform() {
        if (centerCropOptions == null) {
            // Same lazy, auto-cloned pattern as noTransform(), with a center-crop transformation
            // as the stored setting.
            centerCropOptions = new GlideRequestOptions().centerCrop().autoClone();
        }

        return centerCropOptions;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions signatureOf(@NonNull com.bumptech.glide.load.Key signature) {
        return (new GlideRequestOptions()).signature(signature);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions frameTime(@androidx.annotation.IntRange(from = 0L) long frameTimeMicros) {
        // The time is in microseconds, so 1000000 selects the frame at one second. A negative
        // value passes the 0 lower bound only as far as lint is concerned.
        return (new GlideRequestOptions()).frame(frameTimeMicros);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions circleCropTransform() {
        if (circleCropOptions == null) {
            // Circle crop preset, built and locked once like the other cached transforms.
            circleCropOptions = new GlideRequestOptions().circleCrop().autoClone();
        }

        return circleCropOptions;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions centerInsideTransform() {
        if (centerInsideOptions == null) {
            // Center-inside preset, built and locked once like the other cached transforms.
            centerInsideOptions = new GlideRequestOptions().centerInside().autoClone();
        }

        return centerInsideOptions;
    }

    @CheckResult
    @NonNull
    public static <T> GlideRequestOptions option(@NonNull com.bumptech.glide.load.Option<T> option, @NonNull T value) {
        // The shared type parameter ties the value to its option, so an Option<Integer> only
        // compiles with an Integer value.
        return (new GlideRequestOptions()).set(option, value);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions overrideSize(int size) {
        // Gives one number for both sides, so overrideSize(200) asks for the same size as
        // overrideSize(200, 200).
        return (new GlideRequestOptions()).override(size);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions overrideSize(int width, int height) {
        return (new GlideRequestOptions()).override(width, height);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions errorOf(@DrawableRes int resourceId) {
        return (new GlideRequestOptions()).error(resourceId);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions errorDrawable(@Nullable Drawable drawable) {
        // A null error drawable is allowed and is forwarded as given.
        return (new GlideRequestOptions()).error(drawable);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions bitmapTransform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (new GlideRequestOptions()).transform(transformation);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions priorityOf(@NonNull com.bumptech.glide.Priority priority) {
        return (new GlideRequestOptions()).priority(priority);
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions fitCenterTransform() {
        if (fitCenterOptions == null) {
            // Fit-center preset, cached and auto-cloned in the same way as centerCropTransform().
            fitCenterOptions = new GlideRequestOptions().fitCenter().autoClone();
        }

        return fitCenterOptions;
    }

    @CheckResult
    @NonNull
    public static GlideRequestOptions noAnimation() {
        if (noAnimationOptions == null) {
            // Preset that turns off animation, cached and auto-cloned like the other shared
            // presets.
            noAnimationOptions = new GlideRequestOptions().dontAnimate().autoClone();
        }

        return noAnimationOptions;
    }

    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        // The cast holds because clone copies the runtime class, so cloning a GlideRequestOptions
        // yields a GlideRequestOptions.
        return (GlideRequestOptions)super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        // This and the overrides below all delegate to RequestOptions and cast the result.
        // RequestOptions returns either this object or, on an auto-cloning instance, a copy of it,
        // and both are of this class. The narrowed return type keeps a chain typed as
        // GlideRequestOptions.
        return (GlideRequestOptions)super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions)super.decode(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions theme(@Nullable Resources.Theme theme) {
        return (GlideRequestOptions)super.theme(theme);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions disallowHardwareConfig() {
        return (GlideRequestOptions)super.disallowHardwareConfig();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions timeout(@androidx.annotation.IntRange(from = 0L) int timeout) {
        return (GlideRequestOptions)super.timeout(timeout);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestOptions)super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequestOptions)super.transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions)super.dontAnimate();
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequestOptions transform(@NonNull Class<Y> resourceClass, @NonNull com.bumptech.glide.load.Transformation<Y> transformation) {
        return (GlideRequestOptions)super.transform(resourceClass, transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions dontTransform() {
        return (GlideRequestOptions)super.dontTransform();
    }

    @Override
    @SafeVarargs
    @CheckResult
    @NonNull
    public final GlideRequestOptions transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        // The method is final because @SafeVarargs is only permitted on methods that cannot be
        // overridden. Several bitmap transformations can be given in one call.
        return (GlideRequestOptions)super.transform(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions downsample(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (GlideRequestOptions)super.downsample(strategy);
    }

    @Override
    @Deprecated
    @SafeVarargs
    @CheckResult
    @NonNull
    public final GlideRequestOptions transforms(@NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        // Deprecated in Glide. It forwards the varargs unchanged to the superclass's transforms.
        return (GlideRequestOptions)super.transforms(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideRequestOptions)super.encodeFormat(format);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions encodeQuality(@androidx.annotation.IntRange(from = 0L,to = 100L) int quality) {
        return (GlideRequestOptions)super.encodeQuality(quality);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions error(@DrawableRes int resourceId) {
        return (GlideRequestOptions)super.error(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions error(@Nullable Drawable drawable) {
        return (GlideRequestOptions)super.error(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions fallback(@DrawableRes int resourceId) {
        return (GlideRequestOptions)super.fallback(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions fallback(@Nullable Drawable drawable) {
        return (GlideRequestOptions)super.fallback(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions)super.fitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions signature(@NonNull com.bumptech.glide.load.Key key) {
        return (GlideRequestOptions)super.signature(key);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions frame(@androidx.annotation.IntRange(from = 0L) long frameTimeMicros) {
        return (GlideRequestOptions)super.frame(frameTimeMicros);
    }

    @Override
    @NonNull
    public GlideRequestOptions lock() {
        // Once locked, the options can no longer be changed in place. Glide then throws on further
        // changes unless auto-clone is on.
        return (GlideRequestOptions)super.lock();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions)super.optionalCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions)super.optionalCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions)super.optionalCircleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions)super.optionalFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions optionalTransform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequestOptions)super.optionalTransform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequestOptions optionalTransform(@NonNull Class<Y> resourceClass, @NonNull com.bumptech.glide.load.Transformation<Y> transformation) {
        return (GlideRequestOptions)super.optionalTransform(resourceClass, transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions override(int size) {
        // The single size is used for both width and height, matching overrideSize(int).
        return (GlideRequestOptions)super.override(size);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions)super.override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions placeholder(@DrawableRes int resourceId) {
        return (GlideRequestOptions)super.placeholder(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions placeholder(@Nullable Drawable drawable) {
        return (GlideRequestOptions)super.placeholder(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> other) {
        // Settings from other are merged into this instance, which may be a copy if this one
        // auto-clones. The result is recast so the chain continues with this type.
        return (GlideRequestOptions)super.apply(other);
    }

    @Override
    @NonNull
    public GlideRequestOptions autoClone() {
        // Used by every cached preset above, so any chained call on a shared preset returns a
        // modified copy.
        return (GlideRequestOptions)super.autoClone();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions priority(@NonNull com.bumptech.glide.Priority priority) {
        return (GlideRequestOptions)super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions centerCrop() {
        // centerCropTransform() calls this on a new instance before locking it.
        return (GlideRequestOptions)super.centerCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> GlideRequestOptions set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        return (GlideRequestOptions)super.set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions)super.centerInside();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions circleCrop() {
        return (GlideRequestOptions)super.circleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestOptions sizeMultiplier(@androidx.annotation.FloatRange(from = 0.0D,to = 1.0D) float sizeMultiplier) {
        // The range annotation is a lint hint only, as with sizeMultiplierOf. The float reaches
        // the superclass unchanged.
        return (GlideRequestOptions)super.sizeMultiplier(sizeMultiplier);
    }
}
