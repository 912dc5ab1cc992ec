/*
 * Sends one WeixinHttpRequest through a shared Apache HttpClient and hands back the body as a
 * WeixinHttpResponse when the status is 2xx. The weixin.api.url property is read again on every
 * call, so a test can set or clear it at runtime and later calls follow. A non-2xx status, an I/O
 * failure and a malformed URL all surface as the unchecked WeixinHttpException, with the URL in
 * the message.
 */
package cn.briratra.commons.weixin.http;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Sends requests to the API: a GET carries its args in the query string, a POST as one JSON
 * object body. The system property weixin.api.url, when set, replaces the API's address at the
 * start of each URL.
 */
public class WeixinHttpClient {

    private static final String API_URL = "https://api.weixin.qq.com";

    private final CloseableHttpClient httpClient = HttpClients.createDefault();

    public WeixinHttpResponse execute(WeixinHttpRequest request) {
        String url = request.getUrl();
        String apiUrl = System.getProperty("weixin.api.url");
        // Only URLs that start exactly with API_URL are rewritten: API_URL + "/cgi-bin/token"
        // becomes the property's value + "/cgi-bin/token", and any other host passes unchanged.
        if (apiUrl != null && url.startsWith(API_URL)) {
            url = apiUrl + url.substring(API_URL.length());
        }
        try {
            HttpUriRequest httpRequest;
            // Any method other than "post", in any case, is sent as a GET.
            if ("post".equalsIgnoreCase(request.getMethod())) {
                HttpPost post = new HttpPost(url);
                // The args map keeps insertion order, so the JSON body lists fields in the order
                // setArg was called.
                String body = WeixinHttpResponse.MAPPER.writeValueAsString(request.getArgs());
                post.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
                httpRequest = post;
            } else {
                URIBuilder uri = new URIBuilder(url);
                for (Map.Entry<String, Object> arg : request.getArgs().entrySet()) {
                    // String.valueOf turns a null arg into the text "null" rather than dropping
                    // it.
                    uri.addParameter(arg.getKey(), String.valueOf(arg.getValue()));
                }
                httpRequest = new HttpGet(uri.build());
            }
            try (CloseableHttpResponse response = httpClient.execute(httpRequest)) {
                int status = response.getStatusLine().getStatusCode();
                // The body is read before the status check so that an error message can quote what
                // the server said.
                String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                if (status < 200 || status >= 300) {
                    throw new WeixinHttpException("HTTP " + status + " from " + url + ": " + body);
                }
                return new WeixinHttpResponse(body);
            }
        } catch (IOException | URISyntaxException e) {
            // Jackson's JsonProcessingException from writing the POST body is an IOException, so
            // it lands here too.
            throw new WeixinHttpException("Request to " + url + " failed", e);
        }
    }
}
