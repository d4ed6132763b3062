/*
 * Runs a data or resources synchronisation behind a full-screen dialog and reports one outcome
 * code to a SynchronizationRequester. start builds the dialog and either launches at once or waits
 * for the button. launch builds a SynchroInterface, by reflection on synchroClass or from the
 * static factory, and runs it in a SynchronizationTask with this object as callback.
 * setSynchroProgress, onStepFinish, onSynchroFinish and onError update the dialog views, clear the
 * static busy flag and end in requester.synchronizationFinished.
 */
package com.teltano.stimart.common.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.stimart.App;
import com.teltano.stimart.GlobalObserverType;
import com.teltano.stimart.R;
import com.teltano.stimart.common.models.SynchronizationFactory;
import com.brimevel.platform.SynchroFinishInterface;
import com.brimevel.platform.SynchroInterface;
import com.brimevel.platform.server.Http;
import com.brimevel.platform.server.SynchronizationTask;
import com.brimevel.tools.Tools;

import java.lang.reflect.Constructor;

import eightbitlab.com.blurview.BlurView;

public class SynchronizationLauncher implements SynchroFinishInterface
{
    private static String TAG = "SynchronizationActivity";

    Context context;
    protected Button continueBtn;
    protected Dialog dialog;
    /**
     * String resource shown in text when the run finishes; launch chooses it by type.
     */
    protected int endMessage;
    protected TextView text;
    protected View.OnClickListener quit;
    protected boolean autoLaunch;
    protected int initialStep;
    protected ProgressBar progressBar;
    protected TextView progressStatus;
    protected ProgressBar progressBarSpinning;
    protected String valueType;
    protected SharedPreferences sharedPrefs;
    protected String synchroClass;
    protected String codeForEndOfSynchro;
    /**
     * Busy flags shared by every launcher in the process. launch sets them, and onSynchroFinish
     * and onError clear them.
     */
    protected static boolean isSynchroResources;
    protected static boolean isSynchroData;
    /**
     * Last result given to onSynchroFinish; finishActivityWithResult maps 0 to a per-type code.
     */
    protected int resultcode;

    /**
     * Must be set through setSynchronizationFactory before any launch without a synchroClass,
     * because launch calls it without a null check.
     */
    static SynchronizationFactory synchronizationFactory;

    SynchronizationRequester requester;

    public SynchronizationLauncher(Context context, boolean autoLaunch, int initialStep, String valueType,
                                   String synchroClass, String codeForEndOfSynchro, SynchronizationRequester requester)
    {
        this.context = context;
        this.autoLaunch = autoLaunch;
        this.initialStep = initialStep;
        this.valueType = valueType;
        this.requester = requester;
        this.synchroClass = synchroClass;
        this.codeForEndOfSynchro = codeForEndOfSynchro;
    }

