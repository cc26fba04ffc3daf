/*
 * Stand-in for the shop's web site, http://www.shop-platform.example/, which can't be had here.
 * A catalogue of 25 goods, the category menu, four users (password 123456) and a cart for
 * each login, kept in memory. The app reaches it unchanged through the JVM's HTTP proxy
 * settings (http.proxyHost=localhost, http.proxyPort=PORT).
 * Runs alone as: java stubs/ShopSite.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ShopSite {
	public static final String PASSWORD = "123456";
	/** Each group, then its children. */
	public static final String[][] MENU = { { "家具", "桌子", "椅子", "柜子" },
			{ "灯具", "台灯", "吊灯" }, { "布艺", "窗帘", "地毯" } };
	/** Each user's name and group. */
	public static final String[][] USERS = { { "admin", "admin" },
			{ "ghs", "supplier" }, { "jxs", "seller" }, { "xfz", "customer" } };
	static final int PAGE_SIZE = 10;

	/** id, title, category (group-child) and price of each goods item. */
	public final List<String[]> goods = new ArrayList<String[]>();
	final Set<String> loginkeys = new HashSet<String>();
	final Map<String, Integer> carts = new HashMap<String, Integer>();
	final HttpServer server;

	public ShopSite(int port) throws IOException {
		List<String> categories = new ArrayList<String>();
		for (String[] group : MENU) {
			for (int j = 1; j < group.length; j++) {
				categories.add(group[0] + "-" + group[j]);
			}
		}
		for (int i = 1; i <= 25; i++) {
			String category = categories.get((i - 1) % categories.size());
			goods.add(new String[] { "" + i,
					category.split("-")[1] + i + "号", category,
					(i * 37 % 500 + 20) + ".00" });
		}
		server = HttpServer.create(new InetSocketAddress(
				InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		Map<String, String> params = form(exchange.getRequestURI()
				.getRawQuery());
		params.putAll(form(new String(exchange.getRequestBody()
				.readAllBytes(), StandardCharsets.UTF_8)));
		String json;
		if (path.startsWith("/pic/")) {
			send(exchange, "image/png",
					Files.readAllBytes(Paths.get("stubs", "goods.png")));
			return;
		} else if (path.equals("/index.php")) {
			json = page(null, params.get("page"));
		} else if (path.startsWith("/cat/")) {
			json = page(URLDecoder.decode(path.substring(5), "UTF-8"),
					params.get("page"));
		} else if (path.equals("/mobile_menu")) {
			json = menu();
		} else if (path.equals("/index.php/login")) {
			json = login(params.get("username"), params.get("password"));
		} else if (path.equals("/index.php/product_buy")) {
			json = buy(params.get("loginkey"), params.get("id"));
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		send(exchange, "application/json; charset=utf-8",
				json.getBytes(StandardCharsets.UTF_8));
	}

	/** One page of the goods of a category, or of all goods where category is null. */
	String page(String category, String page) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] item : goods) {
			if (category == null || item[2].equals(category)) {
				found.add(item);
			}
		}
		int from = (page == null ? 0 : Integer.parseInt(page) - 1) * PAGE_SIZE;
		StringBuilder data = new StringBuilder();
		for (int i = from; i < found.size() && i < from + PAGE_SIZE; i++) {
			String[] item = found.get(i);
			String pic = "[" + quote(
					"http://www.shop-platform.example/pic/" + item[0] + ".png") + "]";
			data.append(data.length() == 0 ? "" : ",").append("{\"id\":")
					.append(quote(item[0])).append(",\"title\":")
					.append(quote(item[1])).append(",\"category\":")
					.append(quote(item[2])).append(",\"price\":")
					.append(quote(item[3])).append(",\"pic\":")
					.append(quote(pic)).append("}");
		}
		return "{\"product\":{\"total\":" + quote("" + found.size())
				+ ",\"data\":[" + data + "]}}";
	}

	String menu() {
		StringBuilder msg = new StringBuilder();
		for (String[] group : MENU) {
			StringBuilder bmenu = new StringBuilder();
			for (int j = 1; j < group.length; j++) {
				bmenu.append(j == 1 ? "" : ",").append("{\"name\":")
						.append(quote(group[j])).append("}");
			}
			msg.append(msg.length() == 0 ? "" : ",").append("{\"name\":")
					.append(quote(group[0])).append(",\"bmenu\":[")
					.append(bmenu).append("]}");
		}
		return "{\"msg\":[" + msg + "]}";
	}

	String login(String username, String password) {
		for (String[] user : USERS) {
			if (user[0].equals(username) && PASSWORD.equals(password)) {
				String loginkey = UUID.randomUUID().toString();
				loginkeys.add(loginkey);
				return "{\"status\":\"yes\",\"msg\":\"登录成功\",\"name\":"
						+ quote(user[0]) + ",\"group\":" + quote(user[1])
						+ ",\"loginkey\":" + quote(loginkey) + "}";
			}
		}
		return no(username == null || username.isEmpty() ? "请输入用户名"
				: "用户名或密码错误");
	}

	String buy(String loginkey, String id) {
		if (!loginkeys.contains(loginkey)) {
			return no("请先登录");
		}
		for (String[] item : goods) {
			if (item[0].equals(id)) {
				Integer count = carts.get(loginkey);
				carts.put(loginkey, count == null ? 1 : count + 1);
				return "{\"status\":\"yes\",\"msg\":" + quote("已将" + item[1]
						+ "加入购物车，购物车共" + carts.get(loginkey) + "件") + "}";
			}
		}
		return no("没有这件商品");
	}

	static String no(String msg) {
		return "{\"status\":\"no\",\"msg\":" + quote(msg) + "}";
	}

	static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static Map<String, String> form(String text) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	static void send(HttpExchange exchange, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		ShopSite site = new ShopSite(Integer.parseInt(args[0]));
		System.out.println("stand-in shop site on localhost:" + site.getPort());
	}

}
