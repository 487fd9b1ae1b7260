/*
 * STAND-IN, the socket half of ConferenceCentre: the conference centre's TCP server at
 * socketHost:socketPort (127.0.0.1:18081). It speaks the gb2312 JSON commands of
 * dxwt.android.service.MessageBoxService (11 register a number's message box, 10 a pushed message
 * and its receipt) and of bll.MeetingRoom (0 meeting id, 1 member status, 2 all statuses, 3 add
 * members, 4 close, 7 mute all), answering from the conferences the centre keeps; it places no calls.
 * A member command (1, 3) is answered with the status of every member, as is command 5, which the
 * centre sends unasked to the owner's meeting room when a member's status changes (memberChanged).
 * The client reads at most 256 bytes at a time and ignores reads under 10 bytes, so each message
 * goes out on its own, a little apart, at most 256 bytes (member lists are split); the "\1"
 * heartbeat is echoed. A waiting message is pushed once on each connection, until its receipt.
 */
package com.syribex.stub;

import com.syribex.stub.ConferenceCentre.Conference;
import com.syribex.stub.ConferenceCentre.Member;
import com.syribex.stub.ConferenceCentre.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class CentreSocket extends Thread {

	private static final Charset GB = Charset.forName("GB2312");
	private static final int MAX = 256, GAP = 150;

	private final ConferenceCentre centre;
	private final ServerSocket server;
	private final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
	/** Number -> the connection whose message box registered it (command 11). */
	private final Map<String, Conn> boxes = new ConcurrentHashMap<String, Conn>();
	/** Number -> the last message pushed to its box, for pushAgain. */
	private final Map<String, String> lastPushed = new ConcurrentHashMap<String, String>();
	/** Owner's number -> the connection its meeting room last sent a command on. */
	private final Map<String, Conn> rooms = new ConcurrentHashMap<String, Conn>();

	CentreSocket(ConferenceCentre centre, String host, int port) throws IOException {
		super("centre-socket");
		setDaemon(true);
		this.centre = centre;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(host, port));
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				Conn c = new Conn(server.accept());
				conns.add(c);
				c.start();
			} catch (IOException e) {
				break;
			}
		}
	}

	void close() {
		try {
			server.close();
		} catch (IOException e) {
		}
		for (Conn c : conns)
			c.close();
	}

	/** Pushes the first message waiting for the number, when that number's box is connected. */
	void offer(String number) {
		Conn c = boxes.get(number);
		String msg;
		synchronized (centre) {
			List<Message> l = centre.waitingFor(number);
			msg = l.isEmpty() ? null : push(l.get(0));
		}
		if (c != null && msg != null)
			c.pushOnce(number, msg);
	}

	/** Sends a line as it is to the number's connected box; false when none is connected. */
	boolean sendTo(String number, String line) {
		Conn c = boxes.get(number);
		if (c == null || line == null)
			return false;
		c.send(line);
		return true;
	}

	boolean pushAgain(String number) {
		return sendTo(number, lastPushed.get(number));
	}

	/** A member's status changes at the centre (4: the person hung up); the owner's room is told. */
	boolean memberChanged(Conference c, String phone, int status) {
		List<String> out;
		synchronized (centre) {
			Member m = c.members.get(phone);
			if (m == null)
				return false;
			m.status = status;
			out = members(5, c.owner, c.members.values());
		}
		Conn room = rooms.get(c.owner);
		if (room == null)
			return false;
		for (String s : out)
			room.send(s);
		return true;
	}

	private void command(Conn conn, String json) {
		List<String> out = new ArrayList<String>();
		String offerTo = null;
		synchronized (centre) {
			centre.socketLog.add(json);
			JSONObject o;
			try {
				o = new JSONObject(json);
			} catch (JSONException e) {
				return;
			}
			int cmd = o.optInt("O", -1);
			String n = o.optString("N");
			final List<String> v = new ArrayList<String>();
			JSONArray rl = o.optJSONArray("RL");
			for (int i = 0; rl != null && i < rl.length(); i++)
				v.add(rl.optJSONObject(i) == null ? "" : rl.optJSONObject(i).optString("V"));
			Conference c = centre.liveConference(n);
			Date now = new Date();
			if (cmd != 10 && cmd != 11)
				rooms.put(n, conn);
			switch (cmd) {
			case 11: // a message box registers its number
				boxes.put(n, conn);
				offerTo = n;
				break;
			case 10: // receipt of a pushed message: drop it, push the next
				if (!v.isEmpty() && centre.waitingFor(n).removeIf(m -> String.valueOf(m.id).equals(v.get(0))))
					offerTo = n;
				break;
			case 0: // the id of the conference being held
				if (c != null)
					out.add("{\"O\":0,\"N\":" + JSONObject.quote(n) + ",\"RL\":[{\"V\":\"" + c.id + "\"}]}");
				break;
			case 2:
				if (c != null)
					out.addAll(members(2, n, c.members.values()));
				break;
			case 1: { // pairs of status and phone: 1 or 2 call, 3 may speak, 4 mute, 5 cancel or kick, 6 remove
				if (c == null)
					break;
				for (int i = 0; i + 1 < v.size(); i += 2) {
					String s = v.get(i), phone = v.get(i + 1);
					Member m = c.members.get(phone);
					if (s.equals("6")) {
						c.members.remove(phone);
						continue;
					}
					if (m == null && !s.equals("1") && !s.equals("2"))
						continue;
					if (m == null) {
						m = new Member();
						m.phone = phone;
						m.name = "";
						c.members.put(phone, m);
					}
					if (s.equals("1") || s.equals("2"))
						m.joined = now;
					m.status = s.equals("4") ? 3 : s.equals("5") ? 5 : 1;
				}
				out.addAll(members(1, n, c.members.values()));
				break;
			}
			case 3: { // pairs of phone and name to add: they join
				if (c == null)
					break;
				for (int i = 0; i + 1 < v.size(); i += 2) {
					Member m = new Member();
					m.phone = v.get(i);
					m.name = v.get(i + 1);
					m.status = 1;
					m.joined = now;
					c.members.put(m.phone, m);
				}
				out.addAll(members(3, n, c.members.values()));
				break;
			}
			case 7: { // "2" mute all, "1" all may speak; the answer's 1: all are muted, 2: not
				if (c == null)
					break;
				boolean mute = !v.isEmpty() && v.get(0).equals("2");
				for (Member m : c.members.values())
					if (m.status == 1 || m.status == 3)
						m.status = mute ? 3 : 1;
				out.add("{\"O\":7,\"N\":" + JSONObject.quote(n) + ",\"RL\":[{\"V\":\"" + (mute ? 1 : 2) + "\"}]}");
				break;
			}
			case 4: // close the meeting
				if (c != null)
					centre.end(c, now);
				out.add("{\"O\":4,\"N\":" + JSONObject.quote(n) + ",\"RL\":[{\"V\":\"1\"}]}");
				break;
			default:
				break;
			}
		}
		for (String s : out)
			conn.send(s);
		if (offerTo != null)
			offer(offerTo);
	}

	/** {"O":cmd,"N":..,"L":[{"P":phone,"S":status,"D":joined,"U":name},...]}, split to fit 256 bytes. */
	private static List<String> members(int cmd, String n, Collection<Member> list) {
		List<String> out = new ArrayList<String>();
		String head = "{\"O\":" + cmd + ",\"N\":" + JSONObject.quote(n) + ",\"L\":[";
		StringBuilder items = new StringBuilder();
		for (Member m : list) {
			String item = "{\"P\":" + JSONObject.quote(m.phone) + ",\"S\":\"" + m.status + "\",\"D\":\""
					+ ConferenceCentre.fmt(m.joined) + "\",\"U\":" + JSONObject.quote(m.name) + "}";
			if (items.length() > 0 && (head + items + "," + item + "]}").getBytes(GB).length > MAX) {
				out.add(head + items + "]}");
				items.setLength(0);
			}
			items.append(items.length() > 0 ? "," : "").append(item);
		}
		if (items.length() > 0 || cmd == 2)
			out.add(head + items + "]}");
		return out;
	}

	/** {"O":10,"N":number,"RL":[id, content, type, pop 1/0, view id]} */
	private static String push(Message m) {
		String s = "{\"O\":10,\"N\":" + JSONObject.quote(m.number) + ",\"RL\":[{\"V\":\"" + m.id + "\"},{\"V\":"
				+ JSONObject.quote(m.content) + "},{\"V\":\"" + m.type + "\"},{\"V\":\"" + (m.pop ? 1 : 0)
				+ "\"},{\"V\":\"" + m.viewId + "\"}]}";
		if (s.getBytes(GB).length > MAX)
			System.err.println("centre stand-in: message " + m.id + " is over " + MAX + " bytes; the phone reads it in pieces");
		return s;
	}

	/** End of the JSON object that starts the buffer, or -1 while it is incomplete. */
	private static int objectEnd(CharSequence buf) {
		int depth = 0;
		boolean str = false, esc = false;
		for (int i = 0; i < buf.length(); i++) {
			char ch = buf.charAt(i);
			if (str) {
				if (esc)
					esc = false;
				else if (ch == '\\')
					esc = true;
				else if (ch == '"')
					str = false;
			} else if (ch == '"')
				str = true;
			else if (ch == '{')
				depth++;
			else if (ch == '}' && --depth == 0)
				return i + 1;
		}
		return -1;
	}

	private class Conn extends Thread {
		private final Socket s;
		private long last;
		/** The last message pushed on this connection; a registration racing a push does not send it twice. */
		private String pushed;

		Conn(Socket s) {
			super("centre-socket-conn");
			setDaemon(true);
			this.s = s;
		}

		@Override
		public void run() {
			try {
				Reader in = new InputStreamReader(s.getInputStream(), GB);
				StringBuilder buf = new StringBuilder();
				char[] cb = new char[1024];
				for (int n; (n = in.read(cb)) != -1;) {
					buf.append(cb, 0, n);
					while (buf.length() > 0) {
						int end = buf.charAt(0) == '{' ? objectEnd(buf) : 1;
						if (end < 0)
							break;
						String part = buf.substring(0, end);
						buf.delete(0, end);
						if (part.equals("\1"))
							send("\1");
						else if (part.startsWith("{"))
							command(this, part);
					}
				}
			} catch (IOException e) {
				// closed
			} finally {
				close();
			}
		}

		/** Writes one message, at least GAP ms after the last, so each arrives in its own read. */
		synchronized void send(String msg) {
			try {
				long wait = last + GAP - System.currentTimeMillis();
				if (wait > 0)
					Thread.sleep(wait);
				OutputStream out = s.getOutputStream();
				out.write(msg.getBytes(GB));
				out.flush();
				last = System.currentTimeMillis();
			} catch (IOException e) {
				// the phone has gone
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		/** Pushes the number's waiting message unless this connection already has it. */
		synchronized void pushOnce(String number, String msg) {
			if (msg.equals(pushed))
				return;
			pushed = msg;
			lastPushed.put(number, msg);
			send(msg);
		}

		void close() {
			try {
				s.close();
			} catch (IOException e) {
			}
			conns.remove(this);
			boxes.values().remove(this);
			rooms.values().remove(this);
		}
	}
}
