package com.teltano.games.legacy.common.models;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide application module
 */
@GlideModule
public class SampleGlideModule extends AppGlideModule {
}
