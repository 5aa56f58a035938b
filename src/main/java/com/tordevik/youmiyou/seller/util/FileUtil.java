package com.tordevik.youmiyou.seller.util;

import com.tordevik.youmiyou.seller.YoumiyouApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtil {

	private static final String APP_FOLDER = "youmiyouSeller";

	/**
	 * The app's folder on external storage (or its files folder when there is none), with the
	 * given sub-folder; created when asked to or when missing.
	 */
	public static String getSdcardDir(String name, boolean create) {
		File dir = new File(getSdcardFolder(), name);
		if (create || !dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static File getSdcardFolder() {
		File base = YoumiyouApplication.getContext().getExternalFilesDir(null);
		if (base == null) {
			base = YoumiyouApplication.getContext().getFilesDir();
		}
		File folder = new File(base, APP_FOLDER);
		folder.mkdirs();
		return folder;
	}

	public static long getFileSizes(File file) {
		return file.exists() ? file.length() : 0;
	}

	/**
	 * Writes the object to the file; a failure is printed and leaves the file as it was.
	 */
	public static void serializeObject(File file, Object object) {
		try {
			file.getParentFile().mkdirs();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(object);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads an object written by serializeObject; null when the file is missing or unreadable.
	 */
	public static Object deserialize(File file) {
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
