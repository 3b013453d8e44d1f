/*
 * Stand-in for the app's auth server (a sign-in service's server, not to be had here): a small
 * HTTP server on this machine that answers AuthService's calls as JSON AuthResponses, from the
 * accounts that signed up with it. Tests and the README's start run it in-process.
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.data.auth.AuthRequest;
import com.wellaren.data.auth.AuthResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class AuthServer implements HttpHandler {
	private static HttpServer server;
	private final Gson gson = new Gson();
	/** The accounts that signed up, by accountName. */
	private final Map<String, AuthRequest> accounts = new HashMap<>();

	/** Starts the server at the URL's host and port, once per process. */
	public static synchronized void start(String url) throws IOException {
		if (server == null) {
			URI uri = URI.create(url);
			server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
			server.createContext("/", new AuthServer());
			server.start();
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		AuthRequest request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(),
				StandardCharsets.UTF_8), AuthRequest.class);
		byte[] body = gson.toJson(answer(exchange.getRequestURI().getPath(), request))
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private synchronized AuthResponse answer(String path, AuthRequest request) {
		String status;
		if (path.equals("/signup")) {
			status = accounts.containsKey(request.accountName) ? "ACCOUNT_TAKEN" : "SUCCESS";
			accounts.putIfAbsent(request.accountName, request);
		} else if (path.equals("/reset-password")) {
			status = "UNKNOWN_EMAIL";
			for (AuthRequest account : accounts.values()) {
				if (account.email != null && account.email.equals(request.email)) {
					status = "SUCCESS";
				}
			}
		} else if (request.provider.equals("PASSWORD")) {
			AuthRequest account = accounts.get(request.accountName);
			boolean known = account != null && account.token.equals(request.token);
			status = known ? "SUCCESS" : "INVALID_CREDENTIALS";
		} else {
			boolean hasToken = request.token != null && !request.token.isEmpty();
			status = hasToken ? "SUCCESS" : "INVALID_TOKEN";
		}
		AuthResponse response = new AuthResponse();
		response.status = status;
		if (status.equals("SUCCESS") && !path.equals("/reset-password")) {
			response.sessionToken = UUID.randomUUID().toString();
		}
		return response;
	}
}
