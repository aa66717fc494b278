// Stand-in for the game's score and invite server, which can't be had here: a small HTTP server
// on this machine that takes the game's form posts and answers in the game's '|'-separated format.
// It keeps each player's best score while it runs. Start it with
//   java stubs/ScoreServer.java [port]
// (port 8765 by default, the one game.jad's url and url2 name).

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    /** Each uid's best score. */
    static final Map<String, Integer> best = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = ("FInvite".equals(form.get("c")) ? invite(form) : score(form)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.out.println("score server stand-in on port " + port);
    }

    static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (IllegalArgumentException | IOException e) {
                    // a value that is not form-encoded is kept as it came
                }
                form.put(pair.substring(0, eq), value);
            }
        }
        return form;
    }

    /** 1 when fhp is a phone number, else 0. */
    static String invite(Map<String, String> form) {
        String number = form.get("fhp");
        return number != null && number.trim().matches("\\+?[0-9][0-9 -]{2,19}") ? "1" : "0";
    }

    /**
     * Keeps sc as uid's best, then answers 1|uid|rank| and the best total rows as uid|score|
     * pairs, highest first; rank is the player's place among all. A uid missing or a score that
     * is no number is refused with 0|message.
     */
    static synchronized String score(Map<String, String> form) {
        String uid = form.get("uid");
        if (uid == null || uid.isEmpty()) {
            return "0|No player id.";
        }
        int score;
        int rows;
        try {
            score = Integer.parseInt(form.get("sc"));
        } catch (NumberFormatException e) {
            return "0|The score is not a number.";
        }
        try {
            rows = Integer.parseInt(form.get("total"));
        } catch (NumberFormatException e) {
            rows = 5;
        }
        best.merge(uid, score, Math::max);
        List<Map.Entry<String, Integer>> table = new ArrayList<>(best.entrySet());
        table.sort((a, b) -> b.getValue() - a.getValue());
        int rank = 1;
        while (!table.get(rank - 1).getKey().equals(uid)) {
            rank++;
        }
        StringBuilder reply = new StringBuilder("1|" + uid + "|" + rank + "|");
        for (int i = 0; i < rows && i < table.size(); i++) {
            reply.append(table.get(i).getKey()).append('|').append(table.get(i).getValue()).append('|');
        }
        return reply.toString();
    }
}
