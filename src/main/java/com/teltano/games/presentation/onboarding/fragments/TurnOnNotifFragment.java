/*
 * Onboarding page asking the user to enable notifications: it shows a description and an image
 * loaded with Glide, and while its root view is attached it bobs a bell icon up and down in a
 * loop. The loop runs on a Handler created at attach time and kept in the listener's loopHandler,
 * and detaching removes every pending callback so the loop stops. The action button label depends
 * on whether notifications are currently enabled, and both action flags are true.
 */
package com.teltano.games.presentation.onboarding.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.teltano.games.R;
import com.teltano.games.presentation.onboarding.base.BaseOnboardingFragment;
import com.teltano.games.presentation.onboarding.viewmodel.OnboardingViewModel;
import com.brimevel.utils.StimartTextView;

public class TurnOnNotifFragment extends BaseOnboardingFragment {

    private static final String TAG = "TurnOnNotifFragment";
    private static final int DELAY_MILLIS = 500;
    private static final int ANIMATION_DURATION = 500;
    private ImageView bell;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StimartTextView desc = view.findViewById(R.id.onboarding_desc);
        // This local bell, not the field, is the view the attach listener and its Runnable
        // capture.
        ImageView bell = view.findViewById(R.id.bell);
        ImageView image = view.findViewById(R.id.included).findViewById(R.id.img);

        desc.setText(getString(R.string.onboarding_notif));
        Glide.with(this).load(R.drawable.onboarding_brain_notif).into(image);

        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            private Handler loopHandler;

            @Override
            public void onViewAttachedToWindow(View view) {
                // The resting position is read on each attach, so the bob is measured from
                // wherever the bell sits at that moment.
                final float initY = bell.getTranslationY();
                final float delta = getResources().getDimensionPixelSize(R.dimen.dp20);
                // Handler() binds to the calling thread's Looper; attach callbacks run on the UI
                // thread, so the animation calls do too.
                final Handler handler = new Handler();
                loopHandler = handler;

                handler.postDelayed(new Runnable() {
                    boolean goingDown = true;

                    @Override
                    public void run() {
                        float targetY = goingDown ? initY + delta : initY;
                        bell.animate().translationY(targetY).setDuration(ANIMATION_DURATION);

                        // The check holds for the target just chosen, so the direction flips on
                        // every run: with initY 0 and delta 60 px, runs alternate targets 60, 0,
                        // 60, each animation lasting as long as the 500 ms repost interval.
                        if ((goingDown && targetY >= initY + delta) || (!goingDown && targetY <= initY)) {
                            goingDown = !goingDown;
                        }

                        // Schedule the next animation
                        handler.postDelayed(this, ANIMATION_DURATION);
                    }
                }, DELAY_MILLIS);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                if (loopHandler != null) {
                    // Passing null clears every callback and message on this handler, which stops
                    // the self-reposting Runnable; a later attach starts a fresh handler.
                    loopHandler.removeCallbacksAndMessages(null);
                    loopHandler = null;
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.turn_on_notif_fragment;
    }

    @Override
    public String onboardingActionBtn(OnboardingViewModel onboardingViewModel, Context context) {
        // Checked on each call, so the label switches to the "next" text once the user has enabled
        // notifications.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return context.getString(R.string.onboarding_btn_next);
        } else {
            return context.getString(R.string.activate_notif);
        }
    }

    @Override
    public boolean requiredAction() {
        return true;
    }

    @Override
    public boolean requiredActionBtn() {
        return true;
    }

}
