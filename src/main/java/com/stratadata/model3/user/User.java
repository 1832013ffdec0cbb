/*
 * Holds a person's numeric id, abbreviation, name and discipline. The fields are protected so that
 * the subclass Userdef can change them in its update and link methods, while User itself only lets
 * the abbreviation be reset.
 */
package com.stratadata.model3.user;

import com.stratadata.model3.Discipline;

/**
 * A person known to a data model: analyst or user, by id and abbreviation.
 */
public class User {

    protected int userID;
    protected String abr;
    protected String name;
    protected Discipline discipline;

    public User(int userID, String abr, String name, Discipline discipline) {
        this.userID = userID;
        this.abr = abr;
        this.name = name;
        this.discipline = discipline;
    }

    public int getUserID() {
        return userID;
    }

    public String getAbr() {
        return abr;
    }

    public void setAbr(String abr) {
        this.abr = abr;
    }

    public String getName() {
        return name;
    }

    public Discipline getDiscipline() {
        return discipline;
    }

    @Override
    public String toString() {
        // Only the abbreviation is shown here; Userdef overrides this to show "abr - name".
        return abr;
    }
}
