package com.ibm.cfs.ldap;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.Rdn;

/**
 * Represents a single LDAP step in the authentication process, each step of the
 * authentication can have outputs associated to define the following step
 * elements.
 * 
 */
public class LDAPBindStep implements Cloneable {
	private static String LDAP_SEARCH_DN = "{LDAP_SEARCH_DN}";
	private static String PERSON_DN = "{PERSON_DN}";

	// flag that represents if we should or should not escape asterisk in the
	// filters or OU informations.
	private static boolean ESCAPE_ASTERISK = true;

	private String host;
	private String searchContext;
	private String searchFilter;
	private String authDN;
	private String authDNPassword;
	private String enableSecureConn = null;
	private String userNameCaseSensitive = null;
	private String adminUsers = null;
	// As default the outputs are going to be an array that initially is fully
	// initialized but can be null;
	private List<LDAPOutput> outputs = new ArrayList<LDAPOutput>();

	/**
	 * Runs the step with the passed in LDAP
	 * 
	 * @param inputs
	 *            the passed in parameters to dn and search filter
	 * @param pass
	 *            the users password for authentication
	 * @throws NamingException
	 *             for naming conflict
	 */

	public void run(Map<String, String> inputs, String pass)
			throws NamingException, LDAPException {

		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, host);
		LdapAuthenticationProperties ldapAuth;
		ldapAuth = getLdapPropertiesInstance();

		LdapContext ctx = new InitialLdapContext(env, null);
		try {
		SecureLDAP.getInstance(ldapAuth).startTLS(ctx);

		if (authDN != null && authDNPassword != null) {
			ctx.addToEnvironment(Context.SECURITY_AUTHENTICATION, "simple");
			ctx.addToEnvironment(Context.SECURITY_PRINCIPAL,
					LDAPAuthenticator.ldapSearchUserID);
			ctx.addToEnvironment(Context.SECURITY_CREDENTIALS,
					LDAPAuthenticator.ldapSearchPassword);
		} else if (authDN != null && authDN.equals(PERSON_DN)
				&& inputs.get(PERSON_DN) != null) {
			ctx.addToEnvironment(Context.SECURITY_AUTHENTICATION, "simple");
			if (pass == null || pass.length() == 0) {
				throw new AuthenticationException("Password must not be empty.");
			}
			ctx.addToEnvironment(Context.SECURITY_PRINCIPAL,
					inputs.get(PERSON_DN));
			ctx.addToEnvironment(Context.SECURITY_CREDENTIALS, pass);

		}
		// else if authentication authDN exists, then create the LDAP context
		// with the supplied authentication data
		else if (authDN != null && authDNPassword == null) {
			if (inputs.containsKey(PERSON_DN)) {
				inputs.remove(PERSON_DN);
			}
			authDN = applyMap(authDN, inputs, true);
			Log.getInstance().finer("DN: '" + authDN + "'");

			ctx.addToEnvironment(Context.SECURITY_AUTHENTICATION, "simple");
			if (pass == null || pass.length() == 0) {
				throw new AuthenticationException("Password must not be empty.");
			}
			ctx.addToEnvironment(Context.SECURITY_PRINCIPAL, authDN);
			ctx.addToEnvironment(Context.SECURITY_CREDENTIALS, pass);
		} else {

			// The context is bound with no name and no password. That is the
			// same as logging in as anonymous.
			ctx.addToEnvironment(Context.SECURITY_AUTHENTICATION, "none");
		}
		Log.getInstance().finest("verify authentication credentials.");
		// perform an arbitrary operation so that the credentials are
		// actually verified
		ctx.lookup("");

		if (searchFilter != null) {
			searchFilter = applyMap(searchFilter, inputs);

			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

			ArrayList<String> attributesToReturn = new ArrayList<String>();
			for (LDAPOutput output : outputs) {
				attributesToReturn.add(output.getGetElement());
			}
			constraints.setReturningAttributes(attributesToReturn
					.toArray(new String[1]));

			NamingEnumeration<SearchResult> searchResults = ctx.search(
					searchContext, searchFilter, constraints);

			if (!searchResults.hasMore()) {
				throw new AuthenticationException("No matching entry found.");
			}
			SearchResult searchResult = searchResults.next();
			if (searchResults.hasMoreElements()) {
				// more than 1 result found
				int count = 1;// at least 1 result was found before
				while (searchResults.hasMoreElements()) {
					count++;
					searchResults.next();
				}
				searchResults.close();
				Log.getInstance().finest(
						"searchFilter " + searchFilter + " results in " + count
								+ " matches.");

				throw new LDAPException(Messages
						.getInstance()
						.getString(
								"ldapexception.ldapauthenticatior.authentication.failure.multiple.match",
								searchFilter));

			}

			Attributes attributes = searchResult.getAttributes();
			for (LDAPOutput output : outputs) {
				if (attributes.get(output.getGetElement()) != null) {
					output.setValue(attributes.get(output.getGetElement())
							.get().toString());
				}
			}
			// this line of code adds the magic variable PERSON_DN for
			// configurations, and enables use of that variable in any
			// proceeding bindSteps
			String dn = searchResult.getNameInNamespace();
			LDAPOutput person_DN = new LDAPOutput(PERSON_DN, PERSON_DN, null);
			person_DN.setValue(dn);
			outputs.add(person_DN);
			if (Level.FINER.equals(Log.getInstance().getLevel())) {
				constraints.setReturningAttributes(new String[] { "*" });
				searchResults = ctx.search(searchContext, searchFilter,
						constraints);
				searchResult = searchResults.next();
				Log.getInstance().finer(searchResult.toString());
			}

		}
		} finally {
			ctx.close();
		}

