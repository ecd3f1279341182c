/*
 * Robolectric tests of the application class. The first checks that the class the manifest names
 * is the one running and is what getContext returns. Both tests check that the Huawei check and
 * the notch height follow the manufacturer and the notch-size system property, which each test
 * sets through Robolectric's shadows.
 */
package com.torrovik.kingkong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationTest {
    @Test
    public void startedFromTheManifestAndAHuaweiNotchGivesItsHeight() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalApplication);
        assertSame(RuntimeEnvironment.getApplication(), GlobalApplication.getContext());

        ShadowBuild.setManufacturer("HUAWEI");
        // The property reads "width,height", so "400,80" must give a notch height of 80.
        ShadowSystemProperties.override("ro.config.hw_notch_size", "400,80");
        assertTrue(GlobalApplication.isHuawei());
        assertEquals(80, GlobalApplication.getNotchHeight());
    }

    @Test
    public void huaweiIsTheManufacturerInAnyCase() {
        // A lowercase name still counts as Huawei, so the check must ignore case.
        ShadowBuild.setManufacturer("huawei");
        assertTrue(GlobalApplication.isHuawei());
        assertEquals("no notch size set", 0, GlobalApplication.getNotchHeight());
        ShadowBuild.setManufacturer("Google");
        assertFalse(GlobalApplication.isHuawei());
    }
}
