/*
 * STAND-IN for the conference centre: the SOAP web service the app reaches at the strURL setting
 * (res/values/strings.xml, http://127.0.0.1:18080/ConferenceService.asmx) and the socket server at
 * socketHost:socketPort (127.0.0.1:18081, see CentreSocket). It is a plain stand-in that lets the
 * app's code run, not a rebuild: it places no calls and takes no payments. It keeps in memory what
 * the app sends (registrations, accounts, conferences and appointments, contact backups, feedback,
 * invitations, profiles, messages waiting per number) and answers from that; a method with nothing
 * stored answers its "none" code (-5). Money is never paid by itself: a recharge stays unpaid
 * unless the test's own call markRechargePaid() says so, and a new account starts with balance 0.
 *
 * SOAP: the method is the element inside soap:Body; its <v> text is Base64 of triple DES with the
 * key WSConference uses (ClearUesrCountTest sends it plain), fields joined by '#'. The answer is an
 * envelope whose non-empty element texts are the result code and then each field, encrypted the
 * same way (AppointConf and AppointConfRegular answers are read plain), no white space between tags.
 *
 * Contact backup (BackupPIM, RestorePIM, SynPimId, SynPim_01/02/03): a list of contacts is the
 * records joined by ';', each record the fields of entity.EnContactBackUp joined by ',' and starting
 * with the phone's contact id; the centre keeps the records as they come and looks only at that id.
 *
 * It also serves the web pages the app's settings point at (webSiteURL /index.html, strEMarketWebURL
 * /emarket.html) and the files a test hands it (serveFile, publishVersion: the new version's download).
 *
 * Tests and the start run it in-process (start()/stop()); it also runs alone:
 *   java -cp target/classes:target/test-classes:<android-all jar> com.syribex.stub.ConferenceCentre [SIM NUMBER]
 */
