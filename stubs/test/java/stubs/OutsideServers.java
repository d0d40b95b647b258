package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the outside web servers the app calls: its own server (api_base, under .example), Ameblo's
 * feeds (feedblog.ameba.jp), Twitter's API (api.twitter.com, through twitter4j), Facebook's Graph API
 * (graph.facebook.com), mixi's API and the image hosts. The JVM reaches it as its web proxy (127.0.0.1):
 * plain requests and CONNECT tunnels, whose TLS ends here with a certificate for the host signed by a CA
 * that the JVM's HttpsURLConnection is made to trust.
 *
 * It answers every request, whatever its method, from the files in the folder given to serve(): the file
 * root/host/path (the URL's path as sent, without query or port); when that is a folder (a path ending in
 * "/", or an empty one), the file "index" inside it. 200 with the file's bytes, else 404. Each request is
 * recorded in order (method, full URL with query, body).
 */
public final class OutsideServers {
	private static OutsideServers running;

	private final HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0).build();
	private final Map<String, SSLSocketFactory> hostFactories = new HashMap<>();
	private final List<Request> requests = new ArrayList<>();
	private volatile File root;
	private String port;

	/**
	 * Starts the stand-in once per class loader (Robolectric makes one per sandbox) and sends the JVM's
	 * http and https through it; a later call takes them back, since another sandbox may have moved them.
	 */
	public static synchronized OutsideServers start() {
		if (running == null) {
			try {
				final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
				final OutsideServers servers = new OutsideServers();
				servers.port = String.valueOf(server.getLocalPort());
				Thread accepter = new Thread(() -> servers.accept(server), "OutsideServers");
				accepter.setDaemon(true);
				accepter.start();
				running = servers;
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", running.port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", running.port);
		System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
		HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
				.addTrustedCertificate(running.ca.certificate()).build().sslSocketFactory());
		return running;
	}

	/** The folder to answer from; null answers every request with 404. */
	public void serve(File root) {
		this.root = root;
	}

	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	public void clearRequests() {
		synchronized (requests) {
			requests.clear();
		}
	}

	private void accept(ServerSocket server) {
		while (true) {
			try {
				Socket socket = server.accept();
				Thread connection = new Thread(() -> connection(socket), "OutsideServers connection");
				connection.setDaemon(true);
				connection.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Answers the requests on one connection; a CONNECT turns it into a TLS tunnel to the named host. */
	private void connection(Socket socket) {
		try (Socket plain = socket) {
			InputStream in = new BufferedInputStream(plain.getInputStream());
			OutputStream out = plain.getOutputStream();
			String origin = "";
			for (String line; (line = readLine(in)) != null && !line.isEmpty();) {
				String[] parts = line.split(" ");
				Map<String, String> headers = new HashMap<>();
				for (String header; !(header = readLine(in)).isEmpty();) {
					int colon = header.indexOf(':');
					headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
				}
				if (parts[0].equals("CONNECT")) {
					int colon = parts[1].lastIndexOf(':');
					String host = parts[1].substring(0, colon);
					int port = Integer.parseInt(parts[1].substring(colon + 1));
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
					SSLSocket tls = (SSLSocket) factoryFor(host).createSocket(plain, host, port, true);
					tls.setUseClientMode(false);
					in = new BufferedInputStream(tls.getInputStream());
					out = tls.getOutputStream();
					origin = "https://" + host + (port == 443 ? "" : ":" + port);
				} else {
					// Only Expect, Transfer-Encoding and Content-Length are used; credentials such
					// as Authorization are never checked, so requests the real APIs would refuse
					// still get the file.
					answer(parts[0], origin + parts[1], headers, in, out);
				}
			}
		} catch (Exception e) {
			// the client closed the connection or sent what this stand-in does not read: the connection ends
		}
	}

	private void answer(String method, String url, Map<String, String> headers, InputStream in, OutputStream out)
			throws IOException {
		if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		}
		byte[] body;
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			ByteArrayOutputStream chunks = new ByteArrayOutputStream();
			for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0;) {
				chunks.write(in.readNBytes(size));
				readLine(in);
			}
			while (!readLine(in).isEmpty()) {
				// trailers
			}
			body = chunks.toByteArray();
		} else {
			body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
		}
		synchronized (requests) {
			requests.add(new Request(method, url, body));
		}

		File file = fileFor(url);
		byte[] data = file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		String head;
		if (data == null) {
			// Every missing file gives 404 with an empty body, where the real services answer in
			// their own way, such as Graph API errors sent as JSON.
			head = "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n";
		} else {
			String type = URLConnection.guessContentTypeFromName(file.getName());
			// The type is guessed from the file name alone, so an "index" file or a file with an
			// unknown extension goes out as application/octet-stream, whatever the real service
			// would send.
			head = "HTTP/1.1 200 OK\r\nContent-Type: " + (type != null ? type : "application/octet-stream")
					+ "\r\nContent-Length: " + data.length + "\r\n\r\n";
		}
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		if (data != null && !method.equals("HEAD")) {
			out.write(data);
		}
		out.flush();
	}

	/** root/host/path for an absolute URL, or "index" inside it when that is a folder; null without a root. */
	private File fileFor(String url) {
		File folder = root;
		if (folder == null) {
			return null;
		}
		String rest = url.substring(url.indexOf("//") + 2).split("[?#]", 2)[0];
		int slash = rest.indexOf('/');
		String host = (slash < 0 ? rest : rest.substring(0, slash)).replaceFirst(":\\d+$", "");
		File file = new File(new File(folder, host), slash < 0 ? "" : rest.substring(slash));
		return file.isDirectory() ? new File(file, "index") : file;
	}

	private synchronized SSLSocketFactory factoryFor(String host) {
		return hostFactories.computeIfAbsent(host, name -> new HandshakeCertificates.Builder()
				.heldCertificate(new HeldCertificate.Builder().addSubjectAlternativeName(name).signedBy(ca).build(),
						ca.certificate())
				.build().sslSocketFactory());
	}

	/** One line of ISO-8859-1 text without its line end; null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0) {
				return line.length() == 0 ? null : line.toString();
			}
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	public static final class Request {
		public final String method;
		public final String url;
		public final byte[] body;

		Request(String method, String url, byte[] body) {
			this.method = method;
			this.url = url;
			this.body = body;
		}

		public String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}
}
