/*
 * Keeps a registry of per-package push units, keyed by package name, and stores the set of names
 * as a '|'-joined string under "unit_list" in the "push_service" preferences. Most calls resolve a
 * unit through getPkgUnit, which maps a null name to the host app's package and creates and
 * registers a unit for an unknown name. They then hand message storage, codes and files to that
 * unit. updateUnits reloads the list, adds units from incoming bundles, drops units whose package
 * is not installed, re-adds the host package and saves the list; units created only by getPkgUnit
 * are not in the stored list until a later saveUnitList.
 */
package com.brisato.lib.utils;

import android.content.Context;
import android.util.Log;

import com.brisato.lib.AppVersionUtil;
import com.brisato.lib.controller.AppInstallUtil;
import com.brisato.lib.controller.GlobalLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class PushDataManager
{
	/**
	 * Package name to PushPkgUnit. As a Hashtable it rejects null keys and values with
	 * NullPointerException, and each single call is synchronized.
	 */
	Map pkgUnits; // Map<String, PushPkgUnit>
	private Context mContext;
	private PrefStorage prefs;
	
	public PushDataManager(Context context)
	  {
	    // Units receive this application context rather than the caller's context.
	    this.mContext = context.getApplicationContext();
	    this.pkgUnits = new Hashtable();
	    this.prefs = new PrefStorage(context, "push_service");
	  }
	
	/**
	 * Does nothing when no list has been stored. Otherwise it clears the map and builds one unit
	 * per non-empty name, and each unit loads its own messages as it is constructed. Example:
	 * "a|b|" splits to ["a","b"] because split drops trailing empty strings, giving two units.
	 */
	public final void loadUnitList()
  {
    String unitList = this.prefs.getString("unit_list");
    if (unitList != null)
    {
      String[] pkgNames = unitList.split("\\|");
      this.pkgUnits.clear();
      if ((pkgNames != null) && (pkgNames.length > 0))
      {
        int i = pkgNames.length;
        for (int j = 0;j < i;j++) {
          if ((pkgNames[j] != null) && (pkgNames[j].length() > 0))
          {
            PushPkgUnit _unit = new PushPkgUnit(this.mContext, pkgNames[j]);
            this.pkgUnits.put(pkgNames[j], _unit);
          }
        }
      }
      // A stored "" or "|" yields no names, so the host package gets a unit and the map is never
      // left empty after a load.
      if (this.pkgUnits.size() == 0)
      {
        PushPkgUnit _unit = new PushPkgUnit(this.mContext, this.mContext.getPackageName());
        this.pkgUnits.put(_unit.packageName, _unit);
      }
    }
  }
	
  /**
   * Elements of pushList are cast to PushBundle. The reload first discards in-memory units that
   * are missing from a stored list.
   */
  public final void updateUnits(List pushList)
  {
    loadUnitList();
    String channelCode=null;
    int versionId=0;
    int apkCode=0;
    for (PushBundle pushBundle : (List<PushBundle>) pushList) {
      channelCode=pushBundle.channelCode;
      versionId=pushBundle.versionId;
      apkCode=pushBundle.apkCode;
      String packageName=pushBundle.packageName;
      // Skips bundles without a package or channel, with a non-positive version, or for a package
      // already known, so existing units keep their stored channel and version.
      if ((packageName == null) || (channelCode == null) || (versionId <= 0) || (this.pkgUnits.containsKey(packageName))) {
        continue;
      }
      PushPkgUnit unit = new PushPkgUnit(this.mContext, packageName);
      unit.setChannelCode(channelCode);
      unit.setVersionId(versionId);
      unit.setApkCode(apkCode);
      this.pkgUnits.put(packageName, unit);
    }
    
    // drop units whose package is no longer installed
    List<PushPkgUnit> allUnits = getAllUnits();
    for (PushPkgUnit unit : allUnits) {
      if ((unit.packageName != null) && (AppVersionUtil.isPackageInstalled(this.mContext, unit.packageName))) {
        continue;
      }
      // Wipes the unit's own preference store (messages, codes, gid) before the unit is forgotten.
      unit.prefs.clearAll();
      this.pkgUnits.remove(unit.packageName);
    }
    // Guarantees the host package is present before the list is written.
    if (!this.pkgUnits.containsKey(this.mContext.getPackageName()))
    {
      PushPkgUnit pkgUnit = new PushPkgUnit(this.mContext, this.mContext.getPackageName());
      this.pkgUnits.put(pkgUnit.packageName, pkgUnit);
    }
    saveUnitList();
  }
  
  /**
   * Like the other per-package setters, this creates and registers a unit for an unknown package
   * (null meaning the host package), but does not add it to the stored list.
   */
  public final void setChannelCode(String channelCode, String pkg)
  {
    PushPkgUnit _unit = getPkgUnit(pkg);
    if (_unit != null) {
      _unit.setChannelCode(channelCode);
    }
  }
  
  public final void setVersionId(int versionId, String pkg)
  {
    PushPkgUnit _unit = getPkgUnit(pkg);
    if (_unit != null) {
      _unit.setVersionId(versionId);
    }
  }
  
  public final void setApkCode(int apkCode, String pkg)
  {
    PushPkgUnit _unit = getPkgUnit(pkg);
    if (_unit != null) {
      _unit.setApkCode(apkCode);
    }
  }
  
  public final void setAppIconId(int val, String pkg)
  {
    PushPkgUnit _unit = getPkgUnit(pkg);
    if (_unit != null) {
      // Stored per unit under "app_icon_id", the key getAppIconId reads.
      _unit.prefs.putInt("app_icon_id", val);
    }
  }
  
  public final String getChannelCode(String pkg)
  {
    PushPkgUnit _unit = getPkgUnit(pkg);
    if (_unit != null) {
      return _unit.getChannelCode();
    }
    // Reached only when getPkgUnit returns null, which happens when no context is held; the unit's
    // own getter uses the same fallback.
    return "N0000";
  }
  
  /**
   * A new package is seeded with its installed version code plus channel code and class version
   * from BrisatoConfig, and the stored list is rewritten. For a known package only the gid
   * changes, and the list is left as is.
   */
  public final void addPackage(String pkg, String gid)
  {
    if (!this.pkgUnits.containsKey(pkg))
    {
      PushPkgUnit _unit = new PushPkgUnit(this.mContext, pkg);
      _unit.setApkCode(AppVersionUtil.getPackageVersionCode(this.mContext, pkg));
      _unit.setChannelCode(BrisatoConfig.getInstance().channelCode);
      _unit.setVersionId(BrisatoConfig.getInstance().classVersion);
      _unit.setGid(gid);
      this.pkgUnits.put(pkg, _unit);
      Log.v("PushDataInfoManager", "ADD UNIT: " + _unit);
      saveUnitList();
    }
    else if (this.pkgUnits.get(pkg) != null)
    {
      PushPkgUnit _unit = (PushPkgUnit)this.pkgUnits.get(pkg);
      GlobalLog.v("UPDATE GID: " + gid);
      _unit.setGid(gid);
    }
  }
  
  /**
   * getPkgUnit creates a unit for an unknown package, so for such a name this builds a unit,
   * clears its store, drops it and still rewrites the list.
   */
  public final void removePackage(String pkg)
  {
    PushPkgUnit _unit = getPkgUnit(pkg);
    if (_unit != null)
    {
      _unit.prefs.clearAll();
      this.pkgUnits.remove(pkg);
      saveUnitList();
    }
  }
  
  /**
   * Returns null only when no context is held. A miss creates a unit, which loads its data from
   * preferences, and keeps it in memory without saving the list.
   */
  public final PushPkgUnit getPkgUnit(String pkg)
  {
    if (this.mContext == null) {
      return null;
    }
    if (pkg == null) {
      pkg = this.mContext.getPackageName();
    }
    PushPkgUnit unit = (PushPkgUnit)this.pkgUnits.get(pkg);
    if (unit == null)
    {
      unit = new PushPkgUnit(this.mContext, pkg);
      this.pkgUnits.put(pkg, unit);
    }
    return unit;
  }
  
  /**
   * Records with a negative id or type are ignored. The list gets a new PushData built from _data
   * rather than _data itself, and there is no duplicate check, so adding the same id twice stores
   * two entries. Locks the same dataByType monitor the unit uses, then saves every type.
   */
  public final void addPushData(PushData _data, String pkg)
  {
    if ((_data != null) && (_data.id >= 0L) && (_data.type >= 0))
    {
      PushPkgUnit unit = getPkgUnit(pkg);
      if (unit != null)
      {
        PushData data=new PushData(_data);
        if ((data != null) && (data.id >= 0L) && (data.type >= 0)) {
          synchronized (unit.dataByType)
          {
            List dl = unit.dataByType.get(data.type);
            if (dl == null)
            {
              dl = new ArrayList();
              unit.dataByType.append(data.type, dl);
            }
            dl.add(data);
          }
          unit.saveData();
        }
      }
    }
  }
  
  /**
   * Same checks as addPushData, but an entry found by id is replaced instead of appended.
   */
  public final void updatePushData(PushData _data, String pkg)
  {
    if ((_data != null) && (_data.id >= 0L) && (_data.type >= 0))
    {
      PushPkgUnit unit = getPkgUnit(pkg);
      if (unit != null)
      {
        PushData data=new PushData(_data);
        if ((data != null) && (data.id >= 0L) && (data.type >= 0)) {
          synchronized (unit.dataByType)
          {
            List dl = unit.dataByType.get(data.type);
            if (dl == null)
            {
              dl = new ArrayList();
              unit.dataByType.append(data.type, dl);
              dl.add(data);
            }
            else
            {
              // findData searches every type list of the unit, not only dl.
              PushData existData = unit.findData(data.id);
              if (existData == null) {
                dl.add(data);
              } else {
                dl.remove(existData);
                dl.add(data);
              }
            }
          }
          unit.saveData();
        }
      }
    }
  }
  
  /**
   * Negative ids are ignored. Every unit is asked to drop the id, and each unit saves its own data
   * when it removes something.
   */
  public final void removePushData(long id, boolean isDeleteFile)
  {
    if (id < 0L) {
      return;
    }
    List _list = new ArrayList();
    _list.addAll(this.pkgUnits.values());
    Iterator it = _list.iterator();
    while (it.hasNext())
    {
      PushPkgUnit unit = (PushPkgUnit)it.next();
      if (unit != null) {
        unit.removeData(id, isDeleteFile);
      }
    }
  }
  
  /**
   * Works on the copy returned by getAllData, so removals inside the loop do not break the
   * iteration.
   */
  public final void removePackageData(String pkg)
  {
    PushPkgUnit unit = getPkgUnit(pkg);
    if (unit != null)
    {
      List _list = unit.getAllData();
      if (_list != null)
      {
      	Iterator it = _list.iterator();
    	while (it.hasNext())
    	{
    		PushData _data = (PushData)it.next();
    		// checkDataValid may already have removed an expired or outdated entry and returned
    		// -1; such entries are skipped here. Files are deleted together with the entries that
    		// match.
    		if ((unit.checkDataValid(_data) >= 0) && (_data.packageName != null) && (_data.packageName.equals(pkg))) {
    			unit.removeData(_data.id, true);
  		    }
  	    }
       }
    }
  }
  
  /**
   * Returns 0 for types other than 4 and 5, 1 for a record that is still valid, and -1 once the
   * record has been removed. It also returns 0 when no unit exists.
   */
  public final int checkData(PushData _data, String pkg)
  {
    PushPkgUnit _unit = getPkgUnit(pkg);
    if (_unit != null) {
      return _unit.checkDataValid(_data);
    }
    return 0;
  }
  
  /**
   * Throttles types 4 and 5 separately through per-type "update_gen_time" keys. Returns 1 and
   * records the current time once at least updateTipTime ms have passed, otherwise -1; other types
   * give 0. Example: with updateTipTime 3600000 and a last time T, a call at T+1000000 returns -1
   * and a call at T+3600000 returns 1. DEBUG returns 1 without recording anything.
   */
  final int checkUpdateTime(PushData _data, String pkg)
  {
    if (BrisatoConfig.getInstance().DEBUG) {
      return 1;
    }
    PushPkgUnit unit = getPkgUnit(pkg);
    if (unit != null)
    {
      if ((_data.type != 5) && (_data.type != 4)) {
        return 0;
      }
      if (_data.type == 5)
      {
        long lastGenTime = unit.prefs.getLong("update_gen_time" + _data.type);
        if (System.currentTimeMillis() - lastGenTime >= BrisatoConfig.getInstance().updateTipTime)
        {
          unit.prefs.putLong("update_gen_time" + _data.type, System.currentTimeMillis());
          return 1;
        }
        return -1;
      }
      if (_data.type == 4)
      {
        long lastGenTime = unit.prefs.getLong("update_gen_time" + _data.type);
        if (System.currentTimeMillis() - lastGenTime >= BrisatoConfig.getInstance().updateTipTime)
        {
          unit.prefs.putLong("update_gen_time" + _data.type, System.currentTimeMillis());
          return 1;
        }
        return -1;
      }
    }
    return 0;
  }
  
  /**
   * Replaces the unit's in-memory lists with what its preferences hold.
   */
  public final void loadPackage(String pkg)
  {
    PushPkgUnit unit = getPkgUnit(pkg);
    if (unit != null) {
      unit.loadData();
    }
  }
  
  /**
   * A new list, so callers may change pkgUnits while iterating it; the order follows Hashtable
   * iteration.
   */
  public final List<PushPkgUnit> getAllUnits()
  {
    List list = new ArrayList();
    list.addAll(this.pkgUnits.values());
    return list;
  }
  
  /**
   * Writes names with a trailing '|', for example "a|b|", which loadUnitList splits back without
   * empty names.
   */
  public final void saveUnitList()
  {
    List _list = getAllUnits();
    String val = "";
    if (_list != null)
    {
      Iterator it = _list.iterator();
      while (it.hasNext())
      {
        PushPkgUnit unit = (PushPkgUnit)it.next();
        if (unit != null) {
          val = val + unit.packageName + "|";
        }
      }
    }
    this.prefs.putString("unit_list", val);
  }
  
  public final List getPackageDataList(String pkg)
  {
    PushPkgUnit unit = getPkgUnit(pkg);
    if (unit != null) {
      return unit.getAllData();
    }
    return new ArrayList();
  }
  
  /**
   * Looks only at the host unit's type 6 list, from last to first. Entries whose package is
   * installed are removed with their files. The first remaining entry whose APK exists and
   * verifies is returned, with apkPath set by hasApk. Walking backwards means a removal at index i
   * does not skip the entries still to be visited.
   */
  public final PushData getValidPushData()
  {
    PushPkgUnit unit = getPkgUnit(this.mContext.getPackageName());
    if (unit != null)
    {
      List _list = unit.dataByType.get(6);
      if ((_list != null) && (_list.size() > 0))
      {
        for (int i = _list.size() - 1; i >= 0; i--)
        {
          PushData _data = (PushData)_list.get(i);
          if (AppInstallUtil.isInstalled(unit.mContext, _data.packageName))
          {
            unit.removeData(_data.id, true);
          }
          else
          {
            if (!unit.hasApk(_data)) {
              continue;
            }
            return _data;
          }
        }
        return null;
      }
    }
    return null;
  }
  
  public final PushData getPushData(long msgid, String pkg)
  {
    PushPkgUnit unit = getPkgUnit(pkg);
    if (unit == null) {
      return null;
    }
    return unit.findData(msgid);
  }
  
  /**
   * Returns the first match in Hashtable order, as built by findData.
   */
  public final PushData findPushData(long msgid)
  {
    List _list = new ArrayList();
    _list.addAll(pkgUnits.values());
    Iterator it = _list.iterator();
    while (it.hasNext())
    {
      PushPkgUnit unit = (PushPkgUnit)it.next();
      if (unit != null)
      {
        PushData data = unit.findData(msgid);
        if (data != null) {
          return data;
        }
      }
    }
    return null;
  }
  
  /**
   * The "is_check_files" timestamp lives in the manager's shared preferences, so a run for one
   * package holds off runs for every package for two hours (7200000 ms).
   */
  public final void cleanOldFiles(String pkg)
  {
    // runs at most once every two hours
    long val = this.prefs.getLong("is_check_files");
    if (System.currentTimeMillis() - val >= 7200000L)
    {
      prefs.putLong("is_check_files", System.currentTimeMillis());
      PushPkgUnit unit = getPkgUnit(pkg);
      if (unit != null)
      {
        File file = new File(unit.filesDir);
        if (file.exists())
        {
          File[] files = file.listFiles();
          if ((files != null) && (files.length > 0))
          {
            for (File f : files)
            {
              String name = f.getName();
              // Files are named "<id>.<ext>". The indexOf check rejects names such as ".apk" that
              // have no id before the dot.
              if (((name.endsWith(".apk")) || (name.endsWith(".temp"))) && (name.indexOf(".") > 0))
              {
                // Takes the text before the first dot, so "42.apk" gives "42". A name like
                // "abc.apk" throws NumberFormatException, which the catch below logs before moving
                // to the next file.
                String idStr = name.substring(0, name.indexOf("."));
                try
                {
                  long msgId = Long.parseLong(idStr);
                  if (msgId > 0L)
                  {
                    PushData _data = unit.findData(msgId);
                    if (_data == null)
                    {
                      // A file with no matching message is kept until it is at least 24 hours
                      // (86400000 ms) old.
                      long diff = System.currentTimeMillis() - f.lastModified();
                      if (diff >= 86400000L) {
                        f.delete();
                      }
                    }
                  }
                }
                catch (Exception e)
                {
                  e.printStackTrace();
                }
              }
            }
          }
          // images are named by image id (as downloaded), not by message id
          List imageIds = new ArrayList();
          for (Object o : unit.getAllData()) imageIds.add(((PushData) o).imageId);
          files = new File(unit.imgDir).listFiles();
          if ((files != null) && (files.length > 0)) {
            for (File f : files)
            {
              String name = f.getName();
              if (((name.endsWith(".png")) || (name.endsWith(".temp"))) && (name.indexOf(".") > 0))
              {
                String idStr = name.substring(0, name.indexOf("."));
                try
                {
                  long imageId = Long.parseLong(idStr);
                  if (imageId > 0L)
                  {
                    if (!imageIds.contains(imageId)) {
                      f.delete();
                    }
                  }
                }
                catch (Exception e)
                {
                  e.printStackTrace();
                }
              }
            }
          }
        }
      }
    }
    return;
  }
  
  /**
   * Reloads from preferences first, then returns the stored entries themselves (not copies) whose
   * bigImageId is positive and whose "<bigImageId>.png" exists in bigImgDir.
   */
  public final List getDisplayableData(String pkg)
  {
    List picturedDataList=new ArrayList();
    PushPkgUnit unit=getPkgUnit(pkg);
    if (unit != null) {
      picturedDataList=new ArrayList();
    } else {
      return picturedDataList;
    }
    unit.loadData();
    for (int i = 0; i < unit.dataByType.size(); i++)
    {
      List sublist = unit.dataByType.valueAt(i);
      if ((sublist != null) && (sublist.size() > 0))
      {
        Iterator it = sublist.iterator();
        while (it.hasNext())
        {
          PushData data = (PushData)it.next();
          if ((data != null) && (data.bigImageId > 0L))
          {
            File file = new File(unit.bigImgDir + data.bigImageId + ".png");
            if (file.exists()) {
              picturedDataList.add(data);
            }
          }
        }
      }
    }
    return picturedDataList;
  }
  
  /**
   * Prefers the first entry of the type 5 list and falls back to the first of type 4; it returns
   * null when both are empty.
   */
  public final PushData getLatestPushData(String pkg)
  {
    PushData _data = null;
    PushPkgUnit unit = getPkgUnit(pkg);
    if (unit != null)
    {
      List<PushData> dl = unit.dataByType.get(5);
      if ((dl != null) && (dl.size() > 0)) {
        _data = dl.get(0);
      } else {
        dl = unit.dataByType.get(4);
        if ((dl != null) && (dl.size() > 0)) {
          _data = dl.get(0);
        }
      }
    }
    return _data;
  }
  
  public final int getAppIconId(String pkg)
  {
    PushPkgUnit unit = getPkgUnit(null);
    if (unit != null) {
      return unit.prefs.getInt("app_icon_id");
    }
    return 0;
  }
}
