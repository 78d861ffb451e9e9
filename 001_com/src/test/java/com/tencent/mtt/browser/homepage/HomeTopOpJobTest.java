package com.tencent.mtt.browser.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.wup.WupServerManager;
import com.tencent.mtt.browser.homepage.view.HomepageContainerView;
import com.tencent.mtt.browser.homepage.view.weather.WeatherOpCardView;
import com.tencent.mtt.standin.WupStandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The top-op activity from the start: the boot's business batch asks the server for it, and an
 * activity of the header's kind (opType 1) turns the header's weather card into the activity card,
 * and a tap on the header opens the activity's page.
 * In a class of its own, as the activity card stays in the one home view.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTopOpJobTest {
	WupStandInServer server;

	@After
	public void tearDown() {
		HomeJobsTest.stopServer(server);
	}

	/** The stand-in server on a copy of its data whose home answers take the given lines too; the app asks it. */
	static WupStandInServer serverWithHome(String lines) throws IOException {
		Path from = new File(WupStandInServer.DEFAULT_DATA_DIR).toPath(), to = Files.createTempDirectory("standin");
		List<Path> all = Files.walk(from).collect(Collectors.toList());
		for (Path p : all)
			if (!p.equals(from))
				Files.copy(p, to.resolve(from.relativize(p).toString()));
		Files.write(to.resolve("home.properties"), lines.getBytes(), StandardOpenOption.APPEND);
		WupStandInServer server = new WupStandInServer(to.toFile()).start(0);
		WupServerManager.setServerConfig(server.getAddress());
		return server;
	}

	@Test
	public void theServersTopActivityShowsInTheHeaderAndItsTapOpensItsPage() throws Exception {
		server = serverWithHome("\ntop.opType=1\n");
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();

		final View home = HomeJobsTest.window().getView();
		HomeJobsTest.waitFor(() -> HomeJobsTest.find(home, WeatherOpCardView.class) != null);
		assertFalse("the boot's business batch asks for it", server.received("basecom/getTopOpInfo").isEmpty());
		assertNotNull("the header shows the activity card", HomeJobsTest.find(home, WeatherOpCardView.class));

		HomeJobsTest.find(home, HomepageContainerView.class).getChildAt(0).performClick();
		HomeJobsTest.waitFor(() -> !HomeJobsTest.window().isHomeShowing());
		assertEquals("a tap on the header opens the activity's page", "http://activity.example/lantern", HomeJobsTest.window().getUrl());
	}
}
