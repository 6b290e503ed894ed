/*
 * Builds and drives the Android views that sit around and over a fixed-size game surface: a root
 * RelativeLayout holding the surface, a splash, border bands, a pool of fifteen EditText editors
 * and a simple web viewer. init must run first; it computes a scale and offset that map an 800x480
 * design space onto the device and sets m_initialized, without which the editor calls do nothing.
 * The public editor and URL methods do not touch views directly: they package their arguments into
 * a Message for a Handler on the main looper, whose private methods then change the views. Editor
 * events flow the other way, as numbered tasks pushed to AnI2dActivity.m_TaskThread, while
 * onFocusEditor, onKeyDone and OnKeyboardPressed report editor ids to AnI2dActivity's native
 * callbacks. The main shared state is m_curEditText, which the focus callback sets and the text
 * watcher and key callback read.
 */
package com.tencent.nmrq.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mtt.spcialcall.sdk.MttApi;

// This class manages all the UIs in Android platform, like EditText.
public class AnI2dUIKit {

	// Const & enum.
	protected static final int EDITOR_NUMBER = 15;	//Max number of EditText.
	
	/**
	 * Editor input kinds used by openEdittext_MainThread; NORMAL, ASCII and any unknown value all
	 * end up as a single-line plain text field, and the kind is ignored when multi-line mode is
	 * on.
	 */
	protected static final int EDITOR_TYPE_NUMBER = 0;
	protected static final int EDITOR_TYPE_PASSWORD = 1;
	protected static final int EDITOR_TYPE_NORMAL = 2;
	protected static final int EDITOR_TYPE_ASCII = 3;
	
	// For special string ID.
	public int mStrBack;
	
	// For splash screen.
	public int mSplashId;
	protected RelativeLayout m_Splash;
	
	protected RelativeLayout m_RelativeLayout;
	protected I2dSurface m_Surface;
	/**
	 * Pool of EDITOR_NUMBER editors, indexed by the editor id used in every public call; created
	 * once by createEditors and reused after that, never resized.
	 */
	protected EditText[] m_EditText;
	/**
	 * Per-editor limit as last passed to openEdittext, negative values kept as given; every entry
	 * is -1 after createEditors.
	 */
	protected int[] m_EditTextMaxCharNum;
	/**
	 * Id of the focused editor, or -1 for none; only values 0..EDITOR_NUMBER-1 count as a focused
	 * editor.
	 */
	protected int m_curEditText;
	private boolean m_initialized = false;
	private static AnI2dUIKit instance = null;
	/**
	 * Turns true when a password-type editor is given the marker text in
	 * setEdittextValue_MainThread; only createEditors resets it to false.
	 */
	protected boolean m_MD5pwd;
	
	public String qqpayUserId;
	public String qqpayUserKey;
	public String qqpayTokenUrl;
	public String qqpaySessionId;
	public String qqpaySessionType;
	public String qqpayPf;
	public String qqpayPfKey;
	public String qqpayZoneId;
	public int qqpayQuantity;
	public int qqpayResId;
	
	private int mSurfaceHeight;
	private int mSurfaceWidth;
	private int mDeviceWidth;
	private int mDeviceHeight;
	/**
	 * Width of one border band in device pixels, half the space the scaled surface leaves on the
	 * axis chosen by mLeftRight.
	 */
	private int mOffset;
	/**
	 * True when the surface is centred horizontally with bands left and right, false when centred
	 * vertically with bands above and below.
	 */
	private boolean mLeftRight;
	/**
	 * Drawable resource for the border bands; -1 gives plain black bands. It is read during init,
	 * so it must be set before init.
	 */
	public int mEdgeId = -1;
	/**
	 * When true, init keeps the 800x480 aspect ratio with one scale and border bands; when false,
	 * it stretches the surface over the whole device with separate x and y scales.
	 */
	public boolean FIX_SURFACE_SIZE = true;
	/**
	 * Device pixels per design unit, set by init and applied by openEdittext; both stay 1.0 after
	 * init in fixed mode.
	 */
	static public float mScaleX;
	static public float mScaleY;
	
	private String m_Title;
	private String m_URL;
	private boolean m_bInGameWebView;
	
