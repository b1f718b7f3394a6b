/*
 * Holds one sku's details query for IapPublic's details map: the details, or null, and a state
 * that IapPublic sets to 1 while querying or after success and to 0 after a failed query.
 */
package com.pelnerel.drawem.billing.helper;

class IapSkuDetailsRequest {

    int state = 0;
    SkuDetails skuDetails = null;

    public IapSkuDetailsRequest(int state, SkuDetails skuDetails){
        this.setState(state);
        this.setSkuDetails(skuDetails);
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public int getState() {
        return state;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public void setState(int state) {
        this.state = state;
    }

}
