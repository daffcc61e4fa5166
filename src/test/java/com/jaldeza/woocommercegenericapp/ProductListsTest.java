/*
 * Drives the product lists opened from the home banner, from search and from the filter screen,
 * against the test store. It covers the grid/list toggle, paging and its retry after a failure,
 * sort order, filter choices kept between visits, a recreated filter screen, and recent and voice
 * searches. `CategoryProductsActivity` keeps its sort, category, search and filter choices in
 * static fields, so these are reset before each test. `pages` records every category request,
 * which lets the paging checks see which page numbers were asked for and in what order.
 */
package com.jaldeza.woocommercegenericapp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import store.StoreServer;

/** Issue 8: category, search and filtered product lists with sort and paging. */
public class ProductListsTest extends ShopTestBase {

    /** The calls for pages of a list, in order. */
    private List<StoreServer.Call> pages;

    /**
     * The static list settings outlive activities and tests, so each test starts from no category,
     * no search, no filter and an ascending price sort.
     */
    @Before
    public void resetListState() {
        CategoryProductsActivity.selectedSort = "";
        CategoryProductsActivity.categorySelected = false;
        CategoryProductsActivity.categoryId = "";
        CategoryProductsActivity.searchSelected = false;
        CategoryProductsActivity.searchTerm = "";
        CategoryProductsActivity.filterValue = "";
        CategoryProductsActivity.sortBy = "low";
        FilterActivity.currentActivity = null;
        // Watching starts before any list opens, so page 1's request is recorded too.
        pages = watch("appGetCategoryDetails");
    }

    @Test
    public void bannerOpensCategoryGridThatTogglesToListAndScrollingToTheEndAsksForTheNextPage() {
        // More hoodies than the app's page of 1000: the two of the data, then 1001 copies at $50.
        JsonArray products = store.data.getAsJsonArray("products");
        // The hoodie at index 2 of the data is the template for the copies.
        JsonObject hoodie = products.get(2).getAsJsonObject();
        // Ids 101 to 1101 and names "Hoodie 1" to "Hoodie 1001"; the category then holds 2 + 1001
        // = 1003 products, three past one page.
        for (int i = 1; i <= 1001; i++) {
            JsonObject copy = hoodie.deepCopy();
            copy.addProperty("id", String.valueOf(100 + i));
            copy.addProperty("name", "Hoodie " + i);
            copy.addProperty("price", 50);
            products.add(copy);
        }
        first(startAtHome().findViewById(R.id.linearLayoutAddFragmentWhatsHot), ImageView.class).performClick();
        CategoryProductsActivity list = follow(CategoryProductsActivity.class);
        RecyclerView grid = list.findViewById(R.id.list);
        // The first page stops at exactly 1000 items, one page.
        waitFor("the first page", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1000);
        settle();
        assertEquals("Hoodies", list.getActionBar().getTitle().toString());
        // With the default ascending sort the two real hoodies ($40, $45) come before the $50
        // copies.
        assertEquals(asList("$40.00", "$45.00", "$50.00"), shown(list, R.id.textViewProductPriceExpandableGridItem).subList(0, 3));

        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // The toggle switches the span between 2 (grid) and 1 (list) on the same layout manager.
        list.findViewById(R.id.buttonGridListView).performClick();
        assertEquals(1, layout.getSpanCount());
        list.findViewById(R.id.buttonGridListView).performClick();
        assertEquals(2, layout.getSpanCount());

        // Page 2 is asked for only once the end of the list comes in sight; its products are added.
        // A failed page stops the spinner and says so, and the next scroll asks for it again.
        assertEquals(asList("1"), values(pages, "page_number"));
        // Keeps the real handler so it can be put back once the failure is seen.
        StoreServer.Endpoint watched = store.endpoint("appGetCategoryDetails");
        store.register("appGetCategoryDetails", c -> {
            throw new Exception("the store is down");
        });
        // Bringing the last loaded item into view triggers the page 2 request, which fails here.
        grid.scrollToPosition(999);
        waitFor("the failure", () -> dialogTexts().contains("Something went wrong"));
        assertEquals(View.GONE, list.findViewById(R.id.progressBar).getVisibility());
        store.register("appGetCategoryDetails", watched);
        // Scrolling back to the top and down again brings the end into sight once more, and that
        // is what triggers the retry.
        grid.scrollToPosition(0);
        settle();
        grid.scrollToPosition(999);
        waitFor("page 2", () -> values(pages, "page_number").contains("2"));
        // 1000 from page 1 plus the 3 left for page 2 makes 1003.
        waitFor("the last products", () -> grid.getAdapter().getItemCount() == 1003);
        // Only tiles on screen are read by names, so the list is scrolled to the last one first.
        grid.scrollToPosition(1002);
        settle();
        assertTrue(names(list).contains("Hoodie 1001"));
    }

