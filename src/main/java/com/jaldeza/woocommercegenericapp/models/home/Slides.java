/*
 * One slider image with a title and source plus a click target and target id. Unlike Banners, it
 * is not Serializable.
 */
package com.jaldeza.woocommercegenericapp.models.home;

public class Slides {
    private String title;
    private String src;
    private String target_id;
    private String click_target;

    public String getTitle() {
        return title;
    }

    public String getSrc() {
        return src;
    }

    public String getTarget_id() {
        return target_id;
    }

    public String getClick_target() {
        return click_target;
    }
}
