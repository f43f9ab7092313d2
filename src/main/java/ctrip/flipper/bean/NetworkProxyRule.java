package ctrip.flipper.bean;

/**
 * One proxy rule for requests whose url contains the rule set's url: type is a
 * NetworkProxyRuleType name (mapLocal, mapRemote, break, NoProxy).
 */
public class NetworkProxyRule {
    private String ruleId;
    private String type;
    private String sourceFrom;
    private String redirectUrl;

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSourceFrom() {
        return sourceFrom;
    }

    public void setSourceFrom(String sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
