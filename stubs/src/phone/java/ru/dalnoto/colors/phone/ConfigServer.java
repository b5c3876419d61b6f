// Stand-in for the maker's config server that MainActivity.getExtraConfig reads: serves
// stubs/extra_config.json over HTTP on localhost, at the address R.string.extra_config names.
package ru.dalnoto.colors.phone;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ConfigServer {
	/** Starts serving at the given address; an address already served by this run is left as it is. */
	public static void start(String address) throws IOException {
		URL url = new URL(address);
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(url.getHost()), url.getPort()), 0);
		} catch (BindException alreadyServing) {
			return;
		}
		server.createContext(url.getPath(), exchange -> {
			byte[] body = Files.readAllBytes(Paths.get("stubs/extra_config.json"));
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}
}
