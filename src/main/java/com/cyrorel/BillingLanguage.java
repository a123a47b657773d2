/*
 * Fourteen choices, in a fixed order that decides each constant's ordinal().
 */
package com.cyrorel;

/** 语言设置（见 BillingService.setLanguage） */
public enum BillingLanguage {
	CHINESE_SIMPLIFIED,
	CHINESE_TRADITIONAL,
	ENGLISH,
	JAPANESE,
	KOREAN,
	FRENCH,
	GERMAN,
	INDONESIAN,
	ARABIC,
	TURKIC,
	RUSSIAN,
	THAI,
	SPANISH,
	PORTUGUESE
}
