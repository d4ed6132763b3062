/*
 * Builds the list of advantages from app resources looked up by name: a string array lists
 * mnemonics, and each mnemonic is expanded into bool, drawable and string resource names whose ids
 * are stored in an Advantage.
 */
package com.brimevel.utils.advantages;

import android.content.Context;
import android.util.Log;

import com.brimevel.models.Advantage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdvantageLoader {

    private static final String TAG = "AdvantageLoader";

    public static List<Advantage> loadAdvantages(Context context) {
        List<Advantage> advantages = new ArrayList<>();

        int mnemonicsResId = context.getResources().getIdentifier("info_subscription_mnemonics", "array", context.getPackageName());
        // getIdentifier returns 0 when no array has that name, so the result is then an empty
        // list.
        if (mnemonicsResId == 0)
            return advantages;

        List<String> advantageMnemonics = Arrays.asList(context.getResources().getStringArray(mnemonicsResId));
        for (String advantageMnemonic : advantageMnemonics) {
            Log.e(TAG, "advantageMnemonic : " + advantageMnemonic);
            // For the mnemonic "gold" the names looked up are info_subscription_gold_is_pro,
            // icon_info_subscription_gold and info_subscription_gold.
            int isProId = context.getResources()
                            .getIdentifier("info_subscription_" + advantageMnemonic + "_is_pro", "bool", context.getPackageName());
            int iconId = context.getResources()
                        .getIdentifier("icon_info_subscription_" + advantageMnemonic, "drawable", context.getPackageName());
            int textId = context.getResources()
                        .getIdentifier("info_subscription_" + advantageMnemonic, "string", context.getPackageName());
            // Skip mnemonics for which no resource exists at all
            if (iconId != textId || textId != isProId || iconId != 0) {
                // An advantage with only some ids found is still added, and each missing id stays
                // 0.
                advantages.add(new Advantage(isProId, iconId, textId));
            }
        }
        return advantages;
    }
}
