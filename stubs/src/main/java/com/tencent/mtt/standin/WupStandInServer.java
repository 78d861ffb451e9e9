/*
 * Stand-in for the app's servers, which can't be had: the WUP gateway (JCE packets POSTed over
 * HTTP, one servant/function per packet) and the plain HTTP file hosts its answers point to
 * (splash images, downloads). It runs on 127.0.0.1 only. The app reaches it through its own
 * server-address setting, WupServerManager.setServerConfig(getAddress()); URLs in its answers
 * point back to this server. Answers are computed from each request and from the data files
 * of its data folder (stubs/src/main/resources/standin by default); nothing is a fixed answer.
 *
 * Start: java -cp <classes> com.tencent.mtt.standin.WupStandInServer [port|0] [dataDir]
 */
package com.tencent.mtt.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taf.UniPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WupStandInServer {

	/** WUP return codes of the open protocol. */
	public static final int OK = 0;
	public static final int ERR_DECODE = -1;
	public static final int ERR_NO_FUNC = -3;
	public static final int ERR_NO_SERVANT = -4;
	public static final int ERR_UNKNOWN = -99;

	public static final String DEFAULT_DATA_DIR = "stubs/src/main/resources/standin";
	static final String FILES_PATH = "/files/";

	/** One servant function: reads the request packet, fills the reply, returns the return code. */
	public interface Servant {
		int serve(UniPacket request, UniPacket reply) throws Exception;
	}

	private final File dataDir;
	private File extraFilesDir;
	private final Map<String, Servant> servants = new HashMap<String, Servant>();
	private final Map<String, List<Object>> received = new HashMap<String, List<Object>>();
	private HttpServer server;
	private ExecutorService executor;

	public WupStandInServer() {
		this(new File(DEFAULT_DATA_DIR));
	}

	public WupStandInServer(File dataDir) {
		this.dataDir = dataDir;
		registerServants();
	}

	/** servant/function -> handler: the one place where a servant is added. */
	private void registerServants() {
		BootServants boot = new BootServants(this);
		register("splash", "getSplash", boot::splash);
		register("login", "login", boot::login);
		register("CMD_DOWN_PREFERENCES", "getPreferences", boot::preferences);
		register("stat", "stat", boot::stat);
		register("videostat", "ReportVideoQualtyNew", boot::videoStat);
		register("idcenter4client", "report", boot::idCenterReport);
		register("proxyip", "getUrlsByUser", boot::routeUrls);
		register("proxyip", "getIPListByRouter", boot::ipList);
		register("bindrelation", "verifyBindInfo", boot::verifyBind);
		register("upgrade", "upgrade", boot::upgrade);
		register("downflowctrl", "getDownFlowCtrlInfo", new DownloadServants(this)::flowCtrl);
		BookmarkServants.register(this);
		SearchServants search = new SearchServants(this);
		register("smartboxsearch", "getAssociateData", search::associate);
		register("smartboxsearch", "getVerticalInfo", search::verticalInfo);
		register("smartboxsearch", "getVerticalHotWords", search::verticalHotWords);
		register("SearchThrough", "getGuideData", search::guide);
		AccountServants account = new AccountServants(this);
		register("jifenpush", "getUserCenter", account::userCenter);
		register("idcenter4client", "getQBId", account::qbId);
		register("push", "registerToken", account::registerToken);
		register("push", "getPush", account::getPush);
		register("push", "setSwitch", account::setSwitch);
		register("astro", "getAstroInfo", account::astro);
		register("appcenter", "getCommonAccessDefult", account::commonAccessDefault);
		register("appcenter", "getCommonAccessRecomm", account::commonAccessRecomm);
		HomeServants home = new HomeServants(this);
		register("weather", "getWeatherInfoEx", home::weather);
		register("hotword", "getHotWords", home::hotWords);
		register("FeedsHomepage", "getFeedsTabLists", home::feeds);
		register("FeedsHomepage", "getOrReportDataByBusinessId", home::businessData);
		register("FeedsHomepage", "checkFeedsTabUpdate", home::tabUpdate);
		register("basecom", "getTopOpInfo", home::topOp);
		NovelServants.register(this);
		ConfigServants.register(this);
		register("plugin", "getPluginList", new PluginServants(this)::pluginList);
	}

	public synchronized void register(String servant, String func, Servant handler) {
		servants.put(servant + "/" + func, handler);
	}

	/** Binds 127.0.0.1:port (0 = a free port) and starts serving. */
	public synchronized WupStandInServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					dispatch(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		return this;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** The address to give the app's server-address setting, e.g. http://127.0.0.1:18000. */
	public synchronized String getAddress() {
		return "http://" + getHostPort();
	}

	/** host:port, the form of the servers of an IP list. */
	public synchronized String getHostPort() {
		InetSocketAddress a = server.getAddress();
		return a.getAddress().getHostAddress() + ":" + a.getPort();
	}

	/** The URL under which this server serves a file of its files folder. */
	public String fileUrl(String relativePath) {
		return getAddress() + FILES_PATH + relativePath;
	}

	/** A folder whose files are served before the shipped ones (a test's downloads). */
	public synchronized void setFilesDir(File dir) {
		extraFilesDir = dir;
	}

	/** The file a /files/ path names: from the given folder first, then the data folder's files/. */
	synchronized File findFile(String relativePath) {
		if (relativePath.isEmpty() || relativePath.contains("..")) {
			return null;
		}
		if (extraFilesDir != null && new File(extraFilesDir, relativePath).isFile()) {
			return new File(extraFilesDir, relativePath);
		}
		File f = new File(new File(dataDir, "files"), relativePath);
		return f.isFile() ? f : null;
	}

	/** The data file dataDir/name (key=value lines); empty when it is missing. */
	public Properties data(String name) {
		Properties p = new Properties();
		File f = new File(dataDir, name);
		if (f.isFile()) {
			try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
				p.load(r);
			} catch (IOException e) {
				// an unreadable file counts as empty
			}
		}
		return p;
	}

	/** Keeps what a servant received, under "servant/function". */
	public synchronized void record(String key, Object value) {
		List<Object> list = received.get(key);
		if (list == null) {
			list = new ArrayList<Object>();
			received.put(key, list);
		}
		list.add(value);
	}

	/** What was received under "servant/function", oldest first. */
	public synchronized List<Object> received(String key) {
		List<Object> list = received.get(key);
		return list == null ? Collections.<Object>emptyList() : new ArrayList<Object>(list);
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(FILES_PATH)) {
			File f = findFile(path.substring(FILES_PATH.length()));
			if (f == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = Files.readAllBytes(f.toPath());
			String type = URLConnection.guessContentTypeFromName(f.getName());
			if (type == null) { // a page without an extension (a store's /store) is told by its start
				type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(body));
			}
			exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
			send(exchange, body);
		} else if ("POST".equals(exchange.getRequestMethod())) {
			byte[] reply;
			try {
				reply = answer(readAll(exchange.getRequestBody()));
			} catch (RuntimeException e) {
				exchange.sendResponseHeaders(400, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", "application/multipart-formdata");
			send(exchange, reply);
		} else {
			exchange.sendResponseHeaders(405, -1);
		}
	}

	/** The encoded reply to an encoded WUP request; a RuntimeException when it is no packet. */
	byte[] answer(byte[] body) {
		UniPacket request = new UniPacket();
		request.decode(body);
		UniPacket reply = new UniPacket();
		reply.setServantName(request.getServantName());
		reply.setFuncName(request.getFuncName());
		reply.setRequestId(request.getRequestId());
		Servant servant;
		boolean servantKnown = false;
		synchronized (this) {
			servant = servants.get(request.getServantName() + "/" + request.getFuncName());
			for (String key : servants.keySet()) {
				servantKnown |= key.startsWith(request.getServantName() + "/");
			}
		}
		int code;
		if (servant == null) {
			code = servantKnown ? ERR_NO_FUNC : ERR_NO_SERVANT;
		} else {
			try {
				code = servant.serve(request, reply);
			} catch (Exception e) {
				code = ERR_UNKNOWN;
			}
		}
		reply.put("", Integer.valueOf(code));
		return reply.encode();
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) > 0) {
			buf.write(chunk, 0, n);
		}
		return buf.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File dir = new File(args.length > 1 ? args[1] : DEFAULT_DATA_DIR);
		WupStandInServer s = new WupStandInServer(dir).start(port);
		System.out.println("WUP stand-in server at " + s.getAddress() + " (data " + dir.getAbsolutePath() + ")");
	}
}
