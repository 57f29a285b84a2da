/*
 * Binds each book of a list to a row that draws it on the left side for even positions and on the
 * right side for odd ones. The current mode and the book's level decide whether a badge appears
 * with the 跟读 or 配音 text. In the 配音 case a progress image shows until the local cache holds dub
 * records for that book and for the user id read from preferences at construction. The cover URL
 * is loaded into both side image views, whichever side is active.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.js.student.platform.R;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.view.ProgressImageView;
import com.js.student.platform.base.view.TypeStrokeTextView;
import com.js.student.platform.base.storage.impl.PreferenceConfig;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.data.ExamItemData;
import com.js.student.platform.api.entity.BookListInfo;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EnglishBookAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<BookListInfo> books;
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();//图片加载工具
	private LayoutInflater inflater;
	private int mode;
	private String userId;
	
	public EnglishBookAdapter(Context context,ArrayList<BookListInfo> books,int mode){
		this.context = context;
		this.books = books;
		this.mode = mode;

		//获取用户id
        ExamItemData pref = PreferenceConfig.getInstance(context);
        // Read once here; later changes to the stored id are not seen by isBookStudied.
        userId = pref.getServerUuid();
	}
	
	/**
	 * 设置当前模式
	 */
	public void setMode(int mode){
		// Takes effect on rows bound after this call; no redraw is requested here.
		this.mode = mode;
	}
	
	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookViewHolder holder = null;
		// A new row is inflated, scaled by ScreenAdapter and its views cached in a holder stored
		// as the tag. Recycled rows reuse that holder, so every visibility below has to be set
		// again on each bind.
		if (convertView == null) {
			holder = new BookViewHolder();
			inflater = LayoutInflater.from(context); 
			convertView = inflater.inflate(R.layout.item_english_book, null);
			//屏幕适配
			RelativeLayout rlRoot = (RelativeLayout) convertView.findViewById(R.id.item_english_root);
			ScreenAdapter.adaptViewTreeDefault(rlRoot);
			holder.leftBook = (ImageView)convertView.findViewById(R.id.item_english_book_left);
			holder.rightBook = (ImageView)convertView.findViewById(R.id.item_english_book_right);
			holder.leftBg = (RelativeLayout)convertView.findViewById(R.id.rl_item_english_book_left_bg);
			holder.rightBg = (RelativeLayout)convertView.findViewById(R.id.rl_item_english_book_right_bg);
			holder.leftMaple = (RelativeLayout)convertView.findViewById(R.id.rl_item_english_book_left_maple);
			holder.rightMaple = (RelativeLayout)convertView.findViewById(R.id.rl_item_english_book_right_maple);
			holder.leftMapleText = (TypeStrokeTextView)convertView.findViewById(R.id.tv_left_maple);
			holder.rightMapleText = (TypeStrokeTextView)convertView.findViewById(R.id.tv_right_maple);
			holder.leftProgress = (ProgressImageView)convertView.findViewById(R.id.piv_item_english_book_left_progress);
			holder.rightProgress = (ProgressImageView)convertView.findViewById(R.id.piv_item_english_book_right_progress);
			
			
			convertView.setTag(holder);
		} else {
			holder = (BookViewHolder) convertView.getTag();
		}
		int level = books.get(position).getBookLevel();
		// Parity picks the side: position 4 uses the left background and badge, position 5 the
		// right ones.
		if(position % 2 == 0){
			holder.leftBg.setVisibility(ImageView.VISIBLE);
			holder.rightBg.setVisibility(ImageView.GONE);
			
			// Mode 1 with level 1 or 11 shows the badge with its text and never a progress image.
			if(mode == 1 && (level == 1 || level == 11)){
				holder.leftMaple.setVisibility(RelativeLayout.VISIBLE);
				holder.leftMapleText.setText("跟读");
			    holder.leftProgress.setVisibility(RelativeLayout.GONE);
				
			}else if(mode == 3 && (level == 1 || level == 11 || (level == 0 && books.get(position).getBookType() == 15))){
				holder.leftMaple.setVisibility(RelativeLayout.VISIBLE);
				holder.leftMapleText.setText("配音");
				if(isBookStudied(books.get(position).getBookId())){
					holder.leftProgress.setVisibility(ProgressImageView.GONE);
				}else{
					holder.leftProgress.setVisibility(ProgressImageView.VISIBLE);
				}
			}else{
				// Any other mode or level hides both badges and this side's progress image.
				holder.leftMaple.setVisibility(RelativeLayout.GONE);
				holder.rightMaple.setVisibility(ImageView.GONE);
				holder.leftProgress.setVisibility(ImageView.GONE);
				   
			}
		}else{
			holder.rightBg.setVisibility(ImageView.VISIBLE);
			holder.leftBg.setVisibility(ImageView.GONE);
			
			if(mode == 1 && (level == 1 || level == 11)){
				holder.rightMaple.setVisibility(RelativeLayout.VISIBLE);
				holder.rightMapleText.setText("跟读");
			    holder.rightProgress.setVisibility(RelativeLayout.GONE);
				
			}else if(mode == 3 && (level == 1 || level == 11 || (level == 0 && books.get(position).getBookType() == 15))){
				holder.rightMaple.setVisibility(RelativeLayout.VISIBLE);
				holder.rightMapleText.setText("配音");
				if(isBookStudied(books.get(position).getBookId())){
					holder.rightProgress.setVisibility(ProgressImageView.GONE);
				}else{
					holder.rightProgress.setVisibility(ProgressImageView.VISIBLE);
				}
			}else{
				// Mirrors the left branch: both badges hidden, and this side's progress image
				// hidden.
				holder.leftMaple.setVisibility(RelativeLayout.GONE);
				holder.rightMaple.setVisibility(ImageView.GONE);
				holder.rightProgress.setVisibility(ImageView.GONE);
			}
		}
		
		String path = books.get(position).getBookImg();
		// A blank path hides both covers as INVISIBLE, which keeps their space in the layout;
		// otherwise both views load the same image with the loading and failure placeholders.
		if (CommonUtils.isBlankOrNull(path)) {
			holder.leftBook.setVisibility(ImageView.INVISIBLE);
			holder.rightBook.setVisibility(ImageView.INVISIBLE);
		} else {
			holder.leftBook.setVisibility(ImageView.VISIBLE);
			holder.rightBook.setVisibility(ImageView.VISIBLE);
			CommonUtils.displayImageSized(path, holder.leftBook,imageLoader, R.drawable.english_book_loading,R.drawable.english_book_loadfail);
			CommonUtils.displayImageSized(path, holder.rightBook,imageLoader, R.drawable.english_book_loading,R.drawable.english_book_loadfail);
		}

		return convertView;
	}

	
	/**
	 * 设置书籍列表
	 */
	public void setBooks(ArrayList<BookListInfo> books){
		// Only replaces the reference; rows change after the caller calls notifyDataSetChanged.
		this.books = books;
	}
	/**
	 * 判断书籍是否学习过
	 */
	private boolean isBookStudied(String bookId){
		// Counts cached dub records for this user and book with an empty unit_id, and any count
		// above zero means studied. It runs once for every bound row that reaches the mode 3
		// branch.
		Map<String, String> queryMap=new HashMap<String, String>();
        queryMap.put(RequestKeys.SERVER_UUID, userId);
        queryMap.put("book_id", bookId);
        queryMap.put("unit_id", "");
        
        int count = StudentCacheDb.countDubInfo(context, queryMap);
        if(count > 0){
        	return true;
        }else{
        	return false;
        }
	}
	
	/**
	 * Caches the left and right variants of each view, so getView can switch sides without further
	 * lookups.
	 */
	class BookViewHolder {
		 ImageView leftBook;
		 ImageView rightBook;
		 RelativeLayout leftBg;
		 RelativeLayout rightBg;
		 RelativeLayout leftMaple;
		 RelativeLayout rightMaple;
		 TypeStrokeTextView leftMapleText;
		 TypeStrokeTextView rightMapleText;
		 ProgressImageView leftProgress;
		 ProgressImageView rightProgress;
	}
	
}
