/*
 * Downloads one help file into a folder on external storage and lets the user open it afterwards.
 * The file name, type code, size text and URL arrive as intent extras. onCreate draws the cover
 * and size and prepares the target file. It then shows the finished state if FileStateUtil marks
 * the URL as downloaded, or starts the transfer at once. One xUtils handle in downloader carries
 * the transfer; its callbacks move the progress bar and end in showDownloadDone or
 * showDownloadFailed.
 */
package com.js.student.platform.base.activity.work;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.js.student.platform.R;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.FileOpenUtils;
import com.js.student.platform.base.utils.FileStateUtil;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.ScreenAdapter;

import java.io.File;
import java.io.IOException;

public class WorkHelpDownloadActivity extends BaseActivity{
	private RelativeLayout rootLayout;
	private RelativeLayout titleLayout;
	private ImageView backButton;
	private TextView titleText;
	private ImageView coverImage;
	private TextView nameText;
	private TextView progressText;
	private RelativeLayout progressGroup;
	private ProgressBar progressBar;
	private ImageView startButton;
	private TextView openButton;
	private TextView seeOnlineButton;
	private String fileName,fileSizeText;
	/**
	 * Expected length in bytes, or 0 when no size extra came. It is the progress bar's maximum,
	 * and the first progress event replaces it with the server's total while it is still 0.
	 */
	private int fileSize;
	private File targetFile;
	private String filePath;
	private File storageDir;
	private RelativeLayout completeLayout;
	/**
	 * Handle of the running transfer, kept so stopDownload and onDestroy can cancel it. It is null
	 * until startDownload succeeds in scheduling one.
	 */
	private com.lidroid.xutils.http.HttpHandler<File> downloader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_help_download);
		Intent intent=getIntent();
		fileName=intent.getStringExtra(AppConstants.FILE_NAME_FROM_HELP);
		// A missing type extra becomes 0, which falls through to the default icon below.
		int fileType=intent.getIntExtra(AppConstants.FILE_TYPE_FROM_HELP, 0);
		fileSizeText=intent.getStringExtra(AppConstants.FILE_SIZE_FROM_HELP);
		filePath=intent.getStringExtra(AppConstants.FILE_PATH_FROM_HELP);
		// The size extra, when given, must be a decimal integer string; blog attachments send none.
		fileSize=TextUtils.isEmpty(fileSizeText)?0:Integer.parseInt(fileSizeText);
		
		Logger.logInfo("strFilePath", filePath);
		if (!TextUtils.isEmpty(fileName)) {
			titleText.setText(fileName);
			nameText.setText(fileName);
		}else {
			titleText.setText("作业帮助");
			nameText.setText("作业帮助");
		}
		
		//设置文件类型和大小
		
		switch (fileType) {
		case 1:
			//Word
			coverImage.setBackgroundResource(R.drawable.word_large);
			break;
		case 2:
			//PPT
			coverImage.setBackgroundResource(R.drawable.ppt_large);
			break;
		case 3:
			//Exl
			coverImage.setBackgroundResource(R.drawable.exl_large);
			break;
		case 4:
			//Pdf
			coverImage.setBackgroundResource(R.drawable.pdf_large);
			break;
		case 5:
			//Vid
			coverImage.setBackgroundResource(R.drawable.vid_large);
			break;
		case 6:
			//Pic
			coverImage.setBackgroundResource(R.drawable.pic_large);
			break;
		case 7:
			//Oth
			coverImage.setBackgroundResource(R.drawable.oth_large);
			break;
		default:
			//Oth
			coverImage.setBackgroundResource(R.drawable.oth_large);
			break;
		}
		if (!TextUtils.isEmpty(fileSizeText)) {
			// Parsing here only decides whether the size line is visible. Its text is overwritten
			// below by the finished text or by the 0k/ text.
			progressText.setText(CommonUtils.formatFileSize(Integer.parseInt(fileSizeText)));
			progressText.setVisibility(View.VISIBLE);
		}else {
			progressText.setVisibility(View.GONE);
		}
		
		// With no size extra the maximum is 0 until onLoading learns the total.
		progressBar.setMax(fileSize);
		// All help downloads share one folder named studentPlatform at the root of external
		// storage. mkdirs also creates any missing parents.
		storageDir = new File(Environment.getExternalStorageDirectory() + File.separator +"studentPlatform");
		if(!storageDir.exists()){
			boolean isOver=storageDir.mkdirs();
			Logger.logInfo("makeOver", "makeOver:"+isOver);
		}
		targetFile = fileInStorageDir(fileName);
		// The target is created empty when missing, so its existence says nothing about a finished
		// download. The stored flag checked below decides that.
		if (!targetFile.exists()) {
			Boolean isOver=null;
			try {
				isOver = targetFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Logger.logInfo("makeOver", "makeOver:"+isOver);
		}
		Logger.logInfo("length", targetFile.length()+" "+fileSizeText);
  	    // The flag is keyed by URL, so a file already fetched under another name still counts as
  	    // done.
  	    if (FileStateUtil.getFlag(this,filePath)) {
            	progressText.setText(CommonUtils.formatFileSize(fileSize));
            	showDownloadDone(); //已下载，显示直接打开和在线观看
        }else{
        	progressText.setText("0k/"+CommonUtils.formatFileSize(fileSize));
        	Logger.logInfo("download", "*****autoStart");
            startDownload();   //自动开始下载
        }
	}
	@Override
	protected void onContentViewSet() {
		rootLayout=(RelativeLayout) findViewById(R.id.work_help_download_ll_root);
		ScreenAdapter.adaptViewTreeDefault(rootLayout);
		titleLayout=(RelativeLayout) findViewById(R.id.work_help_download_title);
		backButton=(ImageView) findViewById(R.id.include_title_back);
		titleText=(TextView) findViewById(R.id.include_title_title);
		backButton.setOnClickListener(this);
		coverImage=(ImageView) findViewById(R.id.work_help_download_img);
		nameText=(TextView) findViewById(R.id.work_help_download_name);
		progressText=(TextView) findViewById(R.id.work_help_download_progress_download);
		progressGroup=(RelativeLayout) findViewById(R.id.work_help_download_progress_group);
		progressBar=(ProgressBar) findViewById(R.id.work_help_download_progressbar);
		startButton=(ImageView) findViewById(R.id.progressbar_start);
		startButton.setOnClickListener(this);
		// The tag holds a Boolean that is true while a transfer is meant to be running.
		// startDownload, stopDownload and the two end states keep it in step with the button icon.
		startButton.setTag(true);
		completeLayout=(RelativeLayout) findViewById(R.id.rl_loadover);
		openButton=(TextView) findViewById(R.id.work_help_download_open);
		seeOnlineButton=(TextView) findViewById(R.id.work_help_download_see_online);
		openButton.setOnClickListener(this);
		seeOnlineButton.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.progressbar_start:
			// Handle clicks for imageButton
			if(!(Boolean)startButton.getTag()){
				startDownload();
    		}else{
    			stopDownload();
    		}
			break;
		case R.id.work_help_download_open:
			try {
				// Opens the copy in the storage folder. If no app can open it, or the file is
				// unreadable, the exception becomes a toast instead of a crash.
				FileOpenUtils.openFile(this, fileInStorageDir(fileName).toString());
			} catch (Exception e) {
				ToastUtil.showToast(this, "没有可以打开的软件,或文件已损坏");
				e.printStackTrace();
			}
			break;
		case R.id.work_help_download_see_online:
			// Shows the progress panel again and downloads afresh into the same target file,
			// starting the counter from 0k.
			progressText.setText("0k/"+CommonUtils.formatFileSize(fileSize));
			progressGroup.setVisibility(View.VISIBLE);
			completeLayout.setVisibility(View.GONE);
			startDownload();   //自动开始下载
			break;
		case R.id.include_title_back:
			finish();
			break;

		default:
			break;
		}

	}
	private File fileInStorageDir(String name) {
		// Only the last path segment of the name is kept. For example, "docs/a.pdf" becomes
		// studentPlatform/a.pdf. Without a name, the last segment of the download URL is used.
		String base = TextUtils.isEmpty(name) ? String.valueOf(filePath) : name;
		return new File(storageDir.toString(), new File(base).getName());
	}
	/**
	 * Final state after a successful transfer. Setting the flag for the URL makes the next visit
	 * skip the download and come straight here.
	 */
	private void showDownloadDone() {
		progressGroup.setVisibility(View.GONE);
		completeLayout.setVisibility(View.VISIBLE);
		startButton.setTag(false);
		startButton.setBackgroundResource(R.drawable.download_start_btn);
		progressText.setText(CommonUtils.formatFileSize(fileSize));
		FileStateUtil.setFlag(this, filePath, true);
	}
	private void showDownloadFailed() {
		//下载出现异常时显示
		Toast.makeText(getApplicationContext(), "下载失败,请重试！",
                Toast.LENGTH_SHORT).show();
		// The flag is not set on failure, so the next visit starts the download automatically
		// again.
		startButton.setTag(false);
		startButton.setBackgroundResource(R.drawable.download_start_btn);
	}
	private void startDownload() {
    	// Downloads only when external storage is mounted; otherwise a toast is shown and the tag
    	// and icon are left unchanged.
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		 // A new HttpUtils is built on every start. Only the returned handle is kept, and
    		 // stopDownload cancels through it.
    		 HttpUtils httpUtils = new HttpUtils();
    		 httpUtils.configRequestThreadPoolSize(5);
    		 downloader=httpUtils.download(filePath, targetFile.toString(), true, false,
 	                new com.lidroid.xutils.http.callback.RequestCallBack<File>() {

 	                    @Override
 	                    public void onStart() {
 	                        super.onStart();
 	                    }

 	                    @Override
 	                    public void onLoading(long total, long current, boolean isUploading) {
 	                        super.onLoading(total, current, isUploading);

 	                        // Bytes are narrowed to int for the progress bar, so the bar's range
 	                        // is that of an int.
 	                        int i = (int) current;
 	                        // Example: with no size extra, fileSize is 0, so the first event with
 	                        // total 204800 sets the maximum to 204800. From then on the text reads
 	                        // current/200-odd KB instead of x/0.
 	                        if (fileSize <= 0 && total > 0) {
 	                            fileSize = (int) total;
 	                            progressBar.setMax(fileSize);
 	                        }
 	                        progressBar.setProgress(i);
 	                        Logger.logInfo("onLoading", "current:"+CommonUtils.formatFileSize(i)+" total:"+CommonUtils.formatFileSize(fileSize));
 	                        progressText.setText(CommonUtils.formatFileSize(i)+"/"+CommonUtils.formatFileSize(fileSize));
 	                    }
 	                    @Override
         				public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> responseInfo) {
         					showDownloadDone();
         				}

         				@Override
         				public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
         					Logger.logInfo("HttpException", "HttpException:"+error);
         					showDownloadFailed();
         				}
 	                });
    		 // Switches to the stop icon right after the transfer is scheduled, so the next click
    		 // on the button cancels it.
    		 startButton.setTag(true);
    		 startButton.setBackgroundResource(R.drawable.download_stop_btn);
    	 } else {
    	       Toast.makeText(getApplicationContext(), "SD卡不存在,无法下载",
                       Toast.LENGTH_SHORT).show();
         }
    }
	
	private void stopDownload() {
		// The null check covers stopping before any download was scheduled, for example when
		// storage was missing.
		if(downloader!=null)
			downloader.cancel();
        startButton.setTag(false);
        startButton.setBackgroundResource(R.drawable.download_start_btn);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any running transfer when the screen is destroyed, so its callbacks stop
		// updating the views of a finished screen.
		stopDownload();
		
	}
}
