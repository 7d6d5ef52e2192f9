/*
 * Covers six moves, each passed with the acting player. onClaimUno alone names a second player,
 * the one the claim is against, and onChooseColor carries the colour picked.
 */
package uno.cards.game.Utilities;

import uno.cards.game.GameElements.Card;
import uno.cards.game.GameElements.Player;

/**
 * A player's moves, each answered with whether the controller accepted it.
 */
public interface GameActionListener {

    boolean onDrawCard(Player player);

    boolean onChooseColor(Player player, Card.CardColor color);

    boolean onPlayCard(Player player, Card card);

    boolean onClaimUno(Player claimer, Player target);

    boolean onEndTurn(Player player);

    boolean onSayUno(Player player);
}
