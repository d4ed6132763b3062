/*
 * Handles the current person's profile picture. A bitmap set with setPicture can be cropped to a
 * square and saved as a JPEG in app storage, or uploaded to the server as a multipart form. The
 * saved path is kept under the "picturePath" default preference, which getPictureFromLocal reads
 * back when no bitmap is held. savePictureLocally sets pictureName, which sendPictureToServer uses
 * as the upload file name, so saving should come first.
 */
package com.teltano.games.legacy.common.models;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import com.teltano.family.utils.HTTPClient;
import com.teltano.stimart.common.models.Person;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.tools.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ProfilePicture {
    /**
     * Side, in pixels, of the square that larger pictures are cut down to.
     */
    private static int minDimen = 300;
    private Bitmap picture;
    private String pictureName;
    private String picturePath;
    private Context context;


    public ProfilePicture(Context context){
        this.context = context;
    }

    public void savePictureLocally() {
        // With no bitmap set, nothing is written and no path is stored.
        if (picture == null)
            return;
        // The bitmap is shrunk and cropped before writing, so the stored file holds the square
        // version.
        resizeProfilePicture();

        String path = context.getFilesDir().getPath() + "/profilePictures/";
        File file = new File(path);
        file.mkdir();
        Log.d("saveDir","path = "+ path);
        // The name depends only on the current person's server id, so each save for the same
        // person overwrites the previous file.
        pictureName = "FamilyJoe_" + Person.currentPerson.getServerId() + ".jpeg";
        file = new File (file, pictureName);
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            // Writes at JPEG quality 100. A write failure is only logged, and the scan below still
            // runs.
            picture.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // The path is stored only when the scan callback fires, so picturePath may still hold an
        // old value right after this method returns.
        MediaScannerConnection.scanFile(this.context,
                new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                        setPicturePath(path);
                    }
                });

    }

    private void setPicturePath(String path){
        this.picturePath = path;
        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("picturePath", path).apply();
    }

    /**
     * Resolves a content Uri to a file path through MediaStore and stores it. When it cannot be
     * resolved, the stored value is "Not found".
     */
    public void setPicturePath (Context context, Uri pUri){
        this.picturePath =  getPath(context, pUri);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("picturePath", this.picturePath).apply();
    }

    /**
     * Uploads the in-memory bitmap with the person id and device serial. It returns the server
     * response, or null if any step throws.
     */
    public String sendPictureToServer() {
        String answer;
        try {
            // create byteArrayOutputStream
            ByteArrayOutputStream bs = new ByteArrayOutputStream();

            // save bitmap in ByteArrayOutputStream
            picture.compress(Bitmap.CompressFormat.JPEG, 100, bs);

            // create httpclient
            String addPictureURL = ConnectionConstants.BASE_URL + "&service=addPersonPhoto";
            HTTPClient httpclient = new HTTPClient(addPictureURL);

            // add personId and photo to the httpclient
            httpclient.connectForMultipart();

            httpclient.addFormPart("personId", String.valueOf(Person.currentPerson.getServerId()));

            httpclient.addFormPart("serialNumber", AppManager.getAppManager(context).getSerialNumberOrAndroidId());

            httpclient.addFilePart("photo", pictureName, bs.toByteArray());

            httpclient.finishMultipart();

            Log.d("SendPicture", "sendPictureToServer: "+addPictureURL);

            Log.d("ResponsePicture", httpclient.getResponse());

            answer = httpclient.getResponse();

            return answer;

        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Only the shorter side above minDimen triggers work. Example: width 800, height 600 gives
     * newWidth 800*300/600 = 400, a resize to 400x300, then a crop at x (400-300)/2 = 50, y 0, to
     * 300x300. Square bitmaps or ones with a shorter side of 300 or less are left unchanged.
     */
    private void resizeProfilePicture() {
        int height = picture.getHeight();
        int width = picture.getWidth();
        Log.d("Bitmap Size before", "size h: "+picture.getHeight());
        Log.d("Bitmap Size before", "size w: "+picture.getWidth());
        if(height < width && height > minDimen) {
            int newWidth = width * minDimen / height;
            picture = BitmapUtils.getResizedBitmap(picture, newWidth, minDimen);
            int newHeight = picture.getHeight();
            Log.d("Bitmap Size resize","size h: "+picture.getHeight());
            Log.d("Bitmap Size resize","size w: "+picture.getWidth());
            picture = Bitmap.createBitmap(picture, (newWidth-minDimen)/2, (newHeight-minDimen)/2, minDimen, minDimen);
        } else if (width < height && width > minDimen) {
            int newHeight = height * minDimen / width;
            picture = BitmapUtils.getResizedBitmap(picture, minDimen, newHeight);
            int newWidth = picture.getWidth();
            Log.d("Bitmap Size resize","size h: "+picture.getHeight());
            Log.d("Bitmap Size resize","size w: "+picture.getWidth());
            picture = Bitmap.createBitmap(picture, (newWidth-minDimen)/2, (newHeight-minDimen)/2, minDimen, minDimen);
        }
        Log.d("Bitmap Size","size h: "+picture.getHeight());
        Log.d("Bitmap Size","size w: "+picture.getWidth());
    }


    /**
     * A decoded file is returned without being stored in the picture field. The result is null
     * when no path was ever saved.
     */
    public Bitmap getPictureFromLocal() {
        if (this.picture != null)
            return this.picture;
        String filePath = PreferenceManager.getDefaultSharedPreferences(this.context).getString("picturePath", null);
        if (filePath == null)
            return null;
        else {
            File imgFile = new  File(filePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap pic = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
            return pic;
        }
    }

    /**
     * Reads the DATA column of the first row, and returns "Not found" when the cursor is null,
     * empty or the column is null.
     */
    private String getPath(Context context, Uri uri){

        String result = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if(cursor != null){
            if ( cursor.moveToFirst( ) ) {
                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        if(result == null) {
            result = "Not found";
        }
        return result;
    }

    public Bitmap getPicture() {
        return picture;
    }

    public String getPictureName() {
        return pictureName;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicture(Bitmap picture) {
        this.picture = picture;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }
}
