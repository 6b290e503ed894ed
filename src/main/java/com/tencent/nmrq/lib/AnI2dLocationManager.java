/*
 * Keeps one process-wide location state in static fields. init builds the LocationManager and
 * seeds the best fix from the last known location. startRefreshLocation and stopRefreshLocation
 * post messages to a main-thread Handler that registers or removes the singleton as a GPS or
 * network listener. Each update re-reads the last known fix, keeps it as best when
 * isBetterLocation agrees, pushes its coordinates through setLocation and raises sGetLocationInfo,
 * which updateRefreshingState reports as a state code. getInstance must run before any start or
 * stop call, and init must run before a search starts.
 */
package com.tencent.nmrq.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

public class AnI2dLocationManager implements LocationListener
{
  /**
   * State codes for callers; updateRefreshingState yields only LOCATING (1) or
   * FINISH_WITH_NEW_DATA (3).
   */
  public static final int LOCATION_STATE_END_LOCATING = 2;
  public static final int LOCATION_STATE_FINISH_WITHOUT_NEW_DATA = 4;
  public static final int LOCATION_STATE_FINISH_WITH_NEW_DATA = 3;
  public static final int LOCATION_STATE_LOCATING = 1;
  public static final int LOCATION_STATE_NONE = 0;
  /**
   * Age window in milliseconds beyond which a fix counts as significantly newer or older in
   * isBetterLocation.
   */
  private static final int TWO_MINUTES = 120000;
  /**
   * Milliseconds after openGPSSearch at which waitSearch stops updates.
   */
  private static final int WAIT_TIME = 8000;
  private static AnI2dLocationManager _instance = null;
  public static Activity mActivity = null;
  public static boolean mInitialized = false;
  /**
   * mLoc is the latest fix read in onLocationChanged; mOldLoc is the best fix so far, seeded by
   * init.
   */
  public static Location mLoc;
  public static Location mOldLoc;
  private static Handler m_Handler;
  private static long sCurTimer;
  private static long sStartTimer;
  public static Criteria criteria = null;
  /**
   * Set true by onLocationChanged and cleared by each start or stop request; read by
   * updateBestChoiceLocationState.
   */
  public static boolean sGetLocationInfo;
  public static LocationManager mLocMgr = null;
  /**
   * Default coordinates returned by the getters until setLocation stores a fix.
   */
  public static double mLongitude = 113.92954D;
  public static double mLatitude = 22.54335D;
  public static int mLocationState = LOCATION_STATE_NONE;
  public static final int Handler_StartRefreshLocation = 0;
  public static final int Handler_StopRefreshLocation = 1;
  public static boolean sRefreshingLocation = false;
  public static String Tag = "LocationMgr";
  public static String provider = null;

  private AnI2dLocationManager()
  {
    // Bound to the main looper, so openGPSSearch and closeGPSSearch run on the main thread
    // whatever thread posts the message, and the listener registration uses that looper for its
    // callbacks.
    m_Handler = new Handler(Looper.getMainLooper())
    {
      @Override
      public void handleMessage(Message message)
      {
        switch (message.what)
        {
        case Handler_StartRefreshLocation:
          AnI2dLocationManager.getInstance().openGPSSearch();
          break;
        case Handler_StopRefreshLocation:
          AnI2dLocationManager.getInstance().closeGPSSearch();
          break;
        default:
          break;
        }
      }
    }
    ;
  }

  /**
   * Lazy singleton; synchronized so concurrent first calls build only one instance and therefore
   * only one Handler.
   */
  public static synchronized AnI2dLocationManager getInstance()
  {
    if (_instance == null)
      _instance = new AnI2dLocationManager();
    return _instance;
  }

  public static double getLatitude()
  {
    return mLatitude;
  }

