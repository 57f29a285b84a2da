/*
 * Fills the grade and school text views from a TopicInfo. loadRank picks the source by network
 * state: with a connection it reads the personal info passed in the intent, and without one it
 * reads the cached personal centre record from StudentCacheDb, looked up by uuid.
 */
package com.js.student.platform.base.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.TopicInfo;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.HashMap;
import java.util.Map;

public class PersonRankActivity extends BaseActivity {

	private RelativeLayout rootLayout;
    private ImageView backView;
    private TextView gradeView;
    private TextView schoolView;
    
    private TopicInfo userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_rank);
	}
	
	@Override
	protected void onContentViewSet() {
		rootLayout = (RelativeLayout) findViewById(R.id.act_rank_ll_root);
		ScreenAdapter.adaptViewTreeDefault(rootLayout);
		
		backView = (ImageView) findViewById(R.id.signaltext_back);
		gradeView = (TextView) findViewById(R.id.person_rank_grade);
		schoolView = (TextView) findViewById(R.id.person_rank_school);
		
		setListeners();
		loadRank();
	}

	private void setListeners(){
		backView.setOnClickListener(this);
	}
	
	// 有网络时读取传入的个人信息，否则读取缓存
	private void loadRank(){
		// Despite the method names, loadLocalRank is the online path that reads the intent extra,
		// and loadRemoteRank is the offline path that reads the cache.
		if(NetworkUtils.isNetworkAvailable(this)){
			loadLocalRank();
		}else{
			loadRemoteRank();
		}
	}
	
	private void loadLocalRank(){
		Intent intent = getIntent();
		userInfo = (TopicInfo) intent.getSerializableExtra(AppConstants.PERSONAL_INFO);
		// The score gets the 分 suffix appended, so 85 becomes 85分.
		gradeView.setText(userInfo.getOptionD()+"分");
		schoolView.setText(userInfo.getTopicAnalysis());
	}
	
	private void loadRemoteRank(){
		String uuid = dataService.getUuid();
		Map<String,String> map = new HashMap<String,String>();
		map.put(RequestKeys.UUID, uuid);

		// The uuid map is the cache lookup key. The result is used directly, so a cached record
		// must exist when there is no network.
		userInfo = StudentCacheDb.queryPersonalCentre(this, map).getUserInfo();
		gradeView.setText(userInfo.getOptionD()+"分");
		schoolView.setText(userInfo.getTopicAnalysis());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signaltext_back:
			finish();
			break;
		default:
			break;
		}
	}

}
