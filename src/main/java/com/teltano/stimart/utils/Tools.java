/*
 * Static helpers for the app's screens: building the full-screen information dialog, opening email
 * and link intents, wording date gaps as "N days/months/years", walking files and view trees, and
 * scheduling a daily notification alarm. The information dialog is built from several parallel
 * arrays (row ids, labels, images, values, click listeners, icons) that are all read at the same
 * index `i`, so adding, removing or reordering a row means editing every array at the same
 * position. For notifications, `startAlert` checks the notification permission and then calls
 * `configureAlert`, which either schedules a repeating alarm or calls `stopAlert`. Both build an
 * equal `PendingIntent` (same receiver class, request code 0), so a cancel always matches the
 * alarm that was scheduled. The permission dialog methods funnel into one five-argument overload,
 * which needs an `Activity` as its context.
 */
package com.teltano.stimart.utils;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;

import com.teltano.stimart.R;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;

import eightbitlab.com.blurview.BlurView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;

public class Tools {

    /**
     * Keys that `fileExists(int, String)` switches on to pick a base directory from
     * `AppResourcesManager`: audio, image, XML and question-audio paths in that order.
     */
    public final static int FILE_TYPE_AUDIO = 1;
    public final static int FILE_TYPE_IMAGE = 2;
    public final static int FILE_TYPE_XML = 3;
    public final static int FILE_TYPE_QUESION_AUDIO = 4;
    
    public final static String IMAGE_NAME = "mobileTeltanoFamily.png";
    public final static String SERVER_IMAGE_DIRECTORY = "family/content/img";

    private final static String TAG = "Tools";

    /**
     * Builds the "about / information" dialog and returns it without calling `show()`, so the
     * caller decides when to display it. Each of the 43 rows is looked up by id, then either
     * hidden or configured with the label, value, image and icon at the same index. Some rows also
     * get the click listener at that index.
     */
    public static Dialog showDialogInformation(Context context, SharedPreferences sharedPreferences) {
        Log.d(TAG, "initializeDialogInformation()");
        // The translucent fullscreen theme lets the blurred layer in the layout cover the whole
        // screen behind the dialog content.
        Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_about_us_layout);

        // The blur is applied only when the layout actually contains a view with this id; without
        // one the dialog shows unblurred.
        BlurView blurView = dialog.findViewById(com.example.brimevel.R.id.blurView);
        if(blurView != null) com.brimevel.tools.Tools.blur(context, blurView);

        // The account is rebuilt from the preferences passed in, so the pseudo, email and
        // subscription dates reflect what was last saved there.
        Account account = Account.loadAccount(sharedPreferences);

        /* groups identifiers */
        String[] labels = context.getResources().getStringArray(R.array.infoLabels);
        // Default label and image-name arrays. The row loop reads them at every index of
        // `id_textViews`, so each needs at least 43 entries.
        String[] imagesIds = context.getResources().getStringArray(R.array.infoStartImagesId);

        // With an app extension set, variant arrays named `infoLabels_<ext>` and
        // `infoStartImagesId_<ext>` replace the defaults. `getIdentifier` returns 0 when no such
        // resource exists, so the `> 0` checks keep the defaults in that case, and each array is
        // swapped independently.
        if(AppManager.getAppManager().getAppExtension() != null){
            int infoLabelsIdentifier = context.getResources().getIdentifier("infoLabels_"+AppManager.getAppManager().getAppExtension(), "array", context.getPackageName());
            int infoImagesIdentifier = context.getResources().getIdentifier("infoStartImagesId_"+AppManager.getAppManager().getAppExtension(), "array", context.getPackageName());
            if(infoLabelsIdentifier > 0){
                labels = context.getResources().getStringArray(infoLabelsIdentifier);
            }
            if(infoImagesIdentifier > 0){
                imagesIds = context.getResources().getStringArray(infoImagesIdentifier);
            }
        }

        account.getInstitutionType();
        // Rows show the institution or pseudo by default. Home accounts show the pseudo, and when
        // subscription info is shown the label seventh from the end is replaced. With 43 labels
        // that is index 36, the row of `textViewPseudo`.
        String institutionOrPseudo = account.getInstitutionOrPseudo();
        // The flag comes from a string resource and controls both the subscription rows and the
        // fallback language text below.
        boolean show_subscription_informations = com.brimevel.tools.Tools.isResourceTrue(context, R.string.show_subscription_informations);
        if(account.isHome()) {
            institutionOrPseudo = account.getPseudo();
            if(show_subscription_informations) {
                labels[labels.length - 7] = context.getResources().getString(R.string.label_particular);
            }
        }

