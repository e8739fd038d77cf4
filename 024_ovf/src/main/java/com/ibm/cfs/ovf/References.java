/*
 * Keeps referenced files in insertion order and prints them as an indented list. getFiles returns
 * the backing list itself.
 */
package com.ibm.cfs.ovf;

import java.util.ArrayList;
import java.util.List;

public class References
{
    private List<File> files = new ArrayList<File>();

    public List<File> getFiles()
    {
        return files;
    }

    public void addFile(File file)
    {
        this.files.add(file);
    }

    @Override
    public String toString()
    {
        StringBuilder buff = new StringBuilder();

        buff.append("References\n");
        buff.append("-- File=[\n");
        for(File file: files)
            buff.append("--- " + file + "\n");
        buff.append("-- ]");

        return buff.toString();
    }
}
