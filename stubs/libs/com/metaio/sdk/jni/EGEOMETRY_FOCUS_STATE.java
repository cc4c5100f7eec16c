// Stand-in for the metaio AR SDK (renderer and device): the focus state of a geometry in an annotated group.
package com.metaio.sdk.jni;

public enum EGEOMETRY_FOCUS_STATE {
	EGFS_UNFOCUSED, EGFS_FOCUSED, EGFS_SELECTED
}
