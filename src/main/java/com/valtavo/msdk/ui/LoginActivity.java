/*
 * Shows the saved accounts from ParamUtil in a list and lets the user pick one. The pick is stored
 * as the last user name, and the activity then finishes with RESULT_OK. Its public methods let
 * other code select an account, clear the remembered name when that account is deleted, or hide
 * the list.
 */
package com.valtavo.msdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixtano.util.common.SOCommonUtil;
import com.valtavo.msdk.custom.adapter.UserAdapter;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.util.ParamUtil;

import java.util.ArrayList;

/**
 * 已保存账号页面：选中的账号成为最近使用的账号
 */
public class LoginActivity extends Activity {

    private ListView mListView;
    private UserAdapter mUserAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_login"));
        mListView = findViewById(SOCommonUtil.getRes4Id(this, "xp_lv_account_list"));
        // The adapter gets a new ArrayList built from ParamUtil's list, so adding or removing rows
        // in the adapter does not change the shared list itself.
        mUserAdapter = new UserAdapter(this, new ArrayList<>(ParamUtil.getUserModelList()));
        mListView.setAdapter(mUserAdapter);
        // With no saved accounts there is nothing to choose, so the list view is removed from the
        // layout instead of showing empty.
        if (mUserAdapter.getCount() == 0) {
            hideUserListView();
        }
    }

    public void accountListItemClick(UserModel userModel) {
        ParamUtil.setLastUserName(this, userModel.getUsername());
        setResult(RESULT_OK);
        finish();
    }

    public void deleteUser(String username) {
        // Only the remembered last name is reset here, and only when it names the deleted user;
        // the saved account list is left as it is by this method.
        if (username.equals(ParamUtil.getLastUserName(this))) {
            ParamUtil.setLastUserName(this, "");
        }
    }

    public void hideUserListView() {
        mListView.setVisibility(View.GONE);
    }
}
