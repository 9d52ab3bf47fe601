// Stand-in for the Baidu search SDK, written for this app's calls (no detail search is asked for).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
