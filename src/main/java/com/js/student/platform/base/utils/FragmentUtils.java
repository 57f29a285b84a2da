/*
 * Wraps FragmentManager transactions for switching among fragments in one container: hiding one
 * fragment and showing or adding another, building one of four screen fragments from a menu item
 * number, and creating fragments by class with arguments. Each method begins its own transaction
 * and commits it, except the reuse branch of replaceFragment, where nothing has to change.
 * addFragment and replaceFragment tag fragments by class simple name, so replaceFragment reuses a
 * fragment of the same class instead of adding another.
 */
package com.js.student.platform.base.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.js.student.platform.R;
import com.js.student.platform.base.fragment.ClassListFragment;
import com.js.student.platform.base.fragment.HomeFragment;
import com.js.student.platform.base.fragment.PersonalFragment;
import com.js.student.platform.base.fragment.WorkFragment;

public class FragmentUtils {
    private static final String TAG = FragmentUtils.class.getSimpleName();

    private FragmentUtils(){ }

    public static void switchFragment(android.support.v4.app.FragmentManager fragmentManager, Fragment hideFragment, Fragment showFragment, int containerId) {
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, R.anim.abc_fade_out);
        // A fragment not yet added is attached with its toString as the tag; one already added is
        // only shown, so its state is kept.
        if (!showFragment.isAdded()) {
            transaction.hide(hideFragment).add(containerId, showFragment, showFragment.toString()).commit();
        } else {
            transaction.hide(hideFragment).show(showFragment).commit();
        }
    }

    public static Fragment showOrCreateFragment(android.support.v4.app.FragmentManager fragmentManager, Fragment hideFragment, int itemId, int containerId) {
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment showFragment;
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        String tag;

        // An added hideFragment is shown again and returned as it is, without creating a new one;
        // itemId is ignored in that case.
        if (hideFragment != null) {
            if (hideFragment.isAdded()) {
                transaction.show(hideFragment).commit(); // 直接显示
                showFragment = hideFragment;
            } else {
                // A fragment that is not added is removed and replaced by a new one chosen from
                // itemId: 1 work, 2 home, 3 class list, and any other value the personal screen,
                // each under a short fixed tag.
                transaction.remove(hideFragment);
                // 根据按的item创建相应fragment
                if (itemId == 1) {
                    showFragment = new WorkFragment();
                    tag = "work";
                } else if (itemId == 2) {
                    showFragment = new HomeFragment();
                    tag = "home";
                } else if (itemId == 3) {
                    showFragment = new ClassListFragment();
                    tag = "class";
                } else  {
                    showFragment = new PersonalFragment();
                    tag = "person";
                }
                transaction.add(containerId, showFragment, tag).commit();
            }
        } else {
            if (itemId == 1) {
                showFragment = new WorkFragment();
                tag = "work";
            } else if (itemId == 2) {
                showFragment = new HomeFragment();
                tag = "home";
            } else if (itemId == 3) {
                showFragment = new ClassListFragment();
                tag = "class";
            } else {
                showFragment = new PersonalFragment();
                tag = "person";
            }
            transaction.add(containerId, showFragment, tag).commit();
        }
        return showFragment;
    }

    /**
     * Hides an added fragment so it can be shown again later and removes one that is not added;
     * for null, nothing is committed.
     */
    public static void hideFragment(android.support.v4.app.FragmentManager fragmentManager, Fragment hideFragment) {
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (hideFragment != null) {
            if (hideFragment.isAdded()) {
                transaction.hide(hideFragment).commit();
                Log.d(TAG, "hide the isAdded fragment");
            } else {
                transaction.remove(hideFragment).commit();
            }
        }
    }


    public static Fragment addFragment(android.support.v4.app.FragmentManager fragmentManager, int containerId, Class<? extends Fragment> newFragClass, Bundle args) {
        return addFragment(fragmentManager, containerId, newFragClass, args, false);
    }
    public static Fragment addFragment(android.support.v4.app.FragmentManager fragmentManager, int containerId, Fragment newFrag) {
        return addFragment(fragmentManager, containerId, newFrag, false);
    }

    /**
     * The fragment is built through its no-argument constructor; if that fails, the error is
     * printed and null is returned without any transaction.
     */
    public static Fragment addFragment(android.support.v4.app.FragmentManager fragmentManager, int containerId, Class<? extends Fragment> newFragClass, Bundle args, boolean addToBackStack) {
        Fragment newFrag = null;
        try {
            newFrag = newFragClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (newFrag != null) {
            // Non-empty args are merged into any arguments the fragment already has, or become its
            // arguments when it has none; empty or null args change nothing.
            if (args != null && !args.isEmpty()) {
                Bundle mArgs = newFrag.getArguments();
                if (mArgs != null) {
                    mArgs.putAll(args);
                } else {
                    newFrag.setArguments(args);
                }
            }
            return addFragment(fragmentManager, containerId, newFrag, addToBackStack);
        }else {
            return null;
        }
    }
    public static Fragment addFragment(android.support.v4.app.FragmentManager fragmentManager, int containerId, Fragment newFrag, boolean addToBackStack) {
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        String tag = newFrag.getClass().getSimpleName();
        if (newFrag != null) {
            // replace removes whatever fragments the container holds before adding this one,
            // tagged by class simple name.
            transaction.replace(containerId, newFrag, tag);
        }
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // commitAllowingStateLoss lets this run after the activity has saved its state, at the
        // cost that the change may be lost on restore.
        transaction.commitAllowingStateLoss();
        return newFrag;
    }

    public static Fragment replaceFragment(android.support.v4.app.FragmentManager fragmentManager, int containerId, Fragment oldFrag, Class<? extends Fragment> newFragClass, Bundle args) {
        return replaceFragment(fragmentManager, containerId, oldFrag, newFragClass, args, false);
    }

    public static Fragment replaceFragment(android.support.v4.app.FragmentManager fragmentManager, int containerId, Fragment oldFrag, Class<? extends Fragment> newFragClass, Bundle args, boolean addToBackStack) {
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        String tag = newFragClass.getSimpleName();
        // The class simple name is the tag used below when adding, so an earlier call for the same
        // class finds the existing instance here.
        Fragment newFrag = fragmentManager.findFragmentByTag(tag);
        // If the existing fragment differs from oldFrag, it is shown and oldFrag is hidden, and
        // args are not applied to it in that branch.
        if (newFrag != null) {
            // 说明这个Fragment已经存在了
            if (newFrag != oldFrag) {
                if (oldFrag != null) {
                    transaction.hide(oldFrag);
                }
                transaction.show(newFrag);
                if (addToBackStack) {
                    transaction.addToBackStack(null);
                }
                transaction.commitAllowingStateLoss();
            } else {
                // 说明两个都是相同一个对象,不用添加事务也是可以的,提高效率
                Bundle mArgs = newFrag.getArguments();
                // When the existing fragment is oldFrag itself, no transaction is committed, and
                // args are merged only if it already has arguments.
                if (mArgs != null && args != null) {
                    mArgs.putAll(args);
                }
            }
        } else {
            try {
                newFrag = newFragClass.newInstance();

            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if (newFrag != null && args != null && !args.isEmpty()) {
                Bundle mArgs = newFrag.getArguments();
                if (mArgs != null) {
                    mArgs.putAll(args);
                } else {
                    newFrag.setArguments(args);
                }
            }
            if (oldFrag != null) {
                transaction.hide(oldFrag);
            }
            // The new fragment is added beside the hidden old one rather than replacing it, so
            // both stay attached to the container.
            transaction.add(containerId, newFrag, tag);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commitAllowingStateLoss();
        }
        return newFrag;
    }

}
