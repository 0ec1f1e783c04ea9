package com.dw.edu.maths.server;

/**
 * Stands in for the study part of the app's server (edu host: /edu/course/*, /edu/examination/*, /edu/knowledge/*, /edu/medal/*, /edu/sell/*, /edu/award/star/*; seed data/course.json).
 * Add paths in register(); see the note at the top of Server.java. State: fields of this object,
 * seeded from data/*.json through Server.seed(name).
 */
public class StudyApi implements Server.Module {

    @Override
    public void register(Server s) {
    }
}
