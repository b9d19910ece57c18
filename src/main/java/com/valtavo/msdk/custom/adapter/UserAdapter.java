/*
 * Lists saved accounts by username for LoginActivity, with a delete button on each row. Row taps,
 * deletions and hiding the empty list are sent straight to the activity's methods. The caller's
 * list is shared, not copied: notifyUserDataChange refills it, and a confirmed delete removes one
 * entry and saves the rest through ParamUtil with the activity as context. Once releaseUserAdapter
 * has nulled the list, further getCount or getView calls throw a NullPointerException.
 */
package com.valtavo.msdk.custom.adapter;

import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixtano.util.common.SOCommonUtil;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.ui.LoginActivity;
import com.valtavo.msdk.util.ParamUtil;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * Serves both as the context for inflating and resource lookups and as the receiver of row and
     * delete events.
     */
    private LoginActivity mContext;
    /**
     * Holds the caller's list reference, so every change here is visible to the caller.
     */
    private List<UserModel> mUsers;

    public UserAdapter(LoginActivity context, List<UserModel> users) {
        mContext=context;
        mUsers=users;
        // Calls users.size(), so a null list fails at construction.
        Log.e("XiPuSDK_TAG", "UserAdapter size"+mUsers.size());
        layoutInflater = LayoutInflater.from(mContext);
    }

    public void notifyUserDataChange(List<UserModel> users) {
        // A copy first, since users may be the very list that is cleared below.
        users = users == null ? null : new ArrayList<UserModel>(users);
        // A null or empty argument leaves the adapter with no rows.
        if (mUsers.size() > 0) {
            mUsers.clear();
        }
        if (users != null && users.size() > 0) {
            mUsers.addAll(users);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UserListHolder holder;
        if(convertView==null){
            convertView=layoutInflater.inflate(SOCommonUtil.getRes4Lay(mContext, "xp_user_listitem"),null);
            // The holder, with its delete listener, is built once per inflated view. Each later
            // bind updates only its position.
            holder =new UserListHolder(convertView,position);
            convertView.setTag(holder);
        } else{
            holder = (UserListHolder) convertView.getTag();
        }
        // recycled views must delete the row they currently show
        holder.mPosition = position;

        // Final so that the click listener sends the model bound in this call to the activity.
        final UserModel ue = mUsers.get(position);
        holder.mXpTv_userlist_name.setText(ue.getUsername());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.accountListItemClick(ue);
            }
        });

        return convertView;
    }

    /**
     * Its delete listener reads mPosition only when the confirm button is pressed.
     */
    public class UserListHolder {
        private int mPosition;
        public TextView mXpTv_userlist_name;
        public ImageButton mXpIb_userlist_del;

        public UserListHolder(View v, int position) {
            mPosition=position;
            mXpTv_userlist_name= v.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_tv_userlist_name"));
            mXpIb_userlist_del= v.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_ib_userlist_del"));
            mXpIb_userlist_del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    XiPuDialog.Builder builder =new XiPuDialog.Builder(mContext);
                    builder.setMessage(SOCommonUtil.S(mContext, "xp_is_delete"))
                            .setConfirm(SOCommonUtil.S(mContext, "xp_delete"))
                            .setCancel(SOCommonUtil.S(mContext, "xp_cancel"));
                    builder.setPositiveButton(
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // If the list shrank after this row was bound (for example,
                                    // size 3 and mPosition 3), nothing is removed or saved. The
                                    // redraw and the deleteUser call still happen.
                                    if (mUsers.size() > mPosition) {
                                        mUsers.remove(mPosition);
                                        ParamUtil.setUserModelList(mContext, mUsers);
                                    }

                                    notifyDataSetChanged();

                                    // The name passed to the activity is the text shown in the
                                    // row, not a field of a removed model.
                                    mContext.deleteUser(mXpTv_userlist_name.getText().toString());

                                    // The activity hides the list only when no accounts remain.
                                    if (mUsers.isEmpty()){
                                        mContext.hideUserListView();
                                    }
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
        }

    }

    /**
     * Clearing before dropping the reference also empties the list the caller passed in.
     */
    public void releaseUserAdapter() {
        if (mContext != null) {
            mContext=null;
        }
        if (layoutInflater != null) {
            layoutInflater=null;
        }
        if (mUsers != null) {
            if (mUsers.size()>0){
                mUsers.clear();
            }
            mUsers = null;
        }
    }
}
