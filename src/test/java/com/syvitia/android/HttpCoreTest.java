/*
 * Tests the HTTP layer against a local test server: sign-in and token reuse, a refused session
 * key, unreachable and malformed servers, notice and message checks, and the white url list. Each
 * call answers asynchronously, so an Answer records what its callback got and await polls until a
 * code arrives.
 */
package com.syvitia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.NewMessageModel;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.core.net.ApiCallBack;
import com.syvitia.recycler.DefaultApiRecycler;

import org.junit.Test;

public class HttpCoreTest extends SdkTestBase {

    /** What a callback was given: code, then object. */
    private static class Answer<T> extends ApiCallBack<T> {
        /**
         * Null until the callback runs, which is what await waits for.
         */
        Integer code;
        T obj;

        Answer() {
            super(new DefaultApiRecycler());
        }

        @Override
        public void onResult(int code, String msg, T obj) {
            this.code = code;
            this.obj = obj;
        }
    }

    private HttpCore httpCore(String url) {
        HttpCore httpCore = new HttpCore();
        // Each call builds a separate HttpCore pointed at the given base url.
        httpCore.init(app, WegamersSDK.NET_SERVER.NET_SERVER_OUT, url);
        return httpCore;
    }

    private <T> Answer<T> await(Answer<T> answer) {
        host.waitFor(() -> answer.code != null);
        return answer;
    }

    private LoginModel signIn(HttpCore httpCore, WeGamersSDKParams params) {
        Answer<LoginModel> answer = new Answer<>();
        httpCore.checkToken(params, answer);
        return await(answer).obj;
    }

    @Test
    public void signInKeepsTheTokenUntilLessThanADayIsLeft() {
        HttpCore httpCore = httpCore(server.baseUrl());
        LoginModel first = signIn(httpCore, params());
        assertEquals("900001", first.uin);
        assertEquals(server.baseUrl() + "/community/personal/900001", httpCore.getLoginModel().config.personalHomePage);

        // A second sign-in straight away returns the same token.
        assertEquals(first.accessToken, signIn(httpCore, params()).accessToken);

        LoginModel stored = httpCore.getLoginModel();
        // Saved with only one hour left, the stored token is not reused, and the next sign-in gets
        // a different one.
        stored.expireAt = System.currentTimeMillis() + 3600000L;
        httpCore.saveLoginData(stored);
        String second = signIn(httpCore, params()).accessToken;
        assertNotEquals(first.accessToken, second);

        stored = httpCore.getLoginModel();
        // A token the server doesn't know is replaced rather than returned again.
        stored.accessToken = "unknown";
        httpCore.saveLoginData(stored);
        assertNotEquals("unknown", signIn(httpCore, params()).accessToken);
    }

    @Test
    public void wrongSessionKeyIsRefusedWith454() {
        WeGamersSDKParams params = params();
        params.setSessionkey("not-the-key");
        Answer<LoginModel> answer = new Answer<>();
        httpCore(server.baseUrl()).checkToken(params, answer);
        // The server refuses the key with code -454, no model is returned and no login is stored.
        assertEquals(-454, (int) await(answer).code);
        assertNull(answer.obj);
        assertNull(HttpCore.getLoginModel(app));
    }

    @Test
    public void unreachableServerEndsInAFailureCode() {
        Answer<LoginModel> answer = new Answer<>();
        // Port 1 on localhost has nothing listening, so the call fails, and any code but 1 passes.
        httpCore("http://127.0.0.1:1").checkToken(params(), answer);
        assertNotEquals(1, (int) await(answer).code);
        assertNull(answer.obj);

        Answer<LoginModel> badUrl = new Answer<>();
        // A base url that can't be parsed must still reach the callback with a code.
        httpCore("not a url").login(params(), badUrl);
        assertNotEquals(1, (int) await(badUrl).code);
    }

    @Test
    public void noticeAndNewMessagesComeFromTheServerData() {
        HttpCore httpCore = httpCore(server.baseUrl());
        // Signs in before asking for the notice and the messages.
        signIn(httpCore, params());
        Answer<NoticeModel> notice = new Answer<>();
        httpCore.checkNewNoticeMessage(params(), notice);
        assertEquals("Season 3 starts this weekend: join the community event!", await(notice).obj.content);
        assertEquals(server.baseUrl() + "/community/notice/3", notice.obj.targetUrl);

        Answer<NewMessageModel> messages = new Answer<>();
        httpCore.checkNewMessage(params(), messages);
        assertEquals(1, await(messages).obj.gameNewStatus);

        WeGamersSDKParams second = params();
        // A second account with its own key signs in separately, and its message check shows
        // snsNewStatus 0.
        second.setGameAccountId("10002");
        second.setSessionkey("second-session-key");
        signIn(httpCore, second);
        Answer<NewMessageModel> none = new Answer<>();
        httpCore.checkNewMessage(second, none);
        assertEquals(0, await(none).obj.snsNewStatus);
    }

    @Test
    public void whiteUrlListIsLoadedOnceADayAndChecksUrls() throws InterruptedException {
        HttpCore httpCore = httpCore(server.baseUrl());
        // Before any list is loaded every url passes.
        assertTrue(httpCore.checkWhiteUrl("https://anywhere.example/"));
        httpCore.loadWhiteUrlList();
        // A new HttpCore sees the list the first one loaded, so the list outlives the instance.
        // The wait ends once the outside url is refused.
        HttpCore reader = httpCore(server.baseUrl());
        host.waitFor(() -> !reader.checkWhiteUrl("https://anywhere.example/"));
        assertTrue(reader.checkWhiteUrl(server.baseUrl() + "/community/home?uin=1"));
        assertFalse(reader.checkWhiteUrl("https://anywhere.example/"));
        // A listed address appearing later in the url doesn't make it pass.
        assertFalse(reader.checkWhiteUrl("https://anywhere.example/" + server.baseUrl() + "/community/home"));
        assertTrue(reader.checkWhiteUrl(""));

        // The server's list now allows the outside url, but a second load the same day doesn't
        // take it: after the wait the url is still refused.
        data.setProperty("whiteUrls", "https://anywhere.example/");
        httpCore.loadWhiteUrlList();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(httpCore(server.baseUrl()).checkWhiteUrl("https://anywhere.example/"));
    }
}
