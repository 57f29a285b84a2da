/*
 * Opens a full-screen scratch pad. onContentViewSet adapts the layout and looks up four buttons
 * and the drawing view, and onClick maps each button's id to undo, redo or clear on the
 * ScrawlView, or closes the screen. The drawing itself is held by scrawlView, and this activity
 * keeps no drawing state of its own.
 */
package com.js.student.platform.base.activity.work.doWork;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.js.student.platform.R;
import com.js.student.platform.util.ScreenAdapter;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.view.ScrawlView;

/**
 * 草稿纸Activity
 */
public class ScribblingPadActivity extends BaseActivity {
    /**
     * 撤销按钮
     */
    private ImageView undoButton;
    /**
     * 恢复按钮
     */
    private ImageView redoButton;
    /**
     * 清除涂鸦按钮
     */
    private ImageView clearButton;
    /**
     * 关闭按钮
     */
    private ImageView closeButton;
    /**
     * 涂鸦视图
     */
    private ScrawlView scrawlView;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scribbling_pad);
    }

    @Override
    protected void onContentViewSet(){
        // 自适应
        ViewGroup rootView = (ViewGroup)findViewById(R.id.scribbling_pad_root);
        // The whole view tree is adapted to the screen before the buttons are looked up and wired.
        ScreenAdapter.adaptViewTreeDefault(rootView);
        clearButton = (ImageView)findViewById(R.id.scribbling_pad_btn_clear);
        undoButton = (ImageView)findViewById(R.id.scribbling_pad_btn_undo);
        redoButton = (ImageView)findViewById(R.id.scribbling_pad_btn_redo);
        closeButton = (ImageView)findViewById(R.id.scribbling_pad_btn_close);
        scrawlView = (ScrawlView)findViewById(R.id.scribbling_pad_scrawlView);
        // 点击事件初始化
        setListeners();
        initHandler();
    }

    /**
     * 点击事件初始化
     */
    private void setListeners(){
        // All four buttons share this activity's onClick and are told apart by view id.
        clearButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void initHandler(){

    }

    @Override
    public void onClick(View v){

        // Each id calls exactly one action, and an unmatched id does nothing.
        switch(v.getId()){
            case R.id.scribbling_pad_btn_undo:
                // 撤销
                scrawlView.undo();
                break;
            case R.id.scribbling_pad_btn_redo:
                // 恢复
                scrawlView.redo();
                break;
            case R.id.scribbling_pad_btn_clear:
                // 清除涂鸦
                scrawlView.clear();
                break;
            case R.id.scribbling_pad_btn_close:
                // 关闭草稿纸
                finish();
                break;
        }
    }
}
