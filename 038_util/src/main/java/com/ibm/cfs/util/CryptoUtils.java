package com.ibm.cfs.util;

import com.ibm.cfs.util.exceptions.DecryptionException;
import com.ibm.cfs.util.exceptions.EncryptionException;
import com.ibm.cfs.util.internal.Log;
import com.ibm.cfs.util.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;

import org.apache.commons.codec.binary.Base64;

public class CryptoUtils {
    private final static LocalizedMessages MESSAGES = Messages.getInstance();
    private final static String DES_ALGORITHM = "DESede";
    private final static String AES_ALGORITHM = "AES";
    private final static String HASH_ALGORITHM = "SHA1";
    private static final String AES_CIPHER = "AES/CBC/PKCS5Padding";
    private final static IvParameterSpec IV_PARAMETER_SPEC = new IvParameterSpec(new byte[16]);
    private final static String UTF8 = "UTF-8";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Generate a random password
     * @return
     *          a password from [a-z] [A-Z] [0-9]
     *          length is 8 characters
     */
    public static String generatePassword() {
        StringBuilder pass = new StringBuilder();
        int type = 0;
        char ch = '0';
        for (int i = 0; i < 8; i++) {
            type = RANDOM.nextInt(3);
            switch (type) {
            case 0:
                ch = (char) ('0' + RANDOM.nextInt(10));
                break;
            case 1:
                ch = (char) ('a' + RANDOM.nextInt(26));
                break;
            case 2:
                ch = (char) ('A' + RANDOM.nextInt(26));
                break;
            }
            pass.append(ch);
        }

        return pass.toString();
    }

