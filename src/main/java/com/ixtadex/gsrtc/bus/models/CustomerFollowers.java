package com.ixtadex.gsrtc.bus.models;

import java.util.List;

/**
 * One page of a customer's followers, with their total.
 */
public class CustomerFollowers {

    private int totalFollowers;
    private List<Customer> followers;

    public int getTotalFollowers() {
        return totalFollowers;
    }

    public List<Customer> getFollowers() {
        return followers;
    }
}
