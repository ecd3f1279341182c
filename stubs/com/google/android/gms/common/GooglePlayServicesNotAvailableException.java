// Stand-in for Google Play services' checked exception: Play services is missing on the device.
package com.google.android.gms.common;

/**
 * No errorCode field, unlike Play services' exception.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
