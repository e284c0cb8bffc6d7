/*
 * Tests the request layer by subscribing an HttpRxObserver to what HttpRxObservable wraps around
 * an API call. A stub IBaseView collects toasts and ignores the loading callbacks. onSuccess
 * records the response's result and onError records the ApiException in one shared list, which
 * call waits on. The three cases are returned data, an error reported by the server, and a refused
 * connection.
 */
package com.pelralix.sleeper.qichezhuanye;

import static org.junit.Assert.assertEquals;

import com.pelralix.sleeper.mts.base.IBaseView;
import com.pelralix.sleeper.mts.http.exception.ApiException;
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable;
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver;
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse;
import com.pelralix.sleeper.mts.http.retrofit.RetrofitUtils;
import com.pelralix.sleeper.mts.utils.MD5Util;
import com.pelralix.sleeper.qichezhuanye.entity.QuestionEntity;
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import backend.Server;
import io.reactivex.Observable;

/** The request layer the screens rest on: HttpRxObservable and HttpRxObserver against the server. */
public class HttpTest extends AppTestBase {
    /**
     * JUnit creates a new test instance for each test, so both lists start empty in every test.
     */
    private final List<String> toasts = new ArrayList<>();
    private final List<Object> results = new ArrayList<>();

    /**
     * Only showToast does anything, so the toast list shows exactly which messages reached the
     * screen.
     */
    private final IBaseView screen = new IBaseView() {
        public void showToast(String msg) { toasts.add(msg); }
        public void showLoading() { }
        public void showLoading(String msg) { }
        public void closeLoading() { }
        public void initLoading() { }
        public void closeInitLoading() { }
        public void initError() { }
    };

    private <T> void call(Observable<HttpResponse<T>> api) {
        HttpRxObservable.INSTANCE.getObservable(api, null).subscribe(new HttpRxObserver<HttpResponse<T>>("test", screen, false, false) {
            @Override
            protected void onSuccess(HttpResponse<T> response) {
                // The unwrapped result is stored, not the HttpResponse wrapper.
                results.add(response.getResult());
            }

            @Override
            protected void onError(ApiException e) {
                results.add(e);
            }
        });
        // Waits for the first answer; the tests then read only results.get(0).
        waitFor("an answer", () -> !results.isEmpty());
    }

    @Test
    public void successReachesOnSuccessWithTheData() {
        call(ApiUtils.INSTANCE.getComplainApi().findProblem());
        List<?> problems = (List<?>) results.get(0);
        // The problem catalogue has eight entries.
        assertEquals(8, problems.size());
        assertEquals("发动机", ((QuestionEntity) problems.get(0)).getText());
        // A success must not show any toast.
        assertEquals(List.of(), toasts);
    }

    @Test
    public void serverErrorReachesTheScreenAsItsMessage() {
        // An MD5 of a wrong password is sent, and the server answers with an error.
        call(ApiUtils.INSTANCE.getLoginApi().login("13800000000", MD5Util.md5("wrong-password")));
        assertEquals("账号或密码错误", ((ApiException) results.get(0)).getMsg());
        // The server's error message reaches both onError and the screen's toast.
        assertEquals(List.of("账号或密码错误"), toasts);
    }

    @Test
    public void refusedConnectionIsTheNetworkError() throws Exception {
        // Port 0 takes a free port, and stopping the server at once leaves an address where
        // nothing listens.
        Server gone = Server.start(0);
        gone.stop();
        // The client is pointed at that dead address through the system property.
        System.setProperty(RetrofitUtils.SERVER_PROPERTY, gone.url());
        call(ApiUtils.INSTANCE.getComplainApi().findProblem());
        // The check is for exactly ApiException, not a subclass of it.
        assertEquals(ApiException.class, results.get(0).getClass());
        assertEquals(List.of("网络错误"), toasts);
    }
}
