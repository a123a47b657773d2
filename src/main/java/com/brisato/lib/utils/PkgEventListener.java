package com.brisato.lib.utils;

/**
 * Gives a download hub the unit of a package.
 */
public interface PkgEventListener {
	PushPkgUnit getPkgUnit(String pkg);
}
