// Stand-in for Inventory of Google's in-app billing v3 sample helper (kept by the billing SDK under its own package):
// the purchases the user owns and has not consumed yet, by SKU.
package com.cyrorel.google.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = new HashMap<String, Purchase>(purchases);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
