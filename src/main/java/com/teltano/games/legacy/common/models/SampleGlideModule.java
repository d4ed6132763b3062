package com.teltano.games.legacy.common.models;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide application module
 */
public class SampleGlideModule extends AppGlideModule {
}
