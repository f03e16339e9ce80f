/*
 * Stand-in for the servers the app names (user centre, link lists, statistics, files, downloads).
 * It listens on 127.0.0.1:80 and answers both proxy-style (absolute URI) and plain requests by path:
 * files under stubs/data by default, and the endpoints each area registers below.
 * Tests start it in-process with ensureStarted(); `main` runs it on its own.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class StubServer {

	/** The proxy port the app is given (80 unless a developer runs another one beside it). */
	public static final int PORT = Integer.getInteger("http.proxyPort", 80);
	/** Folder of the files it serves. */
	public static File dataDir = new File(System.getProperty("stub.data", "stubs/data"));

	private static HttpServer server;

	/** Starts the server once per JVM; an instance already listening is reused. */
	public static synchronized void ensureStarted() throws IOException {
		if (server != null || listening()) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		} catch (BindException e) {
			return;
		}
		server.createContext("/", StubServer::serveFile);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		UserCentre.register(server);
		HomePage.register(server);
		Downloads.register(server);
		LinkService.register(server);
		Statistics.register(server);
		server.start();
	}

	private static boolean listening() {
		try (Socket s = new Socket("127.0.0.1", PORT)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Serves stubs/data + path, honouring a single "Range: bytes=from-" or "bytes=from-to". */
	static void serveFile(HttpExchange ex) throws IOException {
		File f = new File(dataDir, ex.getRequestURI().getPath());
		if (!f.isFile()) {
			send(ex, 404, "not found: " + ex.getRequestURI().getPath());
			return;
		}
		long length = f.length();
		long from = 0, to = length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] parts = range.substring(6).split("-", -1);
			from = Long.parseLong(parts[0].trim());
			if (parts.length > 1 && !parts[1].trim().isEmpty()) {
				to = Math.min(to, Long.parseLong(parts[1].trim()));
			}
			if (from >= length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				ex.sendResponseHeaders(416, -1);
				ex.close();
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		long count = to - from + 1;
		ex.sendResponseHeaders(range != null ? 206 : 200, count == 0 ? -1 : count);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[8192];
			while (count > 0) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, count));
				if (n < 0) {
					break;
				}
				out.write(buf, 0, n);
				count -= n;
			}
		}
	}

	/** Sends a text answer. */
	public static void send(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws Exception {
		ensureStarted();
		System.out.println("stub server on 127.0.0.1:" + PORT + ", data " + dataDir.getAbsolutePath());
		Thread.currentThread().join();
	}
}
