/*
 * Shows one spoken-practice unit inside DoSpokenActivity. newInstance packs the uuid, work id,
 * position and SpokenUnit into arguments; initView then reads them, finds the views and builds a
 * DoSpokenAdapter over the unit's details. The four buttons go through onClick to startAction. If
 * the host's session is paused, startAction asks in a dialog before it plays the originals through
 * the adapter or opens a reading or listening screen. Unit scores are averaged over the unit's
 * details and written both to the score view and to the host's unit list at this fragment's
 * position. The enabled flag blocks taps while a launched screen is open and is set again in
 * onResume.
 */
package com.js.student.platform.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.base.BaseFragment;
import com.js.student.platform.base.activity.work.GlobalListenReadActivity;
import com.js.student.platform.base.activity.work.GlobalReadActivity;
import com.js.student.platform.base.activity.work.doWork.DoSpokenActivity;
import com.js.student.platform.base.adapter.DoSpokenAdapter;
import com.js.student.platform.base.bean.SpokenUnit;
import com.js.student.platform.base.listener.CompletionCallback;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.DialogHelper;
import com.js.student.platform.base.utils.MusicPlayerHelper;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.utils.VoiceRecorder;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.HashMap;

/**
 * 此类描述的是：     点读的fragment
 */
public class DoSpokenFragment extends BaseFragment implements CompletionCallback {
    /**
     * Created in initAdapter and null until initView runs, which is why resetPlayback, stopAdapter
     * and resetState check it.
     */
    public DoSpokenAdapter adapter;

    /**
     * Index of this unit in the host's unit list. Used to write the unit score back, and passed to
     * the adapter and to the launched screens.
     */
    private int position;
    private SpokenUnit unit;

    /**
     * Tap gate. It is cleared when a reading or listening screen is launched, and set again in
     * onResume and when full listen is refused.
     */
    private Boolean enabled = true;

    private TextView unitView;
    private TextView scoreView;
    private ListView listView;
    private ProgressBar progressBar;
    private ImageView listenOriginalView;
    private ImageView listenAllRecordView;
    private TextView recordAllView;
    private TextView listenReadView;

    /**
     * Cast from activity in initView, so hosting this fragment in any other activity throws
     * ClassCastException.
     */
    private DoSpokenActivity doSpokenActivity;

    /**
     * Values go into the arguments Bundle so the getters below can read them after recreation.
     * SpokenUnit must be Serializable to be stored with putSerializable.
     */
    public static DoSpokenFragment newInstance(String uuid, String workId, int position, SpokenUnit spokenListUnit) {
        DoSpokenFragment fragment = new DoSpokenFragment();

        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putInt("position", position);
        bundle.putString("workId", workId);
        bundle.putSerializable("spokenListUnit", spokenListUnit);
        fragment.setArguments(bundle);
        return fragment;
    }

    public DoSpokenAdapter getAdapter() {
        return adapter;
    }

