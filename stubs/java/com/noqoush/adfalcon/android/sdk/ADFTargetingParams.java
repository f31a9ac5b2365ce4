/* Stand-in for the AdFalcon SDK (not served): targeting that a request carries. */
package com.noqoush.adfalcon.android.sdk;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Setters store values that nothing here reads, so no targeting reaches a request.
 */
public class ADFTargetingParams {
    private final List<String> keywords = new ArrayList<>();
    private Date birthdate;
    private int gender;
    private double latitude;
    private double longitude;

    public void setBirthdate(Date birthdate) {
        this.birthdate = birthdate;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setLocationLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocationLongitude(double longitude) {
        this.longitude = longitude;
    }

    public List<String> getKeywords() {
        return keywords;
    }
}
