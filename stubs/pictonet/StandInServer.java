/*
 * Stand-in for the game's server (sign-in, gift box and carrier billing), which is not rebuilt here.
 * It answers the client's packets on loopback port 30000, wrapped in DESede with the client's key.
 * Its billing charges nothing: pre-charge and charge are answered unpaid unless a test calls setPaid(true).
 *
 *   java stubs/pictonet/StandInServer.java [gift <itemNo> <message>]... [notice <text>]
 */
package pictonet;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves one loopback connection at a time on the thread that calls run(). Each accepted socket
 * first gets an encrypted echo-test packet. After that, every frame is read as an 8-byte header
 * plus an encrypted body, decrypted, and dispatched on the code at offset 4 to answer(), whose
 * packet() reply send() frames. The gift box, notice, paid flag and counters are guarded by the
 * synchronized answer(), addGift() and setPaid(), so a test can queue gifts or allow payment from
 * another thread. A successful charge queues a gift, and close() ends the accept loop.
 */
public class StandInServer implements Runnable {

	static final int PORT = 30000;
	static final byte[] KEY = "PictoNet-DESede-Key-0024".getBytes();
	static final Charset UTF8 = Charset.forName("UTF-8");

	static final int PTS_ECHO_TEST = 0x01FFFFFF;
	static final int PTS_SERVER_CONNECT2 = 0x01100001;
	static final int PTS_SERVER_LOGOUT = 0x01000002;
	static final int PTS_SMS_RECEIVE = 0x01000004;
	static final int PTS_MESSAGE = 0x010000F1;
	static final int PTS_CHARGE = 0x010000F2;
	static final int PTS_PRE_CHARGE = 0x010000F3;
	static final int PTS_ENC2 = 0x010000E1;
	static final int PTS_ERROR = 0x010000FF;
	static final int PTS_GIFTBOX_LIST = 0x02100001;
	static final int PTS_GIFTBOX_RECEIVE = 0x02100002;

	static final int RESULT_CHARGE_OK = 0xF1;
	static final int RESULT_CHARGE_FAIL = 0xF3;
	static final int RESULT_CHARGE_NOT_FOUND = 0xF4;

	/** Each item number's type and index, as the game bills them. */
	static final int[][] ITEMS = { {3, 10}, {3, 11}, {2, 10} };

	static class Gift {
		int seq;
		int itemNo;
		String date;
		String message;
	}

	final ServerSocket serverSocket;
	final List<Gift> giftbox = new ArrayList<Gift>();
	String notice;
	boolean paid = false;
	int lastUserId = 0;
	int lastSeq = 0;
	/** Echo tests that came back unchanged. */
	public volatile int echoesBack = 0;

