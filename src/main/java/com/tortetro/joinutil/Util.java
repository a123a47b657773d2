package com.tortetro.joinutil;

import java.lang.reflect.InvocationTargetException;

import snail.anysdk.utils.log.Logger;
import snail.anysdk.utils.log.LoggerFactory;

public class Util
{
	private static Logger _logger = LoggerFactory.getLogger(Util.class);

	/**
	 * Calls a public method of a new instance of className; every failure is logged and gives null.
	 */
	public static Object callAnyMethod(String className, String methodName, Class<?>[] partypes, Object[] args)
	{
		try
		{
			Class<?> tClass = Class.forName(className);
			return tClass.getMethod(methodName, partypes).invoke(tClass.newInstance(), args);
		}
		catch (InvocationTargetException e)
		{
			_logger.error(e.getCause(), "callAnyMethod", className, methodName);
		}
		catch (Exception e)
		{
			_logger.error(e, "callAnyMethod", className, methodName);
		}
		return null;
	}
}
