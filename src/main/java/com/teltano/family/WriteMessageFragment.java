package com.teltano.family;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.family.dao.ExtractorFamily;
import com.teltano.family.models.Message;
import com.teltano.family.models.User;
import com.teltano.stimart.common.models.Person;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.CustomKeyboard;
import com.brimevel.tools.Tools;

import java.util.Calendar;

/**
 * Editor for a message from the current person to the linked user chosen in
 * ListLinkedUsersFragment.
 */
public class WriteMessageFragment extends Fragment {

    String userId; // Id serveur du user lié

    SharedPreferences preferences;

    public ExtractorFamily extractor;

    /**
     * Read when the fragment is constructed, so Person.currentPerson must already be set at that
     * point.
     */
    String personId = Person.currentPerson.getServerId(); // Id serveur de la personne courante

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.family_write_message_layout, container, false);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // Récupération du clavier
        KeyboardView keyboardView = (KeyboardView) getActivity().findViewById(R.id.custom_keyboard);
        // The keyboard view is looked up in the activity, not in this fragment's layout, so the
        // host activity must supply custom_keyboard.
        CustomKeyboard mCustomKeyboard= new CustomKeyboard (getActivity(), keyboardView, R.xml.azerty);

        // Cacher le panneau de gauche et étendre le conteneur
        getActivity().findViewById(R.id.leftPanel).setVisibility(LinearLayout.GONE);
        // Hiding the left panel and widening the container change the activity layout itself and
        // are not undone here; cancel restarts MessagesActivity to get the normal layout back.
        getActivity().findViewById(R.id.frame_container).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;


        // Nom de l'utilisateur lié dans le titre
        ((TextView) rootView.findViewById(R.id.item_txtName)).setText(User.currentUserOpen.getPseudo(getActivity().getApplicationContext()));


        //recuperation de l'user lié
        userId=User.currentUserOpen.getServerId();

        // récupération des bouton et zones de texte
        final Button btnZoomPlus= (Button) rootView.findViewById(R.id.zoom_plus);
        final Button btnZoomMoins= (Button) rootView.findViewById(R.id.zoom_moins);
        Button cancelBtn=(Button) rootView.findViewById(R.id.cancel);
        Button sendBtn= (Button) rootView.findViewById(R.id.send);
        // Objet puis texte
        final EditText editObjetMessage = (EditText) rootView.findViewById(R.id.txtObjetMessage);
        final EditText editMessage = (EditText) rootView.findViewById(R.id.txtMessage);


        // In restricted freemium mode the fields are not registered with the custom keyboard and
        // the keyboard is never shown.
        if(!AppManager.getAppManager().isRestrictedFreemium()) {
            // ajout des listeners que pour les zones de texte du message en dehors de la version freemium
            mCustomKeyboard.registerEditText(editObjetMessage);
            mCustomKeyboard.registerEditText(editMessage);

            // Affichage du clavier
            mCustomKeyboard.showCustomKeyboard(rootView);

        }

        // Ecouteur sur le bouton de zoom moins
        // Changer la taille à 38 et modifier les icones
        btnZoomMoins.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // The two zoom buttons switch between two fixed sizes, 38 and 70; the disabled
                // icon marks the size currently in use.
                editMessage.setTextSize(38);
                editObjetMessage.setTextSize(38);

                btnZoomMoins.setBackgroundResource(R.drawable.message_zoom_out_disable);
                btnZoomPlus.setBackgroundResource(R.drawable.message_zoom_in);
            }
        });


        // Ecouteur sur le bouton de zoom plus
        // Changer la taille à 70 et modifier les icones
        btnZoomPlus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                editMessage.setTextSize(70);
                editObjetMessage.setTextSize(70);

                btnZoomMoins.setBackgroundResource(R.drawable.message_zoom_out);
                btnZoomPlus.setBackgroundResource(R.drawable.message_zoom_in_disabled);
            }
        });



        // ecouteur sur le bouton annuler
        // Arrêter l'activité
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // The activity is finished and then a fresh MessagesActivity is started, which
                // restores the panel and width changed above.
                getActivity().finish();
                Intent intent   = new Intent(getActivity(), MessagesActivity.class);
                startActivity(intent);
            }
        });

        // Ecouteur sur le bouton envoyer
        sendBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {

                // Vérifier si le champ objet est vide
                if(editObjetMessage.getText().toString().equals("")){
                    // afficher un message
                    Tools.showToastBackgroundWhite(getActivity(), getString(R.string.empty_object));
                }
                // vérifier si le champ Texte est vide
                else if(editMessage.getText().toString().equals("")) {
                    // afficher un message
                    Tools.showToastBackgroundWhite(getActivity(), getString(R.string.empty_message));


                }
                // Si les deux sont remplis, on peut envoyer
                else {
                    // After sending, the fields stay filled and the screen stays open, so pressing
                    // again inserts a second copy of the message.
                    insertMessage(rootView);
                }


            }
        });
        return rootView;
    }

    // Fonction pour insérer le message dans la base de données
    public void insertMessage(View view)
    {
        // récupération du contenu des champs objet et Message
        EditText editTextObject= (EditText)view.findViewById(R.id.txtObjetMessage);
        EditText editTextMessage= (EditText)view.findViewById(R.id.txtMessage);


        // Calendar.getInstance uses the device's default time zone; that local time becomes the
        // message timestamp.
        Calendar calendar = Calendar.getInstance();
        // Insertion du message dans la Base de données
        Message messageToAdd = new Message(editTextObject.getText().toString(),editTextMessage.getText().toString(),userId, personId,
                calendar.getTime(),
                "F",""
                );
        Log.i("calendar.getTime()",calendar.getTime().toString());

        Log.i("messageToAddTime",messageToAdd.getDateStrFR());
        // The extractor is opened only for this one insert and closed straight after it.
        extractor = new ExtractorFamily(getActivity().getApplicationContext());
        extractor.open();

        extractor.insertMessage(messageToAdd);
        extractor.close();
    }
}
