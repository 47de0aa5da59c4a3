package com.pb.geocode.util;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A license user.
 * <p/>
 * A license user instance is immutable.
 */
public class LicenseUser implements com.mapinfo.scp.spi.LicenseUser {

    /**
     * The default user name, read once from the system properties.
     */
    private static final String DEFAULT_USER_NAME = System.getProperty("user.name");

    /**
     * The user name.
     */
    private String userName;

    /**
     * Creates a license user.
     */
    protected LicenseUser() {
        this(DEFAULT_USER_NAME);
    }

    /**
     * Creates a license user for a specified user name.
     *
     * @param userName the user name.
     */
    protected LicenseUser(String userName) {
        this.userName = userName;
    }

    /**
     * The name of the user.
     *
     * @return the name of the user.
     */
    public String getUserName() {
        return userName;
    }

    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof LicenseUser)) return false;

        LicenseUser that = (LicenseUser) object;

        return new EqualsBuilder()
                        .appendSuper(super.equals(that))
                        .append(userName, that.userName)
                        .isEquals();
    }

    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}
