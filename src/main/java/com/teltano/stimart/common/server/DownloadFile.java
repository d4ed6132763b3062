/*
 * Streams a URL's body into a file under a directory prepared at construction, reporting progress
 * and completion to a DownloadFileInterface callback. downloadFileByUrl copies the body in chunks.
 * When the response is XML or JSON, it then reads the saved file back and turns an XML body, or a
 * non-empty JSON "error" field, into an exception instead of signalling success.
 */
package com.teltano.stimart.common.server;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class DownloadFile{

	private static final String TAG = "DownloadFile";
	
	private String savePath;
	private DownloadFileInterface requester;
	
	private static final int TIME_OUT_CONNECTION 	= 5000;  // délai d'attente connexion
	private static final int TIME_OUT_SOCKET 		= 120000; // délai d'attente socket
	
	/**
	 * Prepares savePath at once so later downloads can write into it; the directory is only made
	 * when external storage is mounted.
	 */
	public DownloadFile(DownloadFileInterface requester, String savePath) {
		Log.d(TAG, "DownloadFile");
		this.requester = requester;
		this.savePath = savePath;
		createSDCardDir();
	}
	
	public void downloadFileByUrl(String myURL, String name) throws Exception {
		Log.d(TAG, "downloadFileByUrl: " + myURL);
		URL url = new URL(myURL);
		URLConnection ucon = url.openConnection();
		ucon.connect();
		String contentType = ucon.getContentType();
		Log.d(TAG, String.format("downloadFileByUrl: content-type = %s", contentType));
		int lengthOfFile = ucon.getContentLength();
		Log.d(TAG, String.format("downloadFileByUrl: lengthOfFile = %s", lengthOfFile));
		InputStream in = new BufferedInputStream(ucon.getInputStream(), 8192);
		// The file is named by the caller; an existing file with that name is overwritten by
		// FileOutputStream.
		File file = new File(savePath + File.separator + name);
		FileOutputStream out = new FileOutputStream(file);
		byte buf[] = new byte[100 * 1024];
		long total = 0;
		int len;
		// Progress is reported once per chunk with the running total and the announced length.
		// getContentLength gives -1 when the server sends no length, so callers can receive -1 as
		// the total.
		while ((len = in.read(buf)) != -1) {
			total += len;
			requester.onDownloadProgress(total, lengthOfFile);
			out.write(buf, 0, len);
		}
		out.flush();
        out.close();
        in.close();

        // Only XML and JSON bodies are inspected. An XML body is always thrown as the error
        // message, while JSON fails only on a non-empty "error" field: {"error":"x"} throws "x",
        // and {} reaches onDownloadSuccess.
        if (contentType.startsWith("text/xml") || contentType.startsWith("application/json")) {
			// The message is rebuilt from the saved file, one char per byte.
			StringBuilder sb = new StringBuilder((int) total);
			InputStream fin = new BufferedInputStream(new FileInputStream(file), 8192);
			int c;
			while ((c = fin.read()) != -1) {
				sb.append((char) c);
			}
			fin.close();
			String message = sb.toString();
			Log.d(TAG, String.format("downloadFileByUrl: message = %s", message));

			if(contentType.startsWith("text/xml")){
				throw new Exception(message);
			}

			JSONObject jsonObj = new JSONObject(message);
			String error = jsonObj.optString("error");
			if(!error.equals("")){
				throw new Exception(error);
			}
		}
		requester.onDownloadSuccess();
	}
	
	/**
	 * Does nothing when storage isn't mounted or the directory already exists; a failing mkdirs is
	 * only logged.
	 */
	public void createSDCardDir() {
		Log.d(TAG, "createSDCardDir()");
        Log.d("createSDCardDir", this.savePath);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	File sdcardDir = new File(this.savePath);
        	if (!sdcardDir.exists()) {
        		if (sdcardDir.mkdirs()) {
        			Log.i(TAG, "dir don't exist, make dir ok :" + this.savePath);
        		} else {
        			Log.e(TAG, "dir don't exist, error - make dir");
        		}
        	}
        }
    }
		
}
