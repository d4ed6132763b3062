/*
 * Synchronizes family messages, users and links between the local database and the server through
 * static methods that share one ExtractorFamily instance and open and close it around their work.
 * sendMessages creates that instance when it is missing, and sendUpdatedMessages and
 * getMessagesAndUsers use it without creating it, so sendMessages must run first in the process.
 * getMessagesAndUsers queues received messages that carry an image in a shared static list, which
 * downloadPics walks to fetch each picture. downloadPics is an instance method because this object
 * is the listener given to DownloadFile. The static internet flag records whether the last fetch
 * returned a readable JSON reply.
 */
package com.teltano.family.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.teltano.family.dao.ExtractorFamily;
import com.teltano.family.models.Link;
import com.teltano.family.models.Message;
import com.teltano.family.models.User;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.teltano.stimart.common.server.DownloadFile;
import com.teltano.stimart.common.server.DownloadFileInterface;
import com.teltano.stimart.utils.StimartConnectionConstants;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.Http;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Exchanges family messages, users and links with the server:
 * - sendMessages(): sends the new messages written locally
 * - sendUpdatedMessages(): notifies the server of messages that have been checked
 * - getMessagesAndUsers(): gets messages, users and links for this user and stores the new ones locally
 */
public class HTTPRequest implements DownloadFileInterface
{
    private static final String TAG = "HTTPRequest";
    /**
     * Shared by every static method here and created only in sendMessages, so the other sync
     * methods need sendMessages to have run first.
     */
    static ExtractorFamily extractor;
    /**
     * Set to true when getMessagesAndUsers can parse the reply as a JSON object and false when it
     * cannot; it is false until the first call.
     */
    public static boolean internet;
    /**
     * getMessagesAndUsers adds every received message with a non-empty image URL, whether or not
     * it is new, and downloadPics downloads one file per entry.
     */
    static List<Message> messagesPicturesToDownload = new ArrayList<Message>();
    private static Thread threadDownload;
    /**
     * Read once, when the class is loaded, so later changes to the resource manager's path are not
     * seen here.
     */
    public static final String IMAGE_SAVE_PATH = AppResourcesManager.getAppResourcesManager().getPathImagesFamily();

    /**
     * Pixel length given to the longer side of an uploaded image; the shorter side is scaled to
     * keep the aspect ratio.
     */
    protected static int maxSizePhoto = 800;

    /**
     * The download callbacks are empty, so the success, failure and progress of downloadPics are
     * not acted on here.
     */
    @Override
    public void onDownloadSuccess() {
    }

    @Override
    public void onDownloadFailure(Exception e) {
    }

    @Override
    public void onDownloadProgress(long downloadedBytes, int tailleServeur) {

    }

    /**
     * Builds one download URL per queued message from its server id and saves the picture as
     * <serverId>.jpg in IMAGE_SAVE_PATH, using a single DownloadFile with this object as its
     * listener.
     */
    public void downloadPics() throws Exception {
            android.util.Log.i("HTTPRequest download pictures", "start");
            AppManager.getAppManager();
            String saveDirectory = IMAGE_SAVE_PATH;
            Log.d("downloadPics", saveDirectory);
            DownloadFile downloadPictures = new DownloadFile(this, saveDirectory);
            for (Message message : messagesPicturesToDownload) {
                String messageServerId = message.getServerId().toString();
                String urlPic = StimartConnectionConstants.urlDownloadPath(messageServerId);
                android.util.Log.d("HTTPRequest download picture", urlPic);
                downloadPictures.downloadFileByUrl(urlPic, messageServerId + ".jpg");
            }
    }

