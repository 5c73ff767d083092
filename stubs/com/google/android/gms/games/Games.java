// Stand-in for Google Play Games' Games entry point: the API, its scope and the players service,
// whose current player is the device's one stand-in player.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {

    public static final class GamesOptions {
    }

    public static final Api<GamesOptions> API = new Api<>("games");

    public static final Scope SCOPE_GAMES = new Scope("games");

    public static final Players Players = new Players() {
        @Override
        public Player getCurrentPlayer(GoogleApiClient client) {
            return new Player() {
                @Override
                public String getDisplayName() {
                    return "Stand-in Player";
                }

                @Override
                public String getPlayerId() {
                    return "g10000000000000000001";
                }
            };
        }
    };
}