        // When no main language is configured and subscription info is shown, the language row is
        // built from the current language plus the alternate one in parentheses. For example lang
        // "fr" and alter "en" give "fr (en)", and equal values give just "fr". If the flag is off
        // and no main language is set, `mainLang` stays null and the loop hides that row.
        String mainLang = AppManager.getAppManager().getMainLang();
        String freemiumName = AppManager.getAppManager().getFreemiumName();
        if(show_subscription_informations && mainLang == null){
            mainLang = AppManager.getAppManager().getLang() + (AppManager.getAppManager().getLangAlter().equals(AppManager.getAppManager().getLang())?"":" ("+AppManager.getAppManager().getLangAlter()+")");
        }

        // Row order for the whole dialog: index `i` here is the same row as `labels[i]`,
        // `imagesIds[i]`, `values[i]`, `listeners_interface[i]` and `iconsIds[i]`. For example
        // index 18 is the FAQ row, whose value is a blank, listener opens the FAQ link and icon is
        // `ic_link`.
        int id_textViews[] = { R.id.textViewSection1,
                               R.id.textViewSection2,
                               R.id.textViewSection3,
                               R.id.textViewSection4,
                               R.id.textViewSection5,
                               R.id.textViewSection6,
                               R.id.textViewSection7,
                               R.id.textViewSerialNumber,
                               R.id.textViewAppFullName,
                               R.id.textViewAppLang,
                               R.id.textViewAppVersion,
                               R.id.textViewOSVersion,
                               R.id.textViewBeginSub,
                               R.id.textViewEndSub,
                               R.id.textViewSynchroData,
                               R.id.textViewSynchroRes,
                               R.id.textViewAppUpdate,
                               R.id.textViewOldSerialNumber,
                               R.id.textViewFAQ,
                               R.id.textViewContactUs,
                               R.id.textViewCoordonnees,
                               R.id.textViewCoachSara,
                               R.id.textViewDiscoverApp1,
                               R.id.textViewDiscoverApp2,
                               R.id.textViewDiscoverApp3,
                               R.id.textViewDiscoverApp4,
                               R.id.textViewDiscoverApp5,
                               R.id.share,
                               R.id.rate,
                               R.id.share_facebook,
                               R.id.share_instagram,
                               R.id.textViewCGU,
                               R.id.textViewPolConf,
                               R.id.textViewMentLeg,
                               R.id.textViewPropIntel,
                               R.id.textViewRemoveData,
                               R.id.textViewPseudo,
                               R.id.textViewEmail,
                               R.id.textViewSectionPartner,
                               R.id.textViewPartner,
                               R.id.textViewSheets,
                               R.id.textViewParentsAcademy,
                               R.id.textViewSuggestion};

        /* subscription dates */
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The `ParsePosition` overload of `parse` returns null instead of throwing when the text
        // is not "yyyy-MM-dd". A null end date makes `getDateDifferenceWithContext` return "", so
        // the end row then ends with " ()".
        ParsePosition pos = new ParsePosition(0);
        Date endSubscriptionDate = dateFormat.parse(account.getEndSubscription(), pos);
        // Today is truncated to midnight so that, compared against a parsed date (also at
        // midnight), the gap is a whole number of days and the same day yields the "today" text.
        final Date currentDate = DateUtils.truncate(new Date(), Calendar.DATE);

        // A single blank is the value for rows that only show a label (section headers, links,
        // actions). A null value hides the row in the loop below. Entries 7 to 17 carry device,
        // app and subscription details, and 36 and 37 carry the pseudo or institution and the
        // email.
        String[] values = { " ",
                            " ",
                            " ",
                            " ",
                            " ",
                            " ",
                            " ",
                            AppManager.getAppManager().getAndroidID(),
                            AppManager.getAppManager().getAppFullDisplayName() + (AppManager.getAppManager().isRestrictedFreemium()&&freemiumName!=null?String.format(" %s", freemiumName):""),
                            mainLang,
                            AppManager.getAppManager().getVersionNameAndCode(),
                            Build.VERSION.RELEASE,
                            com.brimevel.tools.Tools.formattedAsDate(account.getBeginSubscription()),
                            com.brimevel.tools.Tools.formattedAsDate(account.getEndSubscription()) + " (" + getDateDifferenceWithContext(currentDate, endSubscriptionDate, context) + ")",
                            com.brimevel.tools.Tools.formattedAsDateTime(sharedPreferences.getString("synchroDate", "")),
                            com.brimevel.tools.Tools.formattedAsDateTime(sharedPreferences.getString("synchroResDate", "")),
                            com.brimevel.tools.Tools.formattedAsDateTime(sharedPreferences.getString("firstLaunch", "")),
                            AppManager.getAppManager().getSerialNumber(),
                            " ",
                            " ",
                            " ",
                            " ",
                            " ",
                            " ",
                            " ",
                            " ",
                            " ",
                            " ",
                            " ",
                            " ",
                            " ",
                            " ",
                            " ",
                            " ",
                            " ",
                            " ",
                            institutionOrPseudo,
                            account.getEmail(),
                            " ",
                            " ",
                            " ",
                            " ",
                            " "};

