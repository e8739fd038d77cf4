// Stand-in for the vSphere SDK type com.vmware.vim25.GuestProcessInfo (only the members this project calls).
package com.vmware.vim25;

import javax.xml.datatype.XMLGregorianCalendar;

public class GuestProcessInfo extends DynamicData {
	protected long pid;
	protected XMLGregorianCalendar endTime;
	protected Integer exitCode;

	public long getPid() {
		return pid;
	}

	public void setPid(long value) {
		pid = value;
	}

	public XMLGregorianCalendar getEndTime() {
		return endTime;
	}

	public void setEndTime(XMLGregorianCalendar value) {
		endTime = value;
	}

	public Integer getExitCode() {
		return exitCode;
	}

	public void setExitCode(Integer value) {
		exitCode = value;
	}
}
