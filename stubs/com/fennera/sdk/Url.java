// Stand-in for the Fennera ad network's SDK class Url (the ad server and its SDK can't be had here).
// It answers DOMAIN_PROTOCOL, the scheme the SDK code puts in front of "www.mediacategory.com/...".
// Nothing here reaches that server: FenneraHttpService fails every call without using the network.
package com.fennera.sdk;

public final class Url {

    public static final String DOMAIN_PROTOCOL = "https://";

    private Url() {
    }
}
