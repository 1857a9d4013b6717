/*
 * An immutable record of one quote, with its numeric id, author, sport and text fixed in the
 * constructor and read only through getters.
 */
package com.garlevex.service;

public class Quote {
    private int id;
    private String author;
    private String sport;
    private String text;

    public Quote(int id, String author, String sport, String text) {
        this.id = id;
        this.author = author;
        this.sport = sport;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getAuthor() {
        return author;
    }

    public String getSport() {
        return sport;
    }

    public String getText() {
        return text;
    }
}
