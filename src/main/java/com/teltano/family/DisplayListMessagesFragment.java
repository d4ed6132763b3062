/*
 * Lists messages read from the local database and, for users who are not animators, opens one when
 * it is tapped. The two booleans passed at construction pick the query. Animators see either their
 * unsent outgoing messages or unchecked incoming ones, while other users see incoming messages
 * addressed to Person.currentPerson. Messages whose user or resident can't be found are dropped
 * before the list is shown, and an adapter renders each row from the trimmed list. A tap marks the
 * message checked and stores it and its sender in the static current-message and current-user
 * fields. It then swaps in DisplayMessageFragment, which reads those fields.
 */
package com.teltano.family;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.family.dao.ExtractorFamily;
import com.teltano.family.models.Message;
import com.teltano.family.models.User;
import com.teltano.stimart.common.models.Person;

import java.util.List;
import java.util.Locale;

public class DisplayListMessagesFragment extends Fragment {
    protected final String TAG = "DisplayListMessagesFragment";


    ListView list;
    protected int nbMessages;

    protected ExtractorFamily extractor;
    protected List<Message> listMessages;

    protected boolean isAnimator;
    protected boolean isForAnimatorSentMessage;


    /**
     * The no-argument constructor leaves both flags false, which gives the view for the father or
     * mother rather than the animator.
     */
    public DisplayListMessagesFragment() {

    }

    /**
     * isForAnimatorSentMessage changes the query only when isAnimator is also true, but on its own
     * it still changes the empty-list text.
     */
    public DisplayListMessagesFragment(boolean isAnimator, boolean isForAnimatorSentMessage) {
        this.isAnimator = isAnimator;
        this.isForAnimatorSentMessage = isForAnimatorSentMessage;
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "DisplayListMessagesFragment");

        // 0. Declare Layout DisplayMessageslayout :
        View view = inflater.inflate(R.layout.family_display_list_messages_or_users_layout, container, false);


        // 1. Get ListView:
        list = (ListView) view.findViewById(R.id.messages_or_users_listView);

        // 2.1  Récupération objet ExtractorFamily:
        extractor = new ExtractorFamily(getActivity().getApplicationContext());
        // The extractor stays open through the query and the per-message lookups below, and is
        // closed only after the empty check.
        extractor.open();
        // 2.2  Récupération Liste de messages
        if (isAnimator) {
            // Unsent animator messages are those with fromUser2Person "F", still unchecked, and
            // with no serverId yet.
            if (isForAnimatorSentMessage) {
                // Messages sent to a resident
                // de la bdd
                listMessages = extractor.getMessageList("fromUser2Person LIKE \"F\" AND checked LIKE \"F\" AND serverId IS NULL");
            } else {
                // Incoming animator messages are those with fromUser2Person "T" that are still
                // unchecked, for any resident.
                listMessages = extractor.getMessageList("fromUser2Person LIKE \"T\" AND checked LIKE \"F\" ");
            }

        } else {

            // de la bdd
            listMessages = extractor.getMessageList("personId = \"" + Person.currentPerson.getServerId() + "\" AND fromUser2Person = \"T\"");
        }

        // The loop removes entries in place, so the list used by the adapter and the click handler
        // keeps only messages that have both a user and a resident. For example, with three
        // messages where the second has no user, the second is removed, i steps back to 1, and the
        // former third is checked next.
        for (int i = 0; i < listMessages.size(); i++) {
            Message message = listMessages.get(i);
            User user = extractor.getUserWithServerId(message.getUserId());

            Person person = extractor.getResidentWithServerId(message.getPersonId());

            if (person == null) {
                Log.i("ERROR", "remove message error from list +1 (no Person attached) ");
            }
            if (user == null) {
                Log.i("ERROR", "remove message error from list +1 (no User attached) ");
            }
            if (person == null || user == null) {
                listMessages.remove(i);
                // Stay on the same index, the next message has moved here
                i--;
            }
        }
        // 2.3  Récupération nombre de messages

        nbMessages = listMessages.size();

        //2.4 nbMessage == 0
        Log.d(TAG, "nbMessage = " + nbMessages );
        // With no messages the list is hidden and the placeholder is shown. The sent-message
        // variant swaps in its own text; otherwise the layout's default text stays.
        if (nbMessages == 0) {
            TextView noMessageTxt = (TextView) view.findViewById(R.id.item_txtNoMessage);
            if(isForAnimatorSentMessage){
                noMessageTxt.setText(R.string.noMessageSent);
            }
            noMessageTxt.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }


        // 3 Closing database
        extractor.close();

        // 4. Populate List view:
        populateListView(view);

        // 5.
        // Register for items in List view:
        registerClickCallback(view);

