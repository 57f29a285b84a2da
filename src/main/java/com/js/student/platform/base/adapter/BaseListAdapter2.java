/*
 * Generic base for list adapters over a list held by reference: getView hands each row to the
 * subclass's getItemView, while removeItem and moveItem change that same list in place and then
 * ask the attached view to redraw.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.List;

public abstract class BaseListAdapter2<T> extends BaseAdapter {
	public Context context;
	public List<T> items;

	public BaseListAdapter2(Context context, List<T> items) {
		this.context = context;
		this.items = items;
		
	}
	
	 @Override  
	    public int getCount() {  
	        // A null list counts as empty here, but getItem still indexes it directly.
	        return null == items ? 0 : items.size();  
	    }  
	  
	    @Override  
	    public T getItem(int position) {  
	        return items.get(position);  
	    }  
	  
	    @Override  
	    public long getItemId(int position) {  
	        return position;  
	    }  
	  
	    @Override  
	    public View getView(int position, View convertView, ViewGroup parent) {  
	    	return getItemView(position, convertView, parent);
	    }  
	    
	    public abstract View getItemView(int position, View convertView, ViewGroup parent);
	    
	    public  void removeItem(int position){
	    	items.remove(position);
			notifyDataSetChanged();
	    }
	    
	    public void moveItem(int from, int to){
			// A target of 0 is ignored; otherwise the two entries trade places rather than
			// shifting the ones between them.
			if(to != 0){
				Collections.swap(items, from, to);  
				notifyDataSetChanged();
			}
	    }
}
