package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * A destination country of the money server's country list; the name is what the country list
 * shows.
 */
final class Country {
    private final int code;
    private final String name;

    Country(int code, String name) {
        this.code = code;
        this.name = name;
    }

    int getCode() {
        return code;
    }

    String getName() {
        return name;
    }

    @Override
    public final String toString() {
        return name;
    }
}
