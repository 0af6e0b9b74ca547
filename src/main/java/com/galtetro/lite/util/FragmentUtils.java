package com.galtetro.lite.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class FragmentUtils {

    /**
     * Returns the parent of the given Fragment.
     * <p/>
     * The parent of this Fragment may be either its parent Fragment or Activity.
     * <p/>
     * If {@link com.galtetro.lite.util.FragmentUtils#getParent(android.support.v4.app.Fragment, Class) getParent(fragment, MyInterface.class)}
     * is called on a Fragment that is a child of an Activity that implemented
     * MyInterface, the Activity is returned. Fragment's parent is always checked first, so if the Fragment
     * has a parent Fragment that implemented MyInterface, then that parent Fragment is returned.
     *
     * @param calleeFragment The Fragment whose parent is to be found
     * @param callbackInterface        The interface we want the parent to implement
     * @param <T>            Interface that the parent should implement
     * @return The parent
     */
    public static <T> T getParent(Fragment calleeFragment, Class<T> callbackInterface) {
        // First try the parent Fragment
        Object parentCandidate = calleeFragment.getParentFragment();
        // A parent fragment that does not implement the interface is skipped, not returned.
        if (parentCandidate == null || !callbackInterface.isInstance(parentCandidate)) {
            // Try the Activity instead
            FragmentActivity activity = calleeFragment.getActivity();
            // getActivity() is null while the fragment is detached, and the result is then null.
            if (activity != null && callbackInterface.isInstance(activity)) {
                parentCandidate = activity;
            } else {
                // Neither the parent Fragment nor the Activity implements the callback interface
                parentCandidate = null;
            }
        }
        // The unchecked cast holds because any non-null candidate passed isInstance. Null means
        // neither the parent nor the activity implements T.
        return (T) parentCandidate;
    }
}
