/*
 * Three-slide introduction built on AppIntro2. Both skipping and finishing record the
 * completed-intro flag in default shared preferences, so other code can tell the intro was seen.
 * Finishing also opens WelcomeActivity, while skipping only closes this screen.
 */
package com.priririx.wifilink.ui.intro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;
import com.priririx.wifilink.R;
import com.priririx.wifilink.ui.welcome.WelcomeActivity;
import com.priririx.wifilink.util.ApplicationConstants;

public class IntroActivity extends AppIntro2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slides appear in the order they are added.
        addSlide(IntroFragment.newInstance(R.layout.helpslide_1));
        addSlide(IntroFragment.newInstance(R.layout.helpslide_2));
        addSlide(IntroFragment.newInstance(R.layout.helpslide_3));
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        //Set SharedPerference
        setSeenFlag();
        super.onSkipPressed(currentFragment);
        // Unlike done, skip starts no other activity; it only closes the intro.
        finish();

    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        setSeenFlag();
        super.onDonePressed(currentFragment);

        // Done opens WelcomeActivity and then finishes, so back does not return to the intro.
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    void setSeenFlag(){

        SharedPreferences.Editor sharedPreferencesEditor =  PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit();
        sharedPreferencesEditor.putBoolean(ApplicationConstants.COMPLETED_APPLICATION_INTRO, true);
        // apply() makes the value visible in memory at once and writes it to disk asynchronously,
        // with no failure report.
        sharedPreferencesEditor.apply();

    }
}
