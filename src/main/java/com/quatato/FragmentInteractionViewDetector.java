/*
 * Reports fragment views of one activity as they appear on or leave the screen, while subclasses
 * decide how fragments and their views are found. The factory picks the reflection-based support
 * subclass for a FragmentActivity and the other implementation otherwise. Top-level fragments are
 * fetched once and cached in activeFragments, and each add or remove check builds a fresh flat
 * list of them plus all nested fragments. Changed views are matched against every fragment view,
 * while forceSearch walks the content view tree. Each match is passed to InteractionIdHelper
 * together with its fragment.
 */
package com.quatato;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.quatato.utils.OneViewUtils;
import com.quatato.utils.QuatatoLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class FragmentInteractionViewDetector<T> extends InteractionViewDetectorBaseImpl {


    private static final String DEBUG_TAG = FragmentInteractionViewDetector.class.getSimpleName();

    protected Activity activity;
    /**
     * Cached only after a non-null lookup, so a failed lookup is retried on the next call.
     */
    private List<T> activeFragments;


    public FragmentInteractionViewDetector(Activity activity, InteractionLifecycleCallback interactionCallback) {
        super(interactionCallback);
        this.activity = activity;
    }

    @Override
    public void forceSearch() {
        findAttachedFragments();
    }

    private void onFragmentInteractionAppearsOnScreen(@NonNull View fragmentView, Object fragment) {
        InteractionIdHelper.getInteractionPathForView(fragment, fragmentView);
    }

    /**
     * Passes the removed fragment and its view to InteractionIdHelper in the same way as the
     * appear path.
     */
    private void onFragmentInteractionRemoved(View fragmentView, Object fragment) {
        InteractionIdHelper.getInteractionPathForView(fragment, fragmentView);
    }

    /**
     * A FragmentActivity holds support-library fragments, which need the subclass that reads their
     * private fields.
     */
    static FragmentInteractionViewDetector createFragmentInteractionViewDetector(final Activity activity, final InteractionLifecycleCallback callback) {
        if ((activity instanceof FragmentActivity)) {
            return new FragmentCompatInteractionViewDetector(activity, callback);
        }
        return new FragmentInteractionViewDetectorImpl(activity, callback);
    }

    @Override
    public boolean isViewAddedToScreen(@NonNull final View addedView) {
        boolean isAddingFragment = false;
        List<T> allFragments = getAllActivityFragments();

        OneViewUtils addedViewHierarchyUtil = OneViewUtils.forView(addedView);
        for (int i = 0; i < allFragments.size(); i++) {
            T fragmentObj = allFragments.get(i);
            if (fragmentObj != null) {
                View fragmentView = getFragmentView(fragmentObj);
                if (fragmentView != null) {
                    // The result is true only when the added view is itself some fragment's root
                    // view. A parent of fragment views still triggers the callback for each of
                    // them without setting the flag. For example, adding a container holding two
                    // fragment views reports both fragments but returns false.
                    boolean addedViewIsTopLevelFragment = addedView == fragmentView;
                    isAddingFragment |= addedViewIsTopLevelFragment;
                    if (addedViewIsTopLevelFragment || addedViewHierarchyUtil.isParentOf(fragmentView)) {
                        onFragmentInteractionAppearsOnScreen(fragmentView, allFragments.get(i));
                    }
                }
            }
        }
        return isAddingFragment;
    }

    @Override
    public boolean isViewRemovedFromScreen(@NonNull final View removedView) {
        boolean isRemovingFragment = false;
        List<T> allFragments           = getAllActivityFragments();
        OneViewUtils removedViewHierarchyUtil = OneViewUtils.forView(removedView);
        for (int i = 0; i < allFragments.size(); i++) {
            T fragmentObj = allFragments.get(i);
            if (fragmentObj != null) {
                View fragmentView = getFragmentView(fragmentObj);
                if (fragmentView != null) {
                    // This mirrors the add check: only removing a fragment's own root view makes
                    // the result true.
                    boolean removedViewIsTopLevelFragment = removedView == fragmentView;
                    isRemovingFragment |= removedViewIsTopLevelFragment;
                    if (removedViewIsTopLevelFragment || removedViewHierarchyUtil.isParentOf(fragmentView)) {
                        onFragmentInteractionRemoved(fragmentView, allFragments.get(i));
                    }
                }
            }
        }
        return isRemovingFragment;
    }

    /**
     * Builds a new list on each call: the cached top-level fragments first, then each one's nested
     * fragments. Null entries are copied but not descended into, which is why callers null-check
     * each element. A failed first lookup returns an immutable empty list without caching.
     */
    protected List<T> getAllActivityFragments() {
        if (activeFragments == null) {
            activeFragments = getFragmentsList(activity);
            if (activeFragments == null) {
                return Collections.emptyList();
            }
        }
        List<T> allFragments = new ArrayList<>();
        allFragments.addAll(activeFragments);
        for (int i = 0; i < activeFragments.size(); i++) {
            if (activeFragments.get(i) != null) {
                allFragments.addAll(findNestedFragments(activeFragments.get(i)));
            }
        }
        return allFragments;
    }

    void findAttachedFragments() {
        if (activeFragments == null) {
            activeFragments = getFragmentsList(activity);
            if (activeFragments == null) {
                return;
            }
        }
        // Scanning starts at the android.R.id.content container, so only views inside the
        // activity's content area are compared.
        ViewGroup contentRootView = (ViewGroup) activity.findViewById(android.R.id.content);
        if (contentRootView == null) {
            QuatatoLogger.log(QuatatoLogger.DEBUG_LEVEL,"Fragment interaction detection: content root view not found");
            return;
        }

        checkViewForFragment(contentRootView);
    }

    @NonNull
    public List<T> findNestedFragments(@NonNull final T fragment) {
        List<T> allNestedFragments = new ArrayList<>();
        List<T> nestedFragments    = getNestedFragmentsList(fragment);
        if (nestedFragments == null) {
            return Collections.emptyList();
        }
        allNestedFragments.addAll(nestedFragments);
        for (int i = 0; i < nestedFragments.size(); i++) {
            if (nestedFragments.get(i) != null) {
                allNestedFragments.addAll(findNestedFragments(nestedFragments.get(i)));
            }
        }
        return allNestedFragments;
    }

    /**
     * Each node is compared only against the cached top-level fragments, not nested ones. The walk
     * then recurses into every child, so a top-level fragment view is found at any depth below the
     * content view.
     */
    private void checkViewForFragment(@NonNull final View view) {
        for (T fragmentObj : activeFragments) {
            if (fragmentObj != null && getFragmentView(fragmentObj) != null
                    && getFragmentView(fragmentObj) == view) {
                onFragmentInteractionAppearsOnScreen(view, fragmentObj);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                checkViewForFragment(viewGroup.getChildAt(i));
            }
        }
    }

    @Nullable
    protected abstract List<T> getFragmentsList(@NonNull final Activity activity);

    @Nullable
    protected abstract List<T> getNestedFragmentsList(@NonNull final T fragment);

    @Nullable
    protected abstract View getFragmentView(@NonNull final T fragment);

}
