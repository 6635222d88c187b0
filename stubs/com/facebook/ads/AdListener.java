// Stand-in for the Audience Network ad listener: nothing is ever reported.
package com.facebook.ads;

public interface AdListener {
}
