/*
 * Something that receives pods one at a time through addPod.
 */
package com.ibm.cfs.web.widget;

public interface PodCollector {
    public void addPod(Pod pod);
}
