/*
 * Runs one short-lived session with a game server over TCP on its own thread. The static entry
 * points each create a fresh instance, set the phone number, mode and item, and start it. run()
 * builds the cipher, connects, sends a connect request, then reads length-prefixed packets and
 * hands each to processReceiveBuffer, which answers each reply with the next request for the
 * chosen mode until a logout reply clears bConnected. Every outgoing packet is encrypted and
 * wrapped in a PTS_ENC2 envelope by sendBufferedMessage, and incoming envelopes are decrypted and
 * dispatched again. Integers on the wire are 4-byte little-endian values and strings are
 * fixed-width zero-padded fields.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Cocos2dxPictoClient implements Runnable {

	Socket socket = null;
	InputStream input;
	OutputStream output;
	String serverIP = "";
	String gameID = "ANIMARBLE";
	/**
	 * Set true when run starts and cleared only by sendPTC_SERVER_LOGOUT_ASK; if it is still true
	 * once the connection ends, run may show a dialog.
	 */
	boolean bRetry = false;
	int serverPort = 30000;

	int nCarrierPlatformType = 0x52200;

	/**
	 * Condition of the receive loop in run; only a PTS_SERVER_LOGOUT reply sets it to false.
	 */
	boolean bConnected = true;
	//전화번호
	public String phonenumber = null;
	/**
	 * Filled by init; encode and decode re-initialise this one cipher for each call, and each
	 * session owns its own instance.
	 */
	Key key = null;
	String transformation = null;
	Cipher cipher = null;
	/**
	 * One of the MODE_ constants; it chooses which request follows the connect reply and which
	 * dialog run shows after a failed session.
	 */
	int mode;
	/**
	 * Index into itemTypes and itemIndexes for the charge requests, so it must be 0, 1 or 2.
	 */
	int itemNo;
	/**
	 * Kept from the gift list reply so they can be shown when the matching PTS_GIFTBOX_RECEIVE
	 * reply arrives later on the same connection.
	 */
	String giftMsg;
	String giftDate;


	/**
	 * Static, so all sessions share it; run counts failed non-login sessions here and shows
	 * dialogs only while it is below 2, and a completed MODE_LOGIN_CERT sets it to 3 to silence
	 * them.
	 */
	public static int nReconnectCount = 0;

	//모드
	public static final int MODE_LOGIN_SMS = 0;
	public static final int MODE_LOGIN = 1;
	public static final int MODE_CHECK_GIFTBOX = 2;
	public static final int MODE_BUY_ITEM = 3;
	public static final int MODE_LOGIN_CERT = 4;

	/**
	 * Command codes written at offset 4 of each packet; a server reply carries the same code as
	 * the request it answers.
	 */
	public static final int PTS_ECHO_TEST = 0x01FFFFFF;
	public static final int PTS_SERVER_CONNECT = 0x01000001;
	public static final int PTS_SERVER_LOGOUT = 0x01000002;
	public static final int PTS_SMS_RECEIVE = 0x01000004;
	public static final int PTS_CHARGE = 0x010000F2;
	public static final int PTS_PRE_CHARGE = 0x010000F3;
	public static final int PTS_ENC2 = 0x010000E1;
	public static final int PTS_SERVER_CONNECT2 = 0x01100001;

	//메시지 수신 결과
	public static final int PTS_MESSAGE = 0x010000F1;
	public static final int PTS_ERROR = 0x010000FF;

	public static final int PTS_GIFTBOX_LIST = 0x02100001;
	public static final int PTS_GIFTBOX_RECEIVE = 0x02100002;

	//API 과금 응답
	public static final int RESULT_CHARGE_OK = 0xF1;
	public static final int RESULT_CHARGE_DUPLICATE = 0xF2;
	public static final int RESULT_CHARGE_FAIL = 0xF3;
	public static final int RESULT_CHARGE_NOT_FOUND = 0xF4;
	public static final int RESULT_CHARGE_OVER_LIMIT_MONEY_PER_YEAR = 0xF5;
	public static final int RESULT_CHARGE_OVER_LIMIT_MONEY_PER_MONTH = 0xF6;
	public static final int RESULT_CHARGE_OVER_LIMIT_MONEY_PER_DAY = 0xF7;
	public static final int RESULT_CHARGE_BLOCK = 0xF8;
	public static final int RESULT_CHARGE_UNLIMIT = 0xF9;

	/**
	 * itemNames, itemTypes and itemIndexes are parallel arrays read with the same item number.
	 */
	public static final String[] itemNames = {
		"Maps",
		"Philosopher's eye",
		"Rebirth Stones"
	};

	public static final int[] itemTypes = {
		3,3,2
	};

	public static final int[] itemIndexes = {
		10,11,10
	};

	public static final String[] itemCodes = {
		"com.pictosoft.android.animarblefree.maps",
		"com.pictosoft.android.animarblefree.philosopherseye",
		"com.pictosoft.android.animarblefree.rebirth"
	} ;

	/**
	 * Each call starts an independent thread and instance, so overlapping calls do not share a
	 * socket; any mode without its own branch in the connect reply just logs out.
	 */
	public static void loginPictoSoft(String tel, int mode) {
		Cocos2dxPictoClient netClient = new Cocos2dxPictoClient();
		netClient.phonenumber = tel;
		netClient.mode = mode;
		Log.d("PictoNet", "MIN:" + netClient.phonenumber);

		Thread thread = new Thread(netClient);
		thread.start();
	}

	public static void checkGiftbox(String tel) {
		Cocos2dxPictoClient netClient = new Cocos2dxPictoClient();
		netClient.phonenumber = tel;
		netClient.mode = MODE_CHECK_GIFTBOX;
		Log.d("PictoNet", "MIN:" + netClient.phonenumber);

		Thread thread = new Thread(netClient);
		thread.start();
	}

	/**
	 * itemNo is not checked here; it is first used when the PRE_CHARGE request is built after the
	 * connect reply.
	 */
	public static void buyItem(String tel, int itemNo) {
		Cocos2dxPictoClient netClient = new Cocos2dxPictoClient();
		netClient.itemNo = itemNo;
		netClient.phonenumber = tel;
		netClient.mode = MODE_BUY_ITEM;
		Log.d("PictoNet", "MIN:" + netClient.phonenumber);

		Thread thread = new Thread(netClient);
		thread.start();
	}

	public static Key generateKey(String algorithm) throws NoSuchAlgorithmException {
        KeyGenerator keygen = KeyGenerator.getInstance(algorithm);
        return keygen.generateKey();
    }

	/**
	 * The DES branches build the key through a key factory, and their key specs throw
	 * InvalidKeyException when bytes is too short; the final branch wraps the raw bytes under the
	 * given algorithm name.
	 */
	public static Key generateKey(String algorithm, byte[] bytes)
			throws NoSuchAlgorithmException, InvalidKeyException,
			InvalidKeySpecException {
		Key key;
		String   alg = algorithm.toUpperCase();

		if ("DES".equals(alg)) {
			KeySpec keySpec = new DESKeySpec(bytes);
			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance(algorithm);
			key = keyFactory.generateSecret(keySpec);

		} else if ("DESede".equals(alg) || "TripleDES".equals(alg)) {
			KeySpec keySpec = new DESedeKeySpec(bytes);
			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance(algorithm);
			key = keyFactory.generateSecret(keySpec);
		} else { // AES, Rijndael, Blowfish
			key = new SecretKeySpec(bytes, algorithm);
		}

		return key;
	}

	/**
	 * Exceptions are only logged, so a failure leaves key or cipher null and the later encode logs
	 * its own error and returns null.
	 */
	public void init() {

		try {
			key = generateKey("TripleDES", "PictoNet-DESede-Key-0024".getBytes());
			transformation = "DESede/ECB/PKCS5Padding";
			cipher = Cipher.getInstance(transformation);
		}catch (Exception e) {
			Log.d("PictoNet", "DES128 init : " + e.toString());
		}
	}

	public void run() {

		// Set before connecting so that any failure before a logout request is sent leaves it true
		// for the dialog check at the end.
		bRetry = true;
		init();

		try {
			socket = new Socket(serverIP, serverPort);
			input = socket.getInputStream();
			output = socket.getOutputStream();
		
			sendPTC_SERVER_CONNECT2_ASK();

			while (bConnected) {
				// read may return fewer bytes than asked, so the 4-byte length header is collected
				// in a loop.
				byte temp[] = new byte[4];
				int nTotalBytes=0, nRecvBytes = 0;

				do {
		    			nRecvBytes = input.read(temp,nTotalBytes,4-nTotalBytes);
					if (nRecvBytes < 0) 
					{
						Log.d("PictoNet", "End of File");
						temp[4] = 0;
					}
					nTotalBytes += nRecvBytes;
				} while(nTotalBytes < 4);
				
				// The length counts the whole packet, its own 4 bytes and the 4-byte code
				// included, so anything under 8 cannot hold a header.
				int nLen = getBufferToInt(temp, 0);
				if (nLen < 8) {
					throw new IOException("Invalid packet length : " + nLen);
				}
				ByteArrayOutputStream recvPacket = new ByteArrayOutputStream();
				byte chunk[] = new byte[4096];

				// the length header is already known, read the rest of the packet after it
				recvPacket.write(temp, 0, 4);
				do {
					// Capping each read at the remaining length keeps the next packet's bytes in
					// the stream.
					nRecvBytes = input.read(chunk, 0, Math.min(chunk.length, nLen-nTotalBytes));
					if (nRecvBytes < 0) 
					{
						Log.d("PictoNet", "End of File");
						throw new EOFException();
					}
					recvPacket.write(chunk, 0, nRecvBytes);
					nTotalBytes += nRecvBytes;
				} while(nTotalBytes < nLen);

				// Handling runs on this thread, and any reply it writes is sent before the next
				// packet is read.
				processReceiveBuffer(recvPacket.toByteArray());
			}

		} catch (Exception e) {
			Log.d("PictoNet", e.toString());
		} finally {
			// Each close has its own try so one that fails or meets a null stream does not skip
			// the others.
			try {
			    	input.close();
			    	input = null;
		    	    } catch (Exception e) { }

			try {
    		    		output.close();
    		    		output = null;
    		    	} catch (Exception e) { }
	    		try {
    	    			socket.close();
    	    			socket = null;
	    	    	} catch (Exception e) { }
		}

		//2번 까지만
		if (bRetry && nReconnectCount<2) {
			if (mode == MODE_LOGIN_SMS || mode == MODE_LOGIN_CERT) {
				Cocos2dxActivity.showMessageBox("User Authentication", 
					"The first one-time user authentication will start. Requirements(Game version)");
			} else {
				nReconnectCount++;

				Cocos2dxActivity.showMessageBox("Authentication Failed", 
					"Authentication has not been completed properly. Please try again.");
			}
		}

		return;
	}

	/**
	 * Little-endian: the byte at offset is least significant, so 0x14 0x00 0x00 0x00 gives 20.
	 */
	int getBufferToInt(byte[] recvBuffer, int offset) {
		return (recvBuffer[offset+3]&0xff)<<24 | (recvBuffer[offset+2]&0xff)<<16 |
				(recvBuffer[offset+1]&0xff)<<8 | (recvBuffer[offset+0]&0xff);
	}

	/**
	 * Returns the offset just past the field so writers can chain calls.
	 */
	int setIntToBuffer(byte[] sendBuffer, int offset, int nValue) {
		{
			sendBuffer[offset+3] = (byte)((nValue >> (3*8)) & 0xFF);
			sendBuffer[offset+2] = (byte)((nValue >> (2*8)) & 0xFF);
			sendBuffer[offset+1] = (byte)((nValue >> (1*8)) & 0xFF);
			sendBuffer[offset+0] = (byte)(nValue & 0xFF);
		}

		offset += 4;
		return offset;	
	}

	/**
	 * Writes exactly nStrLen bytes in the platform default charset, cutting longer text and
	 * zero-filling the rest; "AB" with width 4 becomes 'A','B',0,0, and null gives all zeros.
	 */
	int setStringToBuffer(byte[] sendBuffer, int offset, String strParam, int nStrLen) {
		if (strParam != null) {
			byte []bytes = strParam.getBytes();

			for (int i = 0; i < nStrLen; i++) 
			{
				if (i < bytes.length) {
					sendBuffer[offset+i] = bytes[i];
				}
				else {
					sendBuffer[offset+i] = 0;
				}
			}
		}
		else {
			for (int i = 0; i < nStrLen; i++) {
				sendBuffer[offset+i] = 0;
			}
		}
		offset += nStrLen;
		
		return offset;	
	}

	/**
	 * trim removes the zero padding as well as spaces, since both are at or below U+0020; a
	 * decoding failure yields an empty result.
	 */
	String getBufferToString(byte[] recvBuffer, int offset, int nStrLen) {
		String strResult = "";
		try {
			strResult = new String(recvBuffer, offset, nStrLen, "UTF-8").trim();
		} catch(Exception e) {
			Log.d("PictoNet", "getBufferToString " + e.toString());
		}

		return strResult;
	}

	/**
	 * Only the first size bytes are used, zero-padded up to a multiple of 8 before PKCS5 padding
	 * adds a further block, so size 20 becomes 24 bytes and then 32 bytes of ciphertext; returns
	 * null on any failure.
	 */
	public byte[] encode(int size, byte[] orgBuf) {
		byte[] encodedData = null;
		int bufSize = size;
		try {
			int enclen = bufSize % 8;
			if (enclen > 0) bufSize = bufSize + (8-enclen);
			byte[] oData = new byte[bufSize];
			System.arraycopy(orgBuf, 0, oData, 0, size);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			encodedData = cipher.doFinal(oData);
		} catch (Exception e) {
			Log.d("PictoNet", "encode : " + e.toString());
		}
		return encodedData;
	}

	/**
	 * A ciphertext length is already a multiple of 8, so the rounding leaves it unchanged; the
	 * cipher strips the PKCS5 padding and any failure returns null.
	 */
	public byte[] decode(int size, byte[] orgBuf) {
		byte[] decodedData = null;
		int bufSize = size;
		try {
			int enclen = bufSize % 8;
			if (enclen > 0) bufSize = bufSize + (8-enclen);
			byte[] oData = new byte[bufSize];
			System.arraycopy(orgBuf, 0, oData, 0, size);
			cipher.init(Cipher.DECRYPT_MODE, key);
			decodedData = cipher.doFinal(oData);
		} catch (Exception e) {
			Log.d("PictoNet", "decode : " + e.toString());
		}
		return decodedData;
	}

	/**
	 * Every packet has its length at offset 0, its code at offset 4 and its payload from offset 8.
	 */
	void processReceiveBuffer(byte[] recvBuffer) {
		Log.d("PictoNet", "(LENGTH = " + recvBuffer.length + ")");

		int nCode = getBufferToInt(recvBuffer, 4);

		switch(nCode) {
			case PTS_SERVER_CONNECT2:
			{
				Log.d("PictoNet", "receive PTS_SERVER_CONNECT2");
				// The reply carries a 20-byte user id at offset 16, which is stored before the
				// shared connect handling below.
				int nStart = 16;
				int nEnd = nStart+20;
				String strPaypalID = getBufferToString(recvBuffer, nStart, nEnd-nStart);
				Cocos2dxActivity.updatePictoAndroidUserId(strPaypalID);
			}
			// Reached directly and, with no break above, also after PTS_SERVER_CONNECT2; mode
			// picks the next request.
			case PTS_SERVER_CONNECT:
			{
				Log.d("PictoNet", "receive PTS_SERVER_CONNECT");
				if (mode == MODE_LOGIN_SMS) {
					sendPTC_SMS_RECEIVE_ASK();
				}
				else if (mode == MODE_LOGIN) {
					sendPTC_SERVER_LOGOUT_ASK();
				}
				else if (mode == MODE_CHECK_GIFTBOX) {
					sendPTC_MESSAGE_ASK();
				} else if (mode == MODE_LOGIN_CERT) {
					// A value of 3 fails the below-2 check in run, so no later session shows the
					// failure dialogs.
					nReconnectCount = 3;
					sendPTC_SERVER_LOGOUT_ASK();
					Cocos2dxActivity.showMessageBox("Authentication Completed", 
					"Authentication has been completed properly. Thank you.");
				}
				else if (mode == MODE_BUY_ITEM) {
					sendPTC_PRE_CHARGE_ASK();
				}
				else {
					sendPTC_SERVER_LOGOUT_ASK();
				}
			}
			break;

			case PTS_SERVER_LOGOUT:
			{
				Log.d("PictoNet", "receive PTS_SERVER_LOGOUT");
				// The loop in run ends after this packet and the finally block closes the
				// connection.
				bConnected = false;
			}
			break;
			case PTS_SMS_RECEIVE: 
			{
				Log.d("PictoNet", "receive PTS_SMS_RECEIVE");
						sendPTC_SERVER_LOGOUT_ASK();
						Cocos2dxActivity.showMessageBox("User Authentication", 
						"The first one-time user authentication will start. Requirements(Game version)");
			}
			break;
			case 0x010000E0:
			case PTS_ENC2:
			{
				Log.d("PictoNet", "");

				// strip the 8-byte header and handle the decrypted inner packet
				byte[] byOrg = new byte[recvBuffer.length - 8];
				System.arraycopy(recvBuffer, 8, byOrg, 0, byOrg.length);

				processReceiveBuffer(decode(byOrg.length,byOrg));
			}
			break;
			case PTS_MESSAGE:
			{
				Log.d("PictoNet", "receive PTS_MESSAGE");
				// Result at offset 8, type at 12 and text from 16 to the end; result 0x01 shows
				// the text and logs out, 0x21 asks for the gift list, and any other value sends
				// nothing.
				int nResult = getBufferToInt(recvBuffer, 8);
				int nMsgType = getBufferToInt(recvBuffer, 12);
				Log.d("PictoNet", "nMsgType = " + nMsgType);
				int nStart = 16;
				if (nResult == 0x01) {
					Cocos2dxActivity.showMessageBox("Notice", 
						getBufferToString(recvBuffer, nStart, recvBuffer.length-nStart));
					sendPTC_SERVER_LOGOUT_ASK();
				} else if (nResult == 0x21) {
					sendPTC_GIFTBOX_LIST_ASK();
					Log.d("PictoNet", "No Message");
				}
			}
			break;
			case PTS_CHARGE:
			{
				Log.d("PictoNet", "receive PTS_CHARGE");
				int nResult = getBufferToInt(recvBuffer, 8);
				// Every result is handled alike: the session logs out.
				switch (nResult) {
					default :
						sendPTC_SERVER_LOGOUT_ASK();
						break;
				}
			}
			break;
			case PTS_PRE_CHARGE:
			{
				Log.d("PictoNet", "receive PTS_PRE_CHARGE");
				int nResult = getBufferToInt(recvBuffer, 8);

				// Every result is handled alike: the charge request follows.
				switch (nResult) {
					default :
						sendPTC_CHARGE_ASK();
						break;
				}
			}
			break;

			case PTS_GIFTBOX_LIST: 
			{
				Log.d("PictoNet", "");
				// Layout is result at 8, total at 12, count at 16, first entry's sequence at 20, a
				// 12-byte date at 24 and the message from 36; only that first entry is requested.
				int nResult = getBufferToInt(recvBuffer, 8);
				int nTotalCount = getBufferToInt(recvBuffer, 12);
				int nCount = getBufferToInt(recvBuffer, 16);
				Log.d("PictoNet", "nTotalCount = " + nTotalCount + "   nCount = " + nCount);

				if (nTotalCount > 0) {
					giftDate = getBufferToString(recvBuffer, 24, 12);
					giftMsg = getBufferToString(recvBuffer, 36, recvBuffer.length - 36);

					sendPTC_GIFTBOX_RECEIVE_ASK(getBufferToInt(recvBuffer, 20));
				}
				else {
					sendPTC_SERVER_LOGOUT_ASK();
				}
			}
			break;

			case PTS_GIFTBOX_RECEIVE:
			{
				Log.d("PictoNet", "");
						sendPTC_SERVER_LOGOUT_ASK();

						// The item number at offset 16 is passed to the activity and also used as
						// an index into itemNames for the dialog.
						Log.d("PictoNet", "ItemNo : " + getBufferToInt(recvBuffer, 16));
						Cocos2dxActivity.ZPPGFReceiveResult(getBufferToInt(recvBuffer, 16));
				Cocos2dxActivity.showMessageBox("Gift arrived", 
					"Date : " + giftDate + "\nMessage : " + giftMsg + "\nGift : " + itemNames[getBufferToInt(recvBuffer, 16)]);
			}
			break;
			case PTS_ECHO_TEST:
			{
				// The echoed packet goes through sendBufferedMessage, so it is encrypted and
				// wrapped in a new envelope before it is sent back.
				sendBufferedMessage(recvBuffer);
			}
			break;
			case PTS_ERROR: 
			{
				// Only logged; nothing is sent, so the connection stays open until the server
				// sends more or closes it.
				Log.d("PictoNet", "ErrorCode = " + Integer.toHexString(getBufferToInt(recvBuffer, 8)));
			}
			break;
			default:
				Log.d("PictoNet", "nCode = 0x" + Integer.toHexString(nCode));
		}
	}

	/**
	 * Encrypts as many bytes as the packet's own length field names, then adds an 8-byte header
	 * with the new total and PTS_ENC2; an 8-byte logout becomes 16 bytes of ciphertext and a
	 * 24-byte packet; write errors are only logged.
	 */
	void sendBufferedMessage(byte[] sendBuffer) {

		byte[] temp = encode(getBufferToInt(sendBuffer, 0),sendBuffer);
		byte[] nSendBuffer = new byte[temp.length+8];
		int nOffset = 0;
		nOffset = setIntToBuffer(nSendBuffer, nOffset, temp.length+8);
		nOffset = setIntToBuffer(nSendBuffer, nOffset, PTS_ENC2);

		System.arraycopy(temp, 0, nSendBuffer, 8, temp.length);

		try {
			output.write(nSendBuffer);
			output.flush();
		} catch (Exception e) { 
			Log.d("PictoNet", e.toString());
		}
	}

	void sendPTC_SERVER_CONNECT_ASK() {
		Log.d("PictoNet", "sendPTC_SERVER_CONNECT_ASK");
		// 84 bytes: the 8-byte header, a 20-byte game id, four ints and two 20-byte strings.
		byte[] sendBuffer = new byte[84];
		int nOffset = 0;

		nOffset = setIntToBuffer(sendBuffer, nOffset, 84);
		nOffset = setIntToBuffer(sendBuffer, nOffset, PTS_SERVER_CONNECT);
		nOffset = setStringToBuffer(sendBuffer, nOffset, gameID, 20);
		nOffset = setIntToBuffer(sendBuffer, nOffset, 120);
		nOffset = setIntToBuffer(sendBuffer, nOffset, nCarrierPlatformType);
		nOffset = setIntToBuffer(sendBuffer, nOffset, 21);
		nOffset = setIntToBuffer(sendBuffer, nOffset, 0);
		nOffset = setStringToBuffer(sendBuffer, nOffset, phonenumber, 20);
		nOffset = setStringToBuffer(sendBuffer, nOffset, "", 20);
			
		sendBufferedMessage(sendBuffer);
	}

	void sendPTC_SERVER_CONNECT2_ASK() {
		Log.d("PictoNet", "sendPTC_SERVER_CONNECT2_ASK");
		// 104 bytes: the 8-byte header, a 20-byte game id, four ints and the stored user id
		// written into three 20-byte fields.
		byte[] sendBuffer = new byte[104];
		int nOffset = 0;

		nOffset = setIntToBuffer(sendBuffer, nOffset, 104);
		nOffset = setIntToBuffer(sendBuffer, nOffset, PTS_SERVER_CONNECT2);
		nOffset = setStringToBuffer(sendBuffer, nOffset, gameID, 20);
		nOffset = setIntToBuffer(sendBuffer, nOffset, 100);	//100
		nOffset = setIntToBuffer(sendBuffer, nOffset, nCarrierPlatformType);
		nOffset = setIntToBuffer(sendBuffer, nOffset, 21);
		nOffset = setIntToBuffer(sendBuffer, nOffset, 0);
		Log.d("PictoNet",Cocos2dxActivity.pictoAndroidUserId);
		nOffset = setStringToBuffer(sendBuffer, nOffset, Cocos2dxActivity.pictoAndroidUserId, 20);
		nOffset = setStringToBuffer(sendBuffer, nOffset, Cocos2dxActivity.pictoAndroidUserId, 20);
		nOffset = setStringToBuffer(sendBuffer, nOffset, Cocos2dxActivity.pictoAndroidUserId, 20);
			
		sendBufferedMessage(sendBuffer);
    }

	void sendPTC_SERVER_LOGOUT_ASK() {
		// Clearing bRetry marks the session as ending by request, so run shows no dialog after the
		// logout reply closes the loop.
		bRetry = false;
		Log.d("PictoNet", "sendPTC_SERVER_LOGOUT_ASK");
		byte[] sendBuffer = new byte[8];
		int nOffset = 0;

		nOffset = setIntToBuffer(sendBuffer, nOffset, 8);
		nOffset = setIntToBuffer(sendBuffer, nOffset, PTS_SERVER_LOGOUT);
			
		sendBufferedMessage(sendBuffer);
	}

	void sendPTC_SMS_RECEIVE_ASK() {
		Log.d("PictoNet", "sendPTC_SMS_RECEIVE_ASK");
		byte[] sendBuffer = new byte[8];
		int nOffset = 0;

		nOffset = setIntToBuffer(sendBuffer, nOffset, 8);
		nOffset = setIntToBuffer(sendBuffer, nOffset, PTS_SMS_RECEIVE);
			
		sendBufferedMessage(sendBuffer);
	}

	void sendPTC_MESSAGE_ASK() {
		Log.d("PictoNet", "sendPTC_MESSAGE_ASK");
		byte[] sendBuffer = new byte[12];
		int nOffset = 0;

		nOffset = setIntToBuffer(sendBuffer, nOffset, 12);
		nOffset = setIntToBuffer(sendBuffer, nOffset, PTS_MESSAGE);
		nOffset = setIntToBuffer(sendBuffer, nOffset, 0);
			
		sendBufferedMessage(sendBuffer);
	}

	void sendPTC_GIFTBOX_LIST_ASK() {
		Log.d("PictoNet", "");
		byte[] sendBuffer = new byte[12];
		int nOffset = 0;

		nOffset = setIntToBuffer(sendBuffer, nOffset, 12);
		nOffset = setIntToBuffer(sendBuffer, nOffset, PTS_GIFTBOX_LIST);
		nOffset = setIntToBuffer(sendBuffer, nOffset, 1);
			
		sendBufferedMessage(sendBuffer);
	}

	void sendPTC_GIFTBOX_RECEIVE_ASK(int nSEQ) {
		Log.d("PictoNet", "" + nSEQ);
		byte[] sendBuffer = new byte[12];
		int nOffset = 0;

		nOffset = setIntToBuffer(sendBuffer, nOffset, 12);
		nOffset = setIntToBuffer(sendBuffer, nOffset, PTS_GIFTBOX_RECEIVE);
		nOffset = setIntToBuffer(sendBuffer, nOffset, nSEQ);
			
		sendBufferedMessage(sendBuffer);
	}

	void sendPTC_CHARGE_ASK() {
		Log.d("PictoNet", "sendPTC_CHARGE_ASK");
		// 536 bytes: the 8-byte header, four ints and a 512-byte zero-filled string.
		byte[] sendBuffer = new byte[536];
		int nOffset = 0;

		nOffset = setIntToBuffer(sendBuffer, nOffset, 536);
		nOffset = setIntToBuffer(sendBuffer, nOffset, PTS_CHARGE);
		nOffset = setIntToBuffer(sendBuffer, nOffset, itemTypes[itemNo]);
		nOffset = setIntToBuffer(sendBuffer, nOffset, itemIndexes[itemNo]);
		nOffset = setIntToBuffer(sendBuffer, nOffset, 1);
		nOffset = setIntToBuffer(sendBuffer, nOffset, 0);
		nOffset = setStringToBuffer(sendBuffer, nOffset, "", 512);

		sendBufferedMessage(sendBuffer);
	}
	
	void sendPTC_PRE_CHARGE_ASK() {
		Log.d("PictoNet", "");
		// 20 bytes: the 8-byte header, the item's type, its index and a count of 1.
		byte[] sendBuffer = new byte[20];
		int nOffset = 0;

		nOffset = setIntToBuffer(sendBuffer, nOffset, 20);
		nOffset = setIntToBuffer(sendBuffer, nOffset, PTS_PRE_CHARGE);
		nOffset = setIntToBuffer(sendBuffer, nOffset, itemTypes[itemNo]);
		nOffset = setIntToBuffer(sendBuffer, nOffset, itemIndexes[itemNo]);
		nOffset = setIntToBuffer(sendBuffer, nOffset, 1);

		sendBufferedMessage(sendBuffer);
	}

	void sendPTC_CHARGE_FAIL_ASK() {
		Log.d("PictoNet", "sendPTC_CHARGE_FAIL_ASK");
		// The fields written fill 32 of the 36 bytes, and the last 4 stay zero as allocated.
		byte[] sendBuffer = new byte[36];
		int nOffset = 0;

		nOffset = setIntToBuffer(sendBuffer, nOffset, 36);
		nOffset = setIntToBuffer(sendBuffer, nOffset, 0x010000F4);
		nOffset = setIntToBuffer(sendBuffer, nOffset, itemTypes[itemNo]);
		nOffset = setIntToBuffer(sendBuffer, nOffset, itemIndexes[itemNo]);
		nOffset = setIntToBuffer(sendBuffer, nOffset, 1);
		nOffset = setStringToBuffer(sendBuffer, nOffset, "", 12);

		sendBufferedMessage(sendBuffer);
	}
}
