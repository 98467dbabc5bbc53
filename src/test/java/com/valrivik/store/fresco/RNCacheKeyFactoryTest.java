/*
 * Robolectric test of RNCacheKeyFactory's value semantics. Keys built from the same URL and
 * options are equal and have equal hash codes, while a different resize width makes them unequal.
 * containsUri matches a URI whose text occurs within the key's source, so the query-less form of
 * the same path matches and a different file does not.
 */
package com.valrivik.store.fresco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RNCacheKeyFactoryTest {

    private static RNCacheKeyFactory key(int width) {
        return new RNCacheKeyFactory("https://example.com/img/a.png?v=1", new ResizeOptions(width, 100),
                RotationOptions.autoRotate(), ImageDecodeOptions.defaults(), null, null, null);
    }

    @Test
    public void keysAreEqualForEqualSourceAndOptionsAndMatchUrisBySubstring() {
        assertEquals(key(100), key(100));
        assertEquals(key(100).hashCode(), key(100).hashCode());
        assertNotEquals(key(100), key(200));

        assertTrue(key(100).containsUri(Uri.parse("https://example.com/img/a.png")));
        assertFalse(key(100).containsUri(Uri.parse("https://example.com/img/b.png")));
    }
}
