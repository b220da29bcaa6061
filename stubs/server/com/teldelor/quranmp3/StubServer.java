package com.teldelor.quranmp3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stand-in for the remote audio host and the live stream's SHOUTcast v1 server, which this build
 * can't reach. On 127.0.0.1 it serves the files below its folder, and / lists them as a web page;
 * at /live it streams the files of live/ over and over; /7.html gives that stream's statistics:
 * listeners now, status, peak listeners, max listeners, unique listeners, bitrate (from the first
 * live file's Vorbis header) and song title (its file name).
 * Run: java -cp target/test-classes com.teldelor.quranmp3.StubServer [folder]
 */
public final class StubServer {
	static final int PORT = 8765;
	static final String FOLDER = "stubs/server/files";
	private static final int MAX_LISTENERS = 32;

	private final File root;
	private final HttpServer server;
	private final Set<String> clients = new HashSet<String>();
	private int listeners;
	private int peakListeners;

	StubServer(File root, int port) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task, "stub-server");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
	}

	static StubServer start() throws IOException {
		return new StubServer(new File(FOLDER), PORT);
	}

	void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new StubServer(new File(args.length > 0 ? args[0] : FOLDER), PORT);
		System.out.println("Serving on http://localhost:" + PORT + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.equals("/7.html")) {
				send(exchange, HttpURLConnection.HTTP_OK, "text/html", statistics().getBytes(StandardCharsets.UTF_8));
			}
			else if (path.equals("/")) {
				StringBuilder page = new StringBuilder("<html><body>");
				for (String name : root.list()) {
					page.append("<a href=\"").append(name).append("\">").append(name).append("</a><br>");
				}
				send(exchange, HttpURLConnection.HTTP_OK, "text/html", page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
			}
			else if (path.equals("/live")) {
				stream(exchange);
			}
			else {
				File file = new File(root, path).getCanonicalFile();
				if (!file.isFile() || !file.getPath().startsWith(root.getCanonicalPath())) {
					send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
				}
				else {
					send(exchange, HttpURLConnection.HTTP_OK, contentType(file.getName()), Files.readAllBytes(file.toPath()));
				}
			}
		}
		finally {
			exchange.close();
		}
	}

	private static String contentType(String name) {
		return name.endsWith(".ogg") ? "audio/ogg" : name.endsWith(".m3u") ? "audio/x-mpegurl" : "application/octet-stream";
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}

	private File[] liveFiles() {
		File[] files = new File(root, "live").listFiles();
		return files == null ? new File[0] : files;
	}

	/** Streams the live files until the listener goes away. */
	private void stream(HttpExchange exchange) throws IOException {
		File[] files = liveFiles();
		synchronized (this) {
			listeners++;
			peakListeners = Math.max(peakListeners, listeners);
			clients.add(exchange.getRemoteAddress().getAddress().getHostAddress());
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", "audio/ogg");
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, 0);
			OutputStream out = exchange.getResponseBody();
			while (files.length > 0) {
				for (File file : files) {
					out.write(Files.readAllBytes(file.toPath()));
					out.flush();
				}
			}
		}
		catch (IOException e) {
			// The listener left.
		}
		finally {
			synchronized (this) {
				listeners--;
			}
		}
	}

	private synchronized String statistics() throws IOException {
		File[] files = liveFiles();
		String title = files.length == 0 ? "" : files[0].getName().replaceFirst("\\.[^.]*$", "");
		int bitrate = files.length == 0 ? 0 : nominalBitrate(Files.readAllBytes(files[0].toPath())) / 1000;
		return "<html><body>" + listeners + "," + (files.length == 0 ? 0 : 1) + "," + peakListeners + ","
				+ MAX_LISTENERS + "," + clients.size() + "," + bitrate + "," + title + "</body></html>";
	}

	/** The nominal bitrate of an Ogg Vorbis file, from its identification header. */
	private static int nominalBitrate(byte[] ogg) {
		byte[] mark = "\u0001vorbis".getBytes(StandardCharsets.ISO_8859_1);
		for (int i = 0; i + mark.length + 17 < ogg.length; i++) {
			int j = 0;
			while (j < mark.length && ogg[i + j] == mark[j]) {
				j++;
			}
			if (j == mark.length) {
				int at = i + mark.length + 13;
				return (ogg[at] & 0xff) | (ogg[at + 1] & 0xff) << 8 | (ogg[at + 2] & 0xff) << 16 | (ogg[at + 3] & 0xff) << 24;
			}
		}
		return 0;
	}
}
