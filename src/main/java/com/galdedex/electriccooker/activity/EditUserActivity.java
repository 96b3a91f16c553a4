/*
 * Edits the user's nickname, phone and email. The save action in the title bar checks the input,
 * then posts the three values through the base class's requestUrl, along with a token read from
 * shared preferences under "mac". On response it stores the nickname, phone and email returned by
 * the server into shared preferences and closes the screen. The name is required, the email is
 * checked only when not empty, and the phone is sent without checks.
 */
package com.galdedex.electriccooker.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sytetor.model.ResponseModel;
import com.sytetor.utils.KeyBoardUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galdedex.electriccooker.R;
import com.galdedex.electriccooker.base.BaseActivity;
import com.galdedex.electriccooker.domain.UpdateUserInfo;
import com.galdedex.electriccooker.http.WzhGson;
import com.galdedex.electriccooker.utils.Contact;
import com.galdedex.electriccooker.utils.WzhSpUtil;
import com.galdedex.electriccooker.utils.WzhT;

import java.util.HashMap;

public class EditUserActivity extends BaseActivity{

    @ViewInject(R.id.et_edit_name)
    private EditText et_edit_name;

    @ViewInject(R.id.et_edit_phone)
    private EditText et_edit_phone;

    @ViewInject(R.id.et_edit_email)
    private EditText et_edit_email;


    @Override
    protected int layoutRes() {
        return R.layout.activity_edit_user;
    }

    @Override
    protected void initView() {
        ViewUtils.inject(this, this);
        setTitle(getString(R.string.edit_user));
        isShowRight(true);
        // The base class's function view is relabelled Save and acts as the submit control.
        tv_function.setText(R.string.save);
    }

    @Override
    protected void initData() {
        setListener();
    }

    private void setListener() {
        tv_function.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = et_edit_phone.getText().toString().trim();
                String name = et_edit_name.getText().toString().trim();
                final String email = et_edit_email.getText().toString().trim();
                if (TextUtils.isEmpty(name))
                    WzhT.show(getString(R.string.name_null));
                else if (!TextUtils.isEmpty(email) && !Contact.checkEmail(email))
                    WzhT.show(getString(R.string.email_wrong));
                else {
                    map = new HashMap<>();
                    map.put("token", WzhSpUtil.getSp().getString("mac", ""));
                    map.put("nickname", name);
                    map.put("phone", phone);
                    map.put("email", email);
                    // The keyboard is closed before the request goes out.
                    KeyBoardUtils.closeKeybord(et_edit_name, EditUserActivity.this);
                    requestUrl(map, "http://203.0.113.10:8040/fitcooker_api/rbac/sys/electriccookerUser/updateUserInformation", new AccessNetWork() {
                        @Override
                        public void doPost(ResponseModel rm, String t) {
                            UpdateUserInfo info = WzhGson.wzhfromJson(t, UpdateUserInfo.class);
                            // Saves the server's returned values rather than the typed text, so
                            // the local copies match what the server sent back.
                            saveMsg(info.response.nickname, info.response.phone, info.response.email);
                            finish();
                        }
                    });
                }
            }
        });
    }

    private void saveMsg(String name, String phone, String email) {
        WzhSpUtil.putSp("username", name);
        WzhSpUtil.putSp("phone", phone);
        WzhSpUtil.putSp("email", email);
    }

}
