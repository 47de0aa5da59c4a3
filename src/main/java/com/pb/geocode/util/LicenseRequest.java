package com.pb.geocode.util;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A request for a license.
 * <p/>
 * A license request instance is immutable.
 */
public class LicenseRequest implements com.mapinfo.scp.spi.LicenseRequest {

    /**
     * The feature for which a license request was made.
     */
    private com.mapinfo.scp.spi.LicenseFeature licenseFeature;

    /**
     * The user of a license request.
     */
    private com.mapinfo.scp.spi.LicenseUser licenseUser;

    /**
     * Creates a license request for a specified user and feature.
     *
     * @param licenseFeature the feature for which to request a license.
     * @param licenseUser    the user of a license.
     */
    protected LicenseRequest(com.mapinfo.scp.spi.LicenseFeature licenseFeature,
                             com.mapinfo.scp.spi.LicenseUser licenseUser) {
        this.licenseFeature = licenseFeature;
        this.licenseUser = licenseUser;
    }

    /**
     * Returns the user of this license request.
     *
     * @return the user of this license request.
     */
    public com.mapinfo.scp.spi.LicenseUser getUser() {
        return licenseUser;
    }

    /**
     * Returns the feature for which to request a license.
     *
     * @return the feature for which to request a license.
     */
    public com.mapinfo.scp.spi.LicenseFeature getFeature() {
        return licenseFeature;
    }

    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof LicenseRequest)) return false;

        LicenseRequest that = (LicenseRequest) object;

        return new EqualsBuilder()
                        .appendSuper(super.equals(that))
                        .append(licenseUser, that.licenseUser)
                        .append(licenseFeature, that.licenseFeature)
                        .isEquals();
    }

    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}
