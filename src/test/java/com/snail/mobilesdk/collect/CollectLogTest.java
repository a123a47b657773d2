/*
 * Checks that the collect channels post their records to the hosts they are given, reading each
 * request back from the base class's MockWebServer. Ads beacons are checked field by field, in the
 * order they are sent. Each action-log call goes out over two channels, a JSON API and a form post
 * to an older path. Those requests are matched in any order.
 */
package com.snail.mobilesdk.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.snail.mobilesdk.ServerTestBase;
import com.snail.mobilesdk.collect.action.ActionLog;
import com.snail.mobilesdk.collect.ads.AdsLog;
import com.snail.mobilesdk.collect.crash.CatcherInfo;
import com.snail.mobilesdk.core.util.CommonUtil;
import com.snail.mobilesdk.core.util.FileUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CollectLogTest extends ServerTestBase {

    @Test
    public void adsBeaconsReachTheSetHostWithTheirValues() throws Exception {
        // The ads host comes from manifest meta-data, so it is pointed at the server before any
        // beacon is sent.
        setMetaData(AdsLog.HOST_META_DATA, host());
        String device = CommonUtil.getMacAddress() + "|" + CommonUtil.getDeviceID() + "|1.0|";
        String screen = CommonUtil.getScreenWidth() + "*" + CommonUtil.getScreenHeight();

        AdsLog.onStart("media1", "a b", 7);
        // The space in the third value is expected as "+" in the recorded text; the device block
        // joins the mac address, the device id and the app version.
        assertEquals("/_resume.gif data=media1|" + device + CommonUtil.getDeviceName() + "|Android "
                + Build.VERSION.RELEASE + "|" + screen + "|a+b|7", next());
        AdsLog.onStop("media1", null, 7);
        // A null value leaves an empty field between its neighbours.
        assertEquals("/_pause.gif data=media1|" + device + CommonUtil.getDeviceName() + "|Android "
                + Build.VERSION.RELEASE + "|" + screen + "||7", next());
        AdsLog.event("ev9", "media1", "acc", 7);
        assertEquals("/_event.gif data=ev9|media1|" + device + "acc|7|" + CommonUtil.getDeviceName() + "|"
                + Build.VERSION.RELEASE + "|" + screen + "|2", next());
    }

    @Test
    public void actionLogReachesBothChannels() throws Exception {
        // A game file is written and registered so that the login upload can attach it, zipped, as
        // game.txt.zip.
        FileUtil.writeTo("game", "game.txt", "scene 1\nscene 2\n");
        CatcherInfo.getInstance().setGameFilePath(CommonUtil.getDirPath("game") + "/game.txt");
        // Older-channel records go to the /old path, and the JSON API goes to the bare host.
        ActionLog.init(host() + "/old", 12, "ch9", host());

        ActionLog.login("acc1", "role1", 3, "srv", false, 5);
        ActionLog.createRole("role2", 1, true);
        ActionLog.loadResource(true, 2);
        ActionLog.launch();
        ActionLog.exit(30);
        ActionLog.sendDeviceFrame(60);
        List<String> requests = new ArrayList<>();
        // Six JSON posts and five /old form posts make eleven requests, all read here before any
        // is matched.
        for (int i = 0; i < 11; i++) {
            requests.add(next());
        }

        String guid = "\"guid\":\"" + CommonUtil.getDeviceID() + "\"";
        assertSent(requests, "/api/comm/login", "\"gameId\":12", "\"channelId\":\"ch9\"", guid, "\"serverId\":3",
                "\"serverIp\":\"srv\"", "\"actTime\":5", "\"actResult\":0", "name=\"file\"; filename=\"game.txt.zip\"");
        assertSent(requests, "/api/comm/createRole", "\"serverId\":3", "\"actTime\":1", "\"actResult\":1");
        assertSent(requests, "/api/comm/loadSrc", "\"actTime\":2", "\"actResult\":1");
        assertSent(requests, "/api/comm/appStart", "\"lifespan\":\"" + CommonUtil.getLifeCycleId() + "\"");
        assertSent(requests, "/api/comm/logoutGame", "\"serverId\":0", "\"serverIp\":\"\"");
        assertSent(requests, "/api/comm/frame", "\"frame\":60", "\"channelId\":\"ch9\"");
        assertSent(requests, "/old", "game_id=12&server_id=3&act_id=2&act_result=0&act_time=5&acount=acc1&role_name=role1&",
                "&c_type=19&server_ip=srv&", "|" + CommonUtil.getDeviceID() + "|", "|ch9|");
        assertSent(requests, "/old", "act_id=3&act_result=1&act_time=1&", "role_name=role2");
        assertSent(requests, "/old", "act_id=31&act_result=1&");
        assertSent(requests, "/old", "act_id=32&");
        // The exit time of 30 appears in the older record's pipe-joined block, right after the
        // channel.
        assertSent(requests, "/old", "act_id=33&", "|ch9|:30|");
    }

    /**
     * Passes when some request has the given path followed by a space, as next() formats it, and
     * contains every part. A request with the right path but a missing part moves the search on,
     * so the order in which requests arrived does not matter.
     */
    private static void assertSent(List<String> requests, String path, String... parts) {
        search:
        for (String request : requests) {
            if (request.startsWith(path + " ")) {
                for (String part : parts) {
                    if (!request.contains(part)) {
                        continue search;
                    }
                }
                return;
            }
        }
        throw new AssertionError(path + " with " + java.util.Arrays.toString(parts) + " not in " + requests);
    }
}
