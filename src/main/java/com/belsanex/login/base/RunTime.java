/*
 * Keeps a static debug flag and a singleton map of directory paths. init builds the singleton,
 * whose constructor stores the flag, creates the info folder under the resolved root and records
 * its path; getInfoPath returns an empty string before init runs.
 */
package com.belsanex.login.base;

import android.content.Context;
import android.os.Environment;

import app.crypto.util.DecodeKeyHolder;

import java.io.File;
import java.util.HashMap;

public class RunTime extends HashMap<String, String> {
	public static RunTime instance;
	public static boolean debug;

	public RunTime(Context context, boolean debug) {
		RunTime.debug = debug;
		setupInfoDir(getRootDir(context));
	}

	public static void init(Context context, boolean debug) {
		instance = new RunTime(context, debug);
		DecodeKeyHolder.saveKey();
	}

	/**
	 * Falls back from the files directory to a private app directory, then the system data
	 * directory; the result ends with a separator, which setupInfoDir relies on.
	 */
	public final String getRootDir(Context context) {
		File infoDir = context.getFilesDir();
		if (null == infoDir) {
			infoDir = context.getDir("GameCenter", Context.MODE_PRIVATE);
		}
		if (null == infoDir) {
			infoDir = Environment.getDataDirectory();
		}
		return new StringBuilder().append(infoDir.getAbsolutePath())
				.append(File.separator).append("GameCenter")
				.append(File.separator).toString();
	}

	public final void setupInfoDir(String dir) {
		dir += "info";
		dir += File.separator;
		File infoDir = new File(dir);
		if (!infoDir.exists()) {
			infoDir.mkdirs();
		}
		put("info", dir);
	}

	public static String getInfoPath() {
		return instance == null ? "" : instance.get("info");
	}
}
