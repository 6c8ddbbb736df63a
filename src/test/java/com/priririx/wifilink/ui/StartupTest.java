/*
 * Checks the start-up flow around the shared preference COMPLETED_APPLICATION_INTRO. On a fresh
 * install the splash opens the intro after 1500 ms, and with the flag set it opens the welcome
 * screen. Skipping the intro stores the flag and only closes it, while finishing the intro stores
 * the flag and opens the welcome screen. The welcome screen's pair button shows the pairing
 * dialog, and its cancel text removes it.
 */
package com.priririx.wifilink.ui;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;

import com.priririx.wifilink.R;
import com.priririx.wifilink.ui.intro.IntroActivity;
import com.priririx.wifilink.ui.splash.SplashScreenActivity;
import com.priririx.wifilink.ui.welcome.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private static boolean introCompleted() {
        // Reads with default false, so a fresh install counts as not completed.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("COMPLETED_APPLICATION_INTRO", false);
    }

    @Test
    public void splashOpensIntroAfterDelayOnFreshInstall() {
        // created anchors the delay: the idle below stops at created + 1499, e.g. if setup moved
        // the clock 300 ms it idles 1199 ms more.
        long created = SystemClock.uptimeMillis();
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // Showing the screen runs the logo's fade-in, which moves the clock on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 1499 - SystemClock.uptimeMillis()));
        // One millisecond before the delay ends, nothing has started.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Now 1599 ms after creation, past the 1500 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensWelcomeOnceIntroCompleted() {
        // commit writes synchronously, so the flag is stored before the splash reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("COMPLETED_APPLICATION_INTRO", true).commit();
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introSkipStoresFlagAndCloses() {
        IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
        intro.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        // Runs the click's posted work, including any finish or start.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(introCompleted());
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void introDoneStoresFlagAndOpensWelcome() {
        IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
        // Two next clicks move two pages; the flag is still false afterwards, so paging alone
        // stores nothing.
        for (int i = 0; i < 2; i++) {
            intro.findViewById(com.github.paolorotolo.appintro.R.id.next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(introCompleted());
        intro.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(introCompleted());
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void welcomeButtonShowsPairingDialogAndCancelDismissesIt() {
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        welcome.findViewById(R.id.button_pair).performClick();
        // show commits a fragment transaction that runs later, so the looper must idle before the
        // tag lookup.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) welcome.getSupportFragmentManager()
                .findFragmentByTag("DialogFragment_PAIRING");
        assertTrue(dialog.getDialog().isShowing());

        dialog.getDialog().findViewById(R.id.text_cancel).performClick();
        // After the cancel click and idling, the dismissed dialog's fragment is removed.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(welcome.getSupportFragmentManager().findFragmentByTag("DialogFragment_PAIRING"));
    }
}
