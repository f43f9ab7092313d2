/* Stand-in for the React Native vendor fork's CRN instance types (no JS engine): what the app reads and writes about a host. */
package ctrip.crn.instance;

/** The life of a host: not started, loading, ready for a page, used (dirty), or failed. */
public enum CRNInstanceState {
  None("None"), Loading("Loading"), Ready("Ready"), Dirty("Dirty"), Error("Error");

  /** The state's name as logs report it. */
  public final String name;

  CRNInstanceState(String name) {
    this.name = name;
  }
}
