/*
 * Builds an editable list in which each row is one security question, given as a list of
 * ContactInfo options, and collects the answers. Three lists share one index: questions, answers
 * (one SaveSecurityItem per question, handed out by getAnswers) and answerTexts (the raw text
 * typed for each row). Each bind restores the row's raw text and sets the question id to the first
 * option's phone value. It then installs a spinner listener that can replace that id, hides the
 * spinner, and shows the first option's email value as the title. A per-row AnswerTextWatcher
 * copies each edit into answerTexts, and the trimmed edit into the answer item.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.ContactInfo;
import com.js.student.platform.base.bean.SaveSecurityItem;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

/**
 * 作用：设置密保页面关联问题列表的行和列(可编辑的适配器)
 */

public class SecurityQuestionEditAdapter extends BaseAdapter {

    private Context context;
    ArrayList<ArrayList<ContactInfo>> questions;    // 所有问题和答案
    /**
     * One item is created per question in the constructor. A question added to the list afterwards
     * has no item, so get(position) on it throws an IndexOutOfBoundsException.
     */
    private ArrayList<SaveSecurityItem> answers;    // 问题ID和答案
    // Untrimmed text typed for each question, at the same index as in questions
    private ArrayList<String> answerTexts;

    // ViewHolder
    private EditViewHolder holder;
    private LayoutInflater inflater;

    // --------------------------------- 构造器 --------------------------------

    /**
     * @param questions：问题，每个问题下面有多个预设选项
     */
    public SecurityQuestionEditAdapter(Context context, ArrayList<ArrayList<ContactInfo>> questions) {
        this.context = context;
        this.questions = questions;

        answers = new ArrayList<>();
        answerTexts = new ArrayList<>();
        // Calls size() on the argument, so a null list throws here. The loop leaves both parallel
        // lists the same length as questions.
        for (int i = 0; i < questions.size(); i++) {
            SaveSecurityItem item = new SaveSecurityItem();
            answers.add(item);
            answerTexts.add("");
        }
    }

    /**
     * Returns the live list. The watchers and spinner listeners keep updating these items after it
     * is handed out.
     */
    public ArrayList<SaveSecurityItem> getAnswers() {
        return answers;
    }

    @Override
    public int getCount() {
        // Row count comes from questions, which matches the parallel lists only while its size is
        // unchanged.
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
        // This field holds only the holder of the row bound most recently. For a recycled row, the
        // new holder is replaced by the one in the tag.
        holder = new EditViewHolder();
        if (convertView == null) {
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_forget_pwd_quest, null);
            LinearLayout root = (LinearLayout) convertView.findViewById(R.id.item_forget_pwd_quest_root);
            ScreenAdapter.adaptViewTreeDefault(root);
            holder.titleView  = (TextView) convertView.findViewById(R.id.item_forget_pwd_quest_title);
            holder.spinner = (Spinner) convertView.findViewById(R.id.item_forget_pwd_quest_spinner);
            holder.answerEdit = (EditText) convertView.findViewById(R.id.item_forget_pwd_quest_text);
            // Added only when the row is inflated. The watcher writes to the answer at the
            // position set on each bind.
            holder.watcher = new AnswerTextWatcher(position);
            holder.answerEdit.addTextChangedListener(holder.watcher);
            convertView.setTag(holder);

        } else {
            holder = (EditViewHolder) convertView.getTag();
        }

        // The watcher is pointed at this position before setText. The afterTextChanged call that
        // setText triggers then writes into this row's slots. It stores the same text that was
        // just loaded, so nothing changes.
        holder.watcher.position = position;
        String text = answerTexts.get(position);
        // setText runs only when the text differs. A row that already shows its answer keeps its
        // cursor and is not written again.
        if (!holder.answerEdit.getText().toString().equals(text)) {
            holder.answerEdit.setText(text);
        }

        ArrayList<ContactInfo> options = questions.get(position);

        // 为 Spinner 设置数据
        ArrayList<String> opts = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            opts.add(options.get(i).getEmail());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, opts);
        holder.spinner.setAdapter(adapter);

        // 初始化问题答案
        answers.get(position).setQuestionId(options.get(0).getPhone());

        // 设置选择问题的监听器
        holder.spinner.setOnItemSelectedListener(new QuestionSelectListener(position, options));

        // Spinner 不显示
        holder.spinner.setVisibility(View.GONE);

        // 设置请选择问题
        holder.titleView.setText(options.get(0).getEmail());

        return convertView;
    }

    class EditViewHolder {
        TextView titleView;
        Spinner spinner;
        EditText answerEdit;
        AnswerTextWatcher watcher;
    }

    class QuestionSelectListener implements AdapterView.OnItemSelectedListener {

        private int position;
        private ArrayList<ContactInfo> questions;

        public QuestionSelectListener(int position, ArrayList<ContactInfo> questions) {
            this.position = position;
            this.questions = questions;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int selectedIndex, long id) {

            // 保存设置的项
            answers.get(position)
                    .setQuestionId(questions.get(selectedIndex).getPhone());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    class AnswerTextWatcher implements TextWatcher {

        /**
         * Not final: getView reassigns it on every bind, so one watcher serves whichever question
         * its row shows.
         */
        private int position;

        public AnswerTextWatcher(int position) {
            super();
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
            // The raw text is kept so a re-bound row shows exactly what was typed, while the saved
            // answer is trimmed. For example, " abc " is stored raw, and the answer becomes "abc".
            answerTexts.set(position, s.toString());
            answers.get(position)
                    .setAnswer(s.toString().trim());
        }
    }

}
