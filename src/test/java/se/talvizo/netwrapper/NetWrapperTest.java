/*
 * Tests NetWrapper against a real JDK HttpServer on a free loopback port. Its one handler records
 * each request in seen and picks its answer by path. The test class is itself the listener for all
 * three listener types. Each callback checks that it runs on the main looper and appends a
 * formatted string to results. nextWithin drains that list while idling the Robolectric main
 * looper. Each test therefore makes one call, waits for one string, and then checks both that
 * string and what the server saw.
 */
package se.talvizo.netwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.PropertyInfo;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Every request method against a server on 127.0.0.1 that the test starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetWrapperTest implements NetWrapperListener, NetWrapperListenerV2, NetWrapperImageListener
{
    private HttpServer server;
    private Activity activity;
    /**
     * Appended by the listener callbacks, which assert that they run on the main looper, and
     * drained oldest first by nextWithin on the same thread.
     */
    private final List<String> results = new ArrayList<>();
    /** What the server saw of the last request: method, path, the headers asked for and the body. */
    private volatile String seen;
    /**
     * An 80x40 PNG built in setUp and served at /image, so the scaling test works from known
     * source dimensions.
     */
    private byte[] png;

    @Before
    public void setUp() throws Exception
    {
        // An Activity context. The worker-thread case at the end of postsAndPutsSendTheirBodies
        // shows that callbacks reach the main thread only when NetWrapper is given one.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // Quality 100 is ignored because PNG is lossless. Only the 80x40 size matters here.
        Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, image);
        png = image.toByteArray();
        // Port 0 lets the system pick a free port, which url() reads back. A backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets /slow and /cut sleep on their own threads without holding up other
        // requests.
        server.setExecutor(Executors.newCachedThreadPool());
        // A single context on "/" catches every path, so answer() alone decides each response.
        server.createContext("/", this::answer);
        server.start();
    }

    @After
    public void tearDown()
    {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws java.io.IOException
    {
        String path = exchange.getRequestURI().getPath();
        // Recorded before the reply is sent, so seen is already set when the listener result
        // arrives. Headers read with get() print as lists such as [safe-city]; those read with
        // getFirst() print as one value or null.
        seen = exchange.getRequestMethod() + " " + path + " cookie=" + exchange.getRequestHeaders().getFirst("Cookie")
                + " app=" + exchange.getRequestHeaders().get("X-App") + " type=" + exchange.getRequestHeaders().get("Content-Type")
                + " action=" + exchange.getRequestHeaders().getFirst("SOAPAction") + " body=" + new String(readAll(exchange.getRequestBody()), "UTF-8");
        byte[] body = ("answer " + path).getBytes("UTF-8");
        // Only /missing gets 404. The V2 listener then receives an empty stream, which is why the
        // test expects "404 " with nothing after it.
        int status = path.equals("/missing") ? 404 : 200;
        exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
        // /login is the only answer that sets a cookie, and the next plain GET must send that
        // cookie back.
        if (path.equals("/login"))
            exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
        else if (path.equals("/slow"))
            sleep(1500);
        else if (path.equals("/cut")) // the body stops half way for longer than the socket timeout
        {
            // A fixed length of twice the body leaves the client waiting for the second half,
            // which arrives only after the 1,500 ms pause. That pause is well past the 300 ms
            // socket timeout set in failuresReachTheListenerOnce.
            exchange.sendResponseHeaders(status, body.length * 2);
            exchange.getResponseBody().write(body);
            exchange.getResponseBody().flush();
            sleep(1500);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Returns early so the shared send path below does not send headers a second time.
            return;
        }
        else if (path.equals("/plain")) // the "ö" of "Malmö" straddles byte 1,024
            body = city().getBytes("UTF-8");
        else if (path.equals("/image"))
            body = png;
        else if (path.equals("/soap"))
            body = ("<?xml version=\"1.0\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<GetSafetyResponse xmlns=\"urn:svc/\"><GetSafetyResult>safe</GetSafetyResult><Note>lit</Note></GetSafetyResponse>"
                    + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
        // A length of -1 tells HttpServer there is no body, while 0 would mean chunked encoding.
        // The 404 answer still carries its text here.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String city()
    {
        // Worked offsets: the 8 bytes of {"pad":" plus 1,001 a's plus the 10 bytes of ","city":"
        // plus "Malm" place ö's two UTF-8 bytes at offsets 1,023 and 1,024. A 1,024-byte read
        // therefore splits that character.
        return "{\"pad\":\"" + "a".repeat(1001) + "\",\"city\":\"Malmö Göteborg Västerås\"}";
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops once read returns -1 at the end of the request body.
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag rather than dropping it, so the caller can still see the
            // interrupt.
            Thread.currentThread().interrupt();
        }
    }

    private String url(String path)
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private String next()
    {
        // 20 s covers the slow and retried calls, while a lost callback still ends the wait
        // instead of hanging the test.
        return nextWithin(20_000);
    }

    /** Runs the main looper until a result arrives; the worker threads post them there. */
    private String nextWithin(int ms)
    {
        // waited counts only the 10 ms sleeps. Idling the main looper runs callbacks that the
        // worker threads posted there, and each sleep gives those threads time to get further.
        for (int waited = 0; results.isEmpty() && waited < ms; waited += 10)
        {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        // Returns the oldest result, or "nothing" when time runs out, so a missing callback fails
        // as a readable mismatch.
        return results.isEmpty() ? "nothing" : results.remove(0);
    }

    private static String text(InputStream iStream)
    {
        try
        {
            return NetWrapper.inputStreamToString(iStream);
        }
        catch (java.io.IOException e)
        {
            // The listener methods cannot throw checked exceptions, so a read failure becomes a
            // test failure instead.
            throw new AssertionError(e);
        }
    }

    private static void assertOnMainThread()
    {
        assertTrue("results arrive on the main thread", Looper.myLooper() == Looper.getMainLooper());
    }

    /**
     * The "result " prefix keeps plain-listener answers apart from V2 answers, which begin with a
     * status code.
     */
    @Override
    public void result(InputStream iStream)
    {
        assertOnMainThread();
        results.add("result " + text(iStream));
    }

    @Override
    public void error(NetWrapper.NetWrapperError errCode, String msg)
    {
        assertOnMainThread();
        // Errors read as the enum name followed by the message, for example "NO_DATA No data
        // received".
        results.add(errCode + " " + msg);
    }

    @Override
    public void result(int httpStatusCode, InputStream iStream)
    {
        assertOnMainThread();
        // The status comes first, for example "200 answer /v2", or "404 " when the stream is
        // empty.
        results.add(httpStatusCode + " " + text(iStream));
    }

    @Override
    public void imageDownloaded(Context context, Object imageView, Bitmap image)
    {
        assertOnMainThread();
        // Reports the tag passed in place of an image view plus the decoded size, for example
        // "width 20x10".
        results.add(imageView + " " + image.getWidth() + "x" + image.getHeight());
    }

    @Override
    public void imageDownloadError(NetWrapper.NetWrapperError errorCode, Object imageView, String errorText)
    {
        assertOnMainThread();
        results.add(imageView + " " + errorCode + " " + errorText);
    }

    private static List<NameValuePair> appHeader()
    {
        // Header sent by the header variants. The server prints it as [safe-city].
        return Arrays.<NameValuePair>asList(new BasicNameValuePair("X-App", "safe-city"));
    }

    @Test
    public void getsAndDeleteSendHeadersAndTheSessionCookie()
    {
        NetWrapper netWrapper = new NetWrapper(activity, (NetWrapperListener) this);
        netWrapper.get(url("/login"));
        assertEquals("result answer /login", next());
        netWrapper.get(url("/plain"));
        assertEquals("result " + city(), next());
        // The cookie set by /login goes back on the next plain GET from the same NetWrapper
        // instance.
        assertTrue(seen, seen.startsWith("GET /plain cookie=session=abc "));

        netWrapper.get(url("/headers"), appHeader());
        assertEquals("result answer /headers", next());
        // cookie=null here even after /login: the header variants send only the headers they are
        // given.
        assertTrue(seen, seen.startsWith("GET /headers cookie=null app=[safe-city]"));
        netWrapper.delete(url("/item"), appHeader());
        assertEquals("result answer /item", next());
        assertTrue(seen, seen.startsWith("DELETE /item cookie=null app=[safe-city]"));
    }

    @Test
    public void postsAndPutsSendTheirBodies() throws Exception
    {
        NetWrapper netWrapper = new NetWrapper(activity, (NetWrapperListener) this);
        netWrapper.post(url("/form"), Arrays.<NameValuePair>asList(new BasicNameValuePair("name", "Ann Lee"),
                new BasicNameValuePair("city", "Göteborg")));
        assertEquals("result answer /form", next());
        assertTrue(seen, seen.contains("type=[application/x-www-form-urlencoded;charset=UTF-8]"));
        // The form body is URL-encoded. The space becomes + and ö becomes its UTF-8 bytes C3 B6,
        // written as %C3%B6.
        assertTrue(seen, seen.endsWith("body=name=Ann+Lee&city=G%C3%B6teborg"));

        JSONObject place = new JSONObject().put("symbol", "lighting");
        netWrapper.postJson(url("/places"), place);
        assertEquals("result answer /places", next());
        // The JSON variants label the body application/json rather than the form content type
        // checked above.
        assertTrue(seen, seen.startsWith("POST /places") && seen.contains("type=[application/json]"));
        assertTrue(seen, seen.endsWith("body={\"symbol\":\"lighting\"}"));
        netWrapper.putJson(url("/places/1"), place);
        assertEquals("result answer /places/1", next());
        assertTrue(seen, seen.startsWith("PUT /places/1") && seen.endsWith("body={\"symbol\":\"lighting\"}"));

        NetWrapper withStatus = new NetWrapper(activity, (NetWrapperListenerV2) this);
        // The header variant takes the JSON as a ready-made string rather than a JSONObject.
        withStatus.postJson(url("/v2"), appHeader(), "{\"a\":1}");
        assertEquals("200 answer /v2", next());
        assertTrue(seen, seen.startsWith("POST /v2 cookie=null app=[safe-city]") && seen.endsWith("body={\"a\":1}"));
        withStatus.putJson(url("/missing"), appHeader(), "{\"a\":2}");
        // A 404 reaches result with its status and an empty stream, not error.
        assertEquals("404 ", next());
        assertTrue(seen, seen.startsWith("PUT /missing cookie=null app=[safe-city]") && seen.endsWith("body={\"a\":2}"));

        // Without an Activity the plain listener is called on the worker thread.
        BlockingQueue<String> fromWorker = new LinkedBlockingQueue<>();
        // An application context instead of the Activity. The blocking queue carries the answer
        // across threads, since nothing is posted to the main looper for nextWithin to see.
        new NetWrapper(activity.getApplicationContext(), new NetWrapperListener()
        {
            @Override
            public void result(InputStream iStream)
            {
                fromWorker.add(text(iStream));
            }

            @Override
            public void error(NetWrapper.NetWrapperError errCode, String msg)
            {
                fromWorker.add(errCode + " " + msg);
            }
        }).postJson(url("/v2"), appHeader(), "{\"a\":3}");
        // Waits up to 20 s. poll returns null on timeout, which then fails the equality check.
        assertEquals("answer /v2", fromWorker.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void postSoapSendsTheActionAndPropertiesAndHandsOnTheFirstAnswer()
    {
        PropertyInfo city = new PropertyInfo();
        city.setName("city");
        city.setValue("Göteborg & Co");
        // The value contains & so the envelope's XML escaping is checked too.
        new NetWrapper(activity, (NetWrapperListener) this).postSoap(url("/soap"), "urn:svc", "GetSafety", new Vector<>(Arrays.asList(city)));
        // Only GetSafetyResult's "safe" reaches the listener; the Note element after it does not.
        assertEquals("result safe", next());
        // SOAPAction is the namespace, a slash and the method name, sent inside quotes.
        assertTrue(seen, seen.contains("action=\"urn:svc/GetSafety\""));
        // The namespace gets the prefix n0, and & is escaped as &amp;.
        assertTrue(seen, seen.contains("<n0:GetSafety xmlns:n0=\"urn:svc\"><n0:city>Göteborg &amp; Co</n0:city></n0:GetSafety>"));
    }

    @Test
    public void downloadImageScalesByWidthHeightOrBoth()
    {
        NetWrapper netWrapper = new NetWrapper(activity, (NetWrapperImageListener) this);
        netWrapper.downloadImage("plain", url("/image"));
        assertEquals("plain 80x40", next());
        // Width only: 80x40 scaled by 20/80 gives 20x10.
        netWrapper.downloadImage("width", url("/image"), 20, 0);
        assertEquals("width 20x10", next());
        // Height only: 40 scaled to 20 is a factor of 1/2, giving 40x20.
        netWrapper.downloadImage("height", url("/image"), 0, 20);
        assertEquals("height 40x20", next());
        // Both limits: the smaller factor, 30/80 rather than 30/40, keeps the 2:1 shape inside
        // 30x30, giving 30x15.
        netWrapper.downloadImage("both", url("/image"), 30, 30);
        assertEquals("both 30x15", next());
    }

    @Test
    public void failuresReachTheListenerOnce() throws Exception
    {
        NetWrapper netWrapper = new NetWrapper(activity, (NetWrapperListener) this);
        NetWrapper images = new NetWrapper(activity, (NetWrapperImageListener) this);
        // /text answers the bytes "answer /text", which do not decode as an image, so the image
        // listener gets NO_DATA.
        images.downloadImage("text", url("/text"));
        assertEquals("text NO_DATA No data received", next());

        // 300 ms is below the server's 1,500 ms pauses, so both /slow and a body that stalls
        // partway time out.
        netWrapper.setSocketTimeout(300);
        netWrapper.get(url("/slow"));
        assertTrue(next().startsWith("REQUEST_TIMEOUT "));
        netWrapper.get(url("/cut"));
        assertTrue(next().startsWith("REQUEST_TIMEOUT "));

        // Binding and then closing a socket leaves a loopback port with nothing listening on it,
        // so each connection attempt fails.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        closed.close();
        // Three attempts mean two retries, hence two toasts, the last reading 2/2.
        netWrapper.setNumConnectionAttempts(3);
        netWrapper.setShowRetries(true);
        netWrapper.get("http://127.0.0.1:" + closed.getLocalPort() + "/");
        assertTrue(next().startsWith("ERROR "));
        // A short extra wait checks that no second callback follows the one error after the
        // retries.
        assertEquals("nothing", nextWithin(500));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Connection failed, trying again 2/2", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes both listener types get NO_INTERNET through error.
        // Each NetWrapper has its own internet timeout, which is why the V2 instance sets it
        // again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        netWrapper.setInternetTimeout(200);
        netWrapper.postJson(url("/places"), new JSONObject());
        assertEquals("NO_INTERNET No internet connection", next());
        NetWrapper withStatus = new NetWrapper(activity, (NetWrapperListenerV2) this);
        withStatus.setInternetTimeout(200);
        withStatus.putJson(url("/places"), appHeader(), "{}");
        assertEquals("NO_INTERNET No internet connection", next());
    }
}
