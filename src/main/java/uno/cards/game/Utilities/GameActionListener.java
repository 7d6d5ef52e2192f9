package uno.cards.game.Utilities;

import uno.cards.game.GameElements.Card;
import uno.cards.game.GameElements.Player;

/**
 * A player's moves, each answered with whether the controller accepted it.
 */
public interface GameActionListener {

    boolean onDrawCard(Player activeHand);

    boolean onChooseColor(Player otherHand, Card.CardColor color);

    boolean onPlayCard(Player sourceHand, Card card);

    boolean onPassCards(Player thisHand, Player thatHand);

    boolean onEndTurn(Player sourceHand);

    boolean onSayUno(Player activeHand);
}
