/*
 * Checks that a proxy profile with blank server and certificate settings fails its check. The
 * failure must be reported to a TunnelStatus listener as a start-service failure, and the run must
 * stop before any configuration download event.
 */
package com.brabevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brabevia.sdk.core.TunnelStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProxyProfileTest {

    @Test
    public void refusesProfileWithoutConfiguredCertificate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The proxy settings exist, but no certificate device, certificate or PIN was chosen.
        File ini = new File(Settings.getFilePath(Settings.PATH.P_STUN_SDK_INI, context));
        // Passes when the settings directory already exists or can be created, so the ini file can
        // be written.
        assertTrue(ini.getParentFile().isDirectory() || ini.getParentFile().mkdirs());
        FileWriter writer = new FileWriter(ini);
        // Writes a [stunsdk] section in which every key is present but empty.
        writer.write("[stunsdk]\nsslServerHost=\nsslServerPort=\ndevice=\ncert=\npin=\n");
        writer.close();

        // Each event is kept as a "STATUS:info" string in arrival order, so the last one and any
        // download event can be checked.
        final List<String> events = new ArrayList<String>();
        TunnelStatus.addListener(new TunnelStatus.StatusListener() {
            @Override
            public void onStatus(TunnelStatus.EVENT_STATUS statusEvent, String info) {
                events.add(statusEvent + ":" + info);
            }
        });

        ProxyProfile profile = new ProxyProfile("test");
        profile.mServerIp = "";
        profile.mServerPort = "";

        assertEquals(1, profile.checkProfile(context));
        // Only the last event is matched because other status events may come before the failure.
        String last = events.get(events.size() - 1);
        assertTrue(last, last.startsWith("EVENT_STARTSERVICE_FAILURE:检测TF卡失败"));
        // The first failing check ends the run: the policy download is never tried.
        for (String event : events) {
            assertFalse(event, event.startsWith("EVENT_DOWNLOADCFG"));
        }
    }
}
