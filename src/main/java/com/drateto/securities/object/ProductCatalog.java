package com.drateto.securities.object;

/**
 * The catalog of products the product picker dialog offers (by ProductCategory.Type); one
 * catalog is shared.
 */
public class ProductCatalog {
    private static ProductCatalog instance;

    public static synchronized ProductCatalog getInstance() {
        if (instance == null) {
            instance = new ProductCatalog();
        }
        return instance;
    }
}
