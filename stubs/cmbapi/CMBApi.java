/*
 * Stand-in for the China Merchants Bank app SDK (cmbapi), which no registry serves: the bank's
 * pay API handle. No bank app is reached; nothing in the app calls it beyond creating it.
 */
package cmbapi;

public interface CMBApi {
}
