package com.teltano.stimart.common.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.stimart.R;
import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.common.models.ScreenSize;
import com.teltano.stimart.common.server.UpdatePerson;
import com.teltano.stimart.utils.Authorized;
import com.teltano.stimart.utils.BlockedContentDialog;
import com.teltano.stimart.utils.ProfileIcon;
import com.teltano.stimart.utils.ProfileIconListAdapter;
import com.teltano.stimart.utils.StimartConnectionConstants;
import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.Http;
import com.brimevel.platform.server.UpdatePersonTask;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ColorizableButton;
import com.brimevel.utils.StimartTextView;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import eightbitlab.com.blurview.BlurView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MainActivity
        extends AppCompatActivity
        implements AdapterView.OnItemSelectedListener, ProfileIconPickerFragment.ProfileIconPickerRequester,
        SynchronizationLauncher.SynchronizationRequester, Authorized
{
    private static final String TAG = "MainActivity";
    private static final String DUPLICATE_PERSON = "duplicatePerson";
    public static final int NB_MAX_PROFILE_FOR_PARTICULAR = 3;
    public static final int REQUEST_PERMISSION_WRITE_EXTERNAL = 1;
    public static final int REQUEST_PERMISSION_WRITE_EXTERNAL_WRITE = 2;
    public static final int REQUEST_PERMISSIONS_POST_NOTIFICATIONS = 300;

    // SharedPreferences of application
    protected SharedPreferences preferences;

    // steps for display dialog synchronization and more
    public static final int STEP_START = 0;
    public static final int STEP_VERIFICATION = 1;
    public static final int STEP_SUBSCRIPTION_SUCCESS = 3;
    public static int STEP_ALL_DONE = 6;
    public static int STEP_SYNCHRO_DATA = 2;
    public static int STEP_VISIT = 5;
    public static int STEP_QUIT_ON_SUBSCRIPTION_EXPIRED = 20;
    public static final int STEP_VERIFICATION_SUCCESS = 10;
    public static int STEP_VERIFICATION_FAILURE = 11;
    public static int STEP_CREATE_ACCOUNT_SUCCESS = 12;
    public static int STEP_LOGIN_SUCCESS = 13;
    public static int STEP_PHOTO_TAKEN = 25;
    public static int currentStep = STEP_START;

    // codes resultats des activities
    public static final int RESULT_SYNCHRO_RES = 6;
    public static final int RESULT_SYNCHRO_DATA = 66;
    public static final int RESULT_SYNCHRO_KO = 8;
    public static final int RESULT_WARNING = 2;
    public static final int RESULT_KO = 3;
    public static final int RESULT_FINISH_APP = 5;

    // extractor for database
    public static Extractor extractor;

    // AppManager
    protected AppManager appManager;

    // Connexion task attempting to add a person
    protected AddPersonTask connexion;

    public static String currentGameClicked;

    static public boolean hasToBlockGame = false;

    public static AppManager.BlockingOrigin blockingOrigin;

    protected Integer lastPersonId;
    protected String iconRessourceSelected;
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static Authorized authorized;

    /**
     * Update the ssl context of the application
     */
    public void updateSecurityCertificates(Activity context)
    {
        // The security provider is updated only on KitKat and older; failures are ignored, and the
        // app then keeps the system provider.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
        {
            try {
                ProviderInstaller.installIfNeeded(getApplicationContext());
            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                // Indicates that Google Play services is out of date,
                // disabled, etc.
            }
        }
    }

    /**
     *  Activity methods
     */

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Tools.adjustFontScale(this, getResources().getConfiguration());

        setAuthorizedInstance(this);

        // Update SSL Certificates (for Android <= Kitkat ...)
        updateSecurityCertificates(this);
        Log.d(TAG, "onCreate: MainActivity start alarm");

        Handler handler = new Handler();
        // The one-second delay and the stop before start keep only one alert scheduled even when
        // onCreate runs again.
        handler.postDelayed(() -> {
            // Stop alert in case it's still running
            com.teltano.stimart.utils.Tools.stopAlert(this);
            // Then start alert
            com.teltano.stimart.utils.Tools.startAlert(this);
        }, 1000);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        appManager = AppManager.getAppManager(this);

        initializeScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reloads the account from preferences and writes it back; preferences must already be set
        // by onResume, which runs before any onPause.
        Account account = Account.loadAccount(preferences);
        try {
            account.saveInSP(preferences);
        } catch (JSONException e) {
            // A JSON failure while saving the account crashes the app instead of being lost.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * setters and getters
     */
    @Override
    public void setHasToBlockGame(boolean hasToBlockGame) {
        // hasToBlockGame is static, so this write through this is shared by every instance.
        this.hasToBlockGame = hasToBlockGame;
        Log.e(TAG, "setHasToBlockGame : " + hasToBlockGame);
        if (hasToBlockGame) {
            // Both branches currently show the same BlockedContentDialog for currentGameClicked.
            if (appManager.isRestrictedFreemium())
                showFreemiumDialog();
            else {
                activateSubscription();
            }
            // Resets the flag right after showing the dialog; the recursive call takes the false
            // branch, so it recurses only once.
            setHasToBlockGame(false);
        }
    }

    @Override
    public void setBlockingOrigin(AppManager.BlockingOrigin blockingOrigin) {
        this.blockingOrigin = blockingOrigin;
        Log.e(TAG, "setBlockingOrigin : " + blockingOrigin);
    }

    public void showFreemiumDialog() {
        BlockedContentDialog dialog = new BlockedContentDialog(this, currentGameClicked);
        dialog.show();
    }

    public void activateSubscription() {
        BlockedContentDialog dialog = new BlockedContentDialog(this, currentGameClicked);
        dialog.show();
    }

    public void initializeScreen()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //avoid setting the size twice
        if(ScreenSize.screenHeight==0 || ScreenSize.screenHeight!=metrics.heightPixels)
        {
            ScreenSize.screenWidth = metrics.widthPixels ;
            ScreenSize.screenHeight = metrics.heightPixels ;

            float ref_x = 1280 ; //une de nos tablettes, mais sur d'autres android c'est différent
            float ref_y = 800 ;

            // Scale factors relative to a 1280x800 reference; a 1920x1200 screen gives 1.5 for
            // both.
            ScreenSize.screenSizeW = (float) (ScreenSize.screenWidth/ref_x);
            ScreenSize.screenSizeH = (float) (ScreenSize.screenHeight/ref_y) ;

            // Rendre le layout responsive
            float density = getResources().getDisplayMetrics().density;

            // Converts pixels to dp; at density 2.0, 1600 px gives 800 dp.
            float dpiHeight = metrics.heightPixels / density;
            float dpiWidth  = metrics.widthPixels / density;

            Log.i("ScreenSize", "density = " + density);
            Log.i("ScreenSize", "screen width dp =" + dpiWidth);
            Log.i("ScreenSize", "screen heigth dp =" + dpiHeight);
        }

        Log.i("ScreenSize", "screen width =" + ScreenSize.screenWidth);
        Log.i("ScreenSize", "screen heigth =" + ScreenSize.screenHeight);
    }


    /**
     * DIALOGS
     */

    protected Dialog dialogCreateProfile;
    protected Dialog dialogShowProfile;
    protected Dialog dialogAboutUs;
    protected Dialog dialogMenu;
    protected Dialog dialogProfileConnection;
    protected Dialog dialogProfileMenu;
    protected Dialog dialogSyncUpdate;

    // attributes for create profile
    EditText firstname;
    EditText name;
    EditText birthdate;
    RadioGroup radioGroup;
    protected DatePickerDialog fromDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    protected boolean isCreationMode = false;

    /**
     * Initialize the dialog for person identification
     */
    public void initializeDialogProfileConnection() {
        Log.d(TAG, "initializeDialogIdentification()");
        this.dialogProfileConnection = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.dialogProfileConnection.setContentView(R.layout.dialog_profile_connection_layout);

        BlurView blurView = dialogProfileConnection.findViewById(R.id.blurView);
        if (blurView != null)
            Tools.blur(this, blurView);

        // hide the bottom button
        Button confirm_button = dialogProfileConnection.findViewById(R.id.button_profile_connection);
        if (confirm_button != null)
            confirm_button.setVisibility(View.GONE);

        // add creation button in the right corner
        if (!existCreateButton)
            configureDialogCreateProfileButton();

        dialogProfileConnection.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogProfileConnection.dismiss();
            }
        });
    }

    /**
     * Set the button to create a profile from the profile connection dialog
     * It is in the header (on the right)
     */
    protected void configureDialogCreateProfileButton() {
        Button createButton = dialogProfileConnection.findViewById(R.id.button_create_profile);
        createButton.setVisibility(View.VISIBLE);
        createButton.setOnClickListener(view -> {
            try {
                showDialogCreatePerson();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    protected Person[] people;
    protected String[] pseudos;
    protected int[] ids;
    protected int selectedPseudoIndex = -1;

    ProfileIconListAdapter profileListAdapter;
    protected ColorizableButton searchButton;
    protected EditText pseudoSearch;
    protected RadioGroup pseudoRadioGroup;
    protected RecyclerView listpseudo;

    protected Button createProfileButton;
    protected Button buttonCreateOrShowProfile;
    protected StimartTextView buttonConnectionMain;

    protected boolean existCreateButton = false;
    protected View originView;  // Contains the calling view that started the identification dialog if there is one

    /**
     * Denotes if the current user (current person) has been identified as the same person in the last
     * interaction with him.
     * @return By default we consider that the same person is not identified twice
     */
    public boolean connectToProfile()
    {
        // Must run before the dialog is dismissed and before showPerson(), because it sets
        // Person.currentPerson, which showPerson() reads.
        boolean alreadyIdentified = isSamePerson();
        // dismiss the identification dialog
        dialogProfileConnection.dismiss();

        showPerson();

        return alreadyIdentified;
    }

    protected boolean isSamePerson() {
        boolean alreadyIdentified;

        extractor.open();
        // selectedPseudoIndex indexes the people array loaded in showDialogProfileIdentification.
        // It must be set (not -1) and must point into that same array, or this throws.
        Person.currentPerson = extractor.getResidentWithId(people[selectedPseudoIndex].getId());
        // lastPersonId is an Integer, so this comparison unboxes it to an int against getId(); the
        // null check first is what keeps the unboxing from throwing on the first identification.
        if(lastPersonId != null && lastPersonId == Person.currentPerson.getId())
            alreadyIdentified = true;
        else
        {
            // Remembers this person so that picking the same profile again on the next
            // identification reports alreadyIdentified = true.
            lastPersonId = Person.currentPerson.getId();
            alreadyIdentified = false;
        }

        Log.d(TAG, "Person id : "+Person.currentPerson.getId());
        Log.d(TAG, "Person server id : "+Person.currentPerson.getServerId());

        extractor.close();
        return alreadyIdentified;
    }

    /**
     * Initialize the dialog for person creation
     */
    public void initializeDialogCreateProfile() {
        isCreationMode = true;
        Log.d(TAG, "initializeDialogCreateProfile()");

        dialogCreateProfile = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogCreateProfile.setCanceledOnTouchOutside(false);
        dialogCreateProfile.setContentView(R.layout.dialog_create_profile_layout);

        BlurView blurView = dialogCreateProfile.findViewById(R.id.blurView);
        if (blurView != null)
            Tools.blur(this, blurView);

        ProfileIcon profileIconView = dialogCreateProfile.findViewById(R.id.profile_icon_layout);
        this.firstname = dialogCreateProfile.findViewById(R.id.firstname);
        this.name = dialogCreateProfile.findViewById(R.id.name);
        this.birthdate = dialogCreateProfile.findViewById(R.id.picker_birthdate);
        // TYPE_NULL stops the soft keyboard, so the birthdate can be entered only through the date
        // picker.
        this.birthdate.setInputType(InputType.TYPE_NULL);
        setDatePickerDialog(birthdate);

        birthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDatePickerDialog.show();
            }
        });

        // Dismissing the dialog in any way clears every field and resets the picker to today, so
        // the next opening starts empty.
        dialogCreateProfile.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                name.requestFocus();
                firstname.getText().clear();
                name.getText().clear();
                radioGroup.clearCheck();
                birthdate.getText().clear();
                clearDate();
                isCreationMode = false;
            }
        });

        radioGroup = dialogCreateProfile.findViewById(R.id.radiogroup);
        profileIconView.setProfileIconWithRoundBackground(R.drawable.avatar_default, this, getFragmentManager());

        (dialogCreateProfile.findViewById(R.id.button_cancel)).setOnClickListener((View v) -> {
            dialogCreateProfile.dismiss();
            isCreationMode = false;
        });

        (dialogCreateProfile.findViewById(R.id.button_confirm)).setOnClickListener(v ->
        {
            buttonSaveOnClick(v);
        });
    }

    /**
     * Behavior of the "save" button in the dialog to create a profile
     * @param v
     */
    protected void buttonSaveOnClick(View v) {
        String firstname = this.firstname.getText().toString().trim();
        String name = this.name.getText().toString().trim();
        String bd = String.valueOf(this.birthdate.getText());

        // Name and first name are trimmed first, so whitespace-only input counts as empty.
        if (name.equals("")) {
            Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.wrong_name));
        } else if (firstname.equals("")) {
            Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.wrong_firstname));
        } else {
            String sex = null;
            if (radioGroup.getCheckedRadioButtonId() == R.id.male) {
                sex = Person.sexm;
            } else if (radioGroup.getCheckedRadioButtonId() == R.id.female) {
                sex = Person.sexf;
            }
            //on vérifie si la date est optionnelle ou pas
            if (sex == null && !Tools.isResourceTrue(getApplicationContext(), R.string.is_birthdate_optional)) {
                Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.error_sex));
            } else if (bd.equals("") && !Tools.isResourceTrue(getApplicationContext(), R.string.is_birthdate_optional)) {
                Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.error_date_of_birth));
            } else {
                // The birthdate is passed only as a flag; createProfile reads the actual date back
                // from fromDatePickerDialog, not from the text field.
                createProfile(firstname, name, sex, bd.equals("") ? false : true);

                // reset person attributes
                this.firstname.setText("");
                this.name.setText("");
                this.birthdate.setText("");
                radioGroup.clearCheck();
            }
        }
    }

    /**
     * Procedure to create profiles process
     * @param firstname
     * @param name
     * @param sex
     */
    protected void createProfile(String firstname, String name, String sex, boolean hasBirthdate) {

        Person p;

        if(hasBirthdate) {
            // These -1 values survive only if no date picker exists; Calendar is lenient by
            // default, so they would roll over to a date before the chosen year instead of
            // failing.
            int day = -1, month = -1, year = -1;
            // get the date picked by the user
            if (null != fromDatePickerDialog) {
                day = fromDatePickerDialog.getDatePicker().getDayOfMonth();
                month = fromDatePickerDialog.getDatePicker().getMonth();
                year = fromDatePickerDialog.getDatePicker().getYear();
            }

            Calendar newDate = Calendar.getInstance();
            // month is zero-based, as DatePicker and Calendar both use it; for example 0 means
            // January.
            newDate.set(year, month, day);

            p = new Person(firstname, name, newDate.getTime(), sex);
        } else
            p = new Person(firstname, name, null, sex);

        p.setIconResourceName(iconRessourceSelected);

        // checkPerson returns the localized "ok" string on success, so success is detected by
        // comparing with that same resource, not with a fixed literal.
        String s = checkPerson(p);
        if (s.equals(getString(R.string.ok))) {
            checkAndSaveProfile(p);
        }
        else // Error message arised and stored in string s
        {
            // When a progress dialog from an earlier server request is still showing, the error
            // closes it and shows no toast.
            if(this.pDialog != null && this.pDialog.isShowing()) {
                pDialog.dismiss();
            }
            else {
                Tools.showToastBackgroundWhite(getApplicationContext(), s);
            }
        }
    }

    protected boolean personAlwaysIdentified;

    /**
     * Check if its possible to save on line, and if not save in local
     * @param person
     */
    protected void checkAndSaveProfile(Person person)
    {

        Account badge = Account.loadAccount(preferences);
        int idBadge = badge.getUserId();
        // Do we have internet AND user account ?
        boolean authorized = Http.isOnline(getApplicationContext()) && idBadge != -1 && !appManager.isRestrictedFreemium();
        if(authorized) {
            Log.i(TAG, "Internet et compte");
            connexion = new AddPersonTask(getApplicationContext());
            connexion.setPersonToAdd(person);
            connexion.setDialog(dialogCreateProfile);
            // Runs on the thread pool so a slow server call does not wait behind other AsyncTasks
            // on the default serial executor.
            connexion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            Log.i(TAG, "Pas internet ou pas compte");
            // On the local path the create dialog closes at once; on the server path AddPersonTask
            // closes it after the request returns.
            dialogCreateProfile.dismiss();
            insertPersonLocally(person, personAlwaysIdentified, true);
            if(dialogProfileConnection != null && dialogProfileConnection.isShowing())
                dialogProfileConnection.dismiss();
        }
    }

    /**
     * Initialize the dialog for profile show/highlights
     */
    public void initializeDialogShowProfile() {
        Log.d(TAG, "initializeDialogShowProfile()");
        dialogShowProfile = new Dialog(this, R.style.DialogFullscreen);
        dialogShowProfile.setCanceledOnTouchOutside(false);
        dialogShowProfile.setContentView(R.layout.dialog_view_profile_layout);

        (dialogShowProfile.findViewById(R.id.button_confirm)).setOnClickListener((View v) -> {
            dialogShowProfile.dismiss();
        });
    }

    public abstract void initializeDialogInformation();

    public abstract void manageDialogs();

    /**
     * delete all the Stimart APK
     */
    public void deleteAPK() {
        File file1, file2;
        String path = "/data/data/" + appManager.getPackageName();

        Log.d(TAG, "deleteAPK()");

        // path has no trailing separator, so the file name is joined directly after the package
        // name.
        file1 = new File(Environment.getExternalStorageDirectory(), path + "Stimart.apk");
        file2 = new File(Environment.getExternalStorageDirectory(), "/Download/Stimart.apk");

        // delete file1 if this one exists
        if (file1.exists()) {
            file1.delete();
            Log.i(TAG, "APK1 file deleted!");
        }

        // delete file2 if this one exists
        if (file2.exists()) {
            file2.delete();
            Log.i(TAG, "APK2 file deleted!");
        }
    }

    protected Person[] getPersons() {
        return extractor.getPersons(null);
    }

    /**
     * Display identification profile dialog
     *
     * @param originView : View of the table button. Will redirect user to this view if someone is
     *                   identified.
     */
    public void showDialogProfileIdentification(View originView)
    {
        Log.i(TAG, "showDialogProfileIdentification()");

        // Clearing the originView variable:
        this.originView = null;
        // Reset so a selection from an earlier opening of the dialog cannot be used with a freshly
        // loaded people array.
        selectedPseudoIndex = -1;

        extractor.open();
        people = getPersons();
        extractor.close();

        // The list is a copy, so filtering in the adapter does not change the people array that
        // selectedPseudoIndex points into.
        ArrayList<Person> listPersons = new ArrayList<Person>(Arrays.asList(people));

        int nbExistingPerson = people.length;

        // With no profiles, the dialog is not shown and the originView is not stored.
        if (nbExistingPerson == 0) {    // No resident registered, just create one and return
            Log.d(TAG, "No profile registered");
            Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.no_profil_register));
            try {
                showDialogCreatePerson();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
        {
            Log.d(TAG, "set origin view for future redirection to " + originView);
            this.originView = originView;

            // Set up the listeners and initiate views
            searchButton = dialogProfileConnection.findViewById(R.id.search_bt);
            pseudoSearch = dialogProfileConnection.findViewById(R.id.pseudo_search);
            listpseudo = dialogProfileConnection.findViewById(R.id.pseudo_list);

            // Configure the button to create a profile
            configureDialogCreateProfileButton();

            // Hide the pseudo editText
            pseudoSearch.setVisibility(View.INVISIBLE);

            // Show the search button
            searchButton.setVisibility(View.VISIBLE);

            boolean nbClickableItems = false;
            // Up to 3 profiles are laid out horizontally with no search button; more switch to a
            // vertical list with search.
            if(listPersons.size() <= 3) {
                nbClickableItems = true;
                LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
                listpseudo.setLayoutManager(llm);
                listpseudo.setScrollbarFadingEnabled(false);
                searchButton.setVisibility(View.GONE);
            } else {
                listpseudo.setLayoutManager(new LinearLayoutManager(this));
                listpseudo.setScrollbarFadingEnabled(false);
                searchButton.setVisibility(View.VISIBLE);
            }

            // Adapter and listener for profile icons list
            profileListAdapter = new ProfileIconListAdapter(this, listPersons, new ProfileIconListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    profileListAdapter.selectItem(position);
                    // The adapter reports -1 when the tap left nothing selected, which the check
                    // below handles.
                    selectedPseudoIndex = profileListAdapter.getSelectedItemPos();

                    if(selectedPseudoIndex == -1)
                        Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.please_select_profile));
                    else
                        connectToProfile();
                }
            }, nbClickableItems);
            listpseudo.setAdapter(profileListAdapter);

            // define search behavior to display the search edittext
            if (null != searchButton) {
                searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pseudoSearch.setVisibility(View.VISIBLE);
                        pseudoSearch.setText("");
                        pseudoSearch.requestFocus();
                        searchButton.setVisibility(View.GONE);
                    }
                });
            }

            // modify behavior of editText to refresh the list
            pseudoSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    profileListAdapter.filter(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            dialogProfileConnection.show();
        }
    }

    public String addPerson(Person p) {
        Log.d(TAG, "addPerson()");
        String res = null;
        // Every exception, including malformed JSON and network errors, ends with res null, so
        // this method never throws.
        try {
            String url = StimartConnectionConstants.urlAddPerson(p, false);
            Log.d("path addPerson", url);
            String jres = Http.queryServer(url);

            JSONObject json_user = new JSONObject(jres);
            try {
                Log.i(TAG, "JSONObject addPerson : " + json_user);
                // A reply that parses as JSON but has no "serverId" leaves res null, which callers
                // treat the same as being offline.
                res = json_user.getString("serverId");
            } catch (JSONException ignored) {}
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    protected void insertPersonLocally(Person newPerson, boolean alreadyIdentified, boolean isCreatingPerson) {
        extractor.open();
        int newId = extractor.insertPerson(newPerson);
        newPerson.setId(newId);
        extractor.close();

        // Inform that the person has been created.
        if(isCreatingPerson)
            Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.profil_created));

        if (alreadyIdentified) {
            Person.currentPerson = newPerson;
            showPerson();
        }
    }

    /**
     * hide the software keyboard anywhere
     *
     * @param activity
     */
    public static void hideSoftKeyboard(Activity activity)
    {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Throws if no view has focus, since getCurrentFocus() then returns null.
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * check that person are consistent
     *
     * @param newPerson
     * @return
     */
    public String checkPerson(Person newPerson)
    {
        Log.d(TAG, "checkPerson()");
        String msg = null;

        newPerson.getFavoriteGamesList();
        Person p = null;
        if (null != extractor) {
            extractor.open();
            p = extractor.getResidentWithNameFirstname(newPerson.getName(), newPerson.getFirstName());
            extractor.close();

            // A duplicate is any stored person with the same name and first name; the birthdate is
            // not compared.
            if (null == p)
                msg = getString(R.string.ok);
            else
                msg = getString(R.string.duplicate_person);
        }
        else
            msg = getString(R.string.duplicate_person);

        return msg;
    }

    public void showDialogCreatePerson() throws JSONException {
        String accountType = (String) preferences.getString(Account.JSON_INSTITUTION_TYPE, null);
        iconRessourceSelected = null;
        Log.d(TAG, "accountType : " + accountType);

        Account badge = Account.loadAccount(preferences);
        // Home and visit accounts are capped at NB_MAX_PROFILE_FOR_PARTICULAR profiles (3); every
        // other account type may create profiles without limit.
        boolean authorized = badge.isHome() || badge.isModeVisit();
        // monitor case - no limit ; obligate case
        if(!authorized)
        { // particular
            initializeDialogCreateProfile();
            dialogCreateProfile.show();
        }
        else // home
        {
            int nb = getNbCreatedProfile();
            // With 2 profiles stored a third may be created; at 3 the max-profile toast is shown
            // instead.
            if (nb < NB_MAX_PROFILE_FOR_PARTICULAR) {
                initializeDialogCreateProfile();
                dialogCreateProfile.show();
            } else {  // Deal with max profile created
                Tools.showToastBackgroundWhite(this, getString(R.string.max_profile_created));
            }
        }
    }

    protected int getNbCreatedProfile() {
        extractor.open();
        int nb = extractor.getNumberProfileCreated();
        extractor.close();
        Log.d(TAG, "nb profile : " + nb);
        return nb;
    }

    /**
     * Configure Date picker dialog for the given EditText
     *
     * @param dateField
     */
    protected void setDatePickerDialog(EditText dateField) {

        // The displayed birthdate follows the app date format; the saved date is read from the
        // picker itself, not parsed from this text.
        dateFormatter = new SimpleDateFormat(appManager.getDateFormat());

        Calendar calCurrent = Calendar.getInstance();
        final Calendar newCalendar = Calendar.getInstance();

        fromDatePickerDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog, (DatePicker view, int year, int monthOfYear, int dayOfMonth) -> {
            newCalendar.set(Calendar.YEAR, year);
            newCalendar.set(Calendar.MONTH, monthOfYear);
            newCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            dateField.setText(dateFormatter.format(newCalendar.getTime()));
        }, calCurrent.get(Calendar.YEAR), calCurrent.get(Calendar.MONTH), calCurrent.get(Calendar.DATE));

        // Transparent window background so only the picker's own Holo dialog is visible.
        fromDatePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * set current date
     */
    protected void clearDate() {
        Calendar cal = Calendar.getInstance();
        fromDatePickerDialog.getDatePicker().updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * reset the current person
     */
    public void clearPerson() {
        Person.currentPerson = null;
        showPerson();
    }

    public void showPerson() {
    }

    /**
     * Saves the given resource profile icon as the current profile icon of the current person
     * @param resource : file namefor the resource (stored in drawables): the resource can correspond to an android resource with a context given
     */
    public void saveProfileIcon(String resource) {
        // Person.currentPerson must not be null; onProfileIconPicked checks it before calling.
        Person.currentPerson.setIconResourceName(resource);

        extractor.open();
        extractor.updateIcon(Person.currentPerson);
        extractor.close();
    }

    @Override
    public void onProfileIconPicked(String resource) {
        if (Person.currentPerson != null) {
            saveProfileIcon(resource);
            // The icon is first saved locally, then sent to the server in the background so the
            // local change stands even if the upload fails.
            UpdatePerson query = new UpdatePerson(getApplicationContext(), extractor, Person.currentPerson, false);
            UpdatePersonTask task = new UpdatePersonTask(getApplicationContext(), query);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Add the right animation while going to another activity
     * @param intent
     */
    protected void nextActivity(Intent intent, boolean forResult) {
        if(forResult)
            startActivityForResult(intent, 0);
        else
            startActivity(intent);
        // The fade is applied right after starting the activity; the overloads below call it
        // again, which has the same effect.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Add the right animation while going to the next activity, no additionnal information given
     * @param nextActivity
     */
    protected void nextActivity(Class nextActivity, boolean forResult) {
        nextActivity(new Intent(this, nextActivity), forResult);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    /**
     * Add the right animation while going to the next activity, with one additional boolean information given
     * @param nextActivity
     * @param extraKey: tag for the additional boolean information to pass
     * @param extraBool: value for the additional boolean information to pass
     */
    protected void nextActivity(Class nextActivity, boolean forResult, String extraKey, boolean extraBool)
    {
        Intent in = new Intent(this, nextActivity);
        in.putExtra(extraKey, extraBool);
        nextActivity(in, forResult);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Add the right animation while going to the next activity, with one additional String information given
     * @param nextActivity
     * @param extraKey: tag for the additional String information to pass
     * @param extraBool: value for the additional String information to pass
     */
    public void nextActivity(Class nextActivity, boolean forResult, String extraKey, String extraBool) {
        Intent in = new Intent(this, nextActivity);
        in.putExtra(extraKey,extraBool);
        nextActivity(in, forResult);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Add the right animation while going to the next activity, with one additional boolean information given
     * @param nextActivity
     * @param extraKeyBool: tag for the additional boolean information to pass
     * @param extraBool: value for the additional boolean information to pass
     * @param requestedkey : String representing an information Key requested by the current activity (null if not any)
     * @param requestedValue
     */
    protected void nextActivity(Class nextActivity, boolean forResult, String extraKeyBool, boolean extraBool,
            String requestedkey, String requestedValue) {
        Intent in = new Intent(this, nextActivity);
        in.putExtra(extraKeyBool, extraBool);

        // The requested key is added only when both the key and the value are non-null.
        if(requestedkey != null && requestedValue != null)
            in.putExtra(requestedkey, requestedValue);

        nextActivity(in, forResult);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Add the right animation while going to the next activity, with one additional number information given
     * @param nextActivity
     * @param extraKeyBool: tag for the additional boolean information to pass
     * @param extraBool: value for the additional boolean information to pass
     * @param extraKeyInt: tag for another additionnal number
     * @param extraInt: value for the number information to pass
     * @param requestedkey : String representing an information Key requested by the current activity (null if not any)
     * @param requestedValue
     */
    protected void nextActivity(Class nextActivity, boolean forResult, String extraKeyBool, boolean extraBool, String extraKeyInt, int extraInt,
                                String requestedkey, String requestedValue) {
        Intent in = new Intent(this, nextActivity);
        in.putExtra(extraKeyBool, extraBool);

        in.putExtra(extraKeyInt, extraInt);

        if(requestedkey != null && requestedValue != null)
            in.putExtra(requestedkey, requestedValue);

        nextActivity(in, forResult);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Add the right animation while going to the next activity, with one additional String information given
     * Another value is requested by the current activity
     * @param nextActivity
     * @param extraKeyBool
     * @param extraString : value of the string given
     * @param requestedkey : String representing an information Key requested by the current activity
     * @param requestedValue : Value possibly stored by the called activity
     */
    protected void nextActivity(Class nextActivity, boolean forResult, String extraKeyBool, String extraString,
                                String requestedkey, String requestedValue) {
        Intent in = new Intent(this, nextActivity);
        in.putExtra(extraKeyBool, extraString);

        if(requestedkey != null && requestedValue != null)
            in.putExtra(requestedkey, requestedValue);

        nextActivity(in, forResult);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * delete on the DB guest person and guest results
     * @param currentGuestName
     * @param currentGuestFirstname
     */
    public void deleteGuestPersonAndResults(String currentGuestName, String currentGuestFirstname) {
        MainActivity.extractor.open();
        MainActivity.extractor.deleteGuestPerson(currentGuestName, currentGuestFirstname);
        MainActivity.extractor.close();
    }

    protected void setAuthorizedInstance(Authorized authorized)
    {
        // authorized is static, so the most recently created MainActivity becomes the shared
        // instance.
        this.authorized = authorized;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    /**
     * Progress dialog shown while a profile is being created
     */
    protected ProgressDialog pDialog;

    @Override
    public void synchronizationFinished(final int result)
    {

    }

    /**
     * Creates a person on the server, then stores it locally. When the server gives no id the
     * person is still stored locally without a server id, so creation never fails silently for
     * lack of network; a "duplicatePerson" answer is the one result that stores nothing.
     */
    public class AddPersonTask extends AsyncTask<Void, Void, String> {

        private static final String TAG = "AddPersonTask";
        Context context;
        Person personToAdd;
        Dialog d;

        public AddPersonTask(Context context) {
            this.context = context;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        public void onPreExecute() {
            Log.d(TAG, "onPreExecute()");

            String load = getResources().getString(R.string.creating);
            SpannableString msg = new SpannableString(load);
            // Shows the "creating" message at twice the normal text size.
            msg.setSpan(new RelativeSizeSpan(2f), 0, msg.length(), 0);

            // Theme 3 is the platform's device-default theme constant.
            pDialog = new ProgressDialog(MainActivity.this, 3);
            pDialog.setMessage(msg);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);

            pDialog.show();
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
         */
        @Override
        protected String doInBackground(Void... params) {

            Log.d(TAG, "doInBackground()");
            //On transforme le resultat de la requete en String
            String res = addPerson(personToAdd);
            //on affiche son resultat
            if (res != null)
                Log.i("result = ", res);
            else
                Log.i(TAG, "NO INTERNET");
            return res;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        public void onPostExecute(String res) {
            Log.d(TAG, "onPostExecute()");
            // A null result covers every failure in addPerson: no network, an exception, or a
            // reply without a "serverId" field.
            if (res != null) {
                // The server signals a duplicate by returning this literal string in place of a
                // server id; the person is then not stored locally.
                if (res.equals(DUPLICATE_PERSON)) {
                    pDialog.dismiss();
                    dialogCreateProfile.dismiss();

                    Tools.showToastBackgroundWhite(context, context.getString(R.string.duplicate_person));
                } else {
                    pDialog.dismiss();
                    // Only the server-created path sets a server id; locally stored persons keep
                    // none.
                    personToAdd.setServerId(res);

                    // personAlwaysIdentified decides whether the new person also becomes
                    // Person.currentPerson and is shown.
                    insertPersonLocally(personToAdd, personAlwaysIdentified, true);

                    if(dialogProfileConnection != null && dialogProfileConnection.isShowing())
                        dialogProfileConnection.dismiss();
                    if (null != d)
                        d.dismiss();
                }
            }
            else { // no internet
                Log.i(TAG, "ALWAYS NO INTERNET");
                // Falls back to a local insert so the profile still exists offline; the server
                // never learns of it from this task.
                insertPersonLocally(personToAdd, personAlwaysIdentified, true);
                pDialog.dismiss();
                if(dialogCreateProfile != null)
                    dialogCreateProfile.dismiss(); // local, no need to display alter box of creation
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onProgressUpdate(java.lang.Object[])
         */
        @Override
        public void onProgressUpdate(Void... values) {
        }

        public void setDialog(Dialog d) {
            this.d = d;
        }

        public void setPersonToAdd(Person p) {
            this.personToAdd = p;
        }
    }
}
