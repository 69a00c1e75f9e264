package com.sylatro.webjar.service.util;

import org.jasypt.exceptions.EncryptionOperationNotPossibleException;
import org.jasypt.util.password.BasicPasswordEncryptor;
import org.jasypt.util.password.StrongPasswordEncryptor;

/**
 * Shares one jasypt StrongPasswordEncryptor (salted SHA-256, 100,000 iterations). Hashes are
 * salted, so check them with verifyPassword, never by string equality. Hashes stored before by the
 * BasicPasswordEncryptor still verify.
 */
public class PasswordUtil {
	
	private static final StrongPasswordEncryptor passwordEncryptor = new StrongPasswordEncryptor();
	
	private static final BasicPasswordEncryptor storedEncryptor = new BasicPasswordEncryptor();
	
	public static String hashPassword(String pwd) {
		return passwordEncryptor.encryptPassword(pwd);
	}
	
	public static boolean verifyPassword(String pwd, String hash) {
		boolean matches;
		try {
			matches = passwordEncryptor.checkPassword(pwd, hash);
		} catch (EncryptionOperationNotPossibleException ex) {
			// a hash stored in the earlier MD5 form
			matches = storedEncryptor.checkPassword(pwd, hash);
		}
		return matches;
	}
	
}
