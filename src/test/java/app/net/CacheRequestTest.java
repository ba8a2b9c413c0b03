/*
 * Sends real request objects to a local StoreServer and records what reaches BaseRequest.Callback
 * in a Result; run polls that Result until done is set. The server records each call by path, so
 * tests can count attempts and read the params, headers and body that were sent. failNext makes
 * the next calls on a path fail. The tests cover a GET that is parsed and then served from the
 * HTTP cache, retries of a failing GET, a POST with a JSON body and its md5 param, and a POST the
 * server refuses.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.net.request.HotKeywordRequest;
import app.ugc.album.request.CheckPublishStatusRequest;

import com.google.gson.JsonArray;

import java.util.Collections;

import network.NetTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Catalogue;
import stubs.server.StoreServer;

/** CacheRequest round trips against the store stand-in: common params, gzip, retry, cache, failure. */
@RunWith(RobolectricTestRunner.class)
public class CacheRequestTest {

    /**
     * The path hit by HotKeywordRequest; the number of calls recorded on it is the number of
     * attempts.
     */
    private static final String HOT_WORDS = "/app/keywordWithTag";

    private StoreServer server;

    /** Keeps what reached the request's callback. */
    static final class Result<T> implements BaseRequest.Callback<T> {
        T value;
        boolean fromCache;
        Exception failure;
        boolean done;

        @Override
        public void onResponseSuccess(T obj, Object requestId, boolean cache) {
            value = obj;
            fromCache = cache;
            done = true;
        }

        @Override
        public void onResponseFailure(Exception exception, Object requestId) {
            failure = exception;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = NetTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * send() only starts the request; the callback sets done later, so run polls for it through
     * NetTestSupport.await.
     */
    private <T> Result<T> run(BaseRequest<T> request, Result<T> result) throws Exception {
        request.send();
        NetTestSupport.await(() -> result.done);
        return result;
    }

    @Test
    public void getParsesTheCatalogueAnswerThenTheCacheServesItAgain() throws Exception {
        Result<java.util.List<com.mobile.indiapp.bean.HotKeyWordWithTag>> first = new Result<>();
        HotKeywordRequest basic = HotKeywordRequest.createBasic(first);
        run(basic, first);

        // The catalogue's answer has two keyword groups, and the first word of the first group is
        // "music".
        assertEquals(2, first.value.size());
        assertEquals("music", first.value.get(0).keywords.get(0).word);
        StoreServer.Recorded sent = server.recorded(HOT_WORDS).get(0);
        assertEquals("1", sent.params.get("platformId"));
        assertEquals("gzip", sent.headers.get("accept-encoding"));

        // every URL carries a fresh uuid, so the cache serves a stored URL sent again with
        // FORCE_CACHE, as the home feed does with its kept page URLs
        assertTrue(HttpClientProvider.getInstance().getManager().hasCache(basic.getUrl()));
        Result<java.util.List<com.mobile.indiapp.bean.HotKeyWordWithTag>> cached = new Result<>();
        HotKeywordRequest again = HotKeywordRequest.createWithPriority(cached);
        again.setUrl(basic.getUrl());
        run(again, cached);
        assertTrue(cached.fromCache);
        assertEquals(2, cached.value.size());
        // The count is still 1, so the second request never reached the server.
        assertEquals(1, server.recorded(HOT_WORDS).size());
    }

    @Test
    public void failedAttemptsAreRetriedAndThreeFailuresReachTheFailureCallback() throws Exception {
        // Two failures followed by a success: three attempts are recorded, and the third one is
        // parsed.
        server.failNext(HOT_WORDS, 2);
        Result<java.util.List<com.mobile.indiapp.bean.HotKeyWordWithTag>> retried = new Result<>();
        run(HotKeywordRequest.createBasic(retried), retried);
        assertEquals(2, retried.value.size());
        assertEquals(3, server.recorded(HOT_WORDS).size());

        // Three failures in a row use up every attempt, so the failure callback gets the exception
        // and value stays null.
        server.failNext(HOT_WORDS, 3);
        Result<java.util.List<com.mobile.indiapp.bean.HotKeyWordWithTag>> failed = new Result<>();
        run(HotKeywordRequest.createBasic(failed), failed);
        assertNotNull(failed.failure);
        assertEquals(null, failed.value);
    }

    @Test
    public void postSendsTheJsonBodyWithItsMd5AndParsesTheAnswer() throws Exception {
        Result<Object> result = new Result<>();
        run(CheckPublishStatusRequest.create(Collections.singletonList("com.example.quicknotes"), result), result);

        StoreServer.Recorded sent = server.recorded("/checkPublishStatus").get(0);
        assertEquals("POST", sent.method);
        assertTrue(sent.headers.get("content-type").startsWith("application/json"));
        // The postMd5 param must equal the md5 of the body exactly as the server received it.
        assertEquals(Catalogue.md5(sent.body), sent.params.get("postMd5"));
        JsonArray status = (JsonArray) result.value;
        assertEquals("com.example.quicknotes", status.get(0).getAsJsonObject().get("packageName").getAsString());
    }

    @Test
    public void aPostTheServerRefusesIsSentOnce() throws Exception {
        // A single refusal leaves exactly one recorded call, while the GET above was tried three
        // times.
        server.failNext("/checkPublishStatus", 1);
        Result<Object> result = new Result<>();
        run(CheckPublishStatusRequest.create(Collections.singletonList("com.example.quicknotes"), result), result);
        assertEquals(1, server.recorded("/checkPublishStatus").size());
    }
}
