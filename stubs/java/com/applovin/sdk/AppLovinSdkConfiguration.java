// Stand-in for the AppLovin SDK's AppLovinSdkConfiguration: what the init callback is given once the SDK has started.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
