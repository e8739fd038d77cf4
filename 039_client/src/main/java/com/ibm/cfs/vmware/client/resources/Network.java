package com.ibm.cfs.vmware.client.resources;

/**
 * A network a host can connect virtual machines to: a standard switch port group or a
 * distributed port group.
 */
public class Network
{
  public enum NetworkType {
    STANDARD_SWITCH_NETWORK,
    DISTRIBUTED_PORT_GROUP_NETWORK
  };

  private String id;
  private String name;
  private NetworkType type;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public NetworkType getType() {
    return type;
  }

  public void setType(NetworkType type) {
    this.type = type;
  }

  @Override
  public String toString() {
    return "[Network (" + id + ") name:" + name + " type:" + type + "]\n";
  }
}
