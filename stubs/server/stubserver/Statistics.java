/*
 * Stand-in for the user statistics server (userstatnew/installcount.php, startcount.php, comments.php) that
 * UserStatistics posts its form to with a plain DefaultHttpClient (stats.example, port 80, by the hosts file).
 * It keeps the forms it receives per path (their number is the count); a form without a uuid is refused, any
 * other is answered 200, which UserStatistics takes as sent.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Statistics {

	private static final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();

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
			List<Map<String, String>> forms = forms(path);
			forms.add(form);
			StubServer.send(ex, 200, String.valueOf(forms.size()));
		});
	}

	/** The forms that arrived at path, oldest first. */
	public static List<Map<String, String>> forms(String path) {
		return received.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>());
	}
}
