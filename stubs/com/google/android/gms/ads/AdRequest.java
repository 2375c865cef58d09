// Stand-in for the ads SDK's request: carries nothing, as no ads are served here.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
