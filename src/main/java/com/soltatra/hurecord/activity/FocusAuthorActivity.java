/*
 * Shows the authors the user follows, each row with an avatar and nickname. Tapping a row opens
 * the author detail page, and a remove button unfollows that author. The list is fetched once on
 * the first onResume, guarded by shouldFetchData, and the screen closes if that fetch fails. The
 * focusAuthor list is the one the adapter renders, so the fetch and unfollow callbacks change it
 * in place and then call notifyDataSetChanged.
 */
package com.soltatra.hurecord.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.soltatra.hurecord.R;
import com.soltatra.hurecord.data.BaseObserver;
import com.soltatra.hurecord.data.RspData;
import com.soltatra.hurecord.data.RxJavaAction;
import com.soltatra.hurecord.pojo.FocusAuthorPojo;
import com.soltatra.hurecord.retrofit.RetrofitConfig;
import com.soltatra.hurecord.router.RouterPath;
import com.soltatra.hurecord.utils.CommonUtil;
import com.soltatra.hurecord.utils.GlideLoadUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

/**
 * 关注的作者列表
 */
@Route(path = RouterPath.Page_FOCUSAUTHOR)
public class FocusAuthorActivity extends BaseActivity {

    @BindView(R.id.recycler_data)
    RecyclerView recyclerData;
    private CommonAdapter<FocusAuthorPojo> mAdapter;
    /**
     * Same instance handed to the adapter in createAdapter, so it must be modified, never
     * reassigned.
     */
    private ArrayList<FocusAuthorPojo> focusAuthor;

    /**
     * If this is set back to true, the next onResume fetches again and appends the results to the
     * entries already present.
     */
    public boolean shouldFetchData = true;

    public FocusAuthorActivity() {
        // Created here so it exists before initViews builds the adapter around it.
        focusAuthor = new ArrayList<>();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_focus_author;
    }

    @Override
    public void initViews() {
        createAdapter();
    }

    private void createAdapter() {
        mAdapter = new CommonAdapter<FocusAuthorPojo>(this, R.layout.layout_focus_author, focusAuthor) {
            @Override
            protected void convert(ViewHolder holder, FocusAuthorPojo focusAuthorPojo, int position) {
                // The avatar load is skipped when the URL is null or empty.
                if (!TextUtils.isEmpty(focusAuthorPojo.getAvatar()))
                    GlideLoadUtil.getInstance().loadCircle(FocusAuthorActivity.this, focusAuthorPojo.getAvatar(), holder.getView(R.id.img_focus_avatar));
                holder.setText(R.id.tv_baby_name, focusAuthorPojo.getNickName());
                // Listeners are reattached on every bind and capture this row's pojo, so clicks
                // act on the item currently shown in the recycled holder.
                holder.getView(R.id.tv_rm_collect).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        unFocusAuthor(focusAuthorPojo.getAuthorId());
                    }
                });
                holder.getView(R.id.layout_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The author id is passed under the key "userId".
                        ARouter.getInstance().build(RouterPath.Page_AUTHORDETAIL)
                                .withInt("userId", focusAuthorPojo.getAuthorId())
                                .navigation();
                    }
                });
            }
        };
        final LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerData.setLayoutManager(manager);
        recyclerData.setAdapter(mAdapter);
        // Spacing between rows comes from a transparent divider 6dp high, converted to pixels.
        recyclerData.addItemDecoration(CommonUtil.createDivideLiner(android.R.color.transparent, CommonUtil.dip2px(this, 6)));
    }

    private void unFocusAuthor(final int authorId) {
        // On success, the matching author is dropped from the local list; nothing is changed
        // locally on failure.
        RetrofitConfig.createService().chgFocusAuthorStatus(authorId)
                .compose(RxJavaAction.<RspData>setThread()).subscribe(new BaseObserver(this, false, true) {
            @Override
            protected void onSuccess(RspData rspData) {
                // Removes only the first entry with this id. The break right after remove is
                // needed because continuing the for-each over a modified ArrayList would throw
                // ConcurrentModificationException.
                for (FocusAuthorPojo focusAuthorPojo : focusAuthor) {
                    if (focusAuthorPojo.getAuthorId() == authorId) {
                        focusAuthor.remove(focusAuthorPojo);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

            @Override
            protected void onFailAction() {
                super.onFailAction();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before fetching, so returning to this screen, for example from
        // author detail, does not fetch again.
        if (shouldFetchData) {
            shouldFetchData = false;
            fetchPageContent();
        }
    }

    private void fetchPageContent() {
        RetrofitConfig.createService().fetchFocusAuthors()
                .compose(RxJavaAction.<RspData<ArrayList<FocusAuthorPojo>>>setThread())
                .subscribe(new BaseObserver<ArrayList<FocusAuthorPojo>>(this, false, true) {
                    @Override
                    protected void onSuccess(RspData<ArrayList<FocusAuthorPojo>> rspData) {
                        // Appends to the list rather than replacing it.
                        focusAuthor.addAll(rspData.data);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onFailAction() {
                        super.onFailAction();
                        // Closes the screen when the list cannot be loaded.
                        finish();
                    }
                });
    }

}
