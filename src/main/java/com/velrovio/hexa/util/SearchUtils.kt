package com.velrovio.hexa.util

import android.content.Intent
import android.net.Uri

/**
 * The web search provider, and the intent that opens a query with it in the browser.
 */
class SearchUtils {

    companion object {
        /** The provider's query URL; the encoded query goes at its end. */
        fun getMainSearchProvider(): String = "https://www.google.com/search?q="

        fun getSearchQueryIntent(provider: String, query: String): Intent =
                Intent(Intent.ACTION_VIEW, Uri.parse(provider + Uri.encode(query)))
    }
}
