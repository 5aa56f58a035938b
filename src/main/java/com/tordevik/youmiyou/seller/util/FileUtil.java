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

	public static void serializeObject(File file, Object object) throws Exception {
		file.getParentFile().mkdirs();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		try {
			out.writeObject(object);
		} finally {
			out.close();
		}
	}

	public static Object deserialize(File file) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
