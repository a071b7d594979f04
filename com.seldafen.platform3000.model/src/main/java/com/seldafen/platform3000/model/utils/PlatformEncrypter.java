package com.seldafen.platform3000.model.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5 digests, and a passphrase cipher for strings (stored passwords) and streams (session cache,
 * offline files). The key is derived from the passphrase with PBKDF2 (HMAC-SHA256); data are
 * encrypted with AES in CTR mode behind a random 16-byte IV. Output: IV followed by the cipher
 * text (strings: Base64 of that). CTR has no padding, so a wrong passphrase gives garbage rather
 * than an error - the offline file check then fails on the garbled content ("wrong password").
 */
public class PlatformEncrypter {

	private static final String CIPHER = "AES/CTR/NoPadding";
	private static final byte[] SALT = bytes("com.seldafen.platform3000");
	private static final int ITERATIONS = 10000;
	private static final int IV_LENGTH = 16;

	private final SecretKeySpec key;

	public PlatformEncrypter(String passphrase) {
		try {
			PBEKeySpec spec = new PBEKeySpec((passphrase != null ? passphrase : "").toCharArray(), SALT, ITERATIONS, 128);
			byte[] raw = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
			key = new SecretKeySpec(raw, "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes, e.g. "" gives "d41d8cd98f00b204e9800998ecf8427e".
	 */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes(text != null ? text : ""));
			return toHex(digest);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	private static byte[] bytes(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Encrypts the text into Base64; null or "" gives "".
	 */
	public String encrypt(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		byte[] data = transform(Cipher.ENCRYPT_MODE, iv, bytes(text), 0);
		byte[] result = new byte[IV_LENGTH + data.length];
		System.arraycopy(iv, 0, result, 0, IV_LENGTH);
		System.arraycopy(data, 0, result, IV_LENGTH, data.length);
		return Base64.getEncoder().encodeToString(result);
	}

	/**
	 * Reverses encrypt; null, "" or text that is not encrypt's output gives "".
	 */
	public String decrypt(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		byte[] data;
		try {
			data = Base64.getDecoder().decode(text.trim());
		} catch (IllegalArgumentException e) {
			return "";
		}
		if (data.length <= IV_LENGTH) {
			return "";
		}
		byte[] iv = new byte[IV_LENGTH];
		System.arraycopy(data, 0, iv, 0, IV_LENGTH);
		byte[] plain = transform(Cipher.DECRYPT_MODE, iv, data, IV_LENGTH);
		try {
			return new String(plain, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Encrypts everything read from in into out. Neither stream is closed.
	 */
	public void encrypt(InputStream in, OutputStream out) throws IOException {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		out.write(iv);
		copy(cipher(Cipher.ENCRYPT_MODE, iv), in, out);
	}

	/**
	 * Decrypts what encrypt(InputStream, OutputStream) wrote. Neither stream is closed; input
	 * shorter than the IV throws IOException.
	 */
	public void decrypt(InputStream in, OutputStream out) throws IOException {
		byte[] iv = new byte[IV_LENGTH];
		int read = 0;
		while (read < IV_LENGTH) {
			int n = in.read(iv, read, IV_LENGTH - read);
			if (n < 0) {
				throw new IOException("Plik nie jest zaszyfrowany (za krótki)");
			}
			read += n;
		}
		copy(cipher(Cipher.DECRYPT_MODE, iv), in, out);
	}

	private static void copy(Cipher cipher, InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			byte[] data = cipher.update(buffer, 0, n);
			if (data != null) {
				out.write(data);
			}
		}
		try {
			byte[] rest = cipher.doFinal();
			if (rest != null) {
				out.write(rest);
			}
		} catch (GeneralSecurityException e) {
			throw new IOException(e.getMessage());
		}
		out.flush();
	}

	private byte[] transform(int mode, byte[] iv, byte[] data, int offset) {
		try {
			return cipher(mode, iv).doFinal(data, offset, data.length - offset);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private Cipher cipher(int mode, byte[] iv) {
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(mode, key, new IvParameterSpec(iv));
			return cipher;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
