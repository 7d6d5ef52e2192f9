package uno.cards.game.GameElements;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

import uno.cards.game.GameHelpers.AssetLoader;
import uno.cards.game.Utilities.GameActionListener;
import uno.cards.game.Utilities.GameState;

/**
 * Base player whose callbacks do nothing. Its hand is a Deck, so the top is the last card.
 */
public class Player {

    Texture backTexture;
    Texture avatarTexture;
    private Sprite backSprite;
    private Sprite avatarSprite;
    private Card currentCard;
    /**
     * Cleared only when the hand grows past one card, and set again by resetWait.
     */
    private boolean awaitingUno = true;
    public String name;
    public String peerId;
    protected AssetLoader assets;
    Deck hand;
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

    public void onCardPlayedBy(Card card, String playerName) {
    }

    public void onColorSelected(Card.CardColor color) {
    }

    public void onPlayerName(String name) {
    }

    public void setTexture(Texture texture) {
        if (texture != null) {
            this.avatarTexture = texture;
        }
    }

    public void onTurnBegin(GameState packet) {
    }

    public void addListener(GameActionListener listener) {
        listeners.add(listener);
    }

    public void setPosition2(float x, float y) {
        this.getBackSprite().setPosition(x, y);
    }

    public void onTick() {
    }

    /**
     * With more than one card, the uno flag is cleared and the hand is sorted, so indices from
     * getCard can shift. Adding to an empty hand leaves the flag unchanged.
     */
    public void setCurrentCard(Card card) {
        hand.addCard(card);
        if (hand.size() > 1) {
            awaitingUno = false;
            hand.sortCards();
        }
        currentCard = card;
    }

    public void onPlayCardWith(Card card, String name) {
    }

    public void onSay(String word) {
    }

    public void onStateChanged(GameState packet) {
    }

    public void onUnoRequest() {
    }

    public boolean hasCard(Card card) {
        return hand.contains(card);
    }

    public void onChallenge(String name) {
    }

    public int getCardCount() {
        return hand.size();
    }

    public void onReport(String reason) {
    }

    public void removeCard(Card playingCard) {
        hand.removeCard(playingCard);
    }

    public Card getCurrentCard() {
        return currentCard;
    }

    public void resetWait() {
        awaitingUno = true;
    }

    /**
     * True only with exactly one card when the hand has held two or more since the last resetWait.
     */
    public boolean isUnoPending() {
        return hasOneCard() && !awaitingUno;
    }

    public void onTurnEnd() {
    }

    /**
     * Built once at 80x80, with dragonIconAsset when no texture is set. A later setTexture does
     * not change the existing sprite.
     */
    public Sprite getBackSprite() {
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
        // Returns a new vector on each call.
        return new Vector2(this.getBackSprite().getX(), this.getBackSprite().getY());
    }

    /**
     * Built once, falling back to sayUnoAsset when no backTexture is set.
     */
    public Sprite getAvatarSprite() {
        if (backSprite == null) {
            if (backTexture == null) {
                backTexture = assets.assetManager.get(AssetLoader.sayUnoAsset);
            }
            backSprite = new Sprite(backTexture);
        }
        return backSprite;
    }
}
