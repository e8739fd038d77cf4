package com.ibm.cfs.openstack.client;

import java.io.File;
import java.util.Objects;
import java.util.Set;

/**
 * The settings of one connection to an OpenStack cloud: the Keystone host and port, the identity
 * API version, the credentials with the tenant (project) and domain they are scoped to, SSL with
 * its keystore, the Qpid credentials of the notification listener, the request timeout, the names
 * of the service tenants and the region.
 * <p>
 * Clients, connections and clouds are cached by configuration: two configurations are equal when
 * they name the same cloud, user, scope and region; the keystore, timeout and service tenants are
 * left out, so a configuration built before the keystore is known finds the same entry.
 */
public class OpenStackClientConfiguration {

    private final String hostname;
    private final int port;
    private final String version;
    private final String userName;
    private final String password;
    private final String tenantName;
    private final String domainName;
    private final boolean sslEnabled;
    private final String qpidUsername;
    private final String qpidPassword;
    private final File keystoreFile;
    private final String keystorePassword;
    private final Integer timeout;
    private final Set<String> serviceTenantNames;
    private final String regionName;

    public OpenStackClientConfiguration(String hostname, int port, String version, String userName, String password, String tenantName, String domainName, boolean sslEnabled, String qpidUsername, String qpidPassword, File keystoreFile, String keystorePassword, Integer timeout, Set<String> serviceTenantNames, String regionName) {
        this.hostname = hostname;
        this.port = port;
        this.version = version;
        this.userName = userName;
        this.password = password;
        this.tenantName = tenantName;
        this.domainName = domainName;
        this.sslEnabled = sslEnabled;
        this.qpidUsername = qpidUsername;
        this.qpidPassword = qpidPassword;
        this.keystoreFile = keystoreFile;
        this.keystorePassword = keystorePassword;
        this.timeout = timeout;
        this.serviceTenantNames = serviceTenantNames;
        this.regionName = regionName;
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    public String getVersion() {
        return version;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getTenantName() {
        return tenantName;
    }

    public String getDomainName() {
        return domainName;
    }

    public boolean isSslEnabled() {
        return sslEnabled;
    }

    public String getQpidUsername() {
        return qpidUsername;
    }

    public String getQpidPassword() {
        return qpidPassword;
    }

    public File getKeystoreFile() {
        return keystoreFile;
    }

    public String getKeystorePassword() {
        return keystorePassword;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public Set<String> getServiceTenantNames() {
        return serviceTenantNames;
    }

    public String getRegionName() {
        return regionName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OpenStackClientConfiguration)) {
            return false;
        }
        OpenStackClientConfiguration other = (OpenStackClientConfiguration) obj;
        return Objects.equals(hostname, other.hostname) &&
                Objects.equals(port, other.port) &&
                Objects.equals(version, other.version) &&
                Objects.equals(userName, other.userName) &&
                Objects.equals(password, other.password) &&
                Objects.equals(tenantName, other.tenantName) &&
                Objects.equals(domainName, other.domainName) &&
                Objects.equals(sslEnabled, other.sslEnabled) &&
                Objects.equals(qpidUsername, other.qpidUsername) &&
                Objects.equals(qpidPassword, other.qpidPassword) &&
                Objects.equals(regionName, other.regionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(hostname, port, version, userName, password, tenantName, domainName, sslEnabled, qpidUsername, qpidPassword, regionName);
    }

    @Override
    public String toString() {
        return "OpenStackClientConfiguration [hostname=" + hostname + ", port=" + port + ", version=" + version
                + ", userName=" + userName + ", tenantName=" + tenantName + ", domainName=" + domainName
                + ", sslEnabled=" + sslEnabled + ", regionName=" + regionName + "]";
    }
}
