package com.ixlalor.mobile.android.sharebox.http;

public class RestURLResolver {

    private static final String PARAM_PREFIX = "{";

    private static final String PARAM_SUFFIX = "}";

    /**
     * Every occurrence of "{name}" is replaced, and a null value becomes empty. Placeholders
     * without a matching part are left in place. For example, "/share/{shareId}" with ("shareId",
     * "7") gives "/share/7".
     */
    public static String resolve(String url, URLPart... urlParts) {
        // replace the different parts
        for (URLPart partURL : urlParts) {
            // build the argument
            String placeHolder = PARAM_PREFIX + partURL.partName + PARAM_SUFFIX;
            // use an empty value when none is given
            String partValue = partURL.partValue != null ? partURL.partValue : "";
            // replace the place holder with the value
            url = url.replace(placeHolder, partValue);
        }
        // and return the resolved url :)
        return url;
    }

    public static final class URLPart {

        public String partName;
        public String partValue;

        public URLPart(String partName, String partValue) {
            this.partName = partName;
            this.partValue = partValue;
        }
    }
}
