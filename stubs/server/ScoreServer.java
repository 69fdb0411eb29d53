import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game room's score service, which is not rebuilt: a small HTTP server on
 * localhost that keeps subscribers (by their x-up-subno header) and posted scores in memory and
 * answers the requests ScoreMIDlet sends, in the reply format ServerMessenger.parseResponse reads.
 * Each request is printed as one line: type, subscriber, form body.
 *
 * Run: java stubs/server/ScoreServer.java PORT
 */
public class ScoreServer {
	static final int UNKNOWN_SUBSCRIBER = 5012;
	static final int NO_SCORES = 5001;

	record Score(String subno, String name, int score, String subGame) {
	}

	final Map<String, String> names = new HashMap<>();
	final Map<String, String> phones = new HashMap<>();
	final Map<String, Integer> ratings = new HashMap<>();
	final List<Score> scores = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		ScoreServer service = new ScoreServer();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", service::handle);
		server.start();
		System.out.println("score service on localhost:" + port);
	}

	void handle(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath();
		String type = path.substring(path.lastIndexOf('/') + 1);
		String subno = exchange.getRequestHeaders().getFirst("x-up-subno");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		String reply;
		synchronized (this) {
			System.out.println(type + " " + subno + " " + body);
			reply = answer(type, subno, form);
		}
		byte[] bytes = reply.getBytes(StandardCharsets.ISO_8859_1);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	String answer(String type, String subno, Map<String, String> form) {
		String name = names.get(subno);
		String subGame = form.getOrDefault("sgcode", "");
		switch (type) {
		case "sta":
		case "getPN":
			return name == null ? error(type, UNKNOWN_SUBSCRIBER, "Unknown_subscriber.") : message(type, "name=" + name + "\n");
		case "cnu":
			names.put(subno, form.get("name"));
			phones.put(subno, form.get("phone"));
			return message(type, "name=" + form.get("name") + "\n");
		case "ptsc":
			if (name == null)
				name = form.get("altName");
			scores.add(new Score(subno, name, Integer.parseInt(form.get("score")), subGame));
			return message(type, "name=" + name + "\n");
		case "vt10":
			StringBuilder leaders = new StringBuilder("leaders(\n");
			List<Score> ranked = ranked(subGame);
			for (int i = 0; i < ranked.size() && i < 10; i++) {
				if (i > 0)
					leaders.append(",\n");
				leaders.append("rank:I=").append(i + 1).append("\nname=").append(ranked.get(i).name())
						.append("\nscore:I=").append(ranked.get(i).score()).append("\n");
			}
			return message(type, leaders.append(")\n").toString());
		case "vus":
			return stats(type, subno, subGame);
		case "rg":
			ratings.put(subno, Integer.valueOf(form.get("rating")));
			return message(type, "");
		case "rtg":
		case "spa":
			return message(type, "");
		default:
			return error(type, 2003, "Unknown_request.");
		}
	}

	/** The scores of a sub-game, best first. */
	List<Score> ranked(String subGame) {
		List<Score> ranked = new ArrayList<>();
		for (Score score : scores)
			if (score.subGame().equals(subGame))
				ranked.add(score);
		ranked.sort((a, b) -> b.score() - a.score());
		return ranked;
	}

	String stats(String type, String subno, String subGame) {
		List<Score> ranked = ranked(subGame);
		int bestRank = 0, high = Integer.MIN_VALUE, low = Integer.MAX_VALUE, games = 0;
		long total = 0;
		for (int i = 0; i < ranked.size(); i++) {
			Score score = ranked.get(i);
			if (!score.subno().equals(subno))
				continue;
			if (bestRank == 0)
				bestRank = i + 1;
			high = Math.max(high, score.score());
			low = Math.min(low, score.score());
			total += score.score();
			games++;
		}
		if (games == 0)
			return error(type, NO_SCORES, "No_scores_available_for_player.");
		return message(type, "bestRank=" + bestRank + "\nhighScore{\nscore:I=" + high + "\n}\nlowScore{\nscore:I=" + low
				+ "\n}\navgScore=" + (total / games) + "\ngamesPlayed=" + games + "\n");
	}

	static String message(String type, String fields) {
		return "message\nmethodKey=" + type + "\n" + fields;
	}

	static String error(String type, int code, String description) {
		return "error\nmethodKey=" + type + "\ncode=" + code + "\ndescription=" + description + "\n";
	}
}
