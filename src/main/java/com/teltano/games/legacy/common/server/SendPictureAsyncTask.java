/*
 * Uploads a profile picture off the main thread and reports the outcome to a SendPictureInterface.
 * doInBackground returns whatever sendPictureToServer gives, and onPostExecute calls onSuccess
 * only for the exact string "OK" and onError with the reply otherwise.
 */
package com.teltano.games.legacy.common.server;

import android.os.AsyncTask;
import android.util.Log;

import com.teltano.games.legacy.common.models.ProfilePicture;

public class SendPictureAsyncTask extends AsyncTask<Void,Void,String> {

    private SendPictureInterface requester;
    private ProfilePicture profilePicture;

    public SendPictureAsyncTask(SendPictureInterface requester, ProfilePicture profilePicture){
        this.requester = requester;
        this.profilePicture = profilePicture;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(Void ... params) {
        return this.profilePicture.sendPictureToServer();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        Log.d("SendPictureAsyncTask", "result : "+result);
        // A null reply throws on equals and is reported as onError("exception").
        try {
            if(result.equals("OK")){
                this.requester.onSuccess(result);
            }else{
                this.requester.onError(result);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            this.requester.onError("exception");
        }
    }
}