	protected static final int Handler_OpenEditText = 0; //obj: EditTextInfo
	protected static final int Handler_ShowEditText = 1; //arg1: edittext ID
	protected static final int Handler_HideEditText = 2; //arg1: edittext ID
	protected static final int Handler_SetEditText = 3; //arg1: edittext ID, obj: text
	protected static final int Handler_ResignKeyboard = 4;
	protected static final int Handler_ShowAlert_ExceedMaxChar = 5;
	protected static final int Handler_OpenURL = 6;
	protected static final int Handler_MapNA = 7;
	protected static final int Handler_ShowKeyboard = 8; //arg1: edittext ID
	
	private static final String Tag_text = "edittext";
	
	/**
	 * Bound to the main looper, so every view change below runs on the UI thread whichever thread
	 * sent the message; messages from one sender are handled in the order sent.
	 */
	private Handler m_Handler = new Handler(Looper.getMainLooper())
	{
        public void handleMessage(Message msg)
        {
        	switch (msg.what)
        	{
        	case Handler_OpenEditText:
        		openEdittext_MainThread((EditTextInfo)msg.obj);
        		break;
        	case Handler_ShowEditText:
        		showEdittext_MainThread(msg.arg1, true);
        		break;
        	case Handler_HideEditText:
        		showEdittext_MainThread(msg.arg1, false);
        		break;
        	case Handler_SetEditText:
        		setEdittextValue_MainThread(msg.arg1, (String)msg.obj);
        		break;
        	case Handler_ResignKeyboard:
        		hideSoftKeyboard();
        		break;
        	case Handler_ShowAlert_ExceedMaxChar:
        		dialogOverFlow();
        		break;
        	case Handler_OpenURL:
        		openURL();
        		break;
        	case Handler_MapNA:
        		dialogMapNotAvailable();
        		break;
        	case Handler_ShowKeyboard:
        		showSoftKeyboard(msg.arg1);
        		break;
            default:
            	break;
        	}
        }
	};
	
	/**
	 * Set by init and used for system services and dialogs; the static dialog helper relies on it
	 * being set.
	 */
	private static Context m_Context;

	/**
	 * Creates the single instance on first call; it is not usable for editors until init has run
	 * on it.
	 */
	public static AnI2dUIKit getInstance() {
		if (instance == null) {
			instance = new AnI2dUIKit();
		}
		return instance;
	}

	/**
	 * Like the other posting methods, this silently does nothing before init, since the editors
	 * and layout it would touch do not exist yet.
	 */
	public void resignKeyboard() {
		if (m_initialized) {
			Message msg = new Message();
			msg.what = Handler_ResignKeyboard;
			m_Handler.sendMessage(msg);
		}
	}

	/**
	 * The id is not range-checked here; showEdittext_MainThread drops ids outside
	 * 0..EDITOR_NUMBER-1 on the main thread.
	 */
	public void showEdittext(int editTextId) {
		if (m_initialized) {
			Message msg = new Message();
			msg.what = Handler_ShowEditText;
			msg.arg1 = editTextId;
			m_Handler.sendMessage(msg);
		}
	}
	
	public void hideEdittext(int editTextId) {
		if (m_initialized) {
			Message msg = new Message();
			msg.what = Handler_HideEditText;
			msg.arg1 = editTextId;
			m_Handler.sendMessage(msg);
		}
	}
	
	/**
	 * Focuses the editor on the main thread; the resulting focus change reaches the editor's focus
	 * listener, which pushes task 6.
	 */
	public void showKeyboard(int editTextId) {
		if (m_initialized && (editTextId >= 0 && editTextId < EDITOR_NUMBER)) {
			Message msg = new Message();
			msg.what = Handler_ShowKeyboard;
			msg.arg1 = editTextId;
			m_Handler.sendMessage(msg);
		}
	}
	
	/**
	 * Out-of-range ids are dropped here because setEdittextValue_MainThread indexes the array
	 * without a check.
	 */
	public void setEdittextValue(int editTextId, String text) {
		if (m_initialized && ((editTextId >= 0) && (editTextId < EDITOR_NUMBER))) {
			Message msg = new Message();
			msg.what = Handler_SetEditText;
			msg.arg1 = editTextId;
			msg.obj = text;
			m_Handler.sendMessage(msg);
		}
	}
	
