/*
 * Forwards each new Firebase messaging token to the Adjust SDK, passing the application context.
 */
package net.evrabex.artemis;

import com.adjust.sdk.Adjust;
import com.google.firebase.messaging.FirebaseMessagingService;

public class MobiFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Adjust.setPushToken(token, this.getApplicationContext());
    }
}
