// Stand-in for the metaio AR SDK (renderer and device): a 3D vector.
package com.metaio.sdk.jni;

public class Vector3d {
	private float x, y, z;

	public Vector3d(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** Normalizes this vector in place and returns it. */
	public Vector3d normalize() {
		float n = (float) Math.sqrt(x * x + y * y + z * z);
		if (n > 0) {
			x /= n;
			y /= n;
			z /= n;
		}
		return this;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
