/*
 * Runs a caller's JSonConnection subclass and NetworkTask against an in-process HttpServer bound
 * to a free port on the loopback address. setUp registers one handler per path. An echo handler
 * returns the request's method, query, body and two headers as JSON. Fixed replies cover success,
 * an HTTP error, an error JSON body and a non-JSON body; one handler throws, and one sends a
 * binary file with Last-Modified. tearDown stops the server. Each test calls the connection on
 * mBase plus a path, then compares the result, or the NetworkException code and message, with what
 * the handler sent.
 */
package com.dalvaro.engine.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.dalvaro.engine.*;
import com.dalvaro.engine.dialog.DialogContainer;
import com.dalvaro.engine.fragment.list.IRefreshableList;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;

/**
 * E4: a caller's JSonConnection and NetworkTask against a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /** A caller's connection: its token goes with the default headers; DELETE is protected. */
    static class ShopConnection extends JSonConnection {
        ShopConnection(Context pContext) {
            super(pContext);
        }

        @Override
        public void addDefaultHeader() {
            super.addDefaultHeader();
            addHeader("X-Token", "t0k");
        }

        String remove(String pUrl) throws NetworkException {
            // Gives the tests access to the protected delete, with an empty parameter map.
            return delete(pUrl, new HashMap<String, String>());
        }
    }

    /** What the echo handler saw. */
    public static class Echo extends Response {
        /**
         * Public fields, so the mapper fills them by name from the echo JSON. A field stays null
         * when the echo left its key out.
         */
        public String method, query, body, token, extra;
    }

    /** A JSON array cannot map into this class directly, so the converter reads it. */
    public static class Basket implements JsonConverter {
        public List<Echo> items;

        @Override
        @SuppressWarnings("unchecked")
        public <T> T deserialize(Class<T> pClass, String pResponse, ObjectMapper pMapper) throws IOException {
            // Reads the whole response as a List<Echo> with the mapper it is given and stores it
            // in items. It then returns this cast to T, which matches because the caller asks for
            // Basket.class.
            items = pMapper.readValue(pResponse, new TypeReference<List<Echo>>() { });
            return (T) this;
        }
    }

    public static class ShopActivity extends MyActionBarActivity {
        @Override
        public MyActionBarActivity getActionBarActivity() {
            // Returns itself, so NetworkTask runs against this activity.
            return this;
        }
    }

    /**
     * 2048 bytes filled by a seeded Random, so the content is the same on every run. The download
     * test compares the saved file with these bytes, and the info test compares the size with this
     * length.
     */
    private static final byte[] FILE = new byte[2048];

    static {
        new Random(7).nextBytes(FILE);
    }

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();
    private HttpServer mServer;
    private String mBase;
    private final ShopConnection mConnection = new ShopConnection(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/echo", ex -> {
            try {
                // JSONObject.put with a null value leaves the key out. A request with no query or
                // no X-Token therefore maps to an Echo whose field is null.
                send(ex, 200, new JSONObject().put("method", ex.getRequestMethod())
                        .put("query", ex.getRequestURI().getRawQuery())
                        .put("body", new String(ex.getRequestBody().readAllBytes(), "UTF-8"))
                        .put("token", ex.getRequestHeaders().getFirst("X-Token"))
                        .put("extra", ex.getRequestHeaders().getFirst("X-Extra")).toString().getBytes());
            } catch (org.json.JSONException e) {
                // The handler may only throw IOException, so the checked JSONException is wrapped.
                throw new IOException(e);
            }
        });
        reply("/basket", 200, "[{\"method\":\"A\"},{\"method\":\"B\"}]");
        reply("/missing", 404, "no such cart");
        reply("/locked", 200, "{\"errorCode\":\"77\",\"errorMessage\":\"Cart locked\"}");
        reply("/garbage", 200, "<html>oops");
        mServer.createContext("/broken", ex -> {
            // The throw makes the server drop the connection without sending a response. The
            // client then fails with a SocketException, which comes back as code 3.
            throw new IOException("hangs up without an answer");
        });
        mServer.createContext("/file", ex -> {
            // getFileInfo turns this header into the ConnectionContainer's last-modified time.
            ex.getResponseHeaders().add("Last-Modified", "Wed, 21 Oct 2015 07:28:00 GMT");
            send(ex, 200, FILE);
        });
        mServer.start();
        // Built from the port actually bound, since the server was created with port 0.
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private void reply(String pPath, int pStatus, String pBody) {
        // Each call adds a handler that answers every request on pPath with the same status and
        // body.
        mServer.createContext(pPath, ex -> send(ex, pStatus, pBody.getBytes()));
    }

    private static void send(com.sun.net.httpserver.HttpExchange pEx, int pStatus, byte[] pBody) throws IOException {
        // The content length is sent as the body's length before the body is written. close then
        // ends the exchange.
        pEx.sendResponseHeaders(pStatus, pBody.length);
        pEx.getResponseBody().write(pBody);
        pEx.close();
    }

    @Test
    public void requestsCarryTheirParametersAndHeadersAndMapIntoClasses() throws Exception {
        // A LinkedHashMap keeps insertion order, so the query is shop=7&page=2 in that order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("shop", "7");
        params.put("page", "2");
        mConnection.addHeader("X-Extra", "once");
        Echo get = mConnection.getJson(mBase + "/echo", params, Echo.class);
        assertEquals("GET shop=7&page=2 t0k once", get.method + " " + get.query + " " + get.token + " " + get.extra);
        // A query already in the URL stays first, and the parameters are appended after it:
        // lang=de&shop=7&page=2.
        assertEquals("lang=de&shop=7&page=2", mConnection.getJson(mBase + "/echo?lang=de", params, Echo.class).query);
        // the added header was for one request; without default parameters no token goes out
        Echo again = mConnection.getJson(mBase + "/echo", new HashMap<String, String>(), Echo.class, false);
        assertEquals("null null null", again.query + " " + again.token + " " + again.extra);

        Map<String, String> body = Collections.singletonMap("json", "{\"qty\":3}");
        Echo post = mConnection.postJson(mBase + "/echo", body, Echo.class);
        // The map's "json" value is sent as the raw request body, with no query string.
        assertEquals("POST null {\"qty\":3}", post.method + " " + post.query + " " + post.body);
        Echo put = mConnection.putJson(mBase + "/echo", body, Echo.class);
        assertEquals("PUT {\"qty\":3}", put.method + " " + put.body);
        assertEquals("DELETE", new JSONObject(mConnection.remove(mBase + "/echo")).getString("method"));
        // The two-argument getJson returns a JSONObject, not a mapped class.
        assertEquals("t0k", mConnection.getJson(mBase + "/echo", params).getString("token"));

        // Basket implements JsonConverter, so its deserialize reads the JSON array that a plain
        // mapping could not handle.
        Basket basket = mConnection.getJson(mBase + "/basket", params, Basket.class);
        assertEquals("B", basket.items.get(1).method);
    }

    @Test
    public void failuresComeAsNetworkExceptionCodes() throws Exception {
        // Binding and then closing gives a port that nothing listens on, so the connect fails with
        // code 2.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        assertTrue(failure("http://127.0.0.1:" + closed.getLocalPort() + "/echo").startsWith("2 java.net.ConnectException"));
        // Without a scheme, the URL cannot be parsed, which gives code 4.
        assertTrue(failure("127.0.0.1/echo").startsWith("4 java.net.MalformedURLException"));
        assertTrue(failure(mBase + "/broken").startsWith("3 java.net.SocketException"));
        // The HTTP status becomes the code and the response body becomes the message.
        assertEquals("404 no such cart", failure(mBase + "/missing"));
        // Even with status 200, a body that carries errorCode and errorMessage is raised as that
        // code and message.
        assertEquals("77 Cart locked", failure(mBase + "/locked"));
        // A body that is not JSON gives CODE_PARSE_JSON, with the raw body as the message.
        assertEquals(NetworkException.CODE_PARSE_JSON + " <html>oops", failure(mBase + "/garbage"));
    }

    /** The failure's code and message. */
    private String failure(String pUrl) {
        try {
            mConnection.getJson(pUrl, new HashMap<String, String>(), Echo.class);
        } catch (NetworkException e) {
            return e.getErrorCode() + " " + e.getErrorMessage();
        }
        // Reached only if the request succeeded, which fails the test.
        throw new AssertionError("no failure from " + pUrl);
    }

    @Test
    public void fileInfoAndDownloadWithProgress() throws Exception {
        ConnectionContainer info = mConnection.getFileInfo(mBase + "/file", new HashMap<String, String>(), true);
        // The last-modified time is the Last-Modified header sent by /file, in epoch milliseconds,
        // and getBytes is the 2048-byte body length.
        assertEquals(1445412480000L, info.getLastModified().getTime());
        assertEquals(2048, info.getBytes());

        List<String> progress = new ArrayList<>();
        // The folder does not exist beforehand. The byte comparison below only passes if the
        // download creates it.
        File dir = new File(mTmp.getRoot(), "apk/new");
        mConnection.requestBinaryAndSave(mBase + "/file", new HashMap<String, String>(), dir.getPath(), "app.apk", null,
                (status, loaded, size, percent) -> progress.add(status + " " + loaded + "/" + size + " " + percent), false);
        assertArrayEquals(FILE, Files.readAllBytes(new File(dir, "app.apk").toPath()));
        // The last two callbacks are a final PROGRESS report of 2048/2048 at 100 percent, then
        // IDLE with 0/0 at 100.
        assertEquals("[PROGRESS 2048/2048 100, IDLE 0/0 100]", progress.subList(progress.size() - 2, progress.size()).toString());
    }

    @Test
    public void networkTaskRunsInTheBackgroundWithDialogAndRefreshCallbacks() throws Exception {
        TestSupport.signWithReleaseKey();
        ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // The test thread plays the UI thread here; each callback records whether it ran on it.
        Thread ui = Thread.currentThread();
        // Synchronized, because doNetwork adds events from a background thread.
        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        IRefreshableList refresh = new IRefreshableList() {
            @Override
            public void onStartRefreshing() {
                events.add("start");
            }

            @Override
            public void onStopRefreshing() {
                events.add("stop");
            }
        };
        DialogContainer dialog = new DialogContainer().setTitle("Loading");
        // An array, so the anonymous task reads a path that the test can change between the two
        // runs.
        String[] path = {"/file"};
        NetworkTask task = new NetworkTask() {
            @Override
            public void onPreExecute() {
                events.add("pre ui=" + (Thread.currentThread() == ui));
            }

            @Override
            public void doNetwork() throws NetworkException {
                // When the network work starts it is off the UI thread, and the dialog is already
                // showing.
                events.add("net ui=" + (Thread.currentThread() == ui) + " shown=" + dialog.getDialog().isShowing());
                mConnection.requestBinaryAndSave(mBase + path[0], new HashMap<String, String>(), mTmp.getRoot().getPath(), "a.bin", dialog, null, false);
            }

            @Override
            public void onPostExecute() {
                events.add("post ui=" + (Thread.currentThread() == ui));
            }
        };
        // Waits up to 10 seconds for the background part, then idles the main looper so the
        // callbacks posted to the UI thread run.
        NetworkTask.runNetworkTask(activity, refresh, task, dialog).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[start, pre ui=true, net ui=false shown=true, stop, post ui=true]", events.toString());
        ProgressDialog progress = (ProgressDialog) dialog.getDialog();
        // The download reports progress through the dialog, which ends at 100 and is dismissed.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());

        // a failure goes to the activity's throwException, which shows it, instead of onPostExecute
        events.clear();
        path[0] = "/missing";
        // No dialog this time; the request to /missing fails with 404.
        NetworkTask.runNetworkTask(activity, refresh, task, null).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("stop", events.get(events.size() - 1));
        assertFalse(events.toString().contains("post"));
        assertEquals("no such cart", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
    }
}
