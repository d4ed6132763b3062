/*
 * Base for synchronization steps that exchange person and account data with the server through
 * Http.queryServer and keep the local Extractor store in line. endOfSynchro asks the server to
 * close a synchronization and stores the returned account data. sendNewPersons pushes persons
 * without a server id and records the server's answer, while getPersons pulls the server list and
 * deletes, inserts or updates local rows. Each of these network calls sets the shared internet
 * flag from whether the server answered, and the step callbacks are left empty for subclasses.
 */
package com.teltano.stimart.common.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.teltano.stimart.R;
import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.StimartConnectionConstants;
import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.SynchroInterface;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.Http;
import com.brimevel.tools.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Synchronization implements SynchroInterface{
	
	protected SharedPreferences sharedPrefs;
	protected boolean internet;
	protected String codeForEndOfSynchro;
	protected Context context;
	/**
	 * Passed to AppManager to decide whether this kind of synchronization may run, and compared
	 * with IS_SYNCHRO_DATA when building the end URL.
	 */
	String typeOfSynchro;
	static final String IS_SYNCHRO_DATA = "data";

	/** tag **/
	protected  static String TAG = "Synchronization";
	/** extractor*/
	protected Extractor extractor;
	
	public Synchronization(Context context, SharedPreferences settings, String typeOfSynchro, String code){
		this(context, settings, typeOfSynchro);
	}

	public Synchronization(Context context, SharedPreferences settings, String typeOfSynchro){
		sharedPrefs = settings;
		this.context = context;
		this.typeOfSynchro = typeOfSynchro;
	}

	@Override
	public boolean authorizeSynchro(){
		return AppManager.getAppManager().authorizeSynchro(typeOfSynchro);
    }

	@Override
	public void nextStepSynchro() throws Exception {}

	@Override
	public void doSynchro(int step) throws Exception {	}
	
	@Override
	public String endOfSynchro(){
		JSONObject jsonObject;

		// The resource flag decides whether the account code is sent; when it is false, code is
		// passed as null.
		boolean isSynchroData = Tools.isResourceTrue(context, R.string.synchro_res_use_code);
		String code = isSynchroData ? Account.loadAccount(sharedPrefs).getCode() : null;

        String pathEndOfSynchro = ConnectionConstants.urlSynchroEnd(typeOfSynchro.equals(IS_SYNCHRO_DATA), isSynchroData, code);
        Log.i(TAG, "pathEndOfSynchro : " + pathEndOfSynchro);
        String responseEndOfSynchro = Http.queryServer(pathEndOfSynchro);

        // A null response counts as no network. A response that isn't valid JSON still counts as
        // connected, only its account data is not stored, and the raw response is returned either
        // way.
        if(responseEndOfSynchro != null){
			Log.i(TAG, "INTERNET OK");
			Log.i(TAG, "responseEndOfSynchro : " + responseEndOfSynchro);
			internet = true;
			try {
				jsonObject = new JSONObject(responseEndOfSynchro);
				ConnectionConstants.setAccountData(jsonObject, sharedPrefs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Log.i(TAG, "NO INTERNET");
			internet = false;
		}
        return responseEndOfSynchro;
	}

	@Override
	public void onSynchroFailure() {}
		
	@Override
	public void onSynchroSuccess(int step) {}
	
	@Override
	public void onError(int errorType){	}

	public void setExtractor(Extractor extractor) {
		this.extractor = extractor;
	}

	/*****************************************************************************************************/
	/*************************************** Synchronisation algorithm ***********************************/
	/*****************************************************************************************************/

	/**
	 * send new persons by http
	 */
	public void sendNewPersons(Context context){
		Log.d(TAG, "sendNewPersons()");
		
		// Creates an Extractor only when none was set; it then stays in place, which getPersons
		// relies on since it never creates one.
		if(this.extractor == null){
			this.extractor = new Extractor(context);
		}
		this.extractor.open();
		// Persons still lacking a server id are the ones the server has not yet registered.
		Person personToSend[] = extractor.getPersons("serverId is null");
		for(int i = 0; i < personToSend.length; i++){					
			Person player = personToSend[i];
			System.out.println("player to send : "+player);
			
			// Each person has its own try, so a failing request or parse skips only that person
			// and the loop goes on.
			try{
				// chemin
				 String pathAddPlayer = StimartConnectionConstants.urlAddPerson(player, true);
				Log.e("sendn", player.toString());
				Log.e("sendpath", pathAddPlayer);
				// envoie au serveur
				 String response = Http.queryServer(pathAddPlayer);
		
				//traitement de la réponse
				if (response != null) {
					Log.e("sendresponse", response);
					try{
						JSONObject jsonObj = new JSONObject(response);
						// The response is read as one of three shapes, each tried when getString
						// for the previous key throws. A "serverId" links the local row, a
						// "conflictId" marks it in conflict, and a "person" object resolves a
						// conflict the local person already carries.
						try{
							String serverId = jsonObj.getString("serverId");
							Log.e("serverId", serverId);
							if(serverId != null)
							{
								this.extractor.setServerId(player, serverId);
							}
						}catch(JSONException e1){
							try{
								String conflictId = jsonObj.getString("conflictId");
								if(conflictId != null)
								{
									this.extractor.setConflictId(player, conflictId);
									Log.i("conflictId", conflictId);
								}
							}catch(JSONException e2){
								try{
									if(player.getConflictId() != null){
										Log.i("TAG", player.getConflictId());
										String answer = jsonObj.getString("person");
										Log.i("response", answer);
										jsonObj = new JSONObject(answer);
										String solvedAnswer = jsonObj.getString("solved");
										Log.i("answer", solvedAnswer);
										// With "Merge", the server's fields are copied into player
										// before the server id is stored. Any other solved value
										// keeps the local fields but still stores the server id
										// and clears the conflict.
										if(solvedAnswer.equals("Merge")){
											player.setRole(jsonObj.optString("role"));
											player.setName(jsonObj.optString("name"));
											player.setFirstname(jsonObj.optString("firstname"));
											player.setBirthdate(Tools.parseDate(jsonObj.optString("birthdate")));
											player.setSex(jsonObj.optString("sex"));
										}
										this.extractor.setServerId(player, jsonObj.optString("serverId"));
										Log.v(TAG, "sendNewPersons() - remove conflictId");
										this.extractor.removeConflictId(player);
									}
								}catch(JSONException e3){
									e3.printStackTrace();
								}
							}
						}
					}
					catch(JSONException e){
						e.printStackTrace();
						
					}
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
				
			}
		}
		this.extractor.close();
		Log.e(TAG, "sendNewPersons finished");
	}
	
	/**
	 * Get all the players as seen by the user and store them locally
	 */
	public void getPersons(){
		Log.d(TAG, "getPersons()");
			
		/*** Demande au serveur la liste des Residents***/
		// chemin
		String pathGetPerson = StimartConnectionConstants.urlSynchroPersons();
		Log.e(TAG, "getPath - " + pathGetPerson);
		
		// envoi de la requête
		String responsePlayer = Http.queryServer(pathGetPerson);
		Log.e(TAG, "server response - " + responsePlayer);
		
		if(responsePlayer != null){
			Log.i(TAG, "INTERNET OK");
			internet = true;
						
			//traitement de la réponse
			try {
				// Opened before parsing, and the finally closes it even when a parse error stops
				// the loop at an element.
				this.extractor.open();
				JSONArray jArray = new JSONArray(responsePlayer);
				Log.e(TAG, "JSON array: "+jArray);
				int length = jArray.length(); 
				Log.e(TAG, "JSON array length = "+length);
				for(int i = 0; i < length; i++){
					JSONObject jObject = jArray.getJSONObject(i);
					Person player = new Person(jObject);
					String active = jObject.getString("active");
					// The "active" flag picks the action. "I" deletes a person already known by
					// server id, and "A" inserts a person matched neither by server id nor by name
					// and first name, otherwise updating by server id. Any other value is ignored.
					if(active.equals("I")){
						if(existPlayerWithServerId(player)){
							Log.v(TAG, "getPersons() - delete person inactif");
							this.extractor.deletePerson(player);
						}
					}else if(active.equals("A")){
						if(!existPlayerWithServerId(player) && !existPlayerWithNameFirstname(player)){
							Log.v(TAG, "getPersons() - add person ok");
							this.extractor.insertPerson(player);
						}else{
							Log.v(TAG, "getPersons() - update person");	
							this.extractor.updatePersonWithServerId(player);
						}
					}	
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			finally{
				this.extractor.close();
			}
		}else{
			Log.i(TAG, "NO INTERNET");
			internet = false;
		}
	}
	
	/**
	 * check if person exist locally with name and firstname
	 */
	public boolean existPlayerWithNameFirstname(Person player){
		Log.i(TAG, "existPlayerWithNameFirstname()");
		Person persInDB = this.extractor.getResidentWithNameFirstname(player.getName(), player.getFirstName());
		if(persInDB != null) return true; // pers exist in local DB
		else return false;
	}
	
	/**
	 * check if person exist locally with server id
	 */
	public boolean existPlayerWithServerId(Person player){
		Log.i(TAG, "existPlayerWithServerId()");
		Person persInDB = this.extractor.getResidentWithServerId(player.getServerId());
		if(persInDB != null) return true; // pers exist in local DB
		else return false;
	}
	
	@Override
	public void manageResultOfResourcesDownload() {}
}
