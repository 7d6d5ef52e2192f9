/*
 * Builds bitmap fonts at run time from a cursive and a plain TrueType file through two FreeType
 * generators kept open until dispose. Every call reuses one parameter object, changing only its
 * size.
 */
package uno.cards.game.GameHelpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

public class FontManager {

    public enum FontType {
        NormalText,
        BigCursive
    }

    private FreeTypeFontGenerator cursiveGenerator;
    private FreeTypeFontGenerator textGenerator;
    private FreeTypeFontGenerator.FreeTypeFontParameter fontParameter;

    FontManager() {
        cursiveGenerator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/DancingScript-Regular.ttf"));
        textGenerator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Roboto-Medium.ttf"));
        fontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
    }

    public BitmapFont createFont(FontType type, int size) {
        fontParameter.size = size;
        // BigCursive has no break: if cursive generation throws, control falls through to default
        // and a text font is returned instead.
        switch (type) {
            case BigCursive:
                try {
                    return cursiveGenerator.generateFont(fontParameter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            default:
                // Also used when the cursive font could not be generated
                try {
                    return textGenerator.generateFont(fontParameter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        // This is reached only when the text generator also throws, so callers must handle null.
        return null;
    }

    void dispose() {
        cursiveGenerator.dispose();
        textGenerator.dispose();
    }
}
