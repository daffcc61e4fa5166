package com.jaldeza.woocommercegenericapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.forzaeu.woocommercegenericapp.R;
import com.google.gson.Gson;
import com.jaldeza.woocommercegenericapp.CategoryProductsActivity;
import com.jaldeza.woocommercegenericapp.FilterActivity;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.FilterMenuAdapter;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.classes.SelectableItem;
import com.jaldeza.woocommercegenericapp.models.Filter.Filter_result;
import com.jaldeza.woocommercegenericapp.models.Filter.Items;
import com.jaldeza.woocommercegenericapp.models.Filter.Main_filter;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The left panel lists filter groups. Clicking a group adds or shows its checkbox or radio panel
 * in the container. Accepting writes every selection to JSON and reopens CategoryProductsActivity.
 */
public final class FilterMenuFragment extends ListFragment {
    /**
     * The host this instance attached to.
     */
    private FragmentActivity hostActivity;

    private String filterUrl = AppConstants.endpointGetFilters;

    // Fragment Manager
    private FragmentManager fragmentManager;

    // Single adapter
    private FilterMenuAdapter menuAdapter;

    // Array lists
    private ArrayList<FilterMenuItem> menuItems;
    /**
     * Kept index-aligned with menuItems: menu row i always belongs to filterGroups.get(i). Both
     * lists are only ever appended to together.
     */
    private ArrayList<FilterGroup> filterGroups;

    // The number of times the user clicks on Filter Menu Item
    private int clickCount = 0;

    // Object of GlobalClass. can be used all activities
    private GlobalClass appGlobal;

    // The layout used to add the filter options to this menu
    private LinearLayout container;

    // Views of the menu rows, keyed by their position
    private HashMap<String, View> viewCache = new HashMap<String, View>();

    /**
     * Supported view types for filter groups.
     * "multiple" → multi-select checkboxes
     * "radio"    → single-select
     */
    public FilterMenuFragment() {
        final String TYPE_MULTIPLE = "multiple";
        final String TYPE_RADIO    = "radio";
    }

    // -------------------------------------------------------------------------
    // INNER CLASSES
    // -------------------------------------------------------------------------

    /**
     * Represents a single row in the filter menu list.
     * Holds the group title and how many items are currently selected within it.
     */
    public final class FilterMenuItem {

        // Title displayed for this menu row
        private String title;

        // Number of items the user has selected in this filter group
        private int selectedCount;

        public final String getTitle() {
            return title;
        }

        public final void setSelectedCount(int selectedCount) {
            this.selectedCount = selectedCount;
        }

        public final void setTitle(String title) {
            this.title = title;
        }

        public final int getSelectedCount() {
            return selectedCount;
        }
    }

    /**
     * A complete filter group, either multi-select or single-select.
     * Holds all state needed to add the right fragment to {@link #container}
     * and read back results.
     */
    public final class FilterGroup implements Serializable {

        // Either "multiple" or "radio" — controls which sub-fragment is added
        public String choiceType = "";

        // Unique tag used with fragmentManager.findFragmentByTag(...)
        public String tag = "";

        // Heading title of this filter group
        public String title = "";

        // Key used for JSON serialisation (name + "|" + id)
        public String key = "";

        // Items list from the JSON response, used as adapter data source
        public ArrayList<Items> items;

        // Display names of all currently selected items in this group
        public ArrayList<String> selectedNames;

        // IDs of all currently selected items
        public ArrayList<String> selectedIds;

        // Reference to the sub-fragment instance so visibility can be toggled
        public Fragment fragment;
    }

    // -------------------------------------------------------------------------
    // PRIVATE HELPERS
    // -------------------------------------------------------------------------

    /**
     * Builds a fragment tag from choiceType + position.
     * e.g. fragmentTag("multiple", 0) = "fragmentmultiple0"
     *
     * @param choiceType the widget type ("multiple" or "radio")
     * @param position the absolute adapter position of the item clicked
     */
    private static String fragmentTag(String choiceType, int position) {
        // The position makes tags unique when several groups share a choice type, e.g.
        // "fragmentradio1" and "fragmentradio3".
        return "fragment" + choiceType + Integer.toString(position);
    }

