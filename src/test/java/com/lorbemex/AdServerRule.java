package com.lorbemex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorbemex.server.AdServer;
import com.lorbemex.utility.ServerInteraction;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the ad server stand-in on a free loopback port and points ServerInteraction at it. AsyncTasks
 * wait until runTasks(), so (as on a device) the code that starts them goes on first.
 */
public class AdServerRule extends ExternalResource {
	public AdServer server;
	final List<Runnable> tasks = new ArrayList<Runnable>();

	@Override
	protected void before() throws IOException {
		serve(new File("stubs/adserver"));
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
	}

	@Override
	protected void after() {
		server.stop();
		ShadowPausedAsyncTask.reset();
	}

	/** Runs the started AsyncTasks and then the main looper. */
	public void runTasks() {
		while (!tasks.isEmpty())
			tasks.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Serves the given inventory instead. */
	public void serve(String inventory) throws IOException {
		server.stop();
		File dir = Files.createTempDirectory("adserver").toFile(), file = new File(dir, "inventory.json");
		dir.deleteOnExit();
		file.deleteOnExit();
		Files.write(file.toPath(), inventory.getBytes("UTF-8"));
		serve(dir);
	}

	private void serve(File dir) throws IOException {
		server = AdServer.start(0, dir);
		ServerInteraction.serverUrl = server.getUrl();
	}
}
