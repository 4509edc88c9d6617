/*
 * Empty support-library Fragment that only declares a log tag.
 */
package com.brisario.mybeakerv1.TabFragments;

import android.support.v4.app.Fragment;

public class UserListFragment extends Fragment {
    private static final String TAG = "UserListFragment";


}
