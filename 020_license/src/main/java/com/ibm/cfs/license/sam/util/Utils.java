/*
 * Static helpers for the license key code: encrypting and decrypting byte arrays under a fixed
 * key, zero-padding numbers for file names, filling in the dates of trial keys, formatting dates,
 * and copying, listing and recursively deleting files. convertTrialModeTemplate uses
 * isTrialModeTemplate and determineTrialModeStopDate to decide on and compute the dates, then
 * hands the key to KeyWriter. deleteDirectory relies on listAllFiles returning paths in sorted
 * order so that children are deleted before their parents.
 */
package com.ibm.cfs.license.sam.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Utils {

	/**
	 * The bytes of this string serve as both the DES key and the IV, so they must be exactly 8
	 * bytes long for Cipher.init to accept them.
	 */
	private static final String KEY = "CHANGEME"; //$NON-NLS-1$
	private static final String SECRET_KEY_ALGORITHM = "DES"; //$NON-NLS-1$
	/**
	 * CFB8 works as a stream mode, so with NoPadding the output has exactly the length of the
	 * input, and empty input gives empty output.
	 */
	private static final String CIPHER_TRANSFORMATION = "DES/CFB8/NoPadding"; //$NON-NLS-1$

	/**
	 * Encrypts with the fixed key and IV. decrypt reverses this only because it builds the
	 * identical key, IV and transformation.
	 */
	protected final static byte[] encrypt(byte[] content) throws Exception {

		final byte[] desKeyData = KEY.getBytes();
		final SecretKeySpec desKeySpec = new SecretKeySpec(desKeyData, SECRET_KEY_ALGORITHM);

		AlgorithmParameterSpec iv = new IvParameterSpec(KEY.getBytes());
		Cipher c = Cipher.getInstance(CIPHER_TRANSFORMATION);

		c.init(Cipher.ENCRYPT_MODE, desKeySpec, iv);

		byte[] encryptedContent = c.doFinal(content);
		return encryptedContent;

	}

	protected final static byte[] decrypt(byte[] encryptedContent) throws Exception {

		final byte[] desKeyData = KEY.getBytes();
		final SecretKeySpec desKeySpec = new SecretKeySpec(desKeyData, SECRET_KEY_ALGORITHM);

		AlgorithmParameterSpec iv = new IvParameterSpec(KEY.getBytes());
		Cipher c = Cipher.getInstance(CIPHER_TRANSFORMATION);

		c.init(Cipher.DECRYPT_MODE, desKeySpec, iv);

		// doFinal returns as many bytes as it is given, so content that came from encrypt comes
		// back unchanged.
		byte[] decryptedContent = c.doFinal(encryptedContent);
		return decryptedContent;
	}

	/**
	 * Returns a String that is appropriate for a filename, from the given int.
	 * The returned String will be at least 3 characters wide, formatted such
	 * that Strings created from number 0..999 will be able to be sorted.
	 * 
	 * @param number
	 *            An int in the range 0..999.
	 * @return A String of at least 3 characters.
	 */
	protected final static String formatForFilename(int number) {

		// Anything below 1, negatives included, becomes "000". For example, 7 gives "007" and 42
		// gives "042". 1234 gives "1234", which is wider than three characters and no longer sorts
		// with the rest.
		if (number < 1) {
			return "000"; //$NON-NLS-1$
		} else if (number < 10) {
			return "00" + number; //$NON-NLS-1$
		} else if (number < 100) {
			return "0" + number; //$NON-NLS-1$
		} else {
			return "" + number; //$NON-NLS-1$
		}
	}

	public final static void convertTrialModeTemplate(SoftwareKey key) throws Exception {

		// Only keys that have a duration but are missing a start or stop date are changed. In that
		// case the start date is reset to today even if one was already set.
		if (isTrialModeTemplate(key)) {

			Calendar startday = Calendar.getInstance();
			// The time fields are cleared so that the start falls one millisecond after midnight
			// today.
			startday.set(Calendar.HOUR_OF_DAY, 0x00);
			startday.set(Calendar.MILLISECOND, 0x01);
			startday.set(Calendar.SECOND, 0x00);
			startday.set(Calendar.MINUTE, 0x00);
			key.setStartDate(startday);

			Calendar stopday = determineTrialModeStopDate(key);
			key.setStopDate(stopday);

			// The updated key is written back into the directory that holds its own file.
			KeyWriter.write(key, key.getPhysicalFile().getParentFile());
		}
	}

	public final static Calendar determineTrialModeStopDate(SoftwareKey key) {

		// An existing stop date wins. Otherwise the stop is today plus getDuration() days, so a
		// duration of 30 on the 1st gives the 31st.
		if (key.getStopDate() == null) {

			Calendar stopday = Calendar.getInstance();
			stopday.add(Calendar.DATE, key.getDuration());
			// Only the time of day is overwritten with fixed values; the date part stays today
			// plus the duration.
			stopday.set(Calendar.HOUR_OF_DAY, 0x0017);
			stopday.set(Calendar.MILLISECOND, 0x0384);
			stopday.set(Calendar.SECOND, 0x3B);
			stopday.set(Calendar.MINUTE, 0x3B);
			return stopday;

		}

		return key.getStopDate();
	}

	private final static boolean isTrialModeTemplate(SoftwareKey key) {
		// A duration of -1 marks a key without a trial period, so such a key is never treated as a
		// template.
		if (key.getDuration() != -1 && (key.getStartDate() == null || key.getStopDate() == null)) {
			return true;
		}
		return false;
	}

	public static String formatDate(Calendar c) {
		final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		// DateFormat.format accepts a Number as epoch milliseconds and renders it in the medium
		// date style of the default locale.
		return dateFormat.format(new Long(c.getTime().getTime()));
	}

	/**
	 * Copies the source file into the given target directory, replacing an
	 * existing file of the same name.
	 * 
	 * @param source
	 * @param targetDir
	 * @return the copied file
	 */
	public static File copyfile(File source, File targetDir) throws IOException {

		FileInputStream in = new FileInputStream(source);
		File outfile = new File(targetDir, source.getName());
		// An existing target of the same name is removed before the copy is written.
		if (outfile.exists()) {
			outfile.delete();
		}
		FileOutputStream out = new FileOutputStream(outfile);
		Long bufferSize = new Long(32768);
		byte[] b = new byte[bufferSize.intValue()];
		int bytesRead = in.read(b);
		// read returns -1 at end of stream, which ends the loop. Data goes out in chunks of at
		// most 32768 bytes.
		while (bytesRead > 0) {
			out.write(b, 0, bytesRead);
			bytesRead = in.read(b);
		}

		in.close();
		out.close();

		return outfile;
	}

	public static void deleteDirectory(File directory) {

		File[] allFiles = listAllFiles(directory);
		// Walking the sorted array backwards reaches a path's descendants before the path itself,
		// because a path sorts before every path that extends it. For example, /d, /d/a and /d/a/x
		// are deleted in the order /d/a/x, /d/a, /d.
		for (int i = allFiles.length - 1; i >= 0; --i) {
			try {
				if (allFiles[i].exists()) {
					allFiles[i].delete();
				}
				if (allFiles[i].exists()) {
					// A file that could not be deleted now is scheduled for deletion when the JVM
					// exits. Any error skips that entry and the loop continues.
					allFiles[i].deleteOnExit();
				}
			} catch (Throwable t) {
				// Continue
			}
		}
	}

	public static File[] listAllFiles(File directory) {
		Vector<File> vec = new Vector<File>();
		recurseListAllFiles(directory, vec);
		File[] toReturn = new File[vec.size()];
		vec.toArray(toReturn);
		// Sorting replaces the depth-first order from recurseListAllFiles with path order, which
		// deleteDirectory depends on.
		Arrays.sort(toReturn);
		return toReturn;
	}

	/**
	 * Collects the given file and everything below it, adding each directory after its contents;
	 * the starting file is included too.
	 */
	private static void recurseListAllFiles(File file, Vector<File> list) {
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				recurseListAllFiles(f, list);
			}
			list.add(file);
		} else {
			list.add(file);
		}
	}

}
