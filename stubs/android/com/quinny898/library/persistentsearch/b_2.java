// Part of a small working replacement for a persistent search box library that no registry
// serves: one suggestion of the box, under the minified names SearchActivity uses (field a is
// the title).
package com.quinny898.library.persistentsearch;

import android.graphics.drawable.Drawable;

public class b_2 {

    public String a;
    final Drawable icon;

    public b_2(String title, Drawable icon) {
        this.a = title;
        this.icon = icon;
    }
}
