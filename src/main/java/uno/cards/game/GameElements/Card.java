/*
 * Each card is a libGDX Sprite over one of two textures: the card sheet, cut into 64×96 cells
 * addressed by the number and colour ordinals, or the card back. A new card always starts face
 * down. showFront and showBack swap the region in place, and matches decides whether a card may be
 * played by colour, by number or because the offered card is wild.
 */
package uno.cards.game.GameElements;

import com.badlogic.gdx.graphics.g2d.Sprite;

import uno.cards.game.GameHelpers.AssetLoader;

/**
 * One card, drawn face up from its cell of the card sheet (column by number, row by colour) or
 * face down from the card back.
 */
public class Card extends Sprite {

    /**
     * The ordinal order is the row order of the card sheet, so reordering these constants shifts
     * every face; WILD is row 4.
     */
    public enum CardColor {
        RED,
        YELLOW,
        GREEN,
        BLUE,
        WILD;

        public static final CardColor[] VALUES = values();
        // The four colours a wild card can take, in ordinal order.
        public static final CardColor[] basicColors = {RED, YELLOW, GREEN, BLUE};
    }

    public enum Number {
        ZERO, ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE,
        SKIP,
        REVERSE,
        PLUS_TWO,
        COLOR_CHANGE,
        PLUS_FOUR;

        public static final Number[] VALUES = values();
    }

    private static final int CELL_WIDTH = 64;
    private static final int CELL_HEIGHT = 96;

    public final CardColor color;
    public final Number number;
    private final AssetLoader assets;

    public Card(CardColor color, Number number, AssetLoader assets) {
        this.color = color;
        this.number = number;
        this.assets = assets;
        showBack();
        setSize(CELL_WIDTH, CELL_HEIGHT);
    }

    public void showFront() {
        setRegion(assets.assetManager.get(AssetLoader.deckAsset));
        // The column comes from the number's ordinal and the row from the colour's. For example, a
        // BLUE SKIP (ordinals 3 and 10) reads the cell at x 640, y 288.
        setRegion(number.ordinal() * CELL_WIDTH, color.ordinal() * CELL_HEIGHT, CELL_WIDTH, CELL_HEIGHT);
    }

    public void showBack() {
        setRegion(assets.assetManager.get(AssetLoader.unoBackAsset));
    }

    /**
     * @return whether the offered card may go on this one: same colour, same number, or wild
     */
    public boolean matches(Card card) {
        // Only the offered card's colour decides wildness. For example, a RED FIVE on top accepts
        // a BLUE FIVE by number and any WILD card.
        return card.color == color || card.number == number || card.color == CardColor.WILD;
    }
}
