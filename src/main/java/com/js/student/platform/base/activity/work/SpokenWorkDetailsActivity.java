/*
 * Shows the detail report of one spoken assignment as an expandable list of sections, each with
 * playable audio items, and lets the user switch subject from a popup list. Data comes from a POST
 * to the spokenWorkDetail endpoint when online, or from StudentCacheDb when offline. Either way,
 * the SpokenData is sent as an MSG_LOAD_DATA message to the handler, which builds the adapter,
 * expands every section and creates one MusicPlayerHelper per item. playerHelpers, playPositions
 * and playingGroup together track which section is playing and which of its items comes next:
 * player starts a section, and musicCompletion steps through its items. Pausing or destroying the
 * activity releases every player.
 */
package com.js.student.platform.base.activity.work;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.MenuInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.SpokenData;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.PopSubjectAdapter;
import com.js.student.platform.base.adapter.WorkSpokenAdapter;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.cache.dispatch.ResultRouteDispatcher;
import com.js.student.platform.base.listener.MusicCompletionListener;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.MusicPlayerHelper;
import com.js.student.platform.base.utils.PopupUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpokenWorkDetailsActivity extends BaseActivity implements
        PopupWindow.OnDismissListener, WorkSpokenAdapter.PlayListener, MusicCompletionListener {
    private ImageView backButton;
    private TextView whichText;
    private TextView titleText;
    private TextView totalScoreText;
    private CheckBox whichCheckBox;
    private TextView numberText;
    private ExpandableListView expandableListView;
    private WorkSpokenAdapter workSpokenAdapter;
    /**
     * Latest report, from the server or the cache; player, musicCompletion and resetPlayPositions
     * index its sections and items in step with playerHelpers.
     */
    private SpokenData spokenData;
    private ArrayList<MenuInfo> menuInfoList;
    private PopSubjectAdapter popSubjectAdapter;
    private View popupView;
    private ListView popupListView;
    private String workId;
    private String spokenId;
    private String subjectName;
    private Handler handler;
    /**
     * Message code for a SpokenData that is ready to be bound to the views.
     */
    private static final int MSG_LOAD_DATA = 1;

    /**
     * One helper list per section, indexed as [section][item] and rebuilt on every MSG_LOAD_DATA
     * to match the sections just loaded.
     */
    private List<ArrayList<MusicPlayerHelper>> playerHelpers;
    /**
     * Maps a section index to the item that section plays next; every section starts at 0 when
     * data is bound.
     */
    private Map<Integer, Integer> playPositions;

    /** 当前正在播放语音的条目索引 **/
    private int playingGroup = -1;

    /**
     * Play button of the section last started, reused as the button for each following item in
     * that section.
     */
    private View playingView;
    private String subjectId;
    private String serverUuid;
    private ViewGroup netProblemView;
    private ViewGroup rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spoken_work_details);
    }

    @Override
    protected void onContentViewSet() {
        rootView = (ViewGroup) findViewById(R.id.spokenworkdetails_root);
        ScreenAdapter.adaptViewTreeDefault(rootView);

        backButton = (ImageView) findViewById(R.id.include_title_back);
        titleText = (TextView) findViewById(R.id.include_title_title);

        totalScoreText = (TextView) findViewById(R.id.work_spoken_details_which_total_score);
        whichText = (TextView) findViewById(R.id.work_spoken_details_which);
        whichCheckBox = (CheckBox) findViewById(R.id.work_spoken_details_which_cb);
        numberText = (TextView) findViewById(R.id.work_spoken_details_number);
        expandableListView = (ExpandableListView) findViewById(R.id.work_spoken_details_expandablelistview);
        netProblemView = (ViewGroup) findViewById(R.id.net_problem);

        popupView = LayoutInflater.from(this).inflate(
                R.layout.pop_subject_list, null);

        LinearLayout rootView = (LinearLayout) popupView
                .findViewById(R.id.pop_subject_ll_root);
        ScreenAdapter.adaptViewTreeDefault(rootView);

        popupListView = (ListView) popupView
                .findViewById(R.id.view_subject_list_lv);

        // Order matters: initViews uses the subjectName read here, and the handler must exist
        // before loadData, which posts to it straight away on the offline path.
        readIntentExtras();
        initViews();
        setListeners();
        setupHandler();
        loadData();
    }

    private void setupHandler() {
        // All view binding goes through this handler, so it runs on the thread that created it,
        // the one running onContentViewSet.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LOAD_DATA:
                        // Binds from msg.obj, the same object the sender also stored in
                        // spokenData.
                        final SpokenData data = (SpokenData) msg.obj;

                        workSpokenAdapter = new WorkSpokenAdapter(
                                SpokenWorkDetailsActivity.this, data);
                        workSpokenAdapter.setPlayListener(SpokenWorkDetailsActivity.this);

                        expandableListView.setAdapter(workSpokenAdapter);
                        expandableListView.setGroupIndicator(null);
                        expandableListView.setFocusable(true);
                        // Every section is expanded, so all items are visible at once.
                        for (int i = 0; i < data.getSections().size(); i++) {
                            expandableListView.expandGroup(i);
                        }

                        // The count text is built from whatever whichText shows now, for example
                        // subject "Unit 1" with count 5 gives "Unit 1（5个）".
                        numberText.setText(whichText.getText() + "（"
                                + data.getCount() + "个）");
                        totalScoreText.setText(data.getScore());

                        // Players are recreated for the new data and playingGroup is reset, so no
                        // index from earlier data is used against the new lists.
                        playerHelpers = new ArrayList<ArrayList<MusicPlayerHelper>>();
                        playPositions = new HashMap<Integer, Integer>();
                        playingGroup = -1;
                        for (int i = 0; i < data.getSections().size(); i++) {
                            ArrayList<MusicPlayerHelper> groupHelpers = new ArrayList<MusicPlayerHelper>();
                            for (int j = 0; j < data.getSections().get(i)
                                    .getItems().size(); j++) {
                                // One helper per item, each built with its section index i;
                                // setListener then points each helper at the adapter.
                                MusicPlayerHelper musicPlayerHelper = new MusicPlayerHelper(
                                        SpokenWorkDetailsActivity.this,
                                        SpokenWorkDetailsActivity.this, i, 3);
                                musicPlayerHelper
                                        .setListener(workSpokenAdapter);
                                groupHelpers.add(musicPlayerHelper);
                            }
                            playerHelpers.add(groupHelpers);
                            playPositions.put(i, 0);
                        }

                        // Ends the loading dialog started by updateData once the views are bound.
                        LoadingDialogUtils.hideLoading();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Online, this fetches fresh data. Offline, it looks up the cache with the same three keys the
     * request uses; if nothing is cached, the list stays empty and only the network-problem view
     * is shown.
     */
    private void loadData() {
        if (isNetConneted) {
            updateData();
            netProblemView.setVisibility(View.GONE);
        } else {
            // Offline: show the cached report if there is one
            Map<String, String> params = new HashMap<String, String>();
            params.put(RequestKeys.SERVER_UUID, serverUuid);
            params.put("work_id", workId);
            params.put("spoken_id", spokenId);
            // Stored in the field so that player and musicCompletion can read item URLs from a
            // cached report as well.
            spokenData = StudentCacheDb.querySpoken(SpokenWorkDetailsActivity.this, params);
            if (spokenData != null) {
                Message handlerMsg = handler.obtainMessage();
                handlerMsg.what = MSG_LOAD_DATA;
                handlerMsg.obj = spokenData;
                handler.sendMessage(handlerMsg);
            }
            netProblemView.setVisibility(View.VISIBLE);
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        whichText.setOnClickListener(this);
    }

    /**
     * Sets up the subject popup once; its list stays empty until a successful request fills
     * menuInfoList.
     */
    private void initViews() {
        titleText.setText("报告详情");
        whichText.setText(subjectName);
        whichCheckBox.setEnabled(false);

        menuInfoList = new ArrayList<MenuInfo>();
        popSubjectAdapter = new PopSubjectAdapter(
                SpokenWorkDetailsActivity.this, menuInfoList);
        popupListView.setAdapter(popSubjectAdapter);
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                PopupUtils.dismiss();
                // Players are released before switching, because the new subject's data replaces
                // playerHelpers.
                stopAllPlayers();
                whichText.setText(menuInfoList.get(position).getMenuName());
                // The handler rewrites this text with the new count once the new subject's data is
                // bound.
                numberText.setText(whichText.getText() + "（"
                        + spokenData.getCount() + "组）");
                whichCheckBox.setChecked(false);

                // The chosen menu id becomes the spoken_id of the next request.
                spokenId = menuInfoList.get(position).getMenuId();
                updateData();
            }
        });
    }

    private void readIntentExtras() {
        // The server uuid is sent with every request and cache lookup in this class.
        serverUuid = dataService.getServerUuid();
        workId = getIntent().getStringExtra(AppConstants.RANKING_WORK_ID);
        spokenId = getIntent().getStringExtra(
                AppConstants.RANKING_SUBJECT_ID);
        subjectName = getIntent().getStringExtra(
                AppConstants.RANKING_SUBJECT_NAME);
    }

    /**
     * Posts work_id, spoken_id and the server uuid. On success with code 1001, the data is bound
     * through the handler, passed to ResultRouteDispatcher with the same params, and its menu list
     * replaces the popup's subjects. Any other code shows the server message as a toast, and a
     * non-SpokenData result or a failed request shows the common error. The loading dialog is
     * hidden in every branch.
     */
    public void updateData() {

        final Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(RequestKeys.SERVER_UUID,
                serverUuid);
        paramsMap.put("work_id",
                workId);
        paramsMap.put("spoken_id",
                spokenId);

        String url = dataService.getBaseUrl() + "/spr/mob/stu/work/spokenWorkDetail";
        LoadingDialogUtils.showLoading(this);

        Logger.logInfo(
                "updateData",
                url
                        + "?server_uuid="
                        + serverUuid + "&work_id="
                        + workId + "&spoken_id="
                        + spokenId);

        RequestHelper.postRequest(url,
                paramsMap, 15, SpokenWorkDetailsActivity.this,
                new RequestHelper.ResponseListener() {
                    @Override
                    public void onSuccess(Object ob,
                            HeadersResponse response) {
                        if (ob != null && ob instanceof SpokenData) {
                            spokenData = (SpokenData) ob;
                            if (spokenData.getCode() == 1001) {
                                Message handlerMsg = handler.obtainMessage();
                                handlerMsg.what = MSG_LOAD_DATA;
                                handlerMsg.obj = spokenData;
                                handler.sendMessage(handlerMsg);
                                ResultRouteDispatcher.dispatchResult(
                                        SpokenWorkDetailsActivity.this,
                                        paramsMap,
                                        spokenData.getResultRoute());

                                // Cleared and refilled in place, so popSubjectAdapter keeps the
                                // same list.
                                menuInfoList.clear();
                                menuInfoList.addAll(spokenData
                                        .getMenuInfos());
                                Logger.logInfo(
                                        "mMenuInfoList",
                                        menuInfoList
                                                .toString());
                                popSubjectAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.showToast(
                                        SpokenWorkDetailsActivity.this,
                                        spokenData
                                                .getMessage());
                            }
                        } else {
                            ToastUtil
                                    .showCommonError(SpokenWorkDetailsActivity.this);
                        }
                        LoadingDialogUtils.hideLoading();
                    }

                    @Override
                    public void onFailure() {
                        LoadingDialogUtils.hideLoading();
                        ToastUtil
                                .showCommonError(SpokenWorkDetailsActivity.this);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.work_spoken_details_which:
                // Opens only with at least two subjects; the checkbox is toggled to show the popup
                // is open, and onDismiss clears it.
                if (menuInfoList != null && menuInfoList.size() > 1) {
                    whichCheckBox.setChecked(!whichCheckBox.isChecked());
                    PopupUtils.showPopupOutsideTouch(popupView, whichText,
                            false, this, true);
                }
                break;

            case R.id.include_title_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDismiss() {
        whichCheckBox.setChecked(false);
    }

    @Override
    public void player(View v, boolean isSelected, int groupPosition) {
        playingView = v;
        workSpokenAdapter.setSelected(groupPosition, isSelected);
        workSpokenAdapter.notifyDataSetChanged();

        playerHelpers.get(groupPosition).get(playPositions.get(groupPosition))
                .setProgressBar(new ProgressBar(SpokenWorkDetailsActivity.this));
        // The tapped view becomes the play button of the helper about to play.
        playerHelpers.get(groupPosition).get(playPositions.get(groupPosition))
                .setPlayButton(v);

        if (playingGroup != -1) {
            if (playingGroup != groupPosition) {
                // 如果正在播放的条目和当前条目非同一项，停止正在播放的语音，同时将当前条目的播放位置重置为0
                playerHelpers.get(playingGroup)
                        .get(playPositions.get(playingGroup)).release();
                playPositions.put(groupPosition, 0);
            }
        }
        // Recorded only after the check above, so that check compares against the section that was
        // playing before this tap.
        playingGroup = groupPosition;
        playerHelpers
                .get(groupPosition)
                .get(playPositions.get(groupPosition))
                .play(spokenData
                        .getSections()
                        .get(groupPosition)
                        .getItems()
                        .get(playPositions.get(groupPosition))
                        .getItemUrl(), 10, true, 0,
                        0);
    }

    /**
     * 停止所有的语音练习
     */
    private void stopAllPlayers() {
        // playerHelpers is null until the first data is bound, so there is nothing to release
        // before then.
        if (playerHelpers != null) {
            for (int i = 0; i < playerHelpers.size(); i++) {
                for (int j = 0; j < playerHelpers.get(i).size(); j++) {
                    playerHelpers.get(i).get(j).release();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAllPlayers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAllPlayers();
        resetPlayPositions(playingGroup);
        if (workSpokenAdapter != null) {
            workSpokenAdapter.clearSelection();
        }
    }

    /**
     * Only a non-negative index resets anything, and the section skipped is playingGroup; a null
     * argument resets every section. For example, with three sections and playingGroup 1, sections
     * 0 and 2 go back to item 0 and section 1 keeps its place.
     */
    private void resetPlayPositions(Integer exceptGroup) {
        if (exceptGroup == null) {
            for (int i = 0; i < spokenData.getSections().size(); i++) {
                playPositions.put(i, 0);
            }
        } else if (exceptGroup.intValue() >= 0) {
            for (int i = 0; i < spokenData.getSections().size(); i++) {
                if (i != playingGroup) {
                    playPositions.put(i, 0);
                }
            }
        }
    }

    @Override
    public void musicCompletion(int groupPosition, int state, int is_completed) {
        if (playingGroup == groupPosition) {
            if (is_completed == 1) {
                // Play the next item of the group until the last one is done
                if (state == 3
                        && playPositions.get(groupPosition) < spokenData
                                .getSections().get(groupPosition).getItems()
                                .size() - 1) {
                    // Advance first, so every lookup below addresses the next item's helper and
                    // URL.
                    playPositions.put(groupPosition,
                            playPositions.get(groupPosition) + 1);
                    playerHelpers
                            .get(groupPosition)
                            .get(playPositions.get(groupPosition))
                            .setProgressBar(
                                    new ProgressBar(
                                            SpokenWorkDetailsActivity.this));
                    // The next helper reuses the button of the tapped section, stored in
                    // playingView.
                    playerHelpers.get(groupPosition)
                            .get(playPositions.get(groupPosition))
                            .setPlayButton(playingView);

                    Logger.logInfo(
                            "playPosition",
                            "group:"
                                    + groupPosition
                                    + " position:"
                                    + String.valueOf(playPositions
                                            .get(groupPosition)));
                    playerHelpers
                            .get(groupPosition)
                            .get(playPositions.get(groupPosition))
                            .play(spokenData
                                    .getSections()
                                    .get(groupPosition)
                                    .getItems()
                                    .get(playPositions.get(groupPosition))
                                    .getItemUrl(),
                                    10, true, 0, 0);
                } else if (state == 3
                        && playPositions.get(groupPosition) == spokenData
                                .getSections().get(groupPosition).getItems()
                                .size() - 1) {
                    // Last item finished: the section's selection is cleared and it is rewound, so
                    // a new tap starts from the first item.
                    workSpokenAdapter.setSelected(groupPosition, false);
                    workSpokenAdapter.notifyDataSetChanged();
                    playPositions.put(groupPosition, 0);
                }
            } else {
                // An is_completed value other than 1 ends the section's sequence and rewinds it.
                workSpokenAdapter.setSelected(groupPosition, false);
                workSpokenAdapter.notifyDataSetChanged();
                playPositions.put(groupPosition, 0);
            }
        }
    }

    @Override
    public void onNetChanged() {
        super.onNetChanged();
        if (NetworkUtils.isNetworkAvailable(SpokenWorkDetailsActivity.this)) {
            netProblemView.setVisibility(View.GONE);
        } else {
            netProblemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dissMissNoNetWorn() {
        super.dissMissNoNetWorn();
        netProblemView.setVisibility(View.GONE);
    }
}
