/*
 * Hosts the native 2D game engine in an Android activity and bridges it to Java. Native code calls
 * the static methods to run the frame loop, create and flip the EGL context, load media, query the
 * game-hall account and queue exit or share requests. Lifecycle callbacks and touch input flow
 * back through the native hooks. Most state is static, so it outlives a recreated activity;
 * onCreate does the one-time setup only while mInit is false, and only createGLContext sets mInit
 * to true. I2dThreadLock orders pause, resume and the loop's wait, and I2dEventLock guards the
 * touch queue between addTouchEvent and handleMotionEvents.
 */
package com.tencent.nmrq.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;

import com.tencent.qqgame.QQGameHall;
import com.tencent.weysdk.WSdkPlatform;

import java.io.IOException;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;

public class AnI2dActivity extends Activity {
	/**
	 * Monitor for mPause and the other loop flags; startLoop waits on it and onResume calls
	 * notifyAll on it.
	 */
	public static byte[] I2dThreadLock = new byte[0];
	/**
	 * Guards queueEvent, which addTouchEvent fills and handleMotionEvents drains.
	 */
	public static byte[] I2dEventLock = new byte[0];
	/**
	 * startLoop keeps waiting while either dimension is zero or negative.
	 */
	public static int		mWidth;
	public static int		mHeight;
	public static boolean	mPause;
	public static boolean	mHasSurface;
	public static boolean	mSizeChange;
	/**
	 * Becomes true only in createGLContext; until then startLoop sends no focus events and
	 * dispatches no touches, and each onCreate repeats the one-time setup.
	 */
	public static boolean	mInit;
	public static I2dTaskThread	m_TaskThread;
	private static Bitmap	lastBmp;
	private static ProgressDialog m_AlertDialog;
	private static AnI2dMovingAsset movingAsset;
	protected static I2dSurface	mSurface;
	protected static final String EndFile = "end.dat";
	public static AnI2dActivity i2dActivity;
	public static AnI2dUIKit	m_UIKit;
	public static Handler m_Handler = null;
	public static int saveImageState;
	public static int saveImageWidth;
	public static int saveImageHeight;
	public static String saveImagePath;
	public static final int Handler_send_weixin_Image = 0x2;
	public static final int Handler_send_weixin_Message = 0x1;
	public static final int Handler_Quit_App = 0x3;
	public static final int Handler_send_Dimensional_Message = 0x22;

	// debug
	protected static boolean isDebug = true;

	// switch the engine
	protected static boolean usingGLES1 = false;

	// application path
	protected static String appPath = "i2d_demo";
	protected static String savePath = "Save";
	
	// caches path
	protected static String cachesPath = "Caches";
	
	protected static String appName = "i2dTest";
	// application lib name
	protected static String i2dAppLibName = "i2dApp";


    public static native void nativeInit();
    public static native void onNativeKeyDown(int keycode);
    public static native void onNativeKeyUp(int keycode);
    public static native void onNativeTouch(int action, int pid, float x, float y, float p);
    public static native void onNativeAccel(float x, float y, float z);
    public static native void onNativeResize(int w, int h, float densityScale, float scaledDensity);
    public static native void nativeOnFocusEditor(int WidgetID, boolean isEnable);
    public static native void nativeOnKeyboardDone(int WidgetID);
    public static native void nativeOnKeyPressed(int WidgetID);
    public static native void nativeWtloginCallback(byte[] vkey, byte[] skey);
    public static native void nativeQuit();
    public static native void nativePause();
    public static native void nativeResume();
    public static native void nativeSendFocusEvent(int WidgetID);
    public static native void nativeSetMainAppPath(String mainPath, String savePath, String cachesPath);
	public static native void nativeSetShaderSupport(boolean support);
    public static native void	nativeSetScreenSize(int width, int height);
    public static native Object[] nativeExitMessage();

	public static QQGameHall qqgamehall = null;
	public static WeiXinApi m_WeiXinApi = null;
	
	// for qqgame
	public static WtloginHelper mLoginHelper = null;
	/**
	 * Passed to WtloginHelper.GetStWithoutPasswd in WtLogin_GetVKey.
	 */
	public static long mAppid = 779033503;	
	public static native void nativeGamePostImage(byte[] data);

	public static native void nativeSetLocation(double longitude, double latitude);
	
	public static native void nativeSetAssetManager(AssetManager assetManager);
	
	/**
	 * One queued touch sample, held until handleMotionEvents passes it to onNativeTouch.
	 */
	public class TouchEvent {
		public int action;
		public int id;
		public float x, y, pressure;
		