	// Class for passing edittext parameters.
	protected class EditTextInfo
	{
		public int m_editTextId; // edittext ID
		public int m_type; // type
		public String m_text; // text
		public int m_x; // x
		public int m_y; // y
		public int m_w; // w
		public int m_h; // h
		public int m_visible; // visible
		public int m_textview; // multi-line mode.
		public int m_maxChar; // Limit the max char number, negative means the default limit of 200.
		public int m_color; // text color
		public int m_anchor; // text anchor
		public int m_textsize;

		public EditTextInfo() {}
	}
	
	// Open the EDIT TEXT.
	public void openEdittext(String text, int editTextId, int type, int x, int y, int w, int h, int visible, int textview, int maxChar, int color, int anchor, int textsize)
	{
		// Converts from the 800x480 design space to device pixels here, on the calling thread,
		// using the scale and offset from the last init, and sends a fresh EditTextInfo so a later
		// call cannot change a pending one.
		if (m_initialized) {
			EditTextInfo t = new EditTextInfo();
			t.m_editTextId = editTextId;
			t.m_type = type;
			t.m_text = text;
			// The offset goes only on the axis with bands. Example: a 1280x720 device gives scale
			// 1.5 and a 40-pixel left band, so x 100 and y 50 become 190 and 75.
			t.m_x = (int)(x * mScaleX) + (mLeftRight ? mOffset : 0);
			t.m_y = (int)(y * mScaleY) + (mLeftRight ? 0 : mOffset);
			t.m_w = (int)(w * mScaleX);
			t.m_h = (int)(h * mScaleY);
			t.m_visible = visible;
			t.m_textview = textview;
			t.m_maxChar = maxChar;
			t.m_color = color;
			t.m_anchor = anchor;
			// Text size follows mScaleX only and, like the place and size, is in device pixels.
			t.m_textsize = (int)(textsize * mScaleX);

			Message msg = new Message();
			msg.what = Handler_OpenEditText;
			msg.obj = t;
			m_Handler.sendMessage(msg);
		}
	}
	
	// Set EDIT TEXT's size, position.
	private void openEdittext_MainThread(EditTextInfo info)
	{
		if (info == null)
			return;
		// The layout params set by createEditors are edited in place; the requestLayout at the end
		// makes the new margins and size take effect.
		if ((info.m_editTextId >= 0) && (info.m_editTextId < EDITOR_NUMBER)) {
			EditText et = m_EditText[info.m_editTextId];
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)et.getLayoutParams();
			p.setMargins(info.m_x, info.m_y, 0, 0);
			p.width  = info.m_w;
			p.height = info.m_h;
			
			et.setVisibility(info.m_visible != 0 ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
			et.setTextSize(TypedValue.COMPLEX_UNIT_PX, info.m_textsize);
			et.setTextColor(info.m_color);
			et.setPadding(0, 0, 0, 0);
			// The filter caps the text length; a negative maxChar means 200, while the array below
			// keeps the value as given, for example -1.
			if (info.m_maxChar >= 0)
				et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(info.m_maxChar)});
			else
				et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
			m_EditTextMaxCharNum[info.m_editTextId] = info.m_maxChar;
			et.setMaxLines(8);
			
			if (info.m_textview != 0) {
				et.setSingleLine(false);
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			}
			else {
				// Multi-line mode takes priority over the type, so a multi-line editor is never
				// set up as a number or password field.
				switch(info.m_type)
				{
				case EDITOR_TYPE_NUMBER:
					et.setSingleLine(true);
					et.setInputType(InputType.TYPE_CLASS_NUMBER);
					break;
				case EDITOR_TYPE_PASSWORD:
					et.setSingleLine(true);
					et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					break;
				case EDITOR_TYPE_NORMAL:
					et.setSingleLine(true);
					et.setInputType(InputType.TYPE_CLASS_TEXT);
					break;
				case EDITOR_TYPE_ASCII:
					et.setSingleLine(true);
					et.setInputType(InputType.TYPE_CLASS_TEXT);
					break;
				default:
					et.setSingleLine(true);
					et.setInputType(InputType.TYPE_CLASS_TEXT);
					break;
				}
			}
			
