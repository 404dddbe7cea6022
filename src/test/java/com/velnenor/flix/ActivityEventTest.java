/*
 * Checks that a configuration change given to the Application itself, rather than to the activity,
 * still reaches a scene component that implements ActivityEventListener. The test builds a
 * Robolectric activity, shows a SceneView in it, registers an ActivityEventDispatcher for that
 * scene and activity, adds a component that records each configuration it receives, and then calls
 * the application's onConfigurationChanged directly.
 */
package com.velnenor.flix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.Configuration;

import com.velnenor.flix.backend.SceneView;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.util.ActivityEventDispatcher;
import com.velnenor.flix.components.util.ActivityEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The activity's events reach the components in its scene through ActivityEventDispatcher. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a plain Application: these tests need none of EntranceApplication's start-up
public class ActivityEventTest {

    @Test
    public void applicationConfigurationChangeReachesSceneComponents() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SceneView view = new SceneView(activity);
        activity.setContentView(view);
        Scene scene = view.getScene();
        // The dispatcher is registered before the listener component is added, so the test also
        // expects a component added after registration to be reached.
        new ActivityEventDispatcher(scene, activity).register(true);
        final List<Configuration> received = new ArrayList<>();
        scene.addChild(new ConfigurationListener(scene, received));

        // The system hands the application its own copy of the new configuration.
        Configuration newConfig = new Configuration(activity.getResources().getConfiguration());
        activity.getApplication().onConfigurationChanged(newConfig);

        // List.equals compares elements with equals, and a copied Configuration equals its source,
        // so this checks for exactly one delivery of that configuration; a second delivery would
        // make the list two long and fail.
        assertEquals(List.of(newConfig), received);
    }

    /**
     * Appends every configuration it is handed to the list the test owns; onTrimMemory is left
     * empty because only configuration changes are checked.
     */
    private static class ConfigurationListener extends Component implements ActivityEventListener {
        private final List<Configuration> mReceived;

        ConfigurationListener(Scene scene, List<Configuration> received) {
            super(scene);
            mReceived = received;
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            mReceived.add(newConfig);
        }

        @Override
        public void onTrimMemory(int level) {
        }
    }
}
