/*
 * Checks that ConnectRetryThread gives up on a PluginService whose action no installed app serves,
 * ending with no retries left and not connected.
 */
package org.alradex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PluginServiceTest {
	@Test
	public void aServiceThatNoAppServesEndsItsTenTriesUnbound() throws InterruptedException {
		PluginService plugin = new PluginService(RuntimeEnvironment.getApplication(), "org.example.GONE", null, "Gone", null);
		// Each try fails at once, as the app that should serve the action is not there.
		Thread.sleep(500);
		ConnectRetryThread retry = new ConnectRetryThread(plugin);
		retry.start();
		// The five-second join bounds the wait, so a thread that kept retrying fails the test
		// instead of hanging it.
		retry.join(5000);
		assertFalse(retry.isAlive());
		assertEquals(0, plugin.retryCount);
		assertFalse(plugin.connected);
	}
}
