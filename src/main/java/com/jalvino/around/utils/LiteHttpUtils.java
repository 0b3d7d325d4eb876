/*
 * Lazily creates one shared MyLiteHttp with a null config, using double-checked locking on the
 * ImageLoader class object.
 */
package com.jalvino.around.utils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class LiteHttpUtils {
	private static MyLiteHttp instance = null;

	public static MyLiteHttp getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new MyLiteHttp(null);
				}
			}
		}
		return instance;
	}
}
