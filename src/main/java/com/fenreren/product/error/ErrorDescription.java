package com.fenreren.product.error;

/**
 * An error a build expects: its category (the error prefix, e.g. "ELF UTILS"), its kind (the
 * error code) and a text its formatted message contains.
 */
public final class ErrorDescription {
    private String category;
    private int kind;
    private String matchMessage;

    public void setCategory(String category) {
        this.category = category;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setMatchMessage(String matchMessage) {
        this.matchMessage = matchMessage;
    }

    /**
     * Tells whether the given error, with its formatted message, is the one described.
     */
    public boolean matches(LocalizedError error, String message) {
        return String.valueOf(error.getPrefix()).equals(this.category) && error.code == this.kind
                && message.contains(this.matchMessage);
    }

    @Override
    public String toString() {
        return this.category + "," + this.kind + "," + this.matchMessage;
    }
}
