package com.pb.geocode.util;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A license.
 * <p/>
 * A license instance is immutable.
 */
public class License implements com.mapinfo.scp.spi.License {


    /**
     * The license request.
     */
    private com.mapinfo.scp.spi.LicenseRequest request;

    /**
     * The validity of the license.
     */
    private boolean valid = true;

    /**
     * Creates a license with the specified request.
     *
     * @param request the request.
     */

    protected License(com.mapinfo.scp.spi.LicenseRequest request) {
        this.request = request;
    }

    /**
     * Returns the request associated with this license.
     *
     * @return the request.
     */
    public com.mapinfo.scp.spi.LicenseRequest getRequest() {
        return request;
    }

    /**
     * Returns true if this license is valid and false if it is invalid.
     *
     * @return the validity state of this license.
     */
    public boolean isValid() {
        return valid;
    }

    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof License)) return false;

        License that = (License) object;

        return new EqualsBuilder()
                        .appendSuper(super.equals(that))
                        .append(request, that.request)
                        .isEquals();
    }

    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }


}
