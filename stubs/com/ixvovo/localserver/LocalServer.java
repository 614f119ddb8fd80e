package com.ixvovo.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's own servers (statistics upload, online config and the
 * others): one JDK HTTP server on 127.0.0.1 at an ephemeral port. It records every request it
 * receives. A request whose path has an endpoint goes to it; any other GET answers the file at
 * that path under the data folder (404 when there is none). Point the app at it with
 * {@code System.setProperty(HostSetting.PROPERTY, server.baseUrl())}.
 *
 * Endpoints: POST /stat/upload appends each body as a line to stat/uploads.jsonl;
 * GET /stat/online_config.json answers the params in the data folder's stat/online_config.json.
 * Ads, each answering the data folder's file named here: GET /loveandpeace/config
 * (loveandpeace/config.json), GET /loveandpeace/slot?code=N (loveandpeace/slot/N.json),
 * POST /loveandpeace/click with body id=N (loveandpeace/click/N.json, else rc 0 and no stop);
 * GET /config/getConfig?..&id=N (config/N.json, else status FAIL); POST /yd3/mApiView (the launch
 * ad, yd3/mApiView.json); GET /notice/... (launch ad notices: the file there, else an empty 200).
 * Version check: POST /api/version.php?name=M answers api/version/M.json (404 when there is none).
 * Hot apps: their lists and banners are plain files under resource/api/.
 * Ad images are plain files (e.g. img/7.png). A slot, config or launch ad without its file is
 * answered as a failure.
 * Resources (shop and download center), built from the packages in the data folder's
 * resources/<type>/<name>.png (each file is both the package and its thumbnail, served as a
 * plain file): GET /resourceshop/api/category.json (one category per type folder, ids from 1 in
 * name order), GET /resourceshop/api/list.json (every package, id and title its name) and
 * GET /resource/api/download_online_<type>/get_resources.json (the legacy center's list of a type).
 * Map place search (the food watermark's nearby places), from the data folder's baidu/places.txt,
 * one place a line: name, latitude, longitude, country, tab-separated:
 * GET /place/v2/search?location=LAT,LNG&radius=M answers the places within M metres (1000 when
 * absent), nearest first, with their distance; GET /geocoder/v2/?location=LAT,LNG answers the
 * country of the nearest place within 50 km ("" when none). Without the file both answer status 2.
 */
public class LocalServer {

	/** A request as received. */
	public static class Request {
		public final String method;
		public final String path;
		public final String query;
		public final byte[] body;

		Request(String method, String path, String query, byte[] body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		public String text() throws IOException {
			return new String(body, "UTF-8");
		}
	}

	/** What an endpoint answers. */
	public static class Reply {
		final int status;
		final String type;
		final byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Reply json(String json) throws IOException {
			return new Reply(200, "application/json; charset=utf-8", json.getBytes("UTF-8"));
		}
	}

	/** Answers the requests of one path (or, for a path ending in '/', of every path below it). */
	public interface Endpoint {
		Reply handle(LocalServer server, Request request) throws IOException;
	}

	private final HttpServer mServer;
	private final File mDataDir;
	private final Map<String, Endpoint> mEndpoints = new LinkedHashMap<String, Endpoint>();
	private final List<Request> mRequests = new ArrayList<Request>();

	public LocalServer(File dataDir) throws IOException {
		mDataDir = dataDir;
		endpoint("/stat/upload", new Endpoint() {
			@Override
			public Reply handle(LocalServer server, Request request) throws IOException {
				File file = server.file("/stat/uploads.jsonl");
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file, true);
				out.write(request.body);
				out.write('\n');
				out.close();
				return Reply.json("{\"rc\":0}");
			}
		});
		endpoint("/loveandpeace/config", new Endpoint() {
			@Override
			public Reply handle(LocalServer server, Request request) throws IOException {
				return server.fileOr("/loveandpeace/config.json", "{\"rc\":1,\"message\":\"no config\"}");
			}
		});
		endpoint("/loveandpeace/slot", new Endpoint() {
			@Override
			public Reply handle(LocalServer server, Request request) throws IOException {
				String code = param(request.query, "code");
				return server.fileOr("/loveandpeace/slot/" + code + ".json",
						"{\"rc\":1,\"message\":\"no slot " + code + "\"}");
			}
		});
		endpoint("/loveandpeace/click", new Endpoint() {
			@Override
			public Reply handle(LocalServer server, Request request) throws IOException {
				return server.fileOr("/loveandpeace/click/" + param(request.text(), "id") + ".json",
						"{\"rc\":0,\"stop\":0}");
			}
		});
		endpoint("/config/getConfig", new Endpoint() {
			@Override
			public Reply handle(LocalServer server, Request request) throws IOException {
				return server.fileOr("/config/" + param(request.query, "id") + ".json",
						"{\"status\":\"FAIL\"}");
			}
		});
		endpoint("/yd3/mApiView", new Endpoint() {
			@Override
			public Reply handle(LocalServer server, Request request) throws IOException {
				File file = server.file("/yd3/mApiView.json");
				return file.isFile() ? Reply.json(new String(Files.readAllBytes(file.toPath()), "UTF-8"))
						: new Reply(404, "text/plain", new byte[0]);
			}
		});
		endpoint("/api/version.php", new Endpoint() {
			@Override
			public Reply handle(LocalServer server, Request request) throws IOException {
				File file = server.file("/api/version/" + param(request.query, "name") + ".json");
				return file.isFile() ? Reply.json(new String(Files.readAllBytes(file.toPath()), "UTF-8"))
						: new Reply(404, "text/plain", new byte[0]);
			}
		});
		endpoint("/notice/", new Endpoint() {
			@Override
			public Reply handle(LocalServer server, Request request) throws IOException {
				return server.fileOr(request.path, "");
			}
		});
		endpoint("/resourceshop/api/category.json", new Endpoint() {
			@Override
			public Reply handle(LocalServer server, Request request) throws IOException {
				StringBuilder items = new StringBuilder();
				String[] types = server.resourceTypes();
				for (int i = 0; i < types.length; i++) {
					items.append(i == 0 ? "" : ",").append("{\"id\":").append(i + 1).append(",\"parentid\":0,\"name\":\"")
							.append(enc(types[i])).append("\",\"sort\":").append(i).append('}');
				}
				return Reply.json("{\"rc\":0,\"item\":[" + items + "]}");
			}
		});
		endpoint("/resourceshop/api/list.json", new Endpoint() {
			@Override
			public Reply handle(LocalServer server, Request request) throws IOException {
				StringBuilder items = new StringBuilder();
				String[] types = server.resourceTypes();
				for (int i = 0; i < types.length; i++) {
					for (String name : server.resourceNames(types[i])) {
						String url = enc(server.baseUrl() + "/resources/" + types[i] + "/" + name + ".png");
						items.append(items.length() == 0 ? "" : ",").append("{\"id\":\"").append(name)
								.append("\",\"shoptype\":0,\"price\":0,\"eventname\":\"\",\"category\":").append(i + 1)
								.append(",\"lable\":0,\"title\":\"").append(enc("{\"en\":\"" + name + "\"}"))
								.append("\",\"thumburl\":\"").append(url).append("\",\"packageurl\":\"").append(url)
								.append("\",\"created\":\"\",\"description\":\"\"}");
					}
				}
				return Reply.json("{\"rc\":0,\"shoplist\":[" + items + "]}");
			}
		});
		endpoint("/resource/api/", new Endpoint() {
			@Override
			public Reply handle(LocalServer server, Request request) throws IOException {
				String prefix = "/resource/api/download_online_", suffix = "/get_resources.json";
				if (!request.path.startsWith(prefix) || !request.path.endsWith(suffix)) {
					return server.file(request.path).isFile() ? server.fileOr(request.path, "")
							: new Reply(404, "text/plain", new byte[0]);
				}
				String type = request.path.substring(prefix.length(), request.path.length() - suffix.length());
				StringBuilder items = new StringBuilder();
				for (String name : server.resourceNames(type)) {
					String url = server.baseUrl() + "/resources/" + type + "/" + name + ".png";
					items.append(items.length() == 0 ? "" : ",").append("{\"fields\":{\"name\":\"").append(name)
							.append("\"},\"extras\":{\"get_icon_url\":\"").append(url)
							.append("\",\"get_download_url\":\"").append(url).append("\"}}");
				}
				return Reply.json("[" + items + "]");
			}
		});
		endpoint("/place/v2/search", new Endpoint() {
			@Override
			public Reply handle(LocalServer server, Request request) throws IOException {
				List<String[]> places = server.placesNear(param(request.query, "location"));
				if (places == null) {
					return Reply.json("{\"status\":2,\"message\":\"no places\"}");
				}
				String radius = param(request.query, "radius");
				double max = radius.length() == 0 ? 1000 : Double.parseDouble(radius);
				StringBuilder items = new StringBuilder();
				for (String[] p : places) {
					if (Double.parseDouble(p[4]) <= max) {
						items.append(items.length() == 0 ? "" : ",").append("{\"name\":\"").append(quote(p[0]))
								.append("\",\"location\":{\"lat\":").append(p[1]).append(",\"lng\":").append(p[2])
								.append("},\"detail_info\":{\"distance\":").append(p[4]).append("}}");
					}
				}
				return Reply.json("{\"status\":0,\"message\":\"ok\",\"results\":[" + items + "]}");
			}
		});
		endpoint("/geocoder/v2/", new Endpoint() {
			@Override
			public Reply handle(LocalServer server, Request request) throws IOException {
				List<String[]> places = server.placesNear(param(request.query, "location"));
				if (places == null) {
					return Reply.json("{\"status\":2,\"message\":\"no places\"}");
				}
				String country = !places.isEmpty() && Double.parseDouble(places.get(0)[4]) <= 50000
						? places.get(0)[3] : "";
				return Reply.json("{\"status\":0,\"result\":{\"addressComponent\":{\"country\":\""
						+ quote(country) + "\"}}}");
			}
		});
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		mServer.start();
	}

	/** "http://127.0.0.1:port", the value for HostSetting.PROPERTY. */
	public String baseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public synchronized void endpoint(String path, Endpoint endpoint) {
		mEndpoints.put(path, endpoint);
	}

	/** The file under the data folder at this request path. */
	public File file(String path) {
		return new File(mDataDir, path);
	}

	/** The requests received so far on this path, oldest first. */
	public synchronized List<Request> requests(String path) {
		List<Request> found = new ArrayList<Request>();
		for (Request r : mRequests) {
			if (r.path.equals(path)) {
				found.add(r);
			}
		}
		return found;
	}

	public void stop() {
		mServer.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			Request request = new Request(exchange.getRequestMethod(),
					exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(),
					body.toByteArray());
			Endpoint endpoint;
			synchronized (this) {
				mRequests.add(request);
				endpoint = find(request.path);
			}
			Reply reply;
			File file = file(request.path);
			if (endpoint != null) {
				reply = endpoint.handle(this, request);
			} else if ("GET".equals(request.method) && file.isFile()
					&& file.getCanonicalPath().startsWith(mDataDir.getCanonicalPath())) {
				reply = new Reply(200, type(file.getName()), Files.readAllBytes(file.toPath()));
			} else {
				reply = new Reply(404, "text/plain", new byte[0]);
			}
			exchange.getResponseHeaders().set("Content-Type", reply.type);
			exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply.body);
			out.close();
		} finally {
			exchange.close();
		}
	}

	/** The data folder's file at this path as JSON, or this JSON when there is none. */
	public Reply fileOr(String path, String json) throws IOException {
		File file = file(path);
		return Reply.json(file.isFile() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : json);
	}

	/** A parameter of a query or form body ("a=1&b=2"), decoded; "" when absent. */
	public static String param(String query, String key) throws IOException {
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(key)) {
					return java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				}
			}
		}
		return "";
	}

	/** The resource types: the folders under resources/, in name order. */
	String[] resourceTypes() {
		String[] types = file("/resources").list();
		types = types == null ? new String[0] : types;
		java.util.Arrays.sort(types);
		return types;
	}

	/** The package names (PNG files, without ".png") of a type, in name order. */
	List<String> resourceNames(String type) {
		List<String> names = new ArrayList<String>();
		String[] files = type.contains("/") || type.contains("..") ? null : file("/resources/" + type).list();
		if (files != null) {
			java.util.Arrays.sort(files);
			for (String f : files) {
				if (f.endsWith(".png")) {
					names.add(f.substring(0, f.length() - 4));
				}
			}
		}
		return names;
	}

	/**
	 * The places of baidu/places.txt, each with its distance in whole metres from "lat,lng" appended,
	 * nearest first; null when there is no such file.
	 */
	List<String[]> placesNear(String location) throws IOException {
		File file = file("/baidu/places.txt");
		if (!file.isFile()) {
			return null;
		}
		String[] at = location.split(",");
		double lat = Double.parseDouble(at[0].trim()), lng = Double.parseDouble(at[1].trim());
		List<String[]> places = new ArrayList<String[]>();
		for (String line : new String(Files.readAllBytes(file.toPath()), "UTF-8").split("\n")) {
			String[] f = line.split("\t");
			if (f.length >= 4) {
				double dLat = Math.toRadians(Double.parseDouble(f[1].trim()) - lat);
				double dLng = Math.toRadians(Double.parseDouble(f[2].trim()) - lng);
				double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
						* Math.cos(Math.toRadians(Double.parseDouble(f[1].trim()))) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
				long metres = Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
				places.add(new String[] { f[0], f[1].trim(), f[2].trim(), f[3].trim(), String.valueOf(metres) });
			}
		}
		java.util.Collections.sort(places, new java.util.Comparator<String[]>() {
			@Override
			public int compare(String[] x, String[] y) {
				return Long.compare(Long.parseLong(x[4]), Long.parseLong(y[4]));
			}
		});
		return places;
	}

	private static String quote(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static String enc(String s) throws IOException {
		return java.net.URLEncoder.encode(s, "UTF-8");
	}

	private Endpoint find(String path) {
		Endpoint found = mEndpoints.get(path);
		for (Map.Entry<String, Endpoint> e : mEndpoints.entrySet()) {
			if (found == null && e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
				found = e.getValue();
			}
		}
		return found;
	}

	private static String type(String name) {
		if (name.endsWith(".json")) {
			return "application/json; charset=utf-8";
		} else if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".jpg")) {
			return "image/jpeg";
		}
		return "application/octet-stream";
	}
}