    /**
     * Deserialises the full filters API response into {@link #menuItems} and
     * {@link #filterGroups}.
     */
    private void parseFilters(String response) {
        // Any failure, including a null item name, shows an error dialog. Groups parsed before the
        // failure stay in both lists.
        try {
            JSONObject jsonObject = new JSONObject(response);
            Filter_result[] filterResult = new Gson().fromJson(jsonObject.toString(), Main_filter.class).getFilter_result();

            if (filterResult.length > 0) {
                for (Filter_result eachFilter : filterResult) {
                    ArrayList<String> names          = new ArrayList<String>();
                    ArrayList<String> ids            = new ArrayList<String>();
                    ArrayList<Items>  tempItems     = new ArrayList<Items>();
                    Items[]           itemsArray     = eachFilter.getItems();
                    int               selectedCount  = 0;

                    // Iterate all items and collect only those with a non-empty name
                    for (Items item : itemsArray) {
                        // Items with a blank name are dropped. group.items, and so the panel rows,
                        // hold only the visible items.
                        if (!item.getName().trim().isEmpty()) {
                            // Decode any HTML in the label for display
                            item.setName(Html.fromHtml(item.getName()).toString());
                            tempItems.add(item);

                            // Track items pre-selected by the server (applied filter state)
                            if (item.getIsSelected()) {
                                names.add(Html.fromHtml(item.getName()).toString());
                                ids.add(item.getId());
                                selectedCount++;
                            }
                        }
                    }

                    // Only add this group to the menu if it has at least one visible item
                    if (tempItems.size() > 0) {
                        FilterMenuItem menuItem = new FilterMenuItem();
                        menuItem.setTitle(Html.fromHtml(eachFilter.getTitle()).toString());
                        menuItem.setSelectedCount(selectedCount);
                        menuItems.add(menuItem);

                        FilterGroup group = new FilterGroup();
                        // For example, name "Color " and id 5 give "Color|5". buildFilterJson
                        // sends this key as the group's "title".
                        group.key        = eachFilter.getName().trim() + "|" + eachFilter.getId();
                        group.title      = eachFilter.getTitle();
                        group.choiceType = eachFilter.getChoice_type();
                        group.items      = tempItems;
                        group.selectedNames  = names;
                        group.selectedIds    = ids;
                        filterGroups.add(group);
                    }
                }
            }
        } catch (Exception e) {
            CommonMethods.showErrorDialog(this.getActivity(), e);
        }
    }

