/*
 * Holds an immutable user token: user ID, domain, expiration time and token string, each required
 * by the constructor, which throws NullPointerException naming the missing one. Expiry questions
 * go to ExpiringCache with the stored long, and getExpirationDate reads it as milliseconds since
 * the epoch.
 */
package com.ibm.cfs.core.resources;

import com.ibm.cfs.util.ExpiringCache;

import java.util.Date;

public class SimpleToken {
	private final long expiration;
	private final String userId;
	private final String token;
	private final String domainName;

	public SimpleToken(String userId, String domainName,Long expiration, String token){
		if(userId==null){
			throw new NullPointerException("Cannot create simple token without user ID.");
		}
		if(domainName==null){
			throw new NullPointerException("Cannot create simple token without domain.");
		}
		if(expiration == null){
			throw new NullPointerException("Cannot create simple token without expiration");
		}
		if(token==null){
			throw new NullPointerException("Cannot create simple token without token string");
		}
		this.token = token;
		// The Long is unboxed here; the null check above is what keeps this assignment from
		// throwing.
		this.expiration = expiration;
		this.userId = userId;
		this.domainName = domainName;
	}
	
	public String getToken(){
		return token;
	}
	public String getUserId(){
		return userId;
	}
	public long getExpiration(){
		return expiration;
	}
	public Date getExpirationDate(){
		return new Date(expiration);
	}
	public String getDomainName(){
		return( domainName );
	}
	public boolean isExpired(){
		return ExpiringCache.isExpired(expiration);
	}
	public boolean isValidFor(long duration){
		return ExpiringCache.isValidFor(expiration, duration);
	}
	
	@Override
	public String toString(){
		// Prints the user ID, the raw expiration number and the token; the domain is left out.
		return(SimpleToken.class.getSimpleName()+"["+userId+" : "+expiration+" "+token+"]");
	}
}
