package com.priririx.wifilink.notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.droidparts.util.L;

public class AppFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "AppFirebaseIIDService";

    /**
     * Called if InstanceID token is updated. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The full token goes to debug logging.
        L.d("Refreshed token: " + refreshedToken);

        // The hook below is empty, so for now the refreshed token is only logged.
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Hook for associating the FCM InstanceID token with a server-side account; currently does nothing.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }
}
