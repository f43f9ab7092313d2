package ctrip.android.basebusiness.fragment;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows, stacks and removes the fragments of a page. Added fragments go on the back stack under
 * their tag, so the back key (and removeFragment) takes them off again; all transactions allow
 * state loss, so they also work once the page saved its state.
 */
public class CtripFragmentExchangeController {

    /** Shows the page's first fragment in the content view, without a back-stack entry. */
    public static void initFragment(FragmentManager fm, Fragment fragment, String tag) {
        initFragment(fm, fragment, tag, android.R.id.content);
    }

    public static void initFragment(FragmentManager fm, Fragment fragment, String tag, int containerId) {
        if (fm == null || fragment == null) {
            return;
        }
        fm.beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
    }

    /** Puts the fragment over the page's content and on the back stack. */
    public static void addFragment(FragmentManager fm, Fragment fragment, String tag) {
        addFragment(fm, fragment, android.R.id.content, tag);
    }

    public static void addFragment(FragmentManager fm, Fragment fragment, int containerId, String tag) {
        addFragment(fm, fragment, containerId, tag, 0, 0, 0, 0);
    }

    public static void addFragment(FragmentManager fm, Fragment fragment, int containerId, String tag,
                                   int enter, int exit, int popEnter, int popExit) {
        if (fm == null || fragment == null) {
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        if (enter != 0 || exit != 0 || popEnter != 0 || popExit != 0) {
            transaction.setCustomAnimations(enter, exit, popEnter, popExit);
        }
        transaction.add(containerId, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    /** Shows the fragment in place of the container's current one, without a back-stack entry. */
    public static void replaceFragment(FragmentManager fm, Fragment fragment, String tag) {
        replaceFragment(fm, fragment, tag, android.R.id.content);
    }

    public static void replaceFragment(FragmentManager fm, Fragment fragment, String tag, int containerId) {
        if (fm == null || fragment == null) {
            return;
        }
        fm.beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
    }

    /** Removes the fragment with this tag, and the back-stack entry it was added with. */
    public static void removeFragment(FragmentManager fm, String tag) {
        if (fm == null || TextUtils.isEmpty(tag)) {
            return;
        }
        removeFragment(fm, fm.findFragmentByTag(tag));
    }

    public static void removeFragment(FragmentActivity activity, String tag) {
        if (activity != null) {
            removeFragment(activity.getSupportFragmentManager(), tag);
        }
    }

    public static void removeFragment(FragmentManager fm, Fragment fragment) {
        if (fm == null || fragment == null) {
            return;
        }
        String tag = fragment.getTag();
        if (!TextUtils.isEmpty(tag) && !fm.isStateSaved()) {
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                if (tag.equals(fm.getBackStackEntryAt(i).getName())) {
                    fm.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    return;
                }
            }
        }
        fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /** The fragments now added to the page, oldest first. */
    public static List<Fragment> getAllFragments(FragmentActivity activity) {
        List<Fragment> list = new ArrayList<>();
        if (activity != null) {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment != null) {
                    list.add(fragment);
                }
            }
        }
        return list;
    }
}
