/*
 * Shows a picker of background music that fills musicList from the server and lets the user check
 * one row before confirming. initViews wires the back and confirm buttons, builds the adapter,
 * then asks for the page at the inherited pageIdx. Each reply appends its rows and sets pageCnt,
 * and a bottom reach advances pageIdx and fetches again. A row tap goes through checkMusic, which
 * moves checkedPos. confirmMusic later reads checkedPos to pick the returned piece.
 */
package com.soltatra.hurecord.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.soltatra.hurecord.R;
import com.soltatra.hurecord.data.BaseObserver;
import com.soltatra.hurecord.data.RspData;
import com.soltatra.hurecord.data.RxJavaAction;
import com.soltatra.hurecord.pojo.BgMusicPojo;
import com.soltatra.hurecord.retrofit.RetrofitConfig;
import com.soltatra.hurecord.router.RouterPath;
import com.soltatra.hurecord.utils.CommonUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

/**
 * 选择背景音乐
 * Lists the server's background music page by page. One piece at a time is checked, and confirm
 * returns RESULT_OK with its link as "bgmusic" and its name as "title".
 */
@Route(path = RouterPath.Page_SELECTBGMUSIC)
public class SelectBgMusicActivity extends BasePullMoreActivity {

    public static final String EXTRA_BG_MUSIC = "bgmusic";
    public static final String EXTRA_TITLE = "title";
    private static final int PAGE_SIZE = 20;

    /**
     * Assigned in initViews, and getRecyclerView hands it to the base class, so it is null until
     * initViews has run.
     */
    RecyclerView recyclerData;
    private CommonAdapter<BgMusicPojo> mAdapter;
    private ArrayList<BgMusicPojo> musicList = new ArrayList<>();
    /**
     * Index into musicList of the checked piece, or -1 for none. Rows are only appended, never
     * removed, so an earlier index still points at the same piece after more pages arrive.
     */
    private int checkedPos = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_music;
    }

    @Override
    public void initViews() {
        recyclerData = findViewById(R.id.recycler_data);
        findViewById(R.id.tv_music_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Backing out gives the caller no data at all, only RESULT_CANCELED.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.tv_music_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmMusic();
            }
        });
        // The adapter has to exist before the first reply, because onSuccess notifies mAdapter.
        createAdapter();
        fetchPageContent();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerData;
    }

    @Override
    public void doLoadMoreAction() {
        // fetchPageContent reads pageIdx, so it moves on first.
        pageIdx++;
        fetchPageContent();
    }

    private void createAdapter() {
        mAdapter = new CommonAdapter<BgMusicPojo>(this, R.layout.layout_music_item, musicList) {
            @Override
            protected void convert(ViewHolder holder, BgMusicPojo bgMusicPojo, final int position) {
                // The radio state comes from the pojo's checked flag on each bind, so recycled
                // rows show the model and not a stale view state.
                holder.setText(R.id.tv_music_title, bgMusicPojo.getTitle());
                ((RadioButton) holder.getView(R.id.rb_music_check)).setChecked(bgMusicPojo.isChecked());
                holder.getView(R.id.layout_music_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkMusic(position);
                    }
                });
            }
        };
        setAdapterFrame(mAdapter);
        recyclerData.addItemDecoration(CommonUtil.createDivideLiner(0xffeeeeee, CommonUtil.dip2px(this, 1)));
    }

    /**
     * Checks the piece at pos and unchecks the one checked before.
     */
    private void checkMusic(int pos) {
        if (checkedPos == pos) {
            return;
        }
        // The bounds check covers the starting -1, when nothing is checked yet and there is
        // nothing to uncheck.
        if (checkedPos >= 0 && checkedPos < musicList.size()) {
            musicList.get(checkedPos).setChecked(false);
        }
        musicList.get(pos).setChecked(true);
        checkedPos = pos;
        // A full refresh rebinds both the old and the new row without tracking their positions.
        mAdapter.notifyDataSetChanged();
    }

    private void confirmMusic() {
        // This rejects the -1 start and any index outside the list, and asks the user to pick
        // first.
        if (checkedPos < 0 || checkedPos >= musicList.size()) {
            CommonUtil.showToast(R.string.str_select_music_first);
            return;
        }
        BgMusicPojo music = musicList.get(checkedPos);
        Intent data = new Intent();
        data.putExtra(EXTRA_BG_MUSIC, music.getSourceLink());
        data.putExtra(EXTRA_TITLE, music.getTitle());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * The list answer carries no total, so a full page means another one may follow.
     */
    private void fetchPageContent() {
        RetrofitConfig.createService()
                .fetchBgMusicList(pageIdx, PAGE_SIZE)
                .compose(RxJavaAction.<RspData<ArrayList<BgMusicPojo>>>setThread())
                .subscribe(new BaseObserver<ArrayList<BgMusicPojo>>(this, false, true) {
                    @Override
                    protected void onSuccess(RspData<ArrayList<BgMusicPojo>> rspData) {
                        int cnt = rspData.data == null ? 0 : rspData.data.size();
                        // For example, pageIdx 2 with 20 rows gives pageCnt 3, so another load can
                        // follow. With 7 rows it gives 2, equal to pageIdx, so no further page is
                        // expected.
                        pageCnt = cnt >= PAGE_SIZE ? pageIdx + 1 : pageIdx;
                        if (cnt > 0) {
                            for (BgMusicPojo music : rspData.data) {
                                // Only the piece picked here is checked.
                                music.setChecked(false);
                            }
                            musicList.addAll(rspData.data);
                        }
                        mAdapter.notifyDataSetChanged();
                        setEndFooterStatus();
                    }

                    @Override
                    protected void onFailAction() {
                        super.onFailAction();
                        // A failed first page leaves pageIdx at 1 and shows no error footer; only
                        // later pages step back and offer a retry.
                        if (pageIdx > 1) {
                            // The page was not loaded, so the next scroll asks for it again.
                            pageIdx--;
                            showErrorFooterView();
                        }
                    }
                });
    }
}
