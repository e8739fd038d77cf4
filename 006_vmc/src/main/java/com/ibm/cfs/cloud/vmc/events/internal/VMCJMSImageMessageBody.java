/*
 * Reads image-related values from a VMCJMSMessageBody's changed-property map. Display name and
 * description come straight from the map, while the change date is itself JSON text that is parsed
 * again for its Date field.
 */
package com.ibm.cfs.cloud.vmc.events.internal;

import com.ibm.cfs.cloud.vmc.internal.Log;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.rest.client.io.ParserException;

public class VMCJMSImageMessageBody {
	private VMCJMSMessageBody messageBody;
	
	public VMCJMSImageMessageBody(VMCJMSMessageBody messageBody) {
		this.messageBody = messageBody;
	}
	
	public String getDisplayName() {
		return messageBody.getChangedPropMap().get(JMSMessageConstants.DISPLAY_NAME);
	}
	
	public String getChangedDate() {
		// For example, a ChangedDate value of {"Date":"d"} returns "d", and a valid object without
		// Date returns null.
		try {
			return JMSMessageBodyParser.parse(messageBody.getChangedPropMap().get(
					JMSMessageConstants.PROP_CHANGED_CHANGE_DATE)).get(
					JMSMessageConstants.DATE);
		} 		
		catch (ParserException e) {
			// can't parse the date, log it and return null
			Log.getInstance().severe(Messages.getInstance().getString("error.reading.jms.changedate",BrandingInfo.getInstance().getVMControlName()));
			// When the ChangedDate text is not valid JSON, the failure is logged as severe and
			// callers get null instead of an exception.
			return null;
		}
	}
	
	public String getDescription() {
		return messageBody.getChangedPropMap().get(JMSMessageConstants.PROP_CHANGED_DESCRIPTION);
	}
}
