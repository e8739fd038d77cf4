// Stand-in for the vSphere SDK type com.vmware.vim25.GuestProgramSpec (only the members this project calls).
package com.vmware.vim25;

public class GuestProgramSpec extends DynamicData {
	protected String programPath;
	protected String arguments;
	protected String workingDirectory;

	public String getProgramPath() {
		return programPath;
	}

	public void setProgramPath(String value) {
		programPath = value;
	}

	public String getArguments() {
		return arguments;
	}

	public void setArguments(String value) {
		arguments = value;
	}

	public String getWorkingDirectory() {
		return workingDirectory;
	}

	public void setWorkingDirectory(String value) {
		workingDirectory = value;
	}
}
