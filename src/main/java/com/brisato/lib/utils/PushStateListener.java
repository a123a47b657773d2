package com.brisato.lib.utils;

public interface PushStateListener {

	public int checkUpdateTime(PushData data, String devId);

	public void removeData(long id, boolean syncState);

	public void addStatItem(long timestamp, int progress);

	public int checkData(PushData data, String devId);

	public PushPkgUnit getPkgUnit(String devId);

	public void removePackageData(String devId);
}
