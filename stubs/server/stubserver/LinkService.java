/*
 * Stand-in for the link-list Hessian service (/platform-guide/hessian/browserService): a HessianSkeleton
 * over a RecordProvider that reads stubs/data/browserService.tsv (page, id, title, img, url per line).
 * count() is the number of links it holds, getPage(n) the links of page n.
 */
package stubserver;

import com.caucho.hessian.server.HessianSkeleton;
import com.privaria.record.data.model.HistoryItem;
import com.privaria.record.provider.RecordProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class LinkService implements RecordProvider {

	static final String PATH = "/platform-guide/hessian/browserService";

	static void register(HttpServer server) {
		HessianSkeleton skeleton = new HessianSkeleton(new LinkService(), RecordProvider.class);
		server.createContext(PATH, ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				skeleton.invoke(ex.getRequestBody(), body);
			} catch (Exception e) {
				StubServer.send(ex, 500, e.toString());
				return;
			}
			ex.getResponseHeaders().set("Content-Type", "x-application/hessian");
			ex.sendResponseHeaders(200, body.size());
			try (OutputStream out = ex.getResponseBody()) {
				body.writeTo(out);
			}
		});
	}

	private static List<String[]> records() {
		try {
			List<String[]> rows = new ArrayList<>();
			for (String line : Files.readAllLines(new File(StubServer.dataDir, "browserService.tsv").toPath(), StandardCharsets.UTF_8)) {
				if (!line.isBlank() && !line.startsWith("#")) {
					rows.add(line.split("\t"));
				}
			}
			return rows;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public int count() {
		return records().size();
	}

	@Override
	public ArrayList<HistoryItem> getPage(int pageNo) {
		ArrayList<HistoryItem> page = new ArrayList<>();
		for (String[] r : records()) {
			if (Integer.parseInt(r[0]) == pageNo) {
				HistoryItem item = new HistoryItem(r[4], r[3], r[2]);
				item.setTitle(r[1]);
				page.add(item);
			}
		}
		return page;
	}
}
