// Stand-in for the Facebook Android SDK's HttpMethod: the Graph request methods the app uses.
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
