/*
 * Top-level home data grouping the slider, the banner, four product rows of the same Fproducts
 * shape, the drawer entries (CMS links, languages, currencies, menu categories) and store
 * switches. Every field is set only reflectively and read through getters, so a missing section is
 * simply null and callers must check each part before use.
 */
package com.jaldeza.woocommercegenericapp.models.home;

/**
 * The home screen's answer: slider, banners, product rows and drawer data.
 */
public class Home {
    private Topslider topslider;
    private Topbanner topbanner;
    private Fproducts fproducts;
    private Fproducts sproducts;
    private Fproducts bsproducts;
    private Fproducts newproducts;
    /**
     * This flag and the ones below are raw strings, not booleans, so callers compare their text.
     */
    private String wishlist_active;
    private Cms_links[] cms_links;
    private Languages languages;
    private Currencies currencies;
    private String contact_us_available;
    private String contact_us_link;
    private String marketplace;
    private String customerSeller;
    private String sellerRegistrationEnabled;
    /**
     * Top-level menu categories, each carrying its own second-level children.
     */
    private Menu_Categories[] menu_Categories;

    public Topslider getTopslider() {
        return topslider;
    }

    public Topbanner getTopbanner() {
        return topbanner;
    }

    public Fproducts getFproducts() {
        return fproducts;
    }

    public Fproducts getSproducts() {
        return sproducts;
    }

    public Fproducts getBsproducts() {
        return bsproducts;
    }

    public Fproducts getNewproducts() {
        return newproducts;
    }

    public String getWishlist_active() {
        return wishlist_active;
    }

    public Cms_links[] getCms_links() {
        return cms_links;
    }

    public Languages getLanguages() {
        return languages;
    }

    public Currencies getCurrencies() {
        return currencies;
    }

    public String getContact_us_available() {
        return contact_us_available;
    }

    public String getContact_us_link() {
        return contact_us_link;
    }

    /**
     * Named like a boolean test, but it returns the stored string unchanged, as do the next two
     * getters.
     */
    public String isMarketplace() {
        return marketplace;
    }

    public String isCustomerSeller() {
        return customerSeller;
    }

    public String isSellerRegistrationEnabled() {
        return sellerRegistrationEnabled;
    }

    public Menu_Categories[] getMenu_Categories() {
        return menu_Categories;
    }
}
