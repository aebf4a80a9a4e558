/*
 * Hosts the main screen: tabs tied to a pager of child fragments, an avatar button only for
 * logged-in users, and a play icon that follows CommonData.curPlayer through EventBus events and
 * opens the play page with the current song.
 */
package com.soltatra.hurecord.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.soltatra.hurecord.R;
import com.soltatra.hurecord.activity.ZHBaseFragment;
import com.soltatra.hurecord.adapter.TabViewPagerAdapter;
import com.soltatra.hurecord.adapter.TabViewPagerAdapterItem;
import com.soltatra.hurecord.pojo.NewsItemData;
import com.soltatra.hurecord.router.RouterPath;
import com.soltatra.hurecord.utils.BaseEvents;
import com.soltatra.hurecord.utils.CommonData;
import com.soltatra.hurecord.utils.CommonUtil;
import com.soltatra.hurecord.utils.GlideLoadUtil;
import com.soltatra.hurecord.widget.VoisePlayingIcon;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *  主界面。
 */

public class HomeFragment extends ZHBaseFragment {
  @BindView(R.id.tab)
  TabLayout tab;
  @BindView(R.id.img_avatar)
  ImageView imgAvatar;
  @BindView(R.id.img_play)
  VoisePlayingIcon imgPlay;
  @BindView(R.id.pager)
  ViewPager pager;
  /**
   * Last state applied to imgPlay, so start and stop are called only on changes.
   */
  private boolean isPlaying = false;

  @Override
  public void initViews(View view) {
    // Child fragment manager because the pages are nested in this fragment.
    TabViewPagerAdapter newsPageAdapter = new TabViewPagerAdapter(getChildFragmentManager(), TabViewPagerAdapterItem.createHomeFragments(getContext()));
    pager.setAdapter(newsPageAdapter);
    tab.setupWithViewPager(pager);
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_home;
  }


  @Override
  public void onResume() {
    super.onResume();
    CommonUtil.trackLogDebug("TOKEN = " + CommonData.token);
    // Checked on every resume so a login or logout made elsewhere shows up on return.
    imgAvatar.setVisibility(CommonData.userLogined() ? View.VISIBLE : View.GONE);
    if(CommonData.userLogined())
      GlideLoadUtil.getInstance().loadCircle(this,CommonData.avatarUrl, imgAvatar);
  }

  @OnClick({R.id.img_avatar, R.id.img_play})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.img_avatar:
        RouterPath.GoToActivity(RouterPath.Page_PROFILE);
        break;
      case R.id.img_play:
        // Tapping does nothing when no player exists yet; otherwise the playing song is passed to
        // the play page as parcelable data.
        if (null != CommonData.curPlayer) {
          NewsItemData songData = CommonData.curPlayer.getPlayingSong();
          ARouter.getInstance().build(RouterPath.Page_PLAYAUDIO)
                  .withParcelable("data", songData)
                  .navigation();
        }
        break;
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Only reloads the avatar image; its visibility is updated in onResume.
    if (!hidden && CommonData.userLogined()){
      GlideLoadUtil.getInstance().loadCircle(this, CommonData.avatarUrl, imgAvatar);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onRecvSongPlayEvent(BaseEvents.PlayingSongProgressEvent event){
    if (null != CommonData.curPlayer){
      // Shown on the first progress event that finds a player, and not hidden here again.
      imgPlay.setVisibility(View.VISIBLE);
      // E.g. isPlaying false and the player playing starts the icon and sets true; further ticks
      // with both true do nothing.
      if (isPlaying && !CommonData.curPlayer.isPlaying()){
        isPlaying = false;
        imgPlay.stop();
      } else if (!isPlaying && CommonData.curPlayer.isPlaying()){
        isPlaying = true;
        imgPlay.start();
      }

    }
  }

  /**
   * The progress ticks stop when the list has played to its end, so the sign is stopped here.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onRecvCompleteReset(BaseEvents.PlayCompleteSong song){
    // Resetting the flag lets the next playing tick start the icon again.
    isPlaying = false;
    imgPlay.stop();
  }


}
