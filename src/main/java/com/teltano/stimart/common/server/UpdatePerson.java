/*
 * Runs as a generic action that sends a local person's edit or deletion to the server, after first
 * syncing persons both ways through PersonManager. doAction records its outcome in returnValue,
 * either directly or through onError, and endOfAction turns that value into a result string. The
 * local store is changed only when the server answers without an "error" field.
 */
package com.teltano.stimart.common.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.common.models.PersonManager;
import com.teltano.stimart.utils.StimartConnectionConstants;
import com.brimevel.platform.GenericActionInterface;
import com.brimevel.platform.server.Http;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePerson implements GenericActionInterface {
	private static String TAG = "UpdatePerson";
	Context context;
	Extractor extractor;
	PersonManager personManager;
	Person person;
	boolean delete;
	/**
	 * Result read by endOfAction: 0 success, 19 duplicate person, 41 person not found locally, 99
	 * any other error. It starts at 0.
	 */
	int returnValue;
	SharedPreferences sharedPref;
	
	public UpdatePerson(Context context, Extractor extractor, Person person, boolean delete) {
		this.context = context;
		this.extractor = extractor;
		this.personManager = new PersonManager(extractor);
		this.person = person;
		this.delete = delete;
	}

	@Override
	public boolean authorizedAction() {
		return true;
	}

	@Override
	public void doAction() {
		Log.i(TAG, "ID PERSON : " +person.getId());
		// Syncing first gives a newly created person a server id, which is copied into person
		// below before the update URL is built.
		personManager.sendNewPersons(context); //sync personnes
		personManager.getPersons();
		boolean exist = false;
		this.extractor.open();
		exist = this.extractor.checkIfPersonExists(person.getId());
		Person personLocal = this.extractor.getPersonById(person.getId());
		this.extractor.close();
		
		if(exist){
			
			Log.d(TAG, "modifying person");
			person.setServerId(personLocal.getServerId());
			// chemin 
			try {
				String path =  StimartConnectionConstants.urlUpdatePerson(person, delete);
				Log.i("URL", ""+path);
			
				String json = Http.queryServer(path);
				Log.i("serverResponse", ""+json);
				int returnCode = 0;
				
				try{
					JSONObject jObject  = new JSONObject(json);
					String error = jObject.optString("error");
						if(!error.equals("")){
							// "duplicatePerson" maps to 19, and any other non-empty error maps to
							// 99.
							if(error.equals("duplicatePerson"))
								returnCode = 19;
							else 
								returnCode = 99;
							onError(returnCode);
						}
						else{
							Log.i("UpdatePerson", "person updated");
							this.extractor.open();
							// The local change mirrors the server action: the row is deleted when
							// delete is set, and otherwise updated from person.
							if(delete){
								this.extractor.deletePerson(person);
							}else{
								this.extractor.updatePerson(person);
							}
							returnCode = 0;
							returnValue = returnCode;
							this.extractor.close();
						}
						Log.e(TAG,json);
						Log.e(TAG," returnCode : "+returnCode);
					}
					catch(JSONException e){ onError(99); }
					} catch (Exception e) {
						Log.e(TAG, "urlError, couldn't encode in UTF-8");
						Log.e("Exception", "" + e.getMessage());
						onError(99);
					}
			}else{
				onError(41);
			}
	}

	@Override
	public void onActionSuccess(int type) {
	}

	@Override
	public void onActionFailure() {
	}

	@Override
	public void onError(int errorType){
		// Copies the known codes 99, 19 and 41 into returnValue; other codes leave it unchanged.
		switch(errorType){
			case 99:
				returnValue = 99;
				break;
			case 19:
				returnValue = 19;
				break;
			case 41:
				returnValue = 41;
			default:
				break;
		}
	}

	@Override
	public String endOfAction() {
		// For example, a successful deletion gives "0D", an update gives "0U", and a duplicate
		// gives "19".
		if(returnValue == 0){
			return String.valueOf(returnValue) + (delete ? "D" : "U");
		}else{
			return String.valueOf(returnValue);
		}
	}

}
