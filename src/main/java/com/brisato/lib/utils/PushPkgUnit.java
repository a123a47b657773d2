/*
 * Holds one package's push messages in memory, grouped by numeric type in a SparseArray, and
 * mirrors them to a "data_<package>" preference store with one string per type. Each record is
 * written as '#'-separated fields and records are joined by '|', so saveData strips those
 * characters from free-text fields and loadData splits on them. It also manages the package's
 * directories under BrisatoMsg on external storage, or under the app's data directory when that
 * storage is not mounted, where APKs and images are named by message or image id. removeData,
 * checkDataValid and cleanPushData drop records together with their files and notifications.
 */
package com.brisato.lib.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.brisato.lib.AppVersionUtil;
import com.brisato.lib.controller.AppInstallUtil;
import com.brisato.lib.controller.BundleEvent;
import com.brisato.lib.controller.GlobalLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PushPkgUnit
{
  /**
   * These defaults stand until updateDirs runs with a context and a package name longer than three
   * characters.
   */
  private String storageRoot=Environment.getExternalStorageDirectory() + "/";
  private String baseDir=this.storageRoot + "BrisatoMsg/";
  String imgDir=this.baseDir + "img/";
  String bigImgDir=this.baseDir + "bigimg/";
  String filesDir=this.baseDir + "files/";
  /**
   * Type to list of records. Methods here and in PushDataManager lock this object for compound
   * access.
   */
  SparseArray<List<PushData>> dataByType= new SparseArray();
  String packageName;
  PrefStorage prefs;
  Context mContext;
  
  /**
   * A null bundle returns at once, leaving packageName, mContext and prefs null.
   */
  public PushPkgUnit(Context pContext, Bundle data)
  {
    if (data != null) {
      this.packageName = data.getString("pkg");
    } else {
      return;
    }
    this.mContext = pContext;
    this.prefs = new PrefStorage(this.mContext, "data_" + this.packageName);
    updateDirs(this.mContext);
    loadData();
  }
  
  public PushPkgUnit(Context pContext, String pkg)
  {
    this.packageName = pkg;
    this.mContext = pContext;
    this.prefs = new PrefStorage(this.mContext, "data_" + this.packageName);
    updateDirs(this.mContext);
    loadData();
  }
  
  public final void setChannelCode(String val)
  {
    this.prefs.putString("channelcode", val);
  }
  
  public final void setServerTime(long serverTime)
  {
    this.prefs.putLong("server_time", serverTime);
  }
  
  public final long getServerTime()
  {
    return this.prefs.getLong("server_time");
  }
  
  public final String getChannelCode()
  {
    String code = this.prefs.getString("channelcode");
    if (code == null) {
      return "N0000";
    }
    return code;
  }
  
  public final void setVersionId(int val)
  {
    this.prefs.putInt("versionid", val);
  }
  
  /**
   * A negative stored value is read as 1; getApkCode does the same.
   */
  public final int getVersionId()
  {
    int val = this.prefs.getInt("versionid");
    if (val < 0) {
      return 1;
    }
    return val;
  }
  
  public final void setApkCode(int val)
  {
    this.prefs.putInt("apkcode", val);
  }
  
  public final int getApkCode()
  {
    int val = this.prefs.getInt("apkcode");
    if (val < 0) {
      return 1;
    }
    return val;
  }
  
  /**
   * Sorts the type 6 list, then walks from last to first. Entries whose package is installed are
   * removed; the entry at the current last index sets availableTop if its APK verifies, and once
   * that is set every earlier entry is removed. Removals shrink dl, so "last" is judged against
   * the current size. Example: [A,B,C] with C installed removes C, then B at index 1 equals size-1
   * and is tested as the top.
   */
  @SuppressWarnings("unchecked")
  public final void cleanPushData()
  {
    List dl = this.dataByType.get(6);
    if ((dl != null) && (dl.size() > 0))
    {
      BundleEvent.sortPushData(dl);
      boolean availableTop = false;
      for (int i = dl.size() - 1; i >= 0; i--)
      {
        PushData data = (PushData)dl.get(i);
        if (AppInstallUtil.isInstalled(this.mContext, data.packageName)) {
          removeData(data.id, true);
        } else if (i == dl.size() - 1) {
          if (hasApk(data)) {
            availableTop = true;
          }
        } else if (availableTop) {
          removeData(data.id, true);
        }
      }
    }
  }
  
  /**
   * The root is chosen on each call. Short or null package names leave the default paths in place.
   * BrisatoMsg and the package directory use mkdir, so their parent must already exist; the
   * subdirectories go through ensureDir, which uses mkdirs.
   */
  public final void updateDirs(Context context)
  {
    if (context == null) {
      return;
    }
    if (!TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
      this.storageRoot = (context.getCacheDir().getParent() + "/");
    } else {
      this.storageRoot = (Environment.getExternalStorageDirectory() + "/");
    }
    if ((this.packageName == null) || (this.packageName.length() <= 3)) {
      return;
    }
    File file = new File(this.storageRoot + "BrisatoMsg/");
    if (!file.exists()) {
      file.mkdir();
    }
    DownloadFileTask.makeAccessible(file.getParentFile());
    DownloadFileTask.makeAccessible(file);
    this.baseDir = (this.storageRoot + "BrisatoMsg/" + this.packageName + "/");
    file = new File(this.baseDir);
    if (!file.exists()) {
      file.mkdir();
    }
    DownloadFileTask.makeAccessible(file.getParentFile());
    DownloadFileTask.makeAccessible(file);
    this.imgDir = (this.baseDir + "img/");
    this.filesDir = (this.baseDir + "files/");
    this.bigImgDir = (this.baseDir + "bigimg/");
    ensureDir(this.imgDir);
    ensureDir(this.filesDir);
    ensureDir(this.bigImgDir);
  }
  
  /**
   * Every type in PushData.TYPES ends up with a list, empty when no string is stored, so later get
   * calls for those types do not return null.
   */
  @SuppressWarnings("unchecked")
  public final void loadData()
  {
    synchronized (this.dataByType)
    {
      this.dataByType.clear();
      for (int type : PushData.TYPES)
      {
        String content = this.prefs.getString("msg_" + type);
        if (content != null)
        {
          String[] items = content.split("\\|");
          List dl = new ArrayList();
          for (String item : items)
          {
            PushData _data = new PushData();
            String[] attrs = item.split("#");
            // Items with fewer than 13 fields are skipped. If parsing throws, the fields from that
            // point on keep the values PushData() gives them.
            if (attrs.length >= 13)
            {
              try
              {
                _data.id = Integer.parseInt(attrs[0]);
                _data.type = Integer.parseInt(attrs[1]);
                _data.imageId = Integer.parseInt(attrs[2]);
                _data.title = attrs[3];
                _data.content = attrs[4];
                _data.md5ImgId = attrs[5];
                _data.packageName = attrs[6];
                _data.version = Integer.parseInt(attrs[7]);
                _data.bigImageId = Integer.parseInt(attrs[8]);
                _data.description = attrs[9];
                _data.link = attrs[10];
                _data.md5BigImgId = attrs[11];
                _data.md5 = attrs[12];
                _data.expireTime=Long.parseLong(attrs[13]);
                _data.ownerPackage=packageName;
                // Turns the literal "null" that saveData writes for an empty checksum, or any
                // value shorter than 3, back into "".
                if ((_data.md5 == null) || (_data.md5.length() < 3) || (_data.md5.equals("null"))) {
                  _data.md5 = "";
                }
              }
              catch (Exception e) {
                e.printStackTrace();
              }
              // Records rejected by checkDataValid are left out of memory; the stored string
              // changes only at the next saveData.
              if ((_data.id >= 0L) && (_data.type >= 0) && (checkDataValid(_data) >= 0)) {
                dl.add(_data);
              }
            }
          }
          this.dataByType.append(type, dl);
        }
        else
        {
          this.dataByType.append(type, new ArrayList());
        }
      }
    }
  }
  
  public final boolean isNewDay()
  {
    return System.currentTimeMillis() - this.prefs.getLong("last_first_day") > 86400000L;
  }
  
  /**
   * Rewrites every type key and writes "" for a type with no list. description is stripped on the
   * record itself, while title, content and link are stripped only in the output. Example: a
   * record with id 7, type 5 and no checksum is written as "7#5#…#null#<expireTime>|".
   */
  @SuppressWarnings("unchecked")
  public void saveData()
  {
    synchronized (this.dataByType)
    {
      for (int pt : PushData.TYPES)
      {
        List<PushData> dl;
        String content="";
        dl = this.dataByType.get(pt);
        if (dl != null)
        {
          content = "";
          for (PushData data : dl)
          {
        	// strip the separators used by the stored format
        	if (data.description != null) {
          	  data.description = data.description.replace("#", "");
              data.description = data.description.replace("|", "");
            }
            content = content + data.id + "#" + data.type + "#" + data.imageId + "#" + stripSeparators(data.title) + "#" + stripSeparators(data.content) + "#" + data.md5ImgId + "#" + data.packageName + "#" + data.version + "#" + data.bigImageId + "#" + data.description + "#" + stripSeparators(data.link) + "#" + data.md5BigImgId + "#" + ((data.md5 != null) && (data.md5.length() != 0) ? data.md5 : "null") + "#" + data.expireTime + "|";
          }
        }
        if (pt == 1) {
          GlobalLog.d("MSG SAVE TYPE SIZE: " + dl.size());
        }
        GlobalLog.e("save content type: " + pt + " pkg: " + this.packageName + " [" + content + "]");
        this.prefs.putString("msg_" + pt, content);
      }
    }
  }
  
  /**
   * Concatenates the lists in PushData.TYPES order into a new list; the records in it are the
   * stored ones.
   */
  @SuppressWarnings("unchecked")
  public final List getAllData()
  {
    List result = new ArrayList();
    synchronized (this.dataByType)
    {
      for (int pt : PushData.TYPES)
      {
        List dl = this.dataByType.get(pt);
        if (dl != null) {
          result.addAll(dl);
        }
      }
    }
    return result;
  }
  
  /**
   * Types other than 4 and 5 return 0. An expired record (expireTime > 0 and already past) is
   * removed and gives -1. A negative version code for the package, or a record version above it,
   * gives 1; otherwise the record is removed and gives -1. Example: record version 12 with 10
   * installed gives 1, and with 12 installed the record is removed.
   */
  @SuppressWarnings("unchecked")
  final int checkDataValid(PushData data)
  {
    if ((data.type != 5) && (data.type != 4)) return 0;
    GlobalLog.v("DATA PKG: " + data.packageName + " CONTEXT PKG: " + this.mContext.getPackageName() + " DATA VERSION: " + data.version + " CURRENT VERSION: " + AppVersionUtil.getAppVersionCode(this.mContext));
    if ((data.expireTime > 0L) && (System.currentTimeMillis() > data.expireTime))
    {
      removeData(data.id, true);
      return -1;
    }
    int vcode = AppVersionUtil.getPackageVersionCode(this.mContext, data.packageName);
    if (vcode < 0) return 1;
    if (data.version > vcode) return 1;
    removeData(data.id, true);
    return -1;
  }
  
  @SuppressWarnings("unchecked")
  public final PushData findData(long msgId)
  {
    synchronized (this.dataByType)
    {
      for (int pt : PushData.TYPES)
      {
        List<PushData> dl = this.dataByType.get(pt);
        if ((dl != null) && (dl.size() != 0)) {
          for (PushData data : dl) {
            if (data.id == msgId) {
              return new PushData(data);
            }
          }
        }
      }
    }
    return null;
  }
  
  /**
   * A record with no image id (<= 0) counts as having its image.
   */
  public final boolean hasImage(PushData _data)
  {
    if (_data.imageId <= 0L) {
      return true;
    }
    File file = new File(this.imgDir + _data.imageId + ".png");
    return file.exists();
  }
  
  /**
   * Looks for "<id>.apk" in filesDir. An existing file that fails verification is deleted and
   * apkPath cleared; a file that passes sets apkPath on _data.
   */
  public final boolean hasApk(PushData _data)
  {
    File file = new File(this.filesDir + _data.id + ".apk");
    if (file.exists())
    {
      if (verifyApkFile(_data, file))
      {
        _data.apkPath = file.getAbsolutePath();
        return true;
      }
      file.delete();
      _data.apkPath = null;
    }
    return false;
  }
  
  public final void setGid(String gid)
  {
    this.prefs.putString("gid", gid);
  }
  
  public final String getGid()
  {
    // Falls back to "-1" when no gid is stored.
    return "" + this.prefs.getStringOrDefault("gid", "-1");
  }
  
  @SuppressWarnings("unchecked")
  public final void removeData(long msgId, boolean isDeleteFile)
  {
    if (msgId < 0L) return;
    synchronized (this.dataByType)
    {
      PushData data = findData(msgId);
      if (data == null) return;
      List dl = this.dataByType.get(data.type);
      if ((dl == null) || (dl.size() == 0)) return;
      
      int removeCount = 0;
      List list=new ArrayList();
      list.addAll(dl);
      for (int i = 0; i < list.size(); i++) {
        if ((list.get(i)!=null)&&(((PushData)list.get(i)).id == msgId))
        {
          dl.remove(i);
          removeCount++;
        }
      }
      if (removeCount == 0) {
          Log.e("PushPkgUnit", "NO REMOVE DATA? " + data.id);
      } else{
          GlobalLog.v("REMOVE PUSH DATA: " + msgId + " isDeleteFile: " + isDeleteFile + " FROM: " + this.packageName + " COUNT: " + removeCount);
      }
      if ((isDeleteFile) && (data != null))
      {
        if (hasApk(data)) {
          new File(this.filesDir + data.id + ".apk").delete();
        }
        if (hasImage(data)) {
          new File(this.imgDir + data.imageId + ".png").delete();
        }
        boolean _delete = false;
        // The big image file is deleted when the record has no image id, or when that big image
        // file exists.
        if (data.imageId <= 0L)
        {
          _delete = true;
        }
        else
        {
          File _file = new File(this.bigImgDir + data.bigImageId + ".png");
          if (_file.exists()) {
            _delete = true;
          }
        }
        if (_delete)
        {
          File file = new File(this.bigImgDir + data.bigImageId + ".png");
          file.delete();
        }
      }
      if (mContext != null)
      {
        NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
          GlobalLog.i("CANCEL NOTIFICATION: " + data.id);
          notificationManager.cancel((int)(1024L + data.id));
        }
      }
    }
    saveData();
  }
  
  /**
   * Builds the same files path that updateDirs sets up for ctx's own package, without creating any
   * directory; a null ctx gives null.
   */
  private static String getFilesDirPath(Context ctx)
  {
    if (ctx == null) return null;
    String root=null;
    if (ctx == null)
    {
      root = null;
    }
    else
    {
    	String pkgName=ctx.getPackageName();
		String storageRoot = !TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED) ? ctx.getCacheDir().getParent() + "/" : Environment.getExternalStorageDirectory() + "/";
		root = storageRoot + "BrisatoMsg/" + pkgName + "/";
    }
    return root == null ? null : root + "files/";
  }
  
  private static String stripSeparators(String value)
  {
    return value == null ? null : value.replace("#", "").replace("|", "");
  }
  
  private static void ensureDir(String path)
  {
    File file = new File(path);
    if (!file.exists()) {
      file.mkdirs();
    }
    DownloadFileTask.makeAccessible(file.getParentFile());
    DownloadFileTask.makeAccessible(file);
  }
  
  /**
   * The path is under the host context's package directory, not under the owner of data. Example:
   * id 42 gives "<root>BrisatoMsg/<host package>/files/42.apk".
   */
  public static String getApkPath(Context ctx, PushData data)
  {
    String path = getFilesDirPath(ctx);
    return path == null ? null : path + data.id + ".apk";
  }
  
  /**
   * Otherwise the stored checksum must equal Md5Utils.md5(file) exactly as a string, so letter
   * case matters.
   */
  public static boolean verifyApkFile(PushData data, File file)
  {
    // a missing or short checksum skips verification
    String correctMd5 = data.md5;
    if ((correctMd5 == null) || (correctMd5.length() < 5)) {
      return true;
    }
    return TextUtils.equals(correctMd5, Md5Utils.md5(file));
  }

}
