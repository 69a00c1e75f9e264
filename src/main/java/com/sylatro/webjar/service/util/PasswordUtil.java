package com.sylatro.webjar.service.util;

import org.jasypt.util.password.BasicPasswordEncryptor;

/**
 * Shares one jasypt BasicPasswordEncryptor. Hashes are salted, so check them with verifyPassword,
 * never by string equality.
 */
public class PasswordUtil {
	
	private static final BasicPasswordEncryptor passwordEncryptor = new BasicPasswordEncryptor();
	
	public static String hashPassword(String pwd) {
		String hashed = passwordEncryptor.encryptPassword(pwd);
		return hashed;
	}
	
	public static boolean verifyPassword(String pwd, String hash) {
		boolean matches = passwordEncryptor.checkPassword(pwd, hash);
		return matches;
	}
	
}
