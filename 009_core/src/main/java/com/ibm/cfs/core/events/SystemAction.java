/*
 * Localizable action attached to an event, identified by getActionId.
 */
package com.ibm.cfs.core.events;

import com.ibm.cfs.util.nls.Localizable;

public interface SystemAction extends Localizable {

    public String getActionId();

}
