/*
 * Checks that the drawable given for an image URL resized to 40 by 20 ends up with bounds of
 * exactly 40 by 20.
 */
package fr.obderia.eloshop.rules;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.api.GetImage;

public class PictureRulesTest extends AppTestCase {

    @Test
    public void htmlPictureTakesTheSizeAsked() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        String url = GetImage.getResizedUrlWithRelativePath("offre5.png", 40, 20, null, true);
        Drawable picture = new GetImage.AsyncGetImage(text, RuntimeEnvironment.getApplication()).getDrawable(url);
        // The bounds can still be empty when getDrawable returns, so the test waits for a nonzero
        // width before it compares them.
        waitFor("picture", () -> picture.getBounds().width() > 0);
        assertEquals(new Rect(0, 0, 40, 20), picture.getBounds());
    }
}
