/*
 * Shows a chart report for one piece of work. It reads the score, work id and report type from the
 * launching intent and fills the header texts from them. It also hosts a ChartFragment that
 * receives the work id and type as string arguments. The fragment is added only once the root view
 * has a nonzero size, by a runnable that re-posts itself on a Handler. A network-problem view is
 * shown or hidden from the inherited connection flag, and hidden again when the base class
 * dismisses its no-network warning.
 */
package com.js.student.platform.base.activity.work;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.fragment.ChartFragment;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

public class LineChartActivity extends BaseActivity {
    /**
     * Created afresh in each addChartFragment call; it runs the runnable that polls the layout.
     */
    private Handler handler;
    private ViewGroup rootView;
    private ImageView backButton;
    private TextView titleText;
    private TextView totalScoreText;
    private TextView whichText;
    private FragmentManager fragmentManager;
    private ChartFragment chartFragment;
    private String score;
    private String workId;
    private int type;
    private FrameLayout fragmentContainer;
    private String subjectName;
    private String extraText;
    private ViewGroup netProblemView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_chart);
    }

    /**
     * Called from onContentViewSet after readIntentExtras, because the fragment arguments are
     * built from type and workId.
     */
    private void addChartFragment() {
        handler = new Handler();

        if (isNetConneted) {
            netProblemView.setVisibility(View.GONE);
        } else {
            netProblemView.setVisibility(View.VISIBLE);
        }

        // Wait until the root view has been laid out before adding the fragment
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The fragment is added only once layout has given the root a width and height;
                // before that, the container has no size to draw the chart into.
                if (rootView != null
                        && rootView.getWidth() > 0
                        && rootView.getHeight() > 0) {
                    // Clears any still-queued copy of this runnable before committing, so the
                    // fragment is added once per successful check.
                    handler.removeCallbacks(this);
                    fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();
                    chartFragment = new ChartFragment();
                    Bundle subjectBundle = new Bundle();
                    // The star id is always sent as "0", and type is sent as text, for example
                    // type 2 becomes "2".
                    subjectBundle.putString(
                            AppConstants.STAR_DETAIL_STAR_ID,
                            "0");
                    subjectBundle.putString(
                            AppConstants.STAR_DETAIL_TYPE,
                            String.valueOf(type));
                    subjectBundle.putString(
                            AppConstants.STAR_DETAIL_WORK_ID,
                            workId);
                    chartFragment.setArguments(subjectBundle);

                    fragmentTransaction.replace(
                            R.id.work_report_details_fragment_spoken,
                            chartFragment, "S");
                    fragmentTransaction.commit();
                } else {
                    // Not laid out yet, so try again in 5 ms; this repeats with no limit until the
                    // size is known.
                    handler.postDelayed(this, 5);
                }
            }
        });
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
    }

    /**
     * Picks the score format by report type. Types 1 and 3 go through CommonUtils.formatPercent,
     * and type 2 appends a percent sign to the raw string, so score "85" shows "85%". Any other
     * type, including the -1 default for a missing extra, leaves both the score text and the label
     * text as the layout has them.
     */
    private void setTexts() {
        titleText.setText("分析图表");
        if (type == 1) {
            totalScoreText.setText(CommonUtils.formatPercent(score));
        } else if (type == 2) {
            whichText.setText("口语作业");
            totalScoreText.setText(score + "%");
        } else if (type == 3) {
            whichText.setText("预习作业");
            totalScoreText.setText(CommonUtils.formatPercent(score));
        }
    }

    /**
     * type falls back to -1 when the intent has no source extra; score and workId are null when
     * their extras are missing.
     */
    private void readIntentExtras() {
        score = getIntent().getStringExtra(AppConstants.SUBJECT_REPORT_SCORE);
        workId = getIntent().getStringExtra(AppConstants.SUBJECT_REPORT_WORK_ID);
        type = getIntent().getIntExtra(
                AppConstants.SUBJECT_REPORT_SOURCE, -1);
    }

    @Override
    protected void onContentViewSet() {
        rootView = (ViewGroup) findViewById(R.id.activity_line_chart_root);
        ScreenAdapter.adaptViewTreeDefault(rootView);

        backButton = (ImageView) findViewById(R.id.include_title_back);
        titleText = (TextView) findViewById(R.id.include_title_title);
        netProblemView = (ViewGroup) findViewById(R.id.net_problem);

        totalScoreText = (TextView) findViewById(R.id.activity_line_chart_total_score);
        whichText = (TextView) findViewById(R.id.activity_line_chart_which);
        fragmentContainer = (FrameLayout) findViewById(R.id.work_report_details_fragment_spoken);

        // Order matters: the extras must be read before the fragment arguments and the header
        // texts are built from them.
        readIntentExtras();
        addChartFragment();
        setListeners();
        setTexts();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Only hides the network-problem view; within this class it is made visible only in
     * addChartFragment.
     */
    @Override
    public void dissMissNoNetWorn() {
        super.dissMissNoNetWorn();
        netProblemView.setVisibility(View.GONE);
    }
}
