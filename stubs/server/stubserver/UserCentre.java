/*
 * Stand-in for the user centre (a sign-in service at /UserCenter/): a plain one that keeps its accounts
 * in memory while it runs and answers from them. Requests are UTF-8 form posts; answers are the result
 * codes the app reads, and the account as JSON for login and getUserInfo.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserCentre {

	/** userid -> the account's fields (pass, nickname, email, sex, money, mobilenumber). */
	static final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();

	static void register(HttpServer server) {
		server.createContext("/UserCenter/", UserCentre::handle);
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String op = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> in = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String id = in.getOrDefault("userid", "");
		Map<String, String> account = accounts.get(id);
		boolean signedIn = account != null && account.get("pass").equals(in.get("pass"));
		String answer;
		switch (op) {
		case "register.php":
			if (id.isEmpty() || in.getOrDefault("pass", "").isEmpty()) {
				answer = "5";
			} else {
				in.remove("userid");
				answer = accounts.putIfAbsent(id, new ConcurrentHashMap<>(in)) == null ? "200.1" : "100.1";
			}
			break;
		case "login.php":
			answer = signedIn ? json(account, 3) : "{\"result\":" + (account == null ? 1 : 2) + "}";
			break;
		case "getUserInfo.php":
			answer = signedIn ? json(account, 3) : "2";
			break;
		case "changeInfo.php":
			String field = Map.of("1", "nickname", "2", "email", "3", "sex", "5", "mobilenumber").get(in.get("choose"));
			if (account == null || field == null || !in.containsKey("info")) {
				answer = "0";
			} else {
				account.put(field, in.get("info"));
				answer = "200.1";
			}
			break;
		case "changePass.php":
			if (signedIn && !in.getOrDefault("newpass", "").isEmpty()) {
				account.put("pass", in.get("newpass"));
				answer = "5";
			} else {
				answer = "6";
			}
			break;
		case "bindMobile.php":
			if (account != null && !in.getOrDefault("mobilenumber", "").isEmpty()) {
				account.put("mobilenumber", in.get("mobilenumber"));
				answer = "1";
			} else {
				answer = "0";
			}
			break;
		default:
			StubServer.send(ex, 404, "not found: " + path);
			return;
		}
		StubServer.send(ex, 200, answer);
	}

	static Map<String, String> form(String body) {
		Map<String, String> map = new HashMap<>();
		for (String pair : body.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	static String json(Map<String, String> account, int result) {
		StringBuilder sb = new StringBuilder("{\"result\":" + result);
		for (String key : new String[] { "nickname", "email", "sex", "money", "mobilenumber" }) {
			String value = account.get(key);
			if (value != null && !value.isEmpty()) {
				sb.append(",\"").append(key).append("\":\"").append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			}
		}
		return sb.append('}').toString();
	}
}
