// Stand-in for the app's own server (the base URL in R.string.dlalulMemilih), bound to 127.0.0.1.
// It serves the "str/" and "vid/" pages and the web banner "a/<package>.banner.html", and takes
// the device registration POSTed as JSON to "push/api-user/": each one is kept in memory and
// answered with a JSON echo of what was stored. Paths are matched at the end of the request path,
// so the base URL may carry a path of its own.
// Start: java -cp target/classes standin.StandInServer [port]   (port 8765 when none is given)
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandInServer {

	public static final int DEFAULT_PORT = 8765;

	private static final String BANNER_SUFFIX = ".banner.html";
	private static final String REGISTRATION_PATH = "/push/api-user/";

	private final List<String> registrations = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		StandInServer standIn = new StandInServer();
		standIn.start(port);
		System.out.println("Stand-in server on http://127.0.0.1:" + standIn.getPort() + "/");
	}

	/** Starts on 127.0.0.1 at the port (0 takes a free one). */
	public synchronized void start(int port) throws IOException {
		if (server != null) {
			throw new IllegalStateException("Already started");
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public synchronized int getPort() {
		return server.getAddress().getPort();
	}

	/** The registrations taken so far, each the JSON text it was stored as, oldest first. */
	public List<String> getRegistrations() {
		synchronized (registrations) {
			return new ArrayList<>(registrations);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			if (path.endsWith(REGISTRATION_PATH)) {
				if ("POST".equals(method)) {
					register(exchange);
				} else {
					send(exchange, 405, "text/plain", "POST a registration here");
				}
			} else if (!"GET".equals(method) && !"HEAD".equals(method)) {
				send(exchange, 405, "text/plain", "Only GET here");
			} else if (path.endsWith("/str/")) {
				send(exchange, 200, "text/html", page("Store",
						"More apps to read and pray with.",
						"<li><a href=\"https://play.google.com/store/apps\">All apps in the store</a></li>"
						+ "<li><a href=\"mailto:feedback@example.org\">Write to us</a></li>"));
			} else if (path.endsWith("/vid/")) {
				send(exchange, 200, "text/html", page("Videos",
						"Videos on the books of the Bible.",
						"<li><a href=\"https://www.youtube.com/results?search_query=bible\">Bible videos</a></li>"
						+ "<li><a href=\"../str/\">More apps</a></li>"));
			} else if (path.contains("/a/") && path.endsWith(BANNER_SUFFIX)) {
				String name = path.substring(path.lastIndexOf('/') + 1);
				String packageName = name.substring(0, name.length() - BANNER_SUFFIX.length());
				send(exchange, 200, "text/html", banner(packageName));
			} else {
				send(exchange, 404, "text/plain", "Not found: " + path);
			}
		} finally {
			exchange.close();
		}
	}

	/**
	 * Keeps the POSTed JSON object and answers {"id": n, "stored": the object}. A body that is no
	 * JSON object is refused with 400 and not kept.
	 */
	private void register(HttpExchange exchange) throws IOException {
		String body = read(exchange.getRequestBody()).trim();
		if (!body.startsWith("{") || !body.endsWith("}")) {
			send(exchange, 400, "application/json", "{\"error\":\"a JSON object is expected\"}");
			return;
		}
		int id;
		synchronized (registrations) {
			registrations.add(body);
			id = registrations.size();
		}
		send(exchange, 200, "application/json", "{\"id\":" + id + ",\"stored\":" + body + "}");
	}

	private static String page(String title, String text, String items) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<title>" + title + "</title></head>\n<body><h1>" + title + "</h1><p>" + text + "</p><ul>"
				+ items + "</ul></body></html>\n";
	}

	private static String banner(String packageName) {
		String escaped = packageName.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Banner</title>"
				+ "<style>body{margin:0;font-family:sans-serif}a{display:block;padding:12px;text-align:center;"
				+ "background:#5d4037;color:#fff;text-decoration:none}</style></head>\n<body>"
				+ "<a href=\"https://play.google.com/store/apps/details?id=" + escaped + "\">Rate this app</a>"
				+ "</body></html>\n";
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
		if (!head) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
	}
}
