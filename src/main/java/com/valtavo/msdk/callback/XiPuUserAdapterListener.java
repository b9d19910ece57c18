/*
 * Declares three callbacks: a picked UserModel, a username to delete, and a request to hide the
 * list.
 */
package com.valtavo.msdk.callback;

import com.valtavo.msdk.model.UserModel;

/**
 * 已保存账号列表监听
 */
public interface XiPuUserAdapterListener {
    void accountListItemClick(UserModel userModel);

    void deleteUser(String username);

    void hideUserListView();
}
