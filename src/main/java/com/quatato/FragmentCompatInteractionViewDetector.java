/*
 * Reads the support-library fragments of a FragmentActivity, and the child fragments of a support
 * Fragment, by reflection on private fields, and hands them to the generic scanning in the parent
 * class. getFragmentsList climbs from the activity's class to FragmentActivity, reads mFragments,
 * unwraps a FragmentController to its support fragment manager when needed, and returns that
 * manager's mActive list. getNestedFragmentsList does the same starting from a fragment's
 * mChildFragmentManager. Any reflection error is printed and logged and becomes a null result,
 * which the parent treats as no fragments.
 */
package com.quatato;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentController;
import android.view.View;

import com.quatato.utils.QuatatoLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

class FragmentCompatInteractionViewDetector extends FragmentInteractionViewDetector<Fragment> {

    private static final String MFRAGMENTS_FIELD = "mFragments";
    private static final String MACTIVE_FIELD = "mActive";
    private static final String SUPPORT_FRAGMENT_MGR_IMPL_FULL_CLASSNAME = "android.support.v4.app.FragmentManagerImpl";
    private static final String CHILD_FRAGMENT_MGR_FIELD = "mChildFragmentManager";

    FragmentCompatInteractionViewDetector(Activity activity, InteractionLifecycleCallback callback) {
        super(activity, callback);
    }

    @Override
    @Nullable protected List<Fragment> getFragmentsList(@NonNull final Activity activity) {
        try {
            Class<?> cls = activity.getClass();
            // Iterate up the class hierarchy to find FragmentActivity
            while (cls != FragmentActivity.class) {
                cls = cls.getSuperclass();
            }
            // getDeclaredField sees only fields declared on that exact class, which is why the
            // loop above first climbs to FragmentActivity instead of searching the app's own
            // subclass.
            Field mFragmentsField = cls.getDeclaredField(MFRAGMENTS_FIELD);
            mFragmentsField.setAccessible(true);
            Object fragmentMgr  = mFragmentsField.get(activity);
            // mFragments may hold either the manager implementation itself or a FragmentController
            // wrapping it. The class-name check tells them apart, so that the mActive read below
            // always targets a FragmentManagerImpl.
            if (!SUPPORT_FRAGMENT_MGR_IMPL_FULL_CLASSNAME.equals(fragmentMgr.getClass().getName())) {
                FragmentController fragmentCtrl = (FragmentController) fragmentMgr;
                fragmentMgr = fragmentCtrl.getSupportFragmentManager();
            }
            Class<?> fragmentMgrImplCls = Class.forName(SUPPORT_FRAGMENT_MGR_IMPL_FULL_CLASSNAME);
            Field mActiveField = fragmentMgrImplCls.getDeclaredField(MACTIVE_FIELD);
            mActiveField.setAccessible(true);
            // The field value is returned as is, so the caller gets the manager's own list object
            // rather than a snapshot.
            return (ArrayList<Fragment>) mActiveField.get(fragmentMgr);
        } catch (Exception e) {
            e.printStackTrace();
            QuatatoLogger.errorLog(FragmentCompatInteractionViewDetector.class.getSimpleName() + " failed to get fragments list");
        }
        return null;
    }

    @Override
    @Nullable protected List<Fragment> getNestedFragmentsList(@NonNull Fragment fragment) {
        try {
            Class<?> cls = fragment.getClass();
            // Iterate up the class hierarchy
            while (cls != android.support.v4.app.Fragment.class) {
                cls = cls.getSuperclass();
            }
            Field mFragmentMgrStateField = cls.getDeclaredField(CHILD_FRAGMENT_MGR_FIELD);
            mFragmentMgrStateField.setAccessible(true);
            Object fragmentMgrObj = mFragmentMgrStateField.get(fragment);
            // When the child manager field is null, no list is read and the method falls through
            // to return null, the same result as a reflection failure.
            if (fragmentMgrObj != null) {
                Class<?> fragmentMgrImplCls = Class.forName(SUPPORT_FRAGMENT_MGR_IMPL_FULL_CLASSNAME);
                Field    mActiveField       = fragmentMgrImplCls.getDeclaredField(MACTIVE_FIELD);
                mActiveField.setAccessible(true);
                return (ArrayList<Fragment>) mActiveField.get(fragmentMgrObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            QuatatoLogger.errorLog(FragmentCompatInteractionViewDetector.class.getSimpleName() + " failed to get nested fragments list");
        }
        return null;
    }

    @Override
    @Nullable protected View getFragmentView(@NonNull Fragment fragment) {
        // Returns null while the fragment has no view, and the parent's scans skip such fragments.
        return fragment.getView();
    }

}
