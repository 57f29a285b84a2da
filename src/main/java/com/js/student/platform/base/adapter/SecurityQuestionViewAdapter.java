/*
 * Lists existing security questions, stored as ContactInfo objects, with an editable answer field
 * per row, and writes edits back into those same objects, which callers read through getQuestions.
 * The email value is the question title, with a numbered label as the fallback. The name value is
 * the answer text. Each row's holder keeps a QuestionTextWatcher whose position follows the
 * question the row currently shows. The list can be null, in which case it is replaced by an empty
 * one.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.ContactInfo;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

/**
 * 作用：设置密保页面关联问题列表的行和列(查看安装保护的适配器)
 */

public class SecurityQuestionViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held without copying, so edits made through the rows change the caller's ContactInfo
     * objects.
     */
    private ArrayList<ContactInfo> questions;

    public SecurityQuestionViewAdapter(Context context, ArrayList<ContactInfo> questions) {
        this.context = context;
        this.questions = questions;

        if (questions == null) {
            this.questions = new ArrayList<>();
        }

    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionViewHolder holder;
        if (convertView == null) {
            holder = new QuestionViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_forget_pwd_quest, null);
            holder.root = (LinearLayout) convertView.findViewById(R.id.item_forget_pwd_quest_root);
            ScreenAdapter.adaptViewTreeDefault(holder.root);
            holder.spinner = (Spinner) convertView.findViewById(R.id.item_forget_pwd_quest_spinner);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_forget_pwd_quest_title);
            holder.answerEdit = (EditText) convertView.findViewById(R.id.item_forget_pwd_quest_text);
            // Created only when the row is inflated. The watcher writes into the ContactInfo at the
            // position bound to this row below.
            holder.watcher = new QuestionTextWatcher(-1);
            convertView.setTag(holder);
        } else {
            holder = (QuestionViewHolder) convertView.getTag();
        }

        // Position starts at -1, so the first bind always enters this block. The watcher is
        // removed before setText, so loading the stored name does not trim it and write it back. A
        // row bound again to the same position keeps its current EditText text.
        if (holder.watcher.position != position) {
            holder.answerEdit.removeTextChangedListener(holder.watcher);
            holder.answerEdit.setText(questions.get(position).getName());
            holder.watcher.position = position;
            // Attached only after the text is loaded and the position set, so every later
            // keystroke updates the question this row shows.
            holder.answerEdit.addTextChangedListener(holder.watcher);
        }

        // 不显示 Spinner
        holder.spinner.setVisibility(View.GONE);

        String title = questions.get(position).getEmail();
        if (CommonUtils.isBlankOrNull(title)) {
            // Positions start at zero, so the first question without a title reads "密保问题0:".
            holder.titleView.setText("密保问题" + position + ":");
        } else {
            holder.titleView.setText(title);
        }

        return convertView;
    }

    /**
     * Returns the live list, including any answers typed so far.
     */
    public ArrayList<ContactInfo> getQuestions() {
        return questions;
    }

    class QuestionViewHolder {
        private LinearLayout root;
        private TextView titleView;
        private Spinner spinner;
        private EditText answerEdit;
        private QuestionTextWatcher watcher;
    }

    // 当密保答案发生改变时同步密保答案，获取输入后的新的密保答案
    class QuestionTextWatcher implements TextWatcher {

        private int position;

        public QuestionTextWatcher(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The answer is stored trimmed while the field keeps the raw text. For example, typing
            // " a " saves "a" as the name.
            questions.get(position).setName(s.toString().trim());
        }
    }

}