        return view;

    }

    /**
     * Navigation does not pass the message itself: the target fragment reads
     * Message.currentMessageOpen, so the caller must set it first.
     */
    protected void gotoDisplayMessageFragment(Message m) {
        Fragment newFragment = new DisplayMessageFragment();

        // Retrieves an instance of the Fragment manager
        // and create a Fragment transaction
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame_container, newFragment).commit();
    }

    //Navigation to edit messages :

    private void registerClickCallback(View view) {

        ListView list = (ListView) view.findViewById(R.id.messages_or_users_listView);

        // Animator lists get no click handler, so their rows are display-only.
        if (!isAnimator) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {

                    // Get  extractor:
                    extractor = new ExtractorFamily(getActivity().getApplicationContext());
                    extractor.open();
                    // Get message selected
                    Message m = listMessages.get(position);


                    // Only "T" and "S" count as already read; any other value is written back as
                    // checked before the message opens.
                    if (!m.getChecked().equals("T") && !m.getChecked().equals("S")) {
                        Log.e("MESSAGE", "SET CHECKED");
                        extractor.setChecked(m);
                    }


                    // Set current Message Open
                    Message.currentMessageOpen = m;
                    // get current user
                    User.currentUserOpen = extractor.getUserWithServerId(m.getUserId());

                    // Closing database
                    extractor.close();
                    // The current message and user are both set above before the swap, since
                    // DisplayMessageFragment reads both when it builds its view.
                    gotoDisplayMessageFragment(m);
                }
            });
        }
    }

    private void populateListView(View view) {
        // Build adapter

        myListAdapter adapter = new myListAdapter();

        list.setAdapter(adapter);

    }

    /**
     * Backed directly by listMessages, so the row count is the filtered size and each position
     * maps to the same index the click handler uses.
     */
    private class myListAdapter extends ArrayAdapter<Message> {
        public myListAdapter() {
            super(getActivity(), R.layout.family_item_message_layout, listMessages);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Make sure we have a view to work with (may have been given null)
            View itemView = convertView;
            // A recycled row arrives holding an earlier message's content, which is why the
            // picture icon below is cleared before being set again.
            if (itemView == null) {
                itemView = getActivity().getLayoutInflater().inflate(R.layout.family_item_message_layout, parent, false);
            }

            // Find the message to work with.
            Message actualMessage = listMessages.get(position);


            // Each row reopens the extractor for its user or resident lookups and closes it again
            // before returning.
            extractor.open();


            // Fill the view
            // ################ IMAGE1 #########################
            ImageView imageView = (ImageView) itemView.findViewById(R.id.item_icon);

            //GET CHECK

            if(isForAnimatorSentMessage && isAnimator){
                // For animators, sent-message rows use the alternate mail icon and skip the read
                // check.
                imageView.setImageResource(R.drawable.message_mailbis);
            }
            else if (!actualMessage.getChecked().equals("T") && !actualMessage.getChecked().equals("S")) {
                //Unread message :
                imageView.setImageResource(R.drawable.message_mail);
                // Alpha runs from 0 to 255: unread messages are drawn fully opaque, and read ones
                // at 125, about half, so they look dimmed.
                imageView.setImageAlpha(255);
            } else {
                //Read message :
                imageView.setImageResource(R.drawable.message_mail);
                imageView.setImageAlpha(125);
            }

            //#################################################

            // ################ IMAGE2 #########################
            ImageView imageView_img = (ImageView) itemView.findViewById(R.id.item_img);
            String uri = actualMessage.getUrlImageServer();
            imageView_img.setImageDrawable(null);
            // An empty server URL means no attachment; any other value shows the picture badge.
            if(!uri.equals("")){
                //Message with image :
                imageView_img.setImageResource(R.drawable.message_image);
            }
            //#################################################

            // ################ NAME ATTACHED #########################
            TextView serviceText = (TextView) itemView.findViewById(R.id.item_txtName);
            TextView txtName2 = (TextView) itemView.findViewById(R.id.item_txtObjetMessage);
            TextView txtName3 = (TextView) itemView.findViewById(R.id.item_txtDate);
            // si l'affichage est pour l'animatrice du père ou de la mère
            if (isAnimator) {
                if(extractor == null){
                    Log.e("test", "extractor null");
                }
                if (actualMessage.getPersonId() == null){
                    Log.e("test", "person id null");
                }
                if(extractor.getResidentWithServerId(actualMessage.getPersonId()) == null){
                    Log.e("test", "getResidentWithServerId null");
                }
                // The resident's name follows a grey label that says whether the message was sent
                // or received. Both go through Html.fromHtml, so the font tag colours only the
                // label.
                if(isForAnimatorSentMessage){
                    serviceText.setText(Html.fromHtml("<font color='#888888'>" + getString(R.string.newMessageSent)+ "</font> " + extractor.getResidentWithServerId(actualMessage.getPersonId()).getNameAndFirstname(getActivity().getApplication())));
                } else {
                    serviceText.setText(Html.fromHtml("<font color='#888888'>" + getString(R.string.newMessageReceived)+ "</font> " + extractor.getResidentWithServerId(actualMessage.getPersonId()).getNameAndFirstname(getActivity().getApplication())));
                }

            }
            // si l'affichage est pour le père ou la mère
            else {
                // For non-animators the sender's pseudo is shown only when the user lookup
                // succeeds, and the subject fills the second line.
                if (extractor.getUserWithServerId(actualMessage.getUserId()) != null) {
                    serviceText.setText(extractor.getUserWithServerId(actualMessage.getUserId()).getPseudo(getActivity().getApplication()));
                }
                txtName2.setText(actualMessage.getObjetMessage());

            }
            // ################ Date #########################

            Log.e("LANGUAGE", Locale.getDefault().getDisplayLanguage());

            // getDisplayLanguage names the language in the default locale, so it yields "English"
            // when that locale is English. That case picks the short English date, and every other
            // language falls back to the French format.
            if(Locale.getDefault().getDisplayLanguage().equals("English")){
                txtName3.setText(getString(R.string.sentIn) + actualMessage.getDateStrENShort());
            } else {
                txtName3.setText(getString(R.string.sentIn) + actualMessage.getDateStrFR());
            }
            extractor.close();

            return itemView;
        }
    }

}
