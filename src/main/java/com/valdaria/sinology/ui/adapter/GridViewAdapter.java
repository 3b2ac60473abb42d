/*
 * Adapts a Realm result list of OtherType entries to a GridView of square cells, each showing an
 * icon and a caption. The icon is picked by position from a fixed drawable list. The caption is
 * the entry's getC value, with a suffix chosen by its getSt value. Newly inflated cells get a tag
 * caching their image and text views, so recycled cells only need their content reset.
 */
package com.valdaria.sinology.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.model.OtherType;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {

    /**
     * Icon ids indexed by grid position, so the order of adds decides which cell gets which icon;
     * positions 1 and 2, and 4 and 5, share a drawable.
     */
    private static List<Integer> imgList = new ArrayList<>();

    static {
        imgList.add(R.drawable.sel_ex_sinology);
        imgList.add(R.drawable.sel_ex_cd);
        imgList.add(R.drawable.sel_ex_cd);
        imgList.add(R.drawable.sel_ex_dg);
        imgList.add(R.drawable.sel_ex_se);
        imgList.add(R.drawable.sel_ex_se);
        imgList.add(R.drawable.sel_ex_tcc);
    }

    private Context context;
    private LayoutInflater inflater;
    private RealmResults<OtherType> dataList;


    public GridViewAdapter(Context context, RealmResults<OtherType> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        // A null or empty result list gives an empty grid.
        if (dataList == null || dataList.size() == 0) {

            return 0;
        }
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {

        if (dataList == null || dataList.size() == 0) {

            return null;
        }

        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as id, so ids do not follow entries when the result list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Positions past the icon list get no icon.
        Drawable drawable = position < imgList.size() ? context.getResources().getDrawable(imgList.get(position)) : null;
        String text = getShowText(position);


            // Views and size are set up on newly inflated views; text and icon are set on every
            // call, recycled convertViews included.
            if (null == convertView) {
                // Inflated without a parent, so layout params are set by hand below.
                convertView = inflater.inflate(R.layout.item_gridview_select, null);
                ImageView imgView = (ImageView) convertView.findViewById(R.id.grid_icon);
                TextView textView = (TextView) convertView.findViewById(R.id.grid_name);
                ItemViewTag viewTag = new ItemViewTag(imgView, textView);
                convertView.setTag(viewTag);

                //为view设置标签
                Log.i("position" + position, "text=" + text);
                viewTag.textView.setText(text);
                viewTag.imageView.setBackground(drawable);

                Log.i("showtext postion=" + position, "getViewText: " + viewTag.textView.getText());
                //在此处提前设置大小
                GridView.LayoutParams lp = new GridView.LayoutParams(((GridView) parent).getColumnWidth(), ((GridView) parent).getColumnWidth());
                // Both sides take the grid's column width, which makes each cell square. The cast
                // means parent must be a GridView, and recycled views keep the params set when
                // they were first inflated.
                convertView.setLayoutParams(lp);

                Log.i("postion 执行 null="  , position + "");

            } else {

                // For a recycled cell, the tag set at inflation supplies its views without another
                // lookup.
                ItemViewTag tag = (ItemViewTag) convertView.getTag();
                tag.textView.setText(text);
                tag.imageView.setBackground(drawable);

                Log.i("postion 执行 not null="  , position + "");


        }

        return convertView;
    }

    private String getShowText(int postion) {

        String text;

        // dataList must be non-null and the position in range here; getCount reports rows only
        // when both hold.
        OtherType ex = dataList.get(postion);

        // Matching ignores case: getSt "a" with getC "X" gives "X 上", "B" gives "X 下", and any
        // other value leaves getC unchanged.
        if ("A".equalsIgnoreCase(ex.getSt())) {
            text = ex.getC() + " 上";

        } else if ("B".equalsIgnoreCase(ex.getSt())) {

            text = ex.getC() + " 下";
        } else {

            text = ex.getC();
        }
        return text;

    }

    /**
     * Cached child views of one grid cell, stored as that cell's tag.
     */
    class ItemViewTag {

        protected ImageView imageView;
        protected TextView textView;

        public ItemViewTag(ImageView imageView, TextView textView) {
            super();
            this.imageView = imageView;
            this.textView = textView;
        }
    }
}
