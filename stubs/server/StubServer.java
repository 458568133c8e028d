/*
 * Stand-in for the shop's backend at app.shop.example (its server can't be had here): a small
 * working replacement on NanoHTTPD. The state lives in memory, seeded from seed.json beside this
 * file, and every action the app calls does its work on it. The app reaches it through the JVM's
 * proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=<port>); image paths answer 404.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class StubServer extends NanoHTTPD {
	private static StubServer running;
	private final JSONObject db;

	public StubServer(int port) throws IOException {
		super("127.0.0.1", port);
		try (InputStream in = StubServer.class.getResourceAsStream("/server/seed.json")) {
			db = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		long now = System.currentTimeMillis();
		for (JSONObject sale : list("flash_sales")) {
			sale.put("start_time", time(now - 3600 * 1000L));
			sale.put("end_time", time(now + db.getLongValue("flash_sale_hours") * 3600 * 1000L));
		}
	}

	/** Starts a fresh server (state reseeded) on a free port, stopping the one started before. */
	public static synchronized int startInProcess() throws IOException {
		if (running != null) {
			running.stop();
		}
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		running = new StubServer(port);
		running.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		return port;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		new StubServer(port).start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
		System.out.println("stub backend on 127.0.0.1:" + port);
	}

	@Override
	public synchronized Response serve(IHTTPSession session) {
		String host = session.getHeaders().get("host");
		if (host == null || !host.startsWith("app.shop.example") || !session.getUri().endsWith("/index.php")) {
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
		}
		Map<String, String> p = new HashMap<String, String>();
		try {
			if (Method.POST.equals(session.getMethod())) {
				session.parseBody(new HashMap<String, String>());
			}
		} catch (Exception e) {
			return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
		}
		for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
			p.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
		}
		Object reply;
		try {
			reply = dispatch(p.getOrDefault("controller", ""), p.getOrDefault("action", ""), p);
		} catch (Refusal r) {
			reply = fail(r.getMessage());
		}
		return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", JSON.toJSONString(reply));
	}

	private Object dispatch(String controller, String action, Map<String, String> p) {
		switch (controller + "/" + action) {
			case "/": return home();
			case "goods_type/": return goodsTypes(p.get("cat"));
			case "site/pro_list": case "site/": return goodsList(p, null);
			case "site/search_list": return goodsList(p, p.get("word"));
			case "site/products": return products(p);
			case "site/getProduct": return getProduct(p);
			case "site/search_word": return searchWords();
			case "site/zktime": return page(flashSales(), p);
			case "simple/login_act": return login(p);
			case "simple/cart": return cart(user(p));
			case "simple/joincart": return joinCart(user(p), p);
			case "simple/clearCart": return clearCart(user(p));
			case "simple/removecart_list": return removeCartList(user(p), p);
			case "simple/cart2": return cart2(user(p), p);
			case "simple/cart3": return cart3(user(p), p);
			case "simple/deliveryList": user(p); return ok(db.getJSONArray("deliveries"));
			case "ucenter/index": return userCenter(user(p));
			case "ucenter/address": return ok(addresses(user(p)));
			case "ucenter/address_edit": return editAddress(user(p), p);
			case "ucenter/address_default": return setDefaultAddress(user(p), p.get("id"));
			case "ucenter/address_del": return deleteAddress(user(p), p.get("id"));
			case "ucenter/favorite": return page(favorites(user(p)), p);
			case "ucenter/favorite_add": return addFavorite(user(p), goodsId(p.get("goods_id")));
			case "ucenter/favorite_del": return deleteFavorite(user(p), p.get("id"));
			case "ucenter/order": return page(orders(user(p), p.get("order_type")), p);
			case "ucenter/order_detail": return ok(orderDetail(order(user(p), p.get("id"))));
			case "ucenter/order_status": return orderStatus(user(p), p);
			case "ucenter/redpacket": return ok(coupons(user(p), p.get("state")));
			case "ucenter/trade_list": user(p); return ok(db.getJSONArray("tickets"));
			case "ucenter/trade_ticket": return tradeTicket(user(p), p.get("ticket_id"));
			case "block/area_all": return ok(db.getJSONArray("areas"));
			case "block/doPay": return doPay(user(p), p);
			default: throw new Refusal("未知的请求");
		}
	}

	// ---------------------------------------------------------------- catalogue

	private Object home() {
		JSONObject home = (JSONObject) db.getJSONObject("home").clone();
		JSONArray zhekou = new JSONArray();
		for (JSONObject sale : list("flash_sales")) {
			if (zhekou.size() < 3) {
				zhekou.add(panicEntity(sale));
			}
		}
		home.put("zhekou", zhekou);
		return ok(home);
	}

	private Object goodsTypes(String cat) {
		JSONArray result = new JSONArray();
		for (JSONObject c : childCategories(cat == null ? "0" : cat)) {
			JSONObject entity = category(c);
			if (cat != null) {
				JSONArray children = new JSONArray();
				for (JSONObject third : childCategories(c.getString("id"))) {
					children.add(category(third));
				}
				entity.put("child", children);
			}
			result.add(entity);
		}
		return ok(result);
	}

	private JSONObject category(JSONObject c) {
		JSONObject entity = new JSONObject(true);
		entity.put("id", c.getString("id"));
		entity.put("parent_id", c.getString("parent_id"));
		entity.put("seller_id", "0");
		entity.put("name", c.getString("name"));
		entity.put("img", c.getString("img"));
		entity.put("child", new JSONArray());
		return entity;
	}

	private List<JSONObject> childCategories(String parentId) {
		List<JSONObject> children = new ArrayList<JSONObject>();
		for (JSONObject c : list("categories")) {
			if (c.getString("parent_id").equals(parentId)) {
				children.add(c);
			}
		}
		return children;
	}

	/** A goods' category is in cat or below it. */
	private boolean inCategory(String goodsCat, String cat) {
		for (String id = goodsCat; id != null && !"0".equals(id); id = find("categories", "id", id).getString("parent_id")) {
			if (id.equals(cat)) {
				return true;
			}
		}
		return false;
	}

	private Object goodsList(Map<String, String> p, String word) {
		String cat = p.get("cat");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject g : list("goods")) {
			if (cat != null && !cat.isEmpty() && !inCategory(g.getString("cat"), cat)) {
				continue;
			}
			// every goods is among the featured ones
			if (word != null && !g.getString("name").toLowerCase().contains(word.trim().toLowerCase())
					&& !word.trim().equals(db.getString("featured_word"))) {
				continue;
			}
			found.add(g);
		}
		String order = p.getOrDefault("order", "");
		String key = order.startsWith("sale") ? "sale" : order.startsWith("cpoint") ? "cpoint" : order.startsWith("price") ? "sell_price" : null;
		if (key != null) {
			final String k = key;
			Comparator<JSONObject> byKey = Comparator.comparing(g -> new BigDecimal(g.getString(k)));
			found.sort(order.endsWith("_toggle") ? byKey : byKey.reversed());
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject g : found) {
			rows.add(shopEntity(g));
		}
		return page(rows, p);
	}

	private JSONObject shopEntity(JSONObject g) {
		JSONObject entity = new JSONObject(true);
		for (String k : new String[]{"id", "name", "sell_price", "market_price", "sale", "store_nums"}) {
			entity.put(k, g.getString(k));
		}
		entity.put("img", image(g));
		entity.put("favorite", "0");
		entity.put("comments", "0");
		entity.put("grade", "5");
		JSONArray products = new JSONArray();
		for (JSONObject pr : products(g)) {
			products.add(specEntity(g, pr));
		}
		entity.put("product", products);
		return entity;
	}

	private JSONObject specEntity(JSONObject g, JSONObject pr) {
		JSONObject entity = new JSONObject(true);
		entity.put("id", pr.getString("id"));
		entity.put("goods_id", g.getString("id"));
		entity.put("sell_price", pr.getString("sell_price"));
		entity.put("market_price", g.getString("market_price"));
		entity.put("store_nums", pr.getString("store_nums"));
		entity.put("spec_array", String.join(",", pr.getJSONArray("spec").toJavaList(String.class)));
		return entity;
	}

	private Object products(Map<String, String> p) {
		JSONObject user = optionalUser(p);
		JSONObject g = goods(goodsId(p.get("id")));
		JSONObject d = new JSONObject(true);
		for (String k : new String[]{"id", "name", "sell_price", "market_price", "store_nums", "unit", "sale", "seller_id"}) {
			d.put(k, g.getString(k));
		}
		d.put("point", g.getString("cpoint"));
		d.put("img", image(g));
		JSONArray photos = new JSONArray();
		for (int i = 1; i <= 3; i++) {
			JSONObject photo = new JSONObject(true);
			photo.put("photo_id", g.getString("id") + i);
			photo.put("img", "upload/goods" + g.getString("id") + "_" + i + ".jpg");
			photos.add(photo);
		}
		d.put("photo", photos);
		JSONArray specs = new JSONArray();
		if (g.containsKey("specs")) {
			specs.addAll(g.getJSONArray("specs"));
			BigDecimal min = null, max = null;
			for (JSONObject pr : products(g)) {
				BigDecimal price = new BigDecimal(pr.getString("sell_price"));
				min = min == null || price.compareTo(min) < 0 ? price : min;
				max = max == null || price.compareTo(max) > 0 ? price : max;
			}
			d.put("minSellPrice", money(min));
			d.put("maxSellPrice", money(max));
			d.put("minMarketPrice", g.getString("market_price"));
			d.put("maxMarketPrice", g.getString("market_price"));
		}
		// goods without specs come without a spec list
		if (!specs.isEmpty()) {
			d.put("spec_array", specs);
		}
		d.put("attribute", new JSONArray());
		JSONObject favorite = user == null ? null : findFavorite(user, g.getString("id"));
		d.put("favorite_id", favorite == null ? "0" : favorite.getString("id"));
		JSONObject sale = flashSale(p.get("active_id"), p.get("promo"));
		if (sale != null && sale.getString("goods_id").equals(g.getString("id"))) {
			JSONObject promotion = new JSONObject(true);
			promotion.put("award_value", sale.getString("award_value"));
			promotion.put("end_time", sale.getString("end_time"));
			promotion.put("condition", "1");
			promotion.put("user_group", "all");
			d.put("promotion", promotion);
			d.put("active_id", sale.getString("p_id"));
		}
		return ok(d);
	}

	private Object getProduct(Map<String, String> p) {
		JSONObject g = goods(goodsId(p.get("goods_id")));
		List<String> chosen = new ArrayList<String>();
		if (p.get("specJSON") != null) {
			for (JSONObject spec : JSON.parseArray(p.get("specJSON"), JSONObject.class)) {
				chosen.add(spec.getString("value"));
			}
		}
		for (JSONObject pr : products(g)) {
			if (pr.getJSONArray("spec").toJavaList(String.class).equals(chosen)) {
				return ok(specEntity(g, pr));
			}
		}
		throw new Refusal("该规格暂无商品");
	}

	private Object searchWords() {
		JSONArray words = new JSONArray();
		for (Object w : db.getJSONArray("hot_words")) {
			JSONObject word = new JSONObject();
			word.put("word", w);
			words.add(word);
		}
		return ok(words);
	}

	private List<JSONObject> flashSales() {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject sale : list("flash_sales")) {
			rows.add(panicEntity(sale));
		}
		return rows;
	}

	private JSONObject panicEntity(JSONObject sale) {
		JSONObject g = goods(sale.getString("goods_id"));
		JSONObject entity = new JSONObject(true);
		entity.put("p_id", sale.getString("p_id"));
		entity.put("goods_id", g.getString("id"));
		entity.put("name", g.getString("name"));
		entity.put("img", image(g));
		entity.put("sell_price", g.getString("sell_price"));
		entity.put("award_value", sale.getString("award_value"));
		entity.put("intro", "限时秒杀");
		entity.put("start_time", sale.getString("start_time"));
		entity.put("end_time", sale.getString("end_time"));
		return entity;
	}

	/** The flash sale a request names with active_id and promo=time, or null. */
	private JSONObject flashSale(String activeId, String promo) {
		if (!"time".equals(promo) || activeId == null) {
			return null;
		}
		return find("flash_sales", "p_id", activeId);
	}

	// ---------------------------------------------------------------- users

	private Object login(Map<String, String> p) {
		String name = p.getOrDefault("login_info", "").trim();
		for (JSONObject u : list("users")) {
			if ((u.getString("username").equals(name) || u.getString("phone").equals(name))
					&& u.getString("password").equals(p.get("password"))) {
				JSONObject reply = new JSONObject(true);
				reply.put("ukey", u.getString("ukey"));
				reply.put("pwkey", u.getString("pwkey"));
				reply.put("username", u.getString("username"));
				reply.put("level", u.getString("level"));
				return ok(reply);
			}
		}
		throw new Refusal("用户名或密码错误");
	}

	private JSONObject optionalUser(Map<String, String> p) {
		String ukey = p.get("ukey");
		return ukey == null || "null".equals(ukey) || ukey.isEmpty() ? null : user(p);
	}

	private JSONObject user(Map<String, String> p) {
		for (JSONObject u : list("users")) {
			if (u.getString("ukey").equals(p.get("ukey")) && u.getString("pwkey").equals(p.get("pwkey"))) {
				return u;
			}
		}
		throw new Refusal("请先登录");
	}

	private Object userCenter(JSONObject u) {
		JSONObject reply = new JSONObject(true);
		reply.put("username", u.getString("username"));
		reply.put("head_ico", "");
		reply.put("point", u.getString("point"));
		reply.put("order_num", String.valueOf(orders(u, "0").size()));
		reply.put("amount", "0.00");
		reply.put("balance", "0.00");
		return ok(reply);
	}

	// ---------------------------------------------------------------- cart and checkout

	private List<JSONObject> cartLines(JSONObject u) {
		List<JSONObject> lines = new ArrayList<JSONObject>();
		for (JSONObject line : list("carts")) {
			if (line.getString("user").equals(u.getString("id"))) {
				lines.add(line);
			}
		}
		lines.sort(Comparator.comparing(line -> goods(line.getString("goods_id")).getString("seller_id")));
		return lines;
	}

	private Object cart(JSONObject u) {
		JSONArray goodsList = new JSONArray();
		int count = 0;
		for (JSONObject line : cartLines(u)) {
			goodsList.add(lineEntity(line.getString("goods_id"), line.getString("product_id"), line.getIntValue("num"), null));
			count += line.getIntValue("num");
		}
		JSONObject reply = new JSONObject(true);
		reply.put("goodsList", goodsList);
		reply.put("count", String.valueOf(count));
		return ok(reply);
	}

	/** The price of one: a flash sale's when given, else the product's or the goods'. */
	private String unitPrice(String goodsId, String productId, String price) {
		JSONObject g = goods(goodsId);
		return price != null ? price : "0".equals(productId) ? g.getString("sell_price") : product(g, productId).getString("sell_price");
	}

	/** A cart or order line as CartEntity / BuyOneShopEntity. */
	private JSONObject lineEntity(String goodsId, String productId, int num, String price) {
		JSONObject g = goods(goodsId);
		JSONObject pr = "0".equals(productId) ? null : product(g, productId);
		String unit = unitPrice(goodsId, productId, price);
		JSONObject e = new JSONObject(true);
		e.put("goods_id", goodsId);
		e.put("product_id", productId);
		e.put("seller_id", g.getString("seller_id"));
		e.put("seller_name", db.getJSONObject("sellers").getString(g.getString("seller_id")));
		e.put("name", g.getString("name"));
		e.put("img", image(g));
		e.put("goods_no", "SP" + goodsId);
		e.put("sell_price", unit);
		e.put("cost_price", unit);
		e.put("count", String.valueOf(num));
		e.put("store_nums", pr == null ? g.getString("store_nums") : pr.getString("store_nums"));
		e.put("reduce", "0");
		e.put("point", g.getString("cpoint"));
		e.put("weight", "0");
		e.put("exp", "0");
		e.put("sum", money(new BigDecimal(unit).multiply(BigDecimal.valueOf(num))));
		if (pr != null) {
			e.put("spec_array", specValues(g, pr));
		}
		return e;
	}

	private JSONArray specValues(JSONObject g, JSONObject pr) {
		JSONArray values = new JSONArray();
		if (pr != null) {
			JSONArray specs = g.getJSONArray("specs");
			for (int i = 0; i < specs.size(); i++) {
				JSONObject spec = (JSONObject) specs.getJSONObject(i).clone();
				spec.put("value", pr.getJSONArray("spec").getString(i));
				values.add(spec);
			}
		}
		return values;
	}

	/** goods_id / type as the app sends them: a goods id, or a product id with type product. */
	private String[] resolve(String id, String type) {
		if ("product".equals(type)) {
			for (JSONObject g : list("goods")) {
				for (JSONObject pr : products(g)) {
					if (pr.getString("id").equals(id)) {
						return new String[]{g.getString("id"), id};
					}
				}
			}
			throw new Refusal("商品不存在");
		}
		return new String[]{goods(goodsId(id)).getString("id"), "0"};
	}

	private Object joinCart(JSONObject u, Map<String, String> p) {
		String[] key = resolve(p.get("goods_id"), p.get("type"));
		int delta = Integer.parseInt(p.getOrDefault("goods_num", "1").trim());
		JSONObject line = null;
		for (JSONObject l : cartLines(u)) {
			if (l.getString("goods_id").equals(key[0]) && l.getString("product_id").equals(key[1])) {
				line = l;
			}
		}
		int num = (line == null ? 0 : line.getIntValue("num")) + delta;
		if (num < 1) {
			throw new Refusal("商品数量不能少于1件");
		}
		JSONObject g = goods(key[0]);
		int stock = Integer.parseInt("0".equals(key[1]) ? g.getString("store_nums") : product(g, key[1]).getString("store_nums"));
		if (num > stock) {
			throw new Refusal("库存不足");
		}
		if (line == null) {
			line = new JSONObject(true);
			line.put("user", u.getString("id"));
			line.put("goods_id", key[0]);
			line.put("product_id", key[1]);
			db.getJSONArray("carts").add(line);
		}
		line.put("num", String.valueOf(num));
		return ok(new JSONObject());
	}

	private Object clearCart(JSONObject u) {
		db.getJSONArray("carts").removeAll(cartLines(u));
		return ok(new JSONObject());
	}

	private Object removeCartList(JSONObject u, Map<String, String> p) {
		for (JSONObject item : JSON.parseArray(p.getOrDefault("goods_list", "[]"), JSONObject.class)) {
			removeCartLine(u, resolve(item.getString("goods_id"), item.getString("type")));
		}
		return ok(new JSONObject());
	}

	private void removeCartLine(JSONObject u, String[] key) {
		for (JSONObject line : cartLines(u)) {
			if (line.getString("goods_id").equals(key[0]) && line.getString("product_id").equals(key[1])) {
				db.getJSONArray("carts").remove(line);
			}
		}
	}

	/** Checkout preview: from the ticked cart lines, or buy-now of one goods or product. */
	private Object cart2(JSONObject u, Map<String, String> p) {
		JSONArray selection = new JSONArray();
		if (p.containsKey("goods_list")) {
			for (JSONObject item : JSON.parseArray(p.get("goods_list"), JSONObject.class)) {
				String[] key = resolve(item.getString("goods_id"), item.getString("type"));
				for (JSONObject line : cartLines(u)) {
					if (line.getString("goods_id").equals(key[0]) && line.getString("product_id").equals(key[1])) {
						selection.add(selectionLine(key, line.getIntValue("num"), null));
					}
				}
			}
		} else {
			String[] key = resolve(p.get("id"), p.get("type"));
			JSONObject sale = flashSale(p.get("active_id"), p.get("promo"));
			String price = sale != null && sale.getString("goods_id").equals(key[0]) ? sale.getString("award_value") : null;
			selection.add(selectionLine(key, Integer.parseInt(p.getOrDefault("num", "1").trim()), price));
		}
		if (selection.isEmpty()) {
			throw new Refusal("请选择结算商品");
		}
		u.put("selection", selection);
		JSONObject reply = new JSONObject(true);
		JSONArray addresses = new JSONArray();
		for (JSONObject a : addresses(u)) {
			addresses.add(buyOneAddress(a));
		}
		reply.put("address", addresses);
		JSONArray goodsList = new JSONArray();
		int count = 0;
		BigDecimal sum = BigDecimal.ZERO;
		for (JSONObject s : selection.toJavaList(JSONObject.class)) {
			JSONObject line = lineEntity(s.getString("goods_id"), s.getString("product_id"), s.getIntValue("num"), s.getString("price"));
			goodsList.add(line);
			count += s.getIntValue("num");
			sum = sum.add(new BigDecimal(line.getString("sum")));
		}
		reply.put("goodsList", goodsList);
		reply.put("promotion", new JSONArray());
		reply.put("count", String.valueOf(count));
		reply.put("sum", money(sum));
		reply.put("final_sum", money(sum));
		reply.put("reduce", "0.00");
		reply.put("proReduce", "0.00");
		reply.put("weight", "0");
		reply.put("point", "0");
		reply.put("exp", "0");
		reply.put("tax", "0.00");
		return ok(reply);
	}

	private JSONObject selectionLine(String[] key, int num, String price) {
		JSONObject s = new JSONObject(true);
		s.put("goods_id", key[0]);
		s.put("product_id", key[1]);
		s.put("num", String.valueOf(num));
		s.put("price", price);
		return s;
	}

	/** Places the order: the last cart2 selection (cart) or direct_gid (buy now). */
	private Object cart3(JSONObject u, Map<String, String> p) {
		JSONArray selection = u.getJSONArray("selection");
		String gid = p.getOrDefault("direct_gid", "0");
		boolean fromCart = "0".equals(gid);
		if (!fromCart) {
			String[] key = resolve(gid, p.get("direct_type"));
			JSONObject sale = flashSale(p.get("direct_active_id"), p.get("direct_promo"));
			String price = sale != null && sale.getString("goods_id").equals(key[0]) ? sale.getString("award_value") : null;
			selection = new JSONArray();
			selection.add(selectionLine(key, Integer.parseInt(p.getOrDefault("direct_num", "1").trim()), price));
		}
		if (selection == null || selection.isEmpty()) {
			throw new Refusal("请选择结算商品");
		}
		JSONObject address = find("addresses", "id", p.get("radio_address"));
		if (address == null || !address.getString("user").equals(u.getString("id"))) {
			throw new Refusal("请选择收货地址");
		}
		JSONObject delivery = find("deliveries", "id", p.get("delivery_id"));
		if (delivery == null) {
			throw new Refusal("请选择配送方式");
		}
		JSONObject coupon = null;
		if (p.get("ticket_id[]") != null) {
			coupon = find("coupons", "id", p.get("ticket_id[]"));
			if (coupon == null || !coupon.getString("user").equals(u.getString("id")) || !"1".equals(coupon.getString("state"))) {
				throw new Refusal("优惠券不可用");
			}
			coupon.put("state", "3");
		}
		JSONArray lines = new JSONArray();
		for (JSONObject s : selection.toJavaList(JSONObject.class)) {
			JSONObject line = new JSONObject(true);
			line.put("goods_id", s.getString("goods_id"));
			line.put("product_id", s.getString("product_id"));
			line.put("num", s.getString("num"));
			line.put("price", unitPrice(s.getString("goods_id"), s.getString("product_id"), s.getString("price")));
			lines.add(line);
			if (fromCart) {
				removeCartLine(u, new String[]{s.getString("goods_id"), s.getString("product_id")});
			}
		}
		boolean payOnline = "0".equals(delivery.getString("type"));
		JSONObject order = new JSONObject(true);
		order.put("id", nextId("orders"));
		order.put("user", u.getString("id"));
		order.put("order_no", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", Integer.parseInt(order.getString("id"))));
		order.put("order_status", payOnline ? "2" : "1");
		order.put("pay_type", payOnline ? "1" : "0");
		order.put("delivery_id", delivery.getString("id"));
		order.put("address_id", address.getString("id"));
		order.put("create_time", time(System.currentTimeMillis()));
		order.put("coupon_id", coupon == null ? "" : coupon.getString("id"));
		order.put("lines", lines);
		db.getJSONArray("orders").add(order);
		u.remove("selection");
		JSONObject reply = new JSONObject(true);
		reply.put("order_id", order.getString("id"));
		reply.put("order_num", order.getString("order_no"));
		reply.put("order_name", goods(lines.getJSONObject(0).getString("goods_id")).getString("name"));
		reply.put("final_sum", amounts(order)[3]);
		reply.put("delivery", delivery.getString("name"));
		reply.put("payment", p.getOrDefault("payment", "10"));
		return ok(reply);
	}

	// ---------------------------------------------------------------- addresses

	private List<JSONObject> addresses(JSONObject u) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject a : list("addresses")) {
			if (a.getString("user").equals(u.getString("id"))) {
				JSONObject entity = (JSONObject) a.clone();
				entity.put("user_id", a.getString("user"));
				entity.put("city_name", areaNames(a));
				entity.put("zip", "");
				entity.put("country", "");
				result.add(entity);
			}
		}
		result.sort(Comparator.comparing((JSONObject a) -> a.getString("is_default")).reversed());
		return result;
	}

	/** The region as names, "省,市,区". */
	private String areaNames(JSONObject a) {
		StringBuilder sb = new StringBuilder();
		for (String id : new String[]{a.getString("province"), a.getString("city"), a.getString("area")}) {
			String name = areaName(db.getJSONArray("areas"), id);
			if (name != null) {
				sb.append(sb.length() > 0 ? "," : "").append(name);
			}
		}
		return sb.toString();
	}

	private String areaName(JSONArray areas, String id) {
		if (areas == null || id == null) {
			return null;
		}
		for (JSONObject area : areas.toJavaList(JSONObject.class)) {
			if (area.getString("area_id").equals(id)) {
				return area.getString("area_name");
			}
			String name = areaName(area.getJSONArray("child"), id);
			if (name != null) {
				return name;
			}
		}
		return null;
	}

	private JSONObject buyOneAddress(JSONObject a) {
		JSONObject e = new JSONObject(true);
		for (String k : new String[]{"id", "user_id", "accept_name", "mobile", "address", "province", "city", "is_default", "zip", "country"}) {
			e.put(k, a.getString(k));
		}
		e.put("telphone", "");
		e.put("province_val", areaName(db.getJSONArray("areas"), a.getString("province")));
		e.put("city_val", areaName(db.getJSONArray("areas"), a.getString("city")));
		// the order confirmation shows "area" beside the other names, so it carries the district's name
		e.put("area", areaName(db.getJSONArray("areas"), a.getString("area")));
		e.put("area_val", e.getString("area"));
		return e;
	}

	private JSONObject ownAddress(JSONObject u, String id) {
		JSONObject a = find("addresses", "id", id);
		if (a == null || !a.getString("user").equals(u.getString("id"))) {
			throw new Refusal("地址不存在");
		}
		return a;
	}

	private Object editAddress(JSONObject u, Map<String, String> p) {
		JSONObject a;
		if (p.containsKey("id")) {
			a = ownAddress(u, p.get("id"));
		} else {
			a = new JSONObject(true);
			a.put("id", nextId("addresses"));
			a.put("user", u.getString("id"));
			a.put("is_default", "0");
			db.getJSONArray("addresses").add(a);
		}
		for (String k : new String[]{"accept_name", "mobile", "address", "province"}) {
			a.put(k, p.getOrDefault(k, ""));
		}
		a.put("city", p.getOrDefault("city", ""));
		a.put("area", p.getOrDefault("area", ""));
		if ("1".equals(p.get("is_default")) || addresses(u).size() == 1) {
			setDefaultAddress(u, a.getString("id"));
		}
		return ok(new JSONObject());
	}

	private Object setDefaultAddress(JSONObject u, String id) {
		ownAddress(u, id);
		for (JSONObject a : list("addresses")) {
			if (a.getString("user").equals(u.getString("id"))) {
				a.put("is_default", a.getString("id").equals(id) ? "1" : "0");
			}
		}
		return ok(new JSONObject());
	}

	private Object deleteAddress(JSONObject u, String id) {
		JSONObject a = ownAddress(u, id);
		if ("1".equals(a.getString("is_default"))) {
			throw new Refusal("无法删除默认地址");
		}
		db.getJSONArray("addresses").remove(a);
		return ok(new JSONObject());
	}

	// ---------------------------------------------------------------- favourites

	private List<JSONObject> favorites(JSONObject u) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject f : list("favorites")) {
			if (f.getString("user").equals(u.getString("id"))) {
				JSONObject g = goods(f.getString("goods_id"));
				JSONObject data = new JSONObject(true);
				for (String k : new String[]{"id", "name", "market_price", "sell_price", "store_nums"}) {
					data.put(k, g.getString(k));
				}
				data.put("img", image(g));
				data.put("product", shopEntity(g).getJSONArray("product"));
				JSONObject row = new JSONObject(true);
				row.put("id", f.getString("id"));
				row.put("user_id", f.getString("user"));
				row.put("rid", g.getString("id"));
				row.put("summary", g.getString("name"));
				row.put("cat_id", g.getString("cat"));
				row.put("time", "2026-12-01 00:00:00");
				row.put("data", data);
				rows.add(row);
			}
		}
		return rows;
	}

	private JSONObject findFavorite(JSONObject u, String goodsId) {
		for (JSONObject f : list("favorites")) {
			if (f.getString("user").equals(u.getString("id")) && f.getString("goods_id").equals(goodsId)) {
				return f;
			}
		}
		return null;
	}

	private Object addFavorite(JSONObject u, String goodsId) {
		goods(goodsId);
		if (findFavorite(u, goodsId) != null) {
			throw new Refusal("您已经收藏过此件商品");
		}
		JSONObject f = new JSONObject(true);
		f.put("id", nextId("favorites"));
		f.put("user", u.getString("id"));
		f.put("goods_id", goodsId);
		db.getJSONArray("favorites").add(f);
		JSONObject reply = new JSONObject();
		reply.put("id", f.getString("id"));
		return ok(reply);
	}

	private Object deleteFavorite(JSONObject u, String id) {
		JSONObject f = find("favorites", "id", id);
		if (f == null || !f.getString("user").equals(u.getString("id"))) {
			throw new Refusal("收藏记录不存在");
		}
		db.getJSONArray("favorites").remove(f);
		return ok(new JSONObject());
	}

	// ---------------------------------------------------------------- orders and coupons

	private JSONObject order(JSONObject u, String id) {
		JSONObject o = find("orders", "id", id);
		if (o == null || !o.getString("user").equals(u.getString("id"))) {
			throw new Refusal("订单不存在");
		}
		return o;
	}

	/** order_type 0 all, 1 to pay (2), 2 to ship (1, 4), 3 to receive (3, 11); newest first. */
	private List<JSONObject> orders(JSONObject u, String type) {
		String statuses = "1".equals(type) ? ",2," : "2".equals(type) ? ",1,4," : "3".equals(type) ? ",3,11," : null;
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : list("orders")) {
			if (o.getString("user").equals(u.getString("id")) && (statuses == null || statuses.contains("," + o.getString("order_status") + ","))) {
				rows.add(0, orderSummary(o));
			}
		}
		return rows;
	}

	/** {goods amount, freight, coupon, total} */
	private String[] amounts(JSONObject o) {
		BigDecimal goodsAmount = BigDecimal.ZERO;
		for (JSONObject line : o.getJSONArray("lines").toJavaList(JSONObject.class)) {
			goodsAmount = goodsAmount.add(new BigDecimal(line.getString("price")).multiply(new BigDecimal(line.getString("num"))));
		}
		BigDecimal freight = new BigDecimal(find("deliveries", "id", o.getString("delivery_id")).getString("first_price"));
		JSONObject coupon = find("coupons", "id", o.getString("coupon_id"));
		BigDecimal discount = coupon == null ? BigDecimal.ZERO : new BigDecimal(coupon.getString("value"));
		return new String[]{money(goodsAmount), money(freight), money(discount), money(goodsAmount.add(freight).subtract(discount))};
	}

	private JSONObject orderSummary(JSONObject o) {
		String[] amounts = amounts(o);
		JSONObject e = new JSONObject(true);
		e.put("id", o.getString("id"));
		e.put("order_no", o.getString("order_no"));
		e.put("create_time", o.getString("create_time"));
		e.put("order_status", o.getString("order_status"));
		e.put("status_name", db.getJSONObject("order_status_names").getString(o.getString("order_status")));
		e.put("pay_type", o.getString("pay_type"));
		e.put("payable_amount", amounts[0]);
		e.put("real_freight", amounts[1]);
		e.put("payable_freight", amounts[1]);
		e.put("promotions", amounts[2]);
		e.put("real_amount", amounts[3]);
		e.put("payment_name", find("deliveries", "id", o.getString("delivery_id")).getString("name"));
		JSONObject first = goods(o.getJSONArray("lines").getJSONObject(0).getString("goods_id"));
		e.put("sseller_id", first.getString("seller_id"));
		e.put("seller_name", db.getJSONObject("sellers").getString(first.getString("seller_id")));
		JSONArray goodsList = new JSONArray();
		for (JSONObject line : o.getJSONArray("lines").toJavaList(JSONObject.class)) {
			JSONObject g = goods(line.getString("goods_id"));
			JSONObject item = new JSONObject(true);
			item.put("goods_id", g.getString("id"));
			item.put("product_id", line.getString("product_id"));
			item.put("name", g.getString("name"));
			item.put("img", image(g));
			item.put("goods_price", line.getString("price"));
			item.put("real_price", line.getString("price"));
			item.put("goods_nums", line.getString("num"));
			StringBuilder spec = new StringBuilder();
			for (JSONObject s : specValues(g, "0".equals(line.getString("product_id")) ? null : product(g, line.getString("product_id"))).toJavaList(JSONObject.class)) {
				spec.append(s.getString("name")).append("：").append(s.getString("value")).append(" ");
			}
			item.put("value", spec.toString().trim());
			goodsList.add(item);
		}
		e.put("goods_list", goodsList);
		return e;
	}

	private JSONObject orderDetail(JSONObject o) {
		JSONObject e = orderSummary(o);
		e.put("order_id", o.getString("id"));
		e.put("payment", e.getString("payment_name"));
		e.put("order_amount", e.getString("real_amount"));
		JSONObject a = find("addresses", "id", o.getString("address_id"));
		e.put("accept_name", a == null ? "" : a.getString("accept_name"));
		e.put("mobile", a == null ? "" : a.getString("mobile"));
		e.put("address", a == null ? "" : a.getString("address"));
		JSONArray areas = db.getJSONArray("areas");
		e.put("province_str", a == null ? "" : areaName(areas, a.getString("province")));
		e.put("city_str", a == null ? "" : areaName(areas, a.getString("city")));
		e.put("area_str", a == null ? "" : areaName(areas, a.getString("area")));
		return e;
	}

	private Object orderStatus(JSONObject u, Map<String, String> p) {
		JSONObject o = order(u, p.get("order_id"));
		String status = o.getString("order_status");
		if ("cancel".equals(p.get("op")) && ("2".equals(status) || (("1".equals(status) || "4".equals(status)) && "0".equals(o.getString("pay_type"))))) {
			o.put("order_status", "5");
			JSONObject coupon = find("coupons", "id", o.getString("coupon_id"));
			if (coupon != null) {
				coupon.put("state", "1");
			}
		} else if ("confirm".equals(p.get("op")) && ("3".equals(status) || "11".equals(status))) {
			o.put("order_status", "6");
		} else {
			throw new Refusal("订单当前状态不能进行此操作");
		}
		return ok(new JSONObject());
	}

	private Object doPay(JSONObject u, Map<String, String> p) {
		JSONObject o = order(u, p.get("order_id"));
		if (!"2".equals(o.getString("order_status"))) {
			throw new Refusal("该订单无需支付");
		}
		JSONObject reply = new JSONObject(true);
		reply.put("order_id", o.getString("id"));
		reply.put("order_no", o.getString("order_no"));
		reply.put("payment_id", p.getOrDefault("payment_id", "10"));
		reply.put("amount", amounts(o)[3]);
		return ok(reply);
	}

	private List<JSONObject> coupons(JSONObject u, String state) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : list("coupons")) {
			if (c.getString("user").equals(u.getString("id")) && c.getString("state").equals(state)) {
				JSONObject e = new JSONObject(true);
				for (String k : new String[]{"id", "name", "value", "start_time", "end_time"}) {
					e.put(k, c.getString(k));
				}
				e.put("card_name", c.getString("name"));
				e.put("state_name", db.getJSONObject("coupon_states").getString(state));
				rows.add(e);
			}
		}
		return rows;
	}

	private Object tradeTicket(JSONObject u, String ticketId) {
		JSONObject ticket = find("tickets", "id", ticketId);
		if (ticket == null) {
			throw new Refusal("优惠券不存在");
		}
		int points = u.getIntValue("point") - ticket.getIntValue("point");
		if (points < 0) {
			throw new Refusal("积分不足");
		}
		u.put("point", String.valueOf(points));
		JSONObject coupon = new JSONObject(true);
		coupon.put("id", nextId("coupons"));
		coupon.put("user", u.getString("id"));
		coupon.put("name", ticket.getString("name"));
		coupon.put("value", ticket.getString("value"));
		coupon.put("state", "1");
		coupon.put("start_time", ticket.getString("start_time"));
		coupon.put("end_time", ticket.getString("end_time"));
		db.getJSONArray("coupons").add(coupon);
		return ok(new JSONObject());
	}

	// ---------------------------------------------------------------- helpers

	private JSONObject goods(String id) {
		JSONObject g = find("goods", "id", id);
		if (g == null) {
			throw new Refusal("商品不存在");
		}
		return g;
	}

	private List<JSONObject> products(JSONObject g) {
		JSONArray products = g.getJSONArray("products");
		return products == null ? new ArrayList<JSONObject>() : products.toJavaList(JSONObject.class);
	}

	private JSONObject product(JSONObject g, String productId) {
		for (JSONObject pr : products(g)) {
			if (pr.getString("id").equals(productId)) {
				return pr;
			}
		}
		throw new Refusal("商品不存在");
	}

	/** The cart rewrites a variant's goods_id to "goods-product"; the goods is the part before "-". */
	private String goodsId(String id) {
		return id == null ? null : id.split("-")[0];
	}

	private String image(JSONObject g) {
		return "upload/goods" + g.getString("id") + ".jpg";
	}

	private List<JSONObject> list(String name) {
		return db.getJSONArray(name).toJavaList(JSONObject.class);
	}

	private JSONObject find(String collection, String key, String value) {
		if (value == null) {
			return null;
		}
		for (JSONObject item : list(collection)) {
			if (value.equals(item.getString(key))) {
				return item;
			}
		}
		return null;
	}

	private String nextId(String collection) {
		int max = 0;
		for (JSONObject item : list(collection)) {
			max = Math.max(max, item.getIntValue("id"));
		}
		return String.valueOf(max + 1);
	}

	/** page and limit, 1-based; [] past the end. */
	private Object page(List<JSONObject> rows, Map<String, String> p) {
		int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1").trim()));
		int limit = Integer.parseInt(p.getOrDefault("limit", "10").trim());
		JSONArray result = new JSONArray();
		for (int i = (page - 1) * limit; i < Math.min(rows.size(), page * limit); i++) {
			result.add(rows.get(i));
		}
		return ok(result);
	}

	private static String money(BigDecimal value) {
		return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	private static JSONObject ok(Object datas) {
		JSONObject reply = new JSONObject();
		reply.put("datas", datas);
		return reply;
	}

	private static JSONObject fail(String message) {
		JSONObject reply = new JSONObject(true);
		reply.put("error", "-1");
		reply.put("message", message);
		return reply;
	}

	private static class Refusal extends RuntimeException {
		Refusal(String message) {
			super(message);
		}
	}
}
