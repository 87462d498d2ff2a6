// Stand-in for the FBReader engine's search dialog for devices without the system one: asks for a text and
// starts the given activity with ACTION_SEARCH.
package org.geometerplus.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

public class SearchDialogUtil {
    public static void showDialog(final Activity activity, final Class<? extends Activity> clazz, String initialPattern,
                                  DialogInterface.OnCancelListener listener) {
        final EditText input = new EditText(activity);
        input.setText(initialPattern);
        new AlertDialog.Builder(activity)
                .setView(input)
                .setPositiveButton(android.R.string.search_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, clazz).setAction(Intent.ACTION_SEARCH)
                                .putExtra(SearchManager.QUERY, input.getText().toString()));
                    }
                })
                .setOnCancelListener(listener)
                .show();
    }
}
