/*
 * A compound input made of a plain EditText and a password EditText, only one shown at a time,
 * plus a clear button and an underline divider inflated from a layout. Text, hint, line count and
 * enabled state are applied to both fields, so switching modes keeps them in step. Focus changes
 * drive the visuals: gaining focus tints the divider, shows the clear button when either field has
 * text and attaches a fresh watcher, and losing focus greys the divider and hides the button. The
 * watcher reports the visible field's text to the TextChangeListener and toggles the clear button.
 */
package com.js.student.platform.base.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.js.student.platform.R;

/**
 * @describe: 含有清除功能的编辑框
 */
public class EditTextDelLine extends LinearLayout {

    /**
     * Last text the watcher read, taken from whichever field passwordMode marks as visible.
     */
    private String text;
    private EditText editText;
    private EditText passwordEditText;
    private Button clearButton;
    private View divider;
    private boolean passwordMode = false;
    /**
     * The single watcher currently attached to both fields; it is replaced on each focus gain.
     */
    private TextChangeWatcher textWatcher;

    public interface TextChangeListener {
        void onTextChange(String s);
    }

    /**
     * Delegates to the attribute constructor so the layout is inflated and the child fields are
     * set.
     */
    public EditTextDelLine(Context context) {
        this(context, null);
    }

    public EditTextDelLine(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates into this LinearLayout itself, so the ids below are found among its own
        // children.
        LayoutInflater.from(context).inflate(R.layout.edittext_del_line, this);
        editText = (EditText) findViewById(R.id.include_edit);
        passwordEditText = (EditText) findViewById(R.id.include_edit_password);
        clearButton = (Button) findViewById(R.id.include_edit_btn_clear);
        divider = (View) findViewById(R.id.include_edit_line);

        bindClearButton();
    }

    public void bindClearButton() {
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged on any attached watcher, which reports an empty
                // string and hides the button.
                editText.setText("");
                passwordEditText.setText("");
            }
        });
    }

    /**
     * The listener is wired in only through the focus watchers, so nothing is reported until a
     * field first gains focus.
     */
    public void setEditTextListener(TextChangeListener listener) {
        editText.setOnFocusChangeListener(new FocusWatcher(listener));
        passwordEditText.setOnFocusChangeListener(new FocusWatcher(listener));
    }

    public void setEditHint(Integer id) {
        editText.setHint(id);
        passwordEditText.setHint(id);
    }

    public void setViewVisible(Boolean flag) {
        if (flag) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
    }

    public void setClearVisible(Boolean flag) {
        if (flag) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    public void setEditLines(Integer lines) {
        editText.setLines(lines);
        passwordEditText.setLines(lines);
    }

    /**
     * Only changes which field is shown and which one the watcher reads; text typed into one field
     * is not copied to the other.
     */
    public void setmEditInputType(boolean passwordMode) {
        this.passwordMode = passwordMode;
        if (passwordMode) {
            editText.setVisibility(View.GONE);
            passwordEditText.setVisibility(View.VISIBLE);
        } else {
            editText.setVisibility(View.VISIBLE);
            passwordEditText.setVisibility(View.GONE);
        }
    }

    public void setmEditText(String text) {
        editText.setText(text);
        passwordEditText.setText(text);
    }

    public void setEditEnabled(boolean enabled) {
        editText.setEnabled(enabled);
        passwordEditText.setEnabled(enabled);
    }

    class FocusWatcher implements OnFocusChangeListener {

        private TextChangeListener listener;

        public FocusWatcher(TextChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // The clear button appears if either field holds any text.
                if ((editText.getText().length() != 0 && !editText.getText().toString().equals(""))
                        || (passwordEditText.getText().length() != 0 && !passwordEditText.getText().toString().equals(""))) {
                    clearButton.setVisibility(View.VISIBLE);
                }
                divider.setBackgroundResource(R.color.color_0dc5c5);
                // On each focus gain the previous watcher is removed before a new one is added.
                editText.removeTextChangedListener(textWatcher);
                passwordEditText.removeTextChangedListener(textWatcher);
                // Removing first means repeated focus gains do not stack watchers that would
                // report each edit more than once.
                textWatcher = new TextChangeWatcher(listener);
                editText.addTextChangedListener(textWatcher);
                passwordEditText.addTextChangedListener(textWatcher);
            } else {
                divider.setBackgroundResource(R.color.color_b5b5b5);
                clearButton.setVisibility(View.GONE);
            }

        }
    }

    class TextChangeWatcher implements TextWatcher {
        private TextChangeListener listener;

        public TextChangeWatcher(TextChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text comes from the field passwordMode selects, not from the Editable passed in.
            if (passwordMode) {
                text = passwordEditText.getText().toString();
            } else {
                text = editText.getText().toString();
            }
            if (listener != null) {
                listener.onTextChange(text);
            }
            // Non-empty text shows the clear button and empty text hides it, even while the field
            // keeps focus.
            if (text.length() != 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else if (text.length() == 0 || text.equals("")) {
                clearButton.setVisibility(View.GONE);
            }
        }
    }


}
