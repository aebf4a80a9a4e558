/*
 * Lists NewsItemData rows with a single layout. One delegate accepts every item and fills in the
 * title, nickname, elapsed time, the two images and the laud state and count, then wires four
 * click areas. Each area calls an abstract method with the row's position, so the subclass decides
 * what a like, user tap, picture tap or share does. A bind with a payload refreshes only the laud
 * views. resetData replaces the contents in place and redraws every row.
 */
package com.soltatra.hurecord.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.soltatra.hurecord.R;
import com.soltatra.hurecord.pojo.NewsItemData;
import com.soltatra.hurecord.utils.CommonData;
import com.soltatra.hurecord.utils.CommonUtil;
import com.soltatra.hurecord.utils.GlideLoadUtil;
import com.soltatra.hurecord.utils.TimeUtils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class FocusNewsAdapter extends MultiItemTypeAdapter<NewsItemData> {
    protected Context mContext;
    protected int mLayoutId;
    protected LayoutInflater mInflater;

    public FocusNewsAdapter(final Context context, int layoutId, ArrayList<NewsItemData> datas) {
        super(context, datas);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
        // Reference assignment: the adapter works on the caller's list object itself.
        mDatas = datas;
        addItemViewDelegate(new ItemViewDelegate<NewsItemData>() {
            @Override
            public int getItemViewLayoutId() {
                return mLayoutId;
            }

            @Override
            public boolean isForViewType(NewsItemData item, int position) {
                // Every item matches, so all rows share mLayoutId.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, final NewsItemData newsItemData, final int position) {
                holder.setText(R.id.tv_new_title, newsItemData.getTitle());
                holder.setText(R.id.tv_user_name, newsItemData.getNickName());
                // The name view's activated state follows isMaleGender.
                holder.getView(R.id.tv_user_name).setActivated(newsItemData.isMaleGender());
                holder.setText(R.id.tv_news_date, TimeUtils.getTimeElapse(newsItemData.getCreateTime()));

                GlideLoadUtil.getInstance().loadRoundCorner(mContext, newsItemData.getPicture(), holder.<ImageView>getView(R.id.img_news));
                GlideLoadUtil.getInstance().loadCircle(mContext, newsItemData.getAvatar(), holder.<ImageView>getView(R.id.img_avatar));

                holder.getView(R.id.tv_laud).setActivated(newsItemData.isLaudFlag());
                // Concatenating with a string literal turns the count into a String for setText.
                holder.setText(R.id.tv_laud, "" + newsItemData.getLaudNum());
                holder.getView(R.id.layout_fav).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a logged-in user, the like tap only shows a toast and
                        // changeLaudStatus is not called.
                        if(!CommonData.userLogined()){
                            CommonUtil.showToast(R.string.str_login_first);
                            return;
                        }
                        // position is the value captured when this row was last bound.
                        changeLaudStatus(position);
                    }
                });
                holder.getView(R.id.layout_user_info).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUserDetail(position);
                    }
                });
                holder.getView(R.id.img_news).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playSongAndShowDetail(position);
                    }
                });
                holder.getView(R.id.img_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showShareDlg(position);
                    }
                });
            }
        });
    }

    public abstract void changeLaudStatus(int position);

    public abstract void showUserDetail(int position);

    public abstract void playSongAndShowDetail(int position);

    public abstract void showShareDlg(int position);

    /**
     * with a payload only the laud status and count are refreshed
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind through the delegate. Any payload, for example
        // from notifyItemChanged(pos, payload), only redraws the laud flag and count, skipping the
        // image loads and listener setup.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {

            NewsItemData newsItemData = mDatas.get(position);

            holder.getView(R.id.tv_laud).setActivated(newsItemData.isLaudFlag());
            holder.setText(R.id.tv_laud, "" + newsItemData.getLaudNum());
        }
    }

    public void resetData(ArrayList<NewsItemData> datas) {
        // The given items are copied into the existing list rather than replacing it. They are
        // taken first, since the caller may pass the list the adapter holds.
        ArrayList<NewsItemData> items = new ArrayList<>(datas);
        mDatas.clear();
        mDatas.addAll(items);
        // Signals a full change, so every visible row is bound again.
        notifyDataSetChanged();
    }
}
