/*
 * Shows the open message's sender name, subject, text and any attached picture, and offers reply,
 * zoom and full-screen actions. Its content comes only from the static Message.currentMessageOpen
 * and User.currentUserOpen, so both must be set before the fragment is created, as the list click
 * handler does. Tapping the picture opens DisplayFullScreenPictureFragment, and the answer button
 * opens WriteMessageFragment. The two zoom buttons switch both text views between two fixed sizes.
 */
package com.teltano.family;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.family.models.Message;
import com.teltano.family.models.User;
import com.teltano.stimart.common.models.AppResourcesManager;

import java.io.File;

public class DisplayMessageFragment extends Fragment {
    private static final String TAG = "DisplayMessageFragment";

    String firstname;
    String name;
    String objetMessage;
    String message;
    String urlImg;
    public String IMAGE_SAVE_PATH;
    String serverIdMessage;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "DisplayMessageFragment");

        View view = inflater.inflate(R.layout.family_display_message_layout, container, false);

        // IMAGE
        IMAGE_SAVE_PATH = AppResourcesManager.getAppResourcesManager().getPathImagesFamily();
        ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
        final TextView messageTxt = (TextView) view.findViewById(R.id.item_txtMessage);
        // This view receives the subject text below, and the zoom buttons resize it along with the
        // body.
        final TextView objetMessageTxt = (TextView) view.findViewById(R.id.item_txtFirstname);

        // 1. Get content from Current Message Open.

        //Text
        firstname = User.currentUserOpen.getFirstname();
        name = User.currentUserOpen.getName();
        objetMessage = Message.currentMessageOpen.getObjetMessage();
        message = Message.currentMessageOpen.getMessage();

        //Image
        urlImg = Message.currentMessageOpen.getUrlImageServer();


        serverIdMessage  = Message.currentMessageOpen.getServerId();
        // The file name reuses the message's server id, which is the same path the full-screen
        // fragment builds, so both show the same picture.
        String imagePathWithId = IMAGE_SAVE_PATH +File.separator+ serverIdMessage+".jpg";

        // An empty server URL means no attachment, and the image view is left as the layout
        // defines it.
        if(!urlImg.equals("")){
            Uri imageUri = Uri.parse(imagePathWithId);
            Log.d(TAG, "uri : "+imageUri);
            imageView.setImageURI(imageUri);
        }


        TextView firstNameTxt = (TextView) view.findViewById(R.id.item_txtName1);
        firstNameTxt.setText(firstname+" "+name);

        messageTxt.setText(message);

        objetMessageTxt.setText(objetMessage);

        // Get button :
        final Button answerButton = (Button) view.findViewById(R.id.respond);
        // Only the zoom buttons' backgrounds track the current zoom; the layout supplies their
        // starting images.
        final Button zoomPlusButton = (Button) view.findViewById(R.id.zoom_plus);
        final Button zoomMoinsButton = (Button) view.findViewById(R.id.zoom_moins);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The full-screen fragment rebuilds the path from Message.currentMessageOpen, so
                // nothing is passed along.
                Fragment newFragment = new DisplayFullScreenPictureFragment();

                // Retrieves an instance of the Fragment manager
                // and create a Fragment transaction
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frame_container, newFragment).commit();
            }
        });


        // Action on answer button :

        answerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Fragment newFragment = new WriteMessageFragment();

                // Retrieves an instance of the Fragment manager
                // and create a Fragment transaction
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frame_container, newFragment).commit();
            }
        });

        //Action on zoom buttons

        zoomMoinsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setTextSize(float) takes scaled pixels, so zooming out sets both views to 38 sp.
                // It also greys the zoom-out button and re-enables the zoom-in one.
                messageTxt.setTextSize(38);
                objetMessageTxt.setTextSize(38);
                zoomMoinsButton.setBackgroundResource(R.drawable.message_zoom_out_disable);
                zoomPlusButton.setBackgroundResource(R.drawable.message_zoom_in);
            }
        });


        zoomPlusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Zooming in raises both views to 70 sp and reverses the button states, so only
                // the opposite action looks available.
                messageTxt.setTextSize(70);
                objetMessageTxt.setTextSize(70);
                zoomMoinsButton.setBackgroundResource(R.drawable.message_zoom_out);
                zoomPlusButton.setBackgroundResource(R.drawable.message_zoom_in_disabled);
            }
        });

        // Return view:
        return view;
    }

}
