package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.gardevia.zipcardscan.util.AppRequestManager;
import com.gardevia.zipcardscan.util.GlideAppModule;

import java.util.Collections;
import java.util.Set;

/**
 * The registration Glide's annotation processor generates for {@code @GlideModule GlideAppModule}:
 * Glide finds this class by name, runs the app module through it and builds every request manager
 * as an AppRequestManager, which GlideApp.with relies on.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * One app module instance serves every callback, so options and registered components come
     * from the same object.
     */
    private final GlideAppModule appGlideModule = new GlideAppModule();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set excludes no module, so any module found through the manifest still runs
        // when manifest parsing is on.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle,
                                        RequestManagerTreeNode treeNode, Context context) {
                // Every request manager Glide builds is an AppRequestManager, so the managers
                // GlideApp.with hands out come from here.
                return new AppRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
