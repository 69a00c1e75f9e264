package com.sylatro.webjar.service.util;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Calendar;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

/**
 * Makes and reads the sign-in token: the username and the time it was issued, in milliseconds,
 * encrypted with jasypt. The output is hexadecimal, so it travels unquoted in headers and cookies.
 * The key is drawn at random once per process, so tokens do not outlive a restart. A token this
 * class did not make fails to decrypt with EncryptionOperationNotPossibleException.
 */
public class UserTokenGen {
	
	private static final String SEPARATOR = "|";
	
	private static final UserTokenGen instance = new UserTokenGen();
	
	private final StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
	
	private UserTokenGen() {
		byte[] key = new byte[32];
		new SecureRandom().nextBytes(key);
		encryptor.setPassword(Base64.getEncoder().encodeToString(key));
		encryptor.setStringOutputType("hexadecimal");
	}
	
	public static UserTokenGen getInstance() {
		return instance;
	}
	
	public String encrypt(String username) {
		return encryptor.encrypt(username + SEPARATOR + Calendar.getInstance().getTimeInMillis());
	}
	
	/**
	 * Returns the username and the issue time in milliseconds, in that order.
	 */
	public String[] decrypt(String token) {
		String text = encryptor.decrypt(token);
		int index = text.lastIndexOf(SEPARATOR);
		return new String[] { text.substring(0, index), text.substring(index + 1) };
	}
	
}
