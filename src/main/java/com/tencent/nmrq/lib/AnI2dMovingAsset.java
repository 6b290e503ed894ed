/*
 * Unpacks files from the APK's asset tree into an app directory on disk. copyDirectory walks asset
 * folders recursively from a given path and skips paths that match fixed names, substrings or file
 * extensions. Each remaining file is copied with copyFile unless it already exists, and
 * needUpdateAllData forces existing copies to be replaced. createFile and isExistedFile resolve
 * paths against the same directory.
 */
package com.tencent.nmrq.lib;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AnI2dMovingAsset
{
  /**
   * Asset names ending in one of these lose their last extension on copy, e.g. fzzhunyuan.ttf.gif
   * is written as fzzhunyuan.ttf.
   */
  String[] specialFiles = { "ItemImageData.dat.gif", "fzzhunyuan.ttf.gif" };
  private AssetManager assetManager = null;
  private String mAppDirectory = null;
  /**
   * When true, copyDirectory deletes existing destination files so they are copied again.
   */
  public boolean needUpdateAllData = false;

  public AnI2dMovingAsset(AssetManager assetManager, String appDirectory)
  {
    this.assetManager = assetManager;
    this.mAppDirectory = appDirectory;
  }

  /**
   * Closes the input stream in every case, so callers hand it over; FileOutputStream truncates and
   * overwrites the file.
   */
  public static void copyFile(InputStream input, File file)
    throws IOException
  {
    if (!file.exists())
      file.createNewFile();
    OutputStream output = null;
    try
    {
      output = new FileOutputStream(file);
      byte[] buffer = new byte[1024];
      while (true)
      {
        int read = input.read(buffer);
        // read returns -1 at end of stream; the return still runs the finally block.
        if (read <= 0)
          return;
        output.write(buffer, 0, read);
      }
    }
    finally
    {
      input.close();
      if (output != null)
        output.close();
    }
  }

  // Copies the asset tree under the given path into the app directory, skipping content read directly from assets.
  public void copyDirectory(String path)
    throws IOException
  {
    File destDir = new File(this.mAppDirectory + "/" + path);
    if (!destDir.exists())
    {
      Log.d("i2d app", "build a folder " + destDir.mkdirs());
    }
    Log.d("i2d app", " currentPath is " + path + " destdir is " + destDir.getAbsolutePath());
    // AssetManager.list returns child names; an empty path lists the asset root.
    for (String name : this.assetManager.list(path))
    {
      if (name.equals(""))
        continue;
      String assetPath;
      // Keeps root entries free of a leading slash, since asset paths are relative.
      if ("".equals(path))
        assetPath = name;
      else
        assetPath = path + "/" + name;
      // contains matches anywhere in the path, so any path holding the letters res, such as one
      // ending in scores, is skipped, as is the ui folder itself.
      if (assetPath.contains("webkit") || assetPath.contains("images") || assetPath.contains("sounds")
          || assetPath.contains("conf") || assetPath.contains("map") || assetPath.contains("particle")
          || assetPath.contains("res") || assetPath.contains("AnimSpr") || assetPath.contains("env.cfg")
          || assetPath.equals("ui/entity") || assetPath.equals("ui/layout") || assetPath.equals("ui/page")
          || assetPath.equals("ui/texture") || assetPath.equals("ui/font") || assetPath.equals("ui"))
        continue;
      // An asset with children is treated as a directory; an empty asset folder lists nothing and
      // is treated as a file.
      if (this.assetManager.list(assetPath).length != 0)
      {
        if (!assetPath.equals("interface/entity") && !assetPath.equals("interface/layout")
            && !assetPath.equals("interface/entity") && !assetPath.equals("interface/page")
            && !assetPath.equals("interface/texture") && !assetPath.equals("Object"))
          copyDirectory(assetPath);
      }
      else if (!name.endsWith(".png") && !name.endsWith(".xml") && !name.endsWith(".bsprite")
          && !name.endsWith(".psi") && !name.endsWith(".txt") && !name.endsWith(".lua"))
      {
        String destPath = destDir.getAbsolutePath() + "/" + name;
        // Special files are stored with an extra extension that is dropped on copy.
        for (String special : this.specialFiles)
        {
          if (name.endsWith(special))
            destPath = destDir.getAbsolutePath() + "/" + name.substring(0, name.lastIndexOf('.'));
        }
        File destFile = new File(destPath);
        // Otherwise an existing file is kept and not copied again.
        if ((this.needUpdateAllData) && (destFile.exists()))
          destFile.delete();
        if (!destFile.exists())
          copyFile(this.assetManager.open(assetPath), destFile);
      }
    }
  }

  public boolean createFile(String path)
    throws IOException
  {
    File file = new File(this.mAppDirectory + "/" + path);
    if (!file.exists())
      file.createNewFile();
    return false;
  }

  public boolean isExistedFile(String path)
  {
    return new File(this.mAppDirectory + "/" + path).exists();
  }
}
