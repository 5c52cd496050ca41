// 替身（stand-in）：游戏服务器不在此处，这是本机上的简单替身，不编进游戏，单独运行（在项目根目录）：
//   java stubs/GameServer.java [端口，默认 8080]
// 它用旁边的数据文件回答 /notice.do（公告页 notice.html）和 /updateurl.do（updateurl.txt：“最新版本号 安装包地址”）。
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class GameServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/notice.do", exchange -> answer(exchange, "notice.html", "text/html; charset=utf-8"));
		server.createContext("/updateurl.do", exchange -> answer(exchange, "updateurl.txt", "text/plain; charset=utf-8"));
		server.start();
		System.out.println("游戏服务器替身: http://127.0.0.1:" + port + "/");
	}

	private static void answer(HttpExchange exchange, String file, String type) throws IOException {
		byte[] body = Files.readAllBytes(Paths.get("stubs", file));
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
