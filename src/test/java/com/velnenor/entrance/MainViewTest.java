package com.velnenor.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velnenor.catalogue.CatalogueServer;
import com.velnenor.entrance.settings.EntrancePreferences;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Image;
import com.velnenor.flix.components.Label;
import com.velnenor.flix.components.Scene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/** The main view at start: the welcome view of a first start, then the landing page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MainViewTest {
    private CatalogueServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = CatalogueServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void agreeOnWelcomeViewLeadsToLandingPageCards() {
        EntranceActivity activity = StartApp.launch();
        Scene scene = activity.getScene();
        Component agree = scene.findByName("AcceptButton");
        assertNotNull(agree);

        StartApp.tap(activity.mSceneView, agree);
        StartApp.runUntil(() -> shownItems(scene.findByName("Top apps")).size() == 4);

        assertTrue(EntrancePreferences.hasAcceptedData());
        assertTrue(EntrancePreferences.usePersonalData());
        assertNull(scene.findByName("AcceptButton"));
        assertEquals(new TreeSet<>(Arrays.asList("Pocket Notes", "Weather Now", "Snap Camera",
                "Trail Maps")), shownItems(scene.findByName("Top apps")));
    }

    /** Titles of the card's items that show their title and an image. */
    private static Set<String> shownItems(Component card) {
        Set<String> titles = new TreeSet<>();
        Component items = card == null ? null : card.findByName("Items");
        for (int i = 0; items != null && i < items.getNbrChildren(); i++) {
            Component item = items.getChild(i);
            Image icon = (Image) ((Component) item.findByName("WhatsNewItem.Icon")).getChild(0);
            Label title = (Label) ((Component) item.findByName("WhatsNewItem.InfoContent")).getChild(0);
            if (icon.getBitmap() != null && item.getName().equals(title.getTextString())) {
                titles.add(title.getTextString());
            }
        }
        return titles;
    }
}
