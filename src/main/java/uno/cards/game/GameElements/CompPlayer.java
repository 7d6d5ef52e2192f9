/*
 * A computer-controlled player that acts on its own ScheduledThreadPoolExecutor after random
 * delays, not on the caller's thread. onTurnBegin stores the state and schedules takeTurn.
 * onColorRequest schedules chooseColor. onStateChanged schedules Uno claims against opponents
 * holding one card with Uno pending. Volatile flags link the tasks with onTick: mustPlay stays
 * true while a listener refuses the action, selectingColor takes the listener's return value, and
 * onTick schedules a retry whenever no attempt is waiting. Every decision is reported through the
 * listeners inherited from Player.
 */
package uno.cards.game.GameElements;

import com.badlogic.gdx.Gdx;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import uno.cards.game.GameHelpers.AssetLoader;
import uno.cards.game.Utilities.GameActionListener;
import uno.cards.game.Utilities.GameState;

public class CompPlayer extends Player {

    private static String[] NAMES = {"Drogon", "Rhaegar", "Viserion", "Balerion", "Meraxes", "Vhagar", "Sunfyre", "Nymeria"};
    private GameState gameState;
    private volatile boolean mustPlay = false;
    private volatile boolean turnReady = true;
    private volatile boolean selectingColor = false;
    private volatile boolean colorSelectReady = true;
    /**
     * Every delayed action of this player shares this pool. The tasks run on its threads, which is
     * why the flags above are volatile.
     */
    private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(5);

    public CompPlayer(AssetLoader assets) {
        // Name and avatar are each picked uniformly at random, so two computer players can share
        // either one.
        super(NAMES[(int) (Math.random() * NAMES.length)], assets);
        avatarTexture = assets.assetManager.get(AssetLoader.avatarAssets.get((int) (Math.random() * AssetLoader.avatarAssets.size())));
        unoTexture = assets.assetManager.get(AssetLoader.claimUnoAsset);
    }

    private int randomBetween(int min, int max) {
        // Both ends are included. For randomBetween(2, 5), Math.random() * 4 truncates to 0
        // through 3, and adding 2 gives 2 through 5.
        return (int) (Math.random() * ((max + 1) - min)) + min;
    }

    private void claimUno(Player player) {
        for (GameActionListener listener : listeners) {
            Gdx.app.debug("Player claimed Uno", this.name + " to player:" + player.name);
            listener.onClaimUno(this, player);
        }
    }

    /**
     * Runs on a scheduler thread. When no card in the hand fits, it draws, tries to play the card
     * last added, and ends the turn only if that play is refused.
     */
    private void takeTurn() {
        // find the playable card
        Card playingCard = findPlayableCard();
        // play the found card, else draw one and play it or pass
        if (playingCard != null) {
            for (GameActionListener listener : listeners) {
                Gdx.app.debug("Played Card CompPlayer", this.name + " Color:" + playingCard.color.toString() + ", Number: " + playingCard.number.toString());
                // mustPlay keeps only the last listener's answer. A rejected play leaves it true,
                // so onTick retries.
                mustPlay = !listener.onPlayCard(this, playingCard);
            }
            // Scheduled after every play attempt, even a refused one. The task itself checks
            // isUnoPending before announcing.
            sayUno();
        } else {
            for (GameActionListener listener : listeners) {
                listener.onDrawCard(this);
                // getCurrentCard returns whichever card was last passed to addCard.
                if (!listener.onPlayCard(this, getCurrentCard())) {
                    Gdx.app.debug("Pass by CompPlayer", this.name);
                    // If ending the turn is refused, mustPlay stays true and onTick retries the
                    // whole turn.
                    mustPlay = !listener.onEndTurn(this);
                } else {
                    sayUno();
                }
            }
        }
    }

    /**
     * Returns the first fitting card in hand order, or null for an empty hand or no fit. With a
     * wild card on top, gameState.color decides, and a WILD state color accepts any card.
     * Otherwise Card.matches decides.
     */
    private Card findPlayableCard() {
        for (int i = 0; i < hand.size(); i++) {
            Card playingCard = getCard(i);
            if ((gameState.discardPile.peekTop().color == Card.CardColor.WILD &&
                    (playingCard.color == gameState.color || playingCard.color == Card.CardColor.WILD || gameState.color == Card.CardColor.WILD)) ||
                    gameState.discardPile.peekTop().matches(playingCard)) {
                return playingCard;
            }
        }
        return null;
    }

