/*
 * Wraps a token and uses the token string itself as the id, and therefore as its URI segment
 * inside a list.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.SimpleToken;

public class SimpleTokenResource extends Resource<SimpleToken>
{
   public SimpleTokenResource(SimpleToken token)
   {
      super(token);
   }

   @Override
   public String getId()
   {
      return super.getBaseObject().getToken();
   }

}
