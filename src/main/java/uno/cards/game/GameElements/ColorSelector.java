/*
 * A 200x200 sprite at (330, 140) that lets the user pick a card color by touching it. select
 * samples the pixel under the touch from the texture now shown and maps it to a color. On a hit,
 * it swaps in that color's highlighted texture and remembers the color. confirmSelection sets
 * finished only when a second touch lands on the same color; otherwise it restores the plain
 * texture. getSelectedColor returns the remembered color and resets the sprite for its next use.
 */
package uno.cards.game.GameElements;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;

import uno.cards.game.GameHelpers.AssetLoader;

public class ColorSelector extends Sprite {
    private Texture yellowTexture;
    private Texture greenTexture;
    private Texture blueTexture;
    private Texture redTexture;
    /**
     * Field initializers run after the super constructor, so this captures the normal selector
     * texture passed to super.
     */
    private Texture defaultTexture = this.getTexture();
    /**
     * Holds the last color hit by select. resetTexture does not clear it, so it outlives a failed
     * confirmation.
     */
    private Card.CardColor selectedColor;
    /**
     * Set only by confirmSelection and cleared on every reset, including the one in
     * getSelectedColor.
     */
    public boolean finished = false;

    public ColorSelector(AssetLoader assets) {
        super(assets.assetManager.get(AssetLoader.normalSelectorAsset));
        yellowTexture = assets.assetManager.get(AssetLoader.yellowSelectorAsset);
        greenTexture = assets.assetManager.get(AssetLoader.greenSelectorAsset);
        blueTexture = assets.assetManager.get(AssetLoader.blueSelectorAsset);
        redTexture = assets.assetManager.get(AssetLoader.redSelectorAsset);
        this.setTexture(defaultTexture);
        this.setSize(200, 200);
        this.setPosition(330, 140);
    }

    private void resetTexture() {
        finished = false;
        this.setRegion(defaultTexture);
    }

    /**
     * Returns null for points outside the sprite's bounds and for pixels that match none of the
     * eight packed values below.
     */
    private Card.CardColor colorAt(int x, int y) {

        if (this.getBoundingRectangle().contains(x, y)) {

            Texture texture = this.getTexture();

            // Get the x,y coordinates of the pixel, relative to texture
            int textureX = this.getRegionX() + (int) (x - this.getX());
            int textureY = this.getRegionY() + (int) (y - this.getY());

            // The texture data has to be prepared before consumePixmap can hand out a pixmap.
            if (!texture.getTextureData().isPrepared()) {
                texture.getTextureData().prepare();
            }

            Pixmap pixmap = texture.getTextureData().consumePixmap();

            // Scale to pixmap coordinates, flipping y
            int xEffect = textureX * pixmap.getWidth() / (int) this.getWidth();
            // Example: with a 400-row pixmap, a region y of 0 and a touch 50 units above the
            // sprite's bottom, this gives (200 - 50) * 400 / 200 = 300 rows from the top.
            int yEffect = ((int) this.getHeight() - textureY) * pixmap.getHeight() / (int) this.getHeight();

            Color selectedColor = new Color(pixmap.getPixel(xEffect, yEffect));
            // disposePixmap says whether the caller owns the pixmap. Only then is it freed here;
            // otherwise the texture data keeps it.
            if (texture.getTextureData().disposePixmap()) {
                pixmap.dispose();
            }
            Gdx.app.debug("ColorSelector", "Selected hex : " + selectedColor.toString());

            // An XOR of zero is an exact test on the packed bits. Each color accepts exactly two
            // values, and any other pixel falls through to null.
            if ((selectedColor.toIntBits() ^ 0xffcc483f) == 0 ||
                    (selectedColor.toIntBits() ^ 0xff9d332b) == 0) {
                return Card.CardColor.BLUE;
            } else if ((selectedColor.toIntBits() ^ 0xff00f2ff) == 0 ||
                    (selectedColor.toIntBits() ^ 0xff00cad5) == 0) {
                return Card.CardColor.YELLOW;
            } else if ((selectedColor.toIntBits() ^ 0xff4cb122) == 0 ||
                    (selectedColor.toIntBits() ^ 0xff3e8e1c) == 0) {
                return Card.CardColor.GREEN;
            } else if ((selectedColor.toIntBits() ^ 0xff241ced) == 0 ||
                    (selectedColor.toIntBits() ^ 0xff1a10d1) == 0) {
                return Card.CardColor.RED;
            }
        }
        return null;
    }

    public Card.CardColor getSelectedColor() {
        resetTexture();
        return selectedColor;
    }

    public void select(int x, int y) {
        // Resetting first means a miss leaves the plain texture and finished false, while
        // selectedColor keeps its earlier value.
        resetTexture();
        Card.CardColor color = colorAt(x, y);
        if (color != null) {
            switch (color) {
                case RED:
                    this.setRegion(redTexture);
                    break;
                case BLUE:
                    this.setRegion(blueTexture);
                    break;
                case GREEN:
                    this.setRegion(greenTexture);
                    break;
                case YELLOW:
                    this.setRegion(yellowTexture);
                    break;
            }
            selectedColor = color;
        }
    }

    public void confirmSelection(int x, int y) {
        Card.CardColor color = colorAt(x, y);
        // colorAt samples the texture currently shown. The second touch is therefore read from the
        // highlighted texture, and its pixel must map back to the same color.
        if (color != null && color == selectedColor) {
            finished = true;
        } else {
            resetTexture();
        }
    }
}