    @Test
    public void sortByPriceReloadsTheListInTheStoresOrder() {
        CategoryProductsActivity list = openHoodies();
        // Each sort choice reloads the list, and the order shown is the one the store returns.
        chooseSort(list, "Price: high to low");
        waitFor("descending prices", () -> names(list).equals(asList("Zip Hoodie", "Pullover Hoodie")));
        chooseSort(list, "Price: low to high");
        waitFor("ascending prices", () -> names(list).equals(asList("Pullover Hoodie", "Zip Hoodie")));
    }

    @Test
    public void filterChoicesRestartTheListFilteredAndClearBringsAllBack() {
        CategoryProductsActivity list = openHoodies();
        list.findViewById(R.id.linearLayoutFilter).performClick();
        FilterActivity filter = follow(FilterActivity.class);
        ListView groups = filterGroups(filter);
        // With nothing chosen, group rows show only their names; a chosen group gains a count row,
        // as seen below.
        assertEquals(asList("Size", "Price", "Availability"), texts(groups));
        // The first group's options are open; only the zip hoodie comes in XL.
        assertEquals(asList("M", "L", "XL"), texts(filter.findViewById(R.id.linearLayoutAddFragmentFilterCheckBoxSelection)));
        tapRow(filter, "XL");
        // Accepting applies the tapped XL choice.
        shadowOf(filter).clickMenuItem(R.id.action_filter_accept);

        CategoryProductsActivity filtered = follow(CategoryProductsActivity.class);
        // Accepting finishes both the old list and the filter screen and starts a fresh list.
        assertTrue(list.isFinishing() && filter.isFinishing());
        waitFor("the filtered list", () -> names(filtered).equals(asList("Zip Hoodie")));
        // The filtered list keeps the category's title.
        assertEquals("Hoodies", filtered.getActionBar().getTitle().toString());

        // Back on the filter screen the choices are kept, counted per group; Clear drops them.
        filtered.findViewById(R.id.linearLayoutFilter).performClick();
        FilterActivity again = follow(FilterActivity.class);
        assertEquals(asList("Size", "1", "Price", "Availability"), texts(filterGroups(again)));
        // The cancel action clears the choices and opens the filter screen again empty.
        shadowOf(again).clickMenuItem(R.id.action_filter_cancel);
        FilterActivity cleared = follow(FilterActivity.class);
        assertEquals(asList("Size", "Price", "Availability"), texts(filterGroups(cleared)));
        // Accepting with no choices reloads the full category.
        shadowOf(cleared).clickMenuItem(R.id.action_filter_accept);
        CategoryProductsActivity all = follow(CategoryProductsActivity.class);
        waitFor("the whole category", () -> names(all).equals(asList("Pullover Hoodie", "Zip Hoodie")));
    }

    @Test
    public void aTurnedFilterScreenShowsItsMenuOnceAndAppliesTheChoiceMadeOnIt() {
        openHoodies().findViewById(R.id.linearLayoutFilter).performClick();
        // A controller is built here, not followed, so the screen can be recreated.
        ActivityController<FilterActivity> filter = Robolectric.buildActivity(FilterActivity.class, nextStarted(FilterActivity.class)).setup();
        // The groups must have loaded before recreation so the turned screen rebuilds from a
        // loaded state.
        filterGroups(filter.get());
        filter.recreate();
        waitForNetwork();
        settle();
        List<String> shown = texts(filter.get().getWindow().getDecorView());
        // One "Size" means the recreated screen did not add a second group list.
        assertEquals(shown.toString(), 1, shown.stream().filter("Size"::equals).count());
        // The group's panel is one too, so the choice tapped on it is the one applied.
        tapRow(filter.get(), "XL");
        shadowOf(filter.get()).clickMenuItem(R.id.action_filter_accept);
        CategoryProductsActivity filtered = follow(CategoryProductsActivity.class);
        waitFor("the filtered list", () -> names(filtered).equals(asList("Zip Hoodie")));
    }

