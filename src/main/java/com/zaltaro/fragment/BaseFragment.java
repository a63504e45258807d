/*
 * Resolves layout, view and string ids against the host activity's package name, so these helpers
 * work only while the fragment is attached.
 */
package com.zaltaro.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.zaltaro.common.Utils;

/**
 * SDK界面fragment的基类: 按名称查找资源
 */
public class BaseFragment extends Fragment {

    /**
     * 切换fragment的回调, 由所在的activity实现
     */
    public interface OnSwitchListener {
        void onSwitch(Fragment from);
    }

    protected int getResId(String type, String name) {
        return Utils.getResourceIdByName(getActivity().getPackageName(), type, name);
    }

    protected View findViewByName(View root, String name) {
        return root.findViewById(getResId("id", name));
    }
}
