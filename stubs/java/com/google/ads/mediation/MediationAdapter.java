/* Stand-in for the legacy AdMob mediation adapter (the ads SDK is not served here). */
package com.google.ads.mediation;

public interface MediationAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {
    Class<ADDITIONAL_PARAMETERS> getAdditionalParametersType();

    Class<SERVER_PARAMETERS> getServerParametersType();

    void destroy();
}
