package uno.cards.game.GameHelpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Win and loss totals kept in the app preferences; keys never written read as 0.
 */
public class GameStats {

    private Preferences preferences;
    private final String winsKey = "TotalWins";
    private final String lossesKey = "TotalLosses";

    GameStats() {
        //This line gets the preferences for your app or creates them if they don't already exist.
        preferences = Gdx.app.getPreferences("Settings_preferences");
    }

    public int getWins() {
        return preferences.getInteger(winsKey, 0);
    }
    /**
     * Overwrites the stored total rather than adding to it.
     */
    public void setWins(int score) {
        preferences.putInteger(winsKey, score);
        preferences.flush();//always flush or save your changes

    }

    public int getLosses() {
        return preferences.getInteger(lossesKey, 0);
    }
    public void setLosses(int score) {
        preferences.putInteger(lossesKey, score);
        preferences.flush();//always flush or save your changes

    }

    public int getGamesPlayed() {
        return getWins() + getLosses();
    }
}
