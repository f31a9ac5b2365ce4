/* Stand-in for the consent SDK's request parameters (UMP is not served here): it carries nothing. */
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
