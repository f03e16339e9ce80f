/*
 * Stand-in for the user statistics server (userstatnew/installcount.php, startcount.php, comments.php) that
 * UserStatistics posts its form to with a plain DefaultHttpClient (stats.example, port 80, by the hosts file).
 * It counts the forms it receives per path and answers the count; a form without a uuid is refused, any other
 * is answered 200, which UserStatistics takes as sent.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Statistics {

	private static final Map<String, Integer> counts = new ConcurrentHashMap<>();

	static void register(HttpServer server) {
		server.createContext("/userstatnew/", ex -> {
			String path = ex.getRequestURI().getPath();
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
				}
			}
			if (!"POST".equals(ex.getRequestMethod()) || form.get("uuid") == null) {
				StubServer.send(ex, 400, "no uuid");
				return;
			}
			StubServer.send(ex, 200, String.valueOf(counts.merge(path, 1, Integer::sum)));
		});
	}
}
