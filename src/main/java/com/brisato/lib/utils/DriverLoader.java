/*
 * Reads class names from the brisato_libs.config list, creates each through a declared constructor
 * whose single parameter is IDeviceManager, passing this loader, and keeps the instances that are
 * DeviceDriver in drivers.
 */
package com.brisato.lib.utils;

import android.content.Context;

import com.brisato.lib.controller.GlobalLog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class DriverLoader implements com.brisato.lib.external.IDeviceManager {
	private Context mContext;
	/**
	 * Raw list that receives only DeviceDriver instances.
	 */
	private List drivers = new ArrayList();

	public DriverLoader(final Context context) {
		this.mContext = context;
	}

	public final void loadDrivers() {
		final Object[] constructorArgs = new Object[] { this };
		final List configs = com.brisato.lib.controller.ControllerUtils.readConfigList(
				this.mContext, "brisato_libs.config");
		// The try wraps the whole loop, so one class that fails to load or construct stops every
		// later name from being tried.
		try {
			if (configs != null && configs.size() > 0) {
				for (final Object driverName : configs) {
					GlobalLog.v("init new instance");
					final Class c = Class.forName((String) driverName);
					Object driver = null;
					final Constructor[] declaredConstructors = c
							.getDeclaredConstructors();
					for (final Constructor constructor : declaredConstructors) {
						final Class[] parameterTypes = constructor
								.getParameterTypes();
						final String className = parameterTypes.length > 0
								? parameterTypes[0].getName() : null;
						// For a constructor with no parameters className is null, but the length
						// check fails first and short-circuits before equals is called.
						if (parameterTypes != null
								&& parameterTypes.length == 1
								&& className.equals("com.brisato.lib.external.IDeviceManager")) {
							driver = constructor.newInstance(constructorArgs);
							break;
						}
					}
					// A class with no matching constructor, or whose instance is not a
					// DeviceDriver, is logged and skipped.
					if (driver != null && driver instanceof com.brisato.lib.driver.DeviceDriver) {
						GlobalLog.v("INIT DRIVER SUCCESS: "
								+ driverName);
						this.drivers.add((com.brisato.lib.driver.DeviceDriver) driver);
					} else {
						GlobalLog.v("INIT DRIVER FAILED: "
								+ driverName);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			GlobalLog.v("INIT DRIVER FAILED2: " + e.getMessage());
		}
	}
}
