/*
 * Shows the fare details of one trip passed in through the fragment arguments. When the view is
 * built, the trip's fare categories and products are turned into a JSON string, with product names
 * localized. That string is passed to a JavaScript function in a bundled HTML page once the page
 * has finished loading. If the trip has no fare categories, the web view is hidden and a warning
 * text is shown instead. In both cases the trip's fare notes are shown below as a list of HTML
 * paragraphs, and a menu item opens the same trip on a map.
 */
package no.priteria.routeplanner.common.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.core.content.res.ResourcesCompat;

import java.util.List;

import no.priteria.routeplanner.common.CommonInfo;
import no.priteria.routeplanner.common.R;
import no.priteria.routeplanner.common.util.AnalyticsUtil;
import no.priteria.routeplanner.common.util.IntentUtil;
import no.priteria.routeplanner.model.Trip;
import no.priteria.routeplanner.model.TripFareCategory;
import no.priteria.routeplanner.model.TripFareProduct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceInfoFragment extends Fragment implements TrackedFragment {

    private final static String TAG = "PriceInfoActivity";
    private Trip trip;

    @Override
    public String getScreenName() {
        return "Price details";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the options menu callbacks below are not invoked for this fragment.
        this.setHasOptionsMenu(true);
        setRetainInstance(true);

        // The caller must put the Trip under the key "Trip" in the arguments. The retained
        // instance keeps it across configuration changes, and every later method reads this field.
        trip = (Trip) getArguments().getSerializable("Trip");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // SRC_ATOP keeps the icon's shape and alpha but paints it in the menu_item_enabled color.
        PorterDuffColorFilter whiteFilter = new PorterDuffColorFilter(ResourcesCompat.getColor(getResources(), R.color.menu_item_enabled, null), PorterDuff.Mode.SRC_ATOP);
        inflater.inflate(R.menu.menu_item_map, menu);
        menu.findItem(R.id.menu_show_on_map).getIcon().setColorFilter(whiteFilter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_show_on_map) {
            Intent intent = IntentUtil.getTripMapIntent(getActivity(), this.trip);
            startActivity(intent);
            return true;
        } else {
            // Returning false lets any other menu item fall through to other handlers.
            return false;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState){
        View root = inflator.inflate(R.layout.fragment_price_info, container, false);

        final WebView priceInfoWebView = (WebView) root.findViewById(R.id.price_info_view);
        // JavaScript must be on, because the fare data reaches the page only by calling
        // loadTripFare through a javascript: URL.
        priceInfoWebView.getSettings().setJavaScriptEnabled(true);
        priceInfoWebView.setWebChromeClient(new WebChromeClient());
        priceInfoWebView.loadUrl("file:///android_asset/price_info.html");

        // The JSON is built before the page loads, so a null here decides up front between the web
        // view and the warning text.
        final String tripFareJsonString = getTripFareAsJsonString(trip);
        // Inject the trip fare to the WebView once the HTML file is loaded
        if(tripFareJsonString != null) {
            priceInfoWebView.setWebViewClient(new WebViewClient(){
                public void onPageFinished(WebView view, String url) {
                    // Remove non-breaking space entities before passing the JSON string to the JavaScript function
                    String cleanedTripFare = tripFareJsonString.replace("&nbsp;", "");

                    // JSONObject.quote turns the JSON text into a quoted, escaped JavaScript
                    // string literal, so the page receives a string and not an object; for example
                    // {"a":1} is passed as "{\"a\":1}".
                    priceInfoWebView.loadUrl("javascript:loadTripFare("+ JSONObject.quote(cleanedTripFare) +")");
                }
            });
        }
        else {
            priceInfoWebView.setVisibility(View.GONE);

            TextView warningView = (TextView) root.findViewById(R.id.noprice_info_view);
            // The resource text is rendered as HTML, so any markup in it shows as formatting.
            warningView.setText(Html.fromHtml(getString(R.string.no_price_info)));

            warningView.setVisibility(View.VISIBLE);
        }

        // Show information that applies to all types
        ((TextView) root.findViewById(R.id.price_note_view)).setText(Html.fromHtml(generateTravelNotesHtml()));

        return root;
    }

    /**
     * @param trip trip info
     * @return a jSon String containing the fare info, or null if no fare info exists
     */
    private String getTripFareAsJsonString(Trip trip) {
        // This stays null if building the JSON throws, so the caller sees the same null as for a
        // trip without fare data.
        String tripFareJsonString = null;

        try {
            JSONObject tripFareObject = new JSONObject();

            JSONArray priceCategories = new JSONArray();

            // An empty category list returns null rather than {"categories":[]}, which makes
            // onCreateView show the warning instead of an empty page.
            if(trip.getTripFare().getTripFareCategories().size() == 0) {
                return null;
            }
            // Copy Java fare info to JSON format
            for(TripFareCategory tripFareCategory : trip.getTripFare().getTripFareCategories()) {
                // Each category becomes {categoryName, products:[...]}. A category without
                // products still gets an empty products array.
                JSONObject priceCategory = new JSONObject();
                priceCategory.put("categoryName", tripFareCategory.getCategory());

                JSONArray products = new JSONArray();
                for(TripFareProduct fareProduct : tripFareCategory.getProducts()) {
                    JSONObject product = new JSONObject();

                    // Product names pass through getLocalizedProductName, while the fare and the
                    // description are copied unchanged.
                    product.put("productName", getLocalizedProductName(fareProduct.getProductName()));
                    product.put("productFare", fareProduct.getFare());
                    product.put("productDescription", fareProduct.getDescription());

                    products.put(product);
                }

                priceCategory.put("products", products);
                priceCategories.put(priceCategory);
            }

            tripFareObject.put("categories", priceCategories);
            tripFareJsonString =  tripFareObject.toString();
        }
        catch (JSONException e)
        {
            // The error is only logged, and the method then returns null.
            Log.e(TAG, "Error when creating JSON, "+e);
        }
        return tripFareJsonString;
    }

    private String getLocalizedProductName(String tripFareProductName)
    {
        String localID;

        // Only these four exact, case-sensitive codes map to string resources. For example "BARN"
        // becomes the price_category_child text, while "barn" or any other name is returned as it
        // is. The name must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (tripFareProductName) {
            case "VOKSEN":
                localID = getString(R.string.price_category_adult);
                break;
            case "BARN":
                localID = getString(R.string.price_category_child);
                break;
            case "VERNEPL.":
                localID = getString(R.string.price_category_military);
                break;
            case "HONNØR":
                localID = getString(R.string.price_category_senior);
                break;
            default:
                localID = tripFareProductName;
                break;
        }

        return localID;
    }

    /**
     * Wraps each fare note as "<p>- note</p>" without escaping, so markup inside a note is
     * rendered. Notes ["A", "B"] give "<p>- A</p><p>- B</p>", and an empty list gives an empty
     * string.
     */
    private String generateTravelNotesHtml()
    {
        StringBuilder notesHtml = new StringBuilder("");

        List<String> notes = trip.getTripFare().getFareNotes();

        for (String note : notes)
        {
            notesHtml.append("<p>- ");
            notesHtml.append(note);
            notesHtml.append("</p>");
        }

        return notesHtml.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen only when the analytics feature flag is on and the fragment is still
        // attached to an activity.
        if (CommonInfo.getInstance().getApplicationFeatures().enableFirebaseAnalytics() && getActivity() != null) {
            AnalyticsUtil.logScreen(getActivity(), this);
        }
    }
}
