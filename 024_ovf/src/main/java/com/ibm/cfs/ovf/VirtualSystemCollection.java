package com.ibm.cfs.ovf;

import java.util.ArrayList;

/**
 * Systems keep insertion order and ids are not checked for uniqueness.
 */
public class VirtualSystemCollection extends ArrayList<VirtualSystem> {
    private static final long serialVersionUID = -1644727092271432945L;

    /**
     * Returns a {@code VirtualSystem} from a {@code VirtualSystemCollection}.
     *
     * @return  The {@code VirtualSystem} with the specified {@code vsID}, or {@code null} if none was found.
     *
     */
    public VirtualSystem get(String vsID) {
        // With duplicate ids the first in list order wins; a null vsID matches the first system
        // whose id is null.
        for(VirtualSystem vs : this) {
            if (vsID == null) {
                if (vs.getId() == null)
                    return vs;
            }
            else if(vsID.equals(vs.getId()))
                return vs;
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder();

        buff.append("VirtualSystemCollection[");
        buff.append("\n-- VirtualSystems=[\n");
        for(VirtualSystem vs : this) {
            buff.append("--- " + vs + "\n");
        }
        buff.append("-- ]");

        return buff.toString();
    }
}
