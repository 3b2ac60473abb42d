/*
 * Supplies a GridView with square cells, each inflated from basetools_popup_item and filled with
 * an optional background image and an optional caption, both taken from two parallel arrays at the
 * same position. The image array sets the item count when it has entries, otherwise the caption
 * array does, and getView hides the image when there are no images.
 */
package com.valdaria.sinology.widget.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdaria.sinology.R;

public class GridViewAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private Context context;
    private Drawable [ ] drawables;
    private String[ ] imgtxt;

    public GridViewAdapter(Context context, Drawable[ ] drawables,String[ ] imgtxt) {
        this.context = context;
        this.drawables = drawables;
        this.imgtxt = imgtxt;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Example: drawables null and imgtxt of five strings gives five caption-only cells; both
        // arrays null or empty gives zero cells.
        int num=0;
        if(drawables!=null&&drawables.length>0){
            num=drawables.length;
        }else if(imgtxt!=null&&imgtxt.length>0){
            num=imgtxt.length;
        }
        return num;
    }

    @Override
    public Object getItem(int position) {
        // Items are the drawables only, so a caption-only grid returns null here for every
        // position.
        if(drawables==null||drawables.length==0){
            return null;
        }
        return drawables[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled convertView is bound again, so it shows the image and text of this position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.basetools_popup_item, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageViewId);

        if(drawables!=null&&drawables.length>0){
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackground(drawables[position]);
        }else{
            imageView.setVisibility(View.GONE);
        }
        TextView imgTxt = (TextView) convertView.findViewById(R.id.imgTxt);
        // A null imgtxt sets null text, which clears any caption left over from a recycled view.
        imgTxt.setText(imgtxt != null ? imgtxt[position] : null);
        // 设置宽高
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(((GridView)parent).getColumnWidth(), ((GridView)parent).getColumnWidth());
        convertView.setLayoutParams(params);
        return convertView;
    }
}
