/*
 * Stand-in for the coupon server (RequestFields.URL, which can't be had here): a small HTTP server
 * on 127.0.0.1 that answers the app's calls from the data files in its data folder and keeps what
 * it is sent (devices, tokens, user preferences, viewed and deleted coupons) in memory.
 *
 * In the data files "{base}" stands for the server's own address and "{today+N}" / "{today-N}"
 * for the date N days from today, so that image links and validity dates fit the run.
 *
 * Run: java -cp target/classes couponserver.CouponServer [port] [data folder]
 */
package couponserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CouponServer {

	public static final String PATH = "/v1/RemoteServiceInterface/";
	private static final Pattern TODAY = Pattern.compile("\\{today([+-]\\d+)\\}");
	private static final Pattern COUPON = Pattern.compile("<coupon\\b[^>]*?\\bcampaignId=\"([^\"]*)\"[^>]*>");
	private static final Pattern ROOT = Pattern.compile("<[\\w:]+([^>]*?)/?>");
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:]+)\\s*=\\s*\"([^\"]*)\"");

	private final HttpServer server;
	private final File dataDir;
	private final Map<String, String> deviceByToken = new ConcurrentHashMap<>();
	private final Map<String, Map<String, String>> preferencesByDevice = new ConcurrentHashMap<>();
	private final Map<String, Set<String>> viewedByToken = new ConcurrentHashMap<>();
	private final Map<String, Set<String>> deletedByToken = new ConcurrentHashMap<>();

	public CouponServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, this::handle);
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "coupon-server");
			thread.setDaemon(true);
			return thread;
		}));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		CouponServer server = new CouponServer(port, new File(args.length > 1 ? args[1] : "stubs/data"));
		server.start();
		System.out.println("Coupon server stand-in at " + server.getUrl());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The address the app is pointed at, ending with "/". */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	/** The preferences last sent for a device, by attribute name. */
	public Map<String, String> getPreferences(String vendorDeviceId) {
		return preferencesByDevice.getOrDefault(vendorDeviceId, Collections.emptyMap());
	}

	/** The campaign ids a token reported as viewed. */
	public Set<String> getViewed(String token) {
		return viewedByToken.getOrDefault(token, Collections.emptySet());
	}

	/** The campaign ids a token reported as deleted. */
	public Set<String> getDeleted(String token) {
		return deletedByToken.getOrDefault(token, Collections.emptySet());
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String call = exchange.getRequestURI().getPath().substring(PATH.length());
			if (call.startsWith("images/")) {
				File image = new File(dataDir, call);
				if (!image.isFile() || call.contains("..")) {
					send(exchange, 404, "text/plain", new byte[0]);
				} else {
					send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
				}
				return;
			}
			if (call.equals("registerApplication")) {
				Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
				String token = UUID.randomUUID().toString();
				deviceByToken.put(token, query.getOrDefault("vendorDeviceId", ""));
				sendXml(exchange, "<registerApplication appToken=\"" + token + "\" />");
				return;
			}
			String token = exchange.getRequestHeaders().getFirst("X-Coupon-Token");
			String device = token == null ? null : deviceByToken.get(token);
			if (device == null) {
				send(exchange, 401, "text/plain", new byte[0]);
				return;
			}
			switch (call) {
			case "getMetaData":
				sendXml(exchange, data("metadata.xml"));
				break;
			case "getLocations":
				sendXml(exchange, data("locations.xml"));
				break;
			case "getCoupons":
				sendXml(exchange, coupons(token));
				break;
			case "getUserPreferences":
				StringBuilder xml = new StringBuilder("<userpreferences");
				for (Map.Entry<String, String> entry : getPreferences(device).entrySet()) {
					xml.append(' ').append(entry.getKey()).append("=\"").append(escape(entry.getValue())).append('"');
				}
				sendXml(exchange, xml.append(" />").toString());
				break;
			case "setUserPreferences":
				Map<String, String> preferences = preferencesByDevice.computeIfAbsent(device,
						key -> new ConcurrentHashMap<>());
				preferences.putAll(attributes(body(exchange)));
				sendXml(exchange, "<ok />");
				break;
			case "registerCouponActions":
				Map<String, String> actions = attributes(body(exchange));
				addIds(viewedByToken, token, actions.get("viewedCampaignIds"));
				addIds(deletedByToken, token, actions.get("deletedCampaignIds"));
				sendXml(exchange, "<ok />");
				break;
			default:
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", new byte[0]);
		}
	}

	private String data(String name) throws IOException {
		String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
		text = text.replace("{base}", getUrl());
		Matcher matcher = TODAY.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(result, LocalDate.now().plusDays(Long.parseLong(matcher.group(1))).toString());
		}
		return matcher.appendTail(result).toString();
	}

	/** The coupons, each marked viewed="true" when this token reported it viewed. */
	private String coupons(String token) throws IOException {
		Set<String> viewed = viewedByToken.getOrDefault(token, Collections.emptySet());
		Matcher matcher = COUPON.matcher(data("coupons.xml"));
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String tag = matcher.group();
			if (viewed.contains(matcher.group(1))) {
				tag = tag.replace("<coupon ", "<coupon viewed=\"true\" ");
			}
			matcher.appendReplacement(result, Matcher.quoteReplacement(tag));
		}
		return matcher.appendTail(result).toString();
	}

	private static void addIds(Map<String, Set<String>> idsByToken, String token, String ids) {
		if (ids == null || ids.trim().isEmpty()) {
			return;
		}
		Set<String> set = idsByToken.computeIfAbsent(token, key -> ConcurrentHashMap.newKeySet());
		for (String id : ids.split(",")) {
			if (!id.trim().isEmpty()) {
				set.add(id.trim());
			}
		}
	}

	/** The attributes of the body's root element, namespace declarations left out. */
	private static Map<String, String> attributes(byte[] body) {
		String text = new String(body, StandardCharsets.UTF_8).replaceFirst("^\\s*<\\?xml[^>]*\\?>", "");
		Matcher root = ROOT.matcher(text);
		Map<String, String> result = new LinkedHashMap<>();
		if (root.find()) {
			Matcher attribute = ATTRIBUTE.matcher(root.group(1));
			while (attribute.find()) {
				if (!attribute.group(1).startsWith("xmlns") && !attribute.group(1).contains(":")) {
					result.put(attribute.group(1), attribute.group(2).replace("&quot;", "\"").replace("&lt;", "<")
							.replace("&gt;", ">").replace("&apos;", "'").replace("&amp;", "&"));
				}
			}
		}
		return result;
	}

	private static byte[] body(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			return in.readAllBytes();
		}
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> result = new LinkedHashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					result.put(pair.substring(0, equals),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return result;
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	private static void sendXml(HttpExchange exchange, String xml) throws IOException {
		send(exchange, 200, "text/xml; charset=utf-8",
				(xml.startsWith("<?xml") ? xml : "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + xml)
						.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
