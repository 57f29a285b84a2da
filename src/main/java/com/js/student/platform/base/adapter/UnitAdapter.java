/*
 * Shows one image per unit from a UnitListInfo list. Each bind reads getUnitImg and either loads
 * it through CommonUtils.displayImageSized, passing loading and load-fail drawables, or sets the
 * load-fail drawable at once when the URL is blank. The row view and its ImageView are cached in a
 * holder through the view tag.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.js.student.platform.R;
import com.js.student.platform.api.entity.UnitListInfo;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

public class UnitAdapter extends BaseAdapter  {

    private LayoutInflater inflater;
    private Context context;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Unlike the other adapters, the constructor keeps a null list as it is, so callers must pass
     * a non-null list or getCount will throw.
     */
    ArrayList<UnitListInfo> units;

    public UnitAdapter(Context context, ArrayList<UnitListInfo> units) {
        this.context = context;
        this.units = units;
    }

    @Override
    public int getCount() {
        return units.size();
    }

    @Override
    public Object getItem(int position) {
        return units.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        UnitHolder holder;
        if (convertView == null) {
            holder = new UnitHolder();
            // The inflater is only obtained when a new row is inflated, and it is not read
            // anywhere else.
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_english_unit, null);
            //适配屏幕
            ScreenAdapter.adaptViewTreeDefault((RelativeLayout) convertView.findViewById(R.id.item_unit_root));
            holder.image = (ImageView) convertView.findViewById(R.id.item_unit_iv);
            convertView.setTag(holder);
        } else {
            holder = (UnitHolder) convertView.getTag();
        }
        String imageUrl = units.get(position).getUnitImg();
        // With a blank or null URL the fail drawable is set directly and no load is started.
        // Without this, a recycled row could keep the previous unit's image.
        if (CommonUtils.isBlankOrNull(imageUrl)){
            holder.image.setImageResource(R.drawable.english_unit_round_loadfail);
        }else {
            CommonUtils.displayImageSized(imageUrl, holder.image, imageLoader,
                    R.drawable.english_unit_round_loading, R.drawable.english_unit_round_loadfail);
        }

        return convertView;
    }

    class UnitHolder {
        ImageView image;
    }

}
