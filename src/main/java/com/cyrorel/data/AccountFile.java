/*
 * Keeps a copy of the account text in a file named "account" under the ".cyrorel" directory.
 * Without an SD card it does nothing: reads give null and writes are skipped. Every I/O error is
 * logged and swallowed, so callers see only null or nothing written.
 */
package com.cyrorel.data;

import android.util.Log;

import com.cyrorel.utils.OsUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** 账号列表在 SD 卡上的备份，卸载重装后仍可找回 */
public class AccountFile {

	private static final String TAG = "@CyroRel." + AccountFile.class.getSimpleName();

	private File getFile() {
		return new File(OsUtil.getDirPath(".cyrorel"), "account");
	}

	public String getAccount() {
		try {
			if (OsUtil.isExistSDCard()) {
				File file = getFile();
				if (file.exists()) {
					DataInputStream inputStream = new DataInputStream(new FileInputStream(file));
					try {
						// The buffer is the file's full length and readFully fills it completely,
						// so the whole file is decoded as one UTF-8 string.
						byte[] bytes = new byte[(int) file.length()];
						inputStream.readFully(bytes);
						return new String(bytes, "UTF-8");
					} finally {
						inputStream.close();
					}
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "read account file", e);
		}
		return null;
	}

	public void setAccount(String account) {
		try {
			if (OsUtil.isExistSDCard()) {
				// Opening without append truncates the file, so each write replaces the previous
				// copy.
				OutputStream outputStream = new FileOutputStream(getFile());
				try {
					outputStream.write(account.getBytes("UTF-8"));
				} finally {
					outputStream.close();
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "write account file", e);
		}
	}
}
