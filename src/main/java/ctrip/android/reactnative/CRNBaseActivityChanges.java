package ctrip.android.reactnative;

/** The container for pages opened while the configuration changes (Android O and the config switch aside). */
public class CRNBaseActivityChanges extends CRNBaseActivity {
}
