package ctrip.android.basebusiness.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.foundation.util.StringUtil;

/**
 * @Description: View a fragment, exit automatically after removing it.
 */
public class CtripFragmentHolderActivity extends CtripBaseActivity {
    /**
     * Gets the tag of the currently displayed Fragment.
     */
    String                          currentFragmentTag;
    /**
     * Fragment and tag handed over from startFrom to onCreate.
     */
    private static FragmentHolder   targetFragmentHolder;

    /**
     * Opens the given Fragment in a new CtripFragmentHolderActivity.
     *
     * @param context  current context
     * @param fragment Target Fragment to open
     * @param tag      Fragment tag flag
     */
    public static void startFrom(Activity context, Fragment fragment, String tag) {
        Intent intent = new Intent(context, CtripFragmentHolderActivity.class);
        FragmentHolder holder = new FragmentHolder();
        holder.tag = tag;
        holder.targetFragment = fragment;
        // The fragment is handed over through a static field, not the Intent. A second startFrom
        // before onCreate runs replaces the first holder.
        targetFragmentHolder = holder;
        context.startActivity(intent);
    }

    /**
     * Use startFrom to call
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no pending holder, such as an onCreate that no startFrom call preceded, there is
        // nothing to show, so the activity closes itself.
        if (getSupportFragmentManager() == null || targetFragmentHolder == null) {
            finish();
            return;
        }

        CtripFragmentExchangeController.initFragment(getSupportFragmentManager(), targetFragmentHolder.targetFragment, targetFragmentHolder.tag);
        currentFragmentTag = targetFragmentHolder.tag;
        // Cleared so each holder is used once and the static field no longer keeps the fragment
        // reachable.
        targetFragmentHolder = null;
    }

    /**
     * Remove Fragment with Tag
     *
     * @param tag Fragment tag flag
     * @return true:exit true，false fail，not exit
     */
    public boolean removeFragment(String tag) {
        if (StringUtil.emptyOrNull(tag) || StringUtil.emptyOrNull(currentFragmentTag)) {
            return false;
        }

        // Tags compare case-insensitively. Only a match with the shown fragment's tag closes the
        // activity.
        if (StringUtil.equalsIgnoreCase(tag, currentFragmentTag)) {
            finishCurrentActivity();
            return true;
        }
        return false;
    }

    public static class FragmentHolder {
        Fragment targetFragment;
        String tag;
    }
}
