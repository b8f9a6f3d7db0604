package cn.lannelix.app.fragment;

import android.support.v4.app.Fragment;

/**
 * Content fragment of the home screen. The home views belong to the activity's own layout
 * (content_frame), so this fragment adds no view of its own.
 */
public class MainFragment extends Fragment {
}
