// Stand-in for the Facebook Android SDK 3.x sign-in service: the signed-in person; getProperty gives "gender" and "email".
package com.facebook.model;

/**
 * The SDK's has more getters.
 */
public interface GraphUser {
	String getId();

	String getName();

	Object getProperty(String propertyName);
}
