/*
 * ARouter injector for AudioPlayActivity. inject reads the Parcelable extra under the key "data"
 * from the activity's intent into its data field, which stays null when the extra is absent.
 */
package com.soltatra.hurecord.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.soltatra.hurecord.pojo.NewsItemData;

public class AudioPlayActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AudioPlayActivity substitute = (AudioPlayActivity)target;
    substitute.data = (NewsItemData) substitute.getIntent().getParcelableExtra("data");
  }
}
