/*
 * Shows the class screen as a fragment. onCreateView inflates the layout, and initView scales the
 * root layout with ScreenAdapter. initView then sets up the shared title bar with a hidden back
 * arrow and a fixed title.
 */
package com.js.student.platform.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.base.BaseFragment;
import com.js.student.platform.util.ScreenAdapter;

/**
 * 此类描述的是：     班级
 */
public class ClassListFragment extends BaseFragment {

    private ImageView titleBack;
    private TextView titleView;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The parent is null, so the layout params of the layout's root element are not resolved
        // against a container.
        rootView = inflater.inflate(R.layout.fragment_clazz, null, false);
        return rootView;
    }

    @Override
    protected void initView(View rootView) {
        ScreenAdapter.adaptViewTreeDefault((RelativeLayout) rootView.findViewById(R.id.fr_class_rl_root));

        titleBack = (ImageView) rootView.findViewById(R.id.include_title_back);
        titleView = (TextView) rootView.findViewById(R.id.include_title_title);
        // INVISIBLE rather than GONE keeps the arrow's space in the title bar.
        titleBack.setVisibility(View.INVISIBLE);
        titleView.setText("班级");
    }

    @Override
    public void onClick(View v) {

    }
}
