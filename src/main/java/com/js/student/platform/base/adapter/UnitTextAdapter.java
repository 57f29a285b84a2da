/*
 * Shows each unit's name as text over a background picked by cycling through six drawables by
 * position. getUnit is the single accessor used by both getItem and getView. The root and title
 * views are cached in a holder through the view tag, and the background and title are set on every
 * bind.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.UnitListInfo;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

public class UnitTextAdapter extends BaseAdapter  {

    /**
     * Rows cycle through these six drawables by position modulo six.
     */
    private int[] unitBackgrounds = new int[]{
            R.drawable.english_unit1,
            R.drawable.english_unit2,
            R.drawable.english_unit3,
            R.drawable.english_unit4,
            R.drawable.english_unit5,
            R.drawable.english_unit6
    };
    private LayoutInflater inflater;
    private Context context;
    /**
     * There is no null check in the constructor, so the list must not be null.
     */
    ArrayList<UnitListInfo> units;

    public UnitTextAdapter(Context context, ArrayList<UnitListInfo> units) {
        this.context = context;
        this.units = units;
    }

    @Override
    public int getCount() {
        return units.size();
    }

    /**
     * Reads the list directly, so an out-of-range pos throws the ArrayList
     * IndexOutOfBoundsException.
     */
    public UnitListInfo getUnit(int pos){
        return units.get(pos);
    }

    @Override
    public Object getItem(int position) {
        return getUnit(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        UnitTextHolder holder;
        if (convertView == null) {
            holder = new UnitTextHolder();
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_english_unit2, null);
            holder.root= (RelativeLayout) convertView.findViewById(R.id.item_unit_root);
            holder.title= (TextView) convertView.findViewById(R.id.item_unit_tv);
            //适配屏幕
            ScreenAdapter.adaptViewTreeDefault(holder.root);

            convertView.setTag(holder);
        } else {
            holder = (UnitTextHolder) convertView.getTag();
        }
        // Worked case: position 7 gives 7 % 6 = 1, which selects english_unit2. Positions 0 and 6
        // both use english_unit1.
        holder.root.setBackgroundResource(unitBackgrounds[position % unitBackgrounds.length]);

        holder.title.setText(getUnit(position).getUnitName());

        return convertView;
    }

    class UnitTextHolder {
        RelativeLayout root;
        TextView title;
    }

}
