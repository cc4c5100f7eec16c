// Stand-in for the metaio AR SDK (renderer and device): the AR surface. It draws nothing and has no GL thread: queued events run on the main thread.
package com.metaio.sdk;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class MetaioSurfaceView extends GLSurfaceView {
	public MetaioSurfaceView(Context context) {
		super(context);
	}

	@Override
	public void queueEvent(Runnable r) {
		// The main thread, not GLSurfaceView's render thread.
		post(r);
	}
}