			int vertTextFlag = 0;
			int horiTextFlag = 0;
			// Each axis takes the first set bit in a fixed order: top (bit 0), bottom (bit 3),
			// centre (bit 5) vertically; left (bit 1), right (bit 2), centre (bit 4) horizontally.
			// Example: anchor 0x12 has bits 1 and 4 set, so the text aligns left.
			if ((info.m_anchor & (1 << 0)) != 0)
			{
				vertTextFlag |= Gravity.TOP;
			}
			else
			{
				if ((info.m_anchor & (1 << 3)) != 0)
				{
					vertTextFlag |= Gravity.BOTTOM;
				}
				else
				{
					if ((info.m_anchor & (1 << 5)) != 0)
					{
						vertTextFlag |= Gravity.CENTER_VERTICAL;
					}
				}
			}

			if ((info.m_anchor & (1 << 1)) != 0)
			{
				horiTextFlag |= Gravity.LEFT;
			}
			else
			{
				if ((info.m_anchor & (1 << 2)) != 0)
				{
					horiTextFlag |= Gravity.RIGHT;
				}
				else
				{
					if ((info.m_anchor & (1 << 4)) != 0)
					{
						horiTextFlag |= Gravity.CENTER_HORIZONTAL;
					}
				}
			}

			// Multi-line editors ignore the anchor and start their text at the top.
			if (info.m_textview != 0)
				et.setGravity(Gravity.TOP);
			else
				et.setGravity(vertTextFlag | horiTextFlag);
			
