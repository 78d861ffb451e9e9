package com.tencent.mtt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the stand-in server on loopback and points the app's server-address setting at it, then
 * starts the browser as the launcher does (or with a page to view: -Durl=http://...), draws the
 * first screen into a PNG (-Dpng=file, else start.png in the build folder) and prints the view
 * tree. Run: mvn -B -Dbuild.dir=/tmp/x test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

	static void dump(View v, String indent, StringBuilder out) {
		out.append(indent).append(v.getClass().getName()).append(' ')
				.append(v.getLeft()).append(',').append(v.getTop()).append(' ')
				.append(v.getWidth()).append('x').append(v.getHeight())
				.append(v.getVisibility() == View.VISIBLE ? "" : " (hidden)").append('\n');
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), indent + "  ", out);
			}
		}
	}

	@Test
	public void start() throws Exception {
		String url = System.getProperty("url");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (url != null && url.length() > 0) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		WupStandInServer server = new WupStandInServer().start(0);
		WupServerManager.setServerConfig(server.getAddress());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// the start finishes, as the job tests wait: the boot's work reaches the server (its statistics
		// upload comes last), then the looper runs until a second passes with no answer to show
		for (int i = 0, quiet = 0; i < 600 && quiet < 20; i++) {
			boolean booted = !server.received("stat/stat").isEmpty();
			quiet = booted && ShadowLooper.shadowMainLooper().isIdle() ? quiet + 1 : 0;
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();

		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		String png = System.getProperty("png");
		if (png == null || png.length() == 0) {
			String dir = System.getProperty("build.dir", "target");
			png = new File(dir, "start.png").getAbsolutePath();
		}
		File file = new File(png);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		StringBuilder tree = new StringBuilder();
		dump(decor, "", tree);
		System.out.println("PNG: " + file.getAbsolutePath());
		System.out.println(tree);
		server.stop();
	}
}