package com.syribex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syribex.android.aconference.bll.WSConference;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public class ConferenceCentre {

	public static final String HOST = "127.0.0.1";
	/** What a billed minute of one member costs, in yuan (the app reckons minutes as fee / 0.2). */
	public static final double RATE = 0.2;
	private static final String FILES = "/files/";

	// The centre's own settings, which GetInforBySIM, getChargesInfo, getAccountUpgrade and
	// GetTipInfo hand out; a test may change them before the app asks.
	public volatile String centreNumbers = "02566660001,02566660002";
	public volatile String smsNumber = "106575566660";
	public volatile String serviceNumber = "4006566660";
	public volatile String chargesInfo = "会议通话每人每分钟0.20元";
	/** Service levels "id,monthly price,name;..." (getAccountUpgrade; AccountUpgrade checks the price). */
	public volatile String levels = "0,0,普通用户;1,10,标准用户;2,30,商务用户";
	/** Invitation text for GetTipInfo; null answers -5. */
	public volatile String tipInfo = null;

	private final int httpPort;
	private final int socketPort;
	private HttpServer http;
	private ExecutorService pool;
	private CentreSocket socket;

	// ---- what the centre keeps ----
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, String> sims = new LinkedHashMap<String, String>(); // SIM code -> number
	final Map<Integer, Conference> conferences = new LinkedHashMap<Integer, Conference>();
	final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	final List<String> paidCards = new ArrayList<String>();
	final List<String[]> feedback = new ArrayList<String[]>(); // number, model, version, opinion
	final List<String[]> invitations = new ArrayList<String[]>(); // number, "name,phone;...", time
	final List<String[]> smsReceived = new ArrayList<String[]>(); // from, text
	final Map<String, List<Message>> waiting = new LinkedHashMap<String, List<Message>>();
	final List<String> soapLog = new ArrayList<String>(); // "Method data", data decrypted
	final List<String> socketLog = new ArrayList<String>(); // JSON commands received
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** The web pages the app's settings point at (webSiteURL, strEMarketWebURL): path -> HTML. */
	private static final Map<String, String> PAGES = Map.of(
			"/index.html", "<html><body><h1>电话会议官方网站</h1></body></html>",
			"/emarket.html", "<html><body><h1>电子商城</h1></body></html>");
	private String version, versionNotes, versionUrl;
	private int nextConference = 1001, nextOrder = 1, nextMessage = 1;

	public static class Account {
		public String number;
		public boolean registered;
		public double balance;
		public int minutes;
		public int level, pendingLevel;
		public String recommender;
		/** UserInforSet text: "name,mail,credit card,security number". */
		public String profile;
		/** Gifted minutes: name, minutes, expiry "yyyy-MM-dd HH:mm:ss". */
		public final List<String[]> tokens = new ArrayList<String[]>();
		/** Backed-up contacts, one record each (see the top of this file). */
		public final List<String> backup = new ArrayList<String>();
	}

	public static class Member {
		public String phone, name;
		/** Person status: 1 in the meeting, 3 muted, 5 kicked. */
		public int status;
		public Date joined;
	}

	public static class Conference {
		public int id;
		public String owner, name, reCallTime, reCallCount, groupId;
		public final Map<String, Member> members = new LinkedHashMap<String, Member>();
		public boolean record, cancelled;
		/** 0 one-time (delay seconds), 1 monthly on day date, 2 weekly on days date ("1、3", 7 Sunday). */
		public int appointType;
		public long delay;
		public String date = "", time = "";
		public Date created, start, ended;
		public double cost;

		public boolean isAppointment() {
			return appointType != 0 || delay > 0;
		}
	}

	public static class Order {
		public String id, number, amount, card;
		public boolean paid;
	}

	public static class Message {
		public int id, type, viewId;
		public String number, content;
		public boolean pop;
	}

	public ConferenceCentre() {
		this(18080, 18081);
	}

	public ConferenceCentre(int httpPort, int socketPort) {
		this.httpPort = httpPort;
		this.socketPort = socketPort;
		// A centre always has a latest version: the one the app is built as (the manifest's
		// versionName) until a test publishes a newer one.
		this.version = "1.0";
		this.versionNotes = "";
		this.versionUrl = fileUrl("aconference-1.0.apk");
	}

	// ---- host part: start, stop and the test's own calls ----

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "centre-http");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
		try {
			socket = new CentreSocket(this, HOST, socketPort);
		} catch (IOException e) {
			stop();
			throw e;
		}
		socket.start();
	}

	/** Frees both ports, so the next test can start a new centre at once. */
	public void stop() {
		if (socket != null)
			socket.close();
		if (http != null)
			http.stop(0);
		if (pool != null)
			pool.shutdownNow();
		socket = null;
		http = null;
		pool = null;
	}

	/** Registers a number for a SIM code, as VerifyTel does ("" SIM: the number alone). */
	public synchronized Account register(String simCode, String number) {
		Account a = accounts.get(number);
		if (a == null) {
			a = new Account();
			a.number = number;
			accounts.put(number, a);
		}
		a.registered = true;
		if (simCode != null && simCode.length() > 0)
			sims.put(simCode, number);
		return a;
	}

	public synchronized void setBalance(String number, double balance, int minutes) {
		Account a = accountOf(number);
		a.balance = balance;
		a.minutes = minutes;
	}

	/** Gifts minutes to a registered number, as a gifted-minutes record. */
	public synchronized void giftMinutes(String number, String name, int minutes, Date expiry) {
		Account a = accountOf(number);
		a.tokens.add(new String[] { name, String.valueOf(minutes), fmt(expiry) });
		a.minutes += minutes;
	}

	/** The card's payment went through: the next SearchRecharge for it answers paid. */
	public synchronized void markRechargePaid(String cardNumber) {
		paidCards.add(cardNumber);
	}

	/** An SMS the phone sent reaches the centre (the test plays the phone network). */
	public synchronized void receiveSms(String fromNumber, String text) {
		smsReceived.add(new String[] { fromNumber, text });
	}

	/** Ends a conference after the given talk time; its bill is then in GetConference type 4. */
	public synchronized void endConference(int id, int seconds) {
		Conference c = conferences.get(id);
		end(c, new Date(c.start.getTime() + seconds * 1000L));
	}

	/** Puts a message in the number's box; it is pushed while that number is connected. */
	public int pushMessage(String number, String content, int type, boolean pop, int viewId) {
		Message m = new Message();
		boolean first;
		synchronized (this) {
			m.id = nextMessage++;
			m.number = number;
			m.content = content;
			m.type = type;
			m.pop = pop;
			m.viewId = viewId;
			waitingFor(number).add(m);
			first = waitingFor(number).size() == 1; // a later one follows the receipt of those before
		}
		if (first && socket != null)
			socket.offer(number);
		return m.id;
	}

	/** Sends the number's last pushed message once more, as a centre that took its receipt for lost. */
	public boolean pushAgain(String number) {
		return socket != null && socket.pushAgain(number);
	}

	/** Sends a line as it is to the number's connected message box (a faulty push); false when none is. */
	public boolean sendToBox(String number, String line) {
		return socket != null && socket.sendTo(number, line);
	}

	/** A member's status changes at the centre (4: hung up); false when the owner's meeting room is not connected. */
	public boolean memberChanged(Conference c, String phone, int status) {
		return socket != null && socket.memberChanged(c, phone, status);
	}

	/** Serves the bytes at http://127.0.0.1:port/files/name and returns that address. */
	public synchronized String serveFile(String name, byte[] data) {
		files.put(name, data);
		return fileUrl(name);
	}

	private String fileUrl(String name) {
		return "http://" + HOST + ":" + httpPort + FILES + name;
	}

	/** The newest version of the app, for GetNewVersion; the file is served for download. */
	public synchronized void publishVersion(String version, String notes, byte[] apk) {
		this.versionUrl = serveFile("aconference-" + version + ".apk", apk);
		this.version = version;
		this.versionNotes = notes;
	}

	/** The number's account; a new one, not registered, when it has none. */
	private Account accountOf(String number) {
		Account a = accounts.get(number);
		if (a == null) {
			a = register(null, number);
			a.registered = false;
		}
		return a;
	}

	// ---- read back what the app sent ----

	public synchronized Account account(String numberOrSim) {
		Account a = accounts.get(numberOrSim);
		return a != null ? a : accounts.get(sims.get(numberOrSim));
	}

	public synchronized String numberOfSim(String simCode) {
		return sims.get(simCode);
	}

	public synchronized Conference conference(int id) {
		return conferences.get(id);
	}

	public synchronized List<Conference> conferences() {
		return new ArrayList<Conference>(conferences.values());
	}

	public synchronized List<Order> orders() {
		return new ArrayList<Order>(orders.values());
	}

	public synchronized List<String[]> feedback() {
		return new ArrayList<String[]>(feedback);
	}

	public synchronized List<String[]> invitations() {
		return new ArrayList<String[]>(invitations);
	}

	public synchronized List<String[]> smsReceived() {
		return new ArrayList<String[]>(smsReceived);
	}

	public synchronized List<Message> waitingMessages(String number) {
		return new ArrayList<Message>(waitingFor(number));
	}

	public synchronized List<String> soapLog() {
		return new ArrayList<String>(soapLog);
	}

	public synchronized List<String> socketLog() {
		return new ArrayList<String>(socketLog);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith(FILES)) {
				serve(ex, path.substring(FILES.length()));
				return;
			}
			if (PAGES.containsKey(path)) {
				reply(ex, 200, PAGES.get(path).getBytes("UTF-8"), "text/html; charset=utf-8");
				return;
			}
			InputStream in = ex.getRequestBody();
			byte[] body = in.readAllBytes();
			String[] answer;
			try {
				answer = soap(body);
			} catch (Exception e) {
				e.printStackTrace();
				answer = null;
			}
			if (answer == null) {
				reply(ex, 500, new byte[0], "text/plain");
				return;
			}
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><Response><Result>");
			for (String s : answer)
				sb.append("<string>").append(esc(s)).append("</string>");
			sb.append("</Result></Response></soap:Body></soap:Envelope>");
			reply(ex, 200, sb.toString().getBytes("UTF-8"), "text/xml; charset=utf-8");
		} finally {
			ex.close();
		}
	}

	private void serve(HttpExchange ex, String name) throws IOException {
		byte[] data;
		synchronized (this) {
			data = files.get(name);
		}
		if (data == null) {
			reply(ex, 404, new byte[0], "text/plain");
			return;
		}
		// Downloader resumes with "Range: bytes=start-".
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = 0;
		if (range != null && range.startsWith("bytes="))
			from = Math.min(data.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
		if (from > 0)
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		reply(ex, from > 0 ? 206 : 200, Arrays.copyOfRange(data, from, data.length), "application/vnd.android.package-archive");
	}

	private static void reply(HttpExchange ex, int code, byte[] data, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// No kept-alive connections, so a stopped centre leaves nothing stale in the client's pool.
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(data);
			out.flush();
		}
	}

	/** Reads the request envelope and answers it; null for an unknown method. */
	private String[] soap(byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		Element call = firstElement(firstElement(doc.getDocumentElement(), "Body"), null);
		String method = call.getTagName().substring(call.getTagName().indexOf(':') + 1);
		Element v = firstElement(call, "v");
		String value = v == null ? "" : v.getTextContent();
		boolean plainIn = method.equals("ClearUesrCountTest");
		String data = plainIn || value.length() == 0 ? value : WSConference.decryptData(value);
		String[] answer = call(method, data);
		if (answer == null)
			return null;
		boolean plainOut = method.equals("AppointConf") || method.equals("AppointConfRegular");
		for (int i = 1; i < answer.length && !plainOut; i++)
			answer[i] = WSConference.encryptDate(answer[i]);
		return answer;
	}

	private static Element firstElement(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			String tag = n.getNodeName();
			if (n instanceof Element && (name == null || tag.equals(name) || tag.endsWith(":" + name)))
				return (Element) n;
		}
		return null;
	}

	// ---- the web methods ----

	synchronized String[] call(String m, String d) {
		soapLog.add(m + " " + d);
		String[] f = d.split("#", -1);
		Account a = accounts.get(f[0]);
		Date now = new Date(System.currentTimeMillis() / 1000 * 1000); // the app's times are in seconds
		switch (m) {
		case "GetInforBySIM": {
			// registered number, centre numbers, version, SMS number, -, service number[, recommender]
			String number = sims.containsKey(d) ? sims.get(d) : "";
			Account owner = accounts.get(number);
			String s = number + "#" + centreNumbers + "#" + version + "#" + smsNumber + "#-#"
					+ serviceNumber;
			return r("1", owner != null && owner.recommender != null ? s + "#" + owner.recommender : s);
		}
		case "GetMeetingRoomNo":
			return r("1", centreNumbers);
		case "GetCustomerContace":
			return r("1", serviceNumber);
		case "GetNewVersion":
			return r("1", version + "#" + versionNotes + "#" + versionUrl);
		case "GetUpdateServerInfo":
			return r("1", versionUrl);
		case "getChargesInfo":
			return chargesInfo == null ? r("-5") : r("1", chargesInfo);
		case "getAccountUpgrade":
			return r("1", levels);
		case "GetTipInfo":
			return tipInfo == null ? r("-5") : r("1", tipInfo);
		case "GetHelpInfo":
		case "GetPromotions":
			return r("-5");
		case "VerifyTel":
		case "VerifyBack":
			if (f.length < 3 || f[0].length() == 0)
				return r("0");
			register(f[2], f[0]);
			return r("1");
		case "GetMsgVertifyResult":
			// Registered once the verification SMS with this SIM code has reached the centre.
			for (String[] sms : smsReceived)
				if (f.length > 1 && f[1].length() > 0 && sms[1].contains(f[1])) {
					register(f[1], sms[0]);
					return r("1", sms[0]);
				}
			return r("0");
		case "ClearUesrCountTest":
			if (a == null || !a.registered)
				return r("0");
			a.registered = false;
			sims.values().removeIf(d::equals);
			return r("1");
		case "UserInforSet":
			if (a == null)
				return r("-4");
			a.profile = rest(f, 1);
			return r("1");
		case "GetUserInfor":
			return a == null || a.profile == null ? r("-5") : r("1", a.profile);
		case "FeeRemain": {
			if (a == null)
				return r("-4");
			// balance, account type, minutes, level, pending level, friends recommended, gifted minutes
			int invited = 0, gifted = 0;
			for (Account o : accounts.values())
				if (d.equals(o.recommender))
					invited++;
			for (String[] t : a.tokens)
				gifted += Integer.parseInt(t[1]);
			return r("1", String.format(Locale.US, "%.2f#%d#%d#%d#%d#%d#%d", a.balance, a.level, a.minutes, a.level,
					a.pendingLevel, invited, gifted));
		}
		case "getFeeRemainDetail": {
			if (a == null || a.tokens.isEmpty())
				return r("-5");
			StringBuilder sb = new StringBuilder();
			for (String[] t : a.tokens)
				sb.append(sb.length() > 0 ? "#" : "").append(t[0]).append(',').append(t[1]).append(',').append(t[2]);
			return r("1", sb.toString());
		}
		case "AccountUpgrade": {
			if (a == null)
				return r("-4");
			String[] lv = levels.split(";");
			int id = Integer.parseInt(f[1]);
			if (id < 0 || id >= lv.length)
				return r("-3");
			if (a.balance < Double.parseDouble(lv[id].split(",")[1]))
				return r("-5");
			a.pendingLevel = id; // takes effect next month
			return r("1");
		}
		case "AccountRecharge": {
			// number, paid amount, card amount, card number, PIN, pay way
			if (a == null)
				return r("-4");
			Order o = new Order();
			o.id = String.valueOf(nextOrder++);
			o.number = f[0];
			o.amount = f[2];
			o.card = f[3];
			orders.put(o.id, o);
			return r("1", o.id);
		}
		case "SearchRecharge": {
			// order made, paid, amount, code (1010: the card is still being processed)
			Order o = orders.get(d);
			if (o == null)
				return r("1", "-1#0#0#-1");
			if (!paidCards.contains(o.card))
				return r("1", "1#0#" + o.amount + "#1010");
			if (!o.paid) {
				o.paid = true;
				accounts.get(o.number).balance += Double.parseDouble(o.amount);
			}
			return r("1", "1#1#" + o.amount + "#0");
		}
		case "Recharge":
			return r("0"); // no payment goes through here
		case "AppointConf":
		case "AppointConfRegular":
			return appoint(m.equals("AppointConfRegular"), f, now);
		case "UpdateAppointConfRegular": {
			// number, name, people, type, redial interval, redial count, record, delay, repeat type,
			// date, time, conference id, show number
			Conference c = conferences.get(Integer.valueOf(f[11]));
			if (c == null || c.cancelled || !c.owner.equals(f[0]))
				return r("-5");
			c.name = f[1];
			c.record = "1".equals(f[6]);
			c.delay = Long.parseLong(f[7]);
			c.appointType = Integer.parseInt(f[8]);
			c.date = f[9];
			c.time = f[10];
			c.start = c.appointType == 0 ? new Date(now.getTime() + c.delay * 1000) : next(c, now);
			setMembers(c, f[2], c.start);
			return r("1");
		}
		case "CannelConference": {
			Conference c = conferences.get(Integer.valueOf(f[1]));
			if (c == null || c.cancelled || !c.owner.equals(f[0]))
				return r("-5");
			c.cancelled = true;
			return r("1");
		}
		case "ResponseCL": {
			// "s": the conference of that id is set up
			Conference c = f.length > 1 ? conferences.get(Integer.valueOf(f[1])) : null;
			return "1".equals(f[0]) && c != null && !c.cancelled ? r("s") : r("0");
		}
		case "HasCalled": {
			Conference c = conferences.get(Integer.valueOf(d));
			return r(c != null && isLive(c, now) ? "1" : "0");
		}
		case "SetMeetingOver": {
			Conference c = conferences.get(Integer.valueOf(f[1]));
			if (c == null || c.ended != null)
				return r("-5");
			end(c, now);
			return r("1");
		}
		case "GetConference":
			return getConference(f, now);
		case "SubmitFeedback":
			feedback.add(new String[] { f[0], f[1], f[2], rest(f, 3) });
			return r("1");
		case "Invitation": {
			// -1 already named a recommender, -2 not registered, -3 the recommender is not a user
			if (a == null || !a.registered)
				return r("-2");
			if (a.recommender != null)
				return r("-1");
			Account rec = accounts.get(f[1]);
			if (rec == null || !rec.registered)
				return r("-3");
			a.recommender = f[1];
			return r("1");
		}
		case "TextInvite": {
			// number, "name,phone;name,phone", time; answers the invited who are users, "phone,name;..."
			invitations.add(new String[] { f[0], f[1], rest(f, 2) });
			StringBuilder sb = new StringBuilder();
			for (String p : f[1].split(";")) {
				String phone = p.substring(p.lastIndexOf(',') + 1);
				Account o = accounts.get(phone);
				if (o != null && o.registered)
					sb.append(sb.length() > 0 ? ";" : "").append(phone).append(',').append(p.substring(0, Math.max(0, p.lastIndexOf(','))));
			}
			return r("1", sb.toString());
		}
		case "SendSMS":
			return r("1");
		case "GetPimCount":
			return r("1", String.valueOf(backup(f[0]).size()));
		case "BackupPIM": {
			// number, records, 1 for the first part of a new backup
			List<String> b = backup(f[0]);
			if ("1".equals(f[f.length - 1]))
				b.clear();
			addRecords(b, rest(f, 1).substring(0, Math.max(0, rest(f, 1).lastIndexOf('#'))));
			return r("1", String.valueOf(b.size()));
		}
		case "RestorePIM": {
			// number, how many records the phone has already: answers the next ten, one a field
			List<String> b = backup(f[0]);
			int from = Integer.parseInt(f[1]);
			if (from < 0 || from >= b.size())
				return r("-5");
			List<String> out = new ArrayList<String>(b.subList(from, Math.min(b.size(), from + 10)));
			out.add(0, "1");
			return out.toArray(new String[0]);
		}
		case "SynPimId": {
			// number, "old id:new id,...": the phone's new ids of restored contacts
			// Every pair is looked up among the ids as they were: a new id may be another record's old one.
			List<String> b = backup(f[0]), old = new ArrayList<String>(b);
			for (String pair : rest(f, 1).split(",")) {
				String[] p = pair.split(":");
				int i = indexOfId(old, p[0]);
				if (p.length == 2 && i >= 0)
					b.set(i, p[1] + old.get(i).substring(p[0].length()));
			}
			return r("1");
		}
		case "SynPim_01": {
			// number, the phone's contact ids: answers the ids the centre lacks, then the records the phone lacks
			List<String> b = backup(f[0]);
			List<String> ids = Arrays.asList(rest(f, 1).split(","));
			StringBuilder lack = new StringBuilder();
			for (String id : ids)
				if (id.length() > 0 && indexOfId(b, id) < 0)
					lack.append(lack.length() > 0 ? "," : "").append(id);
			List<String> out = new ArrayList<String>();
			out.add("1");
			out.add(lack.toString());
			for (String rec : b)
				if (!ids.contains(idOf(rec)))
					out.add(rec);
			return out.toArray(new String[0]);
		}
		case "SynPim_02": {
			// number, records new on the phone
			List<String> b = backup(f[0]);
			addRecords(b, rest(f, 1));
			return r("1", String.valueOf(b.size()));
		}
		case "SynPim_03": {
			// number, records changed on the phone: they replace those with the same id
			List<String> b = backup(f[0]);
			List<String> changed = new ArrayList<String>();
			addRecords(changed, rest(f, 1));
			for (String rec : changed) {
				int i = indexOfId(b, idOf(rec));
				if (i >= 0)
					b.set(i, rec);
				else
					b.add(rec);
			}
			return r("1", String.valueOf(b.size()));
		}
		default:
			return null;
		}
	}

	private String[] appoint(boolean regular, String[] f, Date now) {
		// number (or SIM code), name, people "name,phone;...", type, redial interval, redial count,
		// record, then delay seconds (AppointConf) or repeat type, date, time (AppointConfRegular),
		// then group id and show number
		Account a = account(f[0]);
		if (a == null || !a.registered)
			return r("-4");
		Conference c = new Conference();
		c.owner = a.number;
		c.name = f[1];
		c.created = now;
		c.reCallTime = f[4];
		c.reCallCount = f[5];
		c.record = "1".equals(f[6]);
		if (regular) {
			c.appointType = Integer.parseInt(f[7]);
			c.date = f[8];
			c.time = f[9];
			c.groupId = f[10];
			c.start = next(c, now);
		} else {
			c.delay = Long.parseLong(f[7]);
			c.groupId = f[8];
			c.start = new Date(now.getTime() + c.delay * 1000);
		}
		setMembers(c, f[2], c.start);
		if (a.level == 0 && c.members.size() < 2)
			return r("-6"); // the lowest level holds three- to five-party conferences only
		if (a.balance <= 0 && a.minutes <= 0)
			return r("-5");
		c.id = nextConference++;
		conferences.put(c.id, c);
		return r("1", String.valueOf(c.id));
	}

	private String[] getConference(String[] f, Date now) {
		// number, conference id (0: all), from, to, type: 3 appointments not yet held, 4 bills
		Date from = parse(f[2]), to = parse(f[3]);
		List<String> out = new ArrayList<String>();
		out.add("1");
		for (Conference c : conferences.values()) {
			if (!c.owner.equals(f[0]) || c.cancelled || (!"0".equals(f[1]) && !String.valueOf(c.id).equals(f[1])))
				continue;
			if ("3".equals(f[4]) && c.isAppointment() && c.ended == null) {
				Date start = c.appointType == 0 ? c.start : next(c, now);
				if (!start.before(from == null ? now : from))
					out.add(fields(c, start, ""));
			} else if ("4".equals(f[4]) && c.ended != null && (from == null || !c.start.before(from))
					&& (to == null || !c.start.after(to))) {
				out.add(fields(c, c.start, fmt(c.ended)) + String.format(Locale.US, "#%.2f", c.cost));
			}
		}
		return out.size() == 1 ? r("-5") : out.toArray(new String[0]);
	}

	/**
	 * owner#id#name#people#start#end#True|False#billed minutes#repeat type#date#time (as getConference
	 * and getCallHistory read; the bills screen shows the minutes as hours and minutes).
	 */
	private static String fields(Conference c, Date start, String end) {
		StringBuilder people = new StringBuilder();
		for (Member m : c.members.values())
			people.append(people.length() > 0 ? ";" : "").append(m.name).append(',').append(m.phone);
		long minutes = c.ended == null ? 0 : (c.ended.getTime() - c.start.getTime() + 59999) / 60000;
		return c.owner + "#" + c.id + "#" + c.name + "#" + people + "#" + fmt(start) + "#" + end + "#"
				+ (c.record ? "True" : "False") + "#" + minutes + "#" + c.appointType + "#"
				+ (c.date.length() == 0 ? "-1" : c.date) + "#" + (c.time.length() == 0 ? fmt(start).substring(11, 16) : c.time);
	}

	// ---- state helpers (callers hold the lock) ----

	/** Whether the conference is being held now: started, not ended, not cancelled. */
	static boolean isLive(Conference c, Date now) {
		return !c.cancelled && c.ended == null && c.appointType == 0 && !c.start.after(now);
	}

	/** The owner's conference being held now, the latest started. */
	Conference liveConference(String owner) {
		Conference live = null;
		Date now = new Date();
		for (Conference c : conferences.values())
			if (c.owner.equals(owner) && isLive(c, now) && (live == null || !c.start.before(live.start)))
				live = c;
		return live;
	}

	/** Ends a conference and bills its owner: each member's minute at RATE. */
	void end(Conference c, Date ended) {
		c.ended = ended;
		long minutes = (ended.getTime() - c.start.getTime() + 59999) / 60000;
		c.cost = minutes * c.members.size() * RATE;
		Account a = accounts.get(c.owner);
		if (a != null)
			a.balance -= c.cost;
	}

	static void setMembers(Conference c, String people, Date joined) {
		c.members.clear();
		for (String p : people.split(";")) {
			if (p.indexOf(',') < 0)
				continue;
			Member m = new Member();
			m.name = p.substring(0, p.lastIndexOf(','));
			m.phone = p.substring(p.lastIndexOf(',') + 1);
			m.status = 1;
			m.joined = joined;
			c.members.put(m.phone, m);
		}
	}

	List<Message> waitingFor(String number) {
		List<Message> l = waiting.get(number);
		if (l == null) {
			l = new ArrayList<Message>();
			waiting.put(number, l);
		}
		return l;
	}

	private List<String> backup(String number) {
		Account a = accounts.get(number);
		return a == null ? new ArrayList<String>() : a.backup;
	}

	private static void addRecords(List<String> to, String records) {
		for (String rec : records.split(";"))
			if (rec.length() > 0)
				to.add(rec);
	}

	private static String idOf(String record) {
		return record.indexOf(',') < 0 ? record : record.substring(0, record.indexOf(','));
	}

	private static int indexOfId(List<String> records, String id) {
		for (int i = 0; i < records.size(); i++)
			if (idOf(records.get(i)).equals(id))
				return i;
		return -1;
	}

	/** The next time a repeating appointment is held after now. */
	static Date next(Conference c, Date now) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		String[] hm = c.time.split(":");
		if (hm.length == 2) {
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0].trim()));
			cal.set(Calendar.MINUTE, Integer.parseInt(hm[1].trim()));
		}
		List<String> days = Arrays.asList(c.date.split("[^0-9-]+"));
		for (int i = 0; i < 400; i++, cal.add(Calendar.DAY_OF_YEAR, 1)) {
			if (!cal.getTime().after(now))
				continue;
			int weekday = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // 1 Monday .. 7 Sunday
			if (c.appointType == 2 ? days.contains(String.valueOf(weekday))
					: c.appointType != 1 || days.contains(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))))
				return cal.getTime();
		}
		return now;
	}

	private static String[] r(String... answer) {
		return answer;
	}

	private static String rest(String[] f, int from) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < f.length; i++)
			sb.append(i > from ? "#" : "").append(f[i]);
		return sb.toString();
	}

	static String fmt(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	private static Date parse(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
		} catch (Exception e) {
			return null;
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws Exception {
		ConferenceCentre centre = new ConferenceCentre();
		centre.start();
		if (args.length == 2)
			centre.register(args[0], args[1]);
		System.out.println("conference-centre stand-in: SOAP http://" + HOST + ":" + centre.httpPort
				+ "/ConferenceService.asmx, socket " + HOST + ":" + centre.socketPort);
		Thread.currentThread().join();
	}
}
