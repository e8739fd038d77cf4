package com.ibm.cfs.vmware.client.resources;

/**
 * A network adapter of a virtual machine: its label (e.g. "Network adapter 1"), its device type
 * (e.g. "VirtualE1000") and, as value, the name of the network it is connected to.
 */
public class NetworkDevice
{
  private String name;
  private String type;
  private String value;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return "[NetworkDevice " + name + " type:" + type + " network:" + value + "]\n";
  }
}
