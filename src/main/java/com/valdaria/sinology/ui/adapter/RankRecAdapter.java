/*
 * Shows one of three ranking lists, read from Realm, in a RecyclerView. The constructor calls
 * setPosition, which picks the model class by index, queries all its rows through DataOperator and
 * sorts them descending by a field chosen for that index. onBindViewHolder casts each row to the
 * type that matches mPosition and fills the badge and three text views. The first three rows of
 * the like and talent lists get gold, silver and copper badges. A click hands the list index, the
 * row object and its position to the listener.
 */
package com.valdaria.sinology.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdaria.sinology.R;
import com.valdaria.sinology.model.Hot;
import com.valdaria.sinology.model.NewTalent;
import com.valdaria.sinology.model.RankingLike;

import io.realm.RealmResults;
import io.realm.Sort;

import util.DataOperator;
import util.LogUtils;
import util.Utils;

public class RankRecAdapter extends RecyclerView.Adapter<RankRecAdapter.ItemHolder> {
    /**
     * Used as the log tag when each bound row is printed.
     */
    private static String TAG=RankRecAdapter.class.getName();

    /**
     * Indexed by the list number; setPosition reads classes[position], so a value outside 0 to 2
     * throws ArrayIndexOutOfBoundsException.
     */
    private Class[] classes={RankingLike.class,NewTalent.class,Hot.class};
    private Context mContext;
    private Drawable[] drawable=new Drawable[]{};
    /**
     * Picks which list is shown and how rows are cast in onBindViewHolder; it is also passed to
     * the listener as pageIndex.
     */
    private int mPosition;
    /**
     * Wildcard results because the element class changes with mPosition; each row is cast to the
     * matching model when bound.
     */
    private RealmResults<?> data;
    /**
     * Created lazily on the first setPosition call and reused after that.
     */
    private DataOperator operator;
    /**
     * pageIndex is the adapter's current list number, data is the row object at the clicked
     * position, position is its layout position.
     */
    public interface OnItemClickListener {
        void onItemClick(int pageIndex,  Object data,int position);
    } // 先将接口定义出来

    /**
     * Inner, not static, so onClick can reach the adapter's listener, mPosition and data.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.rank_item_one_ncount)
        public ImageView rankItemOneNcount;
        @BindView(R.id.rank_item_one_tcount)
        public TextView rankItemOneTcount;

        @BindView(R.id.rank_item_two)
        public TextView rankItemTwo;


        @BindView(R.id.rank_item_three)
        TextView rankItemThree;
        @BindDrawable(R.drawable.jin_paihang)
        Drawable gold;
        @BindDrawable(R.drawable.yin_paihang)
        Drawable silver;
        @BindDrawable(R.drawable.tong_paihang)
        Drawable copper;

        @BindDrawable(R.drawable.pk)
        Drawable pk;
        @BindDrawable(R.drawable.zan_paihang)
        Drawable like;
        Drawable[] icons=null;
        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
           // Rows start with empty text; the real values come in onBindViewHolder.
           rankItemOneTcount.setText("");
            rankItemTwo.setText("");
            rankItemThree.setText("");
            itemView.setOnClickListener(this);
            // Built after ButterKnife.bind, because the drawable fields are still null before it.
            // Indexes 0, 1 and 2 give gold, silver and copper, matching the top three positions.
            icons=new Drawable[]{gold,silver,copper};
        }

        @Override
        public void onClick(View view) {
            if (null != onItemClickListener) {
                // The row is read from data at click time, by the holder's current layout
                // position.
                onItemClickListener.onItemClick(mPosition,data.get(getLayoutPosition()),getLayoutPosition());
            }
        }
    }
    @Override
    public RankRecAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 此处进行布局初始化
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_rank_page_item, parent, false);
        return new RankRecAdapter.ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final RankRecAdapter.ItemHolder holder, final int position) {
        Object object=data.get(position);
        LogUtils.i(TAG,object.toString());


        if(mPosition==0){
            RankingLike rankingLike=(RankingLike)object;
            // For example, position 1 gets the silver badge and position 5 gets the like icon.
            if(position<3){
                holder.rankItemOneNcount.setBackground(holder.icons[position]);
            }else if(position>=3){
                holder.rankItemOneNcount.setBackground(holder.like);
            }
            // setCompoundDrawables uses the drawable's current bounds, so they are set here to its
            // minimum size or the icon would not show.
            holder.pk.setBounds(0,0,holder.pk.getMinimumWidth(),holder.pk.getMinimumHeight());
            holder.rankItemTwo.setCompoundDrawables(null,null,holder.pk,null);
            // One dip is turned into pixels for the gap between the title text and the icon.
            holder.rankItemTwo.setCompoundDrawablePadding(Utils.dip2px(mContext,1.0F));
            // Joining with an empty string makes a String, so setText shows the number itself.
            holder.rankItemOneTcount.setText(""+rankingLike.getLike());
            holder.rankItemTwo.setText(rankingLike.getTitle());
            holder.rankItemThree.setText(rankingLike.getNickname());
        }else if(mPosition==1){
            NewTalent newTalent=(NewTalent)object;
            if(position<3){
                // Text is cleared here because a recycled holder may still show a rank number from
                // a lower row.
                holder.rankItemOneTcount.setText("");
                holder.rankItemOneNcount.setBackground(holder.icons[position]);
            }else if(position>=3){
                // Below the top three the badge is removed and the 1-based rank is shown instead:
                // position 3 shows "4".
                holder.rankItemOneNcount.setBackground(null);
                holder.rankItemOneTcount.setText(""+(position+1));
            }
            holder.rankItemTwo.setText(newTalent.getNickName());
            holder.rankItemThree.setText(""+newTalent.getStudyCount());
        }else{
            Hot hot=(Hot)object;
            // Every hot row shows its 1-based rank, so position 0 shows "1".
            holder.rankItemOneTcount.setText(""+(position+1));
            holder.rankItemTwo.setText(hot.getName());
            holder.rankItemThree.setText(""+hot.getCount());
        }


    }
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        if(data==null){
            return 0;
        }
        return data.size();
    }

    /**
     * Switches the list. It queries all rows of classes[position] and sorts them by like,
     * studyCount or count, all descending. For example, 1 gives NewTalent rows ordered by
     * studyCount, highest first. It only replaces data; it does not notify the RecyclerView.
     */
    public void setPosition(int position) {
        if(operator==null){
            // mContext must already be set, since the operator is built from it.
            operator=new DataOperator(mContext);
        }
        mPosition = position;
        data=operator.queryDataAll(operator.getRealm().where(classes[position]));
        String filed="";
        if(position==0){

            filed="like";
        }else if(position==1){
            filed="studyCount";
        }else{
            filed="count";
        }
        // Sorting is skipped when the query returned null or no rows.
        if(data!=null&&data.size()>0){

            data = data.sort(filed, Sort.DESCENDING);
        }

    }

    public RankRecAdapter(Context mContext,int position) {
        this.mContext = mContext;
        // mContext is assigned first, because setPosition builds the DataOperator from it.
        this.mPosition = position;
        setPosition(mPosition);
    }
}
