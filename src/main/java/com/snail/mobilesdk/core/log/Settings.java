package com.snail.mobilesdk.core.log;

/**
 * Printer 的日志输出设置
 */
public class Settings {
}
