/*
 * Shows a full-screen subscription offer: it fills a title, message and coach image, lists
 * advantages in a vertical list that scrolls by itself, and offers a subscribe button plus, for
 * accounts with a real email, a dialog for entering a code. Auto-scroll is a Handler loop that
 * reposts one runnable every 2000 ms while isAutoScrolling is true, and the stop, back, detach and
 * focus callbacks flip that flag and drop pending posts. A submitted code goes through
 * consumeCode, which starts a ConsumeCodeTask given this sheet as its ConsumeCodeInterface. The
 * callbacks below then show the result, store account data or dismiss the sheet.
 */
package com.brimevel.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevel.account.Account;
import com.brimevel.models.Advantage;
import com.brimevel.models.ViewTextContent;
import com.brimevel.platform.ConsumeCodeInterface;
import com.brimevel.platform.SubscriptionInterface;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.ConsumeCodeTask;
import com.brimevel.tools.Tools;
import com.brimevel.utils.advantages.AdvantageAdapter;
import com.brimevel.utils.advantages.AdvantageLoader;
import com.example.brimevel.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionBottomSheet extends BottomSheetProvider implements ConsumeCodeInterface {

  ImageView closeView;
  TextView appName;
  TextView subscriptionMessage;
  ImageView coachImage;
  Button callToAction;
  Button haveCode;
  SubscriptionInterface requester;
  private static final String TAG = SubscriptionBottomSheet.class.getSimpleName();
  private final Context context;
  private AdvantageAdapter adapter;
  private RecyclerView recyclerView;
  /**
   * Index the auto-scroll last targeted; it wraps to 0 after the adapter's last item.
   */
  private int scrollPosition = 0;
  private LinearLayoutManager layoutManager;
  /**
   * Read by the runnable before each step, so clearing it ends the loop even if a post is already
   * queued.
   */
  private boolean isAutoScrolling = false;
  AlertDialog alertDialogCode;
  Account account;
  SharedPreferences sp;
  /**
   * Set to this in the constructor, so the code dialog's submit button reaches this class's own
   * consumeCode.
   */
  ConsumeCodeInterface consumeCodeInterface;
  private final long AUTO_SCROLL_DELAY = 2000;
  private final int iconRes;

  /**
   * The no-argument Handler binds to the looper of the thread that builds the sheet, so the
   * runnable runs there too.
   */
  private final Handler autoScrollHandler = new Handler();
  private final Runnable autoScrollRunnable =
      new Runnable() {
        @Override
        public void run() {
          // With 3 items and scrollPosition 0, successive runs target 1, 2, 0, 1 and so on. A new
          // step starts every 2000 ms, and each smooth scroll is timed by the override below.
          if (layoutManager != null && isAutoScrolling) {
            // Scroll to the next item position in the adapter's data set
            if (scrollPosition < adapter.getItemCount() - 1) {
              scrollPosition++;
            } else {
              scrollPosition = 0;
            }
            LinearSmoothScroller smoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                  @Override
                  protected int calculateTimeForScrolling(int dx) {
                    // Returns 500 ms for any distance, so scroll time does not grow with distance
                    // as the default calculation does.
                    return 500;
                  }
                };

            smoothScroller.setTargetPosition(scrollPosition);

            layoutManager.startSmoothScroll(smoothScroller);

            // Schedule the next auto-scroll after the specified delay
            autoScrollHandler.postDelayed(this, AUTO_SCROLL_DELAY);
          }
        }
      };

  /**
   * coachIconId is a drawable resource applied to the coach image in onCreate; no views are bound
   * until then.
   */
  public SubscriptionBottomSheet(
      Context context, SubscriptionInterface requester, int coachIconId
  ) {
    super(
        context,
        R.layout.dialog_subscribe_advantage,
        R.id.dialog_root,
        BottomSheetDisplayType.FULL_SCREEN_DISPLAYING
    );
    this.context = context;
    this.requester = requester;
    consumeCodeInterface = this;
    this.iconRes = coachIconId;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.appName = findViewById(R.id.application_name_text_view);
    this.subscriptionMessage = findViewById(R.id.subscription_message_text_view);
    this.coachImage = findViewById(R.id.coach_image_view);
    this.recyclerView = findViewById(R.id.advantages_recycler_view);
    this.callToAction = findViewById(R.id.confirm_button);
    this.haveCode = findViewById(R.id.cancel_button);
    closeView = findViewById(R.id.close_view);
    closeView.setOnClickListener(v -> {
      Log.e(TAG, "CLOSE THIS");
      dismiss();
    });

    // The adapter and layout manager must exist before setupRecyclerView starts the runnable,
    // which reads both.
    List<Advantage> advantages = loadAdvantages(this.context);
    adapter = new AdvantageAdapter(this.context, advantages);
    setupRecyclerView(this.recyclerView, adapter);

    sp = PreferenceManager.getDefaultSharedPreferences(this.context);
    // account may already be set, so it is only loaded from the default preferences when still
    // null.
    if (account == null) {
      account = Account.loadAccount(sp);
    }

    ViewTextContent viewTextContent = getViewText();

    coachImage.setImageResource(iconRes);
    appName.setText(viewTextContent.getTitle());
    subscriptionMessage.setText(viewTextContent.getMessage());
    callToAction.setText(viewTextContent.getSubmit());
    callToAction.setOnClickListener(v -> goToPayment(this.context));

    sp = PreferenceManager.getDefaultSharedPreferences(this.context);
    if (account == null) {
      account = Account.loadAccount(sp);
    }
    String userEmail = account.getEmail();
    // An empty email or the freemium placeholder email hides the code button; any other email
    // shows it with the cancel text and opens the code dialog on click.
    if (userEmail.equals("") || userEmail.equals(context.getResources().getString(R.string.freemium_email))) {
      haveCode.setVisibility(View.GONE);
    } else {
      haveCode.setVisibility(View.VISIBLE);
      haveCode.setText(viewTextContent.getCancel());
      haveCode.setOnClickListener(v -> {
        showDialogCode(this.context);
      });
    }

  }

  /**
   * Builds and shows the code-entry dialog. The submit button is visible only while the field
   * holds text.
   */
  private void showDialogCode(final Context context) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.CustomMaterialDialog);
    LayoutInflater inflater = LayoutInflater.from(context);
    final View view = inflater.inflate(R.layout.custom_input_code, null);

    final EditText input = view.findViewById(R.id.edit_text_code);
    final ImageButton submitBtn = view.findViewById(R.id.submit_button);
    input.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        submitBtn.setVisibility(View.VISIBLE);

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Runs after onTextChanged, so deleting the last character first shows the button and then
        // hides it here.
        if (s == null || s.toString().equals("")) {
          submitBtn.setVisibility(View.GONE);
        } else {
          submitBtn.setVisibility(View.VISIBLE);
        }
      }
    });

    submitBtn.setOnClickListener(v -> {
      // The code is trimmed and the email is empty, so consumeCode takes the constructor without
      // an email.
      String code = input.getText().toString().trim();
      consumeCodeInterface.consumeCode(code, "");
    });

    alertDialogBuilder.setView(view);
    // The reference is kept so onSuccessOrFailure can close this dialog after showing the result.
    alertDialogCode = alertDialogBuilder.show();
  }

  /**
   * Texts come from string resources. Subclasses can override this, and the cancel text is used as
   * the label of the code button.
   */
  protected ViewTextContent getViewText() {
    ViewTextContent viewTextContent = new ViewTextContent();
    viewTextContent.setTitle(getContext().getResources().getString(R.string.app_name));
    viewTextContent.setMessage(getContext().getResources().getString(R.string.inapp_title));
    viewTextContent.setSubmit(getContext().getResources().getString(R.string.subscribe));
    viewTextContent.setCancel(getContext().getResources().getString(R.string.code_hint));

    return viewTextContent;
  }

  private void setupRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter) {
    layoutManager = new ShrinkLayoutManager(getContext());
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    layoutManager.setSmoothScrollbarEnabled(true);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    recyclerView.smoothScrollToPosition(adapter.getItemCount() + 1);

    // The first step runs AUTO_SCROLL_DELAY after setup rather than immediately.
    isAutoScrolling = true;
    autoScrollHandler.postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Clearing the flag and removing callbacks together stops both the running loop and any queued
    // post; the same pair repeats in onStop and onBackPressed.
    isAutoScrolling = false;
    autoScrollHandler.removeCallbacks(autoScrollRunnable);
  }

  @Override
  protected void onStop() {
    super.onStop();
    isAutoScrolling = false;
    autoScrollHandler.removeCallbacks(autoScrollRunnable);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    isAutoScrolling = false;
    autoScrollHandler.removeCallbacks(autoScrollRunnable);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Regaining focus restarts the loop after one delay, and losing it stops the loop, so
    // scrolling pauses while another window, such as the code dialog, has focus.
    if (hasFocus) {
      isAutoScrolling = true;
      autoScrollHandler.postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY);
    } else {
      isAutoScrolling = false;
      autoScrollHandler.removeCallbacks(autoScrollRunnable);
    }
  }

  private List<Advantage> loadAdvantages(Context context) {
    return AdvantageLoader.loadAdvantages(context);
  }

  /**
   * Passes 2 to the requester when Tools.isResourceTrue reports the needsCode string as true,
   * otherwise 0; the second argument is always null.
   */
  public void goToPayment(Context context) {
    if (Tools.isResourceTrue(context, R.string.needsCode)) {
      requester.onSubscriptionAccepted(2, null);
    } else {
      requester.onSubscriptionAccepted(0, null);

    }
  }

  @Override
  public void doRetrieveCode() {
  }

  @Override
  public void retrieveCode(String userEmail, String userEmailConfirmation) {
  }


  @Override
  public void showConsumeCodeFragment() {
  }

  @Override
  public void onSuccessOrFailure(String message) {
    MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(context, R.style.ShapeAppearanceOverlay_MaterialAlertDialog_Material3);
    alertDialog.setMessage(message);
    alertDialog.create().show();
    if (alertDialogCode != null) {
      alertDialogCode.dismiss();
    }
  }

  @Override
  public void onError(int error) {
    // Each handled code shows its own string resource as a white-background toast; any other code
    // shows nothing.
    switch (error) {
      case 18:
        Tools.showToastBackgroundWhite(getContext(), getContext().getString(R.string.error_server_down));
        break;

      case 99:
        Tools.showToastBackgroundWhite(getContext(), getContext().getString(R.string.error_undefined));
        break;

      case 13:
        Tools.showToastBackgroundWhite(getContext(), getContext().getString(R.string.error_invalid_code));
        break;

      case 14:
        Tools.showToastBackgroundWhite(getContext(), getContext().getString(R.string.error_already_used_code));
        break;

      case 15:
        Tools.showToastBackgroundWhite(getContext(), getContext().getString(R.string.error_already_used_code_by_me));
        break;

      default:
        break;
    }
  }

  @Override
  public void consumeCode(String code, String email) {

    if (account == null) {
      account = Account.loadAccount(sp);
    }

    int userId = account.getUserId();
    ConsumeCodeTask task2 =
        email.equals("")
            ? new ConsumeCodeTask(this,code, userId)
            : new ConsumeCodeTask(this,code, email, userId);
    // THREAD_POOL_EXECUTOR lets tasks run in parallel instead of one after another on AsyncTask's
    // default serial executor.
    task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public void onConsumeCodeSuccess(JSONObject result) {
    try {
      // A JSONException is only printed; the sheet is still dismissed and the activation toast
      // still shown.
      ConnectionConstants.setAccountData(result, sp);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    dismiss();
    Tools.showToastBackgroundWhite(getContext(), getContext().getString(R.string.subscription_activated));
  }
}
