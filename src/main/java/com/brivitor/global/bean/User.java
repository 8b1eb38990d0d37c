/*
 * Holds the profile fields of a social login and renders them as one line of text; it has only
 * setters, so toString is the only way its values come out.
 */
package com.brivitor.global.bean;

/**
 * The Facebook profile of a login; only logged.
 */
public class User {

    private String id;
    private String name;
    private String email;
    private String gender;
    private String photo;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    @Override
    public String toString() {
        // A field that was never set prints as null.
        return "User{id='" + id + "', name='" + name + "', email='" + email + "', gender='" + gender
                + "', photo='" + photo + "'}";
    }
}
