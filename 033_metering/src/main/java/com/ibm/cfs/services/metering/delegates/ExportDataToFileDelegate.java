/*
 * Declares a single no-argument callback for exporting data to files.
 */
package com.ibm.cfs.services.metering.delegates;

public interface ExportDataToFileDelegate {
	void exportToFiles();
}
