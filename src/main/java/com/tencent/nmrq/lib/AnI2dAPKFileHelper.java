package com.tencent.nmrq.lib;

import android.content.Context;

/**
 * Holds the context the game's package files are read through.
 */
public class AnI2dAPKFileHelper {

	private static AnI2dAPKFileHelper instance = null;
	private Context m_Context;

	public static AnI2dAPKFileHelper getInstance() {
		if (instance == null) {
			instance = new AnI2dAPKFileHelper();
		}
		return instance;
	}

	public void setContext(Context context) {
		m_Context = context;
	}
}
