/*
 * Holds one parsed object-change message: its OID, object type and a mutable map of changed
 * property names to string values, which JMSMessageBodyParser fills in place through the getter.
 */
package com.ibm.cfs.cloud.vmc.events.internal;

import java.util.HashMap;
import java.util.Map;

public class VMCJMSMessageBody {
	private String oid;
	private String objType;
	private Map<String, String> changedPropMap = new HashMap<String, String>();
	
	public String getOid() {
		return oid;
	}
	
	public String getObjType() {
		return objType;
	}
	
	public Map<String, String> getChangedPropMap() {
		return changedPropMap;
	}
	
	public void setOid(String oid) {
		this.oid = oid;
	}
	
	public void setObjType(String objType) {
		this.objType = objType;
	}
}
