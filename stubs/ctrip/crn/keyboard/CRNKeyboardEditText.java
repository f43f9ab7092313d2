/* Stand-in for the React Native vendor fork's CRN hooks (no JS engine or native image pipeline): the hook types the app sets. */
package ctrip.crn.keyboard;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import java.util.List;

/** The text input of a CRN page that asks the app for its custom keyboard dialog. */
public class CRNKeyboardEditText extends EditText {
  public interface KeyboardDialogProvider {
    Dialog initDialog(CRNKeyboardEditText editText, View rootView, String keyboardType, List<String> btnIds,
        CRNKeyboardDialog.OnVisiableListener onVisiableListener);
  }

  private static KeyboardDialogProvider sKeyboardDialogProvider;

  public CRNKeyboardEditText(Context context) {
    super(context);
  }

  public static void setKeyboardDialogProvider(KeyboardDialogProvider provider) {
    sKeyboardDialogProvider = provider;
  }

  public static KeyboardDialogProvider getKeyboardDialogProvider() {
    return sKeyboardDialogProvider;
  }
}
