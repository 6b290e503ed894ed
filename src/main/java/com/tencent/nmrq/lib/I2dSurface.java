package com.tencent.nmrq.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * The game surface. It tells startLoop (through AnI2dActivity's static state) when the surface
 * exists and how big it is, starts the engine thread the first time it is created, queues touches
 * for the engine's next pass, forwards the accelerometer, and holds the EGL context the engine
 * draws with.
 */
public class I2dSurface extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener, SensorEventListener {

	private static final String TAG = "I2dSurface";

	private SensorManager mSensorManager;
	private boolean mEngineStarted = false;

	private EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
	private EGLConfig mEGLConfig;
	private EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
	private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;

	public I2dSurface(Context context) {
		super(context);
		getHolder().addCallback(this);
		setOnTouchListener(this);
		// AnI2dUIKit hands focus back to the surface when an editor lets go of it.
		setFocusable(true);
		setFocusableInTouchMode(true);
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	// ============================================================
	// Surface
	// ============================================================
	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (AnI2dActivity.I2dThreadLock) {
			AnI2dActivity.mHasSurface = true;
			AnI2dActivity.I2dThreadLock.notifyAll();
		}
		if (!mEngineStarted) {
			mEngineStarted = true;
			// nativeInit runs the engine's frame loop and does not return.
			Thread engine = new Thread(new Runnable() {
				public void run() {
					AnI2dActivity.nativeInit();
				}
			}, "I2dEngine");
			engine.setDaemon(true);
			engine.start();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		synchronized (AnI2dActivity.I2dThreadLock) {
			AnI2dActivity.mWidth = width;
			AnI2dActivity.mHeight = height;
			AnI2dActivity.mSizeChange = true;
			AnI2dActivity.I2dThreadLock.notifyAll();
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		AnI2dActivity.onNativeResize(width, height, dm.density, dm.scaledDensity);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (AnI2dActivity.I2dThreadLock) {
			AnI2dActivity.mHasSurface = false;
		}
	}

	// ============================================================
	// Input
	// ============================================================
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			// A move carries every pointer that is down.
			for (int i = 0; i < event.getPointerCount(); i++) {
				addTouch(action, event, i);
			}
		} else {
			addTouch(action, event, event.getActionIndex());
		}
		return true;
	}

	private void addTouch(int action, MotionEvent event, int index) {
		AnI2dActivity.i2dActivity.addTouchEvent(action, event.getPointerId(index),
				event.getX(index), event.getY(index), event.getPressure(index));
	}

	public void enableSensor(int sensortype, boolean enabled) {
		Sensor sensor = mSensorManager.getDefaultSensor(sensortype);
		if (enabled) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		} else {
			mSensorManager.unregisterListener(this, sensor);
		}
	}

	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			AnI2dActivity.onNativeAccel(event.values[0], event.values[1], event.values[2]);
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// ============================================================
	// EGL, called on the engine thread
	// ============================================================
	/**
	 * layerCount is the depth buffer size; EGL10 true asks for an OpenGL ES 1.x context, false for
	 * ES 2.0.
	 */
	public void initEGL(int layerCount, boolean EGL10) {
		mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
			Log.e(TAG, "eglInitialize failed: " + EGL14.eglGetError());
			return;
		}
		int[] configAttribs = {
				EGL14.EGL_DEPTH_SIZE, layerCount,
				EGL14.EGL_RENDERABLE_TYPE, EGL10 ? EGL14.EGL_OPENGL_ES_BIT : EGL14.EGL_OPENGL_ES2_BIT,
				EGL14.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		if (!EGL14.eglChooseConfig(mEGLDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
			Log.e(TAG, "eglChooseConfig failed: " + EGL14.eglGetError());
			return;
		}
		mEGLConfig = configs[0];
		int[] contextAttribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, EGL10 ? 1 : 2, EGL14.EGL_NONE };
		mEGLContext = EGL14.eglCreateContext(mEGLDisplay, mEGLConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
		if (mEGLContext == null || mEGLContext == EGL14.EGL_NO_CONTEXT) {
			Log.e(TAG, "eglCreateContext failed: " + EGL14.eglGetError());
			return;
		}
		createEGLSurface();
	}

	/**
	 * Replaces the window surface, as after a size change, and makes it current.
	 */
	public void createEGLSurface() {
		if (mEGLSurface != null && mEGLSurface != EGL14.EGL_NO_SURFACE) {
			EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
		}
		mEGLSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, getHolder(), new int[] { EGL14.EGL_NONE }, 0);
		if (mEGLSurface == null || mEGLSurface == EGL14.EGL_NO_SURFACE) {
			Log.e(TAG, "eglCreateWindowSurface failed: " + EGL14.eglGetError());
			return;
		}
		if (!EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext)) {
			Log.e(TAG, "eglMakeCurrent failed: " + EGL14.eglGetError());
		}
	}

	public void flipEGL() {
		if (!EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface)) {
			Log.e(TAG, "eglSwapBuffers failed: " + EGL14.eglGetError());
		}
	}
}