	public StandInServer(String notice) throws IOException {
		this.notice = notice;
		serverSocket = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(null);
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("notice") && i + 1 < args.length) {
				server.notice = args[++i];
			} else if (args[i].equals("gift") && i + 2 < args.length) {
				server.addGift(Integer.parseInt(args[++i]), args[++i]);
			} else {
				System.err.println("usage: java stubs/pictonet/StandInServer.java [gift <itemNo> <message>]... [notice <text>]");
				System.exit(2);
			}
		}
		log("listening on port " + PORT);
		server.run();
	}

	static void log(String text) {
		System.out.println("StandIn: " + text);
	}

	public void start() {
		new Thread(this, "StandInServer").start();
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	public synchronized void setPaid(boolean paid) {
		this.paid = paid;
	}

	public synchronized void addGift(int itemNo, String message) {
		Gift gift = new Gift();
		gift.seq = ++lastSeq;
		gift.itemNo = itemNo;
		gift.date = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
		gift.message = message;
		giftbox.add(gift);
		log("gift " + gift.seq + ": item " + itemNo + ", " + message);
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				try {
					serve(socket);
				} finally {
					socket.close();
				}
			} catch (Exception e) {
				if (!serverSocket.isClosed()) {
					log(e.toString());
				}
			}
		}
	}

	void serve(Socket socket) throws Exception {
		DataInputStream input = new DataInputStream(socket.getInputStream());
		OutputStream output = socket.getOutputStream();
		byte[] echo = packet(16, PTS_ECHO_TEST);
		setInt(echo, 8, (int) System.nanoTime());
		send(output, echo);
		boolean echoed = false;
		while (true) {
			byte[] header = new byte[8];
			try {
				input.readFully(header);
			} catch (EOFException e) {
				break;
			}
			byte[] encrypted = new byte[getInt(header, 0) - 8];
			input.readFully(encrypted);
			byte[] ask = cipher(Cipher.DECRYPT_MODE).doFinal(encrypted);
			int code = getInt(ask, 4);
			log("ask 0x" + Integer.toHexString(code) + ", " + getInt(ask, 0) + " bytes");
			if (code == PTS_ECHO_TEST) {
				echoed = true;
				if (Arrays.equals(Arrays.copyOf(ask, echo.length), echo)) {
					echoesBack++;
					log("the echo test came back");
				} else {
					log("the echo test came back changed");
				}
			} else {
				send(output, answer(code, ask));
			}
		}
		if (!echoed) {
			log("the echo test did not come back");
		}
	}

	synchronized byte[] answer(int code, byte[] ask) {
		byte[] answer;
		switch (code) {
			case PTS_SERVER_CONNECT2: {
				String userId = getString(ask, 44, 20);
				if (userId.length() == 0) {
					userId = String.format("P%07d", ++lastUserId);
				}
				log("user " + userId + ", game " + getString(ask, 8, 20));
				answer = packet(36, code);
				byte[] id = userId.getBytes(UTF8);
				System.arraycopy(id, 0, answer, 16, id.length);
				return answer;
			}
			case PTS_SERVER_LOGOUT:
			case PTS_SMS_RECEIVE:
				return packet(8, code);
			case PTS_MESSAGE: {
				if (notice == null) {
					answer = packet(16, code);
					setInt(answer, 8, 0x21);
					return answer;
				}
				byte[] text = notice.getBytes(UTF8);
				answer = packet(16 + text.length, code);
				setInt(answer, 8, 0x01);
				setInt(answer, 12, 1);
				System.arraycopy(text, 0, answer, 16, text.length);
				notice = null;
				return answer;
			}
			case PTS_GIFTBOX_LIST: {
				if (giftbox.isEmpty()) {
					return packet(36, code);
				}
				Gift gift = giftbox.get(0);
				byte[] message = gift.message.getBytes(UTF8);
				answer = packet(36 + message.length, code);
				setInt(answer, 12, giftbox.size());
				setInt(answer, 16, 1);
				setInt(answer, 20, gift.seq);
				System.arraycopy(gift.date.getBytes(UTF8), 0, answer, 24, 12);
				System.arraycopy(message, 0, answer, 36, message.length);
				return answer;
			}
			case PTS_GIFTBOX_RECEIVE: {
				int seq = getInt(ask, 8);
				for (Gift gift : giftbox) {
					if (gift.seq == seq) {
						giftbox.remove(gift);
						log("gift " + seq + " received: item " + gift.itemNo);
						answer = packet(20, code);
						setInt(answer, 12, seq);
						setInt(answer, 16, gift.itemNo);
						return answer;
					}
				}
				break;
			}
			case PTS_PRE_CHARGE:
			case PTS_CHARGE: {
				int type = getInt(ask, 8);
				int index = getInt(ask, 12);
				int itemNo = -1;
				for (int i = 0; i < ITEMS.length; i++) {
					if (ITEMS[i][0] == type && ITEMS[i][1] == index) {
						itemNo = i;
					}
				}
				int result = itemNo < 0 ? RESULT_CHARGE_NOT_FOUND : paid ? RESULT_CHARGE_OK : RESULT_CHARGE_FAIL;
				log((code == PTS_CHARGE ? "charge" : "pre-charge") + " type " + type + ", index " + index
					+ ", count " + getInt(ask, 16) + ": result 0x" + Integer.toHexString(result));
				if (code == PTS_CHARGE && result == RESULT_CHARGE_OK) {
					addGift(itemNo, "Thank you for your purchase");
				}
				answer = packet(12, code);
				setInt(answer, 8, result);
				return answer;
			}
		}
		answer = packet(12, PTS_ERROR);
		setInt(answer, 8, code);
		return answer;
	}

	/** The client's cipher: DESede/ECB/PKCS5Padding with its key. */
	static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "DESede"));
		return cipher;
	}

	static byte[] packet(int length, int code) {
		byte[] packet = new byte[length];
		setInt(packet, 0, length);
		setInt(packet, 4, code);
		return packet;
	}

	/** Sends a packet as the client does: zero-padded to 8 bytes, encrypted, after [length][PTS_ENC2]. */
	static void send(OutputStream output, byte[] packet) throws Exception {
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(Arrays.copyOf(packet, (packet.length + 7) / 8 * 8));
		byte[] frame = new byte[8 + encrypted.length];
		setInt(frame, 0, frame.length);
		setInt(frame, 4, PTS_ENC2);
		System.arraycopy(encrypted, 0, frame, 8, encrypted.length);
		output.write(frame);
		output.flush();
	}

	static int getInt(byte[] buffer, int offset) {
		return (buffer[offset] & 0xff) | (buffer[offset + 1] & 0xff) << 8
			| (buffer[offset + 2] & 0xff) << 16 | (buffer[offset + 3] & 0xff) << 24;
	}

	static void setInt(byte[] buffer, int offset, int value) {
		for (int i = 0; i < 4; i++) {
			buffer[offset + i] = (byte) (value >> (8 * i));
		}
	}

	static String getString(byte[] buffer, int offset, int length) {
		return new String(buffer, offset, length, UTF8).trim();
	}
}
