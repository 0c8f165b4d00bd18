// Stand-in for the AppLovin SDK's terms and privacy policy flow settings: records whether the flow is on and its privacy policy address.
package com.applovin.sdk;

import android.net.Uri;

public class AppLovinTermsAndPrivacyPolicyFlowSettings {
    public boolean enabled;
    public Uri privacyPolicyUri;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPrivacyPolicyUri(Uri uri) {
        privacyPolicyUri = uri;
    }
}
