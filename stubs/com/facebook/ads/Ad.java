// Stand-in for Facebook Audience Network: what every ad is.
package com.facebook.ads;

public interface Ad {

	void destroy();
}
