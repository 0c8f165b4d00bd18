// Stand-in for the Facebook Android SDK's ShareContent: the base of what a share dialog or ShareApi shares.
package com.facebook.share.model;

public abstract class ShareContent {
}
