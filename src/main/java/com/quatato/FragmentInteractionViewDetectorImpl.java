package com.quatato;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.AbstractList;
import java.util.List;

/**
 * Detects platform (android.app) fragments, for activities that are not a FragmentActivity.
 * Listing fragments needs API 26; on older systems no fragment is found.
 */
class FragmentInteractionViewDetectorImpl extends FragmentInteractionViewDetector<Fragment> {

    FragmentInteractionViewDetectorImpl(Activity activity, InteractionLifecycleCallback callback) {
        super(activity, callback);
    }

    @Override
    @Nullable
    protected List<Fragment> getFragmentsList(@NonNull Activity activity) {
        return fragmentsOf(activity.getFragmentManager());
    }

    @Override
    @Nullable
    protected List<Fragment> getNestedFragmentsList(@NonNull Fragment fragment) {
        return fragmentsOf(fragment.getChildFragmentManager());
    }

    @Override
    @Nullable
    protected View getFragmentView(@NonNull Fragment fragment) {
        return fragment.getView();
    }

    /**
     * The base class keeps the list it gets once, so this is a live view that asks the manager on
     * every read; fragments added later are then seen too.
     */
    @Nullable
    private static List<Fragment> fragmentsOf(final FragmentManager fragmentManager) {
        if (fragmentManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        return new AbstractList<Fragment>() {
            @Override
            public Fragment get(int index) {
                return fragmentManager.getFragments().get(index);
            }

            @Override
            public int size() {
                return fragmentManager.getFragments().size();
            }
        };
    }
}
