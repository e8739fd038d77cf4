/*
 * Produces the text of the authentication config file under the CFS home with LDAP settings merged
 * in. Callers first store values through the setters; buildPropertiesFile then copies the file
 * line by line, replaces the value of each matching key with the stored one, and forces
 * authentication.type to LDAP, appending that line when it is absent. Each stored value is cleared
 * once used, so it replaces only the first occurrence of its key, and the getters return null
 * afterward.
 */
package com.ibm.cfs.ldap;

import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class LdapAuthenticationProperties {

	/**
	 * Pending values, where null means the file's line is left unchanged. enableSecureConn is only
	 * stored and returned; buildPropertiesFile never writes it.
	 */
	private String adminUsers, dn, dnPassword, enableSecureConn, userNameCaseSensitive;
    /**
     * Set true by every value setter; buildPropertiesFile neither reads nor clears it.
     */
    private boolean propertiesSet = false;
    private String KEY_LDAP_SEARCH_DN = "ldap.searchdn";
    private String KEY_LDAP_SEARCHDN_PASSWORD = "ldap.searchdn.password";
    private String KEY_ADMIN_USERS = "ldap.admin.users";
    private String KEY_USERNAME_CASE_SENSITIVE = "ldap.username.casesensitive";
    private String KEY_AUTH_TYPE = "authentication.type";
    
    /**
     * Appended after every output line, so the result uses the host's line separator whatever the
     * input file used.
     */
    public static String newLine = System.getProperty("line.separator");
	
	public String buildPropertiesFile() throws LDAPException{
		FileInputStream auth = null;
		try{
			 auth =  new FileInputStream(FileUtils.getCFSHome() + File.separator + ConfigFileManager.getInstance().getAuthConfigFile());
		}catch (FileNotFoundException e){
			throw new LDAPException(Messages.getInstance().getString("ldap.authentication.properties.config.file.not.found", new Object[] {e}));
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(auth));
       
		StringBuilder buffer = new StringBuilder();
		String line = null;
		String property[] = new String [2];
		Boolean authTypeSet = false;
       
		try {
		   while ((line = br.readLine()) != null) {
			   // Any line containing '#' anywhere, even inside a value, and any blank line is
			   // copied untrimmed and never treated as a property.
			   if ((!line.contains("#")) && (line.trim().length()!=0)) {
				   line = line.trim();
				   // Limit 2 keeps later '=' in the value: "k=a=b" gives key "k" and value "a=b".
				   // Keys are compared exactly, so "ldap.searchdn =x", with a space before '=',
				   // matches no key.
				   property = line.split("=", 2);
				   if (property[0].equals(KEY_ADMIN_USERS)){
					   // Example: the file has ldap.admin.users=admin1 and setAdminUsers("admin2")
					   // was called, so the line becomes ldap.admin.users=admin2; when the values
					   // are equal, the trimmed line is kept.
					   if ( !(adminUsers == null) && (!property[1].equals(adminUsers)) ){
						   line = new String(property[0]+"="+adminUsers);
					   }
					   // Clearing the value here means a later duplicate of this key is copied
					   // unchanged.
					   adminUsers = null;
				   } else if (property[0].equals(KEY_LDAP_SEARCH_DN)){
					   if ( !(dn == null) && (!property[1].equals(dn)) ){
						   line = new String(property[0]+"="+dn);
					   }
					   dn = null;
				   } else if (property[0].equals(KEY_LDAP_SEARCHDN_PASSWORD)){
					   if ( !(dnPassword == null) && (!property[1].equals(dnPassword)) ){
						   line = new String(property[0]+"="+dnPassword);
					   }
					   dnPassword = null;
				   } else if (property[0].equals(KEY_USERNAME_CASE_SENSITIVE)){
					   if ( !(userNameCaseSensitive == null) && (!property[1].equals(userNameCaseSensitive)) ){
						   line = new String(property[0]+"="+userNameCaseSensitive);
					   }
					   userNameCaseSensitive = null;
				   } else if (property[0].equals(KEY_AUTH_TYPE)){
					   if (!(property[1].equals("LDAP"))){
						   line = new String(property[0]+"="+"LDAP");
					   }
					   authTypeSet = true;
				   }
				   buffer.append(line+newLine);                            
			   } else {
				   buffer.append(line+newLine);
			   }
		   }
		   if (!authTypeSet) { 
			   line = new String(KEY_AUTH_TYPE+"="+"LDAP");
			   buffer.append(line+newLine);
		   }
		} catch (IOException e) {}
		   
		try {
			br.close();
		} catch (IOException e) {
			throw new LDAPException(Messages.getInstance().getString("ldap.authentication.properties.config.file.close.error", new Object[] {e}));
		}
		return buffer.toString();
	}
	
	public void setAdminUsers(String adminUsers){
		this.adminUsers = adminUsers;
		this.propertiesSet = true;
	}
	
	public void setdn(String dn){
		this.dn = dn;
		this.propertiesSet = true;
	}
	
	public void setdnPassword(String dnPassword){
		this.dnPassword = dnPassword;
		this.propertiesSet = true;
	}
	
	public void setSecureConn(String secureConn){
		this.enableSecureConn = secureConn;
		this.propertiesSet = true;
	}
	
	public void setUserNameCaseSensitive(String userNameCaseSensitive){
		this.userNameCaseSensitive = userNameCaseSensitive;
		this.propertiesSet = true;
	}
	
	public void setPropertiesSet(Boolean propertiesSet){
		this.propertiesSet = propertiesSet;
	}

	public String getKeyLdapSearchdn(){
		return this.KEY_LDAP_SEARCH_DN;
	}
	
	public String getAdminUsers(){
		return adminUsers;
	}
	
	public String getdn(){
		return dn;
	}
	
	public String getdnPassword(){
		return dnPassword;
	}
	
	public String getSecureConn(){
		return enableSecureConn;
	}
	
	public String getUserNameCaseSensitive(){
		return userNameCaseSensitive;
	}
	
	public boolean getPropertiesSet(){
		return propertiesSet;
	}

}
