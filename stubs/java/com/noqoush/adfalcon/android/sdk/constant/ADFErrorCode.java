/* Stand-in for the AdFalcon SDK (not served): its error codes. */
package com.noqoush.adfalcon.android.sdk.constant;

public enum ADFErrorCode { GENERIC_SDK_ERROR, COMMUNICATION_ERROR, INTERNAL_SERVER_ERROR, INVALID_PARAM, MISSING_PARAM, NO_AVAILABLE_AD }