    private void chooseColor() {
        // find the frequency of each color of card in the player's hand
        int[] colorFrequencies = {0, 0, 0, 0};
        for (int i = 0; i < getCardCount(); i++) {
            int color = getCard(i).color.ordinal();
            if (color < 4) colorFrequencies[color]++;
            Gdx.app.debug("CardPreset_ColorSelect by CompPlayer", " Color:" + getCard(i).color.toString() + ", Number: " + getCard(i).number.toString() + ", 0 count =" + colorFrequencies[0] + ", 1 count =" + colorFrequencies[1] + ", 2 count =" + colorFrequencies[2] + ", 3 count =" + colorFrequencies[3]);
        }

        // find the color with the highest frequency
        Card.CardColor selectedColor;
        // Each branch needs a strict lead, so ties go to the later index. With counts {2, 2, 1,
        // 0}, the first test fails because 2 > 2 is false, and the second passes with 2 > 1 and 2
        // > 0, picking index 1. With all counts zero, index 3 is chosen.
        if (colorFrequencies[0] > colorFrequencies[1] && colorFrequencies[0] > colorFrequencies[2] && colorFrequencies[0] > colorFrequencies[3]) {
            selectedColor = Card.CardColor.basicColors[0];
        } else if (colorFrequencies[1] > colorFrequencies[2] && colorFrequencies[1] > colorFrequencies[3]) {
            selectedColor = Card.CardColor.basicColors[1];
        } else if (colorFrequencies[2] > colorFrequencies[3]) {
            selectedColor = Card.CardColor.basicColors[2];
        } else {
            selectedColor = Card.CardColor.basicColors[3];
        }

        Gdx.app.debug("ColorSelected by CompPlayer", this.name + " : " + selectedColor.toString());

        // call back with the selection
        for (GameActionListener listener : listeners) {
            // selectingColor keeps the last listener's return value. While it is true, onTick
            // keeps scheduling chooseColor again.
            selectingColor = listener.onChooseColor(this, selectedColor);
        }
    }

    private void sayUno() {
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, not when it was scheduled, so a Uno already said or
                // a hand that grew again by then cancels the announcement.
                if (isUnoPending()) {
                    for (GameActionListener listener : listeners) {
                        Gdx.app.debug("Player said Uno", CompPlayer.this.name);
                        listener.onSayUno(CompPlayer.this);
                    }
                }
            }
        }, randomBetween(0, 3), TimeUnit.SECONDS);
    }

    @Override
    public void onColorRequest() {
        // Both flags are set before scheduling. onTick then sees colorSelectReady false and starts
        // no second choice while this one waits.
        selectingColor = true;
        colorSelectReady = false;
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                CompPlayer.this.chooseColor();
                CompPlayer.this.colorSelectReady = true;
            }
        }, randomBetween(2, 5), TimeUnit.SECONDS);
    }

    @Override
    public void onTurnBegin(GameState state) {
        gameState = state;
        // Set before scheduling, so onTick neither skips the turn nor starts a second attempt
        // during the 2 to 5 second wait.
        mustPlay = true;
        turnReady = false;
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                CompPlayer.this.takeTurn();
                CompPlayer.this.turnReady = true;
            }
        }, randomBetween(2, 5), TimeUnit.SECONDS);
        super.onTurnBegin(state);
    }

    @Override
    public void onTick() {
        // turnReady and colorSelectReady are cleared before scheduling, so at most one retry of
        // each is pending at a time.
        if (mustPlay && turnReady) {
            turnReady = false;
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    CompPlayer.this.takeTurn();
                    CompPlayer.this.turnReady = true;
                }
            }, randomBetween(1, 2), TimeUnit.SECONDS);
        }
        if (selectingColor && colorSelectReady) {
            colorSelectReady = false;
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    CompPlayer.this.chooseColor();
                    CompPlayer.this.colorSelectReady = true;
                }
            }, randomBetween(1, 2), TimeUnit.SECONDS);
        }
    }

    @Override
    public void onStateChanged(GameState state) {
        gameState = state;
        for (final Player player : state.players) {
            // Each state change that finds such an opponent schedules its own claim. claimUno
            // sends it without checking again whether Uno is still pending.
            if (player != this && player.getCardCount() == 1 && player.isUnoPending()) {
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        CompPlayer.this.claimUno(player);
                    }
                }, randomBetween(2, 8), TimeUnit.SECONDS);
            }
        }
    }
}
