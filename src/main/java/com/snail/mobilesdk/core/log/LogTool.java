/*
 * Declares six tag-and-text logging methods, one per level from debug to wtf.
 */
package com.snail.mobilesdk.core.log;

/**
 * 日志管理工具
 */
public interface LogTool {
	void d(String tag, String text);
	
	void i(String tag, String text);
	
	void v(String tag, String text);
	
	void w(String tag, String text);
	
	void e(String tag, String text);
	
	void wtf(String tag, String text);
}
