// Stand-in for the metaio AR SDK (renderer and device): a geometry placed in the AR scene. It keeps the values the app gives it.
package com.metaio.sdk.jni;

public class IGeometry {
	public static final int ANCHOR_TL = 1 << 4;

	private Rotation rotation;
	private LLACoordinate translationLLA;
	private boolean llaLimitsEnabled;
	private float scale = 1;
	private int relativeToScreen;

	public void setRotation(Rotation rotation) {
		this.rotation = rotation;
	}

	/**
	 * Only stored; the SDK places the geometry in its scene at this coordinate.
	 */
	public void setTranslationLLA(LLACoordinate translationLLA) {
		this.translationLLA = translationLLA;
	}

	public LLACoordinate getTranslationLLA() {
		return translationLLA;
	}

	public void setLLALimitsEnabled(boolean enabled) {
		llaLimitsEnabled = enabled;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public boolean setRelativeToScreen(int anchor) {
		relativeToScreen = anchor;
		return true;
	}
}
