/*
 * Welcome screen whose pair button shows PairingFragmentDialog under a fixed tag. Of the dialog's
 * callbacks, only closeDialog acts: it finds the dialog by that tag and dismisses it.
 */
package com.priririx.wifilink.ui.welcome;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.priririx.wifilink.R;
import com.priririx.wifilink.ui.base.BaseActivity;
import com.priririx.wifilink.ui.pairing.PairingFragmentDialog;

/**
 * Home screen: opens the pairing dialog.
 */
public class WelcomeActivity extends BaseActivity implements PairingFragmentDialog.OnPairingDialogFragmentInteractionListener {

    /**
     * StartupTest looks the dialog up by this same string.
     */
    private static final String PAIRING_DIALOG_TAG = "DialogFragment_PAIRING";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.button_pair).setOnClickListener(v ->
                PairingFragmentDialog.newInstance("", "").show(getSupportFragmentManager(), PAIRING_DIALOG_TAG));
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void updateSensorData(float[] floats) {
    }

    @Override
    public void closeDialog() {
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(PAIRING_DIALOG_TAG);
        // Null when the dialog was never shown or is already gone, so a second call does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
