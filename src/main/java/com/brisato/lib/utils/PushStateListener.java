/*
 * Callbacks on push messages and package units; UpdateManager looks up a package's PushPkgUnit
 * here before installing an APK.
 */
package com.brisato.lib.utils;

public interface PushStateListener {

	public int checkUpdateTime(PushData data, String pkg);

	public void removeData(long id, boolean isDeleteFile);

	public void addStatItem(long id, int op);

	public int checkData(PushData data, String pkg);

	public PushPkgUnit getPkgUnit(String pkg);

	public void removePackageData(String pkg);
}