		TouchEvent (int action, int id, float x, float y, float pressure) {
			this.action = action;
			this.id = id;
			this.x = x;
			this.y = y;
			this.pressure = pressure;
		}
	}
	
    public static Queue<TouchEvent> queueEvent = new LinkedList<TouchEvent>();
    /**
     * Reused across calls and cleared at the start of each handleMotionEvents, so it holds only
     * the batch taken in that call.
     */
    private static Queue<TouchEvent> queueEventCopy = new LinkedList<TouchEvent>();
    
    public void addTouchEvent (int action, int id, float x, float y, float pressure) {
    	synchronized(I2dEventLock) {
    		queueEvent.offer(new TouchEvent(action, id, x, y, pressure));
    	}
    }
    
    /**
     * Moves every pending touch into queueEventCopy while holding I2dEventLock, then calls
     * onNativeTouch for each one after releasing the lock, so addTouchEvent is never blocked while
     * native code runs. Events keep their arrival order; for example, down, move and up queued in
     * that order reach native code as down, move, up.
     */
    public static void handleMotionEvents () {
    	try {
    		queueEventCopy.clear();
    		
    		synchronized (I2dEventLock) {
    		    if (queueEvent.size() > 0) {
    		        TouchEvent e = queueEvent.peek();
    		    	while (e != null) {
    		    		queueEvent.remove();
    		    		queueEventCopy.offer(e);
    		    		e = queueEvent.peek();
    		    	}
    		    }
    		}
    		
    		if (queueEventCopy.size() > 0) {
    			TouchEvent e = queueEventCopy.peek();
    			while (e != null) {
    			    queueEventCopy.remove();
    			    onNativeTouch(e.action, e.id, e.x, e.y, e.pressure);
    			    e = queueEventCopy.peek();
    			}
    		}
    	} catch (NoSuchElementException e) {
    		synchronized (I2dEventLock) {
    			queueEvent.clear();
    		}
    	}
    }
    
