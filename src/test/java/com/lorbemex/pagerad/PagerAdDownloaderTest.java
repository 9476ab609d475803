/*
 * Checks PagerAdDownloader against the AdServerRule server. load() builds a downloader for
 * developer "dev" whose listener puts either the PagerAdInfo or the word "error" into heard, then
 * lets pending tasks finish. The tests cover the parsed size and app list, the logged request,
 * answers with missing fields, and parseAppJson called directly.
 */
package com.lorbemex.pagerad;

import static org.junit.Assert.*;

import android.app.Activity;

import com.lorbemex.AdServerRule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PagerAdDownloaderTest {
	@Rule
	public AdServerRule adServer = new AdServerRule();
	final List<Object> heard = new ArrayList<Object>();

	PagerAdDownloader load() {
		PagerAdDownloader downloader = new PagerAdDownloader(Robolectric.buildActivity(Activity.class).setup().get(), "dev",
				new PagerAdLoadListener() {
					public void onLoadComplete(PagerAdInfo pagerAdInfo) {
						heard.add(pagerAdInfo);
					}

					public void onLoadError(String error) {
						heard.add("error");
					}
				});
		adServer.runTasks();
		return downloader;
	}

	@Test
	public void pagerAdReportsItsAppsAndSize() {
		load();
		PagerAdInfo info = (PagerAdInfo) heard.get(0);
		assertEquals(320, info.getWidth());
		assertEquals(240, info.getHeight());
		assertEquals(2, info.getApps().size());
		assertEquals("com.example.racing", info.getApps().get(1).getPkgName());
		// The feature graphic URL is the server's base URL followed by feature.png.
		assertEquals(adServer.server.getUrl() + "feature.png", info.getApps().get(1).getFeaturegraphicUrl());
	}

	@Test
	public void aLoadThatStartsAtOnceAsksWithTheDeveloperId() {
		// With AsyncTask work inline, the request runs inside the constructor, yet the URL logged
		// under PagerAdDownloader.Tag must still end with the developer id.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		load();
		assertTrue(ShadowLog.getLogsForTag(PagerAdDownloader.Tag).stream().anyMatch(l -> l.msg.endsWith("&developerid=dev")));
	}

	@Test
	public void answerWithoutAppsOrSizeIsAnError() throws Exception {
		// The first answer lacks apps and the second lacks a size; each must report one error.
		adServer.serve("{\"pagerad\": {\"width\": 320, \"height\": 240}}");
		load();
		adServer.serve("{\"pagerad\": {\"apps\": []}}");
		load();
		assertEquals("[error, error]", heard.toString());
	}

	@Test
	public void parseAppJsonReadsObjectAndTextEntriesAndGivesEmptyOrNullOtherwise() {
		PagerAdDownloader downloader = load();
		// An entry may be a JSON object or a string holding JSON, and both parse. An empty array
		// gives an empty list, while an entry without featureurl or text that is not JSON gives
		// null rather than a partial list.
		assertEquals("b", downloader.parseAppJson("{\"apps\": [{\"pkg_name\": \"a\", \"featureurl\": \"u\"},"
				+ " \"{\\\"pkg_name\\\": \\\"b\\\", \\\"featureurl\\\": \\\"v\\\"}\"]}").get(1).getPkgName());
		assertTrue(downloader.parseAppJson("{\"apps\": []}").isEmpty());
		assertNull(downloader.parseAppJson("{\"apps\": [{\"pkg_name\": \"a\"}]}"));
		assertNull(downloader.parseAppJson("not json"));
	}
}
