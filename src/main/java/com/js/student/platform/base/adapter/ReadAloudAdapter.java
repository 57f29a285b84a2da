/*
 * Drives a read-aloud exercise over a list of sentences in two runs that share the same rows. In
 * the listening run, startPlay locks list touches and waits for the list to reach the row. It then
 * plays each row's MusicPlayerHelper in turn, and musicCompletion marks the finished row, starts
 * the next and calls onListenOver at the end. In the recording run, startProgressTimer ticks every
 * 100 ms on a Timer thread and posts messages that onPlayMessage handles on the handler's thread,
 * starting and stopping each row's VoiceRecorder once its computed duration has passed. Recording
 * results come back through onYzsSuccess, which turns the score into a star rank; getView reads
 * the states, scores and per-row view maps that the other methods write.
 */
package com.js.student.platform.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.SentencesListInfo;
import com.js.student.platform.base.bean.SectionResult;
import com.js.student.platform.base.listener.ListenOverCallback;
import com.js.student.platform.base.listener.MusicCompletionListener;
import com.js.student.platform.base.listener.RecordListener;
import com.js.student.platform.base.listener.YzsResultListener;
import com.js.student.platform.base.listener.YzsVolumeListener;
import com.js.student.platform.base.utils.MusicPlayerHelper;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.utils.VoiceRecorder;
import com.js.student.platform.base.view.TypeFaceTextView;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ReadAloudAdapter extends BaseAdapter implements MusicCompletionListener , YzsResultListener{

    /**
     * Caches one inflated row's views so getView binds without repeated lookups; defaultTextSize
     * keeps the layout's text size in pixels, for restoring rows that have not started.
     */
    class ReadAloudViewHolder {
		LinearLayout root;
        TypeFaceTextView text;
        ProgressBar progressBar;
        public ImageView star1;
        public ImageView star2;
        public ImageView star3;
        public ImageView star4;
        public ImageView star5;
        LinearLayout starGroup;
        float defaultTextSize;
    }
 
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * One recorder per sentence, keyed by row index 0..n-1 and filled in the constructor.
     */
    private HashMap<Integer, VoiceRecorder> evaluators = new HashMap<Integer, VoiceRecorder>();
    
    private ProgressBar currentProgressBar;
    /**
     * Row being recorded in the recording run; -1 once that run has ended. Volatile because the
     * Timer thread reads it while the handler's thread changes it.
     */
    private volatile int currentIndex = 0;
    /**
     * Elapsed time of the current row, raised by 100 on each tick and compared against
     * maxProgress.
     */
    private volatile int currentProgress = 0;
    /**
     * Duration of the current row from computeDuration, also used as that row's progress bar
     * maximum.
     */
    private volatile int maxProgress;
    /**
     * Row whose recording has started; while it differs from currentIndex, the next row has not
     * begun, and onPlayMessage treats the next message as that row's start.
     */
    private volatile int playingIndex = -1;
    private ArrayList<SentencesListInfo> sentences;
    private RecordListener readAloudListener;
    /**
     * Views last bound to each row by getView, used to restyle a row directly without waiting for
     * a relayout.
     */
    private Map<Integer,TypeFaceTextView> textViews;
    private Map<Integer,ProgressBar> progressBars;
    private Map<Integer,SpannableString> spannableTexts;
    private Map<Integer,LinearLayout> rowLayouts;

    /**
     * One player per sentence, keyed by row index 0..n-1 and created in the constructor.
     */
    public Map<Integer,MusicPlayerHelper> players;
    /**
     * Per-row display state read by getView: 0 for not started, stateQueued for the active row and
     * stateIdle for a finished row.
     */
    private Map<Integer,Integer> states;
    /**
     * Star rank per row: 0 until a result arrives, then 1 to 5.
     */
    private Map<Integer,Integer> scores;
    private final int stateIdle = 1;
    private final int stateQueued = 2;
    private final int stateReady = 3;
    private final int stateActive = 4;
    private final int stateDone = 5;

    private ListenOverCallback listenOverListener;

    private Timer progressTimer;

    private TimerTask progressTimerTask;

    /**
     * Row of the listening run; -1 after that run has ended, which startPlay turns back into 0.
     */
    public  int currentPosition = 0;

    private ListView listView;

    private ImageView headerImage;

    /**
     * Per-row string from getPathsForSegments, handed to the row's player when it starts.
     */
    private Map<Integer,String> sentenceTexts;

    private boolean started = false;

    /**
     * The activity must also implement ListenOverCallback and YzsVolumeListener, since the casts
     * below throw ClassCastException otherwise. All per-row maps are keyed 0..n-1 by sentence
     * index.
     */
    public ReadAloudAdapter(Activity activity, RecordListener readAloudListener, ArrayList<SentencesListInfo> sentences, String taskId, ListView listView, ImageView headerImage) {
        super();
        this.activity = activity;
        this.readAloudListener = readAloudListener;
        this.sentences = sentences;
        this.listenOverListener = (ListenOverCallback) this.activity;
        this.listView = listView;
        this.headerImage = headerImage;
        spannableTexts = new HashMap<Integer, SpannableString>();
        rowLayouts = new HashMap<Integer,LinearLayout>();
        players = new HashMap<Integer,MusicPlayerHelper>();
        states = new HashMap<Integer,Integer>();
        scores = new HashMap<Integer,Integer>();
        textViews = new HashMap<Integer,TypeFaceTextView>();
        progressBars = new HashMap<Integer,ProgressBar>();

        
        for(int i = 0; i < sentences.size(); i++){
        	SentencesListInfo sentence  = sentences.get(i);
            VoiceRecorder recorder = new VoiceRecorder(activity, taskId, sentence.getSentencesId(), sentence.getSentences(),i,i,this, 2);
            recorder.setVolumeListener((YzsVolumeListener)activity);
            evaluators.put(i, recorder);
            spannableTexts.put(i, new SpannableString((sentence.getSentences())));

            MusicPlayerHelper player = new MusicPlayerHelper(activity, this, i, 3);
            players.put(i, player);

            // Every row starts in state 0 with no score, so getView shows default colors and hides
            // the stars.
            states.put(i, 0);
            scores.put(i, 0);
        }
        sentenceTexts = new VoiceRecorder().getPathsForSegments(sentences);
    }

    /**是否在顶部*/
    public  boolean isListAtTop(ListView absListView) {
        // A list with no child laid out yet is not at its top.
        return absListView.getFirstVisiblePosition() == 0 && absListView.getChildAt(0) != null &&
                absListView.getChildAt(0).getTop() == absListView.getPaddingTop();
    }

	 	    /*Handler receive upadte progressbar message*/
    private void onPlayMessage(Message msg) {
    	
        // arg1 is the row and arg2 the progress before this tick. The first message for a row also
        // carries the row's duration in obj; only that message sets the progress from arg2.
        // Messages queued before the row changed or the run ended are dropped.
        if (msg.arg1 != currentIndex || currentIndex < 0)
            return;
        currentIndex = msg.arg1;
        if (msg.obj != null)
            currentProgress = msg.arg2;
        // Each tick adds 100, matching the timer's 100 ms period; a 10-letter sentence gets 2000
        // from computeDuration and so ends after 20 ticks.
        currentProgress += 100;
        
    	//更新item状态和进度条的显示
        if (playingIndex != currentIndex)
        {	
            // Entered once per row, on the message that carries the duration; starts that row's
            // recording and styles it as active.
            playingIndex = currentIndex;

            evaluators.get(currentIndex).startRecording(); 
            
            readAloudListener.onStartRecord(currentIndex);
            // Scrolls to two rows past the active one, or to the last row near the end of the
            // list.
            if(currentIndex + 2< sentences.size())
            	listView.smoothScrollToPosition(currentIndex + 2);
            else
            	listView.smoothScrollToPosition(sentences.size() - 1);
        	// getView re-applies colors, backgrounds and text size from states on relayout.
        	notifyDataSetChanged();
        	//更新当前item状态为播放中
        	rowLayouts.get(currentIndex).setBackgroundColor(activity.getResources().getColor(R.color.white));
        	states.put(currentIndex, stateQueued);
            textViews.get(currentIndex).setTextColor(activity.getResources().getColor(R.color.color_ef7000));
            textViews.get(currentIndex).setTextSize(CommonUtils.toScaledDp(activity, 24));
            Logger.logInfo("reset", "start***************"+currentProgress);
            currentProgressBar = progressBars.get(currentIndex);
            // This branch is reached on a row's first message, the one whose obj holds the
            // duration sent by the timer.
            maxProgress = (Integer) msg.obj;
            currentProgressBar.setVisibility(View.VISIBLE);
            currentProgressBar.setMax(maxProgress);
            //重置上一个显示进度条
            if(currentIndex != 0){
            	ProgressBar progressBar = progressBars.get(currentIndex - 1);
            	progressBar.setVisibility(View.GONE);
            	progressBar.setProgress(0);
            }
        }

        // Row finished: stop its recording, mark it done in gray on the pale background, and move
        // to the next row with the progress reset.
        if (currentProgress >= maxProgress)
        {	
            evaluators.get(currentIndex).stopRecording();
            Logger.logInfo("stop", "end@@@@@@@@@@@@@"+currentIndex);
        	//同意播放完毕的item状态
        	rowLayouts.get(currentIndex).setBackgroundColor(activity.getResources().getColor(R.color.color_ffffec));
            states.put(currentIndex, stateIdle);
            textViews.get(currentIndex).setTextColor(activity.getResources().getColor(R.color.color_969696));
            textViews.get(currentIndex).setTextSize(CommonUtils.toScaledDp(activity, 22));
            //进入下一句播放
        	currentIndex++;
        	currentProgress = 0;
        	// Fills the finished row's bar; the next row's first message hides and clears it.
        	currentProgressBar.setProgress(maxProgress);
        	
            // Past the last row the run ends; a background thread waits 3 seconds and then posts
            // message 2 to unlock the list for touch.
            if(currentIndex >= sentences.size()) {
            	currentProgressBar.setVisibility(View.GONE);
            	currentProgressBar.setProgress(0);
            	new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(2);
					}
				}).start();
            	// With the timer stopped and the indices at -1, any tick still queued fails the
            	// arg1 check; startProgressTimer maps -1 back to 0 for a new run.
            	cancelTimers();
                currentIndex = -1;
                playingIndex = -1;
                currentProgress = 0;
            }
        }
        else
        {
        	currentProgressBar.setProgress(currentProgress);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public int getCount() {
        return sentences.size();
    }
    
    /**
     * Starts the listening run from currentPosition, or from row 0 after a finished run. A
     * one-shot timer posts message 4 after 500 ms, while resetStates runs at once.
     */
    public void startPlay(){
    	if(currentPosition == -1) {
            currentPosition = 0;
        }
	    final Timer delayTimer = new Timer();
	    delayTimer.schedule(new TimerTask() {
	        @Override
	        public void run() {
	        	handler.sendEmptyMessage(4);
	        	delayTimer.cancel();
	        }
	    }, 500);

        resetStates();
    }
    
    /**
     * Returns rows after currentPosition to state 0 and the default text color, leaving that row
     * and earlier rows as they were. It walks keys 0..size-1 of states and of textViews.
     */
    private void resetStates()
    {
        for (int i = 0; i < states.size(); i++)
        {
        	if(i>currentPosition){
        		states.put(i, 0);
        	}
        }
        for (int i = 0; i < textViews.size(); i++)
        {
            if(i>currentPosition){
        		textViews.get(i).setTextColor(activity.getResources().getColor(R.color.color_2d2d2d));
        	}
        }
    }

    /**
     * Releases every row's player; players holds keys 0..n-1 from the constructor.
     */
    public void stopAllPlayers() {
        for (int i = 0; i < players.size(); i++)
            players.get(i).release();
    }
    
    /**
     * Begins or restarts the recording run: a currentIndex of -1 left by an ended run becomes 0,
     * list touches are consumed so the user cannot scroll, and a task runs every 100 ms with no
     * initial delay.
     */
    public void startProgressTimer(){
    	//开始计时器
    	if (currentIndex == -1)
            currentIndex = 0;
    	
    	listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        progressTimer = new Timer();
        progressTimerTask = new TimerTask() {
            @Override
            public void run() {
            	// The task cancels itself once the index runs past the last row.
            	if(currentIndex == sentences.size()){
	        		this.cancel();
	        	}else{
	        		// Row already started: send a plain tick, and clear running so the next row's
	        		// first message can be sent after this row ends.
	        		if(playingIndex == currentIndex){
		        		running = false;
		        		Message msg = Message.obtain();
		        		msg.what = 1;
		    	        msg.arg1 = currentIndex;
		    	        msg.arg2 = currentProgress;
		    	        handler.sendMessage(msg);
	            	}else if(!running){
	            		try {
	            			running = true;
	            			if(currentIndex != 0){
	            				// Every row but the first waits 3 seconds first; the sleep runs on
	            				// the Timer's single thread, so no tick fires during it.
	            				Thread.sleep(3000);
	            			}
	            			maxProgress = computeDuration(sentences.get(currentIndex).getSentences());
	            			Logger.logInfo("mCurrentMaxProgress", "mCurrentMaxProgress:"+maxProgress);
	            			Message msg = Message.obtain();
	            			msg.what = 1;
	            			msg.arg1 = currentIndex;
	    	                msg.arg2 = currentProgress;
	            	        // Only this message carries obj, which onPlayMessage uses to detect a
	            	        // row's start and read its duration.
	            	        msg.obj = maxProgress;
	            	        handler.sendMessage(msg);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
	            	}
	        	}
            }
        };
        progressTimer.schedule(progressTimerTask, 0, 100);
    }
    
    /**
     * Must follow startProgressTimer, since both fields stay null until it runs.
     */
    public void cancelTimers(){
    	progressTimer.cancel();
    	progressTimerTask.cancel();
    }

    @Override
    public Object getItem(int position) {
        return sentences.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Besides binding, it records the row's views in the per-row maps, so direct styling elsewhere
     * targets the view most recently bound to that position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ReadAloudViewHolder holder = null;
		if (convertView == null) {
			holder = new ReadAloudViewHolder();

			inflater  = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.item_read_aloud, null);
			//初始化控件
			holder.root = (LinearLayout) convertView.findViewById(R.id.item_read_aloud_root);
			ScreenAdapter.adaptViewTreeDefault(holder.root);
	        holder.text = (TypeFaceTextView) convertView.findViewById(R.id.item_read_aloud_tv);
	        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_read_aloud_pb);
	        holder.star1 = (ImageView) convertView.findViewById(R.id.item_english_aloud_star1);
	        holder.star2 = (ImageView) convertView.findViewById(R.id.item_english_aloud_star2);
	        holder.star3 = (ImageView) convertView.findViewById(R.id.item_english_aloud_star3);
	        holder.star4 = (ImageView) convertView.findViewById(R.id.item_english_aloud_star4);
	        holder.star5 = (ImageView) convertView.findViewById(R.id.item_english_aloud_star5);
	        holder.starGroup = (LinearLayout) convertView.findViewById(R.id.item_english_aloud_ll_star_group);
	        // Read before any size change, so it holds the layout's size in pixels.
	        holder.defaultTextSize = holder.text.getTextSize();

			convertView.setTag(holder);
		} else {
			holder = (ReadAloudViewHolder) convertView.getTag();
		}

		rowLayouts.put(position, holder.root);
		textViews.put(position, holder.text);
		progressBars.put(position, holder.progressBar);

		holder.text.setText(spannableTexts.get(position));
		// A score of 0 hides the stars.
		updateStars(holder, scores.get(position),position);

        // Any other state value leaves the text color and background that the reused view already had.
        if(states.get(position) == 0) {
            holder.text.setTextColor(activity.getResources().getColor(R.color.color_2d2d2d));
            holder.root.setBackgroundResource(0);
        } else if(states.get(position) == stateIdle) {
            holder.text.setTextColor(activity.getResources().getColor(R.color.color_969696));
            holder.root.setBackgroundColor(activity.getResources().getColor(R.color.color_ffffec));
        } else if(states.get(position) == stateQueued) {
            holder.text.setTextColor(activity.getResources().getColor(R.color.color_ef7000));
            holder.root.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }
        // Only the row being recorded gets size 24; other rows marked active or finished get 22,
        // and rows in state 0 get back the layout's pixel size.
        if(states.get(position) == stateQueued && position == playingIndex)
            holder.text.setTextSize(CommonUtils.toScaledDp(activity, 24));
        else if(states.get(position) != 0)
            holder.text.setTextSize(CommonUtils.toScaledDp(activity, 22));
        else
            holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
        return convertView;
    }
    
    /**
     * Aborts the recording of the current row, if there is one; does nothing after the recording
     * run has ended and currentIndex is -1.
     */
    public void pauseCurrent() {

        if (currentIndex < 0)
            return;

        if (evaluators == null)
            return;

        VoiceRecorder recorder = evaluators.get(currentIndex);
        if (recorder != null)
            recorder.abortRecording();

    }

    /**
     * Calls pause on the current row's listening player; does nothing once currentPosition is -1.
     */
    public void resumeCurrent() {    	
        if(currentPosition != -1) {
            players.get(currentPosition).pause();
        }
    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * builds the adapter; timer and worker threads post here so view changes happen on that
     * thread. what 1 is a recording tick, 2 unlocks list touch, 3 redraws rows, 4 starts the
     * listening run and 5 starts the current row's player.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what) {
				case 1:
					onPlayMessage(msg);
					break;
				case 2:
		        	// A listener returning false lets the ListView handle touches again.
		        	listView.setOnTouchListener(new View.OnTouchListener() {
		                @Override
		                public boolean onTouch(View v, MotionEvent event) {
		                    return false;
		                }
		            });
					
					break;
				case 3:
					notifyDataSetChanged();
					break;
				case 4:
	                // Returning true consumes every touch, locking the list while listening plays.
	                listView.setOnTouchListener(new View.OnTouchListener() {
	                    @Override
	                    public boolean onTouch(View v, MotionEvent event) {
	                        return true;
	                    }
	                });
	                if(currentPosition == 0) {
	                    listView.smoothScrollToPosition(0);
	                }
	                // Polls every 10 ms; for row 0 it waits until the smooth scroll has reached
	                // the top, and for other rows it posts message 5 on the first poll.
	                final Timer scrollTimer = new Timer();
	                scrollTimer.schedule(new TimerTask() {
	                    @Override
	                    public void run() {
	                        if(currentPosition !=0 || (currentPosition ==0 && isListAtTop(listView))) {
	                        	handler.sendEmptyMessage(5);
	                            scrollTimer.cancel();
	                        }
	                    }
	                }, 0, 10);
					break;
				case 5:
					// Starts the current row's player with the header image as its play button and
					// the row's bar for progress, then styles the row as active.
					MusicPlayerHelper player = players.get(currentPosition);
					player.setPlayButton(headerImage);
		            ProgressBar progressBar = progressBars.get(currentPosition);
		            progressBar.setVisibility(View.VISIBLE);
		            player.setProgressBar(progressBar);
		            player.play(sentenceTexts.get(currentPosition), 10, true,0,0);
		            
		            rowLayouts.get(currentPosition).setBackgroundColor(activity.getResources().getColor(R.color.white));
		            states.put(currentPosition, stateQueued);
		            
		            textViews.get(currentPosition).setTextColor(activity.getResources().getColor(R.color.color_ef7000));
					break;
			}
        }
    };

    /**
     * Image span that adjusts the line's font metrics and draws its drawable vertically centered
     * in the line.
     */
    public class CenteredImageSpan extends ImageSpan {
        public CenteredImageSpan(Context context, int drawableRes) {
            super(context, drawableRes);

        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end,
                           Paint.FontMetricsInt fm) {
            Drawable d = getDrawable();
            Rect rect = d.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;

                // top and bottom split the drawable height at its middle, shifted by a quarter of
                // the font height; with a 40 px drawable and a 20 px font, top is 15 and bottom
                // 25, so ascent becomes -25 and descent 15, a 40 px line.
                int top = drHeight / 2 - fontHeight / 4;
                int bottom = drHeight / 2 + fontHeight / 4;

                fm.ascent = -bottom;
                fm.top = -bottom;
                fm.bottom = top;
                fm.descent = top;
            }
            // The width is taken as the right edge of the drawable's bounds.
            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            canvas.save();
            // Offsets the drawable by half the spare line height; a line from top 0 to bottom 60
            // with a drawable 40 high gives transY 10.
            int transY = (bottom - top - b.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Estimates a sentence's duration as 200 per character with a floor of 1200; a 5-letter string
     * gives 1000, raised to 1200, and a 10-letter one gives 2000. A null input throws.
     */
    public int computeDuration(String input) {

        int len = input.length();

        int duration = 200 * len;

        if(duration < 1200)
            duration = 1200;

        return duration;
    }

	/**
	 * Set by the timer while a row's first message is pending, cleared by the next tick that sees
	 * the row started.
	 */
	private volatile boolean running = false;
    
	@Override
	public void onYzsSuccess(int index, final int sectionPosition, String result) {
		Logger.logInfo("mSectionPosition:"+sectionPosition+" result:"+result);
		SectionResult parse = new SectionResult(result);
		final double score = parse.getScore();
		int mRank = 1;
		// 85 to 100 gives 5 stars, 75 up to 85 gives 4, 60 up to 75 gives 3 and 30 up to 60 gives
		// 2; anything else, including scores above 100 or below 30, gives 1. A score of 72 gives
		// 3.
		if (score >= 85 && score <= 100) {
			mRank = 5;
		} else if (score >= 75 && score < 85) {
			mRank = 4;

		} else if (score >= 60 && score < 75) {
			mRank = 3;
		} else if (score >= 30 && score < 60) {
			mRank = 2;
		} else {
			mRank = 1;
		}
		scores.put(sectionPosition, mRank);
		// notifyDataSetChanged has to run on the handler's thread, so message 3 is posted from a
		// worker thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 3;
				msg.arg1 = sectionPosition;
				msg.obj = score;
				handler.sendMessage(msg);
				
			}
		}).start();
		
		readAloudListener.onRecordOver(sectionPosition, result);
	}

	/**
	 * Stops the progress timer, frees the list for touch and marks the current row as not started,
	 * so startProgressTimer records it again; then shows the recorder's error message.
	 */
	@Override
	public void onYzsError(int index, int sectionPosition, int error) {
		String message = VoiceRecorder.getErrorMessage(error);
		cancelTimers();
		handler.removeMessages(1);
		playingIndex = -1;
		currentProgress = 0;
		running = false;
		handler.sendEmptyMessage(2);
		ToastUtil.showToast(activity, message);
	}

	@Override
	public void musicCompletion(int action, int method, int pathIndex) {
		if(pathIndex == 1){
			// Hides the finished row's bar before scrolling.
			progressBars.get(currentPosition).setVisibility(View.GONE);
			if(currentPosition + 1< sentences.size())
				listView.smoothScrollToPosition(currentPosition + 2);
			else
				listView.smoothScrollToPosition(sentences.size() - 2);
			// A method value other than 3 only hides the bar and scrolls, leaving currentPosition
			// and the states unchanged.
			if ((method == 3 && currentPosition<sentences.size()-1))
            {
                rowLayouts.get(currentPosition).setBackgroundColor(activity.getResources().getColor(R.color.color_ffffec));
                states.put(currentPosition, stateIdle);
                textViews.get(currentPosition).setTextColor(activity.getResources().getColor(R.color.color_969696));
                currentPosition++;
                MusicPlayerHelper player = players.get(currentPosition);
                player.setPlayButton(headerImage);
                ProgressBar progressBar = progressBars.get(currentPosition);
	            progressBar.setVisibility(View.VISIBLE);
                player.setProgressBar(progressBar);
                player.play(sentenceTexts.get(currentPosition), 10, true,0,0);

                rowLayouts.get(currentPosition).setBackgroundColor(activity.getResources().getColor(R.color.white));
                states.put(currentPosition, stateQueued);
                
                textViews.get(currentPosition).setTextColor(activity.getResources().getColor(R.color.color_ef7000));
            }
            else if((method == 3 && currentPosition==sentences.size()-1))
            {
            	rowLayouts.get(currentPosition).setBackgroundColor(activity.getResources().getColor(R.color.color_ffffec));
                states.put(currentPosition, stateIdle);
                textViews.get(currentPosition).setTextColor(activity.getResources().getColor(R.color.color_969696));
	        	listView.setOnTouchListener(new View.OnTouchListener() {
	                @Override
	                public boolean onTouch(View v, MotionEvent event) {
	                    return false;
	                }
	            });
                currentPosition = -1;
                listenOverListener.onListenOver();
            }
		}else{
			listView.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                return false;
	            }
	        });
			currentPosition = -1;
			listenOverListener.onListenOver();
		}
		
	}
	

	/**
	 * Lights rank stars from the left and grays the rest; a rank outside 1..5, such as the initial
	 * 0, hides the group, INVISIBLE on the last row so it keeps its space and GONE elsewhere.
	 */
	private void updateStars(ReadAloudViewHolder itemView, int rank,int sectionPosition) {
		itemView.starGroup.setVisibility(View.VISIBLE);
		if (rank == 5) {
			itemView.star1.setBackgroundResource(R.drawable.english_mode_star);
			itemView.star2.setBackgroundResource(R.drawable.english_mode_star);
			itemView.star3.setBackgroundResource(R.drawable.english_mode_star);
			itemView.star4.setBackgroundResource(R.drawable.english_mode_star);
			itemView.star5.setBackgroundResource(R.drawable.english_mode_star);
		} else if (rank == 4) {
			itemView.star1.setBackgroundResource(R.drawable.english_mode_star);
			itemView.star2.setBackgroundResource(R.drawable.english_mode_star);
			itemView.star3.setBackgroundResource(R.drawable.english_mode_star);
			itemView.star4.setBackgroundResource(R.drawable.english_mode_star);
			itemView.star5.setBackgroundResource(R.drawable.english_mode_star_gray);
		} else if (rank == 3) {
			itemView.star1.setBackgroundResource(R.drawable.english_mode_star);
			itemView.star2.setBackgroundResource(R.drawable.english_mode_star);
			itemView.star3.setBackgroundResource(R.drawable.english_mode_star);
			itemView.star4.setBackgroundResource(R.drawable.english_mode_star_gray);
			itemView.star5.setBackgroundResource(R.drawable.english_mode_star_gray);
		} else if (rank == 2) {
			itemView.star1.setBackgroundResource(R.drawable.english_mode_star);
			itemView.star2.setBackgroundResource(R.drawable.english_mode_star);
			itemView.star3.setBackgroundResource(R.drawable.english_mode_star_gray);
			itemView.star4.setBackgroundResource(R.drawable.english_mode_star_gray);
			itemView.star5.setBackgroundResource(R.drawable.english_mode_star_gray);
		} else if (rank == 1){
			itemView.star1.setBackgroundResource(R.drawable.english_mode_star);
			itemView.star2.setBackgroundResource(R.drawable.english_mode_star_gray);
			itemView.star3.setBackgroundResource(R.drawable.english_mode_star_gray);
			itemView.star4.setBackgroundResource(R.drawable.english_mode_star_gray);
			itemView.star5.setBackgroundResource(R.drawable.english_mode_star_gray);
		}else{
			if(sectionPosition == sentences.size()-1)
				itemView.starGroup.setVisibility(View.INVISIBLE);
			else
				itemView.starGroup.setVisibility(View.GONE);
		}
	}
	
}