    public void start()
    {
        Log.e("start", "valueType : " + this.valueType + " isSynchroData " + isSynchroData + " isSynchroResources " + isSynchroResources);
        // Refuses a second run of a busy type. For example, valueType "data" while isSynchroData
        // is true only shows the in-progress toast. Any other valueType always passes the guard.
        if(!((valueType.equals("resources") && isSynchroResources) || (valueType.equals("data") && isSynchroData )))
        {
            Log.e("start", "start synchro " + this.valueType);
            dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_synchronization_layout);
            BlurView blurView =  dialog.findViewById(R.id.blurView);
            if(blurView != null)
            {
                Tools.blur(context, blurView);
            }

            ((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            final TextView title = dialog.findViewById(R.id.textView1);
            continueBtn = dialog.findViewById(R.id.button_begin_synchro);

            text = dialog.findViewById(R.id.text);
            progressBar = dialog.findViewById(R.id.progressBar);
            progressBarSpinning = dialog.findViewById(R.id.progressBar_spinning);
            progressStatus = dialog.findViewById(R.id.progress_status);

            quit = v -> finishActivityWithResult();

            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults describe a data sync: -1 keeps the layout's title, with generic texts and
            // the "synchroDate" key. The resources branch replaces all four.
            int titleString = -1;
            int lastSynchroDate = R.string.dernieresynchro;
            int initialText = R.string.passynchro;
            String sharedPrefsKey = "synchroDate";

            if (valueType != null && valueType.equals("resources")) {
                titleString = R.string.update_resources;
                lastSynchroDate = R.string.dernieresynchro_res;
                initialText = R.string.passynchro_res;
                sharedPrefsKey = "synchroResDate";
            }

            if (titleString != -1) {
                title.setText(titleString);
            }

            // A null result means no stored date and selects the initial text; otherwise the
            // last-sync label is joined to the date with a space.
            String date = Tools.formattedAsDateTime(sharedPrefs.getString(sharedPrefsKey, null));
            Log.d(TAG, "get synchro res date ---> key : " + sharedPrefsKey + " -> value : " + date);
            if (date == null) {
                text.setText(initialText);
            } else {
                text.setText(context.getString(lastSynchroDate) + " " + date);
            }

            // With autoLaunch the button is hidden and the run starts now at initialStep;
            // otherwise a click starts it at step 0 through launch(type).
            if (autoLaunch)
            {
                continueBtn.setVisibility(View.GONE);
                launch(valueType, initialStep);
            }
            else
            {
                View.OnClickListener listener = v -> launch(valueType);
                continueBtn.setOnClickListener(listener);
                dialog.setOnCancelListener(dialogInterface -> dialogInterface.dismiss());

            }

            // The dialog is shown only for manual launches that neither subclass hook hides; an
            // automatic run still updates the views, but they are never displayed.
            if(!hideDialog() && !bottomNavMain() && !autoLaunch )
            {
                dialog.show();
            }

            ((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
            Toast.makeText(context, context.getString(R.string.synchro_in_progress), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hooks for subclasses. Both return false here, so the base class shows the dialog on every
     * manual launch.
     */
    protected boolean bottomNavMain()
    {
        return false;
    }
    protected boolean hideDialog()
    {
        return false;
    }

    protected void launch(String type)
    {
        launch(type, 0);
    }

    /**
     * When offline, the method shows the network toast, calls onError and stops. When online, a
     * class named by synchroClass takes precedence over the factory, and a null type takes the
     * data branch.
     */
    protected void launch(String type, int step)
    {
        if (Http.isOnline(context))
        {
            SynchroInterface synchro = null;
            if (synchroClass != null)
            {
                try
                {
                    // synchroClass must have a (Context, SharedPreferences, String) constructor,
                    // and the launcher's context is passed as the Context. If reflection fails,
                    // onError runs and the method returns before the busy flag is set.
                    Class cl = Class.forName(synchroClass);
                    Constructor con = cl.getDeclaredConstructor(new Class[] { Context.class, SharedPreferences.class, String.class });
                    synchro = (SynchroInterface)con.newInstance( new Object[]{ context, sharedPrefs, type });
                }catch (Exception e){
                    Log.e(TAG, "Cannot create synchro class " + synchroClass, e);
                    onError();
                    return;
                }
            }
            if (type == null || type.equals("data"))
            {
                if(synchro == null) {
                    synchro = getSynchronizationFactory().createSynchronizationData(context, sharedPrefs, type);
                }
                text.setText(R.string.synchro_in_progress);
                endMessage = R.string.synchro_over;
            }

            else if(type.equals("resources"))
            {
                if (synchro == null) {
                    synchro = getSynchronizationFactory().createSynchronizationResources(context, sharedPrefs, type, codeForEndOfSynchro, this);
                }
                // Before the task starts at step, this puts the dialog into its step-0 look (bar
                // and percentage) and stores 0 as managerResourcesStep.
                onStepFinish(0);
                endMessage = R.string.synchro_over_res;
            }
            if(synchro != null)
            {
                // Once the task is running, the button is disabled and rewired to quit; after
                // onSynchroFinish re-enables it, a click reports the result.
                new SynchronizationTask(context, synchro, this, sharedPrefs, step).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                continueBtn.setEnabled(false);
                continueBtn.setBackgroundResource(R.drawable.round_button_off);
                continueBtn.setOnClickListener(quit);
            }
        }
        else if (!Http.isOnline(context)) {
            Tools.showToastBackgroundWhite(context, context.getString(R.string.error_network));
            onError();
            return;
        }

        // Reached only when online and after any reflection succeeded; the flag marks the type
        // busy for start's guard.
        if(type.equals("resources")) {
            isSynchroResources = true;
        }
        if(type.equals("data")) {
            isSynchroData = true;
        }
    }

    @Override
    public void onSynchroFinish(int result)
    {
        Log.d(TAG, "onSynchroFinish with result code = " + result);
        resultcode = result;

        // The final state hides every progress widget and turns the button into an enabled return
        // button, fetching the views again from the dialog.
        progressBar.setVisibility(View.GONE);
        progressBarSpinning.setVisibility(View.GONE);
        progressStatus.setVisibility(View.GONE);

        if(continueBtn!=null)
        {
            continueBtn = (Button) dialog.findViewById(R.id.button_begin_synchro);
            continueBtn.setEnabled(true);
            continueBtn.setBackgroundResource(R.drawable.background_button_menu_rounded);
            continueBtn.setText(R.string.retour);
        }
        if(text!=null)
        {
            text = (TextView) dialog.findViewById(R.id.text);
            text.setText(endMessage);
        }

        // finishActivityWithResult runs 2000 ms later whether or not the button is pressed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                finishActivityWithResult();
            }
        }, 2000);

        // Observers and busy flags follow this launcher's valueType, not the type that was passed
        // to launch.
        if(valueType != null && valueType.equals("resources")) {
            App.getGlobalObserver().notifyObservers(GlobalObserverType.SYNC_RES_COMPLETED);
            isSynchroResources = false;
        }
        if(valueType != null && valueType.equals("data")) {
            App.getGlobalObserver().notifyObservers(GlobalObserverType.SYNC_DATA_COMPLETED);
            isSynchroData = false;
        }
    }

    @Override
    public void setSynchroProgress(int progress)
    {
        Log.d(TAG, "setSynchroProgress : " + progress + "%");
        // The percentage text is posted to the main looper, while the bar is set on the calling
        // thread.
        runOnUi(() -> progressStatus.setText(progress + "%"));
        progressBar.setProgress(progress);
    }

    private void finishActivityWithResult()
    {
        Log.d(TAG, "finishActivityWithResult with result code = " + resultcode);
        dismissSynchroDialog();
        // A result of 0 becomes 6 for resources and 66 for data; any other result, such as 3, is
        // passed on unchanged.
        if (resultcode == 0) {
            if(valueType.equals("resources")) {
                requester.synchronizationFinished(6);
            }
            if(valueType.equals("data")) {
                requester.synchronizationFinished(66);
            }
        } else {
            requester.synchronizationFinished(resultcode);
        }
    }

    @Override
    public void onStepFinish(int step) {
        // Looks up a string named after the step; for example, step 2 reads
        // resource_download_step_2. getIdentifier returns 0 when no such string exists, which
        // selects the generic text.
        int identifier = context.getResources().getIdentifier("resource_download_step_" + step, "string", context.getPackageName());
        String msg;

        if (identifier != 0) {
            msg = context.getString(identifier);
        } else {
            msg = context.getString(R.string.synchro_in_progress_res);
        }

        runOnUi(() -> text.setText(msg));
        runOnUi(() -> {
                // Step 0 shows the determinate bar with its percentage; any other step shows the
                // spinner instead.
                progressBar.setVisibility(step == 0 ? View.VISIBLE : View.GONE);
                progressStatus.setVisibility(step == 0 ? View.VISIBLE : View.GONE);
                progressBarSpinning.setVisibility(step == 0 ? View.GONE : View.VISIBLE);
        });

        Log.d("onStepFinish", "write SP : " + step);
        // apply writes the step under managerResourcesStep in the background without blocking this
        // call.
        sharedPrefs.edit().putInt("managerResourcesStep", step).apply();
    }

    @Override
    public void onError() {
        // Every view change is posted to the main looper, so onError can be called from any
        // thread.
        runOnUi(() -> {
            text.setText(context.getString(R.string.error_synchro));
            progressBar.setVisibility(View.GONE);
            progressStatus.setVisibility(View.GONE);
            progressBarSpinning.setVisibility(View.GONE);
            continueBtn.setVisibility(View.VISIBLE);
            continueBtn.setText(R.string.retour);
            continueBtn.setEnabled(true);
            continueBtn.setBackgroundResource(R.drawable.background_button_menu_rounded);
            // In the error state a click reports code 8 and closes the dialog.
            continueBtn.setOnClickListener(view -> {
                requester.synchronizationFinished(8);
                dialog.dismiss();
            });
            // An automatic synchronisation shows no dialog, so its failure is reported at once.
            if (autoLaunch && !hideDialog()) requester.synchronizationFinished(8);
        });

        // Flags are cleared right away rather than in the posted runnable, so start accepts a new
        // run of this type immediately.
        if(valueType != null && valueType.equals("resources")) {
            isSynchroResources = false;
        }

        if(valueType != null && valueType.equals("data")) {
            isSynchroData = false;
        }
    }

    /**
     * Each call makes a new Handler on the main looper. Posted runnables run in posting order, so
     * onStepFinish sets the text before the visibilities.
     */
    private void runOnUi(Runnable runnable) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }

    /**
     * Nothing is dismissed if the dialog is not showing; an exception from dismiss, as when the
     * owner activity is finished, is only logged.
     */
    private void dismissSynchroDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "Owner Activity is finished");
            }
        }
    }

    public static SynchronizationFactory getSynchronizationFactory()
    {
        return synchronizationFactory;
    }

    public static void setSynchronizationFactory(SynchronizationFactory synchronizationFactory)
    {
        SynchronizationLauncher.synchronizationFactory = synchronizationFactory;
    }

    /**
     * Receives the code a run ends with: 6 or 66 on success, 8 on error, or any other non-zero
     * task result.
     */
    public interface SynchronizationRequester{
        void synchronizationFinished(int resultCode);
    }

}
