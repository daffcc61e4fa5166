package com.jaldeza.woocommercegenericapp.classes;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

// Used for data fetch from JSON of type "List"
final class StringListTypeToken extends TypeToken<ArrayList<String>> {

}
