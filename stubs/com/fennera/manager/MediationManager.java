// Stand-in for the Fennera ad network's SDK class MediationManager (the ad server and its SDK can't
// be had here). It walks a queue of mediation adapter names: getCurMediationName() is the current
// one (null before the first or after the last), next() moves on and answers whether there was one.
// The server that lists the adapters is absent, so a manager only holds the names it is given.
package com.fennera.manager;

import java.util.Arrays;
import java.util.List;

public class MediationManager {

    private final List<String> names;
    private int index = -1;

    public MediationManager(String... names) {
        this.names = Arrays.asList(names);
    }

    public boolean next() {
        if (index + 1 >= names.size()) {
            index = names.size();
            return false;
        }
        index++;
        return true;
    }

    public String getCurMediationName() {
        return index >= 0 && index < names.size() ? names.get(index) : null;
    }
}
