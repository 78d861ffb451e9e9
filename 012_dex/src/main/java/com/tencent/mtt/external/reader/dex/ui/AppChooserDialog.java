/*
 * Queries the apps that handle an intent once, at construction, and shows their labels in a list
 * dialog with an "always" check box above it. Tapping a row reports that app and a copy of the
 * intent to the callback. Cancelling the dialog reports onCancel instead.
 */
package com.tencent.mtt.external.reader.dex.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.tencent.mttkankan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps that can open an intent; the user picks one, with "always" ticked or not.
 */
public class AppChooserDialog {
  final Context context;
  final AppChooserCallback callback;
  final Intent intent;
  final List<ResolveInfo> apps;

  public AppChooserDialog(Context context, AppChooserCallback callback, Intent intent) {
    this.context = context;
    this.callback = callback;
    this.intent = intent;
    // MATCH_DEFAULT_ONLY keeps only activities whose filters include CATEGORY_DEFAULT. The list is
    // fixed here, so an app installed later appears only in a newly built dialog.
    this.apps = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
  }

  public List<ResolveInfo> getApps() {
    return apps;
  }

  public void show() {
    final PackageManager pm = context.getPackageManager();
    List<String> labels = new ArrayList<String>();
    // Labels are added in the order of apps, so the row index `which` is also the index into apps.
    for (ResolveInfo info : apps) {
      labels.add(String.valueOf(info.loadLabel(pm)));
    }
    final CheckBox always = new CheckBox(context);
    always.setText(R.string.reader_open_always);
    new AlertDialog.Builder(context)
        .setTitle(R.string.reader_open_with)
        .setView(always)
        .setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // justOnce is the inverse of the box, so ticking "always" gives false. The intent
                // is copied so the callback can change it without touching this dialog's intent.
                callback.onAppSelected(new Intent(intent), apps.get(which), !always.isChecked());
              }
            })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            callback.onCancel();
          }
        })
        .show();
  }
}
