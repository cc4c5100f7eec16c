/*
 * Shared constants: the push project id, the app server URL, and the extra keys the notification
 * service reads from each incoming message bundle.
 */
package com.teltevio.gcm;

public interface Config 
{
	public static final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";
	
	public static final String APP_SERVER_URL = "http://203.0.113.1/webapi/gcm.php?shareRegId=1";
	
	public static final String MESSAGE_KEY = "message";
	
	public static final String MESSAGE_TYPE = "message_type";
	public static final String ELEMENT_ID = "element_id";
	public static final String OBJECT_ID = "object_id";
	public static final String OBJECT_IMAGE = "object_image";
}
