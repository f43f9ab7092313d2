/*
 * Holds the two parts of the recovery settings behind plain getters and setters;
 * AppStaticResManager reads vendorMap through formatVendorMap and getVendorRuleVer. Any field may
 * be null when the source omits it.
 */
package ctrip.android.service.staticres;

import java.util.List;
import java.util.Map;

import ctrip.foundation.ProguardKeep;

/** Static-resource recovery settings: fallback hosts per failed URL and host maps per vendor type. */
@ProguardKeep
public class APPStaticResResp {
    private DowngradeBean downgrade;
    private VendorMapBean vendorMap;

    /**
     * The constant names are the keys of hostMaps and versions, looked up with name(), so renaming
     * a constant changes which entry is read.
     */
    public enum VendorType {
        Image, Hybrid, CRN
    }

    @ProguardKeep
    public static class DowngradeBean {
        /** failed URL (or host) -> name of the rule giving its fallbacks */
        private Map<String, String> allowLists;
        /**
         * Rule name to its fallback list; an allowLists value only has an effect if it is a key
         * here, so a failed host H resolves as rules.get(allowLists.get(H)).getRules().
         */
        private Map<String, RulesBean> rules;

        @ProguardKeep
        public static class RulesBean {
            /** fallback replacements, tried in order */
            private List<String> rules;

            public List<String> getRules() {
                return rules;
            }

            public void setRules(List<String> rules) {
                this.rules = rules;
            }
        }

        public Map<String, String> getAllowLists() {
            return allowLists;
        }

        public void setAllowLists(Map<String, String> allowLists) {
            this.allowLists = allowLists;
        }

        public Map<String, RulesBean> getRules() {
            return rules;
        }

        public void setRules(Map<String, RulesBean> rules) {
            this.rules = rules;
        }
    }

    @ProguardKeep
    public static class VendorMapBean {
        /** vendor type name -> (original host -> vendor host) */
        private Map<String, Map<String, String>> hostMaps;
        /** vendor type name -> rule version */
        private Map<String, String> versions;

        /**
         * Returns the held map itself; formatVendorMap copies one inner map out of it.
         */
        public Map<String, Map<String, String>> getHostMaps() {
            return hostMaps;
        }

        public void setHostMaps(Map<String, Map<String, String>> hostMaps) {
            this.hostMaps = hostMaps;
        }

        public Map<String, String> getVersions() {
            return versions;
        }

        public void setVersions(Map<String, String> versions) {
            this.versions = versions;
        }
    }

    public DowngradeBean getDowngrade() {
        return downgrade;
    }

    public void setDowngrade(DowngradeBean downgrade) {
        this.downgrade = downgrade;
    }

    public VendorMapBean getVendorMap() {
        return vendorMap;
    }

    public void setVendorMap(VendorMapBean vendorMap) {
        this.vendorMap = vendorMap;
    }
}
