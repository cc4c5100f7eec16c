// Stand-in for the metaio AR SDK (renderer and device): the AR activity base. onCreate sets getGUILayout() as the content, creates the SDK, sensors and
// surface (the surface goes behind the GUI, full size, so taps the GUI does not take reach it), then the contents
// are loaded as the real surface-created event would: on the main thread, after the AsyncTasks the activity started
// in onCreate (they share AsyncTask's serial executor). The surface lays the annotated geometries out one row each
// (top to bottom, in the order added); a tap on row i calls onGeometryTouched with what it reaches (IMetaioSDKAndroid.touch).
package com.metaio.sdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.metaio.sdk.jni.IMetaioSDKCallback;

public abstract class ARViewActivity extends Activity {
	protected IMetaioSDKAndroid metaioSDK;
	protected MetaioSurfaceView mSurfaceView;
	protected SensorsComponentAndroid mSensors;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getGUILayout());
		metaioSDK = new IMetaioSDKAndroid();
		mSensors = new SensorsComponentAndroid(this);
		mSurfaceView = new MetaioSurfaceView(this);
		((ViewGroup) findViewById(android.R.id.content)).addView(mSurfaceView, 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					IGeometry geometry = metaioSDK.touch(event.getY(), v.getHeight());
					if (geometry != null) {
						onGeometryTouched(geometry);
					}
				}
				return true;
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the activity's AsyncTasks on the main thread, not from the SDK's
		// surface-created callback on the GL thread.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				mSurfaceView.post(new Runnable() {
					public void run() {
						loadContents();
					}
				});
			}
		});
	}

	/**
	 * Empty here; the SDK's version renders a frame through metaioSDK.
	 */
	public void onDrawFrame() {
	}

	protected abstract int getGUILayout();

	protected abstract IMetaioSDKCallback getMetaioSDKCallbackHandler();

	protected abstract void loadContents();

	protected abstract void onGeometryTouched(IGeometry geometry);
}
