/*
 * Checks that the application's start-up finishes under Robolectric. The runner creates the
 * application, which must then be registered as VideoApplication.instance, have its settings
 * loaded, have its database open, and have its tracker and stream cache created. The shared
 * ImageLoader must be initialised, with a LimitedAgeDiskCache as its disk cache.
 */
package org.alradex.videoplayer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.alradex.videoplayer.imagecache.LimitedAgeDiskCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoApplicationTest {
	@Test
	public void startUpRunsToItsEnd() {
		VideoApplication app = (VideoApplication) RuntimeEnvironment.getApplication();
		assertSame(app, VideoApplication.instance);
		assertNotNull(app.settings);
		assertTrue(app.database.database.isOpen());
		assertNotNull(app.tracker);
		assertNotNull(app.cachedStreams);
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(ImageLoader.getInstance().getDiskCache() instanceof LimitedAgeDiskCache);
	}
}
