/*
 * Robolectric puts this method in place of AndroidGraphics.checkGL20 when a test's config lists
 * this shadow; it answers true every time.
 */
package uno.cards.game;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** EGL has no native under Robolectric: report GLES 2.0 so that initializeForView runs. */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
