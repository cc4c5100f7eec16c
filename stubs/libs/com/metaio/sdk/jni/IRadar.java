// Stand-in for the metaio AR SDK (renderer and device): the radar overlay: it keeps its textures and the geometries shown on it.
package com.metaio.sdk.jni;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IRadar extends IGeometry {
	private File background, objectsDefault;
	private final Map<IGeometry, File> objectTextures = new HashMap<IGeometry, File>();
	private final List<IGeometry> objects = new ArrayList<IGeometry>();

	public void setBackgroundTexture(File texture) {
		background = texture;
	}

	public void setObjectsDefaultTexture(File texture) {
		objectsDefault = texture;
		objectTextures.clear();
	}

	public void setObjectTexture(IGeometry geometry, File texture) {
		objectTextures.put(geometry, texture);
	}

	public void add(IGeometry geometry) {
		objects.add(geometry);
	}
}