    /**
     * Sends a request to the filters API to load filter options for the current
     * category or search term. On success, parses the response and populates the
     * left-panel menu ({@link #menuItems}) and the right-panel groups
     * ({@link #filterGroups}).
     *
     * @param searchTerm the current search keyword (empty if not a search screen)
     * @param categoryId the current category ID (empty if not a category screen)
     */
    private void sendFilterRequest(final String searchTerm, final String categoryId) {
        // The host must be a FilterActivity, or the cast throws.
        FilterActivity activity = (FilterActivity) this.getActivity();
        activity.showProgress();

        HashMap<String, String> params = new HashMap<String, String>();
        // If both flags are set, only the category is sent. If neither is set, no parameter is
        // sent.
        if (CategoryProductsActivity.categorySelected) {
            params.put("category_id", categoryId);
        } else if (CategoryProductsActivity.searchSelected) {
            params.put("search_term", searchTerm);
        }

        NetworkModel networkModel = new NetworkModel(hostActivity)
                .setURL(AppConstants.endpointGetFilters)
                .setActivity(this.getActivity())
                .setHeaderParams(null)
                .setParams(params)
                .setMessage("FragmentFilterMenu.java - sendRequestOfFilterWithParameters - Filters for the products")
                .setVolleyCallback(new NetworkManager.NetworkCallback() {

                    /**
                     * Called when the network request completes successfully. Parses the response
                     * to populate the filter menu items and filter groups. If the response
                     * contains a message indicating the module is not installed, a dialog is
                     * shown to the user.
                     *
                     * @param response the server response message
                     */
                    @Override
                    public void onSuccess(String response) {
                        // Once the fragment has left its screen, the answer is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            ((FilterActivity) getActivity()).showFilterMenu();
                            JSONObject jSonObject = new JSONObject(response);
                            // A missing "install_module" field throws and ends in the error
                            // dialog. A non-empty value shows a warning and loads no filters.
                            String message = jSonObject.getString("install_module");
                            if (!message.toString().trim().isEmpty()) {
                                CommonMethods.showWarningDialog(getActivity(), message.toString().trim());
                            } else {
                                Main_filter main_filter = new Gson().fromJson(jSonObject.toString(), Main_filter.class);
                                if (main_filter.getFilter_result().length > 0) {
                                    parseFilters(response);
                                }
                                // Groups without a named choice are dropped, so the menu may
                                // still be empty.
                                if (!menuItems.isEmpty()) {
                                    // container and fragmentManager must be set before the
                                    // simulated click below, because onListItemClick uses both.
                                    container = (LinearLayout) hostActivity.findViewById(R.id.linearLayoutAddFragmentFilterCheckBoxSelection);
                                    menuAdapter = new FilterMenuAdapter(hostActivity, menuItems);
                                    setListAdapter(menuAdapter);
                                    fragmentManager = hostActivity.getSupportFragmentManager();
                                    setHasOptionsMenu(true);
                                    getListView().requestFocusFromTouch();
                                    getListView().setSelection(0);
                                    // Opens the first group's panel so the right side is not
                                    // empty.
                                    getListView().performItemClick(getListView().getAdapter().getView(0, null, null), 0, 0);
                                } else {
                                    Toast.makeText(hostActivity, CommonMethods.getLocalizedString(hostActivity, R.string.app_text_no_filter), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            CommonMethods.showErrorDialog(getActivity(), e);
                        }
                    }

                    /**
                     * Called when the network request encounters an error.
                     * Displays the filter menu.
                     *
                     * @param error the Volley error
                     */
                    @Override
                    public void onError(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        // On a network error the menu is shown with no groups loaded.
                        FilterActivity filterActvity = (FilterActivity) getActivity();
                        filterActvity.showFilterMenu();
                    }
                });

        NetworkManager.getInstance(this.getActivity().getApplicationContext()).sendRequest(networkModel);
    }

    /**
     * Shows the fragment whose tag matches {@code activeTag} and hides all others.
     * Iterates {@link FilterGroup#fragment} references directly. Null-safe.
     *
     * @param activeTag the tag of the fragment that should be visible
     * @param groups the list of all filter groups
     */
    private void toggleFragmentVisibility(String activeTag, ArrayList<FilterGroup> groups) {
        // Groups whose panel was never created have no fragment and are skipped. Each show or hide
        // is committed in its own transaction.
        for (FilterGroup group : groups) {
            Fragment frag = group.fragment;
            if (frag == null || frag.getTag() == null) continue;

            // Tags are compared without regard to case.
            if (frag.getTag().toString().equalsIgnoreCase(activeTag)) {
                fragmentManager.beginTransaction().show(frag).commit();
            } else {
                fragmentManager.beginTransaction().hide(frag).commit();
            }
        }
    }

    /**
     * Serialises the current state of all filter groups into JSON and stores
     * the result in {@link CategoryProductsActivity#filterValue}.
     *
     * JSON structure:
     * <pre>
     * {
     *   "filter_result": [
     *     {
     *       "title": "name|id",
     *       "choice_type": "multiple",
     *       "items": [{"id": "...", "name": "..."}]
     *     }
     *   ]
     * }
     * </pre>
     *
     * @param groups the list of all filter groups
     */
    private void buildFilterJson(ArrayList<FilterGroup> groups) {
        // Example: a group with key "Color|5", type "multiple", names ["Red"] and ids ["12"] gives
        // {"title":"Color|5","choice_type":"multiple","items":[{"id":"12","name":"Red"}]}.
        JSONObject root = new JSONObject();
        JSONArray filterResultArray = new JSONArray();

        for (FilterGroup group : groups) {
            JSONObject groupObj = new JSONObject();
            try {
                groupObj.put("title", group.key);
                groupObj.put("choice_type", group.choiceType);

                JSONArray itemsArray = new JSONArray();
                if (group.selectedNames != null) {
                    // selectedIds must have at least as many entries as selectedNames, since both
                    // are read at index i.
                    for (int i = 0; i < group.selectedNames.size(); i++) {
                        JSONObject itemObj = new JSONObject();
                        String selectedName = group.selectedNames.get(i);
                        itemObj.put("id", group.selectedIds.get(i));
                        itemObj.put("name", selectedName);

                        itemsArray.put(itemObj);
                    }
                }
                // Always put the items array, even when empty
                groupObj.put("items", itemsArray);
                filterResultArray.put(groupObj);

            } catch (JSONException e) {
                CommonMethods.showErrorDialog(this.getActivity(), e);
            }
        }

        try {
            root.put("filter_result", filterResultArray);
            // Store in CategoryProductsActivity
            CategoryProductsActivity.filterValue = root.toString();
        } catch (JSONException e) {
            CommonMethods.showErrorDialog(this.getActivity(), e);
        }
    }

    // -------------------------------------------------------------------------
    // ANDROID LIFECYCLE
    // -------------------------------------------------------------------------

    /**
     * Called when the activity is attached to the fragment.
     * Initializes the activity and application context references.
     *
     * @param activity the activity attaching to the fragment
     */
    @Override
    public final void onAttach(Activity activity) {
        hostActivity = (FragmentActivity) activity;
        // The application object must be a GlobalClass, or the cast throws.
        appGlobal    = (GlobalClass) this.getActivity().getApplicationContext();
        super.onAttach(activity);
    }

    /**
     * Initializes the fragment's UI and data structures.
     * Sets up the filter URL, creates empty data structures, and then either:
     * - Restores previous filter results if available (from appGlobal.filterGroups)
     * - Loads filters from the API if this is a category or search screen
     *
     * @param inflater used to inflate the fragment's layout
     * @param container the parent view that the fragment's UI should attach to
     * @param savedInstanceState the saved state of the fragment
     * @return the view for the fragment's UI
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filter_menu, container, false);
        filterUrl = AppPreferences.getViewStoreUrl(hostActivity) + filterUrl + AppConstants.appVersion;
        menuItems    = new ArrayList<FilterMenuItem>();
        filterGroups = new ArrayList<FilterGroup>();

        // If this screen was accessed before, restore the previous filter state
        // so the user sees their previous selections pre-loaded
        if (appGlobal.filterGroups != null) {
            filterGroups = appGlobal.filterGroups;
            for (FilterGroup group : filterGroups) {
                FilterMenuItem menuItem = new FilterMenuItem();
                menuItem.setTitle(group.title);
                menuItem.setSelectedCount(group.selectedNames.size());
                menuItems.add(menuItem);
            }
            this.container = (LinearLayout) hostActivity.findViewById(R.id.linearLayoutAddFragmentFilterCheckBoxSelection);
            menuAdapter = new FilterMenuAdapter(hostActivity, menuItems);
            setListAdapter(menuAdapter);
            fragmentManager = hostActivity.getSupportFragmentManager();
            setHasOptionsMenu(true);
        } else if (CategoryProductsActivity.categorySelected) {
            sendFilterRequest("", CategoryProductsActivity.categoryId);
        } else if (CategoryProductsActivity.searchSelected) {
            sendFilterRequest(CategoryProductsActivity.searchTerm, "");
        }
        return rootView;
    }

    /**
     * Handles menu item selection. When a filter group is clicked:
     * - Multi-select groups (choice_type = "multiple"): adds/shows a checkbox panel
     * - Single-select groups (choice_type = "radio"):    adds/shows a radio panel
     *
     * On first selection, creates the sub-fragment with a unique tag and adds it
     * to {@link #container}. On subsequent selections, simply shows the existing
     * fragment and hides all others via {@link #toggleFragmentVisibility}.
     *
     * @param listView the ListView containing the menu items
     * @param view the view that was clicked
     * @param position the position of the clicked item
     * @param id the row ID of the clicked item
     */
    @Override
    public final void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // Reset background of all previously selected rows on every selection after the first
        if (clickCount != 0) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                if (!viewCache.containsValue(String.valueOf(position))) {
                    viewCache.put(String.valueOf(i), listView.getChildAt(i));
                }

                listView.getChildAt(i).setBackgroundColor(Color.WHITE);
                TextView tv = (TextView) listView.getChildAt(i).findViewById(R.id.textViewNameOfMenu);
                tv.setTextColor(Color.BLACK);
            }
        }
        clickCount++;

