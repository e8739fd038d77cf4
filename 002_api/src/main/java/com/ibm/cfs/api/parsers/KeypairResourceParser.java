/*
 * Parses a keypair request into a KeypairResource. It requires a non-blank name and cloudId and
 * takes publicKey as optional.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.KeypairResource;
import com.ibm.cfs.core.resources.Keypair;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public class KeypairResourceParser	implements Parser<KeypairResource> {

	@Override
	public KeypairResource parse(String jsonString) throws ParserException {
		JSONObject jsonKeypair = null;
		try {
			jsonKeypair = new JSONObject(jsonString);
			
			Keypair keypair = new Keypair();
			
			String name = jsonKeypair.optString("name");
			// A name made only of spaces is rejected, but an accepted name is stored untrimmed, so
			// " a " keeps its spaces.
			if(name == null || name.trim().equals(""))
			{
				throw new ParserException(Messages.getInstance(), "error.parsing.attribute.required",
						new Object[] { "name" });
			}
			keypair.setName(name);
			
			String cloudId = jsonKeypair.optString("cloudId");
			// cloudId goes through the same blank check and reports "cloudId" as the missing
			// attribute.
			if(cloudId == null || cloudId.trim().equals(""))
			{
				throw new ParserException(Messages.getInstance(), "error.parsing.attribute.required",
						new Object[] { "cloudId" });
			}
			keypair.setCloudId(cloudId);
			
			// publicKey is null when absent and is not checked.
			String publicKey = jsonKeypair.optString("publicKey", null);
			keypair.setPublicKey(publicKey);
			
			return new KeypairResource(keypair);
			
		} catch (JSONException e) {
			throw new ParserException(e, Messages.getInstance(), "error.parsing.json.request",
					new Object[] { jsonString });
		}
	}

}
