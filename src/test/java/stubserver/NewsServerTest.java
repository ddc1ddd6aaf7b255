package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NewsServerTest {
    private NewsServer server;

    @Before
    public void start() throws Exception {
        server = NewsServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static JsonObject post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static int links(JsonObject data) {
        return data.getAsJsonArray("links").size();
    }

    @Test
    public void newerApiPagesRecommendedNewsNewestFirst() throws Exception {
        String url = "http://head.news.example/news/loadNewsByRmtIndustry?ps=20&pn=";
        JsonObject first = post(url + 1, "rmtInId=0000&imei=x");
        assertEquals(0, first.get("code").getAsInt());
        assertEquals(20, links(first.getAsJsonObject("data")));
        assertEquals(1050, first.getAsJsonObject("data").getAsJsonArray("links").get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals(10, links(post(url + 3, "rmtInId=0000").getAsJsonObject("data")));
        assertEquals(0, links(post(url + 4, "rmtInId=0000").getAsJsonObject("data")));
    }

    @Test
    public void olderApiPagesIndustryNewsWithTotalCount() throws Exception {
        String url = "http://news.example/sqt/industry/loadRandomNewsIndustry.do";
        JsonObject first = post(url, "inid=11&pn=1&ps=20").getAsJsonObject("Result");
        assertEquals(24, first.get("rc").getAsInt());
        assertEquals(20, links(first));
        assertEquals(4, links(post(url, "inid=11&pn=2&ps=20").getAsJsonObject("Result")));
        assertEquals(0, links(post(url, "inid=11&pn=3&ps=20").getAsJsonObject("Result")));
    }

    @Test
    public void unknownNewsIdGetsNonZeroCode() throws Exception {
        JsonObject known = post("http://head.news.example/news/loadNewsContent", "newsid=1001&inid=11&websitId=101");
        assertEquals(0, known.get("code").getAsInt());
        JsonObject unknown = post("http://head.news.example/news/loadNewsContent", "newsid=9999&inid=11&websitId=101");
        assertNotEquals(0, unknown.get("code").getAsInt());
        assertNotEquals("", unknown.get("message").getAsString());
    }
}
