// A small stand-in server for the ad service and for the player's media host, on this machine.
// It serves the files of a folder: /stream/Rhymes?i=NAME gives NAME.mp3, /click is printed and
// answered 200, and any other path gives the file of that name; a missing file gets 404.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StandInServer {
	final HttpServer server;
	/** The query of the last click request. */
	public volatile String click;

	/** Starts serving folder on port, 0 for a free one. */
	public StandInServer(final File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", (HttpExchange ex) -> {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getQuery();
			byte[] body = new byte[0];
			int status = 200;
			if (path.equals("/click")) {
				System.out.println("click: " + query);
				click = ex.getRequestURI().getRawQuery();
			} else {
				File file = path.equals("/stream/Rhymes") && query != null && query.startsWith("i=")
						? new File(folder, query.substring(2) + ".mp3") : new File(folder, path);
				if (file.isFile()) {
					body = Files.readAllBytes(file.toPath());
				} else {
					status = 404;
				}
			}
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
