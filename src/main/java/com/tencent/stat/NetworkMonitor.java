/*
 * Holds one network request's measurements and serializes them with short JSON keys. Setters fill
 * the fields, and toJSONObject reads them at call time.
 */
package com.tencent.stat;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkMonitor
{
  private String domain = null;
  private long millisecondsConsume = 0L;
  private int port = 0; 
  private String remoteIp = null;
  private int statusCode = 0;

  public String getDomain()
  {
    return this.domain;
  }

  public long getMillisecondsConsume()
  {
    return this.millisecondsConsume;
  }

  public int getPort()
  {
    return this.port;
  }

  public String getRemoteIp()
  {
    return this.remoteIp;
  }

  public int getStatusCode()
  {
    return this.statusCode;
  }

  public void setDomain(String domain)
  {
    this.domain = domain;
  }

  public void setMillisecondsConsume(long millisecondsConsume)
  {
    this.millisecondsConsume = millisecondsConsume;
  }

  public void setPort(int port)
  {
    this.port = port;
  }

  public void setRemoteIp(String remoteIp)
  {
    this.remoteIp = remoteIp;
  }

  public void setStatusCode(int statusCode)
  {
    this.statusCode = statusCode;
  }

  public JSONObject toJSONObject()
  {
    JSONObject json = new JSONObject();
    try
    {
      // tm, st and pt are always written; dm and rip are left out when null.
      json.put("tm", this.millisecondsConsume);
      json.put("st", this.statusCode);
      if (this.domain != null)
        json.put("dm", this.domain);
      json.put("pt", this.port);
      if (this.remoteIp != null)
        json.put("rip", this.remoteIp);
      // ts is whole seconds since the epoch, taken when this method runs, not when the request
      // happened.
      json.put("ts", System.currentTimeMillis() / 1000L);
    }
    catch (JSONException e)
    {
    }
    // A JSONException is swallowed, so the object returned holds whatever keys were added before
    // the failure.
    return json;
  }
}
