/* Stand-in for Facebook Audience Network (not served): an error. */
package com.facebook.ads;

public class AdError {
}