			// The initial text goes in after the input type, so a password field sees its marker.
			setEdittextValue_MainThread(info.m_editTextId, info.m_text);
			et.requestLayout();
		}
	}
	
	// Set visibility of EDIT TEXT.
	private void showEdittext_MainThread(int editTextId, boolean on) {
		// Hiding also asks the input method to close the soft keyboard for the editor's window;
		// showing does not open it, showKeyboard does that.
		if (editTextId >= 0 && editTextId < EDITOR_NUMBER) {
			m_EditText[editTextId].setVisibility(on ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
			if (!on)
			{			
				InputMethodManager imm = (InputMethodManager)m_Context.getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(m_EditText[editTextId].getWindowToken(), 0);
			}
			m_EditText[editTextId].requestLayout();
		}
	}
	
	//Set the text of one EditText.
	private void setEdittextValue_MainThread(int editTextId, String text) {
		// No range check: both callers pass ids already checked. setText runs the editor's text
		// watcher, so while any editor has focus a colour code in the text is cut off, yet the
		// marker test below still uses the full string.
		m_EditText[editTextId].setText(text);
		// The special key value only counts for password fields.
		if (text != null && ((m_EditText[editTextId].getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0))
		{
            // Exact match only; the text stays in the editor as set, and only the flag records the
            // match.
            if (text.equals("**mD5**kEy**"))
                m_MD5pwd = true;
		}
	}
	
	// Hide SoftKeyboard.
	private void hideSoftKeyboard() {
		
		// Unregister current focus.
		View currentFocus = m_RelativeLayout.getFocusedChild();
		// The keyboard closes and focus goes back to the surface, so the editor's focus listener
		// fires with hasFocus false (task 7).
		if (currentFocus != null && currentFocus != m_Surface)
		{
			// getFocusedChild returns the direct child of the root layout that holds focus, which
			// for an editor is the editor itself; nothing happens when no child has focus or the
			// surface has it.
			InputMethodManager imm = (InputMethodManager)m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
			currentFocus.clearFocus();
			m_Surface.requestFocus();
		}
	}
	
	private void showSoftKeyboard(int editTextId) {
		Log.d("xxxx", "showSoftKeyboard");
		// Only focus is requested here; the focus listener reports the change.
		m_EditText[editTextId].requestFocus();
	}
	
	protected WebView m_WebView;
	protected WebSettings m_WebSettings;
	protected TextView m_WebTitle;
	protected Button m_WebButton;
	
	/**
	 * Only hides the viewer; the page stays loaded in the WebView until the next openURL loads
	 * another.
	 */
	private void closeWebView() {
		m_WebView.setVisibility(android.view.View.INVISIBLE);
		m_WebTitle.setVisibility(android.view.View.INVISIBLE);
		m_WebButton.setVisibility(android.view.View.INVISIBLE);
	}
	
	private void createWebView(Context context)
	{
		if (null == m_WebView)
			m_WebView = new WebView(context);
		if (null == m_WebTitle)
			m_WebTitle = new TextView(context);
		if (null == m_WebButton)
			m_WebButton = new Button(context);
		
		// The page fills the layout below a 60-pixel title bar; these are fixed pixels that do not
		// follow mScaleX or mScaleY.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		p.setMargins(0, 60, 0, 0);
		m_RelativeLayout.addView(m_WebView, p);
		m_WebView.setVisibility(android.view.View.INVISIBLE);
		// Download links are not handled by the view itself: each one is parsed to a Uri and
		// pushed as task 10 to the task thread.
		m_WebView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
			{
				Uri uri = Uri.parse(url);
				I2dTaskThread.TaskStruct task = AnI2dActivity.m_TaskThread.newTask(10);
				task.addParam(uri);
				AnI2dActivity.m_TaskThread.PushTask(task);
			}			
		});
		
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 60);
		m_RelativeLayout.addView(m_WebTitle, p2);
		m_WebTitle.setBackgroundColor(0xFF000000);
		m_WebTitle.setTextColor(0xFFFFFFFF);
		m_WebTitle.setGravity(Gravity.CENTER);
		m_WebTitle.setVisibility(android.view.View.INVISIBLE);
		
		// The back button is 80x60 at the top-left corner and, because it is added after the
		// title, it sits above it.
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(80, 60);
		p3.setMargins(0, 0, 0, 0);
		m_RelativeLayout.addView(m_WebButton, p3);
		m_WebButton.setVisibility(android.view.View.INVISIBLE);
		m_WebButton.setText(mStrBack);
		m_WebButton.setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeWebView();
					}
				});
		
		m_WebSettings = m_WebView.getSettings();
		// JavaScript is on, form and password saving are off, and zoom is supported without
		// on-screen controls.
		m_WebSettings.setJavaScriptEnabled(true);
		m_WebSettings.setNeedInitialFocus(true);
		m_WebSettings.setSaveFormData(false);
		m_WebSettings.setSavePassword(false);
		m_WebSettings.setBuiltInZoomControls(false);
		m_WebSettings.setSupportZoom(true);
	}
	
	private void openURL() {
		// The game's own viewer shows the page under its title; the back button hides it again.
		if (m_bInGameWebView) {
			m_WebTitle.setText(m_Title);
			m_WebView.loadUrl(m_URL);
			m_WebView.setVisibility(android.view.View.VISIBLE);
			m_WebTitle.setVisibility(android.view.View.VISIBLE);
			m_WebButton.setVisibility(android.view.View.VISIBLE);
			return;
		}
        // Outside the game viewer the URL goes to MttApi's window; when loadUrlInMbWnd returns
        // false the lite window is tried instead, and its result is not checked.
        boolean isInMbWnd = MttApi.loadUrlInMbWnd(AnI2dActivity.i2dActivity, m_URL, null);
        
        if(!isInMbWnd)
        {
            MttApi.loadUrlInLiteMbWnd(AnI2dActivity.i2dActivity, m_URL, null); 
        }
	}
	
	// show dialog when text too long
	protected static void dialogOverFlow() {
		// Static, so it relies on m_Context from init; the dialog has one button, which only
		// dismisses it.
		AlertDialog.Builder d = new AlertDialog.Builder(m_Context);
		d.setMessage("字数超过上限");
		d.setTitle("提示");
		d.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			});
		d.create().show();
	}
	
	protected static void dialogMapNotAvailable(){
		Toast.makeText(AnI2dActivity.i2dActivity, "Google地图不可用", Toast.LENGTH_SHORT).show();
	}
	
	// Get MAC address via WIFI.
	public String getMacAddress()
	{
		// Returns null when the Wi-Fi service or its connection info is unavailable.
		WifiManager wifi = (WifiManager)AnI2dActivity.i2dActivity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info != null ? info.getMacAddress() : null;
	}
	
	// Open the camera activity.
	public void openCamera(){
		// start AnI2dCameraActivity
		Intent intent = new Intent(AnI2dActivity.i2dActivity, AnI2dCameraActivity.class);
		// Camera and gallery share request code 1 for startActivityForResult.
		AnI2dActivity.i2dActivity.startActivityForResult(intent, 1);
	}

	// Open the gallery activity.
	public void openGallery(){
		// start AnI2dGalleryActivity
		Intent intent = new Intent(AnI2dActivity.i2dActivity, AnI2dGalleryActivity.class);
		AnI2dActivity.i2dActivity.startActivityForResult(intent, 1);
	}
	
	// Shows a notice when Google Maps is not available.
	public void openMap(double lat, double lng, String name){
		try {
            // Only the class lookup is done: if it throws, a toast is posted through the handler;
            // otherwise nothing is shown.
            Class.forName("com.google.android.maps.MapActivity"); // check whether Google Maps is available
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = Handler_MapNA;
			m_Handler.sendMessage(msg);
		}
	}
	
	public void openURL(String title, String url, boolean bInGameViewer)
	{
		// No init check here. The fields are read only when the message is handled, so two calls
		// made before the first is handled both open the second URL.
		Message msg = new Message();
		msg.what = Handler_OpenURL;
		m_Title = title;
		m_URL = url;
		m_bInGameWebView = bInGameViewer;
		m_Handler.sendMessage(msg);
	}
	
	/**
	 * Reads the view directly on the caller's thread rather than through the handler; returns null
	 * before init or for an id out of range.
	 */
	public String getEdittextValue(int editTextId)
	{
		String ret = null;
		if (!m_initialized)
			return ret;
		if ((editTextId >= 0) && (editTextId < EDITOR_NUMBER)) {
			ret = m_EditText[editTextId].getText().toString();
		}
		return ret;
	}
	
	/**
	 * Builds the editor pool once and, on every init, adds each editor to the new root layout at a
	 * default 100x30 at (100,20), hidden until openEdittext places it. It also resets the focus
	 * id, the max-char table and the password flag.
	 */
	private void createEditors(Context context) {
		if (null == m_EditText)
			m_EditText = new EditText[EDITOR_NUMBER];
		if (null == m_EditTextMaxCharNum)
			m_EditTextMaxCharNum = new int[EDITOR_NUMBER];
		
		for(int i = 0; i < EDITOR_NUMBER; i++)
		{
			if (null == m_EditText[i])
				m_EditText[i] = new EditText(context);
			m_EditText[i].setBackgroundColor(0);

			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(100, 30);
			p.setMargins(100, 20, 0, 0);
			m_RelativeLayout.addView(m_EditText[i], p);
			m_EditText[i].setVisibility(android.view.View.INVISIBLE);
			
			// Cut the text at the first "#" followed by six hex digits (or "xxxxxx"/"XXXXXX").
			final int editorId = i;
			m_EditText[i].addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// The text is read from this watcher's own editor, not from s. With no editor
					// focused (-1), nothing is trimmed.
					if (m_curEditText < 0 || m_curEditText >= EDITOR_NUMBER)
						return;
					EditText et = m_EditText[editorId];
					String str = et.getText().toString();
					int pos = -1;
					// Scans left to right and stops at the first match. Example: "hi#ff00AAxyz"
					// matches at index 2 and becomes "hi"; "#12345" (five characters) and
					// "#GGGGGG" do not match.
					for (int j = 0; j < str.length(); ++j) {
						boolean bPos = false;
						if (str.charAt(j) == '#') {
							// Needs six characters after the '#', so j + 6 must still be a valid
							// index.
							if (j + 6 < str.length()) {
								String rhs = str.substring(j + 1, j+7);
								if ("xxxxxx".equals(rhs) || "XXXXXX".equals(rhs)) {
									bPos = true;
								}
								else {
									bPos = true;
									for (int n = 0; n < 6; n++) {
										if ((rhs.charAt(n) >= '0' && rhs.charAt(n) <= '9')
											|| (rhs.charAt(n) >= 'a' && rhs.charAt(n) <= 'f')
											|| (rhs.charAt(n) >= 'A' && rhs.charAt(n) <= 'F'))
												;
										else {
											bPos = false;
											break;
										}
									}
								}
							}
						}
						if (bPos) {
							pos = j;
							break;
						}
					}
					if (pos != -1) {
						// The watcher removes itself before setText so the shortened text does not
						// run this check again, then moves the cursor to the end and re-attaches.
						et.removeTextChangedListener(this);
						et.setText(et.getText().subSequence(0, pos));										
						et.setSelection(et.getText().length());
						et.addTextChangedListener(this);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{}

				@Override
				public void afterTextChanged(Editable s)
				{}
			});
			m_EditText[i].setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
	                // UNSPECIFIED is accepted along with DONE; both push task 5 carrying the
	                // editor view.
	                if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
	                {
						I2dTaskThread.TaskStruct task = AnI2dActivity.m_TaskThread.newTask(5);
						task.addParam(v);
						AnI2dActivity.m_TaskThread.PushTask(task);
	                }
	                // Returning false leaves the default handling of the action in place.
	                return false;
				}
			});

			m_EditText[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus)
				{
					// Focus gain and loss push tasks 6 and 7, each carrying the view.
					if(hasFocus)
					{
						I2dTaskThread.TaskStruct task = AnI2dActivity.m_TaskThread.newTask(6);
						task.addParam(view);
						AnI2dActivity.m_TaskThread.PushTask(task);
					}
					else
					{
						I2dTaskThread.TaskStruct task = AnI2dActivity.m_TaskThread.newTask(7);
						task.addParam(view);
						AnI2dActivity.m_TaskThread.PushTask(task);
					}
				}
			});

			// Stays -1 until openEdittext records a limit for this editor.
			m_EditTextMaxCharNum[i] = -1;
		}
		m_curEditText = -1;
		m_MD5pwd = false;
	}
	
	public RelativeLayout getLayoutView()
	{
		return m_RelativeLayout;
	}
	
	// Initialize all parameters.
	public void init(Context context, I2dSurface i2dSurface, int deviceWidth, int deviceHeight, int splashId, int strBack) {

		// Each call builds a new root layout; the views it reuses leave the previous one first. The
		// splash is created and added only on the first init, on top of the surface with the same
		// params.
		if (m_RelativeLayout != null)
			m_RelativeLayout.removeAllViews();
		m_Context = context;
		m_RelativeLayout = new RelativeLayout(context);
		m_Surface = i2dSurface;
		mSplashId = splashId;
		mStrBack = strBack;
		
		if (!m_initialized) {
			m_Splash = new RelativeLayout(context);
			m_Splash.setBackgroundResource(mSplashId);
		}
		
		mScaleX = mScaleY = 1.0f;
		mLeftRight = false;
		if (FIX_SURFACE_SIZE) {
			mDeviceWidth = deviceWidth;
			mDeviceHeight = deviceHeight;
			mSurfaceHeight = mDeviceHeight;
			mSurfaceWidth = mDeviceWidth;
			// The surface keeps the 800:480 ratio and fills the tighter axis. Example: 800x600
			// gives 1000 > 800, so scale 1.0, surface 800x480, mOffset (600-480)>>1 = 60, with top
			// and bottom bands; 1280x720 gives 1200, not above 1280, so scale 1.5, surface
			// 1200x720, mOffset 40, with left and right bands.
			if ((mSurfaceHeight * 800.0f / 480.0f) > mSurfaceWidth) {
				mLeftRight = false;
				mScaleX = mScaleY = mSurfaceWidth / 800.0f;
			}
			else {
				mLeftRight = true;
				mScaleX = mScaleY = mSurfaceHeight / 480.0f;
			}
			// The int casts and the shift truncate, so the surface and its bands can fall a pixel
			// short of the device size.
			mSurfaceWidth = (int)(800.0f * mScaleX);
			mSurfaceHeight = (int)(480.0f * mScaleY);
			if (mLeftRight)
				mOffset = (mDeviceWidth - mSurfaceWidth) >> 1;
			else
				mOffset = (mDeviceHeight - mSurfaceHeight) >> 1;
			if (mLeftRight) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mSurfaceWidth, mSurfaceHeight);
				params.setMargins(mOffset, 0, 0, 0);
				m_RelativeLayout.addView(m_Surface, params);
				if (!m_initialized)
					m_RelativeLayout.addView(m_Splash, params);
				
				// left edge
				RelativeLayout edge0 = new RelativeLayout(context);
				// Each band is a plain RelativeLayout mOffset wide, drawn with mEdgeId or in
				// black.
				if (mEdgeId != -1)
					edge0.setBackgroundResource(mEdgeId);
				else
					edge0.setBackgroundColor(0xFF000000);
				RelativeLayout.LayoutParams edge0Rule = new RelativeLayout.LayoutParams(mOffset, LayoutParams.MATCH_PARENT);
				m_RelativeLayout.addView(edge0, edge0Rule);
				
				// right edge
				RelativeLayout edge1 = new RelativeLayout(context);
				// Only this right band is mirrored, with setRotationY(180); the bottom band in the
				// other layout is not.
				if (mEdgeId != -1) {
					edge1.setBackgroundResource(mEdgeId);
					edge1.setRotationY(180.0f);
				}
				else
					edge1.setBackgroundColor(0xFF000000);
				RelativeLayout.LayoutParams edge1Rule = new RelativeLayout.LayoutParams(mOffset, LayoutParams.MATCH_PARENT);
				edge1Rule.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				m_RelativeLayout.addView(edge1, edge1Rule);
			}
			else {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mSurfaceWidth, mSurfaceHeight);
				params.setMargins(0, mOffset, 0, 0);
				m_RelativeLayout.addView(m_Surface, params);
				if (!m_initialized)
					m_RelativeLayout.addView(m_Splash, params);
				
				// top edge
				RelativeLayout edge0 = new RelativeLayout(context);
				if (mEdgeId != -1)
					edge0.setBackgroundResource(mEdgeId);
				else
					edge0.setBackgroundColor(0xFF000000);
				RelativeLayout.LayoutParams edge0Rule = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mOffset);
				m_RelativeLayout.addView(edge0, edge0Rule);
				
				// bottom edge
				RelativeLayout edge1 = new RelativeLayout(context);
				if (mEdgeId != -1)
					edge1.setBackgroundResource(mEdgeId);
				else
					edge1.setBackgroundColor(0xFF000000);
				RelativeLayout.LayoutParams edge1Rule = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mOffset);
				edge1Rule.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				m_RelativeLayout.addView(edge1, edge1Rule);
			}
		}
		else {
			// Stretched mode: x and y scale separately, so 1280x720 gives 1.6 and 1.5, and the
			// surface fills the device with no bands.
			mDeviceWidth = deviceWidth;
			mDeviceHeight = deviceHeight;
			mSurfaceHeight = mDeviceHeight;
			mSurfaceWidth = mDeviceWidth;
			mScaleX = mSurfaceWidth / 800.0f;
			mScaleY = mSurfaceHeight / 480.0f;
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mSurfaceWidth, mSurfaceHeight);
	        m_RelativeLayout.addView(m_Surface, params);
	        if (!m_initialized)
	        	m_RelativeLayout.addView(m_Splash, params);
		}
        
        // Editors and the viewer are added after the surface, so they are drawn above it;
        // m_initialized turns true only once both exist.
        createEditors(context);
        createWebView(context);
        m_initialized = true;
	}
	
	public void OnKeyboardPressed(){
		// Forwards the id only when an editor holds focus.
		if ((m_curEditText >= 0) && (m_curEditText < EDITOR_NUMBER)) {
			AnI2dActivity.nativeOnKeyPressed(m_curEditText);
		}
	}
	
    /**
     * Identity search over the pool; returns -1 for any view that is not one of the editors.
     */
    private int getViewId(View v){
        int id = -1;
        for(int i = 0; i < EDITOR_NUMBER; i++)
        {
            if(v == m_EditText[i])
            {
                id = i;
                break;
            }
        }
        return id;
    }
    
    /**
     * Maps the view back to its editor id before the native callback; views that are not editors
     * are ignored.
     */
    public void onKeyDone(View v){
        int id = getViewId(v);
        if(id >= 0)
        {
    		AnI2dActivity.nativeOnKeyboardDone(id);
        }
    }
    
    public void onFocusEditor(View v, boolean hasFocus){
        int id = getViewId(v);
        if(id >= 0)
        {
        	if(hasFocus)
        		m_curEditText = id;
        	else {
        		// A loss clears the id only when it names the losing editor, so a loss reported
        		// after another editor's gain keeps the newer id.
        		if (m_curEditText == id)
        			m_curEditText = -1;
        	}
    		AnI2dActivity.nativeOnFocusEditor(id, hasFocus);
        }
    }
    
    /**
     * The sequence is not examined; the answer is only whether init has run.
     */
    public boolean checkSetCharNum(CharSequence s){
        return m_initialized;
    }
}
