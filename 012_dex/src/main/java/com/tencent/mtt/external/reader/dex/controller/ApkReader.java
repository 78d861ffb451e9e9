/*
 * Shows an APK file's icon, label, version and size with an install button. attach reads the
 * package afresh and rebuilds the centered vertical layout each time; a file the package manager
 * can't parse gets only the open-failed message. The button sends a view intent with the package
 * MIME type for the file, and a failure to start it is logged through the proxy's statistic
 * instead of being thrown.
 */
package com.tencent.mtt.external.reader.dex.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.external.reader.dex.inhost.ReaderFileView;
import com.tencent.mtt.external.reader.dex.proxy.FileReaderProxy;
import com.tencent.mttkankan.R;

import java.io.File;

/** An app package: its icon, name, version and size, and a button that installs it. */
public class ApkReader extends ReaderFileView {
  final Context context;
  final String path;
  final FileReaderProxy proxy;
  final LinearLayout view;
  /**
   * Set by attach; null before that or when the file is no readable package.
   */
  PackageInfo info;

  public ApkReader(Context context, String path, FileReaderProxy proxy) {
    this.context = context;
    this.path = path;
    this.proxy = proxy;
    view = new LinearLayout(context);
    view.setOrientation(LinearLayout.VERTICAL);
    view.setGravity(Gravity.CENTER);
    view.setBackgroundColor(Color.WHITE);
  }

  /** The package's facts; null when the file is no valid package. */
  public PackageInfo readPackage() {
    PackageManager pm = context.getPackageManager();
    PackageInfo pi = pm.getPackageArchiveInfo(path, 0);
    if (pi != null && pi.applicationInfo != null) {
      // getPackageArchiveInfo leaves the source paths of a file that isn't installed unset;
      // pointing both at the file lets loadIcon and loadLabel read the archive's resources.
      pi.applicationInfo.sourceDir = path;
      pi.applicationInfo.publicSourceDir = path;
    }
    return pi;
  }

  @Override
  public void attach() {
    // Clearing first lets attach run again without stacking a second set of views.
    view.removeAllViews();
    info = readPackage();
    TextView name = new TextView(context);
    name.setTextColor(Color.BLACK);
    name.setTextSize(18);
    if (info == null) {
      name.setText(R.string.reader_open_failed);
      view.addView(name);
      return;
    }
    PackageManager pm = context.getPackageManager();
    ApplicationInfo ai = info.applicationInfo;
    ImageView icon = new ImageView(context);
    if (ai != null)
      icon.setImageDrawable(ai.loadIcon(pm));
    view.addView(icon);
    // Without application info the package name stands as the title.
    name.setText(ai != null ? ai.loadLabel(pm) : info.packageName);
    view.addView(name);
    TextView details = new TextView(context);
    details.setTextColor(Color.DKGRAY);
    // The size is the file's length on disk, formatted by the platform into a unit such as KB or
    // MB.
    details.setText(context.getString(R.string.reader_apk_details, info.versionName, Formatter.formatFileSize(context, new File(path).length())));
    view.addView(details);
    Button install = new Button(context);
    install.setText(R.string.reader_apk_install);
    install.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        install();
      }
    });
    view.addView(install);
  }

  void install() {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
    // NEW_TASK lets the start work from a context that is not an activity; the URI read grant goes
    // to the handling app.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    // Both a missing handler and any other runtime error from startActivity are logged, so a click
    // never throws.
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      proxy.getStatistic().logError("ApkReader:install", e);
    } catch (RuntimeException e) {
      proxy.getStatistic().logError("ApkReader:install", e);
    }
  }

  @Override
  public View getView() {
    return view;
  }
}
