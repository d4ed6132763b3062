/*
 * Collects the arguments for a SeeAll and creates it with build. The hide flag is false unless
 * hide is called before build.
 */
package com.teltano.games.presentation.menu;

import com.teltano.games.legacy.common.utils.IAction;

public class SeeAllBuilder {
    private final String text;
    private TextSizeComposer textSizeComposer;
    private boolean hideCondition;
    private IAction action;

    public SeeAllBuilder(String text, TextSizeComposer textSizeComposer, IAction action)
    {
        this.text = text;
        this.textSizeComposer = textSizeComposer;
        this.action = action;
    }

    public static SeeAllBuilder create(String text, TextSizeComposer textSizeComposer, IAction action) {
        return new SeeAllBuilder(text,textSizeComposer,action);
    }

    public SeeAll build() {
        return new SeeAll(text,textSizeComposer,action,hideCondition);
    }

    /**
     * Returns the same builder so the call can be chained before build.
     */
    public SeeAllBuilder hide(boolean hide) {
        this.hideCondition = hide;

        return this;
    }

}
