/*
 * Empty subclass of RootApi that adds no members of its own.
 */
package app.tidal.api;

import app.api.tidal.RootApi;

public class BaseApi extends RootApi {
}
