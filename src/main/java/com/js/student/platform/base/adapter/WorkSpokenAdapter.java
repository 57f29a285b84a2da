/*
 * Shows spoken-work sections in an ExpandableListView. Each section is a group with an id, a name
 * and a speaker button. Each of its items is a child row with HTML-rendered content and a score.
 * Per-group flags in selectedStates decide which speaker shows the selected background. A speaker
 * click stores the group in playingPosition and calls the PlayListener with that group's flag.
 * onPlay and onPause, from PlaybackControl, then set the flag at playingPosition and redraw.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.response.SpokenData;
import com.js.student.platform.util.ScreenAdapter;
import com.js.student.platform.base.listener.PlaybackControl;

import java.util.ArrayList;
import java.util.List;

public class WorkSpokenAdapter extends BaseExpandableListAdapter implements
        PlaybackControl {

    private static final String TAG = "WorkSpokenAdapter";

    private Context context;

    private SpokenData spokenWork;

    public WorkSpokenAdapter(Context context, SpokenData spokenWork) {
        super();
        this.context = context;
        this.spokenWork = spokenWork;
        // Starts with one false flag per section. selectedStates is already initialised when this
        // body runs, even though it is declared further down. It must keep exactly one entry per
        // section, because every index into it is a group position.
        for (int i = 0; i < spokenWork.getSections().size(); i++) {
            selectedStates.add(false);
        }

    }

    @Override
    public int getGroupCount() {
        return spokenWork.getSections().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return spokenWork.getSections().get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return spokenWork.getSections().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return spokenWork.getSections().get(groupPosition).getItems()
                .get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.work_spoken_expandable_group, null);
            viewHolder = new ViewHolder();
            RelativeLayout rootLayout = (RelativeLayout) convertView
                    .findViewById(R.id.work_spoken_details_expandable_group_root);
            ScreenAdapter.adaptViewTreeDefault(rootLayout);

            viewHolder.unitView = (TextView) convertView
                    .findViewById(R.id.work_spoken_details_expandable_group_tv_unit);

            viewHolder.scoreView = (TextView) convertView
                    .findViewById(R.id.work_spoken_details_expandable_group_tv_score);

            // 设置点播的小喇叭
            viewHolder.suonaView = (TextView) convertView
                    .findViewById(R.id.work_spoken_details_expandable_group_suona);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getSectionId fills the unit text and getSectionName fills the score text.
        viewHolder.unitView.setText(spokenWork.getSections()
                .get(groupPosition).getSectionId());

        viewHolder.scoreView.setText(spokenWork.getSections()
                .get(groupPosition).getSectionName());

        // Tags the speaker with its group so the click handler can read the position back from the
        // view.
        viewHolder.suonaView.setTag(groupPosition);

        // The background follows the group's flag, so calling notifyDataSetChanged after a flag
        // change redraws every speaker.
        if (selectedStates.get(groupPosition)) {
            viewHolder.suonaView
                    .setBackgroundResource(R.drawable.play_item_o_select);
        } else {
            viewHolder.suonaView
                    .setBackgroundResource(R.drawable.play_item_o_default);
        }

        // 设置监听器
        viewHolder.suonaView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // playingPosition is set before the listener runs, so an onPlay or onPause
                // triggered by this click updates this group's flag.
                playingPosition = groupPosition;
                int myPosition = (Integer) view.getTag();
                playListener.player(view, selectedStates.get(myPosition),
                        (Integer) view.getTag());
            }
        });

        return convertView;
    }

    /**
     * 所有group的状态都变为未选中
     */
    public void clearSelection() {
        // Clears every group's flag and redraws, so all speakers return to the default background.
        for (int i = 0; i < spokenWork.getSections().size(); i++) {
            selectedStates.set(i, false);// 状态为未选中
        }
        notifyDataSetChanged();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.work_spoken_expandable_child, null);
            viewHolder = new ViewHolder();

            RelativeLayout childRoot = (RelativeLayout) convertView
                    .findViewById(R.id.work_spoken_details_expandable_child_root);
            ScreenAdapter.adaptViewTreeDefault(childRoot);

            viewHolder.contentView = (TextView) convertView
                    .findViewById(R.id.work_spoken_details_expandable_child_tv);

            viewHolder.childScoreView = (TextView) convertView
                    .findViewById(R.id.work_spoken_details_expandable_child_score);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 设置题目内容
        viewHolder.contentView.setText(Html.fromHtml(spokenWork.getSections()
                .get(groupPosition).getItems().get(childPosition).getItemId()));

        // 设置分数
        viewHolder.childScoreView.setText(spokenWork.getSections()
                .get(groupPosition).getItems().get(childPosition).getItemName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Shared by group and child rows. Group holders set unitView, scoreView and suonaView, and
     * child holders set contentView and childScoreView.
     */
    class ViewHolder {
        TextView unitView, scoreView, contentView, childScoreView, suonaView;
    }

    /**
     * 是否选中大喇叭
     */
    private List<Boolean> selectedStates = new ArrayList<Boolean>();
    /**
     * Must be set through setPlayListener before any speaker is clicked, because the click handler
     * calls it directly.
     */
    private PlayListener playListener;

    /**
     * The group of the most recent speaker click, which onPlay and onPause act on. It is 0 until
     * the first click.
     */
    private int playingPosition;

    @Override
    public void onPlay() {
        // Marks the last clicked group as playing and redraws, so its speaker shows the selected
        // background.
        selectedStates.set(playingPosition, true);
        notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Clears the last clicked group's flag and redraws, so its speaker returns to the default
        // background.
        selectedStates.set(playingPosition, false);
        notifyDataSetChanged();
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    public interface PlayListener {
        /**
         * Receives the clicked speaker view, that group's current flag and the group position.
         */
        public void player(View view, boolean isSelected, int position);
    }

    /**
     * Clears a single flag without redrawing. The change shows on the next notifyDataSetChanged.
     */
    public void deselect(int position) {
        selectedStates.set(position, false);
    }

    /**
     * Sets the flag at position and clears every other one, so at most one group stays selected.
     * With four sections, position 2 and true give false, false, true, false. No redraw happens
     * here.
     */
    public void setSelected(int position, boolean selecedt) {
        for (int i = 0; i < spokenWork.getSections().size(); i++) {
            if (i == position) {
                selectedStates.set(i, selecedt);
            } else {
                selectedStates.set(i, false);
            }
        }

    }
}