    @Test
    public void filterOnSearchResultsKeepsOnlyTheLastRadioChoice() {
        CategoryProductsActivity list = search(startAtHome(), "shirt");
        // Both shirts match; the names check fixes their order too.
        waitFor("the results", () -> names(list).equals(asList("V-Neck T-Shirt", "Classic T-Shirt")));
        list.findViewById(R.id.linearLayoutFilter).performClick();
        FilterActivity filter = follow(FilterActivity.class);
        ListView groups = filterGroups(filter);
        // Search results offer a Colour group that the hoodie category does not.
        assertEquals(asList("Colour", "Size", "Price", "Availability"), texts(groups));
        // Position 2 is the Price group, which opens its options.
        groups.performItemClick(groups.getChildAt(2), 2, 2);
        settle();
        tapRow(filter, "$0.00 - $20.00");
        // Price choices act as radio buttons, so this tap replaces the $0–$20 choice.
        tapRow(filter, "$20.00 - $50.00");
        shadowOf(filter).clickMenuItem(R.id.action_filter_accept);

        CategoryProductsActivity filtered = follow(CategoryProductsActivity.class);
        // The filtered list keeps the search term, so it filters the search results, not a
        // category.
        assertEquals("shirt", filtered.getIntent().getStringExtra(AppConstants.searchTextKey));
        // Only the Classic T-Shirt matches, in the $20–$50 range.
        waitFor("the filtered results", () -> names(filtered).equals(asList("Classic T-Shirt")));
    }

