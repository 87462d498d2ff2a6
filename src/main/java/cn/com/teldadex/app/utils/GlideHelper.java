/*
 * Static pass-throughs to Glide's singleton. They cover lifecycle calls for tests (initialising,
 * replacing and tearing down the global instance), lookup of its disk cache directories, and
 * request managers bound to an Activity, Fragment, Context or View. Each request-manager method
 * casts the result of Glide.with to GlideRequests, so Glide must return that type or the cast
 * throws ClassCastException.
 */
package cn.com.teldadex.app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * Static entry points that forward to Glide.
 */
public final class GlideHelper {

  /**
   * Private so the class is never instantiated and holds only static methods.
   */
  private GlideHelper() {
  }

  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void tearDownForTests() {
    Glide.tearDown();
  }

  /**
   * Returns the process-wide Glide singleton from Glide.get, not a request manager.
   */
  @NonNull
  public static Glide getRequestManager(@NonNull Context context) {
    return Glide.get(context);
  }

  @Nullable public static File getPhotoCacheDir(@NonNull Context context) {
    return Glide.getPhotoCacheDir(context);
  }

  @Nullable public static File getDiskCacheDir(
      @NonNull Context context, @NonNull String cacheName) {
    // Resolves a subdirectory named cacheName inside the app cache directory, or null when no
    // cache directory is available.
    return Glide.getPhotoCacheDir(context, cacheName);
  }

  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void initGlide(@NonNull Context context,
      @NonNull GlideBuilder builder) {
    Glide.init(context, builder);
  }

  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  @Deprecated
  public static void setGlideInstance(Glide glide) {
    Glide.init(glide);
  }

  @SuppressLint("VisibleForTests")
  @VisibleForTesting
  public static void clearGlideCache() {
    // Makes the same Glide.tearDown call as tearDownForTests: the global instance is released, so
    // the next Glide.get builds a new one.
    Glide.tearDown();
  }

  @NonNull
  public static GlideRequests getActivityRequestManager(@NonNull Activity activity) {
    return (GlideRequests) Glide.with(activity);
  }

  @Deprecated
  @NonNull
  public static GlideRequests getFragmentRequestManager(@NonNull Fragment fragment) {
    // Takes the platform android.app.Fragment; getSupportFragmentRequestManager handles the
    // androidx Fragment.
    return (GlideRequests) Glide.with(fragment);
  }

  @NonNull
  public static GlideRequests getContextRequestManager(@NonNull Context context) {
    return (GlideRequests) Glide.with(context);
  }

  @NonNull
  public static GlideRequests getViewRequestManager(@NonNull View view) {
    return (GlideRequests) Glide.with(view);
  }

  @NonNull
  public static GlideRequests getSupportFragmentRequestManager(
      @NonNull androidx.fragment.app.Fragment fragment) {
    return (GlideRequests) Glide.with(fragment);
  }

  @NonNull
  public static GlideRequests getFragmentActivityRequestManager(
      @NonNull FragmentActivity activity) {
    return (GlideRequests) Glide.with(activity);
  }
}
