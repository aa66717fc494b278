/*
 * Sends form-encoded HTTP POST requests from a MIDlet and turns each reply into a String[][] whose
 * row 0 holds a "true"/"false" flag and a message. sendInvite and postScore build requestParams,
 * open the connection on the caller's thread, then start a worker thread that runs run(). The
 * caller polls busy every 500 ms until run() or cancel() clears it. The threads share busy,
 * result, th, c, hasError and errorMessage. The constructor reads application properties and a
 * stored value vc from a record store, creating vc from the current time when none is stored.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ServerRequest implements Runnable {
	/**
	 * Set by openConnection on the caller's thread; run() takes it and resets the field to null,
	 * so the next request opens its own connection.
	 */
	public HttpConnection c = null;
	
	/**
	 * Row 0 is always the status pair; for scores, later rows hold the pairs parsed from the
	 * reply.
	 */
	public String[][] result;
	public String errorMessage = "";
	/**
	 * Set by the callers before the worker starts and cleared as the last step of run() or by
	 * cancel(); the callers spin on it.
	 */
	public boolean busy = false;	

	public int requestType = 0;
	/**
	 * The worker compares its own thread against this field to learn whether it was cancelled or
	 * replaced.
	 */
	public Thread th;
	public String requestParams;

	public String outputData;
	public String[] dataLine;

	public String invite_params;
	public String user_params;
	public String url;
	public String url2;
	public String uid;
	public String gid;
	public String pm;
	public String vc;
	public int rowCount = 0;
	public boolean hasError = false;

	public static final int REQUEST_INVITE_USER = 2;
	public static final int REQUEST_USER_DATA   = 1;

	
	public ServerRequest(MIDlet mid) {
		url = mid.getAppProperty("url");
		url2 = mid.getAppProperty("url2");
		uid = mid.getAppProperty("uid");
		gid = mid.getAppProperty("gid");
		pm = System.getProperty("microedition.platform");
		RecordStore rs = null;
		try {
			// The true flag creates the store if it does not exist yet.
			rs = RecordStore.openRecordStore(String.valueOf(gid) + "UploadScore", true);
			RecordEnumeration re;
			re = rs.enumerateRecords(null, null, true);
			// On an empty store the enumeration has no record, so this throws and control reaches
			// the catch that creates the record.
			int rid = re.nextRecordId();
			ByteArrayInputStream bais1 = new ByteArrayInputStream(rs.getRecord(rid));
			DataInputStream dis1 = new DataInputStream(bais1);
			vc = dis1.readUTF();
			rs.closeRecordStore();
		}catch(Exception e){
			// no stored id yet: create one from the current time and store it
			try {
				ByteArrayOutputStream b1 = new ByteArrayOutputStream();
				DataOutputStream dos1 = new DataOutputStream(b1);
				vc = new Date().getTime() + "";
				dos1.writeUTF(vc);
				dos1.flush();
				dos1.close();
				byte[] buf1 = b1.toByteArray();		
				// If opening the store failed, rs is null here; the inner catch absorbs that, and
				// vc is then kept in memory only.
				rs.addRecord(buf1, 0, buf1.length);
			}catch(Exception ee){
			}
		}finally{
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception ee) {
				}
				rs = null;
			}
		}
		// vc is now either the stored value or the new time-based one, and it is sent with every
		// score request.
		user_params = "&uid=" + uid + "&gid=" + gid + "&pm=" + pm + "&vc=" + vc;
		invite_params = "m=Event&c=FInvite&gid=" + gid + "&uid=" + uid;
	}

	/**
	 * If opening fails, c stays null. run() then clears hasError, the null connection throws
	 * inside run(), and its outer catch reports a connection error.
	 */
	private void openConnection(){
		try {
			// Scores go to url; every other request type goes to url2.
			if (requestType == REQUEST_USER_DATA){
				c = (HttpConnection) Connector.open(url);
			}else{
				c = (HttpConnection) Connector.open(url2);
			}
			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("IF-Modified-Since","20 Nov 2001 16:33:19 GMT");
			c.setRequestProperty("User-Agent","Profile/MIDP-1.0 Configuration/CLDC-1.0");
			c.setRequestProperty("Content-Language","en-US");
			c.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		} catch (IOException ioe) {
			errorMessage = "Connection error.\nPlease try again";
			hasError = true;
		} catch (Exception e) {
			errorMessage = "Connection error.\nPlease try again";
			hasError = true;
		}
	}

	/**
	 * Blocks the calling thread until the worker or cancel() clears busy. If a request is already
	 * running, it returns a wait message without sending anything.
	 */
	public final String[][] sendInvite (String phoneNumber, String message){
		if (!busy) {
			busy = true;
			requestType = REQUEST_INVITE_USER;
			requestParams = 
				invite_params +
				"&fhp=" + urlEncode(phoneNumber) + "&msg=" + urlEncode(message);
			// One row is enough, because an invite reply only yields a status.
			result = new String[1][2]; 
			openConnection();
			th = new Thread(this);
			th.start();
			while(busy){
				try {
					Thread.sleep(500);
				}catch(Exception e){
				}
			}
		}else{
			result = new String[1][2]; 
			result[0][0] = "false";
			result[0][1] = "Connecting. Please wait...";
		}
		return result;
	}

	public final String[][] postScore (int score, int rowCount){
		if (!busy) {
			busy = true;
			requestType = REQUEST_USER_DATA;
			this.rowCount = rowCount;
			requestParams = 
				user_params + 
				"&sc=" + score + "&total=" + rowCount;
			// Row 0 holds the status. Rows 1 to rowCount+1 hold the pairs, so rowCount 3
			// gives 5 rows.
			result = new String[rowCount+2][2]; 
			openConnection();
			th = new Thread(this);
			th.start();
			while(busy){
				try {
					Thread.sleep(500);
				}catch(Exception e){
				}
			}
		}else{
			result = new String[1][2]; 
			result[0][0] = "false";
			result[0][1] = "Connecting. Please wait...";
		}
		return result;
	}

	/**
	 * Form-encodes s for a request body: letters and digits stay, every other UTF-8 byte becomes %XX.
	 */
	private static String urlEncode(String s) {
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (Exception e) {
			// Falls back to the platform default encoding if UTF-8 is rejected.
			bytes = s.getBytes();
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff makes the byte unsigned, so b>>4 always indexes 0 to 15 in the hex
			// table.
			int b = bytes[i] & 0xff;
			if ((b >= '0' && b <= '9') || (b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z')) {
				sb.append((char) b);
			} else {
				sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
			}
		}
		return sb.toString();
	}

	/**
	 * Clearing th makes th differ from run()'s own thread, so run() stops at its next check
	 * without setting busy or filling result. The waiting caller gets this cancel message.
	 */
	public final void cancel() {
		System.out.println("stop");
		th = null;
		busy = false;
		result = new String[1][2];
		result[0][0] = "false";
		result[0][1] = "Connection Cancel...";
		System.out.println("stop!!!");
	}

	public final void run() {
		// a cancelled request returns early and leaves the result untouched
		// The run takes its own thread, connection and streams: a newer request replaces th and c,
		// so a run that was cancelled fails its checks and closes only its own connection.
		Thread thLife = Thread.currentThread();
		HttpConnection c = this.c;
		this.c = null;
		OutputStream os = null;
		InputStream is = null;
		try {
			ByteArrayOutputStream sb;
			hasError = false;
			int ch;
			// Checked before touching the connection, so a request cancelled before its thread ran
			// sends nothing.
			if (th != thLife) return;
			try {
				os = c.openOutputStream();
				if (requestParams != null) {
					os.write(requestParams.getBytes());
					System.out.println("url :" + url + ": params :" + requestParams +":");
				}
			} catch (IOException ioe) {
				errorMessage = "No connection available. Try again.";
			} finally {
				try {
					if (os != null) {
						os.close();
						os = null;
					}
				} catch (IOException ioe) {
				} finally {
					os = null;
				}
			}
			if (th != thLife) return; 

			// Blocks until the server answers; the ownership check that follows discards the
			// answer if the request was cancelled meanwhile.
			int rc = c.getResponseCode();
			if (th != thLife) return; 
			int i;

			if (rc != HttpConnection.HTTP_OK) {
				errorMessage = "connection error. Please try again.";
				hasError = true;
			} else {
				is = c.openInputStream();
	
				if (is == null) {
					errorMessage = "Server connection error. Please try again.";
					hasError = true;
				} else {
					try {
						sb = new ByteArrayOutputStream();
						if (th != thLife) return; 
						// Reads byte by byte until end of stream, then decodes the whole body as
						// UTF-8 at once.
						while ((ch = is.read()) != -1) {
							sb.write(ch);
						}
						if (th != thLife) return; 
						outputData = new String(sb.toByteArray(), "UTF-8");
						System.out.println("return :" + outputData +":");
						if (requestType == REQUEST_INVITE_USER) {
							// An empty reply throws here and is reported through the catch below.
							if (outputData.charAt(0) == '1') {
								result[0][0] = "true";
								result[0][1] = "Successfully Sent";
							} else {
								result[0][0] = "false";
								result[0][1] = "Invite failed";
							}
						} else if (requestType == REQUEST_USER_DATA) {
							// the reply is a '|'-separated list of fields
							int len = outputData.length();
							// There is room for (rowCount+3)*2 fields, which is 12 for
							// rowCount 3. A longer reply overflows and is caught below.
							dataLine = new String[(rowCount + 3) * 2];
							int n = 0;
							for (i = 0; i < (rowCount + 3) * 2; i++) {
								dataLine[i] = "";
							}
							for (i = 0; i < len; i++) {
								if (outputData.charAt(i) != '|') {
									// For example, "1|A|50|B|40" fills dataLine[0]="1", [1]="A",
									// [2]="50", [3]="B", [4]="40". Unfilled fields stay "".
									dataLine[n] = dataLine[n] + outputData.charAt(i);
								} else {
									n++;
								}
							}
							if (th != thLife) return; 
							// A first field of "0" marks a server-side failure, and the second
							// field is then shown as the message.
							if (dataLine[0].equals("0")) {
								hasError = true;
								errorMessage = dataLine[1];
							}
						}
						if (th != thLife) return; 
					} catch (Exception e) {
						if (th != thLife) return;
						errorMessage = "Out of memory. Close the application and try again.";
						hasError = true;
					}
				}
			}
		} catch (IOException ioe) {
			if (th != thLife) return;
			errorMessage = "Connection error. Please try again";
			hasError = true;

		} catch (Exception e) {
			if (th != thLife) return;
			errorMessage = "Connection error. Please try again";
			hasError = true;

		} finally {
			// Closing runs on every path, including the early returns of a cancelled run, because
			// they sit inside this try.
			try {
				if (c != null) {
					c.close();
					c = null;
				}
				if (is != null) {
					is.close();
					is = null;
				}
				if (os != null) {
					os.close();
					os = null;
				}
			} catch (Exception e) {
			}
		}
		if (th != thLife) return;
		if (hasError) {
			result[0][0] = "false";
			result[0][1] = errorMessage;
		}else if (requestType == REQUEST_USER_DATA) {
			result[0][0] = "true";
			result[0][1] = "";
			// Row i+1 takes fields 1+2i and 2+2i, so i=0 reads fields 1 and 2. With rowCount 3, i
			// runs 0 to 3 and reads up to field 8, and a shorter reply leaves "" in those rows.
			for (int i = 0; i < rowCount+1; i++) {
				try {
					result[i+1][0] = dataLine[1+i*2];
					result[i+1][1] = dataLine[2+i*2];
				} catch (Exception e) {
					result[i+1][0] = "-";
					result[i+1][1] = "0";
				}
			}
		}
		// Cleared last, so the polling caller only returns after result is fully written.
		busy = false;
	}
}