    /**
     * Generate an AES secret key. The key is returned in Base64 encoding.
     * 
     * @return key or null
     */
    public static String generateAESKey() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance(AES_ALGORITHM);
            generator.init(new SecureRandom());
            return Base64.encodeBase64String(generator.generateKey().getEncoded());
        }
        catch (NoSuchAlgorithmException e) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.cryptoutils.cannot.generate.aes.crypto.key", e.getMessage()));
        }
        return null;
    }

    /**
     * Performs AES encryption as a test on the encoded key
     * @param encodedKey
     * @return false if the key was rejected as invalid, true otherwise
     * @throws NullPointerException upon null encodedKey
     */
    public static boolean validateAESKey(String encodedKey) {
        Assertions.assertNotNull(String.class, "encodedKey", encodedKey);
        try {
            encryptUsingAES(encodedKey, "mockvalue", null);
        }
        catch (EncryptionException e) {
            if (e.getCause() instanceof InvalidKeyException || e.getCause() instanceof IllegalArgumentException) {
                return false;
            }
        }
        return true;
    }

    /**
     * Encrypt using AES 
     * @param secretKeyEncoded
     *            (Base64)
     * @param toEncrypt
     * @param charset
     *            for reading {@code toEncrypt} binary data; default = UTF-8
     * @return the AES encrypted string (Base64).
     * @throws EncryptionException
     *             wrapping any other Exception
     * @throws NullPointerException
     *             when secretKeyEncoded or toEncrypt is null
     */
    public static String encryptUsingAES(String secretKeyEncoded, String toEncrypt, String charset) throws EncryptionException {

        if (secretKeyEncoded == null) {
            throw new NullPointerException("AES encryption requires a secret key.");
        }
        if (toEncrypt == null) {
            throw new NullPointerException("AES encryption requires a string to encrypt.");
        }

        try {
            Cipher cipher = Cipher.getInstance(AES_CIPHER);
            SecretKey key = new SecretKeySpec(Base64.decodeBase64(secretKeyEncoded), AES_ALGORITHM);

            cipher.init(Cipher.ENCRYPT_MODE, key, CryptoUtils.IV_PARAMETER_SPEC);
            byte[] result = cipher.doFinal(toEncrypt.getBytes(charset == null ? UTF8 : charset));
            return Base64.encodeBase64String(result);
        }
        catch (Exception e) {
            throw new EncryptionException(e, MESSAGES, "exception.cryptoutils.cannot.encrypt.data");
        }
    }

    /**
     * Decrypt using AES
     * @param secretKeyEncoded
     *            key bytes (Base64)
     * @param toDecrypt
     *            (Base64)
     * @param charset
     *            for the output bytes; default = UTF-8
     * @return the AES decrypted string
     * @throws DecryptionException
     *             wrapping any other Exception
     * @throws NullPointerException
     *             when secretKeyEncoded or toDecrypt is null
     *
     */
    public static String decryptUsingAES(String secretKeyEncoded, String toDecrypt, String charset)
            throws DecryptionException {

        if (secretKeyEncoded == null) {
            throw new NullPointerException("AES decryption requires a secret key.");
        }
        if (toDecrypt == null) {
            throw new NullPointerException("AES decryption requires a string to decrypt.");
        }

        try {

            Cipher cipher = Cipher.getInstance(AES_CIPHER);
            byte[] decoded = Base64.decodeBase64(toDecrypt);
            SecretKey key = new SecretKeySpec(Base64.decodeBase64(secretKeyEncoded), AES_ALGORITHM);

            cipher.init(Cipher.DECRYPT_MODE, key, IV_PARAMETER_SPEC);
            return new String(cipher.doFinal(decoded), charset == null ? UTF8 : charset);
        }
        catch (Exception e) {
            throw new DecryptionException(e, MESSAGES, "exception.cryptoutils.cannot.decrypt.data");
        }
    }

    /**
     * Generates a DES SecretKey Object
     * 
     * @return 
     *          a SecretKey Object
     */
    public static SecretKey generateDESKey() {
        SecretKey key = null;
        try {
            KeyGenerator generator = KeyGenerator.getInstance(DES_ALGORITHM);
            key = generator.generateKey();
        }
        catch (NoSuchAlgorithmException e) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.cryptoutils.cannot.generate.des.crypto.key", e.getMessage()));
        }
        return key;
    }

    /**
     * Creates a DES SecretKey Object
     * 
     * @param encodedKey
     *            byte array representing DES Key
     * @return the DES Key as a SecretKey object
     */
    public static SecretKey createDESKey(byte[] encodedKey) {

        if (encodedKey != null && encodedKey.length != 0) {
            return new SecretKeySpec(encodedKey, DES_ALGORITHM);
        }
        else {
            return null;
        }
    }

    /**
     * Encrypts the input string using the specified key using DES encryption
     * 
     * @param data
     *            input string to be encrypted
     * @param key
     *            valid SecretKey
     * @return an array of bytes representing the encrypted string or null if there is a problem
     */
    public static byte[] encryptUsingDES(String data, SecretKey key) {
        if (data == null) {
            return null;
        }

        return CryptoUtils.encryptUsingDES(data.getBytes(), key);
    }

    /**
     * Encrypts the specified byte array using the specified key using DES encryption
     * 
     * @param data
     *            byte array to be encrypted
     * @param key
     *            valid SecretKey
     * @return an array of bytes representing the encrypted string or null if there is a problem
     */
    public static byte[] encryptUsingDES(byte[] data, SecretKey key) {
        if (data == null || key == null) {
            return null;
        }

        try {
            Cipher desCipher = Cipher.getInstance(DES_ALGORITHM);
            desCipher.init(Cipher.ENCRYPT_MODE, key);
            return desCipher.doFinal(data);
        }
        catch (Exception e) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.cryptoutils.cannot.encrypt.data", e.getMessage()));
        }
        return null;
    }

    /**
     * Encrypts the given input using the key
     * 
     * @param data
     *            data to encrypt
     * @param key
     *            encryption key
     * @return encrypted data as an array of bytes
     */
    public static byte[] cfsEncrypt(String data, SecretKey key) {
        if (data == null) {
            return null;
        }
        try {
            byte[] encrypted = cfsEncrypt(data.getBytes("iso-8859-1"), key);
            return encrypted == null ? null : Arrays.toString(encrypted).getBytes();
        }
        catch (UnsupportedEncodingException e) {
            // ISO-8859-1 is always supported
            return null;
        }
    }

    /**
     * Encrypts the given input using the key
     *
     * @param data
     *            data to encrypt
     * @param key
     *            encryption key
     * @return encrypted data as an array of bytes
     */
    public static byte[] cfsEncrypt(byte[] data, SecretKey key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            Cipher desCipher = Cipher.getInstance(DES_ALGORITHM);
            desCipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encryptedData = desCipher.doFinal(data);

            /*
             * Encode data
             */
            ByteArrayOutputStream base64Encoded = new ByteArrayOutputStream();
            OutputStream buffer = MimeUtility.encode(base64Encoded, "base64");
            buffer.write("MASK".getBytes());
            buffer.write(encryptedData);
            buffer.close();

            return base64Encoded.toByteArray();
        }
        catch (IOException io) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.cryptoutils.cannot.encrypt.data", io.getMessage()));
        }
        catch (MessagingException me) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.cryptoutils.cannot.encrypt.data", me.getMessage()));
        }
        catch (GeneralSecurityException gse) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.cryptoutils.cannot.encrypt.data", gse.getMessage()));
        }
        return null;
    }

    /**
     * Decrypts data using the specified key
     * 
     * @param data
     *            data to be decrypted
     * @param key
     *            decryption key
     * @return decrypted data as an array of bytes
     */
    public static byte[] decryptUsingDES(String data, SecretKey key) {
        if (data == null) {
            return null;
        }

        return CryptoUtils.decryptUsingDES(data.getBytes(), key);
    }

    /**
     * Decrypts data using the specified key
     * 
     * @param data
     *            data to be decrypted
     * @param key
     *            decryption key
     * @return decrypted data as an array of bytes
     */
    public static byte[] decryptUsingDES(byte[] data, SecretKey key) {
        if (data == null || key == null) {
            return null;
        }

        try {
            Cipher desCipher = Cipher.getInstance(DES_ALGORITHM);
            desCipher.init(Cipher.DECRYPT_MODE, key);
            return desCipher.doFinal(data);
        }
        catch (Exception e) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.cryptoutils.cannot.decrypt.data", e.getMessage()));
        }
        return null;
    }

    /**
     * Decrypts data using the specified key
     * 
     * @param data
     *            data to be decrypted, format: "[byte,byte,byte]"
     * @param key
     *            decryption key
     * @return decrypted data as an array of bytes
     */
    public static byte[] cfsDecrypt(String data, SecretKey key) {
        data = byteArrayToString(data);
        if (data == null) {
            return null;
        }
        return CryptoUtils.cfsDecrypt(data.getBytes(), key);
    }

    /**
     * Decrypts data using the specified key
     * 
     * @param data
     *            data to be decrypted
     * @param key
     *            decryption key
     * @return decrypted data as an array of bytes
     */
    public static byte[] cfsDecrypt(byte[] data, SecretKey key) {
        if (data == null || key == null) {
            return null;
        }

        try {
            /*
             * Decode
             */
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            InputStream b64is = MimeUtility.decode(bais, "base64");
            byte[] tmp = new byte[data.length];
            int n = b64is.read(tmp);
            byte[] res = new byte[n];
            System.arraycopy(tmp, 0, res, 0, n);

            String cipherText = new String(res, "iso-8859-1");
            // remove the "MASK" added at the beginning of the encrypt
            cipherText = cipherText.substring("MASK".length());

            Cipher desCipher = Cipher.getInstance(DES_ALGORITHM);
            desCipher.init(Cipher.DECRYPT_MODE, key);
            return desCipher.doFinal(cipherText.getBytes("iso-8859-1"));
        }
        catch (Exception e) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.cryptoutils.cannot.decrypt.data", e.getMessage()));
        }
        return null;

    }

    /**
     * Performs a simple check to see if the string is a cipher text starting with the "MASK" marker
     * @param string
     * @return true if it appears to be a CFSCypher
     * 
     */
    public static boolean isCFSCypher(String string) {
        string = byteArrayToString(string);
        if (string == null || string.isEmpty()) {
            return false;
        }
        byte[] bytes = string.getBytes();
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        try {
            InputStream b64is = MimeUtility.decode(bais, "base64");
            byte[] tmp = new byte[bytes.length];
            int n = b64is.read(tmp);
            byte[] res = new byte[n];
            System.arraycopy(tmp, 0, res, 0, n);
            String cipherText = new String(res);
            return cipherText.startsWith("MASK");
        }
        catch (MessagingException e) {
            return false;
        }
        catch (IOException e) {
            return false;
        }
        catch (NegativeArraySizeException e) {
            return false;
        }

    }

    /**
     * Generate a SHA-1 hash of the input.
     * 
     * @param input(password)
     *             
     * @return hash bytes, or null if the algorithm is unavailable
     */
    public static byte[] cfsHash(String input) {
        byte[] result = null;
        try {
            MessageDigest md = MessageDigest.getInstance(HASH_ALGORITHM);
            result = md.digest(input.getBytes());
        }
        catch (NoSuchAlgorithmException e) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.cryptoutils.cannot.get.md5.string", e.getMessage()));
        }
        return result;
    }

    /**
     * Converts a byte array in string form into a String.
     * @param byteString
     *          byte Array, format:"[byte,byte,byte]"
     * @return
     *          the decoded string, or null if the input is not in that format
     */
    private static String byteArrayToString(String byteString) {
        if (byteString == null) {
            return null;
        }
        byteString = byteString.trim();
        if (byteString.isEmpty()) {
            return null;
        }
        if (byteString.startsWith("[") && byteString.endsWith("]")) {
            String[] byteArrayInString = byteString.substring(1, byteString.length() - 1).split(",");

            byte[] bytes = new byte[byteArrayInString.length];

            try {
                for (int i = 0; i < byteArrayInString.length; i++) {
                    bytes[i] = Byte.parseByte(byteArrayInString[i].trim());
                }
            }
            catch (NumberFormatException e) {
                Log.getInstance().warning(
                        "Parse cloud password error,ensure that your encrypted password not contains english letters.");
                return null;
            }
            return new String(bytes).trim();
        }
        else {
            return null;
        }
    }

    /**
     * Check if the text and hashBytes are equal.
     * 
     * @param plaintext
     * @param encryptedBytes
     *            
     * @return equal or not
     */
    public static boolean cfsHashEquals(String plaintext, byte[] encryptedBytes) {
        if (plaintext == null || encryptedBytes == null) {
            return false;
        }
        return MessageDigest.isEqual(CryptoUtils.cfsHash(plaintext), encryptedBytes);
    }

    /**
     * Save the key to a keystore
     * 
     * @param alias
     *            name for the key
     * @param key
     *            secret key to be stored
     * @param aliasPassword
     *            	password for the key
     */
    public static void saveKey(String alias, SecretKey key, String aliasPassword) {
        try {
            KeyStore keyStore = KeyStore.getInstance("JCEKS");

            File file = new File(FileUtils.getCFSHome() + CFS_KEYSTORE);
            FileInputStream fis = null;
            if (file.exists()) {
                fis = new FileInputStream(file);
            }
            try {
                keyStore.load(fis, CFS_KEYSTORE_PASSWORD.toCharArray());
            }
            finally {
                if (fis != null) {
                    fis.close();
                }
            }

            KeyStore.SecretKeyEntry skEntry = new KeyStore.SecretKeyEntry(key);
            keyStore.setEntry(alias, skEntry, new KeyStore.PasswordProtection(aliasPassword.toCharArray()));

            FileOutputStream fos = new FileOutputStream(FileUtils.getCFSHome() + CFS_KEYSTORE);
            try {
                keyStore.store(fos, CFS_KEYSTORE_PASSWORD.toCharArray());
            }
            finally {
                fos.close();
            }
        }
        catch (GeneralSecurityException gse) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.cryptoutils.error.storing.key", gse.getMessage()));
        }
        catch (IOException io) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.cryptoutils.error.storing.key", io.getMessage()));
        }
    }

    /**
     * Retrieve the key from keystore
     * 
     * @param alias
     *            used to store the key
     * @param aliasPassword
     *            password for the key
     * @return key corresponding to alias
     */
    public static SecretKey retrieveKey(String alias, String aliasPassword) {
        SecretKey key = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("JCEKS");
            File file = new File(FileUtils.getCFSHome() + CFS_KEYSTORE);
            FileInputStream fis = null;
            if (file.exists()) {
                fis = new FileInputStream(file);
            }
            try {
                keyStore.load(fis, CFS_KEYSTORE_PASSWORD.toCharArray());
            }
            finally {
                if (fis != null) {
                    fis.close();
                }
            }
            key = (SecretKey) keyStore.getKey(alias, aliasPassword.toCharArray());
        }
        catch (IOException io) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.cryptoutils.error.retrieving.key", io.getMessage()));
        }
        catch (KeyStoreException e) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.cryptoutils.error.keyStore", e.getMessage()));
        }
        catch (NoSuchAlgorithmException e) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.cryptoutils.error.keyStore", e.getMessage()));
        }
        catch (CertificateException e) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.cryptoutils.error.certificate", e.getMessage()));
        }
        catch (UnrecoverableKeyException e) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.cryptoutils.error.unrecoverable", e.getMessage()));
        }
        return key;
    }

    public static final String CFS_KEYSTORE = "cfs.keystore";
    private final static String MASK = "MASK";
    private final static String BASE64 = "base64";
    private final static String JCEKS = "JCEKS";
    private static final String CFS_KEYSTORE_PASSWORD = "<keystore-password>";
    private static final int CFS_PASSWORD_MINIMUN = 8;
}