        // Retrieve group data using adapter position
        FilterGroup selectedGroup  = filterGroups.get(position);
        String      choiceType     = selectedGroup.choiceType;
        String      tag            = selectedGroup.tag;
        ArrayList<Items> menuItemsList = selectedGroup.items;

        // Matched without regard to case. Any other type adds no panel, but the row is still
        // highlighted.
        if (choiceType.equalsIgnoreCase("multiple")) {
            FragmentTransaction ft      = fragmentManager.beginTransaction();
            // group.tag stays empty until a panel is first added below, so this lookup finds a
            // panel only for a group opened before.
            FilterCheckBoxFragment fcbf = (FilterCheckBoxFragment) fragmentManager.findFragmentByTag(tag);

            if (fcbf != null) {
                // Fragment already exists — just show it
                ft.show(fcbf).commit();
                // Hides every other group's panel so only this one is visible.
                toggleFragmentVisibility(tag, filterGroups);
            } else {
                // First selection — create a new fragment and register it in selectedGroup.fragment
                fcbf = new FilterCheckBoxFragment();
                String menuItem = getListView().getItemAtPosition(position).toString();
                Bundle args = new Bundle();
                args.putString("Name", menuItem);
                // The panel gets the group's own item list, so its rows follow group.items order.
                args.putSerializable("Items", menuItemsList);
                fcbf.setArguments(args);
                String newTag = fragmentTag(choiceType, position);
                ft.add(container.getId(), fcbf, newTag);
                ft.commit();
                selectedGroup.tag      = newTag;
                // toggleFragmentVisibility reads group.fragment directly, so it can reach the new
                // panel without a lookup by tag.
                selectedGroup.fragment = fcbf;
                toggleFragmentVisibility(newTag, filterGroups);
            }
        }

