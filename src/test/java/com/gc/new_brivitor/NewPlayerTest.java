/*
 * Tests the player library's static setup and per-pad playing. First the login data and pad list
 * are set statically; a player for a code absent from that list must not report a connection. A
 * player for PAD1 then connects, reports the video size and sends frames to its EventHandler.
 * Finally the static connectControlTest is checked against one open and one closed local port.
 */
package com.gc.new_brivitor;

import com.gc.ParentPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Playing a cloud phone through the player library, as PlayFragment drives it. */
@RunWith(RobolectricTestRunner.class)
public class NewPlayerTest {

    @Test
    public void aPadOfTheListPlaysAndSendsItsSizeThenFrames() throws Exception {
        NewPlayer.updateLoginData(10001, "demo@example.com", "session");
        NewPlayer.updatePadList("{\"resultCode\":0,\"resultInfo\":{\"padList\":[{\"padCode\":\"PAD1\",\"controlCode\":\"c1\",\"videoCode\":\"v1\"}]}}");
        assertNotEquals(NewPlayer.CONTROL_SERVICE_CONNECT_SUCCESS, new NewPlayer("UNKNOWN").startPlay(0, 0, null, false, false, false));

        // The size array holds the last reported width and height. Before any size event both are
        // 0, so any buffer passes the frame check.
        final int[] size = new int[2];
        final CountDownLatch frames = new CountDownLatch(2);
        NewPlayer player = new NewPlayer("PAD1");
        player.setEventHandler(new ParentPlayer.EventHandler() {
            public void onEvent(int i) { }
            public void onEventII(int code, int w, int h) {
                if (code == NewPlayer.EventCode.EVENT_VIDEO_UPDATE_INFO_W_H) { size[0] = w; size[1] = h; }
            }
            public void onEventPI(int code, ByteBuffer buffer, int len) {
                // A frame counts only if its buffer holds at least w × h × 4 bytes; for 720 × 1280
                // that is 3,686,400.
                if (code == NewPlayer.EventCode.EVENT_VIDEO_UPDATE_DATA && buffer.capacity() >= size[0] * size[1] * 4) frames.countDown();
            }
            public void onEvent_Ping(int code, String host, String data) { }
            public void onEvent_Telnet(int code, String host, int port, int b) { }
        });
        assertEquals(NewPlayer.CONTROL_SERVICE_CONNECT_SUCCESS, player.startPlay(0, 0, null, false, true, false));
        // Frames arrive asynchronously; the test waits up to 10 s for two of them before failing.
        assertTrue(frames.await(10, TimeUnit.SECONDS));
        assertEquals(720, size[0]);
        assertEquals(1280, size[1]);
        player.stop();

        // Port 0 binds a free port, so a 0 result means the test connected. try-with-resources
        // closes the socket afterwards.
        try (ServerSocket open = new ServerSocket(0)) {
            assertEquals(0, NewPlayer.connectControlTest("127.0.0.1", open.getLocalPort()));
        }
        // Any nonzero result counts as failure on a port the test expects to refuse.
        assertNotEquals(0, NewPlayer.connectControlTest("127.0.0.1", 9));
    }
}
