/*
 * Checks AdConfigRequest end to end against ConfigServer, whose answers come from files under a
 * folder and which records each request. A good answer must be stored through ADSPUtils before the
 * listener is told, which the listener proves by reading the stored positions and update URL back.
 * Each failure must report a code and message and store nothing. await drives the main looper and
 * sleeps until enough answers are recorded or 100 rounds pass.
 */
package com.jallazo.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jallazo.sdk.entity.AdConfigBean;
import com.jallazo.sdk.utils.ADSPUtils;

import configserver.ConfigServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdConfigRequestTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<String> got = new ArrayList<>();
    private final AdConfigRequest.OnAdConfigRequestListener listener = new AdConfigRequest.OnAdConfigRequestListener() {
        public void onRequestSuccess(AdConfigBean bean) {
            Context c = RuntimeEnvironment.getApplication();
            // Reads storage instead of the bean, so a listener called before saving fails here.
            got.add("saved " + ADSPUtils.getInstance().getAdPositionConfig(c).size() + " "
                    + ADSPUtils.getInstance().getUpdateInfo(c).getDownloadUrl());
        }

        public void onRequestFailure(int error, String msg) {
            got.add(error + " " + msg);
        }
    };

    @Test
    public void postsTheFormAndSavesTheAnswerBeforeTheListener() throws Exception {
        ConfigServer server = new ConfigServer(new File("stubs/sample"));
        try {
            builder().setRequestUrl("http://adconfig.example/v2/con.php").setAppId("app-1").setChannel("ch-1")
                    .setImei("imei-1").build().requestData(listener);
            await(1);
            // The 3 positions and the update URL come from the answer in stubs/sample.
            assertEquals("[saved 3 http://adconfig.example/download/app.apk]", got.toString());
            String request = server.requests.get(0);
            assertTrue(request, request.startsWith("POST http://adconfig.example/v2/con.php"
                    + " packageName=com.example.app&ver=7&versionName=1.7&uuid=uuid-1&appid=app-1&timestamp="));
            // Only prefix and suffix are checked because the timestamp varies. The body begins
            // with the builder's package, version code, version name and uuid, and ends with
            // channel, imei, apl as the URL-encoded list 0,1,2 and support=1.
            assertTrue(request, request.endsWith("&ch=ch-1&imei=imei-1&apl=0%2C1%2C2&support=1"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void failuresReportTheirCodesAndSaveNothing() throws Exception {
        Files.writeString(folder.newFile("empty.php").toPath(), "");
        Files.writeString(folder.newFile("error.php").toPath(), "{\"error\":5,\"msg\":\"bad key\"}");
        // An empty body and an HTML page both give -1 with the parse-error text, while an error
        // object passes its own code and message through.
        Files.writeString(folder.newFile("html.php").toPath(), "<html><body>502 Bad Gateway</body></html>");
        ConfigServer server = new ConfigServer(folder.getRoot());
        try {
            for (String name : new String[] {"empty", "error", "html"}) {
                builder().setRequestUrl("http://adconfig.example/" + name + ".php").build().requestData(listener);
                // Waits for each answer before the next request, keeping results in request order.
                await(got.size() + 1);
            }
        } finally {
            server.stop();
        }
        try (ServerSocket tls = new ServerSocket(443, 1, InetAddress.getByName("127.0.0.1"))) {
            tls.setSoTimeout(5000);
            // With no URL set, the default URL's TLS handshake reaches local port 443, and its
            // first bytes must name the host config.example. The socket then closes unanswered,
            // which must report the network error with code 0.
            builder().build().requestData(listener);
            try (Socket socket = tls.accept(); InputStream in = socket.getInputStream()) {
                socket.setSoTimeout(2000);
                byte[] hello = new byte[512];
                int n = in.read(hello);
                assertTrue(new String(hello, 0, n, StandardCharsets.ISO_8859_1).contains("config.example"));
            }
        }
        await(4);
        assertEquals("[-1 ad解析出错, 5 bad key, -1 ad解析出错, 0 ad网络出错]", got.toString());
        // None of the four failures may store positions.
        assertNull(ADSPUtils.getInstance().getAdPositionConfig(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void cancelStopsAPendingRequest() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(5000);
            AdConfigRequest request = builder().setRequestUrl("http://127.0.0.1:" + server.getLocalPort() + "/").build();
            request.requestData(listener);
            try (Socket silent = server.accept()) {
                // The server accepts but never answers, so the request is still pending when
                // cancelled; the cancel must surface as one network error, code 0.
                request.cancelRequest();
                await(1);
            }
        }
        assertEquals("[0 ad网络出错]", got.toString());
    }

    private static AdConfigRequest.Builder builder() {
        return new AdConfigRequest.Builder(RuntimeEnvironment.getApplication(), "com.example.app", 7, "1.7", "uuid-1");
    }

    private void await(int answers) throws InterruptedException {
        for (int i = 0; i < 100 && got.size() < answers; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
