// Part of the server stand-in (the app's own server can't be had): its HTTPS side, for the request
// framework's https address. The JVM reaches it as its HTTPS proxy (https.proxyHost/https.proxyPort):
// it takes the CONNECT, speaks TLS with a certificate made at start (keytool, for the host
// service.example) and hands the HTTP inside to the stand-in's own port. The trust store it writes
// holds that certificate only, for a run that sets javax.net.ssl.trustStore to it. JDK only.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class TlsTunnel {

	public static final String HOST = "service.example";
	public static final String PASSWORD = "stand-in";

	private final int httpPort;
	private final File trustStore;
	private final SSLContext tls;
	private final ServerSocket server;

	public TlsTunnel(int httpPort) throws Exception {
		this.httpPort = httpPort;
		File dir = Files.createTempDirectory("stand-in-tls").toFile();
		File keys = new File(dir, "server.p12");
		File cert = new File(dir, "server.cer");
		trustStore = new File(dir, "trust.p12");
		keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
				"-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-keystore", keys.getPath());
		keytool("-exportcert", "-alias", "standin", "-keystore", keys.getPath(), "-file", cert.getPath());
		keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(), "-keystore",
				trustStore.getPath());
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		daemon(new Runnable() {
			public void run() {
				while (true) {
					try {
						final Socket s = server.accept();
						daemon(new Runnable() {
							public void run() {
								tunnel(s);
							}
						});
					} catch (IOException e) {
						return;
					}
				}
			}
		});
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** The PKCS12 store (password PASSWORD) that holds the certificate to trust. */
	public File getTrustStore() {
		return trustStore;
	}

	private static void keytool(String... args) throws Exception {
		String[] cmd = new String[args.length + 5];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		cmd[args.length + 1] = "-storetype";
		cmd[args.length + 2] = "PKCS12";
		cmd[args.length + 3] = "-storepass";
		cmd[args.length + 4] = PASSWORD;
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(StandInServer.readAll(p.getInputStream()), "UTF-8");
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed: " + out);
		}
	}

	/** One CONNECT: answers it, then passes the HTTP inside the TLS both ways. */
	private void tunnel(Socket s) {
		try {
			String head = readHead(s.getInputStream());
			if (!head.startsWith("CONNECT " + HOST + ":")) {
				s.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
				s.close();
				return;
			}
			s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
			s.getOutputStream().flush();
			final SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(s, HOST, s.getPort(), true);
			secure.setUseClientMode(false);
			final Socket plain = new Socket("127.0.0.1", httpPort);
			daemon(new Runnable() {
				public void run() {
					pipe(secure, plain);
				}
			});
			pipe(plain, secure);
		} catch (IOException e) {
			close(s);
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// the other side closed
		}
		close(from);
		close(to);
	}

	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			head.write(c);
			byte[] b = head.toByteArray();
			int n = b.length;
			if (n >= 4 && b[n - 4] == '\r' && b[n - 3] == '\n' && b[n - 2] == '\r' && b[n - 1] == '\n') {
				break;
			}
		}
		return head.toString("ISO-8859-1");
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "stand-in-tls");
		t.setDaemon(true);
		t.start();
	}
}
