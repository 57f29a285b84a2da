/*
 * Shows how a student answered one preview assignment, hosting a LineSituationFragment in the
 * preview container and a subject picker in a popup list. The work id, subject id and subject name
 * come from the intent and are handed to the fragment as arguments, with the report source fixed
 * at SOURCE_PREVIEW. The fragment reports back in two ways: updateScore fills the total score
 * text, and onSubjectSuccess fills the popup's subject list and wires its clicks to reload the
 * fragment for the chosen subject. A CheckBox beside the subject name mirrors whether the popup is
 * open, and a network-problem view follows connectivity changes.
 */
package com.js.student.platform.base.activity.work;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.MenuInfo;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.PopSubjectAdapter;
import com.js.student.platform.base.fragment.LineSituationFragment;
import com.js.student.platform.base.listener.SubjectListener;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.PopupUtils;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

public class PreviewWorkDetailsActivity extends BaseActivity implements
        PopupWindow.OnDismissListener, SubjectListener,
        LineSituationFragment.ScoreListener {
    /**
     * Sent to the fragment under REPORT_SOURCE for every report this screen opens.
     */
    public static final int SOURCE_PREVIEW = 2;
    private ImageView backButton;
    private TextView titleText;
    private TextView totalScoreText;
    private TextView whichText;
    private CheckBox whichCheckBox;
    private FragmentManager fragmentManager;
    private LineSituationFragment lineSituationFragment;
    private ListView subjectListView;
    /**
     * Backing list shared with popSubjectAdapter; it is cleared and refilled in place, so the
     * adapter keeps seeing the same instance.
     */
    private ArrayList<MenuInfo> menuInfoList;
    private View popupView;
    private PopSubjectAdapter popSubjectAdapter;
    private String workId;
    private FrameLayout fragmentContainer;
    private String subjectName;
    private String subjectId;
    private ViewGroup netProblemView;
    private ViewGroup rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_work_details);
    }

    @Override
    protected void onContentViewSet() {
        rootView = (ViewGroup) findViewById(R.id.previewworkdetails_root);
        ScreenAdapter.adaptViewTreeDefault(rootView);

        backButton = (ImageView) findViewById(R.id.include_title_back);
        titleText = (TextView) findViewById(R.id.include_title_title);

        totalScoreText = (TextView) findViewById(R.id.work_preview_details_which_total_score);
        whichText = (TextView) findViewById(R.id.work_preview_details_which);
        whichCheckBox = (CheckBox) findViewById(R.id.work_preview_details_which_cb);

        netProblemView = (ViewGroup) findViewById(R.id.net_problem);
        fragmentContainer = (FrameLayout) findViewById(R.id.preview_details_fragment);

        // The popup content is inflated once, without a parent, and reused each time the picker is
        // shown.
        popupView = LayoutInflater.from(this).inflate(
                R.layout.pop_subject_list, null);

        // This local shadows the rootView field: it is the popup's own root, scaled separately
        // because it is not part of the activity's view tree.
        LinearLayout rootView = (LinearLayout) popupView
                .findViewById(R.id.pop_subject_ll_root);
        ScreenAdapter.adaptViewTreeDefault(rootView);

        subjectListView = (ListView) popupView
                .findViewById(R.id.view_subject_list_lv);

        // initFragment must run before initData, because it creates the fragment that initData
        // registers with and sets the subjectName that initData displays.
        initFragment();
        setListeners();
        initData();
    }

    private void initData() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            netProblemView.setVisibility(View.GONE);
        } else {
            netProblemView.setVisibility(View.VISIBLE);
        }

        titleText.setText("答题情况");
        whichText.setText(subjectName);
        // The checkbox only reflects popup state, so it is disabled and the user cannot toggle it
        // directly.
        whichCheckBox.setEnabled(false);

        menuInfoList = new ArrayList<MenuInfo>();
        popSubjectAdapter = new PopSubjectAdapter(
                PreviewWorkDetailsActivity.this, menuInfoList);
        subjectListView.setAdapter(popSubjectAdapter);

        // Registers for the subject list; until onSubjectSuccess fills menuInfoList, tapping the
        // subject name opens nothing.
        lineSituationFragment.setSubjectCallback(this);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        whichText.setOnClickListener(this);
    }

    /**
     * Reads the intent extras as well as adding the fragment, so workId, subjectId and subjectName
     * are null until this runs.
     */
    private void initFragment() {
        workId = getIntent().getStringExtra(AppConstants.SUBJECT_DETAIL_WORK_ID);
        subjectId = getIntent().getStringExtra(AppConstants.SUBJECT_DETAIL_SUBJECT_ID);
        subjectName = getIntent().getStringExtra(AppConstants.SUBJECT_DETAIL_SUBJECT_NAME);

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        lineSituationFragment = new LineSituationFragment();
        Bundle subjectBundle = new Bundle();
        subjectBundle.putString(
                AppConstants.REPORT_SOURCE_WORK_ID, workId);
        subjectBundle.putInt(
                AppConstants.REPORT_SOURCE, SOURCE_PREVIEW);
        subjectBundle.putString(
                AppConstants.REPORT_SOURCE_SUBJECT_ID, subjectId);
        subjectBundle.putString(
                AppConstants.REPORT_ITEM_SUBJECT_NAME, subjectName);
        lineSituationFragment.setArguments(subjectBundle);

        fragmentTransaction.replace(R.id.preview_details_fragment,
                lineSituationFragment, "S");
        fragmentTransaction.commit();

        // The score listener is set right after commit(); because commit is asynchronous, the
        // listener is in place before the fragment's own lifecycle starts.
        lineSituationFragment.setScoreListener(PreviewWorkDetailsActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.work_preview_details_which:
                // The picker opens only when there are at least two subjects; with zero or one
                // there is nothing to switch to.
                if (menuInfoList != null && menuInfoList.size() > 1) {
                    PopupUtils.showPopupOutsideTouch(popupView, whichText,
                            false, this, true);
                    whichCheckBox.setChecked(true);
                }
                break;

            case R.id.include_title_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Re-checks connectivity on each network change; unlike dissMissNoNetWorn, this can show the
     * problem view again.
     */
    @Override
    public void onNetChanged() {
        super.onNetChanged();
        if (NetworkUtils.isNetworkAvailable(PreviewWorkDetailsActivity.this)) {
            netProblemView.setVisibility(View.GONE);
        } else {
            netProblemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateScore(String totalScore) {
        totalScoreText.setText(CommonUtils.formatPercent(totalScore));
    }

    @Override
    public void onDismiss() {
        whichCheckBox.setChecked(false);
    }

    @Override
    public void onSubjectSuccess(final ArrayList<MenuInfo> menuInfos) {
        menuInfoList.clear();
        menuInfoList.addAll(menuInfos);
        popSubjectAdapter.notifyDataSetChanged();

        // A fresh click listener is set on each call; it reads menuInfoList at click time, so
        // position indexes the latest list.
        subjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                PopupUtils.dismiss();
                whichText.setText(menuInfoList.get(position).getMenuName());
                whichCheckBox.setChecked(false);
                // Shows the loading dialog and then asks the fragment to load the chosen subject
                // by its id and name; this class does not hide the dialog itself.
                LoadingDialogUtils.showLoading(PreviewWorkDetailsActivity.this);
                lineSituationFragment.loadDetail(menuInfoList.get(
                        position).getMenuId(), menuInfoList.get(position)
                        .getMenuName());
            }
        });
    }

    /**
     * Clears the network-problem view when the base class dismisses its no-network warning.
     */
    @Override
    public void dissMissNoNetWorn() {
        super.dissMissNoNetWorn();
        netProblemView.setVisibility(View.GONE);
    }
}