  // Last known location from GPS, falling back to the network provider.
  public static Location getLocation(Context context)
  {
    Location location = null;
    // Also replaces the shared mLocMgr; network is asked only when GPS is disabled or has no last
    // fix, and null comes back when neither has one.
    mLocMgr = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    if (mLocMgr.isProviderEnabled(LocationManager.GPS_PROVIDER))
      location = mLocMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    if ((location == null) && (mLocMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)))
      location = mLocMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    return location;
  }

  public static double getLongitude()
  {
    return mLongitude;
  }

  public static void init(Activity activity)
  {
    mActivity = activity;
    criteria = new Criteria();
    criteria.setAccuracy(Criteria.ACCURACY_FINE);
    criteria.setAltitudeRequired(false);
    criteria.setBearingRequired(false);
    criteria.setCostAllowed(true);
    criteria.setPowerRequirement(Criteria.POWER_LOW);
    mLocMgr = (LocationManager)mActivity.getSystemService(Context.LOCATION_SERVICE);
    // Seeds the best-fix baseline so the first update is compared with the device's last known
    // location.
    mOldLoc = getLocation(mActivity);
    // Set last, so openGPSSearch and closeGPSSearch stay no-ops until the manager and baseline
    // exist.
    mInitialized = true;
  }

  // Decides by age, accuracy and provider whether the new fix beats the current best one.
  protected static boolean isBetterLocation(Location location, Location currentBestLocation)
  {
    boolean better;
    // A missing current best always loses, even when the new fix is also null.
    if (currentBestLocation == null)
    {
      better = true;
    }
    else if (location == null)
    {
      better = false;
    }
    else
    {
      // Example: a fix 150000 ms newer exceeds TWO_MINUTES and wins regardless of accuracy; one
      // 150000 ms older loses.
      long timeDelta = location.getTime() - currentBestLocation.getTime();
      boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
      boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
      boolean isNewer = timeDelta > 0L;
      if (isSignificantlyNewer)
      {
        better = true;
      }
      else if (isSignificantlyOlder)
      {
        better = false;
      }
      else
      {
        // Accuracy is a radius in metres, so smaller is better; the difference is truncated to
        // int, so 0.7 m worse counts as equal.
        int accuracyDelta = (int)(location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        boolean sameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
        // Within the window, more accurate wins, and newer and not less accurate wins; newer but
        // less accurate wins only within 200 m from the same provider, so 250 against 30 (delta
        // 220) loses.
        if (isMoreAccurate)
          better = true;
        else if (isNewer && !isLessAccurate)
          better = true;
        else
          better = isNewer && !isSignificantlyLessAccurate && sameProvider;
      }
    }
    return better;
  }

  public static boolean isNetworkOrGpsOpen()
  {
    // Needs mLocMgr already set by init or getLocation.
    return (mLocMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) || (mLocMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
  }

  public static boolean isRefreshingLocation()
  {
    return sRefreshingLocation;
  }

  private static boolean isSameProvider(String provider1, String provider2)
  {
    if (provider1 == null)
      return provider2 == null;
    return provider1.equals(provider2);
  }

  public static void setLatitude(double latitude)
  {
    mLatitude = latitude;
  }

  public static void setLocation(double longitude, double latitude)
  {
    setLongitude(longitude);
    setLatitude(latitude);
    // Also forwards the pair, longitude first, to the native side.
    AnI2dActivity.nativeSetLocation(longitude, latitude);
  }

  public static void setLongitude(double longitude)
  {
    mLongitude = longitude;
  }

  public static void startRefreshLocation()
  {
    Log.d(Tag, "glm start!");
    // Clears the new-data flag before the message is handled, so updateRefreshingState reports
    // LOCATING until a fresh update arrives.
    sGetLocationInfo = false;
    Message message = new Message();
    message.what = Handler_StartRefreshLocation;
    // m_Handler exists only after getInstance has run the constructor.
    m_Handler.sendMessage(message);
  }

  public static void stopRefreshLocation()
  {
    Log.d(Tag, "glm stop!");
    sGetLocationInfo = false;
    Message message = new Message();
    message.what = Handler_StopRefreshLocation;
    m_Handler.sendMessage(message);
  }

  public static boolean updateBestChoiceLocationState()
  {
    return sGetLocationInfo;
  }

  public static int updateRefreshingState()
  {
    // Maps the flag to 3 after an update since the last start or stop, otherwise 1.
    return updateBestChoiceLocationState() ? LOCATION_STATE_FINISH_WITH_NEW_DATA : LOCATION_STATE_LOCATING;
  }

  public void closeGPSSearch()
  {
    if (mInitialized)
    {
      Log.d(Tag, "glm closeGPS!");
      // Unregisters this listener from whichever provider openGPSSearch chose.
      mLocMgr.removeUpdates(this);
      sRefreshingLocation = false;
    }
  }

  public void endSearch()
  {
    closeGPSSearch();
  }

  public void onLocationChanged(Location location)
  {
    // The passed location is not used; the fix is re-read through getLocation, which prefers GPS's
    // last known location.
    mLoc = getLocation(mActivity);
    if (isBetterLocation(mLoc, mOldLoc))
      mOldLoc = mLoc;
    // Coordinates are pushed for every non-null fix, even one that did not replace mOldLoc.
    if (mLoc != null)
      setLocation(mLoc.getLongitude(), mLoc.getLatitude());
    // Set even when no fix was found, so the state then reads as finished.
    sGetLocationInfo = true;
  }

  public void onProviderDisabled(String providerName)
  {
  }

  public void onProviderEnabled(String providerName)
  {
  }

  public void onStatusChanged(String providerName, int status, Bundle extras)
  {
  }

  public void openGPSSearch()
  {
    if (mInitialized)
    {
      // Shows the settings prompt but carries on; with neither provider enabled no updates are
      // requested, yet sRefreshingLocation still becomes true.
      if (!isNetworkOrGpsOpen())
        openlocationDialog();
      Log.d(Tag, "glm openGPS!");
      mLocMgr = (LocationManager)mActivity.getSystemService(Context.LOCATION_SERVICE);
      // GPS is preferred over network; updates come at most every 1000 ms and only after 50 m of
      // movement.
      if (mLocMgr.isProviderEnabled(LocationManager.GPS_PROVIDER))
        mLocMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 50.0F, this);
      else if (mLocMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        mLocMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 50.0F, this);
      // Start time for the WAIT_TIME check in waitSearch.
      sStartTimer = System.currentTimeMillis();
      sRefreshingLocation = true;
    }
  }

  protected void openLocationSetting()
  {
    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    mActivity.startActivity(intent);
  }

  protected void openlocationDialog()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
    builder.setMessage("游戏需要打开网络定位功能，否则无法体验游戏中定位相关功能，按确认打开,按取消可以不用定位继续游戏");
    builder.setTitle("检测到网络定位没有打开");
    builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
        // Opens the system location settings, then calls AnI2dActivity.exit2.
        openLocationSetting();
        AnI2dActivity.exit2();
      }
    });
    builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
      }
    });
    builder.create().show();
  }

  public void waitSearch()
  {
    sCurTimer = System.currentTimeMillis();
    // Example: started at 1000 ms and called at 9500 ms gives 8500 >= 8000, so updates stop;
    // callers must poll this, since nothing here schedules it.
    if (sCurTimer - sStartTimer >= WAIT_TIME)
      endSearch();
  }
}
