/*
 * Reads the database settings from the configuration file manager and reports which backend to use
 * and with what credentials. Each instance takes its properties once, at construction. getPassword
 * can also write an encrypted password back to the configuration file.
 */
package com.ibm.cfs.persistence.jpa.derby;

import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.util.CryptoUtils;
import com.ibm.cfs.util.PropertiesUtils;

import java.util.Properties;

import javax.crypto.SecretKey;

public class DatabaseProperties {

	/**
	 * Null when no configuration is available; getProperty then reports every key as absent.
	 */
	Properties props = null;
	
	private enum Prop {
		TYPE ("database.type"),
		USER ("database.username"),
		PASSWORD ("database.password"),
		DB2PATH ("database.db2.path");
		private String propName;
		private Prop(String propName) {
			this.propName = propName;
		}
		private String getPropName() {
			return propName;
		}
	}
	
	/** Password protecting the stored key of the database password. */
	private static final String PASSWORD_KEY_PASS = "<key-store-password>";
	
	private static final String TYPE_EMBEDDED_DERBY = "embeddedDerby";
	private static final String TYPE_DB2 = "db2";
	
	private static final String USER_PASSWORD_EMBEDDED_DERBY = "cfs";
	
	public DatabaseProperties() {
		props = ConfigFileManager.getInstance().databaseConfig();
	}
	
	protected boolean isEmbeddedDerby() {
		String type = getDatabaseType();
		if(type.equals(TYPE_EMBEDDED_DERBY)) {
			return true;
		}
		return false;
	}
	
	public boolean isDB2() {
		String type = getDatabaseType();
		if(type.equals(TYPE_DB2)) {
			return true;
		}
		return false;
	}
	
	/**
	 * A missing or blank type means embedded Derby. An unknown value makes both isEmbeddedDerby
	 * and isDB2 return false.
	 */
	protected String getDatabaseType() {
		String type = getProperty(Prop.TYPE);
		if(type == null) type = TYPE_EMBEDDED_DERBY;
		return type;
	}
	
	protected String getUserName() {  
		// Embedded Derby always uses the fixed built-in credential instead of any configured one.
		if(isEmbeddedDerby()) return USER_PASSWORD_EMBEDDED_DERBY;
		return getProperty(Prop.USER);
	}

	protected String getDb2Path() {
		return getProperty(Prop.DB2PATH);
	}
	
	/**
	 * A stored value recognized as encrypted is decrypted with the key saved under the property
	 * name. A plain value is returned as read, after an encrypted copy is written to the config
	 * file and its key saved, so later reads take the decrypt path.
	 */
	public String getPassword() {
		if(isEmbeddedDerby()) return USER_PASSWORD_EMBEDDED_DERBY;
		String password = getProperty(Prop.PASSWORD);
		if(password != null) { //if password property is NULL don't bother manipulating it
			if(CryptoUtils.isCFSCypher(password)) {
				SecretKey key = CryptoUtils.retrieveKey(Prop.PASSWORD.getPropName(), PASSWORD_KEY_PASS);
				String decryptedPassword = new String(CryptoUtils.cfsDecrypt(password, key));
				password = decryptedPassword;
			} else { //plain password: encrypt it, save its key and write the encrypted value back to the config file
				SecretKey key = CryptoUtils.generateDESKey();
				String encryptedPassword = new String(CryptoUtils.cfsEncrypt(password, key)).trim();
				CryptoUtils.saveKey(Prop.PASSWORD.getPropName(), key, PASSWORD_KEY_PASS);
				String configFilePath = ConfigFileManager.Config.DATABASE.getFilePath();
				PropertiesUtils.updateProperty(configFilePath, Prop.PASSWORD.getPropName(), encryptedPassword);
			}
		}
		return password;
	}
	
	/**
	 * Blank values count as missing, so callers only need to test for null.
	 */
	private String getProperty(Prop prop) {
		if(props == null) return null;
		String val = props.getProperty(prop.getPropName());
		if(val == null || val.trim().length() == 0) return null;
		return val;
	}

}
