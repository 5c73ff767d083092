// Stand-in for the Facebook SDK's GameRequestContent: a game request's message and who may get it.
package com.facebook.share.model;

/**
 * Holds only the filters and message; the SDK's content also takes recipients, a title, data and
 * an action type.
 */
public final class GameRequestContent {

    public enum Filters {
        APP_USERS, APP_NON_USERS
    }

    private final Filters filters;
    private final String message;

    private GameRequestContent(Filters filters, String message) {
        this.filters = filters;
        this.message = message;
    }

    public Filters getFilters() {
        return filters;
    }

    public String getMessage() {
        return message;
    }

    public static class Builder {
        private Filters filters;
        private String message;

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(filters, message);
        }
    }
}
