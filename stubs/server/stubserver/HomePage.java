/*
 * Stand-in for the hot-word server of the home page (HotKeysDisplay/upload/hotkeydisplay.php): it answers the
 * products of stubs/data/HotKeysDisplay/hotwords.json in the v="[...]" form the app strips. The app reaches it
 * only through its proxy route, so a plain (non proxy-style) request is refused.
 * The home links (jisu_broswer/json/version.json, links.json) and site images (jisu_broswer/images/) are plain
 * files under stubs/data.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class HomePage {

	static void register(HttpServer server) {
		server.createContext("/HotKeysDisplay/upload/hotkeydisplay.php", ex -> {
			ex.getRequestBody().readAllBytes();
			if (!ex.getRequestURI().isAbsolute()) {
				StubServer.send(ex, 403, "proxy only");
				return;
			}
			File f = new File(StubServer.dataDir, "HotKeysDisplay/hotwords.json");
			String products = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
			StubServer.send(ex, 200, "v=\"" + products + "\"");
		});
	}
}
