// Stand-in for the metaio AR SDK (renderer and device): it draws nothing; the annotation image it makes for a POI is an empty ImageStruct.
package com.metaio.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextPaint;

import com.metaio.sdk.jni.ImageStruct;
import com.metaio.sdk.jni.Vector2di;

public class ARELInterpreterAndroidJava {
	public static ImageStruct getAnnotationImageForPOI(String poiID, String poiTitle, float distance, String rating,
			Bitmap thumbnail, Bitmap attribution, Vector2di viewportSize, Activity activity, TextPaint paint,
			Bitmap[] inOutCachedBitmaps, int[] inOutCachedBgIndex, String[] outTextureHash) throws Exception {
		// Every argument is ignored; the SDK renders them into the image.
		return new ImageStruct();
	}
}