    /**
     * The auto-play player of the item the adapter's session points at, so the host can pause it
     * while a dialog is open and resume it afterwards. Null before initView has created the
     * adapter.
     */
    public MusicPlayerHelper getPlayer() {
        return adapter == null ? null : adapter.currentItemPlayers.get(adapter.currentPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_do_spoken, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables taps once a launched screen has closed and this fragment resumes.
        enabled = true;
    }

    /**
     * Needs the views found, the arguments read and doSpokenActivity set first. initView calls it last
     * for that reason.
     */
    private void initAdapter() {
        unitView.setText(unit.getUnitTitle());
        scoreView.setText(unit.getUnitScore());
        // The fragment goes in as the CompletionCallback; its onComplete deselects the
        // play-all-original button.
        adapter = new DoSpokenAdapter(doSpokenActivity, getUuid(), getWorkId(), listView, this, position, unit.getDetails());
        listView.setAdapter(adapter);
        // Shows the stored average at once if every detail already has a score.
        refreshScore();
    }

    private void setClickListeners() {
        listenOriginalView.setOnClickListener(this);
        recordAllView.setOnClickListener(this);
        listenReadView.setOnClickListener(this);
        listenAllRecordView.setOnClickListener(this);
    }

    /**
     * Copies the arguments into fields once. initAdapter reads unit and position from these
     * fields.
     */
    private void readArguments() {
        position = getPosition();
        unit = getSpokenUnit();
    }

    private String getUuid() {
        return getArguments().getString("uuid");
    }

    private String getWorkId() {
        return getArguments().getString("workId");
    }

    private int getPosition() {
        return getArguments().getInt("position");
    }

    private SpokenUnit getSpokenUnit() {
        return (SpokenUnit) getArguments().getSerializable("spokenListUnit");
    }

    public SpokenUnit getUnit() {
        return unit;
    }

    @Override
    protected void initView(View rootView) {
        // Scales the whole view tree before the views are looked up. The layout root must be a
        // RelativeLayout for this cast.
        ScreenAdapter.adaptViewTreeDefault((RelativeLayout) rootView.findViewById(R.id.fragment_do_spoken_root));
        unitView = (TextView) rootView.findViewById(R.id.fragment_do_spoken_tv_unit);
        scoreView = (TextView) rootView.findViewById(R.id.fragment_do_spoken_tv_score);
        listView = (ListView) rootView.findViewById(R.id.fragment_do_spoken_list);
        progressBar = (ProgressBar) rootView.findViewById(R.id.fragment_do_spoken_sound_progress);
        listenOriginalView = (ImageView) rootView.findViewById(R.id.fragment_do_spoken_listen_all_original);
        recordAllView = (TextView) rootView.findViewById(R.id.fragment_do_spoken_record_all);
        listenReadView = (TextView) rootView.findViewById(R.id.fragment_do_spoken_listen_read);
        listenAllRecordView = (ImageView) rootView.findViewById(R.id.fragment_do_spoken_listen_all_record);
        progressBar.setEnabled(false);
        // Must come before initAdapter, which hands this activity to the adapter.
        doSpokenActivity = (DoSpokenActivity) activity;
        readArguments();
        setClickListeners();
        initAdapter();
    }

    /**
     * Sums the scores stored under keys 0 to size-1, then divides by the number of details, not
     * the map size. For example, scores 80 and 90 over 3 details give round(170/3) = 57. The
     * result updates both the host's unit entry and the score view.
     */
    public void updateScore(HashMap<Integer, String> scoreMap) {
        int len = scoreMap.size();
        double sum = 0;
        try {
            for (int i = 0; i < len; i++) {
                sum += Double.parseDouble(scoreMap.get(i));
            }
            // Math.round yields a long, so the score is stored and shown as a whole number.
            String score = String.valueOf(Math.round(sum / unit.getDetails().size()));
            doSpokenActivity.getmSpokenListUnits().get(position).setUnitScore(score);
            Logger.logInfo("unitScore", doSpokenActivity.getmSpokenListUnits().get(position).getUnitScore());
            scoreView.setText(score);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the play-all-recordings button only when every detail has a cached recording for this
     * work id. It then recomputes the unit average from the details' own scores.
     */
    public void refreshScore() {
        VoiceRecorder recorder = new VoiceRecorder();
        if (recorder.areAllCached(unit.getDetails(), getWorkId())) {
            listenAllRecordView.setVisibility(View.VISIBLE);
        } else {
            listenAllRecordView.setVisibility(View.GONE);
        }
        // Counts scored items from the start and stops at the first empty score, so the average is
        // only set when all are scored. For example, scores 70, empty, 90 stop the count at 1 of
        // 3, and the score is left unchanged.
        int isBlank = 0;
        double sum = 0;
        for (int i = 0; i < unit.getDetails().size(); i++) {
            if (!unit.getDetails().get(i).getScore().equals("")) {
                isBlank++;
                sum += Double.parseDouble(unit.getDetails().get(i).getScore());
            } else {
                break;
            }
        }
        // With an empty details list, the count 0 meets the size 0, and 0.0/0 is NaN, which
        // Math.round turns into the score 0.
        if (isBlank >= unit.getDetails().size()) {
            String score = String.valueOf(Math.round(sum / unit.getDetails().size()));
            doSpokenActivity.getmSpokenListUnits().get(position).setUnitScore(score);
            scoreView.setText(score);
        }
    }

    /**
     * Action codes: 0 toggles original playback, 1 opens reading, 2 opens listen-and-read, and 3
     * opens the full-unit recording review; any other value does nothing. If the host's session
     * has not started, the dialog must be confirmed first. Confirming marks the session started,
     * relabels the time button and starts the timer, then runs the action; cancelling does
     * nothing.
     */
    public void startAction(final View v, final int action) {
        if (!doSpokenActivity.getDoSpokenStart()) {
            DialogHelper dialogHelper = new DialogHelper(doSpokenActivity);
            dialogHelper.setConfirmListener(new DialogHelper.ConfirmListener() {
                @Override
                public void onYesClick() {
                    //开始
                    doSpokenActivity.setDoSpokenStart(true);
                    doSpokenActivity.getmBtnTimeControl().setText("暂停");
                    doSpokenActivity.startTiming();
                    switch (action) {
                        case 0:
                            toggleOriginalPlayback(v);
                            break;
                        case 1:
                            startReading(v);
                            break;
                        case 2:
                            startListenReading(v);
                            break;
                        case 3:
                            startFullListen(v);
                            break;
                    }
                }

                @Override
                public void onCancelClick() {

                }
            });
            dialogHelper.showSelfDefineDialog("温馨提醒", "目前为暂停状态，是否开始答题", "确定", "取消");
        } else {
            switch (action) {
                case 0:
                    toggleOriginalPlayback(v);
                    break;
                case 1:
                    startReading(v);
                    break;
                case 2:
                    startListenReading(v);
                    break;
                case 3:
                    startFullListen(v);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each button is throttled through CommonUtils.isIntervalElapsed, with 200 for original
        // playback and 1000 for the others. Taps are ignored while enabled is false. With no
        // network the tapped button is only deselected.
        switch (v.getId()) {
            case R.id.fragment_do_spoken_listen_all_original:
                if (enabled && CommonUtils.isIntervalElapsed(200)) {
                    if (NetworkUtils.isNetworkAvailable(doSpokenActivity)) {
                        startAction(v, 0);
                    } else {
                        v.setSelected(false);
                    }
                }
                break;
            case R.id.fragment_do_spoken_record_all:
                if (enabled && CommonUtils.isIntervalElapsed(1000)) {
                    if (NetworkUtils.isNetworkAvailable(doSpokenActivity)) {
                        startAction(v, 1);
                    } else {
                        v.setSelected(false);
                    }
                }
                break;
            case R.id.fragment_do_spoken_listen_read:
                if (enabled && CommonUtils.isIntervalElapsed(1000)) {
                    if (NetworkUtils.isNetworkAvailable(doSpokenActivity)) {
                        startAction(v, 2);
                    } else {
                        v.setSelected(false);
                    }
                }
                break;
            case R.id.fragment_do_spoken_listen_all_record:
                if (enabled && CommonUtils.isIntervalElapsed(1000)) {
                    if (NetworkUtils.isNetworkAvailable(doSpokenActivity)) {
                        startAction(v, 3);
                    } else {
                        v.setSelected(false);
                    }
                }
                break;
        }
    }

    /**
     * Stops all playback and rewinds the adapter to item 0. It opens GlobalReadActivity with
     * REVIEWING_TAG 200 only if every detail has a cached recording. Unlike reading and
     * listen-read, this screen is started without asking for a result.
     */
    private void startFullListen(View v) {
        enabled = false;
        resetState();
        adapter.currentPosition = 0;
        listenOriginalView.setSelected(false);
        adapter.stopCurrentPlayer();
        VoiceRecorder recorder = new VoiceRecorder();
        if (recorder.areAllCached(unit.getDetails(), getWorkId())) {
            Intent mIntent = new Intent(doSpokenActivity, GlobalReadActivity.class);
            mIntent.putExtra(AppConstants.REVIEWING_TAG, 200);
            mIntent.putExtra(AppConstants.REVIEWING_UNIT_POSITION, position);
            mIntent.putExtra(AppConstants.REVIEWING_SPOKEN_LIST_UNIT, unit);
            mIntent.putExtra(AppConstants.REVIEWING_WORK_ID, getWorkId());
            doSpokenActivity.baseStartActivity(mIntent);
        } else {
            // Re-enabled here because no screen opens, so onResume will not come to do it.
            enabled = true;
            ToastUtil.showToast(doSpokenActivity, "尚未朗读完所有内容，不能收听全节录音");
        }
    }

    /**
     * Opens GlobalReadActivity with REVIEWING_TAG 100 under REVIEWING_CODE_100. The request is
     * started from the activity, so the result arrives in DoSpokenActivity's onActivityResult, not
     * in this fragment's.
     */
    private void startReading(View v) {
        enabled = false;
        resetPlayback();
        adapter.currentPosition = 0;
        listenOriginalView.setSelected(false);
        Intent mIntent = new Intent(doSpokenActivity, GlobalReadActivity.class);
        mIntent.putExtra(AppConstants.REVIEWING_TAG, 100);
        mIntent.putExtra(AppConstants.REVIEWING_UNIT_POSITION, position);
        mIntent.putExtra(AppConstants.REVIEWING_SPOKEN_LIST_UNIT, unit);
        mIntent.putExtra(AppConstants.REVIEWING_WORK_ID, getWorkId());
        doSpokenActivity.startActivityForResult(mIntent, AppConstants.REVIEWING_CODE_100);
    }

    /**
     * Works like startReading, but opens GlobalListenReadActivity under REVIEWING_CODE_200 and
     * sets no REVIEWING_TAG.
     */
    private void startListenReading(View v) {
        enabled = false;
        resetPlayback();
        adapter.currentPosition = 0;
        listenOriginalView.setSelected(false);
        Intent mIntent = new Intent(doSpokenActivity, GlobalListenReadActivity.class);
        mIntent.putExtra(AppConstants.REVIEWING_UNIT_POSITION, position);
        mIntent.putExtra(AppConstants.REVIEWING_SPOKEN_LIST_UNIT, unit);
        mIntent.putExtra(AppConstants.REVIEWING_WORK_ID, getWorkId());
        doSpokenActivity.startActivityForResult(mIntent, AppConstants.REVIEWING_CODE_200);
    }

    /**
     * Reads the selected state before calling resetState, because resetState deselects this same
     * button. If the button was unselected, a fresh adapter session starts; if selected,
     * startCurrentPlayer runs. The button's state is then flipped.
     */
    private void toggleOriginalPlayback(View v) {
        boolean selected = v.isSelected();
        resetState();
        if (!selected) {
            adapter.startSession();
        } else {
            adapter.startCurrentPlayer();
        }
        v.setSelected(!selected);
    }

    /**
     * Does what stopAdapter does and also re-enables item clicks. Both check adapter for null, so
     * they may be called before initView.
     */
    public void resetPlayback() {
        resetState();
        if (adapter != null) {
            adapter.stopCurrentPlayer();
            adapter.enableClicks();
        }
    }

    public void stopAdapter() {
        resetState();
        if (adapter != null) {
            adapter.stopCurrentPlayer();
        }
    }

    /**
     * Stops the original, listen-read and record sounds for this position and sets item mode 4. It
     * also clears recording and playback state, redraws the list and deselects the original
     * button. Before the adapter exists it does nothing.
     */
    public void resetState() {
        if (adapter != null) {
            adapter.stopOriginalSounds(false, position);
            adapter.stopListenReadSounds(false, position);
            adapter.stopRecordSounds(false, position);
            adapter.setItemMode(4, position);
            adapter.enableClicks();
            adapter.resetRecordingState();
            adapter.stopAllPlayback();
            adapter.notifyDataSetChanged();
            listenOriginalView.setSelected(false);
        }
    }

    @Override
    public void onComplete() {
        // Clearing the selection means the next tap on this button starts a new session in
        // toggleOriginalPlayback.
        listenOriginalView.setSelected(false);
    }
}
