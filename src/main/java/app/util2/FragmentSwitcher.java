package app.util2;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.fragment.BaseFragment;

import com.gamefun.apk2v.R;

/**
 * Shows one page at a time in the screen's content container (R.id.content): each page is
 * created once by the provider, tagged with its class name, and later only hidden and shown
 * again.
 */
public class FragmentSwitcher {

    public interface FragmentProvider {
        Class[] getFragmentClasses();

        Fragment createPage(String className);
    }

    private final FragmentManager fragmentManager;
    private final FragmentProvider provider;
    private int containerId = R.id.content;
    private Fragment currentFragment;

    public FragmentSwitcher(FragmentManager fragmentManager, FragmentProvider provider) {
        this.fragmentManager = fragmentManager;
        this.provider = provider;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Adds a fragment that stays beside the pages, in a container of its own (the drawer's).
     */
    public void addFragment(int containerId, Fragment fragment) {
        fragmentManager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * Shows the page of the given class, creating it (with the intent's extras as arguments) the
     * first time, and hides the page shown before. A link's intent (one with data, such as
     * nineapps://Main/Apps?fragment=category) is handed on to the page once it is shown.
     */
    public void switchFragment(String className, final Intent intent) {
        Fragment target = fragmentManager.findFragmentByTag(className);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (target == null) {
            target = provider.createPage(className);
            if (target == null) {
                return;
            }
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras != null && !target.isStateSaved()) {
                target.setArguments(extras);
            }
            transaction.add(containerId, target, className);
        } else {
            transaction.show(target);
        }
        if (currentFragment != null && currentFragment != target) {
            transaction.hide(currentFragment);
        }
        transaction.commitAllowingStateLoss();
        currentFragment = target;
        if (intent != null && intent.getData() != null && target instanceof BaseFragment) {
            final BaseFragment page = (BaseFragment) target;
            if (page.isResumed()) {
                page.onNewIntent(intent);
            } else {
                // a page just added sets its tabs up when first shown (onResume): the link waits for that
                page.getLifecycle().addObserver(new LifecycleEventObserver() {
                    @Override
                    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_RESUME) {
                            page.getLifecycle().removeObserver(this);
                            page.onNewIntent(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * After the activity is recreated: the saved page of the given class becomes the current
     * one and the other pages are hidden.
     */
    public void restoreFragment(String className) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Class page : provider.getFragmentClasses()) {
            Fragment fragment = fragmentManager.findFragmentByTag(page.getName());
            if (fragment == null) {
                continue;
            }
            if (page.getName().equals(className)) {
                transaction.show(fragment);
                currentFragment = fragment;
                if (fragment.getId() != 0) {
                    containerId = fragment.getId();
                }
            } else {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }
}
