/*
 * Exercises the app's HTTP helper against the stub server: a JSON POST whose reply is parsed into
 * a typed bean, a 500 reply routed through the exception handler to a toast, and a DES encrypt and
 * decrypt round trip of a token. setUp starts the stub server and grants READ_PHONE_STATE before
 * each test. Each request goes through executeAsync, and its listener stores the outcome, either a
 * result or an exception, in an AtomicReference. await then polls that reference while idling the
 * main looper, so callbacks posted to the main thread get to run.
 */
package com.jalvino.around;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.jalvino.around.bean.JsonBean;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.utils.DESUtil;
import com.jalvino.around.utils.LiteHttpUtils;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/** Issue 2: the HTTP layer (LiteHttp replacement) against the stub server, and the DES token rule. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    /**
     * Shared teardown from TestSupport, run after every test.
     */
    @After
    public void settle() {
        TestSupport.settle();
    }


    /**
     * Shape of the echo endpoint's JSON reply; the assertions read these fields directly, and
     * errorCode "1" is the value the test expects on success.
     */
    static class EchoResponse {
        String errorCode, errorMsg;
        Result result;

        static class Result {
            String method, text, upper;
            int length;
            /**
             * Boxed so that an absent uid stays null rather than 0; it is compared with
             * Integer.valueOf(7), the uid carried in the token.
             */
            Integer uid;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Idles the main looper until the listener has fired (at most 10 s). */
    private static void await(AtomicReference<?> done) throws InterruptedException {
        // 500 rounds of an idle plus a 20 ms sleep give about 10 s, and the loop stops as soon as
        // the listener has stored anything.
        for (int i = 0; i < 500 && done.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle drains whatever the callback itself posted; if nothing was stored, the
        // assertion fails with "listener not called".
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("listener not called", done.get());
    }

    @Test
    public void postJsonReturnsTypedResult() throws Exception {
        // Makes sure the request runs under the app's own Application class and not a plain one.
        assertTrue(app instanceof SMaoApplication);
        // The token is the DES-encrypted text of a JsonBean whose second argument, 7, is what the
        // stub echoes back as result.uid.
        String token = new DESUtil().encrypt(new JsonBean("a@b", 7, 1L, "imei", "android").toString());
        // LinkedHashMap keeps the keys in insertion order in the JSON body.
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("platformType", "Android");
        body.put("accessToken", token);
        body.put("param", Collections.singletonMap("text", "Hello"));
        final AtomicReference<Object> done = new AtomicReference<Object>();
        // The empty anonymous subclass records EchoResponse in its generic superclass, where
        // reflection can read it; a plain instance would lose the type argument to erasure.
        JsonAbsRequest<EchoResponse> request = new JsonAbsRequest<EchoResponse>("https://api.travelguide.example/stub/echo") {
        };
        request.setMethod(HttpMethods.Post).setHttpListener(new HttpListener<EchoResponse>() {
            @Override
            public void onSuccess(EchoResponse data, Response<EchoResponse> response) {
                done.set(data);
            }

            @Override
            public void onFailure(HttpException e, Response<EchoResponse> response) {
                done.set(e);
            }
        });
        request.setHttpBody(new JsonBody(body));
        LiteHttpUtils.getInstance().executeAsync(request);
        await(done);

        // Passing done.get() as the message shows the exception if onFailure fired instead.
        assertTrue(String.valueOf(done.get()), done.get() instanceof EchoResponse);
        EchoResponse r = (EchoResponse) done.get();
        assertEquals("1", r.errorCode);
        assertEquals("POST", r.result.method);
        // The expected values trace from the "Hello" param: upper-cased to "HELLO", and length 5
        // for its five characters.
        assertEquals("HELLO", r.result.upper);
        assertEquals(5, r.result.length);
        assertEquals(Integer.valueOf(7), r.result.uid);
    }

    @Test
    public void serverErrorShowsToast() throws Exception {
        final AtomicReference<HttpException> failed = new AtomicReference<HttpException>();
        // The status/500 path should make the stub answer with HTTP 500, which the getHttpStatus
        // assertion checks.
        JsonAbsRequest<EchoResponse> request = new JsonAbsRequest<EchoResponse>("http://api.travelguide.example/stub/status/500") {
        };
        // Only onFailure is overridden, so a success would leave failed null and make await fail.
        request.setHttpListener(new HttpListener<EchoResponse>() {
            @Override
            public void onFailure(HttpException e, Response<EchoResponse> response) {
                // The handler runs inside the callback as app code would, so its toast is the one
                // ShadowToast finds later.
                new CHttpExceptionHandler(app).handleException(e);
                failed.set(e);
            }
        });
        LiteHttpUtils.getInstance().executeAsync(request);
        await(failed);

        assertTrue(failed.get() instanceof HttpServerException);
        assertEquals(500, ((HttpServerException) failed.get()).getHttpStatus().getCode());
        // ShadowToast matches the exact text of the server_error string resource.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.server_error)));
    }

    @Test
    public void desTokenRoundTrip() throws Exception {
        // Fixed field values make the plaintext deterministic; the test only needs the cipher to
        // differ from it and to decrypt back unchanged.
        String plain = new JsonBean("user", 42, 1500000000000L, "86000", "android").toString();
        DESUtil des = new DESUtil();
        String cipher = des.encrypt(plain);
        assertNotEquals(plain, cipher);
        assertEquals(plain, des.decrypt(cipher));
    }
}
