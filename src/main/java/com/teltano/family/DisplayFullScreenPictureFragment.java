/*
 * Shows the picture attached to the currently open message at full size, and goes back to the
 * message view when the picture is tapped. It reads the shared Message.currentMessageOpen, so that
 * field must be set before this fragment is created; the list and message fragments set it on the
 * way here. The image comes from the family images directory, in a file named after the message's
 * server id.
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
import android.widget.ImageView;

import com.teltano.family.models.Message;
import com.teltano.stimart.common.models.AppResourcesManager;

import java.io.File;

public class DisplayFullScreenPictureFragment extends Fragment {
    private static final String TAG = "DisplayFullScreenPictureFragment";

    String serverIdMessage;
    public String IMAGE_SAVE_PATH;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.family_display_fullscreen_picture_layout, container, false);

        // PATH
        IMAGE_SAVE_PATH = AppResourcesManager.getAppResourcesManager().getPathImagesFamily();

        ImageView imageView = (ImageView) view.findViewById(R.id.item_image);

        serverIdMessage = Message.currentMessageOpen.getServerId();
        // For server id 42 the path is the images directory, then the platform separator, then
        // "42.jpg".
        String imagePathWithId = IMAGE_SAVE_PATH +File.separator+ serverIdMessage+".jpg";
        Uri imageUri = Uri.parse(imagePathWithId);
        Log.d(TAG, "uri : "+imageUri);
        imageView.setImageURI(imageUri);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Fragment newFragment = new DisplayMessageFragment();

                // Retrieves an instance of the Fragment manager
                // and create a Fragment transaction
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Replaces whatever fragment sits in frame_container with a new
                // DisplayMessageFragment, which rebuilds its content from the same current
                // message.
                transaction.replace(R.id.frame_container, newFragment).commit();
            }
        });

        return view;
    }

}
