/*
 * Copies the "userId" int extra from the launching Intent into an AuthorDetailActivity's userId
 * field, keeping the field's current value when the extra is absent, and fetches ARouter's
 * SerializationService into a field on each inject.
 */
package com.soltatra.hurecord.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AuthorDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    AuthorDetailActivity substitute = (AuthorDetailActivity)target;
    substitute.userId = substitute.getIntent().getIntExtra("userId", substitute.userId);
  }
}
