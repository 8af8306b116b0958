/*
 * Checks that the app-start count is persisted. Two increments through one SettingsManager are
 * read back as 2 by a fresh instance on the same Application, as a new process would read them.
 * The test runs on a plain Application, outside AppTest.
 */
package de.welsabex.onair.phonegap;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsManagerTest {

    @Test
    public void appStartsSurviveANewProcess() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsManager first = new SettingsManager(app);
        first.incAppStarts();
        first.incAppStarts();
        assertEquals(2, new SettingsManager(app).getNumberOfAppStarts());
    }
}
