/*
 * Stand-in for the download server of games and files: /download/<name> serves stubs/data/download/<name>
 * as StubServer does (Range, 404), at a phone network's pace (1 KB every 40 ms), so a download runs
 * long enough to be paused and resumed.
 */
package stubserver;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public class Downloads {

	static final int CHUNK = 1024;
	static final long PAUSE_MS = 40;

	static void register(HttpServer server) {
		server.createContext("/download/", StubServer::serveFile).getFilters().add(new Filter() {
			@Override
			public void doFilter(HttpExchange ex, Chain chain) throws IOException {
				ex.setStreams(null, new Paced(ex.getResponseBody()));
				chain.doFilter(ex);
			}

			@Override
			public String description() {
				return "paced download";
			}
		});
	}

	static class Paced extends FilterOutputStream {
		Paced(OutputStream out) {
			super(out);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			while (len > 0) {
				int n = Math.min(CHUNK, len);
				out.write(b, off, n);
				out.flush();
				off += n;
				len -= n;
				try {
					Thread.sleep(PAUSE_MS);
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
			}
		}
	}
}