        // A null entry leaves the row not clickable. Non-null entries either open a resource link
        // in a viewer, start an email, show a small text dialog, or share or rate the app.
        View.OnClickListener[] listeners_interface = {
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each link row reads its URL from a string resource at click time and
                        // hands it to whatever app handles `ACTION_VIEW` for that URI.
                        Uri uri = Uri.parse(context.getResources().getString(R.string.faq_link));
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(i);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The support email body interleaves label resources with the device ID,
                        // app name, version and Android release, so the request carries the device
                        // details without the user typing them.
                        sendEMailToSupport(context,
                                context.getResources().getString(R.string.mail_subject_contact),
                                context.getResources().getString(R.string.mail_serial_number) +
                                        " " +
                                        AppManager.getAppManager().getAndroidID() +
                                        context.getResources().getString(R.string.mail_app_name) +
                                        " " +
                                        AppManager.getAppManager().getAppFullDisplayName() +
                                        context.getResources().getString(R.string.mail_app_version) +
                                        " " +
                                        AppManager.getAppManager().getVersionNameAndCode() +
                                        context.getResources().getString(R.string.mail_android_version) +
                                        " " +
                                        Build.VERSION.RELEASE +
                                        context.getResources().getString(R.string.mail_phone_number) +
                                        context.getResources().getString(R.string.mail_request));
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A plain alert with title and text from resources. The negative button
                        // has no listener, so pressing it only dismisses the alert and leaves the
                        // information dialog open beneath.
                        new AlertDialog.Builder(context)
                                .setTitle(context.getString(R.string.coordonnee_title))
                                .setMessage(context.getString(R.string.coordonnee_value))
                                .setNegativeButton(R.string.retour, null)
                                .show();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.rdv_link));
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(i);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.discover_link_1));
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(i);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.discover_link_2));
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(i);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.discover_link_3));
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(i);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.discover_link_4));
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(i);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.discover_link_5));
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(i);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shares a plain-text message: the label, a blank line, then the link
                        // resource parsed as HTML. Concatenation turns the `Spanned` result into
                        // its text, so markup in the resource is dropped. The chooser is given an
                        // empty title.
                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT,
                                context.getResources().getString(R.string.share_app_label)
                                        + "\n\n"
                                        + Html.fromHtml(
                                                context.getResources().getString(R.string.share_app_link)));
                        context.startActivity(Intent.createChooser(share, ""));
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                        context.startActivity(intent);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.facebook_link));
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(i);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.instagram_link));
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(i);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.cgu_link));
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(i);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.privacy_policy_link));
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(i);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(context)
                                .setTitle(context.getString(R.string.legal_notice_title))
                                .setMessage(context.getString(R.string.legal_notice_value))
                                .setNegativeButton(R.string.retour, null)
                                .show();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(context)
                                .setTitle(context.getString(R.string.intellectual_property_title))
                                .setMessage(context.getString(R.string.intellectual_property_value))
                                .setNegativeButton(R.string.retour, null)
                                .show();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The data-removal email body puts the serial-number label directly before
                        // the device ID, then the request text.
                        sendEMailToRemoveData(context,
                                context.getResources().getString(R.string.mail_subject_remove),
                                context.getResources().getString(R.string.mail_serial_number) +
                                        AppManager.getAppManager().getAndroidID() +
                                        context.getResources().getString(R.string.mail_request));
                    }
                },
                null,
                null,
                null,
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.sheets_link));
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(i);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse(context.getResources().getString(R.string.parents_academy_link));
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(i);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String emailAddress = context.getResources().getString(R.string.suggestion_email);
                        if(emailAddress.isEmpty()) {
                            emailAddress = context.getResources().getString(R.string.suggestion_email);
                        }

                        // The suggestion row sends its email to the single address from the
                        // `suggestion_email` resource, with subject and body text taken from
                        // resources.
                        sendEMail(
                                context,
                                new String[]{emailAddress},
                                context.getResources().getString(R.string.suggestion_subject),
                                context.getResources().getString(R.string.suggestion_label));
                    }
                }
        };

        // Icon resource per row, 0 for rows that are passed no icon. The 18 leading zeros and the
        // 4 zeros before the last three match the rows without listeners.
        int iconsIds[] = { 0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                R.drawable.ic_link,
                R.drawable.ic_email,
                R.drawable.ic_arrow_next,
                R.drawable.ic_link,
                R.drawable.ic_link,
                R.drawable.ic_link,
                R.drawable.ic_link,
                R.drawable.ic_link,
                R.drawable.ic_link,
                R.drawable.ic_share,
                R.drawable.ic_link,
                R.drawable.ic_link,
                R.drawable.ic_link,
                R.drawable.ic_link,
                R.drawable.ic_link,
                R.drawable.ic_arrow_next,
                R.drawable.ic_arrow_next,
                R.drawable.ic_email,
                0,
                0,
                0,
                0,
                R.drawable.ic_link,
                R.drawable.ic_link,
                R.drawable.ic_email};

        // Walks every row once. A row is hidden or configured from its index alone, so the arrays
        // must stay aligned as described above.
        for (int i = 0; i < id_textViews.length; i++)
        {
            // Each id must resolve to an `InfoView` in `dialog_about_us_layout`; a different view
            // type would fail this cast.
            InfoView infoView = ((InfoView)dialog.findViewById(id_textViews[i]));

            //configuring the current InfoView if the datas are correct and the groups are correct
            // (for instance, if particular folks can't have subscriptions' infos, or not - showSubscriptionInformations)
            // 'undefined' is not supported
            if(values[i] == null || values[i].equals("undefined") || labels[i].equals("undefined")
                    || (!show_subscription_informations && (id_textViews[i] == R.id.textViewBeginSub || id_textViews[i] == R.id.textViewEndSub))
                    || (id_textViews[i] == R.id.textViewEmail && account.hasNoAccount(context))
            ) {
                // A row is hidden when its value is null or "undefined", when its label is
                // "undefined", when it is a subscription-date row and the flag is off, or when it
                // is the email row and there is no account. For example, with the flag off both
                // begin and end rows are hidden even if the account has dates.
                dialog.findViewById(id_textViews[i]).setVisibility(View.GONE);
            }

            else {
                // The image is resolved by name from `imagesIds[i]` as a drawable of this package,
                // and `getIdentifier` yields 0 when the name matches nothing. The listener is
                // attached only when one exists for the row.
                infoView.configure(context, labels[i], values[i], context.getResources().getIdentifier(imagesIds[i], "drawable", context.getPackageName()), iconsIds[i]);
                if(listeners_interface[i] != null) {
                    infoView.setOnClickListener(listeners_interface[i]);
                }
            }
        }

        TextView textViewMainServer = dialog.findViewById(R.id.textViewServer);

        ((Button) dialog.findViewById(R.id.button_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The confirm button only dismisses; the dialog is handed back unshown for the caller to
        // display.
        return dialog;
    }

    /**
     * to use when send an email to the support
     * @param context
     * @param subject subject of the email
     * @param msg message of the email
     */
    public static void sendEMailToSupport(Context context, String subject, String msg){
        // Sends to one recipient taken from the `suggestion_email` resource, with the caller's
        // subject and body, through `sendEMail`.
        String emailAddress = context.getResources().getString(R.string.suggestion_email);
        if(emailAddress.isEmpty()) {
            emailAddress = context.getResources().getString(R.string.suggestion_email);
        }

        sendEMail(
                context,
                new String[]{emailAddress},
                subject, msg);
    }

    public static void sendEMailToRemoveData(Context context, String subject, String msg){
        // Unlike the support mail, the recipient here is a fixed literal rather than a string
        // resource.
        sendEMail(
                context,
                new String[]{"privacy@company.example"},
                subject,
                msg);
    }

    /**
     * `ACTION_SENDTO` with a bare "mailto:" URI limits the chooser to email apps. Recipients go in
     * `EXTRA_EMAIL` as an array, and subject and body are prefilled. The chooser has an empty
     * title.
     */
    public static void sendEMail(Context context, String[] recipients, String subject, String msg){
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        context.startActivity(Intent.createChooser(intent, ""));
    }

    /**
     * Retrieve the difference between 2 dates in days, months or years
     *
     * @param d1
     * @param d2
     * @return String ready to use in a sentence, with the correct acc(plural or singular)
     */
    public static String getDateDifference(Date d1, Date d2, Context context){
        // Either date null gives "". Thresholds are 365 days, 30 days and 1 day in milliseconds;
        // the order of the two dates does not matter because of `Math.abs`. The shown count is the
        // rounded quotient, and the plural form is picked from the truncated quotient. For example
        // 400 days gives 400/365 ≈ 1.1, so the count 1 is followed by the year form for quantity
        // 1.
        if(d1 == null || d2 == null) return "";
        //in msec
        long difference = Math.abs(d2.getTime() - d1.getTime());
        //convert msec in different time unit depending on the difference
        String source;
        int diff;
        //one year
        if(difference >= 31536000000L){
            diff = Math.round(((float)difference / (float)31536000000L));
            source = context.getResources().getQuantityString(R.plurals.year, (int)(difference / 31536000000L));
        }
        //one month
        else if(difference >= 2592000000L){
            diff = Math.round((float)difference / (float)2592000000L);
            source = context.getResources().getQuantityString(R.plurals.month, (int)(difference / 2592000000L));
        }
        //one day
        else if(difference >= 86400000L){
            diff = Math.round((float)difference / (float)86400000L);
            source = context.getResources().getQuantityString(R.plurals.day, (int)(difference / 86400000L));
        }
        //return just the plural acc
        else{
            // Under one day no number is produced; only the day word for quantity 1 is returned.
            return context.getResources().getQuantityString(R.plurals.day, 1);
        }
        //build the string to return
        return diff + " " + source;
    }

    /**
     * Retrieve the difference between 2 dates in days, months or years
     *
     * @param d1
     * @param d2
     * @return String ready to use in a sentence, with the correct acc(plural or singular)
     */
    public static String getDateDifferenceWithContext(Date d1, Date d2, Context context){
        // Same unit ladder as `getDateDifference`, but the year step starts at 335 days and the
        // count and the plural form both use the same rounded quotient. Examples: 700 days gives
        // 700/335 ≈ 2.09, so "2 <years>"; 45 days gives 1.5, which `Math.round` lifts to "2
        // <months>"; 10 days gives "10 <days>".
        if(d1 == null || d2 == null) return "";
        //in msec
        long difference = Math.abs(d2.getTime() - d1.getTime());
        //convert msec in different time unit depending on the difference
        String msg;
        int resId;//integer value for resources
        //one year threshold = 335 days
        if(difference >= 28944000000L){
            msg = Math.round(((float)difference / (float)28944000000L)) + " " + context.getResources().getQuantityString(R.plurals.year, Math.round((float)difference / (float)28944000000L));
        }
        //one month = 30 days
        else if(difference >= 2592000000L){
            msg = Math.round((float)difference / (float)2592000000L) + " " + context.getResources().getQuantityString(R.plurals.month, Math.round((float)difference / (float)2592000000L));
        }
        //one day = 86400000 ms
        else if(difference >= 86400000L){
            msg = Math.round((float)difference / (float)86400000L) + " " + context.getResources().getQuantityString(R.plurals.day, Math.round((float)difference / (float)86400000L));
        }
        //today
        else{
            // A gap under one day returns the "today" text alone, without the past/future sentence
            // template.
            return context.getResources().getText(R.string.today).toString();
        }

        //check the context depending on dates
        resId = (Math.abs(d1.getTime()) > Math.abs(d2.getTime()))?R.string.past_end_subscription:R.string.future_end_subscription;

        // The chosen template receives `msg` through its format placeholder. A template without
        // one drops `msg`, since extra `String.format` arguments are ignored.
        return String.format(context.getResources().getText(resId).toString(),msg);
    }

    /**
     * Converts a string of the format 'dd-MM-yyyy' to a date object
     *
     * @param stringToCast
     * @return dateObject
     */

    public static Date stringToDate(String stringToCast){
        // Day-first pattern using the default locale. `SimpleDateFormat` is lenient by default, so
        // an out-of-range day such as 32 rolls into the next month instead of failing. Unparseable
        // text is logged and null is returned.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date dateObject = null;
        try {
            dateObject = dateFormat.parse(stringToCast);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateObject;
    }

    /**
     * The base directory and file name are joined by plain concatenation, so the directory paths
     * must already end with a separator. A miss is logged at debug level.
     */
    public static boolean fileExists(int type, String fileName) {
        String pathFile = null;
        switch(type){
            case FILE_TYPE_AUDIO:
                pathFile =  AppResourcesManager.getAppResourcesManager().getPathAudios();
                break;
            case FILE_TYPE_IMAGE:
                pathFile = AppResourcesManager.getAppResourcesManager().getPathImages();
                break;
            case FILE_TYPE_XML:
                pathFile = AppResourcesManager.getAppResourcesManager().getPathXml();
                break;
            case FILE_TYPE_QUESION_AUDIO:
                pathFile = AppResourcesManager.getAppResourcesManager().getPathQuestionsAudios();
                break;
        }
        File newFile = new File( pathFile + fileName);
        if (newFile.exists()) {
            return true;
        } else {
            Log.d(TAG, "file: " + fileName + " doesn't exist");
            return false;
        }
    }

    /**
     * Full-path variant; a missing file is logged at error level rather than debug.
     */
    public static boolean fileExists(String filePathWithName) {
        File newFile = new File( filePathWithName);
        if (newFile.exists()) {
            return true;
        } else {
            Log.e(TAG, "file: " + filePathWithName + " don't exist");
            return false;
        }
    }

    /**
     * Recursively empties `f`: files are deleted and subfolders are always removed entirely
     * (`delete = true` on recursion), while `f` itself is removed only when `delete` is true.
     * Returns true when `f` does not exist or is only emptied, otherwise the result of deleting
     * `f`. Per-file delete results are not checked. `listFiles` returns null for a non-directory,
     * so a plain file with `delete = true` is just deleted.
     */
    public static boolean deleteOrEmptyFolder(File f, boolean delete){
        Log.d(TAG,"deleteFolder");
        if (f.exists()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    Log.d("file", file.getAbsolutePath());
                    if (file.isDirectory())
                        deleteOrEmptyFolder(file, true);
                    else
                        file.delete();
                }
            }
            if(delete)
                return f.delete();
        }
        return true;
    }

    /**
     * Returns false only for a null or empty list. Otherwise it tries to delete each file and
     * returns true whatever the individual results.
     */
    public static boolean deleteFiles (List<File> listFiles){
        Log.d(TAG,"deleteListFiles");
        if (listFiles == null || listFiles.size() == 0)
            return false;

        for (File file:listFiles) {
            Log.d("file name", file.getName());
            file.delete();
        }
        return true;
    }

    /**
     * True means the path existed and deletion was attempted; directories go through
     * `deleteOrEmptyFolder` with `delete = true`. A missing path returns false.
     */
    public static boolean deleteFile (String path){
        Log.d(TAG,"deleteFile(path)");
        File file = new File(path);
        if (file.exists()){
            if(file.isDirectory())
                Tools.deleteOrEmptyFolder(file, true);
            else
                file.delete();
            Log.d(TAG,"deleted file : " + path);
            return true;
        }else{
            return false;
        }
    }

    /**
     * @param namePattern Pattern recherché au début du nom du fichier
     */
    public static List<File> getFilesByNames(String path, String[] namePattern){
        Log.d(TAG,"getListFilesByNames");
        List<File> importFiles = new ArrayList<File>();

        List<File> files = getFilesInFolder(path);
        if(files != null) {
            for (int i = 0; i < namePattern.length; i++) {
                for (File file : files) {
                    if (file.getName().startsWith(namePattern[i]))
                        importFiles.add(file);
                }
            }
        }else{
            return null;
        }
        return importFiles;
    }

    /**
     * `listFiles` returns null for a non-directory or an unreadable folder, and that null is
     * passed through rather than turned into an empty list. Otherwise the array is copied into a
     * mutable `ArrayList`.
     */
    public static ArrayList<File> getFilesInFolder(File folder){
        Log.d(TAG,"getListFilesInFolder");
        // Get all files in a folder
        File[] files = folder.listFiles();
        return (files != null)?new ArrayList<>(Arrays.asList(files)):null;
    }

    public static ArrayList<File> getFilesInFolder(String path){
        return getFilesInFolder(new File(path));
    }

    /**
     * Copies in 1 KB chunks until `read` returns -1. `FileOutputStream` truncates an existing
     * `dest` first, so the result holds only the source bytes.
     */
    public static void copy(File source, File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;

        is = new FileInputStream(source);
        os = new FileOutputStream(dest);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = is.read(buffer)) > 0) {
            os.write(buffer, 0, length);
        }
        is.close();
        os.close();
    }

    /**
     * @param value long to cast
     * @return casted int
     */
    public static int safeLongToInt(long value) {
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (value + " cannot be cast to int without changing its value.");
        }
        return (int) value;
    }

    /**
     * The buffer is sized from `available()` and filled by a single `read` call. The bytes are
     * then decoded as UTF-8 and the whole text is logged.
     */
    public static String loadFileContent(String pathToFile) throws Exception {
        InputStream is = new FileInputStream(pathToFile);

        int size = is.available();

        byte[] buffer = new byte[size];

        is.read(buffer);

        is.close();
        // we have to use utf-8 for special characters
        String json_string = new String(buffer, "UTF-8");
        Log.d("Json From File",json_string);
        return json_string;
    }

    //START : method to animate a view
    public static void startPulseAnimation(View view, int loopMax){
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder
                (view,
                        PropertyValuesHolder.ofFloat("scaleX", 1.4f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.4f));

        scaleAnimator.setDuration(1000);
        scaleAnimator.setRepeatCount(loopMax);
        scaleAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        scaleAnimator.start();
    }

    /**
     * Writes to the named private preferences file. `apply()` commits in memory at once and
     * persists to disk asynchronously.
     */
    public static void saveBooleanSharedPreference(Context context, String sharedPreferenceKey, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(sharedPreferenceKey, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Reads from the same named file as `saveBooleanSharedPreference`, returning `defaultValue`
     * when the key has never been saved.
     */
    public static boolean getBooleanSharedPreference(Context context, String sharedPreferenceKey, String key, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(sharedPreferenceKey, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Foreground means a running process whose name equals `packageName` and whose importance is
     * `IMPORTANCE_FOREGROUND`. A null process list is treated as not in the foreground.
     */
    public static boolean isAppOnForeground(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pre-order walk that includes `v` itself: a group is listed before its children, depth first.
     * A non-group view returns a one-element list.
     */
    public static List<View> getAllChildViews(View v) {
        if (!(v instanceof ViewGroup)) {
            List<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(v);
            return viewArrayList;
        }
        List<View> result = new ArrayList<>();
        ViewGroup vp = (ViewGroup) v;
        result.add(vp);
        for (int i = 0; i < vp.getChildCount(); i++) {
            View child = vp.getChildAt(i);
            result.addAll(getAllChildViews(child));
        }
        return result;
    }

    /**
     * Keeps only `AppCompatTextView` instances, preserving the input order, for example the list
     * produced by `getAllChildViews`.
     */
    public static List<AppCompatTextView> getAllAppCompatTextView(List<View> listViews) {
        List<AppCompatTextView> appCompatTextViews = new ArrayList<>();
        for (int i = 0; i < listViews.size(); i++) {
            View view = listViews.get(i);
            if (view instanceof AppCompatTextView) {
                appCompatTextViews.add((AppCompatTextView) view);
            }
        }
        return appCompatTextViews;
    }

    /**
     * Rebuilds the same `PendingIntent` as `configureAlert` (same receiver class, request code 0,
     * and `FLAG_IMMUTABLE` on API 23+). `AlarmManager` matches alarms by an equal `PendingIntent`,
     * so this cancels the scheduled daily alarm.
     */
    public static void stopAlert(Context context) {
        Intent alarmIntent = new Intent(context, NotificationBroadcastReceiver.class);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            pendingIntent = PendingIntent.getBroadcast(context, 0,
                    alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else{
            pendingIntent = PendingIntent.getBroadcast(context, 0,
                    alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        alarmManager.cancel(pendingIntent);
    }

    /**
     * From API 33 posting notifications needs `POST_NOTIFICATIONS`. Without it the explanation
     * dialog is shown and no alarm is set in this call, and that dialog requires `context` to be
     * an `Activity`. Older versions schedule directly.
     */
    public static void startAlert(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (com.brimevel.tools.Tools.hasPermissions(context, Manifest.permission.POST_NOTIFICATIONS)) {
                configureAlert(context);
            } else {
                showRequestPermissionDialog(context, false, Manifest.permission.POST_NOTIFICATIONS);
            }
        }
        else{
            configureAlert(context);
        }
    }

    /**
     * Reads the on/off switch, hour and minute from the default preferences (defaults: on, 10:00).
     * When switched off, any existing alarm is cancelled instead of being scheduled.
     */
    private static void configureAlert(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if(sharedPreferences.getBoolean("notification_isActivated", true)) {
            Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            //set calendar to the correct hour
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, sharedPreferences.getInt("notification_hour", 10));
            calendar.set(Calendar.MINUTE, sharedPreferences.getInt("notification_minute", 0));
            calendar.set(Calendar.SECOND, 0);
            // A time already passed today moves to tomorrow. For example at 11:30 with hour 10,
            // the first alarm is at 10:00 the next day.
            if (calendar.compareTo(Calendar.getInstance()) < 0)
                calendar.add(Calendar.DATE, 1);

            Log.d(TAG, "startAlarm: " + calendar.getTime());
            // The repeat interval is one day on the `RTC` clock, which does not wake the device.
            // Re-running with the same `PendingIntent` replaces the earlier schedule rather than
            // adding a second alarm.
            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

        }
        else{
            stopAlert(context);
        }
    }

    /**
     * Convenience overloads: a missing `finish` defaults to false and a missing dialog to null, so
     * a new dialog is created.
     */
    public static void showRequestPermissionDialog(Context context, boolean goToSettings, String permissionName){
        showRequestPermissionDialog(context, goToSettings, permissionName, false);
    }
    public static void showRequestPermissionDialog(Context context, boolean goToSettings, String permissionName, Dialog requestPermissionDialog){
        showRequestPermissionDialog(context, goToSettings, permissionName, false, requestPermissionDialog);
    }
    public static void showRequestPermissionDialog(Context context, boolean goToSettings, String permissionName, boolean finish){
        showRequestPermissionDialog(context, goToSettings, permissionName, finish, null);
    }
    /**
     * A passed-in dialog is reused, and nothing happens if it is already showing, so repeated
     * calls do not stack dialogs. `context` is cast to `Activity`; any exception here, that cast
     * included, is caught and printed, so no dialog appears.
     */
    public static void showRequestPermissionDialog(Context context, boolean goToSettings, String permissionName, boolean finish, Dialog requestPermissionDialog){
        Log.d(TAG, "showRequestPermissionDialog");
        try {
            if(requestPermissionDialog == null) {
                requestPermissionDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            }

            if(!requestPermissionDialog.isShowing()) {
                requestPermissionDialog.setCanceledOnTouchOutside(false);
                requestPermissionDialog.setContentView(R.layout.dialog_dual_choice_layout);
                BlurView blurView = requestPermissionDialog.findViewById(R.id.blurView);
                if(blurView != null) com.brimevel.tools.Tools.blur(context, blurView);
                Button btnRequestPermission = requestPermissionDialog.findViewById(R.id.button_accept);
                Button btnCancelRequestPermission = requestPermissionDialog.findViewById(R.id.button_decline);

                final Activity activity = ((Activity) context);

                ((TextView) requestPermissionDialog.findViewById(R.id.dialog_title)).setText(R.string.dialog_request_permission_title);
                TextView dialogText = requestPermissionDialog.findViewById(R.id.dialog_text);
                // When `goToSettings` is false the accept button asks the system for the
                // permission; when true it opens the app's settings page. The message text also
                // differs for the notification permission.
                if (!goToSettings) {
                    Log.d(TAG, "request permission");
                    if(permissionName.equals(Manifest.permission.POST_NOTIFICATIONS)) {
                        dialogText.setText(R.string.dialog_request_permission_notification_message);
                    }
                    else{
                        dialogText.setText(R.string.dialog_request_permission_message);
                    }

                    Dialog finalAlert = requestPermissionDialog;
                    btnRequestPermission.setOnClickListener(v -> {
                        Log.d(TAG, "onClick request permission");
                        // Request code 200 is what the activity's permission-result callback
                        // receives for this request.
                        ActivityCompat.requestPermissions(activity, new String[]{permissionName}, 200);
                        finalAlert.dismiss();
                    });
                } else {
                    Log.d(TAG, "go to settings");
                    if(permissionName.equals(Manifest.permission.POST_NOTIFICATIONS)) {
                        dialogText.setText(R.string.permission_notification_need_settings);
                    }
                    else{
                        dialogText.setText(R.string.dialog_request_permission_message_settings);
                    }

                    Dialog finalAlert = requestPermissionDialog;
                    btnRequestPermission.setOnClickListener(v -> {
                        finalAlert.dismiss();
                        Intent intent = new Intent();
                        // Opens this package's application details page in system settings, where
                        // the user can grant the permission by hand.
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    });
                }

                // Declining shows a toast (a notification-specific one or a generic no-rights
                // one), closes the dialog and, when `finish` is set, also closes the calling
                // activity.
                Dialog finalAlert = requestPermissionDialog;
                btnCancelRequestPermission.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(permissionName.equals(Manifest.permission.POST_NOTIFICATIONS)) {
                            com.brimevel.tools.Tools.showToastBackgroundWhite(activity, context.getString(R.string.toast_permission_denied));
                        }
                        else{
                            com.brimevel.tools.Tools.showToastBackgroundWhite(activity, context.getResources().getString(R.string.results_file_no_rights));
                        }
                        finalAlert.dismiss();

                        if (finish)
                            ((Activity) context).finish();
                    }
                });
                // Shown only on the branch where the dialog was not already visible, after all
                // text and listeners are set.
                requestPermissionDialog.show();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
