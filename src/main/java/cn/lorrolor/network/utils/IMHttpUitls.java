/*
 * Sends blocking HTTP POST requests through one shared OkHttp client that is built on first use,
 * and reports each outcome as a small string map. doPost hands off to xnPost, which adds headers,
 * picks a JSON body or an empty body, runs the call on the calling thread and converts the result:
 * key "10" holds the response body on status 200, and key "20" holds an error text in every other
 * case. create() reads the SSL factory and trust manager only once, when the shared client is
 * first built, so the two setters must run before the first request.
 */
package cn.lorrolor.network.utils;

import com.lorrolor.nttools.XNUIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class IMHttpUitls {
    /**
     * Read only by create(); setting it after the shared client exists has no effect.
     */
    private SSLSocketFactory sSLSocketFactory;
    private X509TrustManager trustManager;
    /**
     * Static, so every caller shares one client, connection pool and dispatcher; client() assigns
     * it once.
     */
    private static OkHttpClient sClient;

    private IMHttpUitls() {
    }

    /**
     * Uses the holder-class idiom: the JVM creates the single instance when XNHttpUitlsFactory is
     * first initialized, and class initialization is thread-safe.
     */
    public static IMHttpUitls getInstance() {
        return XNHttpUitlsFactory.instance;
    }

    private static class XNHttpUitlsFactory {
        private static IMHttpUitls instance = new IMHttpUitls();
    }

    /**
     * Blocks until a response arrives or a timeout expires. No exception escapes, and a failure of
     * any kind, including a null url, ends up under key "20".
     */
    private Map<String, String> xnPost(String url, Map<String, String> params, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Content-Type", "application/json");
        Map<String, String> map = new HashMap<>();
        try {
            if (headers != null && headers.size() != 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }

            }

            // siteid is appended after the caller's headers; addHeader adds values rather than
            // replacing them, so a caller-supplied "siteid" is sent twice.
            builder.addHeader("siteid", XNUIUtils.siteid);
            // A JSON body is built only when params has action "json"; the "param" value is then
            // sent as the JSON text. Otherwise an empty body is sent.
            RequestBody requestBody = params == null || !"json".equals(params.get("action"))
                    ? RequestBody.create(null, new byte[0])
                    : RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.get("param"));
            builder.post(requestBody).url(url);
            Request request = builder.build();
            Call call = client().newCall(request);
            Response response = call.execute();
            int code = response.code();
            if (code == 200) {
                // string() reads the whole body and closes it; a null body makes requireNonNull
                // throw, and the catch below turns that into a "20" entry.
                map.put("10", Objects.requireNonNull(response.body()).string());
            } else if (code / 100 == 3) {
                response.close();
                map.putAll(xnPost(response.headers().get("Location"), params, headers));
            } else {
                response.close();
                // Every remaining code ends here, including 2xx codes other than 200; for example
                // 404 produces "20" mapped to the prefix followed by 404.
                map.put("20", "状态码　：" + code);

            }
        } catch (Exception e) {
            e.printStackTrace();
            // getLocalizedMessage can return null, so a "20" entry may have a null value.
            map.put("20", e.getLocalizedMessage());
        }
        return map;
    }

    /**
     * Double-checked creation: the outer check skips locking once the client exists, and the inner
     * check stops two threads from both building it.
     */
    private OkHttpClient client() {
        if (sClient == null) {
            synchronized (OkHttpClient.class) {
                if (sClient == null) {
                    sClient = create();
                }
            }
        }
        return sClient;
    }

    private OkHttpClient create() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        List<Protocol> protocols = new ArrayList<>();
        // Only HTTP/1.1 is offered during connection negotiation.
        protocols.add(Protocol.HTTP_1_1);
        builder.protocols(protocols);
        builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .followRedirects(true);
        // A custom TLS setup is applied only when both parts are present; otherwise OkHttp uses
        // its platform defaults.
        if (sSLSocketFactory != null && trustManager != null) {
            builder.sslSocketFactory(sSLSocketFactory, trustManager);
        }
        OkHttpClient client = builder.build();
        // Raises the per-host limit on concurrent calls that the OkHttp dispatcher runs.
        client.dispatcher().setMaxRequestsPerHost(10);
        return client;
    }

    public Map<String, String> doPost(String url, Map<String, String> params, Map<String, String> headers) {
        return xnPost(url, params, headers);
    }

    public void setSSLSocketFactory(SSLSocketFactory factory) {
        this.sSLSocketFactory = factory;
    }

    public void setX509TrustManager(X509TrustManager manager) {
        this.trustManager = manager;
    }

}
