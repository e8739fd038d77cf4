// Stand-in for the vSphere SDK type com.vmware.vim25.TaskInfo (only the members this project calls).
package com.vmware.vim25;

import javax.xml.datatype.XMLGregorianCalendar;

public class TaskInfo extends DynamicData {
	/**
	 * State can only be SUCCESS or ERROR with this stub's TaskInfoState, while the SDK enum also
	 * has QUEUED and RUNNING.
	 */
	protected TaskInfoState state;
	protected boolean cancelable;
	protected LocalizedMethodFault error;
	protected Object result;
	protected XMLGregorianCalendar queueTime;
	protected XMLGregorianCalendar startTime;
	protected XMLGregorianCalendar completeTime;

	public TaskInfoState getState() {
		return state;
	}

	public void setState(TaskInfoState value) {
		state = value;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public void setCancelable(boolean value) {
		cancelable = value;
	}

	public LocalizedMethodFault getError() {
		return error;
	}

	public void setError(LocalizedMethodFault value) {
		error = value;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object value) {
		result = value;
	}

	public XMLGregorianCalendar getQueueTime() {
		return queueTime;
	}

	public void setQueueTime(XMLGregorianCalendar value) {
		queueTime = value;
	}

	public XMLGregorianCalendar getStartTime() {
		return startTime;
	}

	public void setStartTime(XMLGregorianCalendar value) {
		startTime = value;
	}

	public XMLGregorianCalendar getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(XMLGregorianCalendar value) {
		completeTime = value;
	}
}
