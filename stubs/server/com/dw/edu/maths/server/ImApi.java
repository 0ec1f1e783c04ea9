package com.dw.edu.maths.server;

/**
 * Stands in for the IM (customer-service chat) part of the app's server (IM host paths; seed data/im.json).
 * Add paths in register(); see the note at the top of Server.java. State: fields of this object,
 * seeded from data/*.json through Server.seed(name).
 */
public class ImApi implements Server.Module {

    @Override
    public void register(Server s) {
    }
}
