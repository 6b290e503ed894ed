/*
 * Launcher activity for the game. It sets engine fields (debug flag, GL version, storage paths,
 * app and native library names) before calling the superclass onCreate. It then builds the
 * rendering surface and UI kit layout, creates the hall and messaging helpers, and registers the
 * logout receiver. Activity results go to a platform SDK, and the receiver registered in onCreate
 * is unregistered in onDestroy.
 */
package com.tencent.nmrq.am;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.tencent.nmrq.lib.AnI2dActivity;
import com.tencent.nmrq.lib.AnI2dUIKit;
import com.tencent.nmrq.lib.I2dSurface;
import com.tencent.nmrq.lib.WeiXinApi;
import com.tencent.qqgame.QQGameHall;
import com.tencent.weysdk.WSdkPlatform;

public class MainActivity extends AnI2dActivity {
	/**
	 * A broadcast with this action restarts the whole app through AccountLogoutReceiver. Only a
	 * sender that holds ACCOUNT_LOGOUT_PERMISSION (signature level, see the manifest) reaches it.
	 */
	private static final String ACCOUNT_LOGOUT_ACTION = "com.tencent.nmrq.amigo.account_logout";
	private static final String PACKAGE_NAME = "com.tencent.nmrq.amigo";
	/**
	 * The permission is derived from the package name, so changing PACKAGE_NAME changes the
	 * permission string the manifest must match.
	 */
	private static final String ACCOUNT_LOGOUT_PERMISSION = PACKAGE_NAME + ".permission.ACCOUNT_LOGOUT";

	/**
	 * These are relative paths; onCreate prefixes them with a storage root.
	 */
	private static final String SAVE_PATH = PACKAGE_NAME + "/Save/";
	private static final String CACHES_PATH = PACKAGE_NAME + "/Caches/";

	/**
	 * A single instance is kept so that onDestroy unregisters the same object onCreate registered.
	 */
	private AccountLogoutReceiver accountLogoutReceiver = new AccountLogoutReceiver();

	/**
	 * Static handle to the latest created instance. It is null until near the end of onCreate.
	 */
	public static MainActivity g_MainActivityInstance = null;

	private void registerReceiver() {
		IntentFilter attentionFilter = new IntentFilter(ACCOUNT_LOGOUT_ACTION);
		// A null scheduler means onReceive runs on the main thread.
		this.registerReceiver(accountLogoutReceiver, attentionFilter, ACCOUNT_LOGOUT_PERMISSION, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is passed to the SDK singleton without filtering by requestCode.
		WSdkPlatform.getInstance().WSdkOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isDebug = false; // i2d引擎的Debug开关
		usingGLES1 = true; // 是否使用OPEN GL ES 1.1，使用OPEN GL ES
							// 2.0的游戏请设为false

		// 相关路径设置
		appPath = ""; // 程序资源文件的路径,一般就是那个SO和java文件夹的路径,不用设了
		// If the external root is /storage/emulated/0, savePath becomes
		// /storage/emulated/0/Android/data/com.tencent.nmrq.amigo/Save/. Otherwise the data
		// directory /data gives /data/data/com.tencent.nmrq.amigo/Save/.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + SAVE_PATH;
			cachesPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + CACHES_PATH;
		} else {
			savePath = Environment.getDataDirectory().getPath() + "/data/" + SAVE_PATH;
			cachesPath = Environment.getDataDirectory().getPath() + "/data/" + CACHES_PATH;
		}
		appName = "部落守卫战"; // 程序名

		i2dAppLibName = "nmrq"; // 游戏的SO库名
		// The engine fields are assigned before this call, so they already hold these values when
		// the base class initialises.
		super.onCreate(savedInstanceState);

		// 保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// A new surface is made only when the base class hasn't already set one.
		if (mSurface == null) { // Create the OGL Surface
			mSurface = new I2dSurface(this);
		}
		mSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);

		// 取得系统分辨率，传入UI库初始化
		int screenW = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		int screenH = getWindow().getWindowManager().getDefaultDisplay().getHeight();

		// 通用UI库代码，初始化
		m_UIKit = AnI2dUIKit.getInstance();
		// getIdentifier returns 0 when no such resource exists, and the UI kit then receives 0.
		int splashId = getResources().getIdentifier("splash", "drawable", getPackageName());
		int backStringId = getResources().getIdentifier("back", "string", getPackageName());
		m_UIKit.init(MainActivity.this, mSurface, screenW, screenH, splashId, backStringId);
		// 设置当前布局为UI库管理的布局
		setContentView(m_UIKit.getLayoutView());

		// 初始化大厅
		if (qqgamehall == null) {
			// Created only while the field is null, so an existing hall is kept and launch isn't
			// repeated.
			qqgamehall = new QQGameHall(this, this.getIntent());
			Log.d("XXXX", "QQGame Init in Main Activity");
			qqgamehall.launch(); // 以启动方式来启动大厅
		}

		g_MainActivityInstance = this;
		m_WeiXinApi = new WeiXinApi(this);

		// Registered last, so a logout broadcast can only arrive after the rest of setup has run.
		registerReceiver();
	}

	@Override
	protected void onDestroy() {
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// this relies on onCreate having reached registerReceiver.
		this.unregisterReceiver(accountLogoutReceiver);

		super.onDestroy();
	}

}
