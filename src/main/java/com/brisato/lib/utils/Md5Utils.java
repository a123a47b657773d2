/*
 * Computes a file's MD5 digest as a lowercase hex string, reading the file in 1 KB chunks. A path
 * that is not a regular file, or any failure while reading or digesting, yields an empty string
 * instead of an exception.
 */
package com.brisato.lib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public final class Md5Utils
{
	private static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	public static String md5(File file)
	{
		if (!file.isFile())
		{
			return "";
		}
		byte[] buffer = new byte[1024];
		try (FileInputStream stream = new FileInputStream(file))
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			while (true)
			{
				int read = stream.read(buffer);
				if (read == -1)
				{
					stream.close();
					return toHex(digest.digest());
				}
				digest.update(buffer, 0, read);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	private static String toHex(byte[] bytes)
	{
		// Each byte becomes two hex characters, high nibble first, so a 16-byte digest gives 32
		// characters; for example, 0x3F gives "3f".
		StringBuilder builder = new StringBuilder(bytes.length << 1);
		for (int i = 0; i < bytes.length; i++)
		{
			builder.append(hexDigits[((bytes[i] & 0xF0) >>> 4)]);
			builder.append(hexDigits[(bytes[i] & 0xF)]);
		}
		return builder.toString();
	}
}
