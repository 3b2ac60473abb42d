/*
 * Binds RegisterActivity's fields: each view is looked up by id under the source view and cast to
 * the field's type, then both eye drawables are loaded from the source's context. unbind drops the
 * target and clears the view fields, and may run only once.
 */
package com.valdaria.sinology.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valdaria.sinology.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // With no source given, the window's decor view is the root searched for every id.
    this(target, target.getWindow().getDecorView());
  }

  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    // Fails with an exception naming the quoted field if the id is missing or holds a view of
    // another type, so a layout change shows up as soon as the screen opens.
    target.edtUser = Utils.findRequiredViewAsType(source, R.id.register_user, "field 'edtUser'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.register_psw, "field 'password'", EditText.class);
    target.password1 = Utils.findRequiredViewAsType(source, R.id.register_psw1, "field 'password1'", EditText.class);
    target.mail = Utils.findRequiredViewAsType(source, R.id.register_mail, "field 'mail'", EditText.class);
    target.register = Utils.findRequiredViewAsType(source, R.id.register, "field 'register'", Button.class);
    target.login = Utils.findRequiredViewAsType(source, R.id.register_login, "field 'login'", TextView.class);
    target.eyeImg = Utils.findRequiredViewAsType(source, R.id.eye, "field 'eyeImg'", ImageView.class);
    target.edtPhone = Utils.findRequiredViewAsType(source, R.id.register_phone, "field 'edtPhone'", EditText.class);
    target.edtYanzhengma = Utils.findRequiredViewAsType(source, R.id.register_yzm, "field 'edtYanzhengma'", EditText.class);
    target.btnSend = Utils.findRequiredViewAsType(source, R.id.register_send, "field 'btnSend'", Button.class);

    Context context = source.getContext();
    // The drawables come from the source view's context rather than from the activity directly.
    target.eyeOpen = ContextCompat.getDrawable(context, R.drawable.xianmi_zhuce);
    target.eyeClose = ContextCompat.getDrawable(context, R.drawable.yinmi_zhuce);
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // A second call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the ten view fields are cleared; eyeOpen and eyeClose keep their drawables.
    target.edtUser = null;
    target.password = null;
    target.password1 = null;
    target.mail = null;
    target.register = null;
    target.login = null;
    target.eyeImg = null;
    target.edtPhone = null;
    target.edtYanzhengma = null;
    target.btnSend = null;
  }
}
