package uno.cards.game.GameHelpers;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Camera;

import java.util.ArrayList;

import uno.cards.game.GameElements.Card;
import uno.cards.game.GameElements.ColorSelector;
import uno.cards.game.GameElements.Deck;
import uno.cards.game.GameElements.Player;

/**
 * Holds turn state and card rules shared by every game mode; subclasses decide turn flow, who may
 * play and the Uno calls.
 */
public abstract class PlayerBase {
    Sound sound;

    int timeLimit = 1000;

    // Current player's index
    int currentIndex = 0;

    boolean choosingColor = false;

    boolean gameOver = false;
    public boolean canPlay = false;
    public boolean aborted = false;

    // Human player
    public Player humanHand;
    public ArrayList<Player> hands;
    public Deck drawPile;
    public Deck discardPile;
    public ColorSelector colorSelector;

    public String abortReason = "";
    Card.CardColor lastColor = Card.CardColor.WILD;
    public boolean clockwise = true;

    Camera camera;
    AssetLoader loader;

    /**
     * @param camera Camera object used to render the screen
     * @param players All hands; the first one is the human player's
     */
    PlayerBase(Camera camera, ArrayList<Player> players, AssetLoader loader) {
        this.camera = camera;
        this.loader = loader;
        // Hand 0 is always treated as the human's, so players must not be empty.
        humanHand = players.get(0);
        this.hands = players;
        // Each instance starts with its own full deck and an empty discard pile.
        drawPile = new Deck(Deck.createStandardDeck(loader), loader);
        discardPile = new Deck(loader);
        colorSelector = new ColorSelector(loader);
    }

    /**
     * Searches for the index of a specific card in the hand
     *
     * @param hand  Hand to search
     * @param color Color of the card
     * @param num   Number of the card
     * @return Index of the card, -1 if the card is not in the hand
     */
    int indexOfCard(Player hand, Card.CardColor color, Card.Number num) {
        if (hand != null) {
            for (int i = 0; i < hand.getCardCount(); ++i) {
                if (hand.getCard(i).color == color && hand.getCard(i).number == num) {
                    return i;
                }
            }
            return -1; // No card with specified color and num is found in hand
        }
        return -1;
    }

    /**
     * Gets the current player's hand
     *
     * @return the current player's hand
     */
    public Player getCurrentHand() {
        return hands.get(currentIndex);
    }

    Player findHand(String id) {
        for (int i = 0; i < hands.size(); ++i) {
            // The first hand whose peerId matches wins; the method returns null when none matches.
            if (hands.get(i).peerId.equals(id)) {
                return hands.get(i);
            }
        }
        return null;
    }

    public void receiveData(byte[] data) { }

    abstract boolean playCardAt(int index);

    abstract boolean chooseColor(Card.CardColor color);

    /**
     * Checks if the provided card can be placed on the top of the discard pile.
     *
     * @param card the card to check if it's placeable
     * @return whether the card can be placed on the last card in the discard pile
     */
    public boolean canPlayCard(Card card) {
        boolean canPlay = false;

        // A wild card on top of the pile only accepts the chosen color or another wild card
        if (discardPile.peekTop().color == Card.CardColor.WILD) {
            // lastColor still WILD means no color has been chosen yet, so any card is accepted.
            if (card.color == lastColor || card.color == Card.CardColor.WILD || lastColor == Card.CardColor.WILD) {
                canPlay = true;
            }
        } else if (discardPile.peekTop().matches(card)) {
            canPlay = true;
        }

        return canPlay;
    }

    abstract boolean claimUno(Player player);

    /**
     * @return whether the human player is to choose a colour
     */
    public boolean isHumanChoosingColor() {
        return choosingColor && hands.get(currentIndex) == humanHand;
    }

    public abstract void update();

    public boolean isGameOver() {
        return gameOver;
    }

    public abstract void pause();

    public abstract void resume();

    public abstract boolean isPaused();

    /**
     * @return the color in play, the chosen color if a wild card is on top
     */
    public Card.CardColor getCurrentColor() {
        // An empty discard pile reports WILD, meaning no color is in play yet.
        return discardPile.isEmpty() ? Card.CardColor.WILD : discardPile.peekTop().color == Card.CardColor.WILD ?
                lastColor : discardPile.peekTop().color;
    }

    /**
     * @return time limit as percentage of 1000
     */
    public float getTimePercent() {
        // 1000 gives 100, 250 gives 25.
        return timeLimit * 100f / 1000;
    }

    public abstract Player getWinner();

    abstract boolean drawCard();

    abstract boolean sayUno();

    abstract boolean onMissedTouch();

    /**
     * If the draw pile runs low, moves all but the top card of the discard
     * pile into the draw pile and shuffles it
     */
    void rebalanceDeck() {
        // Refills only at six or fewer cards and only when the discard pile has more than its top
        // card. With 5 drawable and 10 discarded, the result is 14 drawable and 1 discarded.
        if (drawPile.size() <= 6 && discardPile.size() > 1) {
            // The top card is held aside so it stays the face-up card after the refill.
            Card top = discardPile.drawTop();
            while (discardPile.size() > 0)
                drawPile.addCard(discardPile.drawTop());
            drawPile.shuffle();
            discardPile.addCard(top);
        }
    }
}
