/*
 * Open, empty Fragment subclass that console screens can extend as a shared base type.
 */
package ctrip.android.devtools.console.fragment

import androidx.fragment.app.Fragment

open class ConsoleBaseFragment : Fragment()