    @Test
    public void filterGroupsWithoutNamedChoicesMeanNoFilters() {
        StoreServer.Endpoint real = store.endpoint("appGetFilters");
        store.register("appGetFilters", c -> {
            // Wraps the real handler so the groups keep their items, but every item name becomes a
            // single space.
            JsonObject answer = (JsonObject) real.handle(c);
            for (JsonElement group : answer.getAsJsonArray("filter_result")) {
                for (JsonElement item : group.getAsJsonObject().getAsJsonArray("items")) {
                    item.getAsJsonObject().addProperty("name", " ");
                }
            }
            return answer;
        });
        openHoodies().findViewById(R.id.linearLayoutFilter).performClick();
        follow(FilterActivity.class);
        waitForNetwork();
        // Blank names count as no choices, so the screen reports no filters.
        assertEquals("No filters available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterScreenLeftBeforeItsGroupsArriveLetsTheListGoOn() {
        CategoryProductsActivity list = openHoodies();
        // The filter groups' answer is held until the latch is released, so it arrives only after
        // the screen is gone.
        CountDownLatch answer = holdAnswers("appGetFilters");
        list.findViewById(R.id.linearLayoutFilter).performClick();
        ActivityController<FilterActivity> filter = Robolectric.buildActivity(FilterActivity.class, nextStarted(FilterActivity.class)).setup();
        filter.get().onBackPressed();
        // The screen is destroyed before its answer comes.
        filter.pause().stop().destroy();
        answer.countDown();
        waitForNetwork();
        // The late answer leaves the list as it was, with its products shown in ascending order.
        assertEquals(asList("Pullover Hoodie", "Zip Hoodie"), names(list));
    }

    @Test
    public void backFromAListDropsItsSortForTheNextList() {
        MainActivity home = startAtHome();
        CategoryProductsActivity list = openHoodies(home);
        chooseSort(list, "Price: high to low");
        waitFor("descending prices", () -> names(list).equals(asList("Zip Hoodie", "Pullover Hoodie")));
        list.onBackPressed();
        assertTrue(list.isFinishing());
        // openHoodies waits for ascending order, so it proves that the back press dropped the
        // high-to-low sort.
        openHoodies(home);
    }

    @Test
    public void searchListsMatchingProductsAndTheTermComesBackOnTheNextStart() {
        CategoryProductsActivity list = search(startAtHome(), "hoodie");
        waitFor("the results", () -> names(list).equals(asList("Pullover Hoodie", "Zip Hoodie")));
        assertEquals("Results for \"hoodie\"", list.getActionBar().getTitle().toString());

        // The app starts again: its saved searches are loaded with the home screen.
        session().recentSearches = new ArrayList<>();
        MainActivity next = launch(MainActivity.class, new Intent(app, MainActivity.class));
        // The saved searches load with the home content, so the test waits until its spinner is
        // gone.
        waitFor("the home content", () -> next.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        next.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        SearchActivity again = follow(SearchActivity.class);
        clickText(again, "hoodie");
        // Tapping a recent term searches it again.
        assertEquals("hoodie", nextStarted(CategoryProductsActivity.class).getStringExtra(AppConstants.searchTextKey));
    }

    @Test
    public void recentSearchesKeepTheFiveNewestNewestFirst() {
        MainActivity home = startAtHome();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        SearchActivity search = follow(SearchActivity.class);
        // Six terms are searched; each submit stores the term.
        for (String term : asList("cap", "mug", "bag", "candle", "beanie", "notebook")) {
            submit(search, term);
        }
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        SearchActivity again = follow(SearchActivity.class);
        // "cap", the oldest of six, falls off, leaving five with the newest on top.
        assertEquals(asList("notebook", "beanie", "candle", "bag", "mug"), texts(again.findViewById(R.id.searchbox)));
    }

    @Test
    public void voiceSearchOpensTheResultsAndNoMatchShowsNoProductFound() {
        startAtHome().onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        SearchActivity search = follow(SearchActivity.class);
        // The first visible ImageButton on the search screen is the voice button.
        first(search.getWindow().getDecorView(), android.widget.ImageButton.class).performClick();
        Intent voice = shadowOf(search).getNextStartedActivityForResult().intent;
        Intent heard = new Intent().putStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(asList("umbrella")));
        // Returns the recogniser's result as if "umbrella" had been spoken.
        shadowOf(search).receiveResult(voice, Activity.RESULT_OK, heard);

        CategoryProductsActivity list = follow(CategoryProductsActivity.class);
        assertEquals("umbrella", list.getIntent().getStringExtra(AppConstants.searchTextKey));
        waitFor("the answer", () -> list.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The term matches nothing, so the empty-state panel shows instead of tiles.
        assertEquals(View.VISIBLE, list.findViewById(R.id.linearLayoutNoProductFound).getVisibility());
        assertTrue(texts(list.findViewById(R.id.linearLayoutNoProductFound)).contains("No data found"));
    }

    @Test
    public void tileOpensItsProductAndToolbarOpensCartWishlistAndSearch() {
        CategoryProductsActivity list = openHoodies();
        ((RecyclerView) list.findViewById(R.id.list)).getChildAt(1)
                .findViewById(R.id.imageViewProductImageExpandableGridItem).performClick();
        assertEquals("3", nextStarted(ProductActivity.class).getStringExtra(AppConstants.productIdKey));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_cart));
        nextStarted(ShoppingBagActivity.class);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_wishlist));
        nextStarted(WishlistActivity.class);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        nextStarted(SearchActivity.class);
    }

    private CategoryProductsActivity openHoodies() {
        return openHoodies(startAtHome());
    }

    /** The "Hoodie season" banner (category 12) tapped on the home screen, its products loaded. */
    private CategoryProductsActivity openHoodies(MainActivity home) {
        first(home.findViewById(R.id.linearLayoutAddFragmentWhatsHot), ImageView.class).performClick();
        CategoryProductsActivity list = follow(CategoryProductsActivity.class);
        waitFor("the hoodies", () -> names(list).equals(asList("Pullover Hoodie", "Zip Hoodie")));
        return list;
    }

    /** The search screen opened from the home toolbar, the term searched, the results opened. */
    private CategoryProductsActivity search(MainActivity home, String term) {
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        submit(follow(SearchActivity.class), term);
        return follow(CategoryProductsActivity.class);
    }

    private static void submit(SearchActivity search, String term) {
        EditText box = first(search.getWindow().getDecorView(), EditText.class);
        box.setText(term);
        // Sends the keyboard's search action, as pressing search on the soft keyboard would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Product names of the tiles currently laid out.
     */
    private static List<String> names(Activity list) {
        return shown(list, R.id.textViewProductNameExpandableGridItem);
    }

    /** The texts of one view of each tile, in list order. */
    private static List<String> shown(Activity list, int id) {
        RecyclerView grid = list.findViewById(R.id.list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.add(((TextView) grid.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static void chooseSort(Activity list, String option) {
        list.findViewById(R.id.linearLayoutSort).performClick();
        settle();
        // The sort choices come up in a MaterialDialog, the latest dialog shown.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        tapRow(dialog.getWindow().getDecorView(), option);
    }

    /** The filter screen's group list, once loaded. */
    private static ListView filterGroups(FilterActivity filter) {
        // The screen is ready once more than one fragment is present: the group list plus an
        // options panel.
        waitFor("the filter groups", () -> filter.getSupportFragmentManager().getFragments().size() > 1);
        settle();
        // The group list is the first fragment added.
        return ((ListFragment) filter.getSupportFragmentManager().getFragments().get(0)).getListView();
    }

    /**
     * A depth-first search in child order that returns the first visible view of the type, or
     * null. A hidden group is not returned itself, but its children are still searched.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
