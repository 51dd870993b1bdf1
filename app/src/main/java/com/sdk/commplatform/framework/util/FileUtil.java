/*
 * Small file helpers: the parent directory of a dex path, used as its optimized-dex folder, and a
 * close that skips null and only prints an IOException.
 */
package com.sdk.commplatform.framework.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public final class FileUtil {

	/**
	 * The directory for the optimized dex of a dex file: the directory the file is in, or null
	 * when the path has none.
	 */
	public static String getFilePath(String dexPath) {
		return new File(dexPath).getParent();
	}

	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
