/*
 * Hosts the messaging screen: one fragment container and three buttons whose behaviour depends on
 * whether the current person is an animator. On creation it shows received messages, a
 * DisplayListMessagesFragment built with false as its second argument. The write button then shows
 * sent messages for an animator, or the linked-user list for anyone else. The received button
 * returns to received messages. Each click also swaps button backgrounds to mark the active view.
 * The on-screen back button finishes with a fade, while the system back key only logs.
 */
package com.teltano.family;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.teltano.stimart.common.models.Person;

public class MessagesActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.family_message_activity_layout);

        // Read once here and captured by every listener, so all branches use the role held when
        // the activity was created.
        boolean isAnimator = Person.currentPerson.isAnimator();

        // affichage de la liste des messages reçus par défaut
        Fragment fragment = new DisplayListMessagesFragment(isAnimator,false);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.frame_container, fragment).commit();


        // Declared final so each anonymous listener can restyle the other buttons.
        final Button writeMessageBtn, receivedMessageBtn,backBtn;

        // The write button is bound to the btnListUsers view, whatever label it shows.
        writeMessageBtn = (Button) findViewById(R.id.btnListUsers);
        receivedMessageBtn  = (Button) findViewById(R.id.btnListMessages);
        backBtn = (Button) findViewById(R.id.btnBack);



        writeMessageBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Animateur => message envoyé
                // Bénéciaire => Envoyer Message
                if (isAnimator)
                {
                    // Fragment d'affichage des messages sortant
                    Fragment fragment = new DisplayListMessagesFragment(isAnimator,true);
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.frame_container, fragment).commit();

                    // ombrage du bouton des messages sortant
                    writeMessageBtn.setBackgroundResource(R.drawable.message_button4);

                }
                else
                {
                    Fragment fragment = new ListLinkedUsersFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.frame_container, fragment).commit();

                    // ombrage du bouton écrire message quand on est bénéficiaire
                    writeMessageBtn.setBackgroundResource(R.drawable.message_button2);


                }
                // Ombrage du bouton messages reçu
                receivedMessageBtn.setBackgroundResource(R.drawable.message_button1b) ;

            }
        });

        // Ecouteur sur le bouton messages reçus
        receivedMessageBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                // Charger d'abord les messages reçus
                Fragment fragment = new DisplayListMessagesFragment(isAnimator,false);
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.frame_container, fragment)
                        .commit();


                // Message reçu ombré
                receivedMessageBtn.setBackgroundResource(R.drawable.message_button1);

                // Both branches restore the write button to its unshaded drawable, the same one
                // set at start-up below, so the received view always looks selected.
                if (isAnimator)
                {
                    // messages envoyés dé-ombré
                    writeMessageBtn.setBackgroundResource(R.drawable.message_button1b);

                }
                // Cas du beénéficiaire
                else
                {
                    // Ecrire message dé-ombré
                    writeMessageBtn.setBackgroundResource(R.drawable.message_button2b);
                }

            }
        });



        // ecouteur bouton retour
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applies the fade animation to the transition that finish() triggers.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        });

        // Selon le type de personne connectée l'icône du bouton changera
        if (isAnimator)
        {
            // The initial label and drawable are set after the listeners are wired and match the
            // received-messages fragment shown first.
            writeMessageBtn.setBackgroundResource(R.drawable.message_button1b) ;
            writeMessageBtn.setText(R.string.buttonSentMessage);
        }
        else
        {
            writeMessageBtn.setBackgroundResource(R.drawable.message_button2b) ;
            writeMessageBtn.setText(R.string.buttonWriteMessage);
        }

    }

    // Désactiver le bouton retour du télephone
    @Override
    public void onBackPressed() {
        // nothing to do here
        Log.i("backpress", "sucessfully pressed");
        // Without a call to super, the hardware back key neither finishes nor pops anything, so
        // leaving goes only through backBtn; these lines only log string resources.
        Log.i("backpress", getString(R.string.quit));
        Log.i("backpress", getString(R.string.backToStimart));
    }
}
