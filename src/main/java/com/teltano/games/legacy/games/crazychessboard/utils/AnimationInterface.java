/*
 * Callback through which a flip animation reports the end of its in or out phase for a checkbox.
 */
package com.teltano.games.legacy.games.crazychessboard.utils;

import com.teltano.games.legacy.games.crazychessboard.CustomCheckBox;

public interface AnimationInterface {
    int ANIM_IN  = 0;
    int ANIM_OUT = 1;

    void onAnimFinished(Object requester, CustomCheckBox customCheckBox);
}
