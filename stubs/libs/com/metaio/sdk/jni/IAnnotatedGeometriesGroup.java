// Stand-in for the metaio AR SDK (renderer and device): a group of geometries, each with the app's user data and an annotation (a billboard) loaded through
// the registered callback. The stand-in loads an annotation when its geometry is tapped (see IMetaioSDKAndroid.touch).
package com.metaio.sdk.jni;

import java.util.LinkedHashMap;
import java.util.Map;

public class IAnnotatedGeometriesGroup {
	private AnnotatedGeometriesGroupCallback callback;
	final Map<IGeometry, Object> userData = new LinkedHashMap<IGeometry, Object>();
	private final Map<IGeometry, IGeometry> annotations = new LinkedHashMap<IGeometry, IGeometry>();
	private IGeometry selected;

	public void registerCallback(AnnotatedGeometriesGroupCallback callback) {
		this.callback = callback;
	}

	public void addGeometry(IGeometry geometry, Object data) {
		userData.put(geometry, data);
	}

	public void setSelectedGeometry(IGeometry geometry) {
		// Only recorded; the SDK marks the geometry selected and tells the callback through
		// onFocusStateChanged.
		selected = geometry;
	}

	public IGeometry getAnnotationForGeometry(IGeometry geometry) {
		return annotations.get(geometry);
	}

	/** Loads the geometry's annotation through the callback; gives it, or the geometry when it has none. */
	IGeometry annotate(IGeometry geometry) {
		if (callback != null) {
			annotations.put(geometry, callback.loadUpdatedAnnotation(geometry, userData.get(geometry), annotations.get(geometry)));
		}
		IGeometry annotation = annotations.get(geometry);
		return annotation != null ? annotation : geometry;
	}
}
