// Stand-in for the metaio AR SDK (renderer and device): a rotation given by Euler angles (radians, about x, then y, then z).
package com.metaio.sdk.jni;

public class Rotation {
	private final float x, y, z;

	public Rotation(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** Fills m (row-major 3x3) with Rz * Ry * Rx. */
	public void getRotationMatrix(float[] m) {
		double cx = Math.cos(x), sx = Math.sin(x), cy = Math.cos(y), sy = Math.sin(y), cz = Math.cos(z), sz = Math.sin(z);
		double[] r = { cz * cy, cz * sy * sx - sz * cx, cz * sy * cx + sz * sx,
				sz * cy, sz * sy * sx + cz * cx, sz * sy * cx - cz * sx,
				-sy, cy * sx, cy * cx };
		for (int i = 0; i < 9; i++) {
			m[i] = (float) r[i];
		}
	}
}