    /**
     * Sends to the server the local messages that have no server id yet (with a scaled image if any),
     * then stores the server id returned for each message locally.
     */
    public static void sendMessages(Context context) {
        Log.v("HTTPRequest", "sendMessages");
        // Lazily creates the shared extractor that sendUpdatedMessages and getMessagesAndUsers
        // also rely on.
        if(extractor == null) {
            extractor = new ExtractorFamily(context);
        }
        extractor.open();
        // Picks local messages with fromUser2Person "F" that have no server id yet; storing the id
        // after a good reply removes a message from this set, so one whose upload fails is picked
        // again on the next call.
        List<Message> messages = extractor.getMessageList("serverId is null AND fromUser2Person LIKE \"F\" ");
        for (Message message : messages) {
            Log.i("HTTPRequest sendNewMessages", "send new message");
            String urlSendMessage = StimartConnectionConstants.urlSendMessage();
            android.util.Log.d("HTTPRequest sendNewMessages", "(send new message)URL IMAGE : " + message.getUrlImageServer());
            Uri uri = Uri.parse(message.getUrlImageServer());
            //get the image
            Bitmap bitmap = null;
            ByteArrayOutputStream streamThumbnail = null;
            // getUrlImageServer must not be null here, since Uri.parse and equals are called on
            // it; an empty URL means the message has no image.
            if(!message.getUrlImageServer().equals("")){
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 2 decodes at half the width and height, a quarter of the
                    // pixels, to save memory; an OutOfMemoryError leaves bitmap null and the
                    // message is sent without a file.
                    options.inSampleSize = 2;
                    bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Log.i("HTTPRequest sendNewMessages", "OUT OF MEMORY");
                }
                if(bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int size;
                    // The longer side becomes maxSizePhoto, with integer division: a 1600x1200
                    // decode gives size = 800*1200/1600 = 600, so 800x600, and a 1000x2000 one
                    // gives 400x800. Smaller images are enlarged, so 400x300 also becomes 800x600.
                    if (width > height) {
                        size = maxSizePhoto * height / width;
                        width = maxSizePhoto;
                        height = size;
                    } else {
                        size = maxSizePhoto * width / height;
                        height = maxSizePhoto;
                        width = size;
                    }
                    Bitmap bitmap_scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
                    streamThumbnail = new ByteArrayOutputStream();
                    // PNG is lossless, so compress ignores the quality value 0.
                    bitmap_scaled.compress(Bitmap.CompressFormat.PNG, 0, streamThumbnail);
                }
            }
            try {
                // The request is built in this order: connectForMultipart, the form parts, the
                // optional file part, finishMultipart, then getResponse.
                HTTPClient continuationRequest = new HTTPClient(urlSendMessage);
                continuationRequest.connectForMultipart();
                continuationRequest.addFormPart("receiverUserId", message.getUserId());
                continuationRequest.addFormPart("objectMessage", message.getObjetMessage());
                continuationRequest.addFormPart("message", message.getMessage());
                continuationRequest.addFormPart("senderPersonId", message.getPersonId());
                continuationRequest.addFormPart("fromUser2Person", message.getFromUser2Person());
                continuationRequest.addFormPart("date", message.getDateStrEN());
                continuationRequest.addFormPart("checked", message.getChecked());
                continuationRequest.addFormPart("directory", "family/content/img");
                // The file part is added only when the image was decoded and scaled; otherwise
                // only the text fields are sent.
                if(!message.getUrlImageServer().equals("")&& streamThumbnail != null){
                    continuationRequest.addFilePart("file", "mobileTeltanoFamily.png", streamThumbnail.toByteArray());
                }

                continuationRequest.finishMultipart();
                String serverResponse = continuationRequest.getResponse();
                Log.d("HTTPRequest sendMessages ", "server response : " + serverResponse);
                org.json.JSONObject jsonObject = null;
                try {
                    jsonObject = new org.json.JSONObject(serverResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If the reply is not JSON or has no serverId, nothing is stored, so the message
                // keeps a null server id and is sent again next time.
                if (jsonObject != null) {
                    // This is a new message
                        try {
                            String messageId = jsonObject.getString("serverId");
                            Log.i("HTTPRequest sendMessages", "serverId :" + messageId);
                            // store the server id locally (send to server is ok)
                            extractor.setServerId(message, messageId);
                            Log.d("HTTPRequest sendMessages", "messageUpdated :" + message.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        extractor.close();
        Log.e("sendMessages", "send finished");
    }


    /**
     * Notifies the server of the received messages that have been checked,
     * and marks them as checked on the server in the local DB when the server answers.
     */
    public static void sendUpdatedMessages(Context context) {
        android.util.Log.i("HTTPRequest", "in sendUpdatedMessages");
        List<Message> messages = new ArrayList<Message>();
        // Relies on the extractor having been created by sendMessages.
        extractor.open();
        // Selects received messages (fromUser2Person "T") that are marked checked locally and
        // sends one update request per message, keyed by its server id.
        messages = extractor.getMessageList("fromUser2Person LIKE \"T\" AND checked LIKE \"T\"");
        for (int i = 0; i < messages.size(); i++) {
            Message m = messages.get(i);
            String urlCheckedMessage = StimartConnectionConstants.urlUpdateMessage(m.getServerId());
            android.util.Log.d("sendUpdatedMessages", "path : " + urlCheckedMessage);
            String str = Http.queryServer(urlCheckedMessage);
            // A null or empty reply leaves the message unchanged locally.
            if ((str != null) && !str.equals("")) {
                android.util.Log.d("sendUpdatedMessages", "serverResponse : " + str);
                org.json.JSONObject jsonObject;
                try {
                    jsonObject = new org.json.JSONObject(str);
                    try {
                        // setCheckedServer runs only when the reply contains a messageId key; its
                        // value is only logged.
                        String messageId = jsonObject.getString("messageId");
                        android.util.Log.d(" sendUpdatedMessages", "server message id :" + messageId);
                        extractor.setCheckedServer(m);
                        android.util.Log.i(" sendUpdatedMessages", "messageUpdated :" + m.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        extractor.close();

        messages.clear();
        android.util.Log.i("HTTPRequest", "sendUpdateMessages finished");
    }

    /**
     * Gets the messages, users and links of this user from the server:
     * - new messages are stored locally, and those with an image are queued for download
     * - known messages now checked are marked as checked on the server locally
     * - new users and links are stored locally
     * Sets internet to false when the server response can't be read.
     */
    public static void getMessagesAndUsers(Context context) {
        android.util.Log.i("TAG", "in getMessagesAndUsers");
        String urlGetMessage = StimartConnectionConstants.urlGetMessagesAndUsers();
        android.util.Log.e("getpath", urlGetMessage);
        // The whole sync rests on this single request; its reply must be a JSON object with
        // optional messages, users and links arrays.
        String getMessage = Http.queryServer(urlGetMessage);
        // A null server reply (no connection) is logged and read as the text "null", which is not a
        // JSON object, so the JSON catch below sets internet to false.
        android.util.Log.e("getresponse", String.valueOf(getMessage));
        // Opened before parsing and closed at the end, after both the success path and the caught
        // JSONException.
        extractor.open();
        org.json.JSONObject jsonMessage = null;
        try {
            // Only a failure of this top-level parse sets internet to false; errors in single
            // array items are caught inside each loop and skip just that item.
            jsonMessage = new org.json.JSONObject(String.valueOf(getMessage));
            android.util.Log.i("HTTPRequest", "INTERNET");
            internet = true;
            // optJSONArray returns null when the key is missing or not an array, so each of the
            // three sections is skipped on its own.
            org.json.JSONArray jsonArrayMessage = jsonMessage.optJSONArray("messages");
            if (jsonArrayMessage != null) {
                Log.d("getMessagesAndUsers", "jsonArray messages :" + jsonArrayMessage.toString());
                int len = jsonArrayMessage.length();
                android.util.Log.e("len users", String.valueOf(len));
                for (int i = 0; i < len; i++) {
                    org.json.JSONObject jsonObject;
                    try {
                        jsonObject = jsonArrayMessage.getJSONObject(i);
                        Message message = new Message(jsonObject);
                        String urlImage = message.getUrlImageServer();
                        // Queued before the duplicate check, so a known message with an image is
                        // queued again on every call.
                        if (urlImage != null && !urlImage.equals("")) {
                            messagesPicturesToDownload.add(message);
                        }
                        // New messages are inserted as received; an existing one is only updated,
                        // and only when the server reports it as checked.
                        if (!existMessageServerId(message)) {
                            android.util.Log.v("HTTPRequest getMessagesAndUsers", "getMessages() - add message ok");
                            extractor.insertMessage(message);
                        } else {
                            if (message.isChecked()) {
                                android.util.Log.v("HTTPRequest getMessagesAndUsers", "getMessages() - update message ok");
                                extractor.setCheckedServer(extractor.getMessageWithServerId(message.getServerId()));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            org.json.JSONArray jsonArrayUsers = jsonMessage.optJSONArray("users");
            if (jsonArrayUsers != null) {
                Log.d("getMessagesAndUsers", "jsonArray users : " + jsonArrayUsers.toString());
                int len = jsonArrayUsers.length();
                android.util.Log.e("len", String.valueOf(len));
                for (int i = 0; i < len; i++) {
                    org.json.JSONObject jsonObject;
                    try {
                        jsonObject = jsonArrayUsers.getJSONObject(i);
                        User user = null;
                        user = new User(jsonObject);
                        // Users are only inserted; a user already stored with the same server id
                        // is left as it is.
                        if (!existUserServerId(user)) {
                            android.util.Log.v("HTTPRequest getMessagesAndUsers", "getUsers() - add users ok");
                            extractor.insertUser(user);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            org.json.JSONArray jsonArrayLinks = jsonMessage.optJSONArray("links");
            if (jsonArrayLinks != null) {
                Log.d("getMessagesAndUsers", "jsonArray  links : " + jsonArrayLinks.toString());
                int len = jsonArrayLinks.length();
                android.util.Log.d("len links", String.valueOf(len));
                for (int i = 0; i < len; i++) {
                    org.json.JSONObject jsonObject;
                    try {
                        jsonObject = jsonArrayLinks.getJSONObject(i);
                        Link link = new Link(jsonObject);
                        // Links follow the same rule as users: only unknown server ids are
                        // inserted.
                        if (!existLinkServerId(link)) {
                            android.util.Log.v("HTTPRequest getMessagesAndUsers", "getLinks() - add links ok");
                            extractor.insertLink(link);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            android.util.Log.i("HTTPRequest", "PAS INTERNET");
            internet = false;
        }

        extractor.close();

    }

    /**
     * The three exist methods look a record up by its server id in the shared extractor and return
     * true when a local row is found.
     */
    public static boolean existMessageServerId(Message message) {
        Message messageExtract = extractor.getMessageWithServerId(message.getServerId());
        return messageExtract != null;
    }

    public static boolean existUserServerId(User user) {
        User userExtract = extractor.getUserWithServerId(user.getServerId());
        return userExtract != null;
    }

    public static boolean existLinkServerId(Link link) {
        Link linkExtract = extractor.getLinkWithServerId(link.getServerId());
        return linkExtract != null;
    }
}
