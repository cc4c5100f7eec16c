// Stand-in for the metaio AR SDK (renderer and device): the SDK object. It renders nothing: it creates the geometries, groups and radar and
// keeps what the app sets. Stand-in only: touch(y, height) tells what a tap on the AR surface reaches.
package com.metaio.sdk.jni;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IMetaioSDKAndroid {
	private String trackingConfiguration;
	private int llaNearLimit, llaFarLimit;
	private float clippingNear, clippingFar;
	private final List<IAnnotatedGeometriesGroup> groups = new ArrayList<IAnnotatedGeometriesGroup>();

	public boolean setTrackingConfiguration(String configuration, boolean readFromFile) {
		trackingConfiguration = configuration;
		// Always true and reads nothing; the SDK loads the configuration and reports whether that
		// worked.
		return true;
	}

	public IAnnotatedGeometriesGroup createAnnotatedGeometriesGroup() {
		IAnnotatedGeometriesGroup group = new IAnnotatedGeometriesGroup();
		groups.add(group);
		return group;
	}

	public void setLLAObjectRenderingLimits(int nearLimit, int farLimit) {
		llaNearLimit = nearLimit;
		llaFarLimit = farLimit;
	}

	public void setRendererClippingPlaneLimits(float near, float far) {
		clippingNear = near;
		clippingFar = far;
	}

	public IRadar createRadar() {
		return new IRadar();
	}

	public IGeometry createGeometry(File file) {
		// The file is ignored and a geometry is always made; the SDK loads the model and gives
		// null when it cannot.
		return new IGeometry();
	}

	public Vector2di getRenderSize() {
		return new Vector2di();
	}

	public IGeometry createGeometryFromImage(String name, ImageStruct image, boolean displayAsBillboard, boolean createCollisionPlane) {
		return new IGeometry();
	}

	/**
	 * Stand-in only: the geometries added to the annotated groups are laid out one row each, in the order added,
	 * over a view of the given height. Gives what a tap at y reaches: the geometry's annotation (loaded through its
	 * group's callback) or, when it has none, the geometry; null when there are no geometries.
	 */
	public IGeometry touch(float y, int height) {
		List<IGeometry> rows = new ArrayList<IGeometry>();
		for (IAnnotatedGeometriesGroup group : groups) {
			rows.addAll(group.userData.keySet());
		}
		if (rows.isEmpty() || height <= 0) {
			return null;
		}
		IGeometry geometry = rows.get(Math.max(0, Math.min(rows.size() - 1, (int) (y * rows.size() / height))));
		for (IAnnotatedGeometriesGroup group : groups) {
			if (group.userData.containsKey(geometry)) {
				return group.annotate(geometry);
			}
		}
		return geometry;
	}
}
