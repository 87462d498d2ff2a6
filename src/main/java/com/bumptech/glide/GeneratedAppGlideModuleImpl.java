/*
 * Hands Glide's setup hooks and its manifest-parsing choice to one MyGlideModule instance, and
 * excludes no module classes. It also supplies the factory that Glide's request manager retriever
 * calls, so every RequestManager that Glide makes is a GlideRequests, built with the same glide,
 * lifecycle, tree node and context.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

import cn.com.teldadex.app.utils.GlideRequests;
import cn.com.teldadex.app.utils.MyGlideModule;

/**
 * What Glide's annotation processor writes for the app's {@code @GlideModule}: Glide finds this class
 * by name, applies MyGlideModule through it and builds GlideRequests as its request managers, which
 * GlideHelper casts to.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyGlideModule appGlideModule = new MyGlideModule();

    /**
     * The context is not used; the module is created when this field is initialised.
     */
    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set leaves every other module in place.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                // Making GlideRequests here is what lets callers cast the request managers Glide
                // returns to that type.
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
