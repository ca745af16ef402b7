/*
 * Prints a file's MD5 as 32 lowercase hex digits, or its stack trace and the path prefixed with !
 * when reading fails.
 */
package indi.appinfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileDigest {
	public static void fileToMD5(String filePath) {
		try {
			FileInputStream inputStream = new FileInputStream(filePath);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = new byte[1024];
			int byteCount;
			// Only byteCount bytes are hashed, so a 2500-byte file is fed as 1024, 1024 and 452
			// bytes with no stale buffer data.
			while ((byteCount = inputStream.read(bytes)) != -1) {
				digest.update(bytes, 0, byteCount);
			}
			inputStream.close();
			// Signum 1 keeps the hash positive. Leading zeros are padded back to 32 hex digits.
			BigInteger bi = new BigInteger(1, digest.digest());
			System.out.println(String.format("%032x", bi));
		} catch (IOException | NoSuchAlgorithmException e) {
			e.printStackTrace();
			System.err.println("! " + filePath);
		}
	}
}
