package com.dralator.app.adapter;

import android.text.Html;
import android.text.Spanned;

/**
 * Turns the HTML of the content server into styled text, as the framework's Html does.
 */
public class HtmlFormatter {

    public Spanned toSpanned(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
