/*
 * Lazily created singleton that turns each lifecycle event into a reflective call on the class
 * named in className. Each method builds a Class[] of parameter types and an Object[] of
 * arguments, matched index by index, and hands both to Util.callAnyMethod with the target method
 * name. The caller therefore has no compile-time link to the receiving class.
 */
package com.tortetro.joinutil;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class SnailAnySDKActivityWrapper
{
	/**
	 * Created on the first getInstance call; there is no synchronization.
	 */
	private static SnailAnySDKActivityWrapper staInst = null;
	/**
	 * Fully qualified name of the receiver; it must match SnailAnySDKActivityMain's package and
	 * class name.
	 */
	private String className = "com.tortetro.joinutil.SnailAnySDKActivityMain";

	public static SnailAnySDKActivityWrapper getInstance()
	{
		if(staInst == null)
		{
			staInst = new SnailAnySDKActivityWrapper();
		}
		return staInst;
	}

	/**
	 * Targets onApplicationOnCreate(Application) rather than a call-prefixed name.
	 */
	public void callOnAppOnCreate(Application application) {
		Class[] partypes = new Class[1];
		partypes[0] = Application.class;
		Object[] args = new Object[1];
		args[0] = application;
		Util.callAnyMethod(className, "onApplicationOnCreate", partypes, args);
	}
	
	public void callOnStartFunction(Activity activity)
	{
		Class[] partypes = new Class[1];
		partypes[0] = Activity.class;
		
		Object[] args = new Object[1];
		args[0] = activity;
		
		Util.callAnyMethod(className, "callOnStart", partypes, args);
	}

	public void callOnRestartFunction(Activity activity)
	{
		Class[] partypes = new Class[1];
		partypes[0] = Activity.class;

		Object[] args = new Object[1];
		args[0] = activity;

		Util.callAnyMethod(className, "callOnRestart", partypes, args);
	}

	public void callOnPauseFunction(Activity activity)
	{
		Class[] partypes = new Class[1];
		partypes[0] = Activity.class;

		Object[] args = new Object[1];
		args[0] = activity;

		Util.callAnyMethod(className, "callOnPause", partypes, args);
	}

	public void callOnResumeFunction(Activity activity)
	{
		Class[] partypes = new Class[1];
		partypes[0] = Activity.class;

		Object[] args = new Object[1];
		args[0] = activity;

		Util.callAnyMethod(className, "callOnResume", partypes, args);
	}

	public void callOnStopFunction(Activity activity)
	{
		Class[] partypes = new Class[1];
		partypes[0] = Activity.class;

		Object[] args = new Object[1];
		args[0] = activity;

		Util.callAnyMethod(className, "callOnStop", partypes, args);
	}

	public void callOnDestroyFunction(Activity activity)
	{
		Class[] partypes = new Class[1];
		partypes[0] = Activity.class;

		Object[] args = new Object[1];
		args[0] = activity;

		Util.callAnyMethod(className, "callOnDestroy", partypes, args);
	}

	/**
	 * The ints are declared as int.class so the lookup finds a signature with primitive
	 * parameters. The values are autoboxed to Integer in args.
	 */
	public void callOnActivityResultFunction(Activity activity,int requestCode, int resultCode, Intent data)
	{
		Class[] partypes = new Class[4];
		partypes[0] = Activity.class;
		partypes[1] = int.class;
		partypes[2] = int.class;
		partypes[3] = Intent.class;

		Object[] args = new Object[4];
		args[0] = activity;
		args[1] = requestCode;
		args[2] = resultCode;
		args[3] = data;

		Util.callAnyMethod(className, "callOnActivityResult", partypes, args);
	}

	public void callOnNewIntentFunction(Activity activity, Intent intent)
	{
		Class[] partypes = new Class[2];
		partypes[0] = Activity.class;
		partypes[1] = Intent.class;

		Object[] args = new Object[2];
		args[0] = activity;
		args[1] = intent;

		// The target method keeps the "Function" suffix in its name, unlike the other targets.
		Util.callAnyMethod(className, "callOnNewIntentFunction", partypes, args);
	}
	
	public void callonConfigurationChanged(Activity activity, Configuration newConfig )
	{
		Class[] partypes = new Class[2];
		partypes[0] = Activity.class;
		partypes[1] = Configuration.class;

		Object[] args = new Object[2];
		args[0] = activity;
		args[1] = newConfig;

		// Targets callOnConfigurationChanged with a capital O, although this method's own name is
		// lowercase.
		Util.callAnyMethod(className, "callOnConfigurationChanged", partypes, args);	
	}
	
	/**
	 * Passes the activity and the outgoing Bundle as the two arguments, in that order.
	 */
	public void callOnSaveInstanceState(Activity activity, Bundle outState){
		Class[] partypes = new Class[2];
		partypes[0] = Activity.class;
		partypes[1] = Bundle.class;

		Object[] args = new Object[2];
		args[0] = activity;
		args[1] = outState;

		Util.callAnyMethod(className, "callOnSaveInstanceState", partypes, args);	
	}

}
