package com.valtavo.msdk;

import static org.junit.Assert.assertFalse;

import com.valtavo.msdk.example.GameActivity;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class MarqueeRulesTest {

    private GameActivity game;

    @Test
    public void theMarqueeShowsOnlyInItsHoursAndUntilTodaysPlaysAreDone() throws Exception {
        StandIn.server().setMarqueeHours("23:59:59", "23:59:59"); // not begun
        game = StandIn.startGame();
        StandIn.register(game, "player04", "secret04");
        assertFalse(shows());
        refetch("00:00:00", "00:00:00"); // over
        assertFalse(shows());
        String plays = "xp_marquee_" + LocalDate.now() + "_cycles";
        SPUtil.getInstance().put(plays, 3); // the config's circle_times
        refetch("00:00:00", "23:59:59");
        assertFalse(shows());
        SPUtil.getInstance().put(plays, 0);
        StandIn.play(() -> StandIn.marquee(game) != null);
    }

    /** Whether the marquee shows within a few checks of the job (once a second). */
    private boolean shows() {
        return StandIn.within(2500, () -> StandIn.marquee(game) != null);
    }

    /** The config fetched again with other hours; the running job reads it. */
    private void refetch(String start, String end) throws Exception {
        StandIn.server().setMarqueeHours(start, end);
        ParamUtil.obtainConfig(game, null);
        StandIn.await(() -> start.equals(ParamUtil.getMarqueeModel().getStart_time())
                && end.equals(ParamUtil.getMarqueeModel().getEnd_time()));
    }
}
