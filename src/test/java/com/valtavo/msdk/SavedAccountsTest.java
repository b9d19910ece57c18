/*
 * Signs up two accounts, then picks and deletes them through the login dialog's dropdown and
 * through the LoginActivity started for a result. The result is fed back to the game by hand. Rows
 * are read through the adapter and clicked through the laid-out list. The last steps reload the
 * saved list from storage to see that a deletion persists.
 */
package com.valtavo.msdk;

import static com.valtavo.msdk.StandIn.latestDialog;
import static com.valtavo.msdk.StandIn.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtano.util.common.SOCommonUtil;
import com.valtavo.msdk.custom.adapter.LoginDialogUserAdapter;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.example.GameActivity;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.ui.LoginActivity;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {

    /**
     * Two accounts on one device: both are listed in the dialog and on the saved-accounts screen,
     * a pick on either fills the login fields, and a delete asks first, then forgets the account.
     */
    @Test
    public void savedAccountsArePickedAndDeleted() throws Exception {
        GameActivity game = StandIn.startGame();
        // The last argument is false here, unlike in LoginTest.
        StandIn.signUp(game, "player01", "secret01", false);
        StandIn.signUp(game, "player02", "secret02", false);
        XiPuSDK.getInstance().login(game);
        Dialog login = latestDialog();
        // The dialog opens filled with the most recently added account.
        assertFields(login, "player02", "secret02");

        view(login, "xp_tv_saved_accounts").performClick();
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The request code lets the game tell this screen's result from others.
        assertEquals(14002, started.requestCode);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        ListView accounts = screen.findViewById(SOCommonUtil.getRes4Id(screen, "xp_lv_account_list"));
        // Newest first: player02, then player01.
        assertEquals(Arrays.asList("player02", "player01"), names(accounts));
        row(accounts, 1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // Robolectric does not deliver results on its own, so the OK result is handed to the game
        // here.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(login.isShowing());
        assertFields(login, "player01", "secret01");

        view(login, "xp_ib_login_more").performClick();
        ListView users = (ListView) view(login, "xp_lv_login_users");
        assertEquals(Arrays.asList("player02", "player01"), names(users));
        // a refresh with the very list the adapter holds keeps the accounts
        List<UserModel> held = new ArrayList<>(ParamUtil.getUserModelList());
        LoginDialogUserAdapter adapter = new LoginDialogUserAdapter(game, held, null);
        adapter.notifyUserDataChange(held);
        assertEquals(2, adapter.getCount());
        row(users, 0).performClick();
        assertFields(login, "player02", "secret02");

        view(login, "xp_ib_login_more").performClick();
        // The delete button lives inside the row, so it is found on row 0's view rather than on
        // the dialog.
        row(users, 0).findViewById(SOCommonUtil.getRes4Id(game, "xp_ib_userlist_del")).performClick();
        Dialog ask = latestDialog();
        assertTrue(ask instanceof XiPuDialog);
        assertEquals(SOCommonUtil.S(game, "xp_is_delete"), ((TextView) view(ask, "xp_tv_dialog_message")).getText().toString());
        // Nothing is removed until the question is confirmed.
        assertEquals(2, users.getAdapter().getCount());
        view(ask, "xp_btn_dialog_confirm").performClick();
        assertEquals(Arrays.asList("player01"), names(users));
        // The deleted account was the one in the fields, so both fields are cleared.
        assertFields(login, "", "");
        // Reloading from storage shows the deletion was saved, not only dropped from the list on
        // screen.
        ParamUtil.loadUserList(game);
        assertEquals(1, ParamUtil.getUserModelList().size());
        assertEquals("player01", ParamUtil.getUserModelList().get(0).getUsername());
    }

    private static View row(ListView list, int position) {
        // Idling lets the ListView lay out its rows. getChildAt counts laid-out children, so it
        // matches the position only while the list is unscrolled.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Names are read from the adapter, so rows that are not laid out are counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((UserModel) list.getAdapter().getItem(i)).getUsername());
        }
        return names;
    }

    private static void assertFields(Dialog login, String username, String password) {
        assertEquals(username, ((TextView) view(login, "xp_et_login_username")).getText().toString());
        assertEquals(password, ((TextView) view(login, "xp_et_login_password")).getText().toString());
    }
}