        if (choiceType.equalsIgnoreCase("radio")) {
            FragmentTransaction ft      = fragmentManager.beginTransaction();
            FilterRadioFragment frf = (FilterRadioFragment) fragmentManager.findFragmentByTag(tag);

            if (frf != null) {
                ft.show(frf).commit();
                toggleFragmentVisibility(tag, filterGroups);
            } else {
                frf = new FilterRadioFragment();
                String menuItem = getListView().getItemAtPosition(position).toString();
                Bundle args = new Bundle();
                args.putString("Name", menuItem);
                args.putSerializable("Items", menuItemsList);
                frf.setArguments(args);
                String newTag = fragmentTag(choiceType, position);
                ft.add(container.getId(), frf, newTag);
                ft.commit();
                selectedGroup.tag      = newTag;
                selectedGroup.fragment = frf;
                toggleFragmentVisibility(newTag, filterGroups);
            }
        }

        // Highlight the newly selected row
        CommonMethods.setViewBackground(hostActivity, view);
        TextView tv = (TextView) view.findViewById(R.id.textViewNameOfMenu);
        tv.setTextColor(Color.WHITE);
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Handles option menu item selection.
     *
     * On accept, reads selected checkbox and radio states from each filter group,
     * updates each FilterGroup's selectedNames and selectedIds accordingly,
     * saves them to appGlobal, and finishes CategoryProductsActivity before
     * reopening it.
     *
     * @param item the selected menu item
     * @return true if the item was handled, false otherwise
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter_accept:
                // Only groups whose panel was opened are read. Other groups keep the selections
                // they already had.
                for (FilterGroup group : filterGroups) {
                    // Collect the current selection for this group into local lists,
                    // then write them back to the FilterGroup at the end
                    ArrayList<String> names = new ArrayList<String>();
                    ArrayList<String> ids   = new ArrayList<String>();

                    String choiceType = group.choiceType;
                    String tag        = group.tag;

                    if (choiceType.equalsIgnoreCase("multiple")) {
                        FilterCheckBoxFragment fragment = (FilterCheckBoxFragment) fragmentManager.findFragmentByTag(tag);
                        if (fragment != null) {
                            // Panel row i must match group.items.get(i). If the counts differ,
                            // this throws.
                            for (int i = 0; i < fragment.listView.getCount(); i++) {
                                // The checkbox panel's adapter holds AppPreferences rows built in
                                // FilterCheckBoxFragment.
                                AppPreferences ap = (AppPreferences) fragment.listView.getItemAtPosition(i);
                                if (ap.isChecked()) {
                                    // Mark item as selected in the group's item list
                                    group.items.get(i).setIsSelected(true);
                                    names.add(ap.getLabel());
                                    ids.add(ap.getValue());
                                } else {
                                    group.items.get(i).setIsSelected(false);
                                }
                            }
                            group.selectedNames = names;
                            group.selectedIds   = ids;
                        }
                    }

                    if (choiceType.equalsIgnoreCase("radio")) {
                        FilterRadioFragment fragment = (FilterRadioFragment) fragmentManager.findFragmentByTag(tag);
                        if (fragment != null) {
                            for (int i = 0; i < fragment.listView.getCount(); i++) {
                                SelectableItem si = (SelectableItem) fragment.listView.getItemAtPosition(i);
                                if (si.isSelected()) {
                                    group.items.get(i).setIsSelected(true);
                                    names.add(si.getName());
                                    ids.add(si.getValue());
                                } else {
                                    group.items.get(i).setIsSelected(false);
                                }
                            }
                            group.selectedNames = names;
                            group.selectedIds   = ids;
                        }
                    }
                }

