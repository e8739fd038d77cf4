/*
 * Joins a progress object's messages into one string. A null progress returns null, and no
 * messages return an empty string.
 */
package com.ibm.cfs.cloud.vmc.io.internal;

import com.ibm.cfs.director.vmc.client.resources.Progress;

import java.util.List;

public class ProgressConverter implements Converter<Progress, String> {
	/* (non-Javadoc)
	 * @see com.ibm.cfs.cloud.vmc.io.internal.Converter#convert(java.lang.Object)
	 */
	public String convert(Progress progress) {
		StringBuilder buffer = new StringBuilder();
		if (progress == null) {
			return null;
		}
		List<String> messages = progress.getMessages();
		for (String string : messages) {
			// For example, messages "a" and "b" give "\n[VMControl] a\n[VMControl] b".
			buffer.append("\n[VMControl] " + string);
		}
		return buffer.toString();
	}
}
