/*
 * A plain holder of public fields with no logic: the discard pile, the seated players and the
 * colour in force.
 */
package uno.cards.game.Utilities;

import java.util.ArrayList;

import uno.cards.game.GameElements.Card;
import uno.cards.game.GameElements.Deck;
import uno.cards.game.GameElements.Player;

/**
 * What a player sees of the table when its turn begins or the table changes.
 */
public class GameState {
    public Deck discardPile;
    public ArrayList<Player> players;
    // The chosen colour while a wild card is on top, WILD when none is chosen yet.
    public Card.CardColor color;
}