	private ServiceConnection conn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i("svcconn","bind ok!");
		}

		public void onServiceDisconnected(ComponentName name) {
			Log.i("svcconn","unbind ok!");
		}

	};

	/**
	 * Runs on the UI thread because it changes the view tree; clearing m_Splash after removal
	 * leaves no reference to the detached view.
	 */
	public static void swtichContentView () {
		// switch content to game view
		i2dActivity.runOnUiThread(new Runnable() {
			public void run() {
				// remove the splash view
				m_UIKit.m_RelativeLayout.removeView(m_UIKit.m_Splash);
				m_UIKit.m_Splash = null;
			}
		});
	}
	
	public static void qqgame_login()
	{
		if (qqgamehall != null)
		{
			qqgamehall.login();
		}
	}

	public static void exit2()
	{
		i2dActivity.runOnUiThread(new Runnable() {
			public void run()
			{
				i2dActivity.finish();
				Process.killProcess(Process.myPid());
				System.exit(0);
			}
		});
	}

	/**
	 * Sends the quit request through m_Handler so native code can call this from any thread;
	 * m_Handler is null until the first onCreate has run.
	 */
	public static void GameQuit()
	{
		Message msg = new Message();
		msg.what = Handler_Quit_App;
		m_Handler.sendMessage(msg);
	}
	
	/**
	 * When no game hall is set, the account, password and key getters return empty arrays, while
	 * getChid and getStatChannel return null.
	 */
	public static byte[] qqgame_getA2a2key()
	{
		if (qqgamehall != null)
		{
			return qqgamehall.getA2A2Key();
		}
		
		return new byte[0];
	}

	public static byte[] qqgame_getPwd()
	{
		if (qqgamehall != null)
		{
			return qqgamehall.getPassword();
		}
		
		return new byte[0];
	}

	public static byte[]	qqgame_getChid()
	{
		if (qqgamehall != null)
		{
			return qqgamehall.getChid();
		}		
		
		return null;
	}
	
	public static byte[]	qqgame_getStatChannel()
	{
		if (qqgamehall != null)
		{
			return qqgamehall.getstatChannel();
		}		
		
		return null;
	}

	public static void qqgame_setPwd(byte[] pwd)
	{
		if (qqgamehall != null)
		{
			qqgamehall.setPassword(pwd);
		}
	}


	public static byte[] qqgame_getAccount()
	{
		if (qqgamehall != null)
		{
			return qqgamehall.getAccount();
		}

		return new byte[0];
	}

	public static boolean qqgame_isEnable()
	{
		if (qqgamehall != null)
		{
			return qqgamehall.isEnable();
		}

		return false;
	}

	public static void qqgame_setAccount(long value)
	{
		if (qqgamehall != null)
		{
			qqgamehall.setAccount(value);
		}
	}

	WtloginListener mListener = new WtloginListener() {

		@Override
		public void OnGetStWithoutPasswd(String uin, long dwSrcAppid,
				long dwDstAppid, int dwMainSigMap, long dwSubDstAppid,
				WUserSigInfo userSig, int ret) {
			// Keys reach native code only for a successful ticket and a numeric uin above 10000; a
			// uin such as "abc" leaves lUin at -1, so empty arrays are sent instead. Each path
			// here and in OnException calls nativeWtloginCallback once.
			if (ret == 0) {
				long lUin = -1;
				try {
					lUin = Long.parseLong(uin);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (lUin > 10000) 
				{
					nativeWtloginCallback(userSig._vkey, userSig._sKey);
				}
				else
				{
					nativeWtloginCallback(new byte[0], new byte[0]);
				}
			} else {
				nativeWtloginCallback(new byte[0], new byte[0]);
			}

		}

		@Override
		public void OnException(Exception exception, int cmd) 
		{
			Log.d("xxxx", "OnException:" + exception.getMessage());	
			nativeWtloginCallback(new byte[0], new byte[0]);
		}
	};			
	
	public static boolean initAccel()
	{
		mSurface.enableSensor(Sensor.TYPE_ACCELEROMETER, true);
		return true;
	}

	public static boolean closeAccel()
	{
		mSurface.enableSensor(Sensor.TYPE_ACCELEROMETER, false);
		return true;
	}
	
	/**
	 * Setting mInit here makes later startLoop calls send focus events and dispatch touches, and
	 * makes later onCreate calls skip setup.
	 */
	public static void createGLContext(int layerCount, boolean EGL10)
	{
		mSurface.initEGL(layerCount, EGL10);
		mInit = true;
	}
	
	public static void flipBuffers()
	{
		mSurface.flipEGL();
	}
	
	
	/**
	 * Asset files are read through a descriptor with start offset and length, since an asset is a
	 * slice of the package file; the descriptor is closed in finally after setDataSource, whether
	 * or not it succeeds. Returns false on any of the three caught errors.
	 */
	public static boolean setMediaPlayerDataSource(MediaPlayer media, String fileName, boolean isAssets) {
		try {
			if (isAssets) {
				AssetFileDescriptor afd = i2dActivity.getAssets().openFd(fileName);
				long offset = afd.getStartOffset();
				long len = afd.getLength();
				try {
					media.setDataSource(afd.getFileDescriptor(), offset, len);
				} finally {
					afd.close();
				}
				
			} else {
			    media.setDataSource(fileName);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e("i2d", "an error when loading music");
			return false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.e("i2d", "an error when loading music");
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("i2d", "an error when loading music");
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the SoundPool sample id, or 0 when the file cannot be opened; each sound is loaded
	 * with priority 1.
	 */
	public static int loadSound(SoundPool snd, String fileName, boolean isAssets) {
		int idx = 0;
		try {
			if (isAssets) {
				AssetFileDescriptor afd = i2dActivity.getAssets().openFd(fileName);
				idx = snd.load(afd, 1);
				afd.close();
			} else
				idx = snd.load(fileName, 1);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("i2d", "an error when loading sound");
		}
		return idx;
	}
	
	// ============================================================
	public static int startLoop(){
		// The pause check, the wait and the surface rebuild run as one step under the lock, so
		// onPause and onResume cannot change mPause in the middle of them.
		synchronized(I2dThreadLock){
			// Captured before the wait, so a loop that blocked while paused still sends focus 1
			// after being woken.
			boolean wasPaused = mPause;
			
			if (mPause && mInit) {
				nativeSendFocusEvent(0);
			}
			
			// Activity can be paused before SurfaceView is created.
			// Check if surface is created before creating context.
			while(needToWait()){
				try {
					I2dThreadLock.wait();
				} catch (InterruptedException e){
					Log.e("I2d Demo", "thread lock error");
					e.printStackTrace();
				}
			}
			
			// A pending size change rebuilds the EGL surface only after the wait ends, when a
			// surface with positive size exists.
			if (mSizeChange && mInit) {
				mSurface.createEGLSurface();
				mSizeChange = false;
			}
			
			if (wasPaused && mInit) {
				nativeSendFocusEvent(1);
			}
		}
		
		// Touches are dispatched outside I2dThreadLock, so native touch handling does not hold up
		// onPause or onResume.
		if (mInit && !mPause) {
			handleMotionEvents();
		}
		
		return 1;
	}
	
	/**
	 * Must be called with I2dThreadLock held, as startLoop does, for a consistent view of the
	 * flags.
	 */
	public static boolean needToWait(){
		if (mPause || !mHasSurface) {
			return true;
		} else if (mWidth <= 0 || mHeight <= 0){
			return true;
		}
		
			
		return false;	
	}

	public static int endLoop(){
		return 1;
	}

	/**
	 * Only records the request in static fields and returns true; saveImageState becomes 2 when
	 * blur is set and 1 otherwise.
	 */
	public static boolean saveScreenImage(String filePath, boolean blur, int width, int height) {
		saveImagePath = filePath;
		saveImageState = blur ? 2 : 1;
		saveImageWidth = width;
		saveImageHeight = height;
		return true;
	}

    protected static boolean checkUpdating () {
    	return (!movingAsset.isExistedFile(""));
    }
    
    /**
     * True while end.dat is absent from the copied assets.
     */
    protected static boolean checkCopiedFiles () {
    	return (!movingAsset.isExistedFile(EndFile));
    }

    /**
     * Joins the native exit lines, each followed by a newline, then a blank line and the prompt;
     * for ["a","b"] the message reads "a\nb\n\n" plus the prompt. Confirming shuts down the SDK
     * and m_WeiXinApi before exit2 ends the process; cancelling only closes the dialog.
     */
    protected void dialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	String[] exitStr = (String[]) nativeExitMessage();
    	String str = "";
    	for (int i = 0; i < exitStr.length; i++) {
    		str += (exitStr[i] + "\n");
    	}
		builder.setMessage(str + "\n确定要退出吗?");
		builder.setTitle("提示");

		String positive = "确认";
		String negative = "取消";
		builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int which) {
						WSdkPlatform.getInstance().WSdkExit();	//SDK离开游戏接口
						m_WeiXinApi.onDestroy();
						dialog.dismiss();
						
						exit2();
					}
		});
		
		builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int which) {
						dialog.dismiss();
					}
		});
		builder.create().show();
	}
    
    private String getAvailMemory()
    {
    	ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    	am.getMemoryInfo(mi);
    	// Formats the available memory in bytes as a readable size string.
    	return Formatter.formatFileSize(i2dActivity, mi.availMem);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onDestroy() {
    	Log.d("XXXX", "On Destroy!!");
    	if (m_UIKit != null) {
    		// m_UIKit is static and outlives this activity, so its views are detached here.
    		m_UIKit.m_RelativeLayout.removeAllViews();
    	}
    	super.onDestroy();
    	WSdkPlatform.getInstance().WSdkDestroyFloatButton();
    }
    
    // ============================================================
    // Lifecycle
    // ============================================================
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Set on every onCreate, so a recreated game is the one the static methods and the handler
    	// use; before the helpers and handler below, since the static methods use it.
    	i2dActivity = this;
    	
    	// Skipped once createGLContext has set mInit, so a recreated activity keeps the running
    	// engine, loaded library and handler.
    	if (!mInit) {
                  // Disable the lock screen
		KeyguardManager km = (KeyguardManager)  getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("MainActivity");
		// Keeps the screen lock disabled while the game runs.
		kl.disableKeyguard();
		
    		if (isDebug) {
    			// With isDebug true this loads the library named "i2dAppd". It must come before
    			// the native calls below, which need the library.
    			System.loadLibrary(i2dAppLibName + "d");
    		} else {
    			System.loadLibrary(i2dAppLibName);
    		}

                    mWidth = 0;
                    mHeight = 0;
                    mPause = false;
                    mHasSurface = false;
                    mSizeChange = false;
                    mInit = false;
					
                    // Native code receives its app, save and cache folder names and the asset
                    // manager before any loop runs.
                    nativeSetMainAppPath(appPath, savePath, cachesPath);
                    nativeSetAssetManager(getAssets());
                    nativeSetShaderSupport(!usingGLES1);
                                        
                    AnI2dAPKFileHelper.getInstance().setContext(this);
                    // checkUpdating and checkCopiedFiles look for the copied assets in the save folder.
                    movingAsset = new AnI2dMovingAsset(getAssets(), savePath);
                    AnI2dLocationManager.getInstance().init(this);
                    
                    m_TaskThread = new I2dTaskThread();

			// Built on the UI thread, so each handled message runs there. msg.obj must follow the
			// layout cast below: image is two Strings, a Boolean and int[]; message is three
			// Strings, a Boolean and int[]; dimensional is three Strings and two Integers. arg1
			// and arg2 carry the two integers for the image and message cases.
			m_Handler = new Handler() {
			            @Override
			            public void handleMessage(Message msg)
			            {
			    	                switch(msg.what)
			    	                {
			    	                        case Handler_send_weixin_Image:
			    	                        {
			    	                                Object[] tempData= (Object[]) msg.obj;
			    	                                m_WeiXinApi.SendImage((String)tempData[0], (String)tempData[1], (Boolean)tempData[2], msg.arg1, msg.arg2, (int[])tempData[3]);
			    	                        }
			    	                        break;
			    	                        case Handler_send_weixin_Message:
			    	                        {
			    	                                Object[] tempData = (Object[]) msg.obj;
			    	                                m_WeiXinApi.SendMessage((String)tempData[0], (String)tempData[1], (String)tempData[2], (Boolean)tempData[3], msg.arg1, msg.arg2, (int[])tempData[4]);
			    	                        }
			    	                        break;
													
			    	                        case Handler_send_Dimensional_Message:
			    	                        {
			    	                                Object[] tempData = (Object[]) msg.obj;
			    	                                WeiXinApi.createDimensionalBtm((String)tempData[0], (String)tempData[1], (String)tempData[2], (Integer)tempData[3], (Integer)tempData[4]);
			    	                        }
			    	                        break;

			    	                        case Handler_Quit_App:
			    	                        {
			    	                                // Runs on the handler thread, so native code can
			    	                                // request the exit dialog from any thread. It
			    	                                // opens on the current game, not the one that
			    	                                // made this handler.
			    	                                i2dActivity.dialog();
			    	                        }
			    	                        break;
			    	                        default:
			    	                        {}
			    	                        break;
			    	                }
			            }

			    };
        			mLoginHelper = new WtloginHelper(this);
			    	mLoginHelper.SetListener(mListener);
			        // The listener is set again in each onResume, so after the activity is
			        // recreated callbacks go to the listener of the current instance.
			        mLoginHelper.SetTkTimeOut(0);

					Log.d("weysdk", "-------------init_wsdk-----------");
					WSdkPlatform.getInstance().init_wsdk(this, this);	//SDK初始化接口	
                   }
    }

	public static void WtLogin_GetVKey() {
		if (mLoginHelper != null) {
			WUserSigInfo userSig = new WUserSigInfo();
			// Any return other than -1001 sends empty keys at once; for -1001 the listener
			// supplies the result later. qqgamehall must be set before this call.
			int ret = mLoginHelper.GetStWithoutPasswd(qqgamehall.getA2A2Key(), mAppid, userSig, 0); 
			if (ret != -1001) 
			{
				nativeWtloginCallback(new byte[0], new byte[0]);
			}
		}
	}
    
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Stores the new intent so later getIntent calls see it instead of the one that started
    	// the activity.
    	setIntent(intent);
    }
    
    // processing button event
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// exit
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// Back is consumed and opens the exit dialog instead of finishing the activity.
    		dialog();
    		return true;
    	}
    	
    	if (keyCode == KeyEvent.KEYCODE_ENTER){
    		if (event.getAction() == KeyEvent.ACTION_DOWN) {
    			
    		}
    	}
    	
    	return super.onKeyDown(keyCode, event);
    }
	
    protected void onPause() {
    	synchronized(I2dThreadLock){
    		// Set under the lock so a running startLoop blocks at its next wait instead of
    		// rendering while paused.
    		mPause = true;	
    		nativePause();
    	}
    	super.onPause();
	    WSdkPlatform.getInstance().WSdkShowFloatButton(0,0,false);//SDK悬浮按钮显示接口
    }
    
    protected void onResume() {
    	synchronized(I2dThreadLock){
    		mPause = false;
    		// Wakes a startLoop blocked in needToWait; it still waits if there is no surface or a
    		// size is zero.
    		I2dThreadLock.notifyAll();
    		
    		// mLoginHelper is created in the first onCreate, which always runs before onResume.
    		mLoginHelper.SetListener(mListener);
    		
    		nativeResume();
    	}
    	super.onResume();
	    WSdkPlatform.getInstance().WSdkShowFloatButton(0,0,true);//SDK悬浮按钮显示接口
    }
}
