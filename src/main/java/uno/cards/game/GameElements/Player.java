/*
 * Base player. It holds a hand as a Deck, the avatar and Uno sprites built on first use, and the
 * listeners that receive its actions. The on... methods are empty hooks that report game events,
 * and subclasses override the ones they need. Uno tracking is one flag, cleared by addCard and set
 * by markUnoSaid.
 */
package uno.cards.game.GameElements;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

import uno.cards.game.GameHelpers.AssetLoader;
import uno.cards.game.Utilities.GameActionListener;
import uno.cards.game.Utilities.GameState;

public class Player {

    /**
     * Package-private, so subclasses in this package can assign these before the sprites exist.
     * getAvatarSprite and getUnoSprite read them only when first building a sprite.
     */
    Texture unoTexture;
    Texture avatarTexture;
    private Sprite unoSprite;
    private Sprite avatarSprite;
    /**
     * The card last passed to addCard. Removing that card from the hand does not clear this field.
     */
    private Card currentCard;
    /**
     * Cleared only when the hand grows past one card, and set again by markUnoSaid.
     */
    private boolean unoSaid = true;
    public String name;
    public String peerId;
    protected AssetLoader assets;
    Deck hand;
    /**
     * Each registered listener gets every action; CompPlayer walks this list directly.
     */
    ArrayList<GameActionListener> listeners;
    public boolean active;

    public Player(String name, String peerId, AssetLoader assets) {
        this.assets = assets;
        this.name = name;
        this.peerId = peerId;
        hand = new Deck(assets);
        listeners = new ArrayList<GameActionListener>();
        active = true;
    }

    public Player(String name, AssetLoader assets) {
        this(name, null, assets);
    }

    private boolean hasOneCard() {
        return hand.size() == 1;
    }

    // return the card on player's hand with the specified index
    public Card getCard(int index) {
        return hand.getCard(index);
    }

    public void onColorRequest() {
    }

    public void onCardPlayed(Card card) {
    }

    public void onCardDrawn(Card card, String playerId) {
    }

    public void onColorSelected(Card.CardColor color) {
    }

    public void onTurnChanged(String playerId) {
    }

    /**
     * Null is ignored. Once getAvatarSprite has built its sprite, a new texture set here is not
     * shown, because the sprite is cached.
     */
    public void setTexture(Texture texture) {
        if (texture != null) {
            this.avatarTexture = texture;
        }
    }

    public void onTurnBegin(GameState state) {
    }

    public void addListener(GameActionListener listener) {
        listeners.add(listener);
    }

    public void setPosition(float x, float y) {
        // The position lives on the avatar sprite, which is created here if needed; getPosition
        // reads it back.
        this.getAvatarSprite().setPosition(x, y);
    }

    public void onTick() {
    }

    public void addCard(Card card) {
        hand.addCard(card);
        // With a single card, unoSaid is left alone and no sort happens. Example: one card plus
        // one more gives size 2 and unoSaid false, and playing one leaves size 1, so isUnoPending
        // is true until markUnoSaid.
        if (hand.size() > 1) {
            unoSaid = false;
            hand.sortCards();
        }
        currentCard = card;
    }

    public void onCardPlayedBy(Card card, String playerId) {
    }

    public void onUnoSaid(String playerId) {
    }

    public void onStateChanged(GameState state) {
    }

    public void onUnoRequest() {
    }

    public boolean hasCard(Card card) {
        return hand.contains(card);
    }

    public void onGameWon(String playerId) {
    }

    public int getCardCount() {
        return hand.size();
    }

    public void onPlayerReady(String playerId) {
    }

    public void removeCard(Card card) {
        // Absent cards are ignored. unoSaid is not touched, so dropping from two cards to one
        // makes Uno pending.
        hand.removeCard(card);
    }

    public Card getCurrentCard() {
        return currentCard;
    }

    public void markUnoSaid() {
        unoSaid = true;
    }

    /**
     * True only with exactly one card when the hand has held two or more since the last markUnoSaid.
     */
    public boolean isUnoPending() {
        return hasOneCard() && !unoSaid;
    }

    public void onTurnEnd() {
    }

    public Sprite getAvatarSprite() {
        // Built once. When no avatarTexture is set, the dragon icon asset is used and stored in
        // avatarTexture.
        if (avatarSprite == null) {
            if (avatarTexture == null) {
                avatarTexture = assets.assetManager.get(AssetLoader.dragonIconAsset);
            }
            avatarSprite = new Sprite(avatarTexture);
            avatarSprite.setSize(80, 80);
        }
        return avatarSprite;
    }
    public Vector2 getPosition() {
        return new Vector2(this.getAvatarSprite().getX(), this.getAvatarSprite().getY());
    }

    /**
     * Built once, falling back to sayUnoAsset when no unoTexture is set.
     */
    public Sprite getUnoSprite() {
        if (unoSprite == null) {
            if (unoTexture == null) {
                unoTexture = assets.assetManager.get(AssetLoader.sayUnoAsset);
            }
            unoSprite = new Sprite(unoTexture);
        }
        return unoSprite;
    }
}
