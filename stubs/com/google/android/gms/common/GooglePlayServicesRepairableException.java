// Stand-in for Google Play services' checked exception: Play services needs an update or repair.
package com.google.android.gms.common;

/**
 * No status code or repair intent, unlike Play services.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