		return;
	}

	// Escapes asterisks as \2a so they are not treated as LDAP wildcards.
	private static final String escapeAsterick(String value) {
		if (value == null)
			return null;

		return value.replaceAll("\\*", "\\\\2a");
	}

	public LdapAuthenticationProperties getLdapPropertiesInstance() {
		LdapAuthenticationProperties ldapAuth = new LdapAuthenticationProperties();
		if (enableSecureConn != null)
			ldapAuth.setSecureConn(enableSecureConn);
		if (adminUsers != null)
			ldapAuth.setAdminUsers(adminUsers);
		if (userNameCaseSensitive != null)
			ldapAuth.setUserNameCaseSensitive(userNameCaseSensitive);

		if (authDN != null & authDNPassword != null) {
			if (!authDN.equals(LDAP_SEARCH_DN)) {
				ldapAuth.setdn(authDN);
				ldapAuth.setdnPassword(authDNPassword);

			}
			ldapAuth.setPropertiesSet(true);
		}
		return ldapAuth;
	}

	/**
	 * Replaces all the custom defined values with in the given values.
	 * Replacements are of the form {Key_Name} and are fully replaced with the
	 * given inputs.
	 * 
	 * @param format
	 *            object that needs to be replaced
	 * @param map
	 *            the data used to perform the replacements
	 * @return the resulting formatted text
	 */
	private String applyMap(String format, Map<String, String> map) {
		return applyMap(format, map, false);
	}

	/**
	 * Replaces the {Key_Name} placeholders with the given inputs, encoding
	 * each input either as a DN attribute value or as a search filter value.
	 */
	private String applyMap(String format, Map<String, String> map,
			boolean dn) {
		String result = format;
		Set<String> keys = map.keySet();

		for (String key : keys) {
			String value = map.get(key);
			String encoded = dn ? Rdn.escapeValue(value)
					: escapeFilterValue(value);
			result = result.replaceAll("\\{" + key + "\\}",
					Matcher.quoteReplacement(encoded));
		}
		if (ESCAPE_ASTERISK)
			result = escapeAsterick(result);

		return result;
	}

	// Encodes a value for use inside an LDAP search filter (RFC 4515).
	private static String escapeFilterValue(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Set the context for the search to end with
	 * 
	 * @param searchContext
	 *            for which the search is to be based off
	 */

	public void setSearchContext(String searchContext) {
		this.searchContext = searchContext;
	}

	/**
	 * Returns the current ldap search context
	 * 
	 * @return the current search context
	 */
	public String getSearchContext() {
		return searchContext;
	}

	/**
	 * The filter for the ldap search to begin with
	 * 
	 * @param searchFilter
	 *            the filter for the ldap search
	 */

	public void setSearchFilter(String searchFilter) {
		this.searchFilter = searchFilter;
	}

	/**
	 * Returns the filter established for the search
	 * 
	 * @return the current search filter
	 */
	public String getSearchFilter() {
		return searchFilter;
	}

	/**
	 * Sets the authentication DN
	 * 
	 * @param authDN
	 *            the DN to authenticate with
	 */

	public void setAuthDN(String authDN) {
		this.authDN = authDN;
		if (ESCAPE_ASTERISK) {
			this.authDN = escapeAsterick(this.authDN);

		}
	}

	/**
	 * Sets/Overrides the authentication password
	 * 
	 * @param authDNPassword
	 *            password for the given DN
	 */
	public void setAuthDNPassword(String authDNPassword) {
		this.authDNPassword = authDNPassword;
	}

	/**
	 * the enablesecuretConnections
	 *
	 */

	public void setSecureConn(String enableSecureConn) {
		this.enableSecureConn = enableSecureConn;
	}

	/**
	 * The admin userids
	 * 
	 *
	 */

	public void setAdminUsers(String adminUsers) {
		this.adminUsers = adminUsers;
	}

	/**
	 * Indicates if the username is case sensitive when authenticating with the
	 * userName
	 * 
	 *
	 */
	public void setUserNameCaseSensitive(String userNameCaseSensitive) {
		this.userNameCaseSensitive = userNameCaseSensitive;
	}

	/**
	 * retrieve userName case sensitive
	 *
	 */

	public String getUserNameCaseSensitive() {
		return userNameCaseSensitive;
	}

	/**
	 * retrieve adminusers
	 * 
	 *
	 */

	public String getAdminUsers() {
		return adminUsers;
	}

	/**
	 * retrieve secure con setting
	 * 
	 *
	 */

	public String getSecureConn() {
		return enableSecureConn;
	}

	/**
	 * Returns the user name used for authentication
	 * 
	 * @return the authentication dn
	 */

	public String getAuthDN() {
		return authDN;
	}

	/**
	 * Returns the authentication DN password
	 * 
	 * @return DN password
	 */
	public String getAuthDNPassword() {
		return authDNPassword;
	}

	/**
	 * Sets the output elements that are to be produced by this step
	 * 
	 * @param outputs
	 *            the elements desired to be returned by this step
	 */

	public void setOutputs(List<LDAPOutput> outputs) {
		this.outputs = outputs;
	}

	/**
	 * Returns the output elements that are to be produced by this step
	 * 
	 * @return LDAPOutput the outputs produced by this step
	 */
	public List<LDAPOutput> getOutputs() {
		return outputs;
	}

	/**
	 * Sets the ldap host to authenticate with
	 * 
	 * @param host
	 *            LDAP host URL
	 */

	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * Returns the LDAP host
	 * 
	 * @return The LDAP host to be used
	 */
	public String getHost() {
		return host;
	}

	@Override
	public LDAPBindStep clone() {
		LDAPBindStep step = new LDAPBindStep();
		step.setAuthDN(this.getAuthDN());
		step.setAuthDNPassword(this.getAuthDNPassword());
		step.setHost(this.getHost());
		step.setAdminUsers(this.adminUsers);
		step.setSecureConn(this.enableSecureConn);
		step.setUserNameCaseSensitive(this.userNameCaseSensitive);

		List<LDAPOutput> clonedOutputs = new ArrayList<LDAPOutput>();
		if (this.getOutputs() != null) {
			for (LDAPOutput output : this.getOutputs()) {
				clonedOutputs.add(output.clone());
			}
		}

		step.setOutputs(clonedOutputs);
		step.setSearchContext(this.getSearchContext());
		step.setSearchFilter(this.getSearchFilter());
		return step;
	}

	@Override
	public String toString() {
		String rep = super.toString();
		rep += "\n";
		rep += "AuthDN : " + this.getAuthDN() + "\n";
		rep += "Host : " + this.getHost() + "\n";
		rep += "Search Context : " + this.getSearchContext() + "\n";
		rep += "Search Filter : " + this.getSearchFilter() + "\n";
		rep += "Outputs : " + this.getOutputs();

		return rep;
	}

}
