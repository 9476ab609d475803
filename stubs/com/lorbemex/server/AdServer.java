// Stand-in for the in-house ad server that com.lorbemex asks for ads (the real server is not
// available here). It answers GET /?...&adtype=TYPE&... with the answer that the inventory.json of
// its folder holds under TYPE (fullscreen, moreapp, pagerad, iconad), "{server}" in it replaced by
// this server's own address, and serves the other files of its folder (the images the answers
// name) at /NAME. Anything else gets 404.
//   java -cp target/classes com.lorbemex.server.AdServer [port, default 8080] [folder, default stubs/adserver]
package com.lorbemex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class AdServer {

	private final HttpServer server;
	private final File folder;
	private final Map<String, String> answers;

	private AdServer(int port, File folder) throws IOException {
		this.folder = folder.getCanonicalFile();
		answers = readInventory(new String(Files.readAllBytes(new File(folder, "inventory.json").toPath()), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
	}

	/** Starts a server on the loopback address, port (0 picks a free port) serving the given folder. */
	public static AdServer start(int port, File folder) throws IOException {
		AdServer adServer = new AdServer(port, folder);
		adServer.server.start();
		return adServer;
	}

	/** The base address, e.g. "http://localhost:8080/". */
	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		String type = "image/png";
		if (path.equals("/")) {
			String answer = answers.get(parameter(exchange.getRequestURI().getRawQuery(), "adtype"));
			if (answer != null) {
				body = answer.replace("{server}", getUrl()).getBytes(StandardCharsets.UTF_8);
				type = "application/json";
			}
		} else {
			File file = new File(folder, path.substring(1)).getCanonicalFile();
			if (file.isFile() && folder.equals(file.getParentFile()))
				body = Files.readAllBytes(file.toPath());
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		if (body != null)
			out.write(body);
		out.close();
	}

	private static String parameter(String query, String name) throws IOException {
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.startsWith(name + "="))
					return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
		return null;
	}

	/** Splits the top-level JSON object into its members' names and raw JSON values. */
	static Map<String, String> readInventory(String json) {
		Map<String, String> members = new HashMap<String, String>();
		String name = null;
		int depth = 0, valueStart = -1;
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (c == '"') {
				int end = i + 1;
				while (json.charAt(end) != '"')
					end += json.charAt(end) == '\\' ? 2 : 1;
				if (depth == 1 && valueStart < 0)
					name = json.substring(i + 1, end);
				i = end;
				continue;
			}
			if (c == '{' || c == '[')
				depth++;
			else if (c == '}' || c == ']')
				depth--;
			else if (c == ':' && depth == 1 && valueStart < 0)
				valueStart = i + 1;
			if (valueStart >= 0 && (c == ',' && depth == 1 || c == '}' && depth == 0)) {
				members.put(name, json.substring(valueStart, i).trim());
				valueStart = -1;
			}
		}
		return members;
	}

	public static void main(String[] args) throws IOException {
		AdServer adServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				new File(args.length > 1 ? args[1] : "stubs/adserver"));
		System.out.println("Ad server stand-in at " + adServer.getUrl());
	}
}
