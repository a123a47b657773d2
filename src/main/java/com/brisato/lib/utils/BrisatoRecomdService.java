/*
 * Declares the calls an app makes on the recommendation service: lifecycle (initialize, resume,
 * pause, exit), push-data lookup and handling, update download and install, controller key-map
 * info, and listener registration. BrisatoRecomd.getBrisatoRecomdService returns a
 * BrisatoRecomdServiceImpl as this type.
 */
package com.brisato.lib.utils;

import com.brisato.lib.DeviceInfo;

import java.util.List;

public interface BrisatoRecomdService{
	

	public void initialize(boolean autoCheckUpdate);
	
	public void initialize();
	
	public void resume();
	
	public void pause();
	
	public void startService();
	
	public void exit();
	
	public void addStatItem(long pid,int op);
	/**
	 * show recomd imageView
	 * */
	public void showRecomdImg();
	/**
	 * show UI
	 * */
	public void showRecomdUI();
	/**
	 * if the command service is initialized normally
	 * */
	public boolean isServiceEnable();
	/**
	 * If there are push data,return true
	 * */
	public boolean isExistRecomdImg();

	public boolean isExistUpdate();

	public boolean isExistUpdateForce();
	/**
	 * If need to auto check update
	 * */
	public void setAutoCheckUpdate(boolean autoCheckUpdate);
	/**
	 * If need to auto show recomd image
	 * */
	public void setAutoRecomdImg(boolean autoRecomdImg);
	
	public void startDownload(PushData pushData);
	
	public PushData getUpdateInfo(String pkg);
	
	public void installUpdate();
	
	public void setDownalodProcessListener(DownloadProgressListener dListener);
	
	public void setChannelCode(String channelCode);
	
	public DeviceInfo getControllerInfo(String deviceName);
	
	public void setControllerInfoListener(KeymapManager.KeymapLoadCallback callback);
	
	public void setIconResource(int iconId);
	
	public String getGid();
	
	public void startCheckPushData(String pkg, String gid);
	
	public PushPkgUnit getPkgUnit(String pkg);
	
	public PushData getGameInstallMsg();
	
	public void removeCheckUnit(String pkg);
	
	/**
	 * The list is raw-typed, so the type of its elements is not checked at compile time.
	 */
	public void syncCheckComponent(List pkgList);
	
	public void setVersionId(int id);
	
	public PushData getAvailablePushData(String pkg);
	
	/**
	 * Looks up by both a numeric id and a package name; the id is a long here, while
	 * handlePushData takes an int.
	 */
	public PushData getPushData(long id,String pkg);
	
	/**
	 * Overload with an explicit package; the two-argument form below leaves the package out.
	 */
	public void handlePushData(int id, boolean isShow,String pkg);
	public void  stopDownload(PushData pushData);
	
	public void handlePushData(int id, boolean isShow);
	
	public void setServiceReadyListener(ServiceReadyListener listener);
	
}
