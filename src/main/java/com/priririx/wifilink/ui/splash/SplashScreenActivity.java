package com.priririx.wifilink.ui.splash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.priririx.wifilink.R;
import com.priririx.wifilink.ui.intro.IntroActivity;
import com.priririx.wifilink.ui.welcome.WelcomeActivity;
import com.priririx.wifilink.util.ApplicationConstants;

import org.droidparts.util.L;

/**
 * Launch screen: fades in the logo, then after SPLASH_TIME_OUT milliseconds opens either the intro
 * or the welcome screen and closes itself.
 */
public class SplashScreenActivity extends AppCompatActivity {

    private ImageView logoImage;
    /**
     * Duration of wait
     **/
    private static int SPLASH_TIME_OUT = 1500;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        logoImage = findViewById(R.id.logoImage);
        Animation splashAnimation =
                AnimationUtils.loadAnimation(SplashScreenActivity.this,R.anim.fade_in);
        logoImage.startAnimation(splashAnimation);

        // The Handler is created with the activity on the UI thread, so it posts to the main
        // looper and run() executes there.
        handler.postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer. This will be useful when you
             * want to show case your app logo / company
             */

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your app main activity
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SplashScreenActivity.this.getApplicationContext());
                L.e(" Should launch intro:  " + settings.getBoolean(ApplicationConstants.COMPLETED_APPLICATION_INTRO, false));
                // show the intro until it has been completed
                if (!settings.getBoolean(ApplicationConstants.COMPLETED_APPLICATION_INTRO, false)) {
                    startIntro();
                } else {
                    goToHome();
                }
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Leaving during the wait cancels the pending start of the next screen.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Calling finish() after startActivity keeps the splash off the back stack, so Back from the
     * next screen does not return here.
     */
    private void startIntro() {
        Intent i = new Intent(SplashScreenActivity.this, IntroActivity.class);
        startActivity(i);
        finish();
    }

    private void goToHome(){
        Intent i = new Intent(SplashScreenActivity.this, WelcomeActivity.class);
        startActivity(i);
        finish();
    }
}
