package ellevex.android.utils;

final class UrlCleaner {

    static String stripBrowserParams(String url) {
        String externalUrl = url;
        externalUrl = removeQueryParam(externalUrl, "nativeBrowser=true");
        externalUrl = removeQueryParam(externalUrl, "browser=true");
        return externalUrl;
    }

    /**
     * Removes the given query parameter. Only works with simple query params.
     *
     * @param url        original URL
     * @param queryParam query parameter
     * @return original URL without the given parameter
     */
    private static String removeQueryParam(String url, String queryParam) {
        String paramUrl = url;
        final String removeQueryParam = "&" + queryParam;
        paramUrl = paramUrl.replace(removeQueryParam, "");

        if (paramUrl.contains("?" + queryParam)) {
            paramUrl = paramUrl.replace("?" + queryParam, "").replaceFirst("&", "?");
        }

        return paramUrl;
    }

}
