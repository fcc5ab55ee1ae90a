/*
 * Stand-in for Google Mobile Ads' AdRequest, which no registry here serves. An ad service is not
 * rebuilt: a request carries nothing, and no ad server answers it.
 */
package com.google.android.gms.ads;

public final class AdRequest {
}
