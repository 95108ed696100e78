/*
 * Catalog queries cover categories, category albums and playlists, charts, radio categories and
 * search. Each is gated by checkClientToken, with checkString run first when an id or query is
 * involved. Every method builds an ApiCall from a lambda over the shared dataService, so
 * authorization and territory are re-read on each attempt, then enqueues it with the caller's
 * callback.
 */
package brivalor.api;

import com.drataro.upnpcontroller.manager.brivalor.apis.DataApiService;

import app.model.Callback2;
import app.model.LoadResult;

import app.core.BaseApi;

public class DataApi extends BaseApi {

    public final DataApiService dataService = (DataApiService) createService(DataApiService.class);

    public void getCategories(final Integer offset, final Integer limit, Callback2<LoadResult> result) {
        // There is no id to validate here, so only the client token is checked.
        if (checkClientToken(result)) {
            ApiCall call = new ApiCall(() -> {
                return dataService.getCategories(getAuthorization(), getTerritory(), offset, limit);
            });
            call.enqueue(result);
        }
    }

    public void getCategoryAlbums(final String id, final Integer offset, final Integer limit, Callback2<LoadResult> result) {
        if (checkString(id, result) && checkClientToken(result)) {
            ApiCall call = new ApiCall(() -> {
                return dataService.getCategoryAlbums(id, getAuthorization(), getTerritory(), offset, limit);
            });
            call.enqueue(result);
        }
    }

    public void getChart(Callback2<LoadResult> result) {
        // This call is unpaged: the service gets only authorization and territory.
        if (checkClientToken(result)) {
            ApiCall call = new ApiCall(() -> {
                return dataService.getChart(getAuthorization(), getTerritory());
            });
            call.enqueue(result);
        }
    }

    public void getChildrenCategoriesPlaylists(final String id, final Integer offset, final Integer limit, Callback2<LoadResult> result) {
        if (checkString(id, result) && checkClientToken(result)) {
            ApiCall call = new ApiCall(() -> {
                return dataService.getChildrenCategoriesPlaylists(id, getAuthorization(), getTerritory(), offset, limit);
            });
            call.enqueue(result);
        }
    }

    public void getChildrenCategory(final String id, Callback2<LoadResult> result) {
        // Only an id is sent for child categories, with no offset or limit.
        if (checkString(id, result) && checkClientToken(result)) {
            ApiCall call = new ApiCall(() -> {
                return dataService.getChildrenCategory(id, getAuthorization(), getTerritory());
            });
            call.enqueue(result);
        }
    }

    public void getRadioCategories(Callback2<LoadResult> result) {
        if (checkClientToken(result)) {
            ApiCall call = new ApiCall(() -> {
                return dataService.getRadioCategories(getAuthorization(), getTerritory());
            });
            call.enqueue(result);
        }
    }

    public void getRadioCategoriesTracks(final String id, final Integer offset, final Integer limit, Callback2<LoadResult> result) {
        if (checkString(id, result) && checkClientToken(result)) {
            ApiCall call = new ApiCall(() -> {
                return dataService.getRadioCategoriesTracks(id, getAuthorization(), getTerritory(), offset, limit);
            });
            call.enqueue(result);
        }
    }

    public void search(final String query, final String types, final Boolean exactMatch, final Integer offset, final Integer limit, final Callback2<LoadResult> result) {
        // Null and false both yield "false", so the flag reaches the service as one of two
        // strings.
        String value;
        if (exactMatch == Boolean.TRUE) {
            value = "true";
        } else {
            value = "false";
        }
        // The value is copied to a final local because value is assigned in two branches, and the
        // lambda can only capture an effectively final variable.
        final String exact = value;
        // The flag is computed before validation, but the request is built only when the query
        // passes checkString.
        if (checkString(query, result) && checkClientToken(result)) {
            // types is forwarded without any check.
            ApiCall call = new ApiCall(() -> dataService.search(query, types, exact, getAuthorization(), getTerritory(), offset, limit));
            call.enqueue(result);
        }
    }
}
