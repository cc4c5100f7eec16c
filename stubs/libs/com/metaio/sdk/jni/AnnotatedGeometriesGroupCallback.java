// Stand-in for the metaio AR SDK (renderer and device): the callback of an annotated geometries group; the app subclasses it.
package com.metaio.sdk.jni;

public class AnnotatedGeometriesGroupCallback {
	public IGeometry loadUpdatedAnnotation(IGeometry geometry, Object userData, IGeometry existingAnnotation) {
		return null;
	}

	public void onFocusStateChanged(IGeometry geometry, Object userData, EGEOMETRY_FOCUS_STATE oldState,
			EGEOMETRY_FOCUS_STATE newState) {
	}

	/**
	 * Frees nothing; the SDK's delete releases native memory.
	 */
	public void delete() {
	}
}
