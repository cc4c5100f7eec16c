/*
 * Codes choosing which bitmap an editor restores: the saved one or the preview.
 */
package com.teltevio.camera;

public class EditorSaveConstants {
	public static final int RESTORE_SAVED_BITMAP = 0;
	public static final int RESTORE_PREVIEW_BITMAP = 1;
}
