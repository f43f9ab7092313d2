/*
 * Pairs a url with its rule list; both start as non-null defaults, an empty string and an empty
 * ArrayList, which the setters can replace.
 */
package ctrip.flipper.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The proxy rules for every request whose url contains url.
 */
public class NetworkProxyRules {
    private String url = "";
    private List<NetworkProxyRule> rule = new ArrayList<>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the live list, so adding to it changes this object's rules.
     */
    public List<NetworkProxyRule> getRule() {
        return rule;
    }

    public void setRule(List<NetworkProxyRule> rule) {
        this.rule = rule;
    }
}
