/*
 * Exposes the produced signatures as a list and, separately, a first signature.
 */
package cn.com.lorvatix.sdk.hke.result;

import cn.com.lorvatix.sdk.hke.data.HKESignature;

import java.util.List;

public interface HKESignResult {

    HKESignature getFirstSignature();

    List<HKESignature> getSignatures();

}
