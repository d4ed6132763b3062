/*
 * Lists the users linked to the current session's person and opens the message editor for the one
 * tapped. onCreateView loads that person's Link rows through ExtractorFamily, then binds them to
 * the ListView through an adapter whose getView looks up each linked User by server id to show its
 * pseudo. A tap stores the chosen User and Link in the static User.currentUserOpen and
 * Link.currentLinkOpen, then swaps in WriteMessageFragment, which reads that user for its title
 * and recipient id, so both fields must be set before the transaction.
 */
package com.teltano.family;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.family.dao.ExtractorFamily;
import com.teltano.family.models.Link;
import com.teltano.family.models.User;
import com.teltano.stimart.common.models.Person;

import java.util.List;

public class ListLinkedUsersFragment extends Fragment  {

	ListView list;
	/**
	 * Filled once in onCreateView; the adapter, getView and the click handler all index this same
	 * list by position, so a row position is also a Link index.
	 */
	private List<Link> listLinks;
	private ExtractorFamily extractor;
	private int nbUsers;

	private final String TAG = "DisplayListUsers";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		Log.d(TAG,"DisplayListUsers");

		View rootView = inflater.inflate(R.layout.family_display_list_messages_or_users_layout, container, false);

		list = (ListView)rootView.findViewById(R.id.messages_or_users_listView);

		extractor = new ExtractorFamily(getActivity().getApplicationContext());
		// Each use of ExtractorFamily here opens a new instance and closes it right after the
		// query.
		extractor.open();

		// recuperation des liens de la personne de la session courante
		listLinks = extractor.getLinks("personId = \"" +  Person.currentPerson.getServerId() + "\"");

		extractor.close();

		// With zero links the placeholder text is shown and the list hidden, but the empty adapter
		// and click listener are still attached below.
		nbUsers = listLinks.size();
		// aucun utilisateur referencé
		if (nbUsers == 0) {
			Log.d(TAG,"nbUser = " + nbUsers);
			TextView textView = (TextView) rootView.findViewById(R.id.item_txtNoMessage);
			textView.setText(getString(R.string.noUsersAvailable));
			textView.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		}

		// Must run after listLinks is loaded above, since the adapter wraps that list.
		populateListView(rootView);      
		registerClickCallback(rootView);

		return rootView;
	}


	private void populateListView(View view) {
		// Construire le adapter
		ArrayAdapter<Link> adapter = new myListAdapter();
		// Conifigurer la liste
		ListView messagesOrUsersListView = list;
		messagesOrUsersListView.setAdapter(adapter);
	}

	protected void gotoWriteMessageFragment() {
		Fragment fragment = new WriteMessageFragment();
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction()
		.replace(R.id.frame_container, fragment).commit();
	}

	private void registerClickCallback(View view) {
		// Looks up the same ListView that is held in the list field.
		ListView list = (ListView) view.findViewById(R.id.messages_or_users_listView);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View viewClicked,
					int position, long id) {
				// Recuperation du user lié et du lien sélectionné
				extractor = new ExtractorFamily(getActivity().getApplicationContext());
				extractor.open();
				// The clicked position maps straight to listLinks because the adapter is backed by
				// that list.
				User.currentUserOpen = extractor.getUserWithServerId(listLinks.get(position).getUserId());
				Link.currentLinkOpen = listLinks.get(position);

				extractor.close();
				gotoWriteMessageFragment ();

			}
		});
	}

	// Classe d'adapter
	private class myListAdapter extends ArrayAdapter<Link> {
		public myListAdapter() {
			// Passing listLinks makes the adapter's count equal its size.
			super(getActivity(), R.layout.family_item_user_layout, listLinks);
		}

		/*
		 Need to convert a View (java object in memory) to actual XML. Design each row in the list.  
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//Le layout défini dans le fichier xml qui va être levé
			View itemView = getActivity().getLayoutInflater().inflate(R.layout.family_item_user_layout, parent, false);

			// Identification du user lié
			extractor = new ExtractorFamily(getActivity().getApplicationContext());
			extractor.open();
			// Each row rendered opens and closes the database once to resolve the linked user.
			User user = extractor.getUserWithServerId(listLinks.get(position).getUserId());
			extractor.close();

			//Pseudo du user
			TextView itemPseudo = (TextView) itemView.findViewById(R.id.item_txtFirstname); 
			itemPseudo.setText(user.getPseudo(getActivity().getApplicationContext()));

			return itemView;
		}	


	}
}
