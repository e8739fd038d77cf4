package com.ibm.cfs.rest.apis.internal;

import com.ibm.cfs.app.services.Authenticator;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.restlet.Context;
import org.restlet.Guard;
import org.restlet.data.ChallengeScheme;
import org.restlet.data.Request;

public class RestletGuard extends Guard {
	private Authenticator authenticator = null;

	public RestletGuard(Context context, Authenticator authenticator) {
		super(context, ChallengeScheme.HTTP_BASIC, "CFS");
		this.authenticator = authenticator;
	}

	@Override
	public boolean checkSecret(Request request, String identifier, char[] secret) {
		String pw = new String(secret).trim();
		String rawPw = pw;
                
                try{
                    // Name and password are URL-decoded as UTF-8, so "+" becomes a space and "%xx"
                    // sequences become characters; every Java platform supports UTF-8, so the
                    // first catch is not reached. A password that does not decode, or does not
                    // match once decoded, is tried as sent.
                    identifier = URLDecoder.decode(identifier, "UTF-8");
                    pw = URLDecoder.decode(pw, "UTF-8");

                }catch (UnsupportedEncodingException e){
                }catch (IllegalArgumentException e){
                }
		return authenticator.authenticateUser(identifier, pw)
				|| (!pw.equals(rawPw) && authenticator.authenticateUser(identifier, rawPw));
	}
}
