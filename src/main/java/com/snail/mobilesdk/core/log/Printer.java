/*
 * Declares a logger with per-level formatted message methods, JSON and XML output, clear, settings
 * access, and t, which returns a Printer for a tag and method count.
 */
package com.snail.mobilesdk.core.log;

/**
 * 日志Logger接口类
 **/
public interface Printer {

	Printer t(String tag, int methodCount);

	Settings getSettings();

	void d(String message, Object... args);

	void e(String message, Object... args);

	void e(Throwable throwable, String message, Object... args);

	void w(String message, Object... args);

	void i(String message, Object... args);

	void v(String message, Object... args);

	void wtf(String message, Object... args);

	void json(String json);

	void clear();

	void xml(String xml);
}
