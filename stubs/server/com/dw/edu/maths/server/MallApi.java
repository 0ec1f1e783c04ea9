package com.dw.edu.maths.server;

/**
 * Stands in for the mall part of the app's server (BABY/qbb host: /mall/*, /edu/award/*, /edu/redeem/*; seeds data/goods.json, data/coupons.json).
 * Add paths in register(); see the note at the top of Server.java. State: fields of this object,
 * seeded from data/*.json through Server.seed(name).
 */
public class MallApi implements Server.Module {

    @Override
    public void register(Server s) {
    }
}