                // Build the filter JSON from all updated filter groups
                buildFilterJson(filterGroups);
                // Saved so that the next onCreateView restores these groups instead of requesting
                // them again.
                appGlobal.filterGroups = filterGroups;
                // The old listing is finished before a fresh one starts. If neither flag is set,
                // it is not reopened and this screen stays open.
                CategoryProductsActivity.currentActivity.finish();

                // Reopen CategoryProductsActivity with the same category or search term
                if (CategoryProductsActivity.categorySelected) {
                    Intent i = new Intent(hostActivity, CategoryProductsActivity.class);
                    i.putExtra(AppConstants.categoryIdKey, CategoryProductsActivity.categoryId);
                    startActivity(i);
                    hostActivity.finish();
                } else if (CategoryProductsActivity.searchSelected) {
                    Intent i = new Intent(hostActivity, CategoryProductsActivity.class);
                    i.putExtra(AppConstants.searchTextKey, CategoryProductsActivity.searchTerm);
                    startActivity(i);
                    hostActivity.finish();
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * Called immediately after onCreateView() returns.
     * If there are previous filter results (from appGlobal.filterGroups), selects
     * the first menu item so the user sees their previous selections pre-loaded in
     * the right panel when they return to this screen.
     *
     * @param view the view returned by onCreateView
     * @param savedInstanceState the saved state of the fragment
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Mirrors the restore path in onCreateView. On the network path, the first row is clicked
        // in onSuccess instead.
        if (appGlobal.filterGroups != null) {
            getListView().requestFocusFromTouch();
            getListView().performItemClick(getListView().getAdapter().getView(0, null, null), 0, 0);
        }
    }
}
