package com.valtavo.msdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.ixtano.util.R;
import com.ixtano.util.check.SOCheckUtil;
import com.ixtano.util.common.SOCommonUtil;
import com.ixtano.util.date.DateUtils;
import com.ixtano.util.http.SOJsonMapper;
import com.ixtano.util.http.SORequestParams;
import com.ixtano.util.http.SOServertReturnErrorException;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.example.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /** The login dialog's request: a server's error message, a 503 and a closed port each end in a toast. */
    @Test
    public void requestOutcomesReachThePlayer() throws Exception {
        GameActivity game = StandIn.startGame();
        XiPuSDK.getInstance().login(game);
        Dialog login = StandIn.latestDialog();
        StandIn.type(login, "xp_et_login_username", "nobody01");
        StandIn.type(login, "xp_et_login_password", "secret01");
        // nobody01 was never registered, so the server's own error message is the toast text.
        assertEquals("账号或密码错误", submit(login));
        // Looking the resource up by name must give the same id as R, and the toast view must get
        // a background.
        assertEquals(R.drawable.xp_toast_show, SOCommonUtil.getRes4Dra(game, "xp_toast_show"));
        assertTrue(ShadowToast.getLatestToast().getView().getBackground() != null);

        StandIn.server().setDown(true);
        // A 503 answer gives the server-error tip, followed by the status in parentheses.
        assertTrue(submit(login).startsWith(SOCommonUtil.S(game, "xp_tip_server_error") + "(503"));
        StandIn.server().setDown(false);

        // Port 0 binds any free port; closing it leaves a port with no listener, so the login
        // request cannot connect.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        XiPuConfigInfo.setServerUrl("https://localhost:" + socket.getLocalPort());
        // A connection failure gives the network tip, followed by detail in parentheses.
        assertTrue(submit(login).startsWith(SOCommonUtil.S(game, "xp_tip_network") + "("));
    }

    /** Clicks login and returns the toast; the progress shown meanwhile has closed. */
    private static String submit(Dialog login) {
        // The count is taken before the click, so the wait needs a new toast rather than one shown
        // earlier.
        int toasts = ShadowToast.shownToastCount();
        StandIn.view(login, "xp_btn_login").performClick();
        StandIn.await(() -> ShadowToast.shownToastCount() > toasts);
        // The latest dialog is the progress shown during the request; it must have closed, while
        // the login dialog stays open for another try.
        assertFalse(StandIn.latestDialog().isShowing());
        assertTrue(login.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void serverAnswersAndParams() throws Exception {
        // On code 0 the result is the message, the data as JSON text, and the code as text, in
        // that order.
        assertArrayEquals(new String[]{"ok", "{\"a\":1}", "0"},
                SOJsonMapper.fromJson("{\"code\":0,\"msg\":\"ok\",\"data\":{\"a\":1}}"));
        // Null data becomes an empty string.
        assertEquals("", SOJsonMapper.fromJson("{\"code\":0,\"msg\":\"ok\",\"data\":null}")[1]);
        // Empty input gives an empty array rather than an exception.
        assertEquals(0, SOJsonMapper.fromJson("").length);
        // A nonzero code throws, with the server's message as the exception message.
        assertEquals("登录已失效", assertThrows(SOServertReturnErrorException.class,
                () -> SOJsonMapper.fromJson("{\"code\":1,\"msg\":\"登录已失效\",\"data\":null}")).getMessage());

        HashMap<String, String> params = new HashMap<>();
        // An empty map and a null map both give null, not an empty string.
        assertNull(new SORequestParams("u", params).getParamsStr());
        assertNull(new SORequestParams("u", null).getParamsStr());
        params.put("name", "勇者 & 1=1");
        // Form encoding in UTF-8: a space becomes +, & becomes %26, = becomes %3D, and each
        // Chinese character becomes three percent-escaped bytes.
        assertEquals("name=%E5%8B%87%E8%80%85+%26+1%3D1", new SORequestParams("u", params).getParamsStr());
    }

    @Test
    public void inputAndDateRules() {
        // Usernames are 4 to 18 characters of letters, digits and underscore, starting with a
        // letter. "a_3456789012345678" has 18 characters and passes; one digit more (19) fails, as
        // does "abc" (3) or "1abc".
        for (String name : new String[]{"abcd", "a_3456789012345678", "Z9_x"}) {
            assertTrue(name, SOCheckUtil.checkUsername(name));
        }
        for (String name : new String[]{"", null, "abc", "a_34567890123456789", "1abc", "ab cd", "ab-cd"}) {
            assertFalse(name, SOCheckUtil.checkUsername(name));
        }
        // Passwords are 6 to 18 characters, may contain symbols such as !, and may not contain
        // spaces; 5 and 19 characters both fail.
        assertTrue(SOCheckUtil.checkPassword("12345!") && SOCheckUtil.checkPassword("123456789012345678"));
        for (String password : new String[]{"", null, "12345", "1234567890123456789", "123 456"}) {
            assertFalse(password, SOCheckUtil.checkPassword(password));
        }
        // Mobile numbers are exactly 11 digits starting with 1; 10 or 12 digits, a leading 2 or a
        // letter all fail.
        assertTrue(SOCheckUtil.isMobileNO("13800138000"));
        for (String mobile : new String[]{"", null, "1380013800", "138001380001", "23800138000", "1380013800a"}) {
            assertFalse(mobile, SOCheckUtil.isMobileNO(mobile));
        }

        // True when the first date is on or after the second, so equal dates count as reached.
        assertTrue(DateUtils.compareDateTime("2024-01-02", "2024-01-01", "yyyy-MM-dd"));
        assertTrue(DateUtils.compareDateTime("2024-01-01", "2024-01-01", "yyyy-MM-dd"));
        assertFalse(DateUtils.compareDateTime("2023-12-31", "2024-01-01", "yyyy-MM-dd"));
        String time = "2024-05-06 07:08:09";
        // dateToStamp and dateStr round-trip in the yyyy-MM-dd HH:mm:ss format.
        assertEquals(time, DateUtils.dateStr(DateUtils.dateToStamp(time)));
        // A time without a date is not in that format, so it gives 0 rather than throwing.
        assertEquals(0L, (long) DateUtils.dateToStamp("07:08:09"));
        // An unparseable date does not count as reached, and throws nothing.
        assertFalse(DateUtils.compareDateTime("today", "2024-01-01", "yyyy-MM-dd"));
    }
}
