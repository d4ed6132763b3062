/*
 * Contract for an environment setup step that takes a Context.
 */
package com.teltano.games.domain.use_cases.environment;

import android.content.Context;

public interface EnvironmentUseCase {

    void setup(Context context);
}
