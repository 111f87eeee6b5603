/*
 * Recognises data URIs and splits their header into a media type and the text from the first
 * semicolon onward.
 */
package com.amazon.adapter.html.style;

public class DataUris {

    public static class DataUri {

        private String mediaType = null;

        private String data = null;

        public DataUri(final String mediaType, final String data) {
            this.mediaType = mediaType;
            this.data = data;
        }

        public String getData() {
            return this.data;
        }

        public String getMediaType() {
            return this.mediaType;
        }

    }

    public static boolean isDataUri(final String uri) {
        return parseDataUri(uri) != null;
    }

    public static DataUri parseDataUri(final String uri) {

        // Example: "data:image/png;base64,AAAA" gives the header "data:image/png;base64", so the
        // result holds media type "image/png" and data ";base64"; the payload after the comma is
        // not kept.
        final String[] uriSplit = uri.split(",");
        final String data = uriSplit[0];

        // TODO: handle uris with commas in the data

        final int metaStart = data.indexOf(";");
        // Null is returned when there is no comma or more than one, when the data: prefix is
        // missing, or when there is no semicolon, so "data:text/plain,hi" yields null.
        if ((uriSplit.length != 2) || !data.startsWith("data:") || (metaStart < 0)) {
            // Ignore this.
            return null;
        } else {
            final String encoding = data.substring(metaStart);
            final String type = data.substring("data:".length(), metaStart);
            // TODO: handle semicolons in the metadata
            return new DataUri(type, encoding);
        }

    }

}
