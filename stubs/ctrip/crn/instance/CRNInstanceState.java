/* Stand-in for the React Native vendor fork's CRN instance types (no JS engine): what the app reads and writes about a host. */
package ctrip.crn.instance;

public enum CRNInstanceState {
  None, Loading, Ready, Dirty, Error
}
