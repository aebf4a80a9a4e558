/*
 * Lists playable news rows with a single layout. One delegate accepts every item and fills in the
 * title and its colour, a date line, the picture, the play icon and progress, and the laud state.
 * It then wires like, share and row taps to abstract methods keyed by position. After that it
 * calls the difViewAction hook so subclasses can adjust the row. A bind with a payload redraws
 * only the play-related views, the laud state and the title colour. titleColor is the one place
 * both kinds of bind get the title colour from.
 */
package com.soltatra.hurecord.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltatra.hurecord.R;
import com.soltatra.hurecord.pojo.NewsItemData;
import com.soltatra.hurecord.utils.CommonData;
import com.soltatra.hurecord.utils.CommonUtil;
import com.soltatra.hurecord.utils.GlideLoadUtil;
import com.soltatra.hurecord.utils.StringUtil;
import com.soltatra.hurecord.utils.TimeUtils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class NewsAdapter extends MultiItemTypeAdapter<NewsItemData> {
    protected Context mContext;
    protected int mLayoutId;
    protected LayoutInflater mInflater;

    public NewsAdapter(final Context context, int layoutId, ArrayList<NewsItemData> datas) {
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
            public void convert(ViewHolder holder, NewsItemData newsItemData, final int position) {
                holder.setText(R.id.tv_new_title, newsItemData.getTitle());
                ((TextView)holder.getView(R.id.tv_new_title)).setTextColor(mContext.getResources().getColor(titleColor(newsItemData)));
                // Without a source, only the elapsed time is shown. Otherwise the source and the
                // elapsed time both go into the str_news_from_date format.
                if(TextUtils.isEmpty(newsItemData.getFrom())){
                    holder.setText(R.id.tv_news_date, TimeUtils.getTimeElapse(newsItemData.getCreateTime()));
                }else{
                    holder.setText(R.id.tv_news_date, StringUtil.CpStrStr2Para(R.string.str_news_from_date, newsItemData.getFrom(), TimeUtils.getTimeElapse(newsItemData.getCreateTime())));
                }
                GlideLoadUtil.getInstance().loadRoundCorner(mContext, newsItemData.getPicture(), holder.<ImageView>getView(R.id.img_news));
                // Play status 0 hides the play icon, and any other value shows it.
                holder.getView(R.id.img_play_status).setVisibility(newsItemData.getPlayStatus() == 0 ? View.GONE : View.VISIBLE);
                // Status 1 shows icon_list_play and every other value shows icon_list_pause. For
                // example, status 2 is visible and shows the pause icon.
                holder.setImageResource(R.id.img_play_status, newsItemData.getPlayStatus() == 1 ? R.drawable.icon_list_play : R.drawable.icon_list_pause);
                holder.setProgress(R.id.progress_horizontal, newsItemData.getProgress());

                holder.getView(R.id.img_laud).setActivated(newsItemData.isLaudFlag());
                holder.getView(R.id.img_laud).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a logged-in user, the like tap only shows a toast and
                        // changeNewsLaud is not called.
                        if(!CommonData.userLogined()){
                            CommonUtil.showToast(R.string.str_login_first);
                            return;
                        }
                        changeNewsLaud(position);
                    }
                });

                holder.getView(R.id.img_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showShareDlg(position);
                    }
                });

                // A tap anywhere on the row container adds the song to the play list.
                holder.getView(R.id.layout_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addSongToPlayList(position);
                    }
                });

                // Runs after all standard binding, so a subclass override can change anything set
                // above; the base version does nothing.
                difViewAction(holder, position);
            }
        });
    }

    public void difViewAction(ViewHolder holder, int position){

    }

    public abstract void changeNewsLaud(int position);

    public abstract void showShareDlg(int position);

    public abstract void addSongToPlayList(int position);

    public abstract void playOrGotoDetailPage(int position);

    /**
     * with a payload only the play status, progress, laud status
     * and title color are refreshed
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind through the delegate. With any payload, only the
        // play icon, progress, laud flag and title colour are redrawn. Text and images stay as
        // they were.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {

            NewsItemData newsItemData = mDatas.get(position);
            holder.getView(R.id.img_play_status).setVisibility(newsItemData.getPlayStatus() == 0 ? View.GONE : View.VISIBLE);
            holder.setImageResource(R.id.img_play_status, newsItemData.getPlayStatus() == 1 ? R.drawable.icon_list_play : R.drawable.icon_list_pause);
            holder.setProgress(R.id.progress_horizontal, newsItemData.getProgress());
            holder.getView(R.id.img_laud).setActivated(newsItemData.isLaudFlag());

            ((TextView)holder.getView(R.id.tv_new_title)).setTextColor(mContext.getResources().getColor(titleColor(newsItemData)));
        }
    }

    /**
     * The title's colour, for the full bind and the partial one alike: the playing one stands out,
     * and when not currently playing, titles that were already played are greyed out.
     */
    private int titleColor(NewsItemData newsItemData) {
        // Example: an item with status 1 or 2 gets baseColor whether or not it was played before.
        // An item with status 0 whose id is in playedAudioIds gets color_999999, and otherwise
        // color_333333.
        if (newsItemData.getPlayStatus() != 0) {
            return R.color.baseColor;
        }
        return CommonData.playedAudioIds.contains(newsItemData.getId()) ? R.color.color_999999 : R.color.color_333333;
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
