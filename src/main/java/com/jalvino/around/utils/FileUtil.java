/*
 * File helpers: recursive deletion of a file or directory tree, and reading a whole file as UTF-8
 * text.
 */
package com.jalvino.around.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class FileUtil {

	/**
	 * 删除文件
	 * 
	 * @param file
	 */
	public static void delete(File file) {
		if (file == null) { return; }
		// Paths that are neither a file nor a directory, such as ones that do not exist, are left
		// alone.
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			// listFiles returns null on an I/O error; the directory delete is then still
			// attempted.
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
				file.delete();
			} else {
				// Children are deleted first, depth-first, because a directory can only be deleted
				// once it is empty.
				for (int i = 0; i < files.length; i++) {
					delete(files[i]);
				}
				file.delete();
			}
		}
	}// delete
	
	public static String readString(File file) {
		String content = "";
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			// The buffer is sized from available() and filled by one read call.
			int length = fileInputStream.available();
			byte[] buffer = new byte[length];
			fileInputStream.read(buffer);
			content = new String(buffer, "utf-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// If any step before decoding throws, the empty string is returned.
		return content;
	}

}
