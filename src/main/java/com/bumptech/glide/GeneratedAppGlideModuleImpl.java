package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

import app.setup.GlideRequests;

/**
 * The app's Glide module, in the form Glide's annotation processor would generate it: Glide finds
 * it by this name and builds every RequestManager through it, so Glide.with(...) hands out
 * app.setup.GlideRequests (GlideHelper casts to it).
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return GlideRequests::new;
    }
}
