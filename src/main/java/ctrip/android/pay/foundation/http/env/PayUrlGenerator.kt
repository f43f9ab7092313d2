/*
 * Turns a service code into a full request URL; the default and PCI generators implement it.
 */
package ctrip.android.pay.foundation.http.env

interface PayUrlGenerator {
    fun generate(serviceCode: String?): String
}
