/*
 * Keeps one process-wide user account in memory and persists it as a JSON string in
 * SharedPreferences under the "account" key. loadAccount and updateAccount both go through
 * getAccount, which lazily builds the shared instance with today as subscription start and seven
 * days later as end, and then merge JSON into it with setAccount. toJson and saveInSP write it
 * back using the same JSON_* keys. Callers read state through getters that turn null strings into
 * "", and through predicates on mode, home or family type, community membership and subscription
 * dates. toStringForUrl renders much of the same data as an ampersand-prefixed query fragment.
 */
package com.brimevel.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brimevel.tools.Tools;
import com.example.brimevel.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Account {

    public final static String TAG = "Account";
	
	/**
	 * Key names shared by setAccount, which reads them, and toJson, which writes them; renaming
	 * one changes the stored format, and strings saved under the old name would no longer fill
	 * that field on load.
	 */
	public static String JSON_MODE = "mode";
	public static String JSON_BEGIN_SUBSCRIPTION = "beginSubscription";
	public static String JSON_END_SUBSCRIPTION = "endSubscription";
	public static String JSON_SUBSCRIPTION_STATE = "subscriptionState";
	/**
	 * Read by setAccount as an alternative to JSON_INSTITUTION, but toJson never writes this key.
	 */
	public static String JSON_INSTITUTION_NAME = "institutionName";
	public static String JSON_INSTITUTION_TYPE = "type";
	public static String JSON_INSTITUTION_ID = "institutionId";
	public static String JSON_CITY = "city";
	public static String JSON_ADDRESS = "address";
	public static String JSON_FIRST_NAME = "firstname";
	public static String JSON_NAME = "name";
	public static String JSON_CONTACT_NAME = "contactName";
	public static String JSON_CODE = "code";
	public static String JSON_USER_ID = "userId";
    public static String JSON_INSTITUTION = "institution";
	public static String JSON_EMAIL = "email";
	public static String JSON_PASSWORD = "password";
	public static String JSON_ZIP = "zip";
	public static String JSON_LAST_PB_CONNECTION_DATE = "lastPbConnectionDate";
	public static String JSON_RANDOM = "random";
	public static String JSON_PHONE_NUMBER = "phoneNumber";

	public static String JSON_PSEUDO = "pseudo";

	public static String JSON_COMMUNITY_NAME = "communityName";
	public static String JSON_COMMUNITY_TYPE = "communityType";
	public static String JSON_COMMUNITY_ID = "communityId";
	public static String JSON_COMMUNITY_CODE = "communityCode";
	
	public static String JSON_RECEIVE_END_SUBSCRIPTION_LETTER = "receiveEndSubscriptionLetter";
	public static String JSON_RECEIVE_NEWS_LETTER = "receiveNewsLetter";
	public static String JSON_RECEIVE_STATS_LETTER = "receiveStatsLetter";

	public static String JSON_SUBS_PURCHASE_TOKEN = "subsPurchaseToken";
    
    /**
     * Single SharedPreferences key holding the whole account as one JSON string.
     */
    public static final String SHARED_PREFS_ACCOUNT = "account";

	/**
	 * Assigned by setAccount whenever the merged mode is null or empty, so setAccount never leaves
	 * mode blank.
	 */
	public static final String MODE_VISIT = "visit";

	/**
	 * isModeSubscription needs an exact match with this value.
	 */
	public static final String MODE_SUBSCRIPTION = "subscription";
	
	/* cle à null */
	private String email, pseudo, password, name, firstName, contactName, code;
    private String address, institution, institutionType, city, zip;
    private String subsPurchaseToken;
    
    /**
     * Held in memory only: neither toJson nor setAccount touches it, so a freshly built shared
     * instance starts with false.
     */
    private boolean pendingPurchase = false;

    private String communityName, communityType;
    /**
     * isInACommunity treats any value above zero as membership, so the default 0 means none.
     */
    private int communityId;
    private String communityCode;
	
	/**
	 * The shared instance starts userId at -1 until JSON supplies one; the public constructors
	 * leave both ids at 0.
	 */
	private int userId, institutionId;

	private String phoneNumber;
	
	/* defaut à true */
	boolean receiveNewsletter, receiveStatsLetter;

    /* defaut à true */
    boolean receiveEndSubscriptionLetter = true;
    
    /**
     * Subscription dates are kept as "yyyy-MM-dd" strings; isDateValid parses endSubscription with
     * that exact pattern.
     */
    private String beginSubscription;

    /**
     * Holds "", "visit", "subscription" or a value beginning with "freemium", as tested by the
     * isMode* predicates.
     */
    private String mode;

    /**
     * isSubscriptionValid counts null, "" and "OK" as a valid state.
     */
    private String subscriptionState;

    /**
     * Written through Tools.dateTimeToString and read back through Tools.parseDateComplete, so
     * both must agree on the format.
     */
    private String lastPbConnectionDate;

    private String random;

    private String endSubscription;
	
    /* *************  cycle de vie  ***************** */
    
	public Account(String email, String password, String name, String firstName,
					String address, String institution, String institutionType,
					String city, String zip, String phoneNumber) {
		// Delegates with a null code and newsletter off; stats letter ends up true from the base
		// constructor and end-of-subscription letter true from its field initializer.
		this(email, password, name, firstName, null, false );
		this.address = address;
		this.institution = institution;
		this.institutionType = institutionType;
		this.city = city;
		this.zip = zip;
		this.phoneNumber = phoneNumber;
	}

    public Account(String email, String password,
            String contactName, String address, String institution, String institutionType,
            String city, String zip, String phoneNumber) {

        // Name and first name stay null here; the contact name is the only person field this
        // constructor sets.
        this(email, password, null, null, address, institution, institutionType, city, zip, phoneNumber);
        
        this.contactName = contactName;
    }

    public Account(String institution, String institutionType, String city, String zip, String phoneNumber, String email, String password,  String code, boolean receiveEndSubscriptionLetter, boolean receiveNewsletter, boolean receiveStatsLetter) {

        // The newsletter flag goes through the base constructor, which forces stats letter to
        // true, so it is overwritten on the next lines with the caller's value.
        this(email, password, null, null, code, receiveNewsletter );

        this.institution = institution;
        this.institutionType = institutionType;
        this.city = city;
        this.zip = zip;
        this.phoneNumber = phoneNumber;


        this.receiveEndSubscriptionLetter = receiveEndSubscriptionLetter;
        this.receiveStatsLetter = receiveStatsLetter;
    }

    public Account(String email, String password, String pseudo, String code, boolean receiveEndSubscriptionLetter, boolean receiveNewsletter, boolean receiveStatsLetter) {

        // Sets a pseudo and no institution fields, the shape getInstitutionOrPseudo reads for home
        // accounts.
        this(email, password, null, null, code, receiveNewsletter );

        this.pseudo = pseudo;
        this.receiveEndSubscriptionLetter = receiveEndSubscriptionLetter;
        this.receiveStatsLetter = receiveStatsLetter;
    }

    /**
     * Base of the public constructors; these build standalone objects, not the shared instance
     * loadAccount returns, and leave mode, dates and subscription state null and userId at 0.
     */
    public Account(String email, String password, String name, String firstName, String code, boolean receiveNewsletter) {
        receiveStatsLetter = true;
        this.email = email;
        this.password = password;
        this.name = name;
        this.firstName = firstName;
        this.code = code;
        this.receiveNewsletter = receiveNewsletter;
    }

    /**
     * Reached only through getAccount, so this is where the shared instance gets its defaults
     * before any JSON is merged.
     */
    private Account() {
    	receiveNewsletter = true;
    	receiveStatsLetter = true;
    	userId = -1;
    	mode = "";
		 String pattern = "yyyy-MM-dd";
		 SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
    	// Subscription start defaults to today's date.
    	beginSubscription = simpleDateFormat.format(new Date());
    	setEndSubscriptionDefault();
	}

    private void setEndSubscriptionDefault() {
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Calendar c = Calendar.getInstance();
        // Adding to DAY_OF_WEEK moves the date forward seven days with carry into the month and
        // year, so on the 28th of a 30-day month the end date becomes the 5th of the next month.
        c.add(Calendar.DAY_OF_WEEK, 7);
        endSubscription = simpleDateFormat.format(c.getTime());
    }

    /**
     * The single shared account returned by loadAccount and updateAccount.
     */
    private static Account theOne = null;
	/**
	 * Set only once a stored account string has been found, whether or not it parsed.
	 */
	private static boolean hasBeenLoaded = false;
	
	/* la seule methode pour recuperer un compte */
	private static Account getAccount() {
		
		// The outer test skips locking once the instance exists; the inner test stops two threads
		// that both saw null from each creating an instance.
		if (theOne == null) {
			synchronized (Account.class) {
				if (theOne == null) {
					theOne = new Account();
				}
			}
		}
		
		return theOne;
	}

	/* charge un compte a partir des preferences utilisateur et l'utilise */
	public static Account loadAccount(SharedPreferences sp) {

		Account account = getAccount();
		
		// Once the flag is set, later calls skip SharedPreferences entirely, even with a different
		// sp, so updateAccount is the way to merge newer data.
		if (! hasBeenLoaded) {
			
			String accountString = sp.getString(SHARED_PREFS_ACCOUNT, null);
	        Log.d("ACCOUNT", "accountString : " + (accountString == null ? "null" : "found"));

	        // With nothing stored, the defaults are returned and the flag stays false, so the next
	        // call reads preferences again.
	        if(accountString == null){
				return account;
            } else {
                try {
                    JSONObject jsonAccount = new JSONObject(accountString);
                    account.setAccount(jsonAccount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Set even after a JSONException, so a malformed stored string is not read again
                // in this process.
                hasBeenLoaded = true;
            }
		}
		return account;
	}
    
	/**
	 * Merges into the shared instance regardless of hasBeenLoaded and writes nothing; saveInSP
	 * must be called to persist the result.
	 */
	public static Account updateAccount(JSONObject jsonAccount) {

		Account account = getAccount();
		account.setAccount(jsonAccount);
		
		return account;
	}

    /**
     * Each opt* call passes the current value as fallback, so a key missing from the JSON leaves
     * that field untouched; for example {"email":"x"} changes only email, apart from the blank
     * mode and dates being defaulted below.
     */
    private void setAccount(JSONObject jsonAccount) {
        email = jsonAccount.optString(JSON_EMAIL, email);
        pseudo = jsonAccount.optString(JSON_PSEUDO, pseudo);
        password = jsonAccount.optString(JSON_PASSWORD, password);
        name = jsonAccount.optString(JSON_NAME, name);
        firstName = jsonAccount.optString(JSON_FIRST_NAME, firstName);
        contactName = jsonAccount.optString(JSON_CONTACT_NAME, contactName);
        address = jsonAccount.optString(JSON_ADDRESS, address);
        institution = jsonAccount.optString(JSON_INSTITUTION_NAME, institution);
        // Both institution keys are read and this one wins when both are present; since toJson
        // writes this key, saved data round-trips through it.
        institution = jsonAccount.optString(JSON_INSTITUTION, institution);
        institutionType = jsonAccount.optString(JSON_INSTITUTION_TYPE, institutionType);
        institutionId = jsonAccount.optInt(JSON_INSTITUTION_ID, institutionId);
        communityName = jsonAccount.optString(JSON_COMMUNITY_NAME, communityName);
        communityType = jsonAccount.optString(JSON_COMMUNITY_TYPE, communityType);
        communityId = jsonAccount.optInt(JSON_COMMUNITY_ID, communityId);
        communityCode = jsonAccount.optString(JSON_COMMUNITY_CODE, communityCode);
        city = jsonAccount.optString(JSON_CITY, city);
        zip = jsonAccount.optString(JSON_ZIP, zip);
        phoneNumber = jsonAccount.optString(JSON_PHONE_NUMBER, phoneNumber);
        code = jsonAccount.optString(JSON_CODE, code);
        userId = jsonAccount.optInt(JSON_USER_ID, userId);
        random = jsonAccount.optString(JSON_RANDOM, random);
        mode = jsonAccount.optString(JSON_MODE, mode);

        // A fresh instance has mode "", so its first merge without a "mode" key turns it into
        // "visit".
        if (mode == null || mode.equals("")) {
            mode = MODE_VISIT;
        }

        subsPurchaseToken = jsonAccount.optString(JSON_SUBS_PURCHASE_TOKEN, subsPurchaseToken);

        subscriptionState = jsonAccount.optString(JSON_SUBSCRIPTION_STATE, subscriptionState);
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        beginSubscription = jsonAccount.optString(JSON_BEGIN_SUBSCRIPTION, beginSubscription);
        // A blank or missing start date is reset to today.
        if (beginSubscription == null || beginSubscription.equals("")) {
            beginSubscription = simpleDateFormat.format(new Date());
        }
        endSubscription = jsonAccount.optString(JSON_END_SUBSCRIPTION, endSubscription);
        // A blank or missing end date becomes seven days from today, as in the constructor.
        if (endSubscription == null || endSubscription.equals("")) {
            setEndSubscriptionDefault();
        }

        lastPbConnectionDate = jsonAccount.optString(JSON_LAST_PB_CONNECTION_DATE, lastPbConnectionDate);

        receiveEndSubscriptionLetter = jsonAccount.optBoolean(JSON_RECEIVE_END_SUBSCRIPTION_LETTER, receiveEndSubscriptionLetter);
        receiveNewsletter = jsonAccount.optBoolean(JSON_RECEIVE_NEWS_LETTER, receiveNewsletter);
        receiveStatsLetter = jsonAccount.optBoolean(JSON_RECEIVE_STATS_LETTER, receiveStatsLetter);

        Log.d(TAG, "Account: " + toString());
    }

    /**
     * Writes every field except pendingPurchase; on Android, put with a null value removes the
     * key, so null fields are left out and on reload those absent keys keep the instance's current
     * values.
     */
    private JSONObject toJson() throws JSONException {
        JSONObject jsonAccount = new JSONObject();

        jsonAccount.put(JSON_EMAIL, email);
        jsonAccount.put(JSON_PSEUDO, pseudo);
        jsonAccount.put(JSON_NAME, name);
        jsonAccount.put(JSON_FIRST_NAME, firstName);
        jsonAccount.put(JSON_CONTACT_NAME, contactName);
        jsonAccount.put(JSON_ADDRESS, address);
        jsonAccount.put(JSON_INSTITUTION, institution);
        jsonAccount.put(JSON_INSTITUTION_TYPE, institutionType);
        jsonAccount.put(JSON_INSTITUTION_ID, institutionId);
        jsonAccount.put(JSON_COMMUNITY_NAME, communityName);
        jsonAccount.put(JSON_COMMUNITY_TYPE, communityType);
        jsonAccount.put(JSON_COMMUNITY_ID, communityId);
        jsonAccount.put(JSON_COMMUNITY_CODE, communityCode);
        jsonAccount.put(JSON_CITY, city);
        jsonAccount.put(JSON_ZIP, zip);
        jsonAccount.put(JSON_PHONE_NUMBER, phoneNumber);
        jsonAccount.put(JSON_CODE, code);
        jsonAccount.put(JSON_USER_ID, userId);
        jsonAccount.put(JSON_RANDOM, random);
        jsonAccount.put(JSON_MODE, mode);

        jsonAccount.put(JSON_SUBS_PURCHASE_TOKEN, subsPurchaseToken);

        jsonAccount.put(JSON_SUBSCRIPTION_STATE, subscriptionState);
        jsonAccount.put(JSON_BEGIN_SUBSCRIPTION, beginSubscription);
        jsonAccount.put(JSON_END_SUBSCRIPTION, endSubscription);
        jsonAccount.put(JSON_LAST_PB_CONNECTION_DATE, lastPbConnectionDate);
        jsonAccount.put(JSON_RECEIVE_END_SUBSCRIPTION_LETTER, receiveEndSubscriptionLetter);
        jsonAccount.put(JSON_RECEIVE_NEWS_LETTER, receiveNewsletter);
        jsonAccount.put(JSON_RECEIVE_STATS_LETTER, receiveStatsLetter);

        return jsonAccount;
    }

    public void saveInSP(SharedPreferences sp) throws JSONException {

        JSONObject jsonAccount = toJson();
        Log.d(TAG, "saveInSP " + toString());
        // apply updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        sp.edit().putString(SHARED_PREFS_ACCOUNT, jsonAccount.toString()).apply();
    }


    public boolean hasPurchaseToken() {
        // True for any non-empty token.
        return ! (subsPurchaseToken == null || subsPurchaseToken.equals(""));
    }

    public boolean isLastPbConnectionDateOlderThan(int nb) {
        // A blank date counts as older, so before any stamp has been recorded this returns true.
        if (lastPbConnectionDate == null || lastPbConnectionDate.equals("")) {
            return true;
        } else {
            Date lastDate = Tools.parseDateComplete(lastPbConnectionDate);
            Date date = new Date();

            // Compares the parsed stamp with the current time through Tools.isOlderThan; the unit
            // of nb is set by that method.
            return Tools.isOlderThan(lastDate, date, nb);
        }
    }

    /* retourne le nom de l'etablissement ou le pseudo si c'est un compte à domicile */

    public String getInstitutionOrPseudo() {

        // Home accounts show the pseudo, others the institution; both getters give "" for null.
        if (isHome()) {
            return getPseudo();
        } else {
            return getInstitution();
        }

    }
	
	// ******************** etats **************************

    /* return true si compte domicile */
    public boolean isHome() {
        // Case-sensitive exact match on "HOME".
        return (institutionType != null && institutionType.equals("HOME"));
    }

    public boolean isInAFamily() {
        // Case-sensitive exact match on "family".
        return (communityType != null && communityType.equals("family"));
    }

    public boolean isModeEmpty() {
        return (mode == null || mode.equals(""));
    }

    public boolean isModeVisit() {
        return (mode != null && mode.equals(MODE_VISIT));
    }

    public boolean isModeFreemium() {
        // Prefix match, so "freemium" and any longer value starting with it count.
        return (mode != null && mode.startsWith("freemium"));
    }

    public boolean isModeSubscription() {
        return (mode != null && mode.equals(MODE_SUBSCRIPTION));
    }

	public boolean isSubscriptionValid() {

		// Needs both the date test and an accepted state: with a future end date, state "OK" or ""
		// gives true, while any other state gives false.
		if ( isDateValid() ) {
			if (subscriptionState == null || subscriptionState.equals("") || subscriptionState.equals("OK")) {
				return true;
			}
		}
		return false;
	}

	public boolean isDateValid() {
		return isDateValid(0);
	}
	/**
	 * Asks whether now plus plusDays still falls on or before the end date; for an end date five
	 * days ahead, plusDays 3 gives true and plusDays 6 gives false.
	 */
	public boolean isDateValid(int plusDays) {

        Log.i(TAG, "expiration is set to :  " + endSubscription);
		boolean isValid = false;
		// An empty end date makes the subscription invalid without parsing.
		if (!endSubscription.isEmpty()) {
			try {
				// The parsed end date is midnight at the start of that day, so any later hour on
				// the end day is after it; the isSameDay test below keeps the whole last day
				// valid.
				Date endDate = new SimpleDateFormat("yyyy-MM-dd").parse(endSubscription);
				Calendar calendar = Calendar.getInstance();

				// A negative plusDays moves the comparison point back in time.
				if (plusDays != 0) {
					calendar.add(Calendar.DAY_OF_WEEK, plusDays);
				}
				Log.d(TAG, String.format("isDateValid: true if today (%s) is before %s", calendar.getTime(), endDate.toString()));
				/* calendar.getTime() <= endDate */
				if (calendar.getTime().before(endDate) || DateUtils.isSameDay(calendar.getTime(), endDate)) {
                    isValid = true;
				}

			} catch (ParseException e) {
                Log.d(TAG, "isDateValid: end subscription date parse error");
				// A parse failure surfaces as an unchecked RuntimeException with the parser's
				// message, not as false.
				throw new RuntimeException(e.getMessage());
			}
		}

		return isValid;
	}

	public void setLastPbConnectionDate() {
		// Stamps the current time in the Tools format that isLastPbConnectionDateOlderThan later
		// parses.
		this.lastPbConnectionDate = Tools.dateTimeToString(new Date()); 
				
	}

	/**
	 * Builds a URL-encoded query fragment where each pair starts with '&'; empty fields are
	 * skipped, and some names differ from the JSON keys (institutionName, zipCode, phone,
	 * firstname).
	 */
	public String toStringForUrl() {

		String accountString = "";
		try {
			// Email is always appended, even when empty; URLEncoder turns "a b@x" into "a+b%40x".
			accountString += "&email=" + URLEncoder.encode(getEmail(), "UTF-8");
			String tempString;

			tempString = getPseudo();
			if (!tempString.equals("")) {
				accountString += "&pseudo=" + URLEncoder.encode(tempString, "UTF-8");
			}

			tempString = getPassword();
			if (!tempString.equals("")) {
				accountString += "&password=" + URLEncoder.encode(tempString, "UTF-8");
			}

			tempString = getInstitutionType();
			if (!tempString.equals("")) {
				accountString += "&institutionType=" + URLEncoder.encode(tempString, "UTF-8");
			}

			tempString = getInstitution();
			if (!tempString.equals("")) {
				accountString += "&institutionName=" + URLEncoder.encode(tempString, "UTF-8");
			}

			tempString = getCity();
			if (!tempString.equals("")) {
				accountString += "&city=" + URLEncoder.encode(tempString, "UTF-8");
			}

			tempString = getAddress();
			if (!tempString.equals("")) {
				accountString += "&address=" + URLEncoder.encode(tempString, "UTF-8");
			}

			tempString = getName();
			if (tempString != null && !tempString.equals("")) {
				accountString += "&name=" + URLEncoder.encode(tempString, "UTF-8");
			}

			tempString = getFirstName();
			if (!tempString.equals("")) {
				accountString += "&firstname=" + URLEncoder.encode(tempString, "UTF-8");
			}

			tempString = getContactName();
			if (!tempString.equals("")) {
				accountString += "&contactName=" + URLEncoder.encode(tempString, "UTF-8");
			}
			
			// The three letter flags are always sent, as "Y" or "N".
			accountString += "&endSubscriptionLetter=" + (receiveEndSubscriptionLetter ? "Y" : "N");

			accountString += "&newsLetter=" + (receiveNewsletter ? "Y" : "N");

			accountString += "&statsLetter=" + (receiveStatsLetter ? "Y" : "N");

			tempString = getCode();
			if (!tempString.equals("")) {
				accountString += "&code=" + URLEncoder.encode(tempString, "UTF-8");
			}

			tempString = getZip();
			if (!tempString.equals("")) {
				accountString +="&zipCode=" + URLEncoder.encode(tempString, "UTF-8");	
			}

			tempString = getPhoneNumber();	
			if (!tempString.equals("")) {
				accountString +="&phone=" + URLEncoder.encode(tempString, "UTF-8");	
			}

		} catch (UnsupportedEncodingException e) {
			// On the exception the fragment built so far is returned; UTF-8 is a charset every
			// Java platform must support.
			e.printStackTrace();
		}

		return accountString;
	}
	
    @Override
    public String toString() {
        // Includes only four fields, so log lines that call it carry no password or contact data.
        return "Account{" +
                "email=" + email + 
                ",pseudo=" + pseudo +
                ",institution=" + institution +
                ",institutionType=" + institutionType +
                "}";
    }

    public boolean hasNoAccount(Context context) {
		// Counts an empty email, or one equal to the freemium_email string resource, as having no
		// account.
		return getEmail().equals("") || getEmail().equals(context.getResources().getString(R.string.freemium_email));
	}
    
	
	// ***************************************　getter & setter ************************************

	public String getAddress() {
		// Most string getters map null to "", so callers can call equals on the result without a
		// null check.
		return address == null ? "" : address;
	}

	public String getBeginSubscription() {
		return beginSubscription == null ? "" : beginSubscription;
	}

	public String getCity() {
		return city == null ? "" : city;
	}

	public String getCode() {
		return code == null ? "" : code;
	}

    public String getCommunityCode() {
        return communityCode == null ? "" : communityCode;
    }

    public int getCommunityId() {
		return communityId;
	}


    public String getCommunityName() {
        return communityName == null ? "" : communityName;
    }
	
	public String getCommunityType() {
		return communityType == null ? "" : communityType;
	}

	public String getContactName() {
		return contactName == null ? "" : contactName;
	}
	
	public String getEmail() {
		return email == null ? "" : email;
	}

	public String getEndSubscription() {
		return endSubscription == null ? "" : endSubscription;
	}

	public String getFirstName() {
		return firstName == null ? "" : firstName;
	}

	public String getInstitution() {
		return institution == null ? "" : institution;
	}

	public int getInstitutionId() {
		return institutionId;
	}

	public String getInstitutionType() {
		return institutionType == null ? "" : institutionType;
	}

	public String getLastPbConnectionDate() {
		return lastPbConnectionDate == null ? "" : lastPbConnectionDate;
	}

	public String getMode() {
		return mode == null ? "" : mode;
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public String getPassword() {
		return password == null ? "" : password;
	}

	public String getPhoneNumber() {
		return phoneNumber == null ? "" : phoneNumber;
	}

	public String getPseudo() {
		return pseudo == null ? "" : pseudo;
	}

	public String getRandom() {
		// Unlike the other string getters, this returns the raw value, which may be null.
		return random;
	}

	public String getSubsPurchaseToken() {
        return subsPurchaseToken == null ? "" : subsPurchaseToken;
	}

	public String getSubscriptionState() {
        return subscriptionState == null ? "" : subscriptionState;
	}

	public int getUserId() {
		return userId;
	}

    public String getZip() {
        return zip == null ? "" : zip;
    }

    public boolean isInACommunity() {
        // Derived only from communityId, not from communityName or communityType.
        return communityId > 0;
    }

	public boolean isPendingPurchase() {
		return pendingPurchase;
	}

	public boolean isReceiveEndSubscriptionLetter() {
		return receiveEndSubscriptionLetter;
	}

	public boolean isReceiveNewsletter() {
		return receiveNewsletter;
	}

	public boolean isReceiveStatsLetter() {
		return receiveStatsLetter;
	}

	/**
	 * Setters change only the in-memory object; nothing is stored until saveInSP is called.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	public void setBeginSubscription(String beginSubscription) {
		this.beginSubscription = beginSubscription;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCode(String code) {
		this.code = code;
	}

    public void setCommunityCode(String communityCode) {
        this.communityCode = communityCode;
    }

	public void setCommunityId(int communityId) {
		this.communityId = communityId;
	}
	
	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}
	
	public void setCommunityType(String communityType) {
		this.communityType = communityType;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * isDateValid expects this in "yyyy-MM-dd" form; any other non-empty format makes it throw.
	 */
	public void setEndSubscription(String endSubscription) {
		this.endSubscription = endSubscription;
	}
	
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	public void setInstitution(String institution) {
		this.institution = institution;
	}

	public void setInstitutionId(int institutionId) {
		this.institutionId = institutionId;
	}

	public void setInstitutionType(String institutionType) {
		this.institutionType = institutionType;
	}

	/**
	 * Stored as given; only setAccount replaces a blank mode with "visit".
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Not written by toJson, so this flag does not survive a reload from preferences.
	 */
	public void setPendingPurchase(boolean pendingPurchase) {
		this.pendingPurchase = pendingPurchase;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	public void setPseudo(String pseudo) {
		this.pseudo = pseudo;
	}

	public void setReceiveEndSubscriptionLetter(boolean receiveEndSubscriptionLetter) {
		this.receiveEndSubscriptionLetter = receiveEndSubscriptionLetter;
	}

	public void setReceiveNewsletter(boolean receiveNewsletter) {
		this.receiveNewsletter = receiveNewsletter;
	}

	public void setReceiveStatsLetter(boolean receiveStatsLetter) {
		this.receiveStatsLetter = receiveStatsLetter;
	}

	public void setSubsPurchaseToken(String subsPurchaseToken) {
		this.subsPurchaseToken = subsPurchaseToken;
	}

	public void setSubscriptionState(String subscriptionState) {
		this.subscriptionState = subscriptionState;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public void setZip(String zip) {
		this.zip = zip;
	}

}
