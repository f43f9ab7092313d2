package ctrip.business.proxy;

/** Decides which service requests are carried by the proxy (over the SOTP channel). */
public interface IBaseServiceProxyPolicy {
    boolean shouldProxyServiceRequest(String serviceUrl);

    String getServiceProxyPolicyTag();
}
