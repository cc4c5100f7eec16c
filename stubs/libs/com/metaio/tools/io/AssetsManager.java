// Stand-in for the metaio AR SDK (renderer and device): its asset helper. extractAllAssets copies the app's assets (recursively) to files under
// getFilesDir(); getAssetPathAsFile gives the copied file, or null when there is none.
package com.metaio.tools.io;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsManager {
	public static File getAssetPathAsFile(Context context, String path) {
		File file = new File(context.getFilesDir(), path);
		return file.exists() ? file : null;
	}

	public static void extractAllAssets(Context context, boolean overwrite) throws IOException {
		extract(context, "", overwrite);
	}

	private static void extract(Context context, String path, boolean overwrite) throws IOException {
		String[] children = context.getAssets().list(path);
		if (children != null && children.length > 0) {
			for (String child : children) {
				extract(context, path.isEmpty() ? child : path + "/" + child, overwrite);
			}
			return;
		}
		File file = new File(context.getFilesDir(), path);
		if (file.exists() && !overwrite) {
			return;
		}
		InputStream in;
		try {
			in = context.getAssets().open(path);
		} catch (FileNotFoundException e) {
			return; // an empty folder
		}
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
