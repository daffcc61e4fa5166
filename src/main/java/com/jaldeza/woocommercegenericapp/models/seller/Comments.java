/*
 * One seller review: title, author, rating, date and text. Rating and date are strings, so any
 * sorting or averaging needs parsing first.
 */
package com.jaldeza.woocommercegenericapp.models.seller;

public class Comments {
    private String title;
    private String commented_by;
    private String rating;
    private String comment_date;
    private String text;

    public String getTitle() {
        return title;
    }

    public String getCommented_by() {
        return commented_by;
    }

    public String getRating() {
        return rating;
    }

    public String getComment_date() {
        return comment_date;
    }

    public String getText() {
        return text;
    }
}
