package com.brisato.lib.utils;

public interface DeviceRegistry {

	public int findDeviceIndex(PushData data, String devId);

	public void setSyncState(long id, boolean syncState);

	public void addStatItem(long timestamp, int progress);

	public int indexOfDevice(PushData data, String devId);

	public PushPkgUnit getPkgUnit(String devId);

	public void removeDevice(String devId);
}
