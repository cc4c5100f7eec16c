// Stand-in for the Facebook Android SDK 3.x sign-in service: the answer of a Request (nothing in it is read).
package com.facebook;

/**
 * No graph object or error, unlike the SDK's.
 */
public class Response {
}
