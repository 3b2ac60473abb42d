package com.valdaria.sinology.service;

import static org.junit.Assert.assertEquals;

import com.valdaria.sinology.model.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import util.DataOperator;

/**
 * The progress a passed pass-game poem gives the account: the 0-based level (gamenum - 1) and the
 * next poem to challenge in it (the poem's position + 1), as PassGameActivity stores them.
 */
@RunWith(RobolectricTestRunner.class)
public class GameServiceTest {

    @Test
    public void passingAPoemPointsAtItsLevelAndTheNextPoem() {
        String games = "[{\"gamenum\":1,\"gp\":[{\"pid\":\"a\"},{\"pid\":\"b\"}]},"
                + "{\"gamenum\":2,\"gp\":[{\"pid\":\"c\"},{\"pid\":\"d\"},{\"pid\":\"e\"}]}]";
        DataOperator operator = new DataOperator(RuntimeEnvironment.getApplication(), "li_bai");
        operator.createOrUpdateAllFromJson(Game.class,
                new ByteArrayInputStream(games.getBytes(StandardCharsets.UTF_8)), true);

        GameService service = new GameService(RuntimeEnvironment.getApplication(), "li_bai");
        assertEquals(1, service.getTaskIndexByPid("d"));
        assertEquals(2, service.getSubTaskIndexByPid("d"));
        assertEquals(0, service.getTaskIndexByPid("a"));
        assertEquals(1, service.getSubTaskIndexByPid("a"));
        assertEquals(-1, service.getTaskIndexByPid("z"));
        assertEquals(-1, service.getSubTaskIndexByPid("z"));
    }
}
