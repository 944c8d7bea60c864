/*
 * Stand-in for Play Billing's QueryProductDetailsParams: the product ids and types asked for.
 */
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    List<Product> products;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final QueryProductDetailsParams params = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> products) {
            params.products = products;
            return this;
        }

        /**
         * This build() checks nothing; Play Billing's rejects an empty product list or mixed
         * product types.
         */
        public QueryProductDetailsParams build() { return params; }
    }

    public static class Product {
        String productId;
        String productType;

        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            private final Product product = new Product();

            public Builder setProductId(String productId) {
                product.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                product.productType = productType;
                return this;
            }

            public Product build() { return product; }
        }
    }
}
