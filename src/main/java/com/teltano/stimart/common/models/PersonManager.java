/*
 * Synchronizes persons between the local store, reached through Extractor, and the server over
 * HTTP. sendNewPersons uploads every local person without a server id and records, in this order
 * of checks, the returned server id, a conflict id, or the server's ruling on an earlier conflict.
 * getPersons downloads the server list and deletes, inserts or updates local records by matching
 * on server id, then on name and first name. Each method opens the extractor before its work and
 * closes it at the end.
 */
package com.teltano.stimart.common.models;

import android.content.Context;
import android.util.Log;

import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.utils.StimartConnectionConstants;
import com.brimevel.platform.server.Http;
import com.brimevel.tools.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonManager {
    private static final String TAG = "PersonManager";
    Extractor extractor;
	/**
	 * Set only by getPersons: true when the server answered, false when the response was null.
	 */
	protected boolean internet;
	
	public PersonManager(Extractor extractor){
		this.extractor = extractor;
	}
	
	/**
	 * Unlike getPersons, this method creates an Extractor when none was given. Every failure for a
	 * single person is caught inside the loop, so one bad response does not stop the remaining
	 * uploads.
	 */
	public void sendNewPersons(Context context){
        Log.d("TAG","sendNewPersons()");
        if(this.extractor == null){
            this.extractor = new Extractor(context);
        }
        this.extractor.open();
        // Selects only persons that the server does not know yet, that is, those with no server
        // id.
        Person[] personsForCreation = this.extractor.getPersons("serverId is null");
        for(int i = 0; i < personsForCreation.length; i++){
            Person player = personsForCreation[i];
            System.out.println("player to send : "+player);
            String path;
            try {
                path = StimartConnectionConstants.urlAddPerson(player, true);
                Log.e("sendn", player.toString());
                Log.e("sendpath", path);
                String response = Http.queryServer(path);
                // A null response leaves the person unchanged, so it is selected again on the next
                // call.
                if(response != null){
                    Log.e("sendresponse", response);
                    try {
                        JSONObject json = new JSONObject(response);
                        String serverId;
                        try{
                            // A missing "serverId" key throws JSONException, which moves on to
                            // checking for "conflictId".
                            serverId = json.getString("serverId");
                            Log.e("serverId", serverId);
                            if(serverId != null) this.extractor.setServerId(player, serverId);
                        } catch (JSONException e) {
                            String conflictId;
                            try {
                                conflictId = json.getString("conflictId");
                                if(conflictId != null){
                                    this.extractor.setConflictId(player, conflictId);
                                    Log.i("conflictId",conflictId);
                                }
                                
                            } catch (JSONException e2) {
                                try {
                                    // Runs only when the response has neither key and the loaded
                                    // person already carries a conflict id from an earlier upload.
                                    if(player.getConflictId() != null)
                                    {
                                        Log.i("TAG",player.getConflictId());
                                        // The "person" value is itself a JSON string, so it is
                                        // parsed a second time.
                                        String response2 = json.getString("person");
                                        Log.i("response",response2);
                                        JSONObject jsonPerson = new JSONObject(response2);
                                        String answer = jsonPerson.getString("solved");
                                        Log.i("answer",answer);
                                        // With "Merge", the server's fields replace the in-memory
                                        // values; optString without a default gives "" for a
                                        // missing key. With any other answer the local fields are
                                        // kept. In both cases the server id is stored and the
                                        // conflict id is cleared.
                                        if (answer.equals("Merge")){
                                            player.setRole(jsonPerson.optString("role"));
                                            player.setName(jsonPerson.optString("name"));
                                            player.setFirstname(jsonPerson.optString("firstname"));
                                            player.setBirthdate(Tools.parseDate(jsonPerson.optString("birthdate")));
                                            player.setSex(jsonPerson.optString("sex"));
                                        }
                                        extractor.setServerId(player,jsonPerson.optString("serverId"));
                                        Log.v(TAG,"sendNewPersons() - remove conflictId");
                                        extractor.removeConflictId(player);
                                    }
                                } catch (JSONException e3) {
                                    e3.printStackTrace();
                                }
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.extractor.close();
        Log.e(TAG,"sendNewPersons finished");
    }

    /**
     * Requires a non-null extractor, because it has no fallback like sendNewPersons. Each server
     * object must contain "name" and "active". A JSONException ends the whole loop, skips the
     * remaining entries, and the finally block still closes the extractor.
     */
    public void getPersons(){
        Log.d(TAG,"getPersons()");
        String path = StimartConnectionConstants.urlSynchroPersons();
        Log.e(TAG,"getPath - "+path);
        String response = Http.queryServer(path);
        Log.e(TAG,"server response - "+response);
        if (response!=null) {
            Log.i(TAG,"INTERNET OK");
            internet = true;
            try {
                extractor.open();
                JSONArray jsonArray = new JSONArray(response);
                Log.e(TAG,"JSON array: "+jsonArray.toString());
                int length = jsonArray.length();
                Log.e(TAG,"JSON array length = "+String.valueOf(length));
                for (int i = 0; i < length; i++) {
                    JSONObject persistentjson = jsonArray.getJSONObject(i);
                    Person person = new Person(persistentjson);
                    String active = persistentjson.getString("active");
                    // "I" deletes only a local record that has the same server id. "A" inserts
                    // when nothing matches by server id or by name and first name, and otherwise
                    // updates. Any other value is ignored.
                    if (active.equals("I")){
                        if(existPlayerWithServerId(person)) {
                            Log.v(TAG,"getPersons() - delete person inactive");
                            extractor.deletePerson(person);
                        }
                    }else if (active.equals("A")){
                        if (!existPlayerWithServerId(person) && !existPlayerWithNameFirstname(person)) {
                            Log.v(TAG,"getPersons() - add person ok");
                            extractor.insertPerson(person);
                        } else {
                            Log.v(TAG,"getPersons() - update person");
                            // Looks up the match the same way as the check above: by server id
                            // first, then by name and first name. The server data carries neither
                            // the local id nor favourite games, so both are copied from the local
                            // record. For example, server person "42" matching local id 7 with
                            // "memory,quiz" is updated as id 7 with those favourites.
                            Person local = extractor.getResidentWithServerId(person.getServerId());
                            if (local == null) local = extractor.getResidentWithNameFirstname(person.getName(), person.getFirstName());
                            person.setId(local.getId());
                            person.setFavoriteGames(local.getFavoriteGamesString());
                            extractor.updatePerson(person);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }finally{
                extractor.close();
            }
        }
        else
        {
        	Log.i(TAG,"NO INTERNET");
        	internet = false;
        }
    }
    
    /**
     * Returns true when the store has any record with the same name and first name.
     */
    public boolean existPlayerWithNameFirstname(Person player) {
    	Log.i(TAG, "existPlayerWithNameFirstname()");
        Person node = extractor.getResidentWithNameFirstname(player.getName(), player.getFirstName());
        if (node != null) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns true when the store has a record with the same server id.
     */
    public boolean existPlayerWithServerId(Person player) {
        Log.i(TAG,"existPlayerWithServerId()");
        Person node = extractor.getResidentWithServerId(player.getServerId());
        if (node != null) {
            return true;
        } else {
            return false;
        }
	}
}
