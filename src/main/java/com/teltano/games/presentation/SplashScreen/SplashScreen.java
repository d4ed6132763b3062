/*
 * Shows a full-screen splash layout, then after two seconds reads a class name from the
 * application's manifest meta-data, starts that activity and finishes itself.
 */
package com.teltano.games.presentation.SplashScreen;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.teltano.games.R;

public class SplashScreen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash_screen_app_activity);
        // The no-argument Handler posts to this thread's looper, so the jump to the next screen
        // runs on the main thread after 2000 ms.
        new Handler()
                .postDelayed(
                        () -> {
                            try {
                                goToMenu();
                            } catch (Exception e) {
                                // A missing meta-data entry or an unknown class name ends up here
                                // and is rethrown unchecked, which crashes the app.
                                throw new RuntimeException(e);
                            }
                        },
                        2000);
    }

    private void goToMenu() throws Exception {
        String nextClassPath = getPackageManager().getApplicationInfo(
                getPackageName(),
                PackageManager.GET_META_DATA
        ).metaData.getString("next_class_path_after_splashscreen");

        Intent intent = new Intent(this, Class.forName(nextClassPath));

        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back does not return to it.
        finish();
    }
}
