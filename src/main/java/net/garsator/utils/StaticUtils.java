/*
 * Static helpers for two separate jobs: changing the java.util.logging level at run time, and AES
 * encryption and decryption of byte arrays with a caller-supplied key through one shared Cipher
 * helper.
 */
package net.garsator.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.naming.ConfigurationException;

public class StaticUtils {

	/**
	 * Lower-case names accepted by changeLogLevel; input is lower-cased before the lookup.
	 */
	private static final List<String> LOG_LEVELS = Arrays.asList("all", "config", "fine", "finer", "finest", "info",
			"off", "severe", "warning");

	/**
	 * Sets the level of the root logger and of its handlers; only the nine java.util.logging level
	 * names are taken.
	 */
	public static void changeLogLevel(final String logLevel) throws ConfigurationException {
		// The null test comes first so toLowerCase never runs on null; the list check also rejects
		// numeric strings such as 800 that Level.parse alone would accept.
		if (logLevel == null || !LOG_LEVELS.contains(logLevel.toLowerCase(Locale.ROOT))) {
			throw new ConfigurationException("log level " + logLevel + " is not one of " + LOG_LEVELS);
		}
		// The input is known to be valid here, so Level.parse cannot fail; for example, Warning is
		// found as warning and parsed as WARNING.
		final Level level = Level.parse(logLevel.toUpperCase(Locale.ROOT));
		final Logger rootLogger = Logger.getLogger("");
		rootLogger.setLevel(level);
		// Each handler filters on its own level, so without this loop a handler left at INFO would
		// still drop FINE records.
		for (final Handler handler : rootLogger.getHandlers()) {
			handler.setLevel(level);
		}
	}

	private static byte[] crypt(final int mode, final byte[] data, final byte[] key) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		final Cipher cipher = Cipher.getInstance("AES");
		// The key must be 16, 24 or 32 bytes, or init throws InvalidKeyException; a new Cipher is
		// made on every call, so no cipher state is shared between threads.
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	/**
	 * AES with the given key, 32 bytes for AES-256.
	 */
	public static byte[] decryptData(final byte[] data, final byte[] key) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		return crypt(Cipher.DECRYPT_MODE, data, key);
	}

	/**
	 * The output can only be read back by decryptData with the same key.
	 */
	public static byte[] encryptData(final byte[] data, final byte[] key) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		return crypt(Cipher.ENCRYPT_MODE, data, key);
	}
}
