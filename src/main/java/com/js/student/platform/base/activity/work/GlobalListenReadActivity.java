/*
 * Runs a whole-section read-aloud exercise: after a three-second countdown the adapter records the
 * learner sentence by sentence, and once it reports the result the page can show an average score
 * and switches to a play-all control. Input arrives through intent extras (unit position, spoken
 * unit and a path string) and is handed to ReadSentenceAdapter, which calls back into this
 * activity through the listen-over, record-over and volume listener interfaces it implements. A
 * Timer thread and the volume callbacks post messages to uiHandler so that views change only on
 * the main thread. The flags finished, hasError and listenOver decide what leaving the page
 * returns and what onPause stops.
 */
package com.js.student.platform.base.activity.work;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.ReadSentenceAdapter;
import com.js.student.platform.base.bean.SpokenUnit;
import com.js.student.platform.base.listener.ListenOverCallback;
import com.js.student.platform.base.listener.RecordOverCallback;
import com.js.student.platform.base.listener.VolumeRecordOverListener;
import com.js.student.platform.base.listener.YzsVolumeListener;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.DialogHelper;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.utils.VoiceRecorder;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 全局型跟读
 */

public class GlobalListenReadActivity extends BaseActivity
   implements ListenOverCallback,RecordOverCallback,VolumeRecordOverListener,YzsVolumeListener{

   private ImageView backButton;              //返回按钮

   private RelativeLayout controlsLayout;     //播放控件布局
   private ImageView playAllButton;           //全部播放按钮
   private ImageView volumeImage;             //音量图标
   private TextView titleText;                //标题
   private TextView playAllText;              //全部播放文字
   private ProgressBar soundProgress;         //全部播放进度条
   private ListView listView;                 //句列表
   private SpokenUnit content;                //题目信息
   private ReadSentenceAdapter adapter;       //适配器
   /**
    * Echoed back in the result intent when the page exits after a successful attempt.
    */
   private int position;                      //题的位置

   private DialogHelper readDialog;           //离开提示dialog

   private AlertDialog countdownDialog;       //倒计时dialog
   private TextView countdownText;            //倒计时数字
   private ImageView countdownIcon1;          //倒计时圆1
   private ImageView countdownIcon2;          //倒计时圆2
   private ImageView countdownIcon3;          //倒计时圆3

   private final int lowState=0;
   private final int highState=1;

   private Boolean hasError=false;           //评测是否出错
   /**
    * Set in handleRecordResult whatever the state. Until then, onPause and handleExit treat the
    * page as still recording.
    */
   private Boolean finished=false;            //是否录制完成
   /**
    * Cleared on each accepted play-all click and set by onListenOver. onPause resets playback only
    * while it is false.
    */
   private Boolean listenOver=false;          //是否已播放

   /**
    * Per-sentence text and score strings from the last state-200 result, keyed 0 to n-1. Both are
    * put into the result intent on a successful exit.
    */
   private HashMap<Integer, SpannableString> scoreSpans;
   private HashMap<Integer, String> scoreTexts;
   /**
    * Taken from the REVIEWING_WORK_ID extra and passed to the adapter and to
    * VoiceRecorder.areAllCached as the location of the recordings.
    */
   private String filePath;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_global_listen_read);
   }

   @Override
   protected void onContentViewSet() {
      ScreenAdapter.adaptViewTreeDefault((RelativeLayout) findViewById(R.id.global_listen_read_root));

      backButton = ((ImageView)findViewById(R.id.signaltext_back));
      controlsLayout=((RelativeLayout)findViewById(R.id.activity_global_listen_read_controls));
      playAllButton=((ImageView)findViewById(R.id.activity_global_listen_read_playall));
      volumeImage=((ImageView)findViewById(R.id.activity_global_listen_read_recording));
      titleText=((TextView)findViewById(R.id.signaltext_title));
      playAllText=((TextView)findViewById(R.id.activity_global_listen_read_playall_text));
      soundProgress=((ProgressBar)findViewById(R.id.activity_global_listen_read_sound_progress));
      listView= (ListView) findViewById(R.id.activity_global_listen_read_list);

      // Extras must be read before initAdapter, which is given position, content and filePath.
      // showCountdown runs last because its final tick calls adapter.startCurrentRecord.
      readIntentExtras();
      initTitle();
      setListeners();
      initAdapter();
      showCountdown();
   }

   private void setListeners(){
      backButton.setOnClickListener(this);
      playAllButton.setOnClickListener(this);
   }

   private void initTitle(){
      titleText.setText("全节跟读");
   }

   private void initAdapter(){
      // This activity is passed three times, once for each listener interface it implements, so
      // the adapter's callbacks land in the methods below.
      adapter = new ReadSentenceAdapter(this,dataService.getServerUuid(),filePath, position,content, listView,this,this,this);
      listView.setAdapter(adapter);
   }

   private void readIntentExtras(){
      Intent intent=getIntent();
      // Defaults to 0 when the extra is missing.
      position=intent.getIntExtra(AppConstants.REVIEWING_UNIT_POSITION,0);
      content= (SpokenUnit) intent.getSerializableExtra(AppConstants.REVIEWING_SPOKEN_LIST_UNIT);
      filePath=intent.getStringExtra(AppConstants.REVIEWING_WORK_ID);
   }

   //音量图标变化
   public void resetVolume(int vol)
   {
      // Thirty-eight icons ordered from btn38 down to btn1, so a louder volume picks a
      // lower-numbered drawable.
      int icon[]={R.drawable.play_icon_btn38,R.drawable.play_icon_btn37,R.drawable.play_icon_btn36,R.drawable.play_icon_btn35,R.drawable.play_icon_btn34,
              R.drawable.play_icon_btn33,R.drawable.play_icon_btn32,R.drawable.play_icon_btn31,R.drawable.play_icon_btn30,R.drawable.play_icon_btn29,
              R.drawable.play_icon_btn28,R.drawable.play_icon_btn27,R.drawable.play_icon_btn26,R.drawable.play_icon_btn25,R.drawable.play_icon_btn24,
              R.drawable.play_icon_btn23,R.drawable.play_icon_btn22,R.drawable.play_icon_btn21,R.drawable.play_icon_btn20,R.drawable.play_icon_btn19,
              R.drawable.play_icon_btn18,R.drawable.play_icon_btn17,R.drawable.play_icon_btn16,R.drawable.play_icon_btn15,R.drawable.play_icon_btn14,
              R.drawable.play_icon_btn13,R.drawable.play_icon_btn12,R.drawable.play_icon_btn11,R.drawable.play_icon_btn10,R.drawable.play_icon_btn9,
              R.drawable.play_icon_btn8,R.drawable.play_icon_btn7,R.drawable.play_icon_btn6,R.drawable.play_icon_btn5,R.drawable.play_icon_btn4,
              R.drawable.play_icon_btn3,R.drawable.play_icon_btn2,R.drawable.play_icon_btn1
      };
      // Each icon covers 100/38 ≈ 2.63 volume points. For vol 50, 50/2.63 rounds to 19, giving
      // btn19, and vol 0 gives index 0, which is btn38.
      double d = 100.0/icon.length;
      int i = (int)Math.round(vol/d);
      //音量接近100时下标不能越界
      int index=Math.min(i, icon.length-1);
      volumeImage.setImageResource(icon[index]);
   }

   //倒计时Dialog
   private void showCountdown(){
      // Consuming the first back-key event, together with setCancelable(false), keeps the
      // countdown from being dismissed before recording starts.
      DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
         @Override
         public boolean onKey(DialogInterface dialog, int keyCode,
                              KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
               return true;
            }
            return false;
         }
      };
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setCancelable(false).setOnKeyListener(keyListener);
      View v = View.inflate(this, R.layout.dialog_countdown, null);
      countdownDialog = builder.create();
      countdownDialog.setView(v);
      // A transparent window background leaves only the inflated layout visible.
      countdownDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
      ScreenAdapter.adaptViewTreeDefault((RelativeLayout) v.findViewById(R.id.dialog_countdown_root));
      countdownText = ((TextView)v.findViewById(R.id.dialog_countdown_tv));
      countdownIcon1 =((ImageView)v.findViewById(R.id.dialog_countdown_iv1));
      countdownIcon2 =((ImageView)v.findViewById(R.id.dialog_countdown_iv2));
      countdownIcon3 =((ImageView)v.findViewById(R.id.dialog_countdown_iv3));
      countdownDialog.show();
      // The task fires at 0, 1000, 2000 and 3000 ms with arg1 3, 2, 1, 0. After sending 0, i drops
      // to -1 and the timer is cancelled. Views are only touched in uiHandler, which runs on the
      // main thread the activity was created on, not on the Timer thread.
      final Timer timer = new Timer();
      timer.schedule(new TimerTask() {
         int i=3;
         @Override
         public void run() {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1=i;
            uiHandler.sendMessage(msg);
            i--;
            if (i < 0) {
               timer.cancel();
            }
         }
      }, 0, 1000);
   }

   /**
    * Reuses the countdownDialog field, so after this call the field refers to the result dialog.
    * The countdown dialog was already dismissed at tick 0.
    */
   private void showResultDialog(Map<Integer, String> texts){
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setCancelable(false);
      View v = View.inflate(this, R.layout.dialog_global_read_result, null);
      countdownDialog = builder.create();
      countdownDialog.setView(v);
      countdownDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
      ScreenAdapter.adaptViewTreeDefault((RelativeLayout) v.findViewById(R.id.dialog_global_read_root));
      TextView resultTv= (TextView) v.findViewById(R.id.dialog_global_read_result_tv);
      ImageView close= (ImageView) v.findViewById(R.id.dialog_global_read_result_close);
      resultTv.setText("总分数："+averageScore(texts));
      close.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            countdownDialog.dismiss();
         }
      });
      countdownDialog.show();;
   }

   /**
    * Sums the score strings for keys 0 to size-1 and divides with integer division, so the
    * remainder is dropped before Math.round. For example, 80 and 85 give 165/2 = 82. Every key
    * from 0 must map to a parseable integer, and an empty map divides by zero.
    */
   private int averageScore(Map<Integer, String> texts){
      int score=0;
      for(int i=0;i<texts.size();i++){
         score=score+Integer.parseInt(texts.get(i));
      }
      score=Math.round(score/texts.size());
      return score;
   }

   /**
    * Swaps the volume meter for the play-all button, its label and the progress bar on a white
    * background.
    */
   private void showPlayAllLayout(){
      controlsLayout.setBackgroundColor(Color.WHITE);
      volumeImage.setVisibility(View.GONE);
      playAllButton.setVisibility(View.VISIBLE);
      playAllText.setVisibility(View.VISIBLE);
      soundProgress.setVisibility(View.VISIBLE);
   }

   private void handleRecordResult(int state,
                                   HashMap<Integer, SpannableString> scoreSpans,
                                   HashMap<Integer, String> scoreTexts) {
      // Set first, so even a failed attempt counts as done for onPause and handleExit. An open
      // leave dialog is closed because there is nothing left to confirm.
      finished=true;
      if(readDialog!=null && readDialog.getDialog().isShowing()){
         readDialog.getDialog().dismiss();
      }
      // 200 is the success state. Any other state is turned into a toast by
      // VoiceRecorder.getErrorMessage and marks hasError.
      if (state == 200) {

         this.scoreSpans = scoreSpans;
         this.scoreTexts = scoreTexts;
         // A complete result has one score per sentence in content.getDetails(). A size mismatch,
         // or a null entry at any index from 0 to n-1, marks hasError, shows the network toast and
         // skips the dialog.
         if(scoreTexts.size()== content.getDetails().size()){
            for(int i = 0; i < scoreTexts.size(); i++){
               if(scoreTexts.get(i) == null){
                  hasError=true;
                  ToastUtil.showToast(this, "评测失败，请检查网络重试！");
                  return;
               }
            }
            // The dialog appears only if this activity is at the top of the running task, matched
            // by its full class name. Otherwise the scores are still kept for the exit result.
            if(isTopActivity(this,"com.js.student.platform.base.activity.work.GlobalListenReadActivity")){
               showResultDialog(scoreTexts);
            }
            return;
         }
         hasError=true;
         ToastUtil.showToast(this, "评测失败，请检查网络重试！");
      } else {
         hasError=true;
         ToastUtil.showToast(this, VoiceRecorder.getErrorMessage(state));
      }
   }

   //判断当前Activity是否位于栈顶
   private boolean isTopActivity(Context context,String activityName){
      boolean isTop=false;
      if(context==null||TextUtils.isEmpty(activityName)){
         return isTop;
      }
      ActivityManager am=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.RunningTaskInfo> list=am.getRunningTasks(1);
      if(list!=null&&list.size()>0){
         ComponentName cpn=list.get(0).topActivity;
         Logger.logInfo("className", cpn.getClassName());
         if(activityName.equals(cpn.getClassName())){
            isTop=true;
         }
      }
      return isTop;
   }

   /**
    * Stops both playback and recording first. After a finished attempt it sets REVIEWING_CODE_300
    * and finishes, with empty data on error or with position, adapter section, spans and scores
    * otherwise. Before the attempt is finished it asks for confirmation instead.
    */
   private void handleExit(){
      adapter.stopListening();
      adapter.stopRecording();
      if (finished) {
         if (hasError) {
            Intent data = new Intent();
            setResult(AppConstants.REVIEWING_CODE_300, data);
            finish();
         } else {
            Intent data = new Intent();
            data.putExtra(AppConstants.REVIEWING_UNIT_POSITION, position);
            data.putExtra(AppConstants.REVIEWING_SPOKEN_LIST_UNIT, adapter.getSection());
            data.putExtra(AppConstants.REVIEWING_UNITS, scoreSpans);
            data.putExtra(AppConstants.REVIEWING_SCORES, scoreTexts);
            setResult(AppConstants.REVIEWING_CODE_300, data);
            finish();
         }
      } else {
         readDialog = new DialogHelper(this);
         readDialog.setConfirmListener(new DialogHelper.ConfirmListener() {

            @Override
            public void onYesClick() {
               // Because recording was stopped above, the yes callback restarts recording of the
               // current sentence, while the cancel callback closes the page.
               adapter.startCurrentRecord();
            }

            @Override
            public void onCancelClick() {
               finish();
            }
         });
         readDialog.showSelfDefineDialog("离开提醒", "确定离开吗？", "取消", "离开");
      }
   }

   /**
    * what 0 is a countdown tick from showCountdown, with arg1 counting 3 down to 0. what 1 carries
    * a volume level from onYzsVolumeChange.
    */
   Handler uiHandler = new Handler() {
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         switch (msg.what) {
            case 0:
               // Ticks that come after onPause finished the page start nothing.
               if (isFinishing()) {
                  break;
               }
               int countdown=msg.arg1;
               if (countdown == 3) {
                  countdownIcon1.setVisibility(View.VISIBLE);
                  countdownIcon2.setVisibility(View.GONE);
                  countdownIcon3.setVisibility(View.GONE);
                  countdownText.setText("3");
               } else if (countdown == 2) {
                  countdownIcon1.setVisibility(View.GONE);
                  countdownIcon2.setVisibility(View.VISIBLE);
                  countdownIcon3.setVisibility(View.GONE);
                  countdownText.setText("2");
               } else if (countdown == 1) {
                  countdownIcon1.setVisibility(View.GONE);
                  countdownIcon2.setVisibility(View.GONE);
                  countdownIcon3.setVisibility(View.VISIBLE);
                  countdownText.setText("1");
               } else if (countdown == 0) {
                  // Tick 0 closes the countdown and starts recording the current sentence.
                  countdownDialog.dismiss();
                  adapter.startCurrentRecord();
               }
               break;
            case 1:
               int vol=msg.arg1;
               resetVolume(vol);
               break;
            default:
               break;
         }
      };
   };

   @Override
   protected void onPause() {
      super.onPause();
      // Leaving the page mid-recording, or before the countdown ends, stops recording, returns
      // REVIEWING_CODE_300 with empty data and closes the page, so there is no resume.
      if (!finished) {
         adapter.stopRecording();
         Intent data = new Intent();
         setResult(AppConstants.REVIEWING_CODE_300, data);
         finish();
      }
      // After recording, a play-all run that is still going is stopped, the button is unselected
      // and the progress bars are reset.
      if(finished&&!listenOver){
         playAllButton.setSelected(false);
         adapter.stopListening();
         adapter.resetProgressBars();
      }
   }

   @Override
   public void onRecordOver(int state, HashMap<Integer, SpannableString> scoreText, HashMap<Integer, String> score) {
      // The layout switches for every state, so the play-all controls show even after a failed
      // evaluation.
      showPlayAllLayout();
      handleRecordResult(state,scoreText,score);
   }

   @Override
   public void onListenOver() {
      // Marks play-all as complete so onPause leaves the progress bars alone. Unselecting the
      // button makes the next click start over with startListening.
      listenOver=true;
      playAllButton.setSelected(false);
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()){
         case R.id.signaltext_back:
            handleExit();
            break;
         case R.id.activity_global_listen_read_playall:
            // Play-all is accepted only before playback has moved past sentence 0, or while the
            // current sentence's player exists (playing or paused). It also needs a network and at
            // least 200 ms since the last accepted click.
            if(adapter.currentIndex==0||(adapter.currentIndex!=0&&adapter.listenPlayers.get(adapter.currentIndex).hasPlayer())){
               if(NetworkUtils.isNetworkAvailable(this)&& CommonUtils.isIntervalElapsed(200L)){
                  listenOver=false;
                  togglePlay(v);
               }
            }
            break;
      }
   }

   private void togglePlay(View v) {
      //判断录音文件是否完整
      VoiceRecorder voiceRecorder=new VoiceRecorder();
      // Playback runs only when every sentence in content.getDetails() has a cached recording
      // under filePath. Otherwise a toast asks the learner to record again and the selection stays
      // unchanged.
      if ( voiceRecorder.areAllCached(content.getDetails(), filePath)) {
         // An unselected button starts a full run through startListening, and a selected one calls
         // playCurrentSentence. The selection then flips, which tracks which of the two the next
         // click does.
         if (!v.isSelected()) {
            adapter.startListening();
         } else {
            adapter.playCurrentSentence();
         }
         v.setSelected(!v.isSelected());
      } else {
         ToastUtil.showToast(this, "录制文件不完整。请重新全局朗读");
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // The hardware back key goes through handleExit like the on-screen back button and is always
      // consumed.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         handleExit();
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public void onYzsVolumeChange(int status, int vol) {
      // Goes through uiHandler so the icon is changed on the main thread.
      Message msg=Message.obtain();
      msg.what=1;
      msg.arg1=vol;
      uiHandler.sendMessage(msg);
   }

   @Override
   public void onVolumeRecordOver() {
      // When volume recording ends, the meter is reset to the fixed play_icon_btn image.
      volumeImage.setImageResource(R.drawable.play_icon_btn);
   }
}
