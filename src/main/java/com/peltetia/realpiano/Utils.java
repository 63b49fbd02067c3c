package com.peltetia.realpiano;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class Utils {

    /**
     * Opens the store page of the given package.
     */
    public static void openMarketLink(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the call work from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            context.startActivity(intent);
        } catch (Exception e) {
            Toast toast = Toast.makeText(context, "browser not found", Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
